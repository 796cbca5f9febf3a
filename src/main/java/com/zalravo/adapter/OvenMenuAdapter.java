/*
 * Feeds OvenMenuModel items to the oven menu grid: a cell is inflated from oven_menu_item only
 * when no recycled view is given, then its image and text are set from the model's resource ids.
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
import com.zalravo.model.OvenMenuModel;

import java.util.List;

/**
 * Grid cells of the oven menu: each recipe's icon and name.
 */
public class OvenMenuAdapter extends ArrayAdapter<OvenMenuModel> {
	private LayoutInflater inflater;

	public OvenMenuAdapter(Context context, List<OvenMenuModel> objects) {
		// Row resource 0 is never used for these cells, since getView inflates its own layout.
		super(context, 0, objects);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the grid adds the returned view itself.
			convertView = inflater.inflate(R.layout.oven_menu_item, parent, false);
		}
		OvenMenuModel model = getItem(position);
		((ImageView) convertView.findViewById(R.id.menu_img_item)).setImageResource(model.getRes_id());
		((TextView) convertView.findViewById(R.id.menu_name_item)).setText(model.getString_id());
		return convertView;
	}
}
