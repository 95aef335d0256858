/*
 * Feeds a list of UserInfo records into rows of the user_item layout, following the same pattern
 * as ChronoAdapter. Recycled rows keep a ViewHolder in their tag, and rows alternate backgrounds
 * by position. Each row shows the user image, name and id plus either an arrow or a check mark.
 * The constructor keeps the caller's list by reference, and addItem, removeItem and updateItem
 * edit it and call notifyDataSetChanged; unlike ChronoAdapter, there is no method to swap in a new
 * list.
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

public class MyAdapter extends BaseAdapter {
	private Context context;
	
	private List<UserInfo> list = new ArrayList<UserInfo>();
	private boolean isItemCheckable = false;
	public MyAdapter(Context context, ArrayList<UserInfo> list) {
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
	
	public void addItem(UserInfo i){
		list.add(i);
		notifyDataSetChanged();
	}
	
	public void removeItem(UserInfo i){
		list.remove(i);
		notifyDataSetChanged();
	}
	
	public void updateItem(int pos, UserInfo i){
		list.set(pos, i);
		notifyDataSetChanged();
	}
	
	/**
	 * Only stores the flag; call notifyDataSetChanged afterwards to redraw visible rows in the new
	 * mode.
	 */
	public void setItemCheckable(boolean isItemCheckable) {
		this.isItemCheckable = isItemCheckable;
	}
	
	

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
			convertView = LayoutInflater.from(context).inflate(R.layout.user_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			System.out.println("^^^^^ convertView is not null ^^^^");
			holder = (ViewHolder) convertView.getTag();
		}
		System.out.println("^^^^^^ position is ^^^^:" + position);

		
		// Odd positions get the mid background and even ones the light one, reset on each call
		// because rows are recycled.
		if (position%2 == 1){
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_mid_bg));
		}else{
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_light_bg));
		}
		
		
		
		
		//fill the data to the view.
		UserInfo i = list.get(position);
		// The image comes from the user's stored bytes via Tools.getDrawableFromBytes; unlike
		// ChronoAdapter, there is no fallback icon here.
		holder.userImage.setImageDrawable(Tools.getDrawableFromBytes(i.getImg()));
		holder.userNameTxt.setText(i.getUserName());
		holder.userId.setText(i.getUserId());
		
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
	 * Caches the five child views so findViewById runs once per inflated row, not on every scroll.
	 */
	public class ViewHolder {
		
		private RoundRectImageView userImage;
		private TextView userNameTxt;
		private TextView userId;
		private ImageView arrowImage;

		private ImageView checkImage;
		
		public ViewHolder(View convertView) {
			userImage = (RoundRectImageView) convertView.findViewById(R.id.user_icon);
			userId = (TextView) convertView.findViewById(R.id.user_id);
			arrowImage = (ImageView) convertView.findViewById(R.id.user_arrow);
			checkImage = (ImageView) convertView.findViewById(R.id.user_check);
			userNameTxt = (TextView) convertView.findViewById(R.id.user_name);
			
		}

		

	}
}
