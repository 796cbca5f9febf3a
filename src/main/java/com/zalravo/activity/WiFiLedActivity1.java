/*
 * Drives one networked LED controller from a single screen: taps and seek-bar releases become
 * eight-byte commands sent through IotManager, and the device's answers come back through the
 * IotDataChangeListener callbacks. onCreate logs in with the model's DID and password, and
 * onLiveStatus then either marks the device online and starts a heartbeat every 20 seconds or
 * shows an offline or password status. Controls change their look only when the device confirms:
 * clickEvent passes successful sends to eventHandler, and recvData parses status frames that
 * recvHandler applies to the views. A connectivity receiver calls networkChange and schedules a
 * new login when Wi-Fi or mobile data returns, and several Handlers carry these steps onto the
 * message queue of the thread that built the activity. The flags online, isOnoff, curSpeed and the
 * isM fields are shared by all these paths and decide which commands onClick may send.
 */
package com.zalravo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

import java.text.NumberFormat;

/**
 * One object serves as the click listener for every control and as the IotManager listener, so all
 * device traffic for this screen goes in and out through it.
 */
public class WiFiLedActivity1 extends BaseActivity implements View.OnClickListener,IotManager.IotDataChangeListener {

	/**
	 * Each command is eight bytes framed by 0x71 and 0x5A, the same markers recvHandler requires
	 * in a reply body; here byte 1 holds the mode that the matching button sends.
	 */
	private byte[]M1={(byte)0x71,(byte)0x01,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M2={(byte)0x71,(byte)0x02,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M3={(byte)0x71,(byte)0x03,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M4={(byte)0x71,(byte)0x04,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M5={(byte)0x71,(byte)0x05,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M6={(byte)0x71,(byte)0x06,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M7={(byte)0x71,(byte)0x07,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M8={(byte)0x71,(byte)0x08,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M9={(byte)0x71,(byte)0x09,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M10={(byte)0x71,(byte)0x0A,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M11={(byte)0x71,(byte)0x0B,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]M12={(byte)0x71,(byte)0x0C,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	
	/**
	 * recvHandler treats a reply whose index1 has all the bits of this byte 1 value set as auto
	 * mode.
	 */
	private byte[]AUTO={(byte)0x71,(byte)0x0D,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	/**
	 * Byte 2 is overwritten with the seek-bar progress on release and then sent; the write changes
	 * this field array, so it keeps the last value between drags.
	 */
	private byte[]BRIGHT={(byte)0x71,0x00,0x00,0x10,0x00,0x00,0x00,(byte)0x5A};
	
	/**
	 * ON and OFF differ only in byte 3, 0x04 against 0x08, the same bits recvHandler reads from
	 * index3 to show the on or off state.
	 */
	private byte[]ON={(byte)0x71,0x00,0x00,0x04,0x00,0x00,0x00,(byte)0x5A};
	private byte[]OFF={(byte)0x71,0x00,0x00,0x08,0x00,0x00,0x00,(byte)0x5A};
	
	/**
	 * Byte 1 values 0x10, 0x20 and 0x30 come back in replies and are mapped by recvHandler to
	 * curSpeed 0, 1 and 2; onClick always sends the next one in that cycle.
	 */
	private byte[]SLOW={(byte)0x71,(byte)0x10,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]MID={(byte)0x71,(byte)0x20,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]FAST={(byte)0x71,(byte)0x30,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	
	/**
	 * TIME_ON goes out when the time button is tapped, TIME_OFF from the picker's cancel, and
	 * TIME_OK carries the hour in byte 5 and the minute in byte 6, written into this array when
	 * Done is accepted.
	 */
	private byte[]TIME_ON={(byte)0x71,(byte)0x40,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]TIME_OFF={(byte)0x71,(byte)0x80,0x00,0x00,0x00,0x00,0x00,(byte)0x5A};
	private byte[]TIME_OK={(byte)0x71,0x00,0x00,0x01,0x00,0x00,0x00,(byte)0x5A};
	private byte[]TIME_CANCLE={(byte)0x71,0x00,0x02,0x00,0x00,0x00,0x00,(byte)0x5A};

	/**
	 * Shared instance obtained from getIotManager with the application context; this activity
	 * registers itself on it as the listener.
	 */
	private IotManager iotManager;
	/**
	 * Set true in onCreate just before the receiver is registered, so the receiver's first call
	 * only clears it and does nothing else.
	 */
	private boolean isFrist=false;
	/**
	 * Set true before each login call; the first CMD_SEND_SERIAL frame after that clears it and
	 * posts the online status.
	 */
	private boolean  isLogin=false;
	/**
	 * 0 while offline, 1 after a successful login; onClick and recvData do nothing while it is 0,
	 * and the seek bar snaps back to 0.
	 */
	private int online;
	/**
	 * Last handle passed to onLiveStatus; it goes to exit and offline and may be negative after a
	 * failed login.
	 */
	private int deviceHandle;
	private ConnectivityManager connectivityManager;
	private NetworkInfo wifiNet,mobileNet;
	private NetWorkChangeReveiver netWorkChangeReveiver;
	private TextView status_item;
	private FrameLayout wifi_led_m_item;
	private TextView wifi_m12_item;
	private TextView wifi_m1_item;
	private TextView wifi_m2_item;
	private TextView wifi_m3_item;
	private TextView wifi_m4_item;
	private TextView wifi_m5_item;
	private TextView wifi_m6_item;
	private TextView wifi_m7_item;
	private TextView wifi_m8_item;
	private TextView wifi_m9_item;
	private TextView wifi_m10_item;
	private TextView wifi_m11_item;
	private ImageView wifi_onoff_item;
	private TextView wifi_auto_item;
	private TextView speed_status_item;
	private TextView time_item;
	private SeekBar seekbar_item;
	private TextView temper_item;
	/**
	 * A new PopupWindow is built on every open of the time picker, so this holds only the latest
	 * one.
	 */
	private PopupWindow editWindow;
	
	/**
	 * Timer last shown to the user; it seeds the picker wheels and is reset to 0 whenever the
	 * timer is cleared or the device goes off.
	 */
	private int hour=0;
	private int minute=0;
	/**
	 * Values 0, 1 and 2 pair with the SLOW, MID and FAST commands and their labels and icons.
	 */
	private int curSpeed=0;

	/**
	 * Mark the mode last confirmed by the device; onClick uses them to skip resending the mode
	 * that is already active.
	 */
	private boolean isM1=false;
	private boolean isM2=false;
	private boolean isM3=false;
	private boolean isM4=false;
	private boolean isM5=false;
	private boolean isM6=false;
	private boolean isM7=false;
	private boolean isM8=false;
	private boolean isM9=false;
	private boolean isM10=false;
	private boolean isM11=false;
	private boolean isM12=false;
	private boolean isAuto=false;
	/**
	 * True only after the device confirms power on, either through eventHandler or a status frame;
	 * most controls are inert while it is false.
	 */
	private boolean isOnoff=false;
	
	/**
	 * Views are bound before the listener is registered, and the listener is registered before
	 * login, so the result of this first login can reach onLiveStatus and find the views ready.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_led1_screen);
		initView();
		// The device model passed by the caller under the "model" key supplies the DID and
		// password used by every command on this screen.
		model=(DeviceModel) getIntent().getSerializableExtra("model");
		iotManager=IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		// Marks that the next CMD_SEND_SERIAL frame should switch the status text to online.
		isLogin=true;
		iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
		// Must be set before registerReceiver so the first broadcast handled afterwards is
		// swallowed.
		isFrist=true;
		netWorkChangeReveiver=new NetWorkChangeReveiver();
		IntentFilter intentFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, intentFilter);
	}

	/**
	 * Tells IotManager to close this device's session for this listener, then drops the pending
	 * heartbeat and any delayed login so none runs after the screen is gone; the receiver is
	 * unregistered to match its registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		iotManager.exit(model.getDid(), deviceHandle, this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
		unregisterReceiver(netWorkChangeReveiver);
	}
	
	/**
	 * Reacts only when a network comes back: it resets the session with networkChange and
	 * schedules a fresh login, or reports no network when neither Wi-Fi nor mobile data is
	 * connected.
	 */
	public  class NetWorkChangeReveiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The whole test-and-set on isFrist and isConnection runs under broadcastLock, so it
			// acts as one step.
			synchronized (broadcastLock) {
				if (isFrist) {
					isFrist=false;
				}else {
					connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Wi-Fi is checked first; when both networks are connected the Wi-Fi branch
					// runs, and both branches do the same work.
					if (wifiNet!=null&&wifiNet.isConnected()) {
						// isConnection stays true until message 2 fires and logs in, so further
						// connected broadcasts inside that 6 s window do not queue a second login.
						if (!isConnection) {
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection=true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							// Message 2 logs in again 6 s later, once the stopped receiver's 5 s
							// read has ended. isNetworkChange then tells onLiveStatus to
							// retry a failed login after 5 s instead of going offline, and to wait
							// 3 s rather than 1 s before the first heartbeat.
							mHandler.sendEmptyMessageDelayed(2, 6000);
							isNetworkChange=true;
						}	
					}else if (mobileNet!=null&&mobileNet.isConnected()) {
						if (!isConnection) {
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection=true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 6000);
							isNetworkChange=true;
						}		
					}else {
						// With neither network connected, only the online flag and the status text
						// change; the heartbeat keeps its schedule.
						mHandler.sendEmptyMessage(0);	
					}	
				}
			}
		}
	}

	/**
	 * Message 0 marks the screen as having no network; message 2 is the delayed login after a
	 * network change.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==0) {
				online=0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
			}else if (msg.what==2) {
				DBLog.sysout("----------重新登录---------------");
				// Clearing isConnection rearms the receiver, so the next network change can
				// schedule another login.
				isConnection=false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin=true;
				iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
			}
		}
	};
	/**
	 * True between a network change and the next login result, while onLiveStatus allows one retry
	 * and a longer heartbeat delay.
	 */
	private boolean isNetworkChange=false;
	private boolean isConnection=false;
	/**
	 * Lock held by the receiver while it reads and changes isFrist and isConnection.
	 */
	private Object broadcastLock=new Object();
	
	/**
	 * Any RESULT_OK from the SetWifiActivity screen started in function() closes this screen as
	 * well; the request code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==Activity.RESULT_OK) {
			finish();
		}
	}
	
	/**
	 * Binds every view and listener; it runs before model and iotManager are set, which works
	 * because the listeners read those fields only when they fire.
	 */
	private void initView(){
		initSettingHeaderView();
		setTitleText(getStringText(R.string.wifi_led_title_lable));
		
		status_item=(TextView) findViewById(R.id.status_item);
		
		wifi_led_m_item=(FrameLayout) findViewById(R.id.wifi_led_m_item);
		wifi_m12_item=(TextView) findViewById(R.id.wifi_m12_item);
		wifi_m1_item=(TextView) findViewById(R.id.wifi_m1_item);
		wifi_m2_item=(TextView) findViewById(R.id.wifi_m2_item);
		wifi_m3_item=(TextView) findViewById(R.id.wifi_m3_item);
		wifi_m4_item=(TextView) findViewById(R.id.wifi_m4_item);
		wifi_m5_item=(TextView) findViewById(R.id.wifi_m5_item);
		wifi_m6_item=(TextView) findViewById(R.id.wifi_m6_item);
		wifi_m7_item=(TextView) findViewById(R.id.wifi_m7_item);
		wifi_m8_item=(TextView) findViewById(R.id.wifi_m8_item);
		wifi_m9_item=(TextView) findViewById(R.id.wifi_m9_item);
		wifi_m10_item=(TextView) findViewById(R.id.wifi_m10_item);
		wifi_m11_item=(TextView) findViewById(R.id.wifi_m11_item);
		wifi_onoff_item=(ImageView) findViewById(R.id.wifi_onoff_item);
		wifi_auto_item=(TextView) findViewById(R.id.wifi_auto_item);
		seekbar_item=(SeekBar) findViewById(R.id.seekbar_item);
		time_item=(TextView) findViewById(R.id.time_item);
		speed_status_item=(TextView) findViewById(R.id.speed_status_item);
		temper_item=(TextView) findViewById(R.id.temper_item);
		
		wifi_m1_item.setOnClickListener(this);
		wifi_m2_item.setOnClickListener(this);
		wifi_m3_item.setOnClickListener(this);
		wifi_m4_item.setOnClickListener(this);
		wifi_m5_item.setOnClickListener(this);
		wifi_m6_item.setOnClickListener(this);
		wifi_m7_item.setOnClickListener(this);
		wifi_m8_item.setOnClickListener(this);
		wifi_m9_item.setOnClickListener(this);
		wifi_m10_item.setOnClickListener(this);
		wifi_m11_item.setOnClickListener(this);
		wifi_m12_item.setOnClickListener(this);
		wifi_onoff_item.setOnClickListener(this);
		wifi_auto_item.setOnClickListener(this);
		speed_status_item.setOnClickListener(this);
		time_item.setOnClickListener(this);
		
		// All three callbacks pull the bar back to 0 while offline or switched off; only
		// onStopTrackingTouch sends, so one drag sends a single brightness command on release.
		seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (online==0) {
					seekbar_item.setProgress(0);
				}
				if (!isOnoff) {
					seekbar_item.setProgress(0);
				}
				if (online==0||!isOnoff) {
					return;
				}
				// Example: progress 200 is cast to the byte -56, bit pattern 0xC8, and stored in
				// BRIGHT[2]; recvHandler later reads brightness back from index2 through
				// getUnsignedValue.
				int values=seekBar.getProgress();
				BRIGHT[2]=(byte) (values);
				byte[]data=serialCmd(BRIGHT);
				iotManager.sendCmd(model.getDid(), data,R.id.seekbar_item);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if (online==0) {
					seekbar_item.setProgress(0);
				}
				if (!isOnoff) {
					seekbar_item.setProgress(0);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (online==0) {
					seekbar_item.setProgress(0);
				}
				if (!isOnoff) {
					seekbar_item.setProgress(0);
				}
				if (online==0||!isOnoff) {
					return;
				}
				NumberFormat numberFormat=NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(0);
				@SuppressWarnings("unused")
				String result=numberFormat.format((float)progress/(float)250*100);
			}
		});
		
	}
	
	/**
	 * Opens SetWifiActivity for the same model with request code 1; a RESULT_OK from it finishes
	 * this screen in onActivityResult.
	 */
	@Override
	protected void function() {
		Intent intent=new Intent(this, SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	/**
	 * Clears every mode flag and both mode highlights; callers set the new flag after this call,
	 * since a call made later would erase the choice.
	 */
	private void clearnM() {
		isM1=false;
		isM2=false;
		isM3=false;
		isM4=false;
		isM5=false;
		isM6=false;
		isM7=false;
		isM8=false;
		isM9=false;
		isM10=false;
		isM11=false;
		isM12=false;
		isAuto=false;
		wifi_led_m_item.setBackgroundResource(R.drawable.wifi_led_none_bg);
		wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
	}

	/**
	 * Builds and shows a full-screen time picker whose Done and Cancel buttons send the timer
	 * commands directly.
	 */
	private void showTimeSetWindow(){
		View view=LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item=(TextView) view.findViewById(R.id.cancel_item);
		TextView done_item=(TextView) view.findViewById(R.id.done_item);
		WheelView  hour_item=(WheelView) view.findViewById(R.id.hour_item);
		WheelView  min_item=(WheelView) view.findViewById(R.id.min_item);
		// The ranges 0 to 23 and 0 to 59 start at 0, so a wheel index equals the hour or minute it
		// shows, and setCurrentItem(hour) reopens on the last time; cyclic wheels wrap from 23
		// back to 0.
		NumericWheelAdapter nwaHour=new NumericWheelAdapter(this, 0, 23);
		nwaHour.setLabel(" "+getStringText(R.string.wifi_led_hour_lable));
		nwaHour.setTextColor(this.getResources().getColor(R.color.color_black));
		nwaHour.setTextSize(26);
		hour_item.setViewAdapter(nwaHour);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);
		
		NumericWheelAdapter nwaMinute=new NumericWheelAdapter(this, 0, 59);
		nwaMinute.setLabel(" "+getStringText(R.string.wifi_led_min_lable));
		nwaMinute.setTextColor(this.getResources().getColor(R.color.color_black));
		nwaMinute.setTextSize(26);
		min_item.setViewAdapter(nwaMinute);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);
		
		// -1 for both sizes is MATCH_PARENT; a transparent ColorDrawable is set as the background
		// along with outside touches, and the window is shown at the bottom of time_item's window.
		editWindow=new PopupWindow(view, -1, -1);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(time_item, Gravity.BOTTOM, 0, 0);
		
		// Cancel sends TIME_OFF and clears the local timer and label at once, without waiting for
		// the device to confirm.
		cancel_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
				hour=0;
				minute=0;
				time_item.setText(getStringText(R.string.wifi_led_timing_leble));
				byte[]data=serialCmd(TIME_OFF);
				iotManager.sendCmd(model.getDid(), data,R.id.cancel_item);
			}
		});
		
		// Done with 0:00 shows a toast and returns with the window still open; any other time
		// closes it and sends TIME_OK.
		done_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hour=hour_item.getCurrentItem();
				minute=min_item.getCurrentItem();
				if (hour==0&&minute==0) {
					showToast(getStringText(R.string.wifi_led_timeset_toast));
					return;
				}
				
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
				
				// Example: choosing 7:30 writes 7 into TIME_OK[5] and 30 into TIME_OK[6]; the
				// label changes right away rather than through clickEvent.
				TIME_OK[5]=(byte) hour;
				TIME_OK[6]=(byte) minute;
				byte[]data=serialCmd(TIME_OK);
				iotManager.sendCmd(model.getDid(), data,R.id.done_item);
				time_item.setText(formatNum(hour)+":"+formatNum(minute));
			}
		});
	}
	
	/**
	 * Every command is dropped while offline; the power button is handled before the isOnoff gate,
	 * so it is the only control that works while the light is off.
	 */
	@Override
	public void onClick(View arg0) {
		int id =arg0.getId();

		if (online==0) {
			return;
		}
		if (online==0) {
			return;
		}
		
		// Sends ON or OFF according to the current isOnoff; the flag itself flips only when
		// eventHandler receives a successful result.
		if (id==R.id.wifi_onoff_item) {
			if (!isOnoff) {
				byte[]data=serialCmd(ON);
				iotManager.sendCmd(model.getDid(), data,R.id.wifi_onoff_item);
			}else {
				byte[]data=serialCmd(OFF);
				iotManager.sendCmd(model.getDid(), data,R.id.wifi_onoff_item);
			}
		}
		
		// A power tap made while off also stops here, since isOnoff is still false until the
		// device confirms.
		if (!isOnoff) {
			return;
		}
		// TIME_ON is sent and the picker opens without waiting for a result.
		if (id==R.id.time_item) {
			byte[]data=serialCmd(TIME_ON);
			iotManager.sendCmd(model.getDid(), data,R.id.time_item);
			showTimeSetWindow();	
		}else if (id==R.id.speed_status_item) {
			// Sends the command after the current speed, while curSpeed advances only on
			// confirmation: with curSpeed 0 it sends MID, and eventHandler then sets curSpeed to
			// 1.
			if (curSpeed==0) {
				byte[]data=serialCmd(MID);
				iotManager.sendCmd(model.getDid(), data,R.id.speed_status_item);
			}else if (curSpeed==1) {
				byte[]data=serialCmd(FAST);
				iotManager.sendCmd(model.getDid(), data,R.id.speed_status_item);
			}else if (curSpeed==2) {
				byte[]data=serialCmd(SLOW);
				iotManager.sendCmd(model.getDid(), data,R.id.speed_status_item);
			}
		}else if (id==R.id.wifi_m1_item) {
			// Tapping the mode that is already active sends nothing; the same check repeats for
			// each mode and for auto below.
			if (isM1) {
				return;
			}
			byte[]data=serialCmd(M1);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m1_item);
		}else if (id==R.id.wifi_m2_item) {
			if (isM2) {
				return;
			}
			byte[]data=serialCmd(M2);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m2_item);
		}else if (id==R.id.wifi_m3_item) {
			if (isM3) {
				return;
			}
			byte[]data=serialCmd(M3);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m3_item);
		}else if (id==R.id.wifi_m4_item) {
			if (isM4) {
				return;
			}
			byte[]data=serialCmd(M4);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m4_item);
		}else if (id==R.id.wifi_m5_item) {
			if (isM5) {
				return;
			}
			byte[]data=serialCmd(M5);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m5_item);
		}else if (id==R.id.wifi_m6_item) {
			if (isM6) {
				return;
			}
			byte[]data=serialCmd(M6);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m6_item);
		}else if (id==R.id.wifi_m7_item) {
			if (isM7) {
				return;
			}
			byte[]data=serialCmd(M7);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m7_item);
		}else if (id==R.id.wifi_m8_item) {
			if (isM8) {
				return;
			}
			byte[]data=serialCmd(M8);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m8_item);
		}else if (id==R.id.wifi_m9_item) {
			if (isM9) {
				return;
			}
			byte[]data=serialCmd(M9);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m9_item);
		}else if (id==R.id.wifi_m10_item) {
			if (isM10) {
				return;
			}
			byte[]data=serialCmd(M10);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m10_item);
		}else if (id==R.id.wifi_m11_item) {
			if (isM11) {
				return;
			}
			byte[]data=serialCmd(M11);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m11_item);
		}else if (id==R.id.wifi_m12_item) {
			if (isM12) {
				return;
			}
			byte[]data=serialCmd(M12);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_m12_item);
		}else if (id==R.id.wifi_auto_item) {
			if (isAuto) {
				return;
			}
			byte[]data=serialCmd(AUTO);
			iotManager.sendCmd(model.getDid(), data,R.id.wifi_auto_item);
		}
	}

	
	/**
	 * Stops the heartbeat, tells IotManager the device is offline and returns every control to its
	 * off look, with curSpeed, timer and mode flags reset.
	 */
	private void offLine(){
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		// deviceHandle is the last handle from onLiveStatus, which may be a failure code.
		iotManager.offline(model.getDid(), deviceHandle);
		online=0;
		speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
		speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
		Drawable drawable=getResources().getDrawable(R.drawable.wifi_led_speed1);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		speed_status_item.setCompoundDrawables(drawable, null, null, null);
		curSpeed=0;
		clearnM();
		isOnoff=false;
		seekbar_item.setProgress(0);
		time_item.setText(getStringText(R.string.wifi_led_timing_leble));
		time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
		hour=0;
		minute=0;
		wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
	}
	
	/**
	 * Receives each login result as a handle: 0 or more means online, -200 leads to the
	 * status_err_pwd_lable path, and other values go offline unless a network change allows one
	 * retry.
	 */
	@Override
	public void onLiveStatus(int deviceHandler) {
		deviceHandle=deviceHandler;
		// The phone's own networks are checked first; with none connected the handle is stored but
		// otherwise ignored and the no-network message is posted.
		connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((wifiNet==null||!wifiNet.isConnected())&&(mobileNet==null||!mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
			return;
		}
		
		// Success: online lets commands through at once, while the status text turns online 1 s
		// later or sooner if a CMD_SEND_SERIAL frame arrives first.
		if (deviceHandler>=0) {
			DBLog.sysout("------------登录成功-----------------");
			online=1;
			onlineHandler.sendEmptyMessageDelayed(0, 1000);
			// Removing any queued heartbeat first keeps a repeated login from running two 20 s
			// chains side by side.
			heartHandler.removeCallbacks(heartRunnable);
			if (isNetworkChange) {
				heartHandler.postDelayed(heartRunnable, 3000);
			}else 
			heartHandler.postDelayed(heartRunnable, 1000);
			isNetworkChange=false;
		}else if (deviceHandler==-200) {
			// offlineHandler message 1 shows status_err_pwd_lable and runs offLine.
			offlineHandler.sendEmptyMessage(1);
		}else {
			// Trace: after a network change a failed login schedules onReLoginHandler 5 s later,
			// which clears isNetworkChange before logging in, so a second failure goes offline
			// through the else branch.
			if (isNetworkChange) {
				onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
			}else {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}
		}
	}

	/**
	 * Reports the result of one sendCmd call together with the view id passed to it; sendCmdResult
	 * handles failure codes and only a value of 0 or more updates the UI.
	 */
	@Override
	public void clickEvent(int deviceHandler,int id) {
		sendCmdResult(deviceHandler);
		if (deviceHandler>=0) {
			// The view id travels in arg1, and arg2 too; eventHandler reads arg1.
			Message msg=eventHandler.obtainMessage(0, id,id);
			eventHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs the single retry scheduled after a failed login that followed a network change.
	 */
	private Handler onReLoginHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isNetworkChange=false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin=true;
			iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
		}
	};
	
	
	/**
	 * Only switches the status text to online; posted after a login success and on the first
	 * CMD_SEND_SERIAL frame after a login.
	 */
	private Handler onlineHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);	
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};
	
	
	/**
	 * Applies the effect of a command the device accepted, chosen by the id of the control that
	 * sent it.
	 */
	private Handler eventHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event_id=msg.arg1;
			if (event_id==R.id.wifi_onoff_item) {
				// Power-on confirmation also marks auto as active and sets the bar to 250, without
				// calling clearnM first.
				if (!isOnoff) {
					isOnoff=true;
					isAuto=true;
					seekbar_item.setProgress(250);
					wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_off_icon);
				}else {
					// Power-off confirmation resets the same views and fields as offLine, but
					// online and the heartbeat are left as they were.
					clearnM();
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
					speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable drawable=getResources().getDrawable(R.drawable.wifi_led_speed1);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable, null, null, null);
					curSpeed=0;
					isOnoff=false;
					seekbar_item.setProgress(0);
					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
					hour=0;
					minute=0;
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
				}
			}else if (event_id==R.id.speed_status_item) {
				// Advances curSpeed 0 to 1 to 2 and back to 0, matching the command onClick just
				// sent for the old value.
				if (curSpeed==0) {
					curSpeed=1;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_mid_leble));
					Drawable drawable=getResources().getDrawable(R.drawable.wifi_led_speed2);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable, null, null, null);
				}else if (curSpeed==1) {
					curSpeed=2;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_fast_leble));
					Drawable drawable=getResources().getDrawable(R.drawable.wifi_led_speed3);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable, null, null, null);
				}else if (curSpeed==2) {
					curSpeed=0;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable drawable=getResources().getDrawable(R.drawable.wifi_led_speed1);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable, null, null, null);
				}
			}else if (event_id==R.id.wifi_m1_item) {
				// Each mode confirmation clears all modes first, then marks the one the device
				// accepted and shows its image.
				clearnM();
				isM1=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m1_icon);
			}else if (event_id==R.id.wifi_m2_item) {
				clearnM();
				isM2=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m2_icon);
			}else if (event_id==R.id.wifi_m3_item) {
				clearnM();
				isM3=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m3_icon);
			}else if (event_id==R.id.wifi_m4_item) {
				clearnM();
				isM4=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m4_icon);
			}else if (event_id==R.id.wifi_m5_item) {
				clearnM();
				isM5=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m5_icon);
			}else if (event_id==R.id.wifi_m6_item) {
				clearnM();
				isM6=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m6_icon);
			}else if (event_id==R.id.wifi_m7_item) {
				clearnM();
				isM7=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m7_icon);
			}else if (event_id==R.id.wifi_m8_item) {
				clearnM();
				isM8=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m8_icon);
			}else if (event_id==R.id.wifi_m9_item) {
				clearnM();
				isM9=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m9_icon);
			}else if (event_id==R.id.wifi_m10_item) {
				clearnM();
				isM10=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m10_icon);
			}else if (event_id==R.id.wifi_m11_item) {
				clearnM();
				isM11=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m11_icon);
			}else if (event_id==R.id.wifi_m12_item) {
				clearnM();
				isM12=true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m12_icon);
			}else if (event_id==R.id.wifi_auto_item) {
				clearnM();
				isAuto=true;
				wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
			}
		}
	};
	
	
	/**
	 * Sends one heartbeat and reposts itself 20 s later, so it repeats until removeCallbacks in
	 * offLine, onDestroy or onLiveStatus stops it.
	 */
	private class HeartRunnable implements Runnable{
		@Override
		public void run() {
			byte[]data=heartCmd();
			iotManager.sendHeartCmd(model.getDid(), data,123456789);
			heartHandler.postDelayed(heartRunnable, 20000);
		}
	}
	
	private HeartRunnable heartRunnable=new HeartRunnable();
	
	/**
	 * Used only to schedule heartRunnable; its handleMessage adds nothing to the base class.
	 */
	private Handler heartHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);		
		}
	};

	/**
	 * Resets the controls like offLine and shows the connecting text, but does not stop the
	 * heartbeat or call iotManager.offline.
	 */
	private Handler reloginHandle=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online=0;
			clearnM();
			speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
			speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
			Drawable drawable=getResources().getDrawable(R.drawable.wifi_led_speed1);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			speed_status_item.setCompoundDrawables(drawable, null, null, null);
			isOnoff=false;
			seekbar_item.setProgress(0);
			time_item.setText(getStringText(R.string.wifi_led_timing_leble));
			time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
			curSpeed=0;
			hour=0;
			minute=0;
			wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
			status_item.setText(getStringText(R.string.status_connecting_lable));
		}
	};

	/**
	 * Called by IotManager: posts the UI reset, logs out, blocks the calling thread for 1 s, then
	 * logs in again; an interrupt ends the wait early and the login still runs.
	 */
	@Override
	public void reLogin() {
		DBLog.sysout("------私下发送登录-------");
		reloginHandle.sendEmptyMessage(0);
		iotManager.relogout(model.getDid());
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
	}
	
	/**
	 * Message 0 shows the offline text and message 1 the status_err_pwd_lable text; both then run
	 * offLine.
	 */
	private Handler offlineHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}else if (msg.what==1) {
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		}
	};

	/**
	 * Parses a frame's header, reacts to status bytes for heartbeat, login and set-serial
	 * commands, and passes eight-byte serial bodies to recvHandler.
	 */
	@Override
	public void recvData(byte[] recData) {
		if (online==0) {
			return;
		}
		if (recData==null||recData.length<8) {
			return;
		}
		// The header is four 2-byte fields at offsets 0, 2, 4 and 6: start marker, command, length
		// and end marker. After the skip below, offset is 24. A one-byte status therefore needs
		// at least 25 bytes, and the 8-byte body needs at least 32.
		int offset=0;
		byte[]temparray=new byte[2];
		System.arraycopy(recData, offset, temparray, 0, temparray.length);
		short start=bytesToShort(temparray);
		offset+=temparray.length;
		System.arraycopy(recData, offset, temparray, 0, temparray.length);
		short aCmd=bytesToShort(temparray);
		offset+=temparray.length;
		System.arraycopy(recData, offset, temparray, 0, temparray.length);
		short len=bytesToShort(temparray);
		offset+=temparray.length;
		System.arraycopy(recData, offset, temparray, 0, temparray.length);
		short end=bytesToShort(temparray);
		// skip the end marker and the 16 bytes that follow the header
		offset+=temparray.length+16;
		DBLog.sysout("start == "+Integer.toHexString(start));
		DBLog.sysout("cmd == "+Integer.toHexString(aCmd));
		DBLog.sysout("len == "+Integer.toHexString(len));
		DBLog.sysout("end == "+Integer.toHexString(end));
		// A frame whose markers differ from START and END is dropped after the header has been
		// logged.
		if (start!=START||end!=END) {
			return;
		}
		// The status byte is signed, so 0xFF reads as -1 and takes the device offline, while any
		// value from 0 to 127 is a normal heartbeat.
		if (aCmd==CMD_HEART) {
			if (recData.length<offset+1) {
				return;
			}
			temparray=new byte[1];
			System.arraycopy(recData, offset, temparray, 0, temparray.length);
			DBLog.sysout("params == "+temparray[0]);
			if (temparray[0]>=0) {
				 DBLog.sysout("--------接收心跳数据-----");
			}else {
				DBLog.sysout("--------接收心跳数据有错-----");
				offlineHandler.sendEmptyMessage(0);
			}
		}else if (aCmd==CMD_LOGIN) {
			// A status of -2 goes down the same path as the -200 login result in onLiveStatus;
			// other negative values go offline and non-negative ones change nothing.
			if (recData.length<offset+1) {
				return;
			}
			temparray=new byte[1];
			System.arraycopy(recData, offset, temparray, 0, temparray.length);
			DBLog.sysout("params == "+temparray[0]);
			if (temparray[0]==-2) {
				offlineHandler.sendEmptyMessage(1);
			}else if (temparray[0]<0) {
				offlineHandler.sendEmptyMessage(0);
			}
		}else if (aCmd==CMD_SET_SERIAL) {
			if (recData.length<offset+1) {
				return;
			}
			temparray=new byte[1];
			System.arraycopy(recData, offset, temparray, 0, temparray.length);
			DBLog.sysout("params == "+temparray[0]);
			if (temparray[0]<0) {
				offlineHandler.sendEmptyMessage(0);
			}
		}else if (aCmd==CMD_SEND_SERIAL) {
			// Only the first such frame after each login posts the online status, because isLogin
			// is cleared here.
			if (isLogin) {
				isLogin=false;
				onlineHandler.sendEmptyMessage(0);	
			}
		}
		
		// A new array is built for each frame, so the message given to recvHandler owns its bytes;
		// bodies that come with other commands are only logged.
		if (len==0x08&&recData.length>=offset+8) {
			temparray=new byte[8];
			System.arraycopy(recData, offset, temparray, 0, temparray.length);
			byte index0=temparray[0];
			byte index1=temparray[1];
			byte index2=temparray[2];
			byte index3=temparray[3];
			byte index4=temparray[4];
			byte index5=temparray[5];
			byte index6=temparray[6];
			byte index7=temparray[7];
			DBLog.sysout("index0=="+Integer.toHexString(index0));
			DBLog.sysout("index1=="+Integer.toHexString(index1));
			DBLog.sysout("index2=="+Integer.toHexString(index2));
			DBLog.sysout("index3=="+Integer.toHexString(index3));
			DBLog.sysout("index4=="+Integer.toHexString(index4));
			DBLog.sysout("index5=="+Integer.toHexString(index5));
			DBLog.sysout("index6=="+Integer.toHexString(index6));
			DBLog.sysout("index7=="+Integer.toHexString(index7));
			if (aCmd==CMD_SEND_SERIAL||aCmd==CMD_GET_SERIAL) {
				Message msg=recvHandler.obtainMessage(0, temparray);
				recvHandler.sendMessage(msg);
			}
		}
	}
	

	/**
	 * Applies a status body on the activity's looper: byte 3 carries power and timer flags, byte 1
	 * mode, speed and timer-clear bits, byte 2 brightness, byte 4 temperature and bytes 5 and 6
	 * the timer.
	 */
	private Handler recvHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			byte[]arrays=(byte[]) msg.obj;
			byte index0=arrays[0];
			int index1=getUnsignedValue(arrays[1]);
			int index2=getUnsignedValue(arrays[2]);
			byte index3=arrays[3];
			byte index4=arrays[4];
			byte index5=arrays[5];
			byte index6=arrays[6];
			byte index7=arrays[7];
			if (!(index0==0x71&&index7==0x5A)) {
				return;
			}
			// Power-off bit: resets controls and returns, so temperature and the remaining bits
			// are not read; online and curSpeed are left as they were.
			if ((index3&0x08)==0x08) {
				clearnM();
				isOnoff=false;
				seekbar_item.setProgress(0);
				hour=0;
				minute=0;
				time_item.setText(getStringText(R.string.wifi_led_timing_leble));
				time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
				wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
				wifi_led_m_item.setBackgroundResource(R.drawable.wifi_led_none_bg);
				return;
			}
			
			// Bit 0x80 of byte 4 is a sign and the low seven bits the value; for example 0x99
			// yields "-" and 25, and a value of 100 shows "Er" instead.
			String tmp="";
			if ((index4&0x80)==0x80) {
				tmp="-";
			}
			index4=(byte) (index4&0x7F);
			if (index4==100) {
				temper_item.setText("Er");
			}else {
				temper_item.setText(tmp+formatNum(index4)+"℃");
			}
			
			
			// Brightness and all of byte 1 are applied only when the power-on bit is set; a frame
			// with neither power bit updates only the temperature.
			if ((index3&0x04)==0x04) {
				isOnoff=true;
				wifi_onoff_item.setImageResource(R.drawable.wifi_led_off_icon);
				
				seekbar_item.setProgress(index2);
				NumberFormat numberFormat=NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(0);
				@SuppressWarnings("unused")
				String result=numberFormat.format((float)index2/(float)250*100);
				
				// Timer-set fills hour and minute from bytes 5 and 6; the clear checks that follow
				// run afterward, so they win when both are set.
				if ((index3&0x01)==0x01) {
					hour=index5;
					minute=index6;
					time_item.setText(formatNum(hour)+":"+formatNum(minute));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_pressed);
				}
				if ((index3&0x02)==0x02) {
					hour=0;
					minute=0;
					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
				}
				if ((index1&0x80)==0x80) {
					hour=0;
					minute=0;
					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
				}
				
				// The mode checks run in order and each match calls clearnM, so the last match
				// wins; for index1 0x25 the checks for 0x01, 0x04 and 0x05 match and M5 stays
				// selected, and for 0x0D the final match selects auto.
				if ((index1&0x01)==0x01) {
					clearnM();
					isM1=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m1_icon);
				}
				if ((index1&0x02)==0x02) {
					clearnM();
					isM2=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m2_icon);
				}
				if ((index1&0x03)==0x03) {
					clearnM();
					isM3=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m3_icon);
				}
				if ((index1&0x04)==0x04) {
					clearnM();
					isM4=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m4_icon);
				}
				if ((index1&0x05)==0x05) {
					clearnM();
					isM5=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m5_icon);
				}
				if ((index1&0x06)==0x06) {
					clearnM();
					isM6=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m6_icon);
				}
				if ((index1&0x07)==0x07) {
					clearnM();
					isM7=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m7_icon);
				}				
				if ((index1&0x08)==0x08) {
					clearnM();
					isM8=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m8_icon);
				}
				if ((index1&0x09)==0x09) {
					clearnM();
					isM9=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m9_icon);
				}
				if ((index1&0x0A)==0x0A) {
					clearnM();
					isM10=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m10_icon);
				}
				if ((index1&0x0B)==0x0B) {
					clearnM();
					isM11=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m11_icon);
				}
				if ((index1&0x0C)==0x0C) {
					clearnM();
					isM12=true;
					wifi_led_m_item.setBackgroundResource(R.drawable.checked_m12_icon);
				}
				if ((index1&0x0D)==0x0D) {
					clearnM();
					isAuto=true;
					wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
				}
				// Speed checks also let the last match win: 0x10 gives curSpeed 0, 0x20 gives 1,
				// and 0x30 matches all three checks and ends with 2.
				if ((index1&0x10)==0x10) {
					curSpeed=0;
					speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable drawable=getResources().getDrawable(R.drawable.wifi_led_speed1);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable, null, null, null);
				}
				if ((index1&0x20)==0x20) {
					curSpeed=1;
					speed_status_item.setText(getStringText(R.string.wifi_led_mid_leble));
					Drawable drawable=getResources().getDrawable(R.drawable.wifi_led_speed2);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable, null, null, null);
				}
				if ((index1&0x30)==0x30) {
					curSpeed=2;
					speed_status_item.setText(getStringText(R.string.wifi_led_fast_leble));
					Drawable drawable=getResources().getDrawable(R.drawable.wifi_led_speed3);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					speed_status_item.setCompoundDrawables(drawable, null, null, null);
				}
			}
		}	
	};

	// these error codes take the device offline; -19 is ignored
	private void sendCmdResult(int deviceHandler){
		// Values not listed here, including any handle of 0 or more, cause no action, and
		// clickEvent then passes a value of 0 or more on to eventHandler.
		if (deviceHandler==NDT_API.NDT_ERROR_NotInitialized) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_InvalidDataOrSize) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_InvalidDID) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_InvalidInitString) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_MemoryAllocFailed) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_HostResolveFailed) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_SendToRunning) {
			// ignored
		}else if (deviceHandler==NDT_API.NDT_ERROR_NoAckFromCS) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_ExceedMaxDeviceHandle) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_DeviceNotOnRecv) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_NoAckFromDevice) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_NoAckFromPushServer) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_NoPushServerKnowDevice) {
			offlineHandler.sendEmptyMessage(0);
		}else if (deviceHandler==NDT_API.NDT_ERROR_UserBreak) {
			offlineHandler.sendEmptyMessage(0);
		}
	}
		
}
