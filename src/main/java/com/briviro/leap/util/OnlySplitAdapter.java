/*
 * Adapts a list of SplitInfo entries into list rows showing lap number, lap time and speed. The
 * constructor stores the caller's list and a distance/unit pair, and updateDistance can replace
 * that pair later. Each getView call passes the entry, the whole list and that pair to
 * Tools.getThisLapStr, which returns a LapMap holding the lap text and the speed. Rows alternate
 * between two backgrounds by position. Split entries whose lap number matches fsNo or slNo get
 * their own text colour.
 */
package com.briviro.leap.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briviro.leap.R;

import java.util.ArrayList;
import java.util.List;

public class OnlySplitAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The initial empty list is replaced by the constructor argument, so the adapter holds the
	 * caller's own list object. Changes made to it elsewhere appear once the list view redraws.
	 */
	private List<SplitInfo> list = new ArrayList<SplitInfo>();

	/**
	 * While this is 0, getView shows "--" in the speed column instead of the computed speed.
	 */
	private long distance;
	private int unit;

	/**
	 * Kept as strings and parsed with Integer.parseInt only inside getView's try block, so a
	 * non-numeric value affects only the colouring.
	 */
	private  String fsNo,slNo;

	public OnlySplitAdapter(Context context, ArrayList<SplitInfo> list,long distance,int unit,String fsNo,String slNo) {
		super();
		this.context = context;
		this.list = list;
		this.distance=distance;
		this.unit=unit;
		this.fsNo=fsNo;
		this.slNo=slNo;
        System.out.println("^^^^^^ fsNo in OnlySplitAdapter is ^^^:"+fsNo);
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

	/**
	 * An empty string resets distance and unit to 0, which turns speed into "--". Any other text
	 * must parse as a long, otherwise Long.parseLong throws NumberFormatException before either
	 * field changes. No notifyDataSetChanged is called here, so visible rows show the new values
	 * only when they are next drawn.
	 */
	public void updateDistance(String dis,int unit){

		if(dis.equalsIgnoreCase("")){
			this.distance=0;
			this.unit=0;
		}else{
			this.distance=Long.parseLong(dis);
			this.unit=unit;
		}

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			System.out.println("^^^^^^ convertView is null^^^^");
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.only_split_item, parent, false);
			// The holder stores the three text views once per inflated row and travels on the
			// view's tag, so recycled rows skip the findViewById lookups.
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			System.out.println("^^^^^ convertView is not null ^^^^");
			viewHolder = (ViewHolder) convertView.getTag();
		}

		System.out.println("^^^^^^ position is ^^^^:"+position);
		SplitInfo info= list.get(position);
		// Odd positions get the light background and even ones the mid background, so rows 0, 1, 2
		// show mid, light, mid.
		if (position % 2 == 1) {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_light_bg));
		} else {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_mid_bg));
		}
		viewHolder.lapNoTxt.setText(""+info.getLapNumber());
		// The cast needs the stored list to be an ArrayList, which holds because the constructor
		// only accepts an ArrayList.
		LapMap lapMap=Tools.getThisLapStr(info,(ArrayList<SplitInfo>)list,distance,unit);

		String thisLapStr = lapMap.getLapStr();
		double speed = lapMap.getSpeed();

		viewHolder.lapTimeTxt.setText(thisLapStr);
		if(distance==0){
			viewHolder.speedTxt.setText("--");
		}else {
			viewHolder.speedTxt.setText(Double.toString(speed));
		}

		// lap fsNo is shown in yellow, lap slNo in black, the rest in white

		System.out.println("^^^^^^ fsNo in adapter is ^^^:" + fsNo + "  ^^^^lapNumber is ^^^:" + info.getLapNumber());

		// Each branch sets all three colours because a recycled row keeps the colours from the
		// position it showed before. A null isSplit, or a non-numeric fsNo, slNo or lap number,
		// throws inside this block and is caught below.
		try {
			if (info.getIsSplit().equals("1")) {

				// The comparison is numeric, so fsNo "03" matches lap "3". fsNo is checked first,
				// so if fsNo and slNo are equal the row is yellow.
				if (Integer.parseInt(fsNo) ==Integer.parseInt(info.getLapNumber())) {

					viewHolder.lapNoTxt.setTextColor(context.getResources()
							.getColor(R.color.deep_yellow));
					viewHolder.lapTimeTxt.setTextColor(context.getResources()
							.getColor(R.color.deep_yellow));
					viewHolder.speedTxt.setTextColor(context.getResources()
							.getColor(R.color.deep_yellow));
				}else if (Integer.parseInt(slNo)==Integer.parseInt(info.getLapNumber())){
					viewHolder.lapNoTxt.setTextColor(context.getResources()
							.getColor(R.color.black));
					viewHolder.lapTimeTxt.setTextColor(context.getResources()
							.getColor(R.color.black));
					viewHolder.speedTxt.setTextColor(context.getResources()
							.getColor(R.color.black));
				} else {
					viewHolder.lapNoTxt.setTextColor(context.getResources()
							.getColor(R.color.color_white));
					viewHolder.lapTimeTxt.setTextColor(context.getResources()
							.getColor(R.color.color_white));
					viewHolder.speedTxt.setTextColor(context.getResources()
							.getColor(R.color.color_white));
				}
			} else {
				viewHolder.lapNoTxt.setTextColor(context.getResources().getColor(
						R.color.color_white));
				viewHolder.lapTimeTxt.setTextColor(context.getResources().getColor(
						R.color.color_white));
				viewHolder.speedTxt.setTextColor(context.getResources().getColor(
						R.color.color_white));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}


		return convertView;
	}



	public class ViewHolder {

		TextView lapNoTxt;
		TextView lapTimeTxt;
		TextView speedTxt;

		public ViewHolder(View convertView) {
			this.lapNoTxt = (TextView) convertView.findViewById(R.id.lapNo);
			this.lapTimeTxt = (TextView) convertView.findViewById(R.id.lapTime);
			this.speedTxt = (TextView) convertView.findViewById(R.id.speed);
		}


	}

}
