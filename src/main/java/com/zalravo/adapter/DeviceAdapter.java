/*
 * Shows each DeviceModel of a list as a row with its name, an icon picked from its type and a
 * settings button, and tapping that button opens DeviceEditActivity with the row's device
 * attached. Rows are reused through a ViewHolder kept in the row view's tag, so getView inflates
 * the layout only when the list passes no old view. The saved Context serves both for inflating
 * rows and for starting the edit screen.
 */
package com.zalravo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.activity.DeviceEditActivity;
import com.zalravo.model.DeviceModel;

import java.util.List;

public class DeviceAdapter extends ArrayAdapter<DeviceModel> {

	private LayoutInflater inflater;

	/**
	 * Kept so SettingListener can start DeviceEditActivity from it.
	 */
	private Context context;

	public DeviceAdapter(Context context, List<DeviceModel> objects) {
		// Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
		// built-in row creation is never used.
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.device_list_item, null);
			holder = new ViewHolder(convertView);
			// Storing the holder in the tag lets a reused row skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The device comes from the list given to the constructor, at the same position the list
		// asked for.
		DeviceModel device = getItem(position);
		holder.device_name_item.setText(device.getName());

		// 点击设备编辑
		holder.device_setting_item.setOnClickListener(new SettingListener(
				device));
		// Types 1 to 13 are mapped here. 8, 9 and 10 share the oven icon, and 7 and 11 share one
		// icon. Any other type leaves the icon as it was, which on a recycled row is the earlier
		// row's icon.
		if (device.getType() == 1) {
			holder.device_img_item.setImageResource(R.drawable.znys_normal);
		} else if (device.getType() == 2) {
			holder.device_img_item
					.setImageResource(R.drawable.lamp_easy_normal);
		} else if (device.getType() == 3) {
			holder.device_img_item.setImageResource(R.drawable.wifi_rgb_normal);
		} else if (device.getType() == 4) {
			holder.device_img_item.setImageResource(R.drawable.wifi_led_normal);
		} else if (device.getType() == 5) {
			holder.device_img_item.setImageResource(R.drawable.wifi_led1_normal);
		} else if (device.getType() == 6) {
			holder.device_img_item.setImageResource(R.drawable.water_heater_normal);
		} else if (device.getType() == 7) {
			holder.device_img_item.setImageResource(R.drawable.wifi_csj_normal);
		} else if (device.getType() == 8) {
			holder.device_img_item.setImageResource(R.drawable.wifi_electric_oven_normal);
		} else if (device.getType() == 9) {
			holder.device_img_item.setImageResource(R.drawable.wifi_electric_oven_normal);
		} else if (device.getType() == 10) {
			holder.device_img_item.setImageResource(R.drawable.wifi_electric_oven_normal);
		}else if (device.getType() == 11) {
			holder.device_img_item.setImageResource(R.drawable.wifi_csj_normal);
		} else if (device.getType() == 12){
			holder.device_img_item.setImageResource(R.drawable.wifi_double_led_normal);
		} else if (device.getType() == 13){
			holder.device_img_item.setImageResource(R.drawable.ggj_mode_default);
		}
		
		return convertView;
	}

	/**
	 * Holds one row's child views, looked up once when that row is inflated.
	 */
	private class ViewHolder {
		private ImageView device_img_item;
		private TextView device_name_item;
		private ImageView device_setting_item;
		private LinearLayout device_item;

		public ViewHolder(View view) {
			device_img_item = (ImageView) view.findViewById(R.id.device_img_item);
			device_name_item = (TextView) view.findViewById(R.id.device_name_item);
			device_setting_item = (ImageView) view.findViewById(R.id.device_setting_item);
			device_item = (LinearLayout) view.findViewById(R.id.device_item);
		}
	}

	/**
	 * Captures the device bound at the time of getView; each bind sets a new listener, so a reused
	 * row opens the device it currently shows, not the one it showed before.
	 */
	private class SettingListener implements View.OnClickListener {

		private DeviceModel device;

		public SettingListener(DeviceModel device) {
			this.device = device;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, DeviceEditActivity.class);
			// The device is sent whole under the key devicemodel, so DeviceModel must be something
			// an Intent extra can carry, and the edit activity must read the same key.
			intent.putExtra("devicemodel", device);
			context.startActivity(intent);
		}

	}

}
