/*
 * Feeds scanned WifiModel networks to the Wi-Fi list: a row is inflated from wifi_list_item only
 * when no recycled view is given, then filled with the SSID and the strength plus a percent sign,
 * e.g. 73 shows as 73%.
 */
package com.zalravo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.model.WifiModel;

import java.util.List;

/**
 * Rows of the Wi-Fi picker: each network's SSID and signal strength.
 */
public class WifiAdapter extends ArrayAdapter<WifiModel> {
	private LayoutInflater inflater;

	public WifiAdapter(Context context, List<WifiModel> objects) {
		// Row resource 0 is never used, since getView inflates wifi_list_item itself.
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wifi_list_item, parent, false);
		}
		WifiModel model = getItem(position);
		((TextView) convertView.findViewById(R.id.wifi_ssid_item)).setText(model.getName());
		((TextView) convertView.findViewById(R.id.wifi_level_item)).setText(model.getStrong() + "%");
		return convertView;
	}
}
