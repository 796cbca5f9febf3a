/*
 * Shows the stored devices in a swipeable list and opens the screen that matches each device's
 * type when a row is tapped. onResume runs LoadData, which reads the devices from DeviceDao off
 * the main thread and then, on the main thread, refills listData, the list object the
 * DeviceAdapter was built on, so notifyDataSetChanged is enough to redraw. freshHandler reveals
 * the list and hides the loading view, either one second after onCreate or as soon as a load
 * finishes. The add button opens a popup whose items start the input, scan, search or Wi-Fi
 * screens, and a scan result comes back through onActivityResult. Swiping a row offers edit and
 * delete, and delete removes the device from DeviceDao in the background before dropping it from
 * listData.
 */
package com.zalravo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zalravo.R;
import com.zalravo.activity.DevConfigActivity;
import com.zalravo.activity.DeviceInputActivity;
import com.zalravo.activity.DeviceSearchActivity;
import com.zalravo.activity.HeaterActivity;
import com.zalravo.activity.WiFiDoubleLedActivity;
import com.zalravo.activity.WiFiFruitDryActivity;
import com.zalravo.activity.WiFiLedActivity;
import com.zalravo.activity.WiFiLedActivity1;
import com.zalravo.activity.WifiConfigActivity;
import com.zalravo.activity.WifiDehumidifierActivity;
import com.zalravo.activity.WifiElectricOvenActivity;
import com.zalravo.activity.WifiElectricOvenActivity1;
import com.zalravo.activity.WifiElectricOvenActivity2;
import com.zalravo.activity.WifiLampControlActivity;
import com.zalravo.activity.WifiRGBLampControlActivity;
import com.zalravo.activity.WifiThermoVentilatorActivity;
import com.zalravo.activity.ZnysActivity;
import com.zalravo.adapter.DeviceAdapter;
import com.zalravo.model.DeviceModel;
import com.zalravo.store.DeviceDao;
import com.zalravo.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends Fragment implements View.OnClickListener {

	/**
	 * Holds the dialog opened by showUncancelableProgressDialog so hideProgressDialog can close it
	 * later; it is null whenever no such dialog is open.
	 */
	protected ProgressDialog progressDialog;

	private Context context;
	private ImageButton add_item;
	private LinearLayout load_toast_item;
	private SwipeMenuListView device_list_view;

	private PopupWindow addWindow;

	private DeviceAdapter deviceAdapter;

	/**
	 * Filled in place with clear and addAll rather than reassigned, because the adapter and the
	 * swipe-menu listener both read from this same list object.
	 */
	private List<DeviceModel> listData = new ArrayList<DeviceModel>();

	/**
	 * The no-argument Handler runs on the Looper of the thread that builds the fragment. Message 0
	 * only redraws the rows; message 1 also makes the list visible and hides load_toast_item.
	 * Sending 1 again after the list is already shown just repeats the same visibility settings.
	 */
	private Handler freshHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				deviceAdapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				device_list_view.setVisibility(View.VISIBLE);
				deviceAdapter.notifyDataSetChanged();
				load_toast_item.setVisibility(View.GONE);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Sent before any view exists, so the one-second delay gives onCreateView time to set
		// device_list_view, deviceAdapter and load_toast_item, which the handler uses. The list is
		// revealed after that second even if LoadData has not finished yet.
		freshHandler.sendEmptyMessageDelayed(1, 1000);
	}

	protected void showUncancelableProgressDialog(String msg) {
		// Indeterminate and not cancelable, so the back key cannot close it; only
		// hideProgressDialog does.
		progressDialog = ProgressDialog.show(context, "", msg, true, false);
	}

	protected void hideProgressDialog() {
		// The null and isShowing checks make a second call, or a call with no dialog open, do
		// nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_fragment, container, false);
		initView(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so devices added, edited or removed in the screens started from
		// here appear when the user returns.
		new LoadData().execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// add_item opens the popup. Every other id here belongs to a popup item, and each of those
		// closes addWindow before going on; voice_item does nothing more than close it.
		if (id == R.id.add_item) {
			showDeviceAddWindow();
		} else if (id == R.id.input_item) {
			addWindow.dismiss();
			Intent intent = new Intent(context, DeviceInputActivity.class);
			startActivity(intent);
		} else if (id == R.id.sys_item) {
			addWindow.dismiss();
			Intent intent = new Intent(context, CaptureActivity.class);
			// Request code 1 is the value onActivityResult checks to recognise the scan result.
			startActivityForResult(intent, 1);
		} else if (id == R.id.search_item) {
			addWindow.dismiss();
			Intent intent = new Intent(context, DeviceSearchActivity.class);
			startActivity(intent);
		} else if (id == R.id.voice_item) {
			addWindow.dismiss();
		} else if (id == R.id.wifi_item) {
			addWindow.dismiss();
			Intent intent = new Intent(context, WifiConfigActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the scan request is handled: the "result" extra is
		// forwarded as the "did" extra to DeviceInputActivity.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			String scanResult = data.getExtras().getString("result");
			Intent intent = new Intent(context, DeviceInputActivity.class);
			intent.putExtra("did", scanResult);
			startActivity(intent);
		}
	}

	private void showDeviceAddWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.device_add_window, null);
		TextView input_item = (TextView) view.findViewById(R.id.input_item);
		TextView sys_item = (TextView) view.findViewById(R.id.sys_item);
		TextView search_item = (TextView) view.findViewById(R.id.search_item);
		TextView voice_item = (TextView) view.findViewById(R.id.voice_item);
		TextView wifi_item = (TextView) view.findViewById(R.id.wifi_item);

		// A new popup is built on every tap, sized to its content. ColorDrawable(0) gives it a
		// fully transparent background, and together with focusable and outside-touchable a touch
		// outside the window closes it.
		addWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		addWindow.setFocusable(true);
		addWindow.setOutsideTouchable(true);
		addWindow.setBackgroundDrawable(new ColorDrawable(0));
		addWindow.showAsDropDown(add_item);

		// Each item's clicks go to this fragment's onClick, which tells them apart by view id.
		input_item.setOnClickListener(this);
		sys_item.setOnClickListener(this);
		search_item.setOnClickListener(this);
		voice_item.setOnClickListener(this);
		wifi_item.setOnClickListener(this);
	}

	private void initView(View view) {
		add_item = (ImageButton) view.findViewById(R.id.add_item);
		add_item.setOnClickListener(this);
		load_toast_item = (LinearLayout) view.findViewById(R.id.load_toast_item);
		device_list_view = (SwipeMenuListView) view.findViewById(R.id.device_list_view);
		deviceAdapter = new DeviceAdapter(context, listData);
		device_list_view.setAdapter(deviceAdapter);

		// The order items are added decides the index passed to onMenuItemClick: 0 is edit, 1 is
		// delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "edit" item
				SwipeMenuItem editItem = new SwipeMenuItem(context);
				editItem.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_green)));
				// 90 dp becomes pixels through dp2px; at a screen density of 2.0 this is 180 px.
				editItem.setWidth(dp2px(90));
				editItem.setIcon(R.drawable.new_msg_icon);
				menu.addMenuItem(editItem);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(context);
				deleteItem.setBackground(new ColorDrawable(context.getResources().getColor(R.color.color_red)));
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		device_list_view.setMenuCreator(creator);

		device_list_view.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The position indexes listData directly, the same list the adapter shows.
				final DeviceModel device = (DeviceModel) listData.get(position);

				switch (index) {
				case 0:
					Intent intent = new Intent(context, DevConfigActivity.class);
					// The device is passed whole under "model"; the row-tap handler below uses the
					// same key.
					intent.putExtra("model", device);
					startActivity(intent);
					break;
				case 1:
					showDelDeviceDialog(device);
					break;
				}
			}

		});

		device_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type codes 1 to 13 each open one activity with the device under "model"; a
				// device with any other type does nothing on tap.
				DeviceModel device = (DeviceModel) parent.getItemAtPosition(position);
				if (device.getType() == 1) {
					Intent intent = new Intent(context, ZnysActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 2) {
					Intent intent = new Intent(context, WifiLampControlActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 3) {
					Intent intent = new Intent(context, WifiRGBLampControlActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 4) {
					Intent intent = new Intent(context, WiFiLedActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 5) {
					Intent intent = new Intent(context, WiFiLedActivity1.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 6) {
					Intent intent = new Intent(context, HeaterActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 7) {
					Intent intent = new Intent(context, WifiDehumidifierActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 8) {
					Intent intent = new Intent(context, WifiElectricOvenActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 9) {
					Intent intent = new Intent(context, WifiElectricOvenActivity2.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 10) {
					Intent intent = new Intent(context, WifiElectricOvenActivity1.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 11) {
					Intent intent = new Intent(context, WifiThermoVentilatorActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 12) {
					Intent intent = new Intent(context, WiFiDoubleLedActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				} else if (device.getType() == 13) {
					Intent intent = new Intent(context, WiFiFruitDryActivity.class);
					intent.putExtra("model", device);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Cancel just closes the dialog; only OK starts the deletion.
	 */
	public void showDelDeviceDialog(DeviceModel device) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.dev_remove_title_lable);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// The device is deleted from DeviceDao by its did, then removed from listData on the
				// main thread in onPostExecute, after the progress dialog closes.
				new AsyncTask<Void, Void, String>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						showUncancelableProgressDialog(getResources().getString(R.string.removing));
					}

					@Override
					protected String doInBackground(Void... params) {
						// Runs off the main thread; the null return value is not used by
						// onPostExecute.
						DeviceDao.getInstance(context).deleteDevice(device.getDid());
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						hideProgressDialog();
						// Removes the row only after the store delete has run, then redraws the
						// list.
						listData.remove(device);
						deviceAdapter.notifyDataSetChanged();
					}
				}.execute();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	private int dp2px(int dp) {
		// applyDimension multiplies dp by the display density; the cast truncates, so 90 dp at
		// density 1.5 gives 135.0 and then 135.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Reads devices on a background thread and applies them on the main thread, where touching
	 * listData and the adapter is allowed.
	 */
	private class LoadData extends AsyncTask<Void, Void, List<DeviceModel>> {

		@Override
		protected List<DeviceModel> doInBackground(Void... params) {
			return DeviceDao.getInstance(context).queryDevices();
		}

		@Override
		protected void onPostExecute(List<DeviceModel> result) {
			super.onPostExecute(result);
			// A null result leaves the current rows unchanged; the delayed message from onCreate
			// still reveals the list.
			if (result != null) {
				listData.clear();
				listData.addAll(result);
				deviceAdapter.notifyDataSetChanged();
				// Reveals the list as soon as the first load is in, rather than waiting for the
				// delayed message from onCreate.
				freshHandler.sendEmptyMessage(1);
			}
		}
	}
}
