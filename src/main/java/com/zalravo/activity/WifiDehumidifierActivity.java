/*
 * Drives a remote dehumidifier screen over an IotManager session. It logs in with the device id
 * and password from the intent's model, sends eight-byte command frames when buttons are tapped,
 * and redraws the controls from acknowledgements and status frames. A tap never changes the UI
 * directly: onClick picks a frame from the current flag, and only a non-negative clickEvent posts
 * to eventHandler, which flips that flag and icon. recvData parses incoming frames and passes
 * eight-byte status payloads to recvHandler, which overwrites flags and icons from device bits on
 * the main thread. Connection state moves through onLiveStatus, a 20-second heartbeat, the offline
 * and relogin handlers, and a connectivity receiver that schedules a delayed relogin; offLine
 * returns everything to defaults.
 */
package com.zalravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

import java.util.Locale;

/**
 * Acts as the IotManager listener for one device; every UI change made by a callback is routed
 * through a Handler so it runs on the thread that built the activity.
 */
public class WifiDehumidifierActivity extends BaseActivity implements
	View.OnClickListener, IotManager.IotDataChangeListener {

	/**
	 * Shared manager obtained in onCreate. This activity registers with it and receives the
	 * clickEvent, onLiveStatus, reLogin and recvData callbacks.
	 */
	private IotManager iotManager;

	private TextView status_item, sd_val_item, err_item,
			cur_sd_item, fs_status_item,time_val_item;

	private ImageView wifi_status_item, nf_item, flz_item,
			xhhq_item, gy_item, cs_item, h24hq_item, fs_item,
			time_set_item, strong_item,  onoff_item,dlhq_item;

	/**
	 * Its background is chosen in recvHandler from code6, in steps of ten.
	 */
	private FrameLayout sd_bg_item;
	
	/**
	 * Timer popup, rebuilt on every showTimeSetWindow call and dismissed by its own cancel and
	 * done buttons.
	 */
	private PopupWindow editWindow;
	
	/**
	 * Re-read on every onLiveStatus call and every broadcast rather than cached, so the network
	 * checks always see current state.
	 */
	private ConnectivityManager connectivityManager;

	private NetworkInfo wifiNet, mobileNet;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private NetWorkChangeReveiver netWorkChangeReveiver;
	
	/**
	 * deviceHandle is the last handle reported by onLiveStatus and is passed to exit and offline.
	 * online is 0 when offline, and any non-zero value lets onClick send and recvData parse; only
	 * onLiveStatus sets it to 1.
	 */
	private int deviceHandle,online;
	
	/**
	 * All command frames share the same first and last byte and differ only in byte 1. Each one
	 * goes through serialCmd before sendCmd. recvHandler accepts a status payload only when it
	 * starts and ends with these same two values.
	 */
	private byte[] on = { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] off = { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] nf_on = { 0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] nf_off = { 0x71, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] flz_on = { 0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] flz_off = { 0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] xhhq_on = { 0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] xhhq_off = { 0x71, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] gy_on = { 0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] gy_off = { 0x71, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] cs_on = { 0x71, 0x0B, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] cs_off = { 0x71, 0x0C, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] h24_on = { 0x71, 0x0D, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] h24_off = { 0x71, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] fs_off = { 0x71, 0x0F, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] fs_low = { 0x71, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] fs_mid = { 0x71, 0x11, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	private byte[] fs_high = { 0x71, 0x12, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	
	/**
	 * Sent to ask for the timer; its acknowledgement in eventHandler is what opens the timer
	 * window.
	 */
	private byte[] time_set = { 0x71, 0x13, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	
	/**
	 * Byte 5 is overwritten with the chosen hour before each send, so this array keeps the last
	 * hour sent.
	 */
	private byte[] time_ok = { 0x71, 0x14, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	
	private byte[] time_cancel = { 0x71, 0x15, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	
	private byte[] dlhq_on = { 0x71, 0x16, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };
	
	private byte[] dlhq_off = { 0x71, 0x17, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5A };

	/**
	 * isFrist stays true from onCreate until the receiver skips its first delivery. isLogin is
	 * true while a login is pending; the first CMD_SEND_SERIAL frame after that clears it and
	 * shows the online text.
	 */
	private boolean isFrist = false,isLogin=false;
	
	/**
	 * Local mirror of the device state. It decides which frame onClick sends, and it is
	 * overwritten by acknowledgements in eventHandler and by status frames in recvHandler.
	 */
	private boolean showTimeSet = false,onoff = false,nf_onoff = false,flz_onoff = false,
			xhhq_onoff = false,dlhq_onoff = false,gy_onoff = false,cs_onoff = false,h24hq_onoff = false;
	
	/**
	 * fs_tab cycles 0, 1, 2, 3 and back to 0. hour is the timer value: 0 means none, otherwise 1
	 * to 24 from the wheel or code4 from a status frame.
	 */
	private int fs_tab = 0,hour = 0;
	
	
	/**
	 * Runs once for each clickEvent whose handle is not negative; msg.arg1 carries the view id
	 * that onClick gave to sendCmd. Each branch flips its flag and icon. Turning any function on
	 * also marks the unit as on, but turning one off leaves onoff unchanged.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if (event_id == R.id.onoff_item) {
				
				if (onoff == false) {
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else{
					onoff = false;
					onoff_item.setImageResource(R.drawable.csj_off_icon);
				}
				
			} else if (event_id == R.id.nf_item) {
				
				if (nf_onoff == false) {
					nf_onoff = true;
					nf_item.setImageResource(R.drawable.csj_nf_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else{
					nf_onoff = false;
					nf_item.setImageResource(R.drawable.csj_nf_normal);
				}
				
			} else if (event_id == R.id.flz_item) {
				
				if (flz_onoff == false) {
					flz_onoff = true;
					flz_item.setImageResource(R.drawable.csj_flz_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else{
					flz_onoff = false;
					flz_item.setImageResource(R.drawable.csj_flz_normal);
				}
			} else if (event_id == R.id.xhhq_item) {
				
				if (xhhq_onoff == false) {
					xhhq_onoff = true;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else{
					xhhq_onoff = false;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
				}
			} else if (event_id == R.id.dlhq_item) {
				
				if (dlhq_onoff == false) {
					dlhq_onoff = true;
					dlhq_item.setImageResource(R.drawable.csj_dlhq_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else{
					dlhq_onoff = false;
					dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
				}
			} else if (event_id == R.id.gy_item) {
				
				if (gy_onoff == false) {
					gy_onoff = true;
					gy_item.setImageResource(R.drawable.csj_gy_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else if(gy_onoff == true){
					gy_onoff = false;
					gy_item.setImageResource(R.drawable.csj_gy_normal);
				}
			} else if (event_id == R.id.cs_item) {
				if (cs_onoff == false) {
					cs_onoff = true;
					cs_item.setImageResource(R.drawable.csj_cs_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else{
					cs_onoff = false;
					cs_item.setImageResource(R.drawable.csj_cs_normal);
				}
				
			} else if (event_id == R.id.h24hq_item) {
				if (h24hq_onoff == false) {
					h24hq_onoff = true;
					h24hq_item.setImageResource(R.drawable.csj_24hq_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else{
					h24hq_onoff = false;
					h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
				}
			} else if (event_id == R.id.fs_item) {

				
				// Each acknowledgement moves the fan up one level. For example, fs_tab 2 becomes 3
				// with the high label and strength image 3. From 3 it wraps to 0 with the plain
				// label and does not touch onoff.
				if (fs_tab == 0) {
					fs_tab = 1;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_low_lable));
					fs_item.setImageResource(R.drawable.csj_fs_pressed);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_1);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
					
				}else if (fs_tab == 1) {
					fs_tab = 2;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_mid_lable));
					fs_item.setImageResource(R.drawable.csj_fs_pressed);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_2);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else if (fs_tab == 2) {
					fs_tab = 3;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_high_lable));
					fs_item.setImageResource(R.drawable.csj_fs_pressed);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_3);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				}else if (fs_tab == 3) {
					fs_tab = 0;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
					fs_item.setImageResource(R.drawable.csj_fs_normal);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
				}
				
			} else if (event_id == R.id.time_set_item) {
				
				// showTimeSet stops a second acknowledgement from opening another window. Closing
				// the window clears it.
				if (showTimeSet==false) {
					showTimeSet = true;
					showTimeSetWindow();
				}
			}
		}
	};

	/**
	 * Views are bound before login so that later callbacks have something to draw on. The "model"
	 * extra must be present, because getDid and getPasswd are read from it directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_dehumidifier_screen);
		initSettingHeaderView();
		setTitleText(getResources().getString(
				R.string.wifi_csj_title_lable));
		initActivity();
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		// Set before login so that the first serial frame from the device switches the status text
		// to online.
		isLogin = true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));

		// Must be true before registering: the connectivity broadcast is sticky, so registration
		// delivers the current state at once, and that first delivery is skipped.
		isFrist = true;
		//注册网络切换广播
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);
	}
	
	/**
	 * Ends the device session and cancels the heartbeat, any pending network-switch reconnect
	 * (mHandler message 2) and any pending retry login, so none of them fire after the screen is
	 * gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		iotManager.exit(model.getDid(),deviceHandle,this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
		unregisterReceiver(netWorkChangeReveiver);
	}
	
	/**
	 * Any RESULT_OK closes this screen too, whatever the request code; the only request started
	 * here is SetWifiActivity with code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			finish();
		}
	}
	
	/**
	 * Header action hook. It opens SetWifiActivity for the same model and waits for its result.
	 */
	@Override
	protected void function() {
		Intent intent = new Intent(WifiDehumidifierActivity.this,
				SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	/**
	 * Binds the views and routes the ten control buttons to onClick. The timer label starts out
	 * showing hour 0.
	 */
	private void initActivity() {
		status_item = (TextView) findViewById(R.id.status_item);
		wifi_status_item = (ImageView) findViewById(R.id.wifi_status_item);
		sd_bg_item = (FrameLayout) findViewById(R.id.sd_bg_item);
		sd_val_item = (TextView) findViewById(R.id.sd_val_item);
		err_item = (TextView) findViewById(R.id.err_item);
		cur_sd_item = (TextView) findViewById(R.id.cur_sd_item);
		strong_item = (ImageView) findViewById(R.id.strong_item);
		nf_item = (ImageView) findViewById(R.id.nf_item);
		flz_item = (ImageView) findViewById(R.id.flz_item);
		xhhq_item = (ImageView) findViewById(R.id.xhhq_item);
		dlhq_item = (ImageView) findViewById(R.id.dlhq_item);
		gy_item = (ImageView) findViewById(R.id.gy_item);
		cs_item = (ImageView) findViewById(R.id.cs_item);
		h24hq_item = (ImageView) findViewById(R.id.h24hq_item);
		fs_item = (ImageView) findViewById(R.id.fs_item);
		time_set_item = (ImageView) findViewById(R.id.time_set_item);
		onoff_item = (ImageView) findViewById(R.id.onoff_item);
		time_val_item = (TextView) findViewById(R.id.time_val_item);
		String time = formatNum(hour)+" "+getStringText(R.string.wifi_csj_hr_lable);
		time_val_item.setText(time);
		fs_status_item = (TextView) findViewById(R.id.fs_status_item);

	
		
	
		onoff_item.setOnClickListener(this);
		nf_item.setOnClickListener(this);
		flz_item.setOnClickListener(this);
		xhhq_item.setOnClickListener(this);
		dlhq_item.setOnClickListener(this);
		gy_item.setOnClickListener(this);
		cs_item.setOnClickListener(this);
		h24hq_item.setOnClickListener(this);
		fs_item.setOnClickListener(this);
		time_set_item.setOnClickListener(this);

	}

	/**
	 * Does nothing while online is 0. Otherwise it sends the frame for the opposite of the current
	 * flag, tagged with the button id so eventHandler can match the acknowledgement; the icons
	 * change only then.
	 */
	@Override
	public void onClick(View arg0) {

		int id = arg0.getId();
		if (online!=0) {
			
			if (id == R.id.onoff_item) {
				
				if(onoff == false) {
					byte[] data = serialCmd(on);
					iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
				}else{
					byte[] data = serialCmd(off);
					iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
				}
				
			} else if (id == R.id.time_set_item) {
				//时间设置
				if (onoff==true) {
					// The timer frame is sent only while the unit is shown as on; otherwise the
					// tap does nothing.
					byte[] data = serialCmd(time_set);
					iotManager.sendCmd(model.getDid(), data, R.id.time_set_item);
					System.err.println("|-----------点击时间设置按钮-----------|");
				}
			} else if (id == R.id.nf_item) {
				
				if (nf_onoff == false ) {
					byte[] data = serialCmd(nf_on);
					iotManager.sendCmd(model.getDid(), data, R.id.nf_item);
				}else{
					byte[] data = serialCmd(nf_off);
					iotManager.sendCmd(model.getDid(), data, R.id.nf_item);
				}
			} else if (id == R.id.flz_item) {
				
				if (flz_onoff == false ) {
					byte[] data = serialCmd(flz_on);
					iotManager.sendCmd(model.getDid(), data, R.id.flz_item);
					
				}else{
					byte[] data = serialCmd(flz_off);
					iotManager.sendCmd(model.getDid(), data, R.id.flz_item);
				}
			} else if (id == R.id.xhhq_item) {
				
				if (xhhq_onoff == false) {
					byte[] data = serialCmd(xhhq_on);
					iotManager.sendCmd(model.getDid(), data, R.id.xhhq_item);
				}else{
					byte[] data = serialCmd(xhhq_off);
					iotManager.sendCmd(model.getDid(), data, R.id.xhhq_item);
				}
			} else if (id == R.id.dlhq_item) {
				
				if (dlhq_onoff == false) {
					//打开独立换气
					byte[] data = serialCmd(dlhq_on);
					iotManager.sendCmd(model.getDid(), data, R.id.dlhq_item);
				}else{
					//关闭独立换气
					byte[] data = serialCmd(dlhq_off);
					iotManager.sendCmd(model.getDid(), data, R.id.dlhq_item);
				}
			}
			else if (id == R.id.gy_item) {
				
				if (gy_onoff == false) {
					byte[] data = serialCmd(gy_on);
					iotManager.sendCmd(model.getDid(), data, R.id.gy_item);
				}else{
					byte[] data = serialCmd(gy_off);
					iotManager.sendCmd(model.getDid(), data, R.id.gy_item);
				}
				
			} else if (id == R.id.cs_item) {
				
				if (cs_onoff == false) {
					byte[] data = serialCmd(cs_on);
					iotManager.sendCmd(model.getDid(), data, R.id.cs_item);
				}else{
					byte[] data = serialCmd(cs_off);
					iotManager.sendCmd(model.getDid(), data, R.id.cs_item);
				}
				
			} else if (id == R.id.h24hq_item) {
				
				
				if (h24hq_onoff == false) {
					byte[] data = serialCmd(h24_on);
					iotManager.sendCmd(model.getDid(), data, R.id.h24hq_item);
				}else{
					byte[] data = serialCmd(h24_off);
					iotManager.sendCmd(model.getDid(), data, R.id.h24hq_item);
				}
				
			} else if (id == R.id.fs_item) {

				// Sends the frame for the next level: fs_tab 0 sends fs_low, 1 sends fs_mid, 2
				// sends fs_high, and 3 sends fs_off.
				if (fs_tab == 0) {
					byte[] data = serialCmd(fs_low);
					iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
				}else if (fs_tab == 1) {
					byte[] data = serialCmd(fs_mid);
					iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
				}else if (fs_tab == 2) {
					byte[] data = serialCmd(fs_high);
					iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
				}else if (fs_tab == 3) {
					byte[] data = serialCmd(fs_off);
					iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
				}
				
			} 
		}
		

	}

	/**
	 * Builds a fresh full-screen popup on every call and wires its buttons. Only the hour wheel is
	 * visible.
	 */
	private void showTimeSetWindow() {
		View view  = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item,done_item;
		WheelView hour_item,min_item;
		
		//控件定位
		cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		done_item = (TextView) view.findViewById(R.id.done_item);
		
		hour_item = (WheelView) view.findViewById(R.id.hour_item);
		min_item = (WheelView) view.findViewById(R.id.min_item);
		min_item.setVisibility(View.GONE);
		// Wheel index i shows i + 1 hours, so hour 5 preselects index 4. Hour 0 falls back to
		// index 0, which is the 1-hour entry.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 24);
		hourAdapter.setLabel(" "+getStringText(R.string.wifi_hqj_hours_lable));
		// Only in English does the first entry use the singular label; the other entries use the
		// plural one.
		if(Locale.getDefault().getLanguage().toString().equals("en")){
			hourAdapter.setFirstLabel(" "+getStringText(R.string.wifi_hqj_hour_lable));
		}
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		hour_item.setCyclic(true);
		// 第一项为1小时
		hour_item.setCurrentItem(hour > 0 ? hour - 1 : 0);// 设置当前选择的值
		
		
		//分钟
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59);
		// The minute wheel is set up but hidden above, and its value is not read by either button.
		minAdapter.setLabel(" "+getStringText(R.string.wifi_led_min_lable));
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(0);// 设置当前选择的值
		
		
		// Fills the whole screen. It is focusable so it takes key input, touches outside it are
		// enabled, and it has a transparent background.
		editWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	    editWindow.setFocusable(true);
	    editWindow.setOutsideTouchable(true);
	    editWindow.setBackgroundDrawable(new ColorDrawable(0));
	    editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);
	    // However the popup closes, the timer button opens it again.
	    editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	    	@Override
	    	public void onDismiss() {
	    		showTimeSet = false;
	    	}
	    });
	    cancel_item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
				// Clears the timer locally, sends time_cancel tagged with cancel_item, and resets
				// the label to 0 hours.
				hour=0;
				time_set_item.setImageResource(R.drawable.csj_time_normal);
				byte[] data = serialCmd(time_cancel);
				iotManager.sendCmd(model.getDid(), data, R.id.cancel_item);
				String time = formatNum(hour)+" "+getStringText(R.string.wifi_csj_hr_lable);
				time_val_item.setText(time);
				showTimeSet=false;
			}
	    });
	    done_item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Maps wheel index 0 to 23 onto 1 to 24 hours. For example, index 7 gives 8, which
				// is written into byte 5 of time_ok before sending.
				hour = hour_item.getCurrentItem()+1;
				if (hour == 0) {
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				}else{
					if (editWindow.isShowing()) {
						editWindow.dismiss();
					}
					time_ok[5] = (byte) hour;
					byte[] data = serialCmd(time_ok);
					iotManager.sendCmd(model.getDid(), data, R.id.done_item);
					DBLog.sysout("-----------done-----------hour"+hour);
					String time;
					// In English, one hour uses the singular label and more use the plural; every
					// other language always uses the singular label.
					if (Locale.getDefault().getLanguage().toString().equals("en")) {
						if (hour <= 1) {
							time = formatNum(hour)+" "+getStringText(R.string.wifi_csj_hr_lable);
						}else{
							time = formatNum(hour)+" "+getStringText(R.string.wifi_csj_hrs_lable);
						}
					}else{
						time = formatNum(hour)+" "+getStringText(R.string.wifi_csj_hr_lable);
					}
					time_val_item.setText(time);
					time_set_item.setImageResource(R.drawable.csj_time_pressed);
					showTimeSet=false;
				}
	
			}
	    });
	     
	}

	/**
	 * Error handles first go through sendCmdResult. Only a non-negative handle forwards the event
	 * id to eventHandler, so a failed send never flips a control.
	 */
	@Override
	public void clickEvent(int deviceHandler, int event_id) {

		sendCmdResult(deviceHandler);
		if (deviceHandler >= 0) {
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}

	}
	
	/**
	 * Stops the heartbeat, reports offline to the manager, and resets every flag and control to
	 * its default. It does not set the status text, so each caller sets it first.
	 */
	private void offLine(){
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(),deviceHandle);
		online=0;
		hour = 0;
		onoff = false;
		nf_onoff = false;
		flz_onoff = false;
		xhhq_onoff = false;
		dlhq_onoff = false;
		gy_onoff = false;
		cs_onoff = false;
		h24hq_onoff = false;
		
		
		fs_tab = 0;
		cur_sd_item.setText("");
		sd_val_item.setText("00");
		sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_00);
	
		onoff_item.setImageResource(R.drawable.csj_off_icon);
		nf_item.setImageResource(R.drawable.csj_nf_normal);
		flz_item.setImageResource(R.drawable.csj_flz_normal);
		xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
		dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
		gy_item.setImageResource(R.drawable.csj_gy_normal);
		cs_item.setImageResource(R.drawable.csj_cs_normal);
		h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
		
		fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
		fs_item.setImageResource(R.drawable.csj_fs_normal);
		time_set_item.setImageResource(R.drawable.csj_time_normal);
	
		strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
		wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_0);
	}

	/**
	 * Checks run in order. With no network (Wi-Fi down and mobile absent or down), mHandler
	 * message 0 is posted even if the handle is valid. A handle of 0 or more goes online. A handle
	 * of -200 shows the wrong-password status. Any other value retries in 5 s during a network
	 * switch and goes offline otherwise.
	 */
	@Override
	public void onLiveStatus(int deviceHandler) {

		deviceHandle = deviceHandler;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())){
			mHandler.sendEmptyMessage(0);
		}else if (deviceHandler >= 0) {
			DBLog.sysout("------------登录成功-----------------");
			online=1;
			onlineHandler.sendEmptyMessageDelayed(0, 1000);
			heartHandler.removeCallbacks(heartRunnable);
			// After a network switch the heartbeat starts after 3 s instead of 1 s. The flag is
			// cleared in both cases, so a later failure goes offline instead of retrying.
			if (isNetworkChange) {
				heartHandler.postDelayed(heartRunnable, 3000);
			}else{
				heartHandler.postDelayed(heartRunnable, 1000);
			}
			
			isNetworkChange =false;
		}
		else if(deviceHandler == -200){
			offlineHandler.sendEmptyMessage(1);
		}
		
		else if (isNetworkChange) {
			onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
		}
		
		else {
			status_item.setText(getStringText(R.string.status_offline_lable));
			offLine();
		}
	}
	
	/**
	 * Called by the manager. It posts the UI reset to the main thread, logs out, blocks the
	 * calling thread for 1 s, and then logs in again with the same credentials.
	 */
	@Override
	public void reLogin(){
		DBLog.sysout("------私下发送登录-------");
		reloginHandle.sendEmptyMessage(0);
		iotManager.relogout(model.getDid());
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
	}
	
	/**
	 * The header is four two-byte fields read through bytesToShort: start, cmd, len and end at
	 * offsets 0, 2, 4 and 6. The payload begins 16 bytes later, at offset 24. Frames are dropped
	 * while offline or when shorter than 8 bytes.
	 */
	@Override
	public void recvData(byte[] recData) {

		if (online!=0 && recData != null && recData.length >= 8) {
			
			int index = 0;
			//head
			byte[] params = new byte[2];
			System.arraycopy(recData, index, params, 0, 2);
			short start = bytesToShort(params);
			index+=2;
			//Cmd
			System.arraycopy(recData, index, params, 0, 2);
			short cmd = bytesToShort(params);
			index+=2;
			//Len
			System.arraycopy(recData, index, params, 0, 2);
			short len = bytesToShort(params);
			index+=2;
			//End
			System.arraycopy(recData, index, params, 0, 2);
			short end = bytesToShort(params);
			
		    index+=2+16;	
			//数据
		
			if (start == START && end == END) {
				// The reply code is the first payload byte, read as signed. For a heartbeat reply,
				// any negative value takes the screen offline.
				if (cmd == CMD_HEART && recData.length > index) {
					//心跳包回复
					byte[] params1 = new byte[1];
					System.arraycopy(recData, index, params1, 0, 1);
					DBLog.sysout("params == "+params1[0]);
					if (params1[0]>=0) {
						DBLog.sysout("--------接收心跳数据-----");
					}else{
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
					
				}else if (cmd == CMD_LOGIN && recData.length > index) {
					//登录回复错误
					byte[] params1 = new byte[1];
					System.arraycopy(recData, index, params1, 0, 1);
					DBLog.sysout("params == "+params1[0]);
					// A login reply of -2 shows the wrong-password status, any other negative
					// value goes offline, and zero or positive is ignored.
					if (params1[0]==-2) {
						offlineHandler.sendEmptyMessage(1);
					}else if (params1[0]<0) {
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_SET_SERIAL && recData.length > index){
					//命令回复错误
					byte[] params1 = new byte[1];
					System.arraycopy(recData, index, params1, 0, 1);
					DBLog.sysout("params == "+params1[0]);
					if (params1[0]<0) {
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_SEND_SERIAL){
					//recv登录成功
					if (isLogin) {
						isLogin = false;
						onlineHandler.sendEmptyMessage(0);
					}
				}
				
			// A status payload needs len 8 and 8 bytes from offset 24, so the frame must be at
			// least 32 bytes long. Only CMD_SEND_SERIAL and CMD_GET_SERIAL payloads are drawn.
			// This check runs after the cmd branches, so one CMD_SEND_SERIAL frame can both show
			// online and carry status.
			if(len == 0x0008 && recData.length >= index + 8){
				//设备状态数据
				byte[] params1 = new byte[8];
				System.arraycopy(recData, index, params1, 0, 8);
				if(cmd == CMD_SEND_SERIAL || cmd == CMD_GET_SERIAL){
					Message msg = recvHandler.obtainMessage(0,params1);
					recvHandler.sendMessage(msg);
				}
			}
		}
			
		}
	}

	/**
	 * Decodes the 8-byte payload. Bytes 0 and 7 stay signed and must match the command frames'
	 * first and last bytes; bytes 1 to 6 are read unsigned. For each function, one bit sets its
	 * flag and another clears it, and if neither bit is set the flag keeps its previous value.
	 */
	private Handler recvHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] buffer = (byte[]) msg.obj;
			
			byte code0 = buffer[0];
			int code1 = getUnsignedValue(buffer[1]);
			int code2 = getUnsignedValue(buffer[2]);
			int code3 = getUnsignedValue(buffer[3]);
			int code4 = getUnsignedValue(buffer[4]);
			int code5 = getUnsignedValue(buffer[5]);
			int code6 = getUnsignedValue(buffer[6]);
			byte code7 = buffer[7];

			DBLog.sysout("code0=="+Integer.toHexString(code0));
			DBLog.sysout("code1=="+Integer.toHexString(code1));
			DBLog.sysout("code2=="+Integer.toHexString(code2));
			DBLog.sysout("code3=="+Integer.toHexString(code3));
			DBLog.sysout("code4=="+Integer.toHexString(code4));
			DBLog.sysout("code5=="+Integer.toHexString(code5));
			DBLog.sysout("code6=="+Integer.toHexString(code6));
			DBLog.sysout("code7=="+Integer.toHexString(code7));

			if (code0==0x71 && code7==0x5A) {
			
				// Fan bits are read only when the on bit is set. The checks run in order and the
				// last match wins, so code2 0x01 together with code3 0x40 ends at fs_tab 3.
				if ((code1 & 0x80) == 0x80) {
					//开机
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
					if ((code2 & 0x02) == 0x02) {
						fs_tab  = 0;
						fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
						fs_item.setImageResource(R.drawable.csj_fs_normal);
						strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
					}
					
					if ((code2 & 0x01) == 0x01) {
						//低风
						fs_tab = 1;
						fs_status_item.setText(getStringText(R.string.wifi_csj_fs_low_lable));
						fs_item.setImageResource(R.drawable.csj_fs_pressed);
						strong_item.setImageResource(R.drawable.wifi_csj_strong_1);
					}
					
					if ((code3 & 0x80) == 0x80) {
						//中风
						fs_tab = 2;
						fs_status_item.setText(getStringText(R.string.wifi_csj_fs_mid_lable));
						fs_item.setImageResource(R.drawable.csj_fs_pressed);
						strong_item.setImageResource(R.drawable.wifi_csj_strong_2);
					}
					
					if ((code3 & 0x40) == 0x40) {
						//高风
						fs_tab = 3;
						fs_status_item.setText(getStringText(R.string.wifi_csj_fs_high_lable));
						fs_item.setImageResource(R.drawable.csj_fs_pressed);
						strong_item.setImageResource(R.drawable.wifi_csj_strong_3);
					}
					
				}
				
				// The off bit also resets the fan to level 0. If both the on and off bits are set,
				// off wins because it runs later.
				if ((code1 & 0x40)==0x40) {
					//关机
					onoff = false;
					onoff_item.setImageResource(R.drawable.csj_off_icon);
					fs_tab  = 0;
					fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
					fs_item.setImageResource(R.drawable.csj_fs_normal);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
				}
				
				if ((code1 & 0x20)==0x20) {
					nf_onoff = true;
					nf_item.setImageResource(R.drawable.csj_nf_pressed);
				}
				
				if ((code1 & 0x10)==0x10) {
					nf_onoff = false;
					nf_item.setImageResource(R.drawable.csj_nf_normal);
				}
				
				if ((code1 & 0x08)==0x08) {
					flz_onoff = true;
					flz_item.setImageResource(R.drawable.csj_flz_pressed);
				}
				
				if ((code1 & 0x04)==0x04) {
					flz_onoff = false;
					flz_item.setImageResource(R.drawable.csj_flz_normal);
				}
				
				
				if ((code1 & 0x02)==0x02) {
					xhhq_onoff = true;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_pressed);
				}
				
				if ((code1 & 0x01)==0x01) {
					xhhq_onoff = false;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
				}
				
				
				if ((code2 & 0x80)==0x80) {
					gy_onoff = true;
					gy_item.setImageResource(R.drawable.csj_gy_pressed);
				}
				
				
				if ((code2 & 0x40)==0x40) {
					gy_onoff = false;
					gy_item.setImageResource(R.drawable.csj_gy_normal);
				}
				
				
				
				if ((code2 & 0x20)==0x20) {
					cs_onoff = true;
					cs_item.setImageResource(R.drawable.csj_cs_pressed);
				}
				
				if ((code2 & 0x10)==0x10) {
					cs_onoff = false;
					cs_item.setImageResource(R.drawable.csj_cs_normal);
				}
				
				if ((code2 & 0x08)==0x08) {
					//24小时换气
					h24hq_onoff = true;
					h24hq_item.setImageResource(R.drawable.csj_24hq_pressed);
				}
				
				
				if ((code2 & 0x04)==0x04) {
					//24小时换气关
					h24hq_onoff = false;
					h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
				}
				
				
				// When code3 bit 0x20 is set, code4 is taken as the hour count; without that bit,
				// hour resets to 0.
				if ((code3 & 0x20)==0x20) {
					//定时关机
					hour = code4;
					DBLog.sysout("---------定时时间------hour ===="+hour);
					String time;
					if (Locale.getDefault().getLanguage().toString().equals("en")) {
						if (hour <= 1) {
							time = formatNum(hour)+" "+getStringText(R.string.wifi_csj_hr_lable);
						}else{
							time = formatNum(hour)+" "+getStringText(R.string.wifi_csj_hrs_lable);
						}
					}else{
						time = formatNum(hour)+" "+getStringText(R.string.wifi_csj_hr_lable);
					}
					time_val_item.setText(time);
					
					time_set_item.setImageResource(R.drawable.csj_time_pressed);
				}else{
					//无定时
					DBLog.sysout("----无定时关机----");
					hour = 0;
					String time = formatNum(hour)+" "+getStringText(R.string.wifi_csj_hr_lable);
					time_val_item.setText(time);
					time_set_item.setImageResource(R.drawable.csj_time_normal);
				}
				
				
				
				
				
				
				// code3 bit 0x10 chooses between the full and the empty Wi-Fi icon.
				if ((code3 & 0x10)==0x10) {
					//wifi在线
					wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_4);
				}else{
					//wifi离线
					wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_0);
				}
				
				
				
				
				// Unlike the paired bits above, dlhq follows a single bit, so a frame always sets
				// it one way or the other.
				if ((code3 & 0x08)==0x08) {
					//独立换气开
					DBLog.sysout("----------独立换气开(code3&0x08)==0x08-----------");
					dlhq_onoff = true;
					dlhq_item.setImageResource(R.drawable.csj_dlhq_pressed);
				}else{
					DBLog.sysout("----------独立换气关(code3&0x08)!=0x08-----------");
					//独立换气关
					dlhq_onoff = false;
					dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
				}
				
			
				
				
				
				// Error bits take priority over the readout. 0x04 shows H7; otherwise 0x02 with
				// 0x01 shows H4 and 0x02 alone shows H3. Only when neither error bit is set is
				// code6 shown and bucketed.
				if ((code3 & 0x04)==0x04) {
					err_item.setText(getStringText(R.string.wifi_csj_err1_lable));
		            sd_val_item.setText("H7");
		            err_item.setTextColor(getResources().getColor(R.color.color_red));
		            sd_val_item.setTextColor(getResources().getColor(R.color.color_red));
				}else if((code3 & 0x02)==0x02){
					if((code3 & 0x01)==0x01){
						err_item.setText(getStringText(R.string.wifi_csj_err1_lable));
			            sd_val_item.setText("H4");
			            err_item.setTextColor(getResources().getColor(R.color.color_red));
			            sd_val_item.setTextColor(getResources().getColor(R.color.color_red));
					}else{
						err_item.setText(getStringText(R.string.wifi_csj_err1_lable));
			            sd_val_item.setText("H3");
			            err_item.setTextColor(getResources().getColor(R.color.color_red));
			            sd_val_item.setTextColor(getResources().getColor(R.color.color_red));
						
					}
				}
					else{
					DBLog.sysout("----------code3&0x01)==0x01------------");
					err_item.setText(getStringText(R.string.wifi_csj_err_lable));
		            err_item.setTextColor(getResources().getColor(R.color.White));
		            sd_val_item.setTextColor(getResources().getColor(R.color.White));
		            String  sd_val = formatNum(code6);
		            sd_val_item.setText(sd_val);
		            // Buckets go in steps of ten with an inclusive upper bound: 45 gives sd_50 and
		            // 10 gives sd_10. Values above 100 leave the previous background in place.
		            if(code6==0){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_00);
		            }else if(code6<=10&&code6>0){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_10);
		            }else if(code6<=20&&code6>10){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_20);
		            }else if(code6<=30&&code6>20){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_30);
		            }else if(code6<=40&&code6>30){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_40);
		            }else if(code6<=50&&code6>40){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_50);
		            }else if(code6<=60&&code6>50){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_60);
		            }else if(code6<=70&&code6>60){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_70);
		            }else if(code6<=80&&code6>70){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_80);
		            }else if(code6<=90&&code6>80){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_90);
		            }else if(code6<=100&&code6>90){
		            	sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_100);
		            }
		            
		            
				}
				
				String wd_val;
				
				// code5 is sign and magnitude: the high bit marks a negative value and the low
				// seven bits hold the size. So 0x85 shows "-" plus formatNum(5), and 0x05 shows
				// formatNum(5).
				if ((code5 & 0x80)==0x80) {
					wd_val ="-" +formatNum(code5 & 0x7F);
				}else {
					wd_val =""+formatNum(code5);
				}
				
				cur_sd_item.setText(getStringText(R.string.wifi_csj_sw_lable)+":"+wd_val+"℃"+"  ");
				
			}
			
		}
	};

	

	/**
	 * Each listed NDT error except NDT_ERROR_SendToRunning posts offline message 0. Any other
	 * value, including a non-negative handle, does nothing here.
	 */
	private void sendCmdResult(int deviceHandler) {
		
		if (deviceHandler == NDT_API.NDT_ERROR_NotInitialized) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_InvalidDataOrSize) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_InvalidDID) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_InvalidInitString) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_MemoryAllocFailed) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_HostResolveFailed) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_SendToRunning) {
		} else if (deviceHandler == NDT_API.NDT_ERROR_NoAckFromCS) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_ExceedMaxDeviceHandle) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_DeviceNotOnRecv) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_NoAckFromDevice) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_NoAckFromPushServer) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_NoPushServerKnowDevice) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_UserBreak) {
			offlineHandler.sendEmptyMessage(0);
		}

	}

	/*----------------------------在线状态处理-------------------------*/
	// 错误状态
	private Handler offlineHandler = new Handler() {
		// Message 0 shows the offline text and message 1 the wrong-password text; both then reset
		// through offLine.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}else if(msg.what==1){
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
			
		}
	};
	
	// 重新登录
	private Handler onReLoginHandler = new Handler() {
		// Delayed retry scheduled by onLiveStatus. It clears isNetworkChange first, so a second
		// failure goes offline instead of retrying again.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isNetworkChange =false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		}
	};
	
	// 重新登录
	private Handler reloginHandle = new Handler() {
		// Resets flags and controls the way offLine does, but does not touch the heartbeat or call
		// the manager, and shows the connecting text while reLogin logs in again.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online=0;
			onoff = false;
			nf_onoff = false;
			flz_onoff = false;
			xhhq_onoff = false;
			dlhq_onoff = false;
			gy_onoff = false;
			cs_onoff = false;
			h24hq_onoff = false;
			
			fs_tab = 0;
			hour = 0;
			cur_sd_item.setText("");
			sd_val_item.setText("00");
			sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_00);
		
			onoff_item.setImageResource(R.drawable.csj_off_icon);
			nf_item.setImageResource(R.drawable.csj_nf_normal);
			flz_item.setImageResource(R.drawable.csj_flz_normal);
			xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
			dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
			gy_item.setImageResource(R.drawable.csj_gy_normal);
			cs_item.setImageResource(R.drawable.csj_cs_normal);
			h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
			
			fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
			fs_item.setImageResource(R.drawable.csj_fs_normal);
			time_set_item.setImageResource(R.drawable.csj_time_normal);
		
			strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
			status_item.setText(getStringText(R.string.status_connecting_lable));
			wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_0);
		}
	};
	
	//发送心跳
	private HeartRunnable heartRunnable = new HeartRunnable();
	/**
	 * Sends a heartCmd frame with a fixed event id and reschedules itself every 20000 ms. The
	 * chain stops only when its callbacks are removed: in offLine, in onDestroy, or just before
	 * onLiveStatus restarts it.
	 */
	private class HeartRunnable implements Runnable {
		@Override
		public void run() {
			byte[] buffer = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			heartHandler.postDelayed(heartRunnable,20000);
		}
	}

	/**
	 * Serves as the queue that runs heartRunnable; its handleMessage adds nothing beyond the
	 * default.
	 */
	private Handler heartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
		}
	};
	
	
	
	/**
	 * Sets the online text. onLiveStatus posts it with a 1 s delay, and the first serial frame
	 * after a login posts it at once.
	 */
	private Handler onlineHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Message 0 means no network. Message 2 reconnects after a network switch: it resets
			// to offline, then logs in again with isLogin set so the login frame
			// shows online.
			if (msg.what == 0) {
				online=0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			}else if (msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				offLine();
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
			}
		}
	};
	
	/**
	 * isNetworkChange is set by the receiver after a switch. It shortens nothing but lengthens the
	 * heartbeat delay, and it allows one login retry in onLiveStatus. isConnection blocks repeat
	 * reconnects until mHandler message 2 clears it. broadcastLock serializes onReceive calls.
	 */
	private boolean isNetworkChange = false;
	private boolean isConnection = false;
	private Object broadcastLock = new Object();
	//网络变化
	public class NetWorkChangeReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the first delivery. After that, Wi-Fi is checked before mobile, and either one
			// starts a single reconnect: networkChange, the connecting text, and message 2 in 3 s.
			// With neither connected, message 0 takes the screen offline immediately.
			synchronized (broadcastLock) {
				if (isFrist) {
					isFrist =false;
				}else{
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if(wifiNet.isConnected()){
						if (isConnection == false) {
							DBLog.sysout("---------UI切换网络WIFI―---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange =true;
						}
						
					}else if(mobileNet != null && mobileNet.isConnected()){
						if (isConnection == false) {
							DBLog.sysout("---------UI切换网络4G―---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange =true;
						}	
					}else{
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}
	}

}
