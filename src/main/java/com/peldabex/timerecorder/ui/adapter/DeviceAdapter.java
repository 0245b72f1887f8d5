/*
 * Shows one row per device with its machine name and a status line. Status 1 shows a normal
 * message in black; any other status shows an error message asking the user to contact staff, in
 * red. refreshData swaps in a new list and triggers a rebind, and the row id is the machine ID.
 */
package com.peldabex.timerecorder.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.po.ResponseDeviceState;

import java.util.ArrayList;

/**
 * 设备状态列表的适配器
 */
public class DeviceAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ResponseDeviceState.DeviceState> deviceList;

	public DeviceAdapter(Context mContext,ArrayList<ResponseDeviceState.DeviceState > deviceList) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.deviceList = deviceList;
	}
	
	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return deviceList.get(position).getMachineID();
	}

	
	/**
	 * Stores the given list reference as is; notifyDataSetChanged makes the list widget call
	 * getCount and getView again, so it belongs on the main thread.
	 */
	public void refreshData(ArrayList<ResponseDeviceState.DeviceState> deviceList) {
		this.deviceList = deviceList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResponseDeviceState.DeviceState deviceState = this.deviceList.get(position);

		ViewHolder viewHolder;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.item_device, null);

			viewHolder = new ViewHolder();

			viewHolder.stateIco = (ImageView) convertView.findViewById(R.id.stateIco);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.deviceName);
			viewHolder.states = (TextView) convertView.findViewById(R.id.states);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.deviceName.setText(deviceState.getMachineName());

		// Only the exact value 1 counts as running normally; 0, negatives or any other code fall
		// to the error branch.
		if (deviceState.getStatus() == 1) {
			viewHolder.states.setText("设备运行正常");
			// Colour is set in both branches because a recycled row keeps the colour of the device
			// it showed before.
			viewHolder.states.setTextColor(mContext.getResources().getColor(R.color.black));
		} else 
		{
			viewHolder.states.setText("设备异常，请联系我们的工作人员");
			viewHolder.states.setTextColor(mContext.getResources().getColor(R.color.riviera_text_media_setup_h1_red));
		}

		return convertView;
	}
	
	static class ViewHolder {
		/**
		 * 设备状态图标
		 */
		ImageView stateIco;
		/**
		 * 设备名称
		 */
		TextView deviceName;
		/**
		 * 设备状态文字
		 */
		TextView states;
	}
}
