/*
 * Fills a search-result list with one row per found DeviceModel, showing its did text and an icon
 * chosen from its device type. Like DeviceAdapter, it reuses rows through a ViewHolder stored in
 * the view tag, but it reads getDevicetype instead of getType and its rows have no click handling.
 */
package com.zalravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

import java.util.List;

/**
 * 搜索设备结果列表适配器
 */
public class SearchDeviceAdapter extends ArrayAdapter<DeviceModel> {
	private LayoutInflater inflater;

	public SearchDeviceAdapter(Context context, List<DeviceModel> objects) {
		// Resource id 0 is passed because getView inflates device_search_item itself.
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.device_search_item, null);
			holder = new ViewHolder(convertView);
			// The tag carries the holder, so a recycled row reuses its looked-up views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceModel model = getItem(position);
		holder.did_item.setText(model.getDid());
		// Called on every bind, so scrolling logs the type once for each row shown.
		DBLog.sysout("---model.getDevicetype()=="
				+ model.getDevicetype());
		// Types 1 to 13 are mapped as in DeviceAdapter. An unmatched type keeps whatever icon the
		// reused row last had.
		if (model.getDevicetype() == 1) {
			holder.type_image_item.setImageResource(R.drawable.znys_normal);
		} else if (model.getDevicetype() == 2) {
			holder.type_image_item.setImageResource(R.drawable.lamp_easy_normal);
		} else if (model.getDevicetype() == 3) {
			holder.type_image_item.setImageResource(R.drawable.wifi_rgb_normal);
		} else if (model.getDevicetype() == 4) {
			holder.type_image_item.setImageResource(R.drawable.wifi_led_normal);
		} else if (model.getDevicetype() == 5) {
			holder.type_image_item.setImageResource(R.drawable.wifi_led1_normal);
		} else if (model.getDevicetype() == 6) {
			holder.type_image_item.setImageResource(R.drawable.water_heater_normal);
		} else if (model.getDevicetype() == 7) {
			holder.type_image_item.setImageResource(R.drawable.wifi_csj_normal);
		} else if (model.getDevicetype() == 8) {
			holder.type_image_item.setImageResource(R.drawable.wifi_electric_oven_normal);
		}else if (model.getDevicetype() == 9) {
			holder.type_image_item.setImageResource(R.drawable.wifi_electric_oven_normal);
		}else if (model.getDevicetype() == 10) {
			holder.type_image_item.setImageResource(R.drawable.wifi_electric_oven_normal);
		}else if (model.getDevicetype() == 11) {
			holder.type_image_item.setImageResource(R.drawable.wifi_csj_normal);
		}else if (model.getDevicetype() == 12) {
			holder.type_image_item.setImageResource(R.drawable.wifi_double_led_normal);
		}else if (model.getDevicetype() == 13) {
			holder.type_image_item.setImageResource(R.drawable.ggj_mode_default);
		}

		return convertView;
	}

	/**
	 * Public with public fields, and looked up once per inflated row; the text field is read from
	 * the view with id search_did_item.
	 */
	public class ViewHolder {
		public ImageView type_image_item;
		public TextView did_item;

		public ViewHolder(View view) {
			type_image_item = (ImageView) view
					.findViewById(R.id.type_image_item);
			did_item = (TextView) view
					.findViewById(R.id.search_did_item);
			System.out.println("test");
		}
	}
}
