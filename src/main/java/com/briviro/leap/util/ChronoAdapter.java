/*
 * Feeds a list of ChronoInfo records into rows of the chrono_item layout for a list view. getView
 * reuses a recycled row when given one and finds its child views through a ViewHolder kept in the
 * row's tag. It then paints a striped background, the user icon and name, a start timestamp and
 * the lap count. addItem, removeItem, updateItem and updateList change the backing list and call
 * notifyDataSetChanged so the view redraws. The list passed in is kept by reference, not copied,
 * so the caller and this adapter share it.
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

public class ChronoAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Replaced by the constructor's list; a null list there makes getCount throw
	 * NullPointerException.
	 */
	private List<ChronoInfo> list = new ArrayList<ChronoInfo>();
	private boolean isItemCheckable = false;
	public ChronoAdapter(Context context, ArrayList<ChronoInfo> list) {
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
	
	public void addItem(ChronoInfo i){
		list.add(i);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first element equal to i by equals; if none matches, nothing is removed but the
	 * view is still told to refresh.
	 */
	public void removeItem(ChronoInfo i){
		list.remove(i);
		notifyDataSetChanged();
	}
	
	/**
	 * pos must be in 0..getCount()-1, otherwise List.set throws IndexOutOfBoundsException.
	 */
	public void updateItem(int pos, ChronoInfo i){
		list.set(pos, i);
		notifyDataSetChanged();
	}
	
	/**
	 * Does not call notifyDataSetChanged, so rows on screen keep their old arrow or check look
	 * until the next redraw.
	 */
	public void setItemCheckable(boolean isItemCheckable) {
		this.isItemCheckable = isItemCheckable;
	}
	
	public void updateList(List<ChronoInfo> list){
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * The id is the position itself, so an item's id shifts when an earlier item is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		System.out.println("^^^^^ getView ^^^^ position is ^^:" + position);
		if (null == convertView) {
			System.out.println("^^^^^^ convertView is null^^^^");
			convertView = LayoutInflater.from(context).inflate(R.layout.chrono_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			System.out.println("^^^^^ convertView is not null ^^^^");
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("^^^^^^ position is ^^^^:" + position);

		
		// Set on every call because a recycled row keeps its previous background; position 0 gets
		// light, 1 gets mid, 2 gets light again.
		if (position%2 == 1){
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_mid_bg));
		}else{
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_light_bg));
		}
		
		
		
		
		//fill the data to the view.
		ChronoInfo i = list.get(position);
		UserInfo user = i.getUser();
		// Without a UserInfo the row falls back to a default icon and the text user followed by
		// the id, e.g. id 7 shows user7.
		if (user == null){
			holder.chronoUserImage.setImageResource(R.drawable.user_icon_mid);
			String tmpStr = "user" + i.getUserId();
			holder.chronoUserName.setText(tmpStr);
		}else{
			holder.chronoUserImage.setImageDrawable(Tools.getDrawableFromBytes(i.getUser().getImg()));
			holder.chronoUserName.setText(i.getUser().getUserName());
		}
		
		String startTimeStr = i.getChronoYear()+"-"+
							Tools.getString00FromString(i.getChronoMonth())+"-"+
							Tools.getString00FromString(i.getChronoDay())+" "+
							Tools.getString00FromString(i.getChronoHour())+":"+
							Tools.getString00FromString(i.getChronoMin())+":"+
							Tools.getString00FromString(i.getChronoSec());
		holder.startTimeStr.setText(startTimeStr);
		holder.lapsCountsStr.setText(i.getLapsCount());
		
		// Both visibilities are set in each branch since a recycled row may still show the other
		// mode.
		if (isItemCheckable) {
			holder.arrowImage.setVisibility(View.GONE);
			holder.checkImage.setVisibility(View.VISIBLE);
			if (i.isChecked()){
				holder.checkImage.setImageResource(R.drawable.checked_on);
			}else{
				holder.checkImage.setImageResource(R.drawable.checked_off);
			}
		} else {
			holder.arrowImage.setVisibility(View.VISIBLE);
			holder.checkImage.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	/**
	 * Built once per inflated row so later getView calls skip the findViewById lookups.
	 */
	public class ViewHolder {
		private RoundRectImageView chronoUserImage;
		private TextView chronoUserName;
		private TextView startTimeStr;
		private TextView lapsCountsStr;
		private ImageView arrowImage;

		private ImageView checkImage;
		
		public ViewHolder(View convertView) {
			chronoUserImage = (RoundRectImageView) convertView.findViewById(R.id.chrono_user_icon);
			chronoUserName = (TextView) convertView.findViewById(R.id.chrono_user_name);
			arrowImage = (ImageView) convertView.findViewById(R.id.chrono_arrow);
			checkImage = (ImageView) convertView.findViewById(R.id.chrono_check);
			startTimeStr = (TextView) convertView.findViewById(R.id.chrono_time_start);
			lapsCountsStr = (TextView) convertView.findViewById(R.id.chrono_laps_value);
			
		}

		

	}
}
