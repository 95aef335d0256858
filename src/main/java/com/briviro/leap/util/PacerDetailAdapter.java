/*
 * Adapts PacerDetailInfo entries into rows showing the mode in brackets, a frequency label and a
 * minutes/seconds time. The frequency label is looked up in the Tools.frequency array using the
 * entry's index. addItem, removeItem and updateItem change the shared list and notify the view.
 * setItemCheckable toggles between arrow and check images for the next draw. Unlike PacerAdapter,
 * odd rows here use the mid background and even rows the light one.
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

import java.util.ArrayList;
import java.util.List;

public class PacerDetailAdapter extends BaseAdapter {

	private Context context;
	private List<PacerDetailInfo> list = new ArrayList<PacerDetailInfo>();

	private boolean isItemCheckable = false;

	public PacerDetailAdapter(Context context, ArrayList<PacerDetailInfo> list) {
		super();
		this.context = context;
		this.list = list;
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

	public void addItem(PacerDetailInfo info) {
		list.add(info);
		notifyDataSetChanged();
	}

	/**
	 * Removes the first element equal to info. With no match the list stays the same but the view
	 * is still notified.
	 */
	public void removeItem(PacerDetailInfo info) {
		list.remove(info);
		notifyDataSetChanged();

	}

	public void setItemCheckable(boolean isItemCheckable) {
		this.isItemCheckable = isItemCheckable;
	}

	/**
	 * pos must be a valid index, or List.set throws IndexOutOfBoundsException before the view is
	 * notified.
	 */
	public void updateItem(int pos, PacerDetailInfo info) {

		list.set(pos, info);
		notifyDataSetChanged();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("^^^^^ getView ^^^^ position is ^^:" + position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			System.out.println("^^^^^^ convertView is null^^^^");
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.pacer_detail_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			System.out.println("^^^^^ convertView is not null ^^^^");
			viewHolder = (ViewHolder) convertView.getTag();
		}

		System.out.println("^^^^^^ position is ^^^^:" + position);

		if (position % 2 == 1) {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_mid_bg));
		} else {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_light_bg));
		}

		PacerDetailInfo info = list.get(position);
		// A mode of "2" shows "[2]". A null mode shows "[null]" through string concatenation.
		viewHolder.pacerMulMode.setText("[" + info.getMulMode() + "]");

		// freqIndex must be decimal digits within the bounds of Tools.frequency. Otherwise a
		// NumberFormatException or ArrayIndexOutOfBoundsException leaves getView, because there is
		// no try block here.
		viewHolder.pacerFreqTxt.setText(Tools.frequency[Integer.parseInt(info
				.getFreqIndex())]);
		// paramMin "5" and paramSec "30" show as "5min 30sec".
		viewHolder.pacerTimeTxt.setText(info.getParamMin() + "min"+" "+info.getParamSec() +"sec");

		// Both images get a visibility in each branch so that a recycled row from the other mode
		// is corrected.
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

		private TextView pacerMulMode;
		private TextView pacerFreqTxt;
		private TextView pacerTimeTxt;

		private ImageView arrowImage;
		private ImageView checkImage;

		public ViewHolder(View convertView) {
			pacerMulMode = (TextView) convertView.findViewById(R.id.pacerMulMode);
			arrowImage = (ImageView) convertView
					.findViewById(R.id.pacer_detail_arrow);
			checkImage = (ImageView) convertView
					.findViewById(R.id.pacer_detail_check);
			pacerFreqTxt = (TextView) convertView
					.findViewById(R.id.pacerFreqIndex);
			pacerTimeTxt = (TextView) convertView
					.findViewById(R.id.pacerParamTime);
		}
	}

}
