/*
 * Lists BluetoothDevice objects by name in an Android list. addItem appends a device and notifies
 * the view. getView inflates or reuses a row, alternates its background and sets the device name
 * from the shared list.
 */
package com.briviro.leap.util;

import android.bluetooth.BluetoothDevice;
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

public class ScanAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Replaced by the constructor argument, so the caller's list object is shown and changed
	 * directly.
	 */
	private List<BluetoothDevice> list = new ArrayList<BluetoothDevice>();


	public ScanAdapter(Context context, ArrayList<BluetoothDevice> list) {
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

	/**
	 * There is no duplicate check, so adding the same device twice produces two rows.
	 */
	public void addItem(BluetoothDevice device) {
		list.add(device);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("^^^^^ getView ^^^^ position is ^^:" + position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			System.out.println("^^^^^^ convertView is null^^^^");
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.device_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

		} else {
			System.out.println("^^^^^ convertView is not null ^^^^");
			viewHolder = (ViewHolder) convertView.getTag();
		}
		System.out.println("^^^^^^ position is ^^^^:" + position);
		// Odd positions get the mid background and even ones the light background.
		if (position % 2 == 1) {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_mid_bg));
		} else {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_light_bg));
		}
		// BluetoothDevice.getName() can return null when no name is known, and setText(null) then
		// leaves the row's name empty.
		if (list.size() > 0) {
			System.out.println("^^^^^^ size is ^^^^"+list.size());
			BluetoothDevice device = list.get(position);
			if (viewHolder != null) {
				viewHolder.deviceName.setText(device.getName());
			}

		}

		return convertView;
	}

	public class ViewHolder {

		private TextView deviceName;
		private ImageView arrowImage;


		public ViewHolder(View convertView) {
			arrowImage = (ImageView) convertView
					.findViewById(R.id.device_arrow);
			deviceName = (TextView) convertView.findViewById(R.id.device_name);
		}
	}
}
