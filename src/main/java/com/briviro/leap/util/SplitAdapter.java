/*
 * Adapts SplitInfo entries into rows showing the lap number (or "pause" for non-split entries),
 * lap time and split time. Lap time comes from Tools.getThisLapStr with distance and unit both 0,
 * and split time from Tools.getThisSplitStr for the entry alone. fsNo, slNo and lapsCount are
 * fixed at construction. When lapsCount is above 1, split rows whose lap number matches fsNo or
 * slNo get their own colour, and all other rows are white.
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

public class SplitAdapter extends BaseAdapter {

	private Context context;
	private List<SplitInfo> list = new ArrayList<SplitInfo>();

	/**
	 * Parsed only inside getView's try block. lapsCount is parsed first, so with lapsCount "1"
	 * neither fsNo nor slNo is parsed.
	 */
	private  String fsNo,slNo,lapsCount;

	public SplitAdapter(Context context, ArrayList<SplitInfo> list,String fsNo,String slNo,String lapsCount) {
		super();
		this.context = context;
		this.list = list;
		this.fsNo=fsNo;
		this.slNo=slNo;
		this.lapsCount=lapsCount;
		System.out.println("^^^^^^^ fsNo in SplitAdapter is ^^^^:"+fsNo);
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("^^^^^ getView ^^^^ position is ^^:" + position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			System.out.println("^^^^^^ convertView is null^^^^");
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.split_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			System.out.println("^^^^^ convertView is not null ^^^^");
			viewHolder = (ViewHolder) convertView.getTag();
		}

		System.out.println("^^^^^^ position is ^^^^:"+position);
		SplitInfo info= list.get(position);
		// Odd positions get the light background and even ones the mid background, the same as
		// OnlySplitAdapter.
		if (position % 2 == 1) {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_light_bg));
		} else {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_mid_bg));
		}

		// Only the exact string "1" counts as a split. A null isSplit throws NullPointerException
		// here, outside the try block below. The text is set in both branches because rows are
		// recycled.
		if(info.getIsSplit().equals("1")){
			viewHolder.chronoNoTxt.setText(""+info.getLapNumber());
		}else{
			viewHolder.chronoNoTxt.setText("pause");
		}

		// Distance and unit are 0 here, so only the lap string from the LapMap is used and its
		// speed is ignored.
		LapMap lapMap=Tools.getThisLapStr(info,(ArrayList<SplitInfo>)list,0,0);

		String thisLapStr = lapMap.getLapStr();
		String thisSplitStr=Tools.getThisSplitStr(info);
		viewHolder.lapTimeTxt.setText(thisLapStr);
		viewHolder.splitTimeTxt.setText(thisSplitStr);

		// with more than one lap, lap fsNo is shown in yellow and lap slNo in black

        System.out.println("^^^^^^ fsNo in adapter is ^^^:" + fsNo + "  ^^^^lapNumber is ^^^:" + info.getLapNumber());

		// With lapsCount "3", fsNo "2" and slNo "5", lap "2" is yellow, lap "5" black and lap "4"
		// white. With lapsCount "1", every split row is white. Every branch sets all three colours
		// so recycled rows lose their old colours.
		try {
			if (info.getIsSplit().equals("1")) {
				if (Integer.parseInt(lapsCount)>1){
					// fsNo is tested before slNo, so if both equal the lap number the row is
					// yellow.
					if (Integer.parseInt(fsNo) ==Integer.parseInt(info.getLapNumber())) {

						viewHolder.chronoNoTxt.setTextColor(context.getResources()
								.getColor(R.color.deep_yellow));
						viewHolder.lapTimeTxt.setTextColor(context.getResources()
								.getColor(R.color.deep_yellow));
						viewHolder.splitTimeTxt.setTextColor(context.getResources()
								.getColor(R.color.deep_yellow));
					}else if (Integer.parseInt(slNo)==Integer.parseInt(info.getLapNumber())){
						viewHolder.chronoNoTxt.setTextColor(context.getResources()
								.getColor(R.color.black));
						viewHolder.lapTimeTxt.setTextColor(context.getResources()
								.getColor(R.color.black));
						viewHolder.splitTimeTxt.setTextColor(context.getResources()
								.getColor(R.color.black));
					} else {
						viewHolder.chronoNoTxt.setTextColor(context.getResources()
								.getColor(R.color.color_white));
						viewHolder.lapTimeTxt.setTextColor(context.getResources()
								.getColor(R.color.color_white));
						viewHolder.splitTimeTxt.setTextColor(context.getResources()
								.getColor(R.color.color_white));
					}
				} else {
					viewHolder.chronoNoTxt.setTextColor(context.getResources()
							.getColor(R.color.color_white));
					viewHolder.lapTimeTxt.setTextColor(context.getResources()
							.getColor(R.color.color_white));
					viewHolder.splitTimeTxt.setTextColor(context.getResources()
							.getColor(R.color.color_white));
				}

			} else {
				viewHolder.chronoNoTxt.setTextColor(context.getResources().getColor(
						R.color.color_white));
				viewHolder.lapTimeTxt.setTextColor(context.getResources().getColor(
						R.color.color_white));
				viewHolder.splitTimeTxt.setTextColor(context.getResources().getColor(
						R.color.color_white));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}


		return convertView;
	}

	public class ViewHolder {

		TextView chronoNoTxt;
		TextView lapTimeTxt;
		TextView splitTimeTxt;

		public ViewHolder(View convertView) {
			this.chronoNoTxt = (TextView) convertView.findViewById(R.id.chronoNo);
			this.lapTimeTxt = (TextView) convertView.findViewById(R.id.lapTime);
			this.splitTimeTxt = (TextView) convertView.findViewById(R.id.splitTime);

		}
	}

}
