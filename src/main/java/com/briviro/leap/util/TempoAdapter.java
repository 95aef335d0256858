/*
 * Binds a list of TempoInfo records to the rows of a list widget. Each row is inflated from
 * tempo_item once, and its child views are cached in a ViewHolder kept as the row's tag so
 * recycled rows skip the lookups. getView picks the background by position and shows the user's
 * image and name, or a fallback built from the user id. It then fills in the start time and the
 * value, and shows either an arrow or a check mark, depending on the adapter-wide checkable flag.
 * updateList redraws the rows itself, but after setItemCheckable the caller must trigger a
 * refresh.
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
import com.briviro.leap.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

public class TempoAdapter extends BaseAdapter {
	
	private Context context;
	private List<TempoInfo> list = new ArrayList<TempoInfo>();
	private boolean isItemCheckable;
	
	/**
	 * Keeps a reference to the caller's list rather than a copy, replacing the empty list from the
	 * field initializer, so later changes to that list show up at the next redraw.
	 */
	public TempoAdapter(Context c, ArrayList<TempoInfo> arraylist) {
		isItemCheckable = false;
		this.context = c;
		this.list = arraylist;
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
		// The id is just the row position, so it is not stable once updateList swaps in a
		// different list.
		return position;
	}
	
	public void setItemCheckable(boolean checkable) {
		isItemCheckable = checkable;
	}
	
	/**
	 * Swaps the reference and asks attached views to rebind every visible row through getView.
	 */
	public void updateList(List<TempoInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("^^^^^ getView ^^^^ position is ^^:" + position);
		ViewHolder holder;
		// A null convertView means no row is available for reuse; otherwise the holder stored by
		// setTag on an earlier call is fetched back.
		if (convertView == null) {
			//第一次產生該項目的view，新增convertView及holder
			System.out.println("^^^^^^ convertView is null^^^^");
			convertView = LayoutInflater.from(context).inflate(R.layout.tempo_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			System.out.println("^^^^^ convertView is not null ^^^^");
			holder = (ViewHolder)convertView.getTag();
		}
		System.out.println("^^^^^^ position is ^^^^:" + position);
		//依position奇偶交替底色
		if (position % 2 == 1) {
			// For example, positions 1 and 3 get list_mid_bg, while 0 and 2 take the else branch.
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_mid_bg));
		} else {
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_light_bg));
		}
		TempoInfo tempoInfo = list.get(position);
		// A record whose user was never attached falls back to the default icon and a label such
		// as "user7" for user id "7".
		if (tempoInfo.getUser() == null) {
			holder.tempoUserImage.setImageResource(R.drawable.user_icon_mid);
			holder.tempoUserName.setText("user" + tempoInfo.getUserId());
		} else {
			holder.tempoUserImage.setImageDrawable(Tools.getDrawableFromBytes(tempoInfo.getUser().getImg()));
			holder.tempoUserName.setText(tempoInfo.getUser().getUserName());
		}
		// Builds year-month-day hour:min:sec, passing every part except the year through
		// Tools.getString00FromString.
		String startTime = tempoInfo.getTempoYear() + "-" + Tools.getString00FromString(tempoInfo.getTempoMonth()) + "-" +
				Tools.getString00FromString(tempoInfo.getTempoDay()) + " " + Tools.getString00FromString(tempoInfo.getTempoHour()) + ":" +
				Tools.getString00FromString(tempoInfo.getTempoMin()) + ":" + Tools.getString00FromString(tempoInfo.getTempoSec());
		holder.startTimeStr.setText(startTime);
		// Joins the two value parts with a dot, so number "36" and point "5" show as "36.5".
		holder.tempoValueStr.setText(tempoInfo.getTempoNumber() + "." + tempoInfo.getTempoPoint());
		// Both branches set both visibilities because a recycled row may still carry the state of
		// whichever mode it was last bound in.
		if (isItemCheckable) {
			holder.arrowImage.setVisibility(View.GONE);
			holder.checkImage.setVisibility(View.VISIBLE);
			if (tempoInfo.isChecked()) {
				holder.checkImage.setImageResource(R.drawable.checked_on);
			} else {
				holder.checkImage.setImageResource(R.drawable.checked_off);
			}
		} else {
			holder.arrowImage.setVisibility(View.VISIBLE);
			holder.checkImage.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public class ViewHolder {
		private RoundRectImageView tempoUserImage;
		private TextView tempoUserName;
		private ImageView arrowImage;
		private ImageView checkImage;
		private TextView startTimeStr;
		private TextView tempoValueStr;
		
		public ViewHolder(View v) {
			tempoUserImage = (RoundRectImageView)v.findViewById(R.id.tempo_user_icon);
			tempoUserName = (TextView)v.findViewById(R.id.tempo_user_name);
			arrowImage = (ImageView)v.findViewById(R.id.tempo_arrow);
			checkImage = (ImageView)v.findViewById(R.id.tempo_check);
			startTimeStr = (TextView)v.findViewById(R.id.tempo_time_start);
			tempoValueStr = (TextView)v.findViewById(R.id.tempo_value);
		}
	}
}
