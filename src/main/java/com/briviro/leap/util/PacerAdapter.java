/*
 * Shows PacerInfo entries as rows with a name, a synced label and either an arrow or a check
 * image. addItem, removeItem and updateItem change the shared list and then call
 * notifyDataSetChanged so the list view redraws. setItemCheckable switches between the arrow and
 * check modes, and the change shows on the next draw. On each getView the pacer id is read from
 * Config, and the row whose id matches it gets the synced label.
 */
package com.briviro.leap.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviro.leap.R;
import com.briviro.leap.bluetooth.Config;

import java.util.ArrayList;
import java.util.List;

public class PacerAdapter extends BaseAdapter {
	private Context context;
	private List<PacerInfo> list = new ArrayList<PacerInfo>();

	/**
	 * Built from the context in the constructor. It is read on every getView for the pacer id that
	 * earns the synced label.
	 */
	private Config mConfig;

	/**
	 * When false, each row shows the arrow. When true, it shows a check image reflecting that
	 * item's isChecked flag.
	 */
	private boolean isItemCheckable = false;

	public PacerAdapter(Context context, ArrayList<PacerInfo> list) {
		super();
		this.context = context;
		this.list = list;
		mConfig = new Config(context);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(PacerInfo info) {
		list.add(info);
		notifyDataSetChanged();
	}

	/**
	 * List.remove(Object) drops the first element equal to info. If nothing matches, the list is
	 * unchanged but the view is still notified.
	 */
	public void removeItem(PacerInfo info) {
		list.remove(info);
		notifyDataSetChanged();

	}

	/**
	 * pos must lie in 0..size-1, otherwise List.set throws IndexOutOfBoundsException and the
	 * notify is not reached.
	 */
	public void updateItem(int pos, PacerInfo info) {
		System.out.println("^^^^^^ updateItem pos is :" + pos + " pacer is ^^^:"
				+ info + "^^^ listsize is ^^^:" + list.size());

		list.set(pos, info);
		notifyDataSetChanged();

	}


	public void setItemCheckable(boolean isItemCheckable) {
		this.isItemCheckable = isItemCheckable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("^^^^^ getView ^^^^ position is ^^:" + position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			System.out.println("^^^^^^ convertView is null^^^^");
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.pacer_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			System.out.println("^^^^^ convertView is not null ^^^^");
			viewHolder = (ViewHolder) convertView.getTag();

		}
		System.out.println("^^^^^^ position is ^^^^:" + position);

		// Odd positions get the light background and even ones the mid background.
		if (position % 2 == 1) {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_light_bg));
		} else {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_mid_bg));
		}

		PacerInfo info = list.get(position);
		String idSended=mConfig.getPacerIdNeedToSend();

		// The match ignores case. A null id from info gives false, while a null idSended would
		// throw NullPointerException. The blank text clears a label left on a recycled row.
		if (idSended.equalsIgnoreCase(info.getId())) {
			viewHolder.synedTxt.setText(R.string.pacer_synced);
		} else {
			viewHolder.synedTxt.setText(" ");
		}

		System.out.println("^^^^^^ pacer _id in positiono is ^^^^:"
				+ info.getId() + " ^^^^^pacerName is ^^^: "
				+ info.getPacerName());

		viewHolder.pacerNameTxt.setText(info.getPacerName());

		// Both images get a visibility in each branch because a recycled row may have been drawn
		// in the other mode.
		if (isItemCheckable) {
			viewHolder.arrowImage.setVisibility(View.GONE);
			viewHolder.checkImage.setVisibility(View.VISIBLE);

			if (info.isChecked()) {
				viewHolder.checkImage.setImageResource(R.drawable.checked_on);
			} else {
				viewHolder.checkImage.setImageResource(R.drawable.checked_off);
			}

		} else {
			viewHolder.arrowImage.setVisibility(View.VISIBLE);
			viewHolder.checkImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {

		private TextView pacerNameTxt;

		private ImageView arrowImage;
		private ImageView checkImage;
		private TextView synedTxt;

		public ViewHolder(View convertView) {

			pacerNameTxt = (TextView) convertView.findViewById(R.id.pacer_name);
			synedTxt = (TextView) convertView.findViewById(R.id.pacer_sync);

			arrowImage = (ImageView) convertView
					.findViewById(R.id.pacer_arrow);
			checkImage = (ImageView) convertView
					.findViewById(R.id.pacer_check);
		}
	}
}
