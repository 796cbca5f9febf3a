/*
 * Hosts three tabs (index, device and my) in R.id.content and shows one of them at a time.
 * setTabSelection resets every tab's icon and text colour, hides each fragment already created,
 * then highlights the chosen tab and either adds its fragment on first use or shows the existing
 * one, all in a single transaction. Fragments are created lazily and then kept, so switching tabs
 * does not rebuild them. The back and menu keys both open an exit dialog that stops ZalraVoService
 * and finishes. A receiver for the locale-change broadcast finishes the activity and cancels
 * notification 1514.
 */
package com.zalravo.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.service.ZalraVoService;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Same action string as the platform's locale-change broadcast; onCreate registers the
	 * receiver for it.
	 */
	public static final String ACTION_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";

	private View indexLayout;
	private View deviceLayout;
	private View myLayout;
	private ImageView indexImage;
	private ImageView deviceImage;
	private ImageView myImage;
	private TextView indexText;
	private TextView deviceText;
	private TextView myText;
	private IndexFragment indexFragment;
	private DeviceFragment deviceFragment;
	private MyFragment myFragment;
	private FragmentManager fragmentManager;
	private int timeTag = 0;
	private int timeOne = 0;
	private int timeTwo = 0;
	private LocalBroadcastReceiver localBroadcastReceiver;
	private NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs' fragments are made anew below, so none is restored from a saved state.
		super.onCreate(null);
		setContentView(R.layout.main_screen);

		// Must run before setTabSelection, which changes the icons and texts found here, and
		// fragmentManager must also be set first because setTabSelection begins a transaction on
		// it.
		initViews();
		fragmentManager = getSupportFragmentManager();
		// Opens on the device tab.
		setTabSelection(1);

		// 注册广播接收器，监听语言切换
		localBroadcastReceiver = new LocalBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_LOCALE_CHANGED);
		// Registered with this activity's context; onDestroy unregisters it, so each registration
		// is paired with one removal.
		registerReceiver(localBroadcastReceiver, filter);

		// Kept for the receiver, which cancels a notification when the locale changes.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(localBroadcastReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private void initViews() {
		indexLayout = findViewById(R.id.index_layout);
		deviceLayout = findViewById(R.id.device_layout);
		myLayout = findViewById(R.id.my_layout);
		indexImage = (ImageView) findViewById(R.id.index_image);
		deviceImage = (ImageView) findViewById(R.id.device_image);
		myImage = (ImageView) findViewById(R.id.my_image);
		indexText = (TextView) findViewById(R.id.index_text);
		deviceText = (TextView) findViewById(R.id.device_text);
		myText = (TextView) findViewById(R.id.my_text);

		indexLayout.setOnClickListener(this);
		deviceLayout.setOnClickListener(this);
		myLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Layout ids map to tab indexes 0, 1 and 2, the values setTabSelection expects.
		switch (v.getId()) {
		case R.id.index_layout:
			setTabSelection(0);
			break;
		case R.id.device_layout:
			setTabSelection(1);
			break;
		case R.id.my_layout:
			setTabSelection(2);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示设备，2表示我的。
	 */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 当点击了首页tab时，改变控件的图片和文字颜色
			indexImage.setImageResource(R.drawable.main_index_pressed);
			indexText.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (indexFragment == null) {
				// 如果IndexFragment为空，则创建一个并添加到界面上
				indexFragment = new IndexFragment();
				transaction.add(R.id.content, indexFragment);
			} else {
				// 如果IndexFragment不为空，则直接将它显示出来
				transaction.show(indexFragment);
			}
			break;
		case 1:
			// Same pattern as the index tab: highlight, then add the fragment once or show the
			// existing one.
			deviceImage.setImageResource(R.drawable.main_deviec_pressed);
			deviceText.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (deviceFragment == null) {
				deviceFragment = new DeviceFragment();
				transaction.add(R.id.content, deviceFragment);
			} else {
				transaction.show(deviceFragment);
			}
			break;
		case 2:
			// Same pattern for the my tab.
			myImage.setImageResource(R.drawable.main_my_pressed);
			myText.setTextColor(getResources().getColor(R.color.tab_text_color));
			if (myFragment == null) {
				myFragment = new MyFragment();
				transaction.add(R.id.content, myFragment);
			} else {
				transaction.show(myFragment);
			}
			break;
		default:
			break;
		}
		// The hides and the add or show are applied together by this one commit, so at most one
		// tab's fragment is visible afterwards.
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		indexImage.setImageResource(R.drawable.main_index_normal);
		indexText.setTextColor(getResources().getColor(R.color.main_text_color));
		deviceImage.setImageResource(R.drawable.main_deviec_normal);
		deviceText.setTextColor(getResources().getColor(R.color.main_text_color));
		myImage.setImageResource(R.drawable.main_my_normal);
		myText.setTextColor(getResources().getColor(R.color.main_text_color));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		// Each fragment is null until its tab is chosen the first time, so only created fragments
		// are hidden.
		if (indexFragment != null) {
			transaction.hide(indexFragment);
		}
		if (deviceFragment != null) {
			transaction.hide(deviceFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back are both consumed by returning true, so back never finishes the activity
		// directly; it only opens the dialog. Other keys get the default handling.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showSureDialog();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			showSureDialog();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void showSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title joins the exit label and the app name with a single space.
		builder.setTitle(getResources().getString(R.string.exit) + " " + getResources().getString(R.string.app_name));
		builder.setMessage(R.string.exit_chenxu_show);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming stops ZalraVoService and closes the app.
				Intent intent = new Intent(MainActivity.this, ZalraVoService.class);
				// The service is stopped before finish, so leaving through this dialog also ends
				// ZalraVoService.
				stopService(intent);
				finish();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * 语言切换时关闭界面并取消通知
	 */
	private class LocalBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only this action, so the check repeats it; notificationManager was
			// set in onCreate, so the cancel still works after finish.
			if (intent.getAction().equals(ACTION_LOCALE_CHANGED)) {
				finish();
				notificationManager.cancel(1514);
			}
		}
	}
}
