/*
 * Shows a device's connection status and keeps its session alive. It logs in through the shared
 * IotManager on creation, reacts to the manager's callbacks, and logs in again when connectivity
 * changes. Most callback paths do not touch the view directly; they post to one of several
 * Handlers, which set status_item and call offLine. A successful login starts a repeating
 * heartbeat. Error codes, negative heartbeat or login replies, and loss of network stop the
 * heartbeat and mark the device offline. The flags online, isLogin, isNetworkChange and
 * isConnection are shared by the callbacks, the receiver and the handlers, and they decide which
 * of these paths runs.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

public class WifiTemplateActivity extends BaseActivity implements View.OnClickListener,
		IotManager.IotDataChangeListener {

	private IotManager iotManager;
	private TextView status_item; 

	/**
	 * Set to 1 by a successful login callback and to 0 by offLine or a no-network message; while
	 * it is 0, recvData drops every packet and onClick returns early.
	 */
	private int online;
	/**
	 * Starting item of the hour wheel in showTimeSetWindow; offLine resets it to 0.
	 */
	private int hour;
	/**
	 * Handle from the latest onLiveStatus call, passed back to IotManager by offline and exit.
	 */
	private int deviceHandle;

	private byte[] on = new byte[] { (byte) 0x71, (byte) 0x01, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x5a };

	private byte[] off = new byte[] { (byte) 0x71, (byte) 0x02, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x5a };
    private NetWorkChangeReveiver netWorkChangeReveiver;
	private PopupWindow editWindow;
    /**
     * Set true in onCreate just before the receiver is registered, so the receiver ignores the
     * first broadcast it gets.
     */
    private boolean isFrist = false;

	/**
	 * Set true before each login call; the first CMD_SEND_SERIAL reply clears it and shows the
	 * online label, so that reply shows the label only once per login.
	 */
	private boolean isLogin = false;

	/**
	 * Gets the 8-byte payload that recvData forwards for CMD_SEND_SERIAL and CMD_GET_SERIAL
	 * packets; it only reads the bytes.
	 */
	private Handler recvHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			byte data_buf[] = (byte[]) msg.obj;

			byte a0 = data_buf[0];
			getUnsignedValue(data_buf[1]);
			getUnsignedValue(data_buf[2]);
			byte a3 = data_buf[3];
			getUnsignedValue(data_buf[4]);
			getUnsignedValue(data_buf[5]);
			getUnsignedValue(data_buf[6]);
			byte a7 = data_buf[7];
		}
	};

	private Handler eventHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int which = msg.arg1;
		}
	};
	/**
	 * Posted by reLogin so the status text is set on this handler's thread while reLogin itself
	 * blocks.
	 */
	private Handler reloginHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online = 0;
			status_item.setText(getStringText(R.string.status_connecting_lable));
		}
	};

	private HeartRunnable heartRunnable = new HeartRunnable();

	private Handler heartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

	/**
	 * what 0 shows the offline label and what 1 shows the error-password label; both then run
	 * offLine, so any sender also stops the heartbeat.
	 */
	private Handler offlineHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			} else if (msg.what == 1) {
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		};
	};

    /**
     * Runs 5 s after a login failure that followed a network change. It clears isNetworkChange
     * first, so if this second attempt also fails, onLiveStatus takes the plain offline branch
     * instead of scheduling a third.
     */
    private Handler onReLoginHandler = new Handler() {
    	
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
            isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
    	}
    }; 
	
	
	private Handler onlineHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		};
	};

	/**
	 * what 0 comes from a missing network; what 2 is the relogin that the receiver schedules 3 s
	 * after a switch to Wi-Fi or mobile.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if(msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				// The device goes offline before the new login, and isConnection is
				// cleared so a later connectivity change can schedule another relogin.
				offLine();
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
			}
		};
	};
 
	/**
	 * Marks a login that a connectivity change started; it delays the first heartbeat to 3 s and
	 * turns a login failure into a delayed retry.
	 */
	private boolean isNetworkChange = false;
	/**
	 * Set when the receiver schedules a relogin and cleared only when that relogin runs, so more
	 * broadcasts inside the 3 s delay don't queue another one.
	 */
	private boolean isConnection = false;
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;
	private ConnectivityManager connectivityManager;
	/**
	 * Serializes onReceive so the check and update of isFrist and isConnection happen as one step.
	 */
	private Object broadcastLock = new Object();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initSettingHeaderView();

		setTitleText(getResources().getString(R.string.wifi_csj_title_lable));

		initActivity();

		// The model extra must be present, because this login and every later callback read its
		// did and password.
		model = (DeviceModel) getIntent().getSerializableExtra("model");

		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		isLogin = true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
        // Set before registerReceiver so the first broadcast delivered after registration is
        // skipped.
        isFrist = true;
        netWorkChangeReveiver = new NetWorkChangeReveiver();
        IntentFilter mFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");  
        registerReceiver(netWorkChangeReveiver ,mFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down in order: the session is closed, pending heartbeats and relogin messages are
		// removed so none fire after destruction, then the receiver is unregistered.
		iotManager.exit(model.getDid(), deviceHandle, this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
        unregisterReceiver(netWorkChangeReveiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When SetWifiActivity returns RESULT_OK, this screen closes too.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void function() {
		Intent intent = new Intent(WifiTemplateActivity.this,
				SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	private void initActivity() {
		status_item = (TextView) findViewById(R.id.status_item);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks are ignored while the device is offline.
		if (online == 0) {
			return;
		}
	}

	/**
	 * Builds a full-screen popup with an hour wheel from 1 to 24 that starts at item hour, and a
	 * hidden minute wheel from 0 to 59.
	 */
	private void showTimeSetWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wifi_led_time_set_window, null);

		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);

		WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		WheelView min_item = (WheelView) view.findViewById(R.id.min_item);

		min_item.setVisibility(View.GONE);

		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 24);
		hourAdapter.setLabel(" " + getStringText(R.string.wifi_led_hour_lable));
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);

		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59);
		minAdapter.setLabel(" " + getStringText(R.string.wifi_led_min_lable));
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(0);

		editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));// 0x00000000

		cancel_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
			}
		});

		done_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

	}

	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		// sendCmdResult first maps error codes in deviceHandler to the offline state; only
		// non-negative handles forward event_id to eventHandler, as both arg1 and arg2.
		sendCmdResult(deviceHandler);
		if (deviceHandler >= 0) {
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}

	/**
	 * Stops the heartbeat by removing the posted runnable and messages 0 and 1, tells IotManager
	 * the device is offline, and resets online and hour; callers set the status text themselves.
	 */
	private void offLine() {
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;
		hour = 0;
	}
	
	@Override
	public void onLiveStatus(int deviceHandler) {
		deviceHandle = deviceHandler;
		
		// Connectivity is checked again here, so a login callback that arrives with no connection
		// is handled as no network, whatever the handle.
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
			// 没网络
			mHandler.sendEmptyMessage(0);
		} else {

			if (deviceHandler >= 0) {
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				// The online label appears 1 s later. The first heartbeat follows after 3 s if a
				// network change started this login, or 1 s otherwise. removeCallbacks first
				// ensures only one heartbeat loop runs.
				onlineHandler.sendEmptyMessageDelayed(0, 1000);

				heartHandler.removeCallbacks(heartRunnable);
				if(isNetworkChange) {
					heartHandler.postDelayed(heartRunnable, 3000);
				} else {
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange = false;
			} else if (deviceHandler == -200) {
				offlineHandler.sendEmptyMessage(1);
			} else {
				// 登录失败
				//检测是否是异步切换网络, 重新登录
				if(isNetworkChange) {
					onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					status_item
							.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}
			}
		}
	}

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
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
	}

	/**
	 * Sends one heartbeat and posts itself again 20 s later, so the loop runs until offLine or
	 * onDestroy removes it; 123456789 is passed to sendHeartCmd as given.
	 */
	private class HeartRunnable implements Runnable {
		@Override
		public void run() {
			byte[] buf = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), buf, 123456789);
			heartHandler.postDelayed(heartRunnable, 20 * 1000);
		}
	};

	@Override
	public void recvData(byte[] data_buf) {
		if (online == 0)
			return;

		// Eight bytes are the minimum needed for the four 2-byte header fields read below.
		if (data_buf == null || data_buf.length < 8)
			return;

		// Header layout: start at bytes 0–1, cmd at 2–3, len at 4–5 and end at 6–7, each decoded
		// by bytesToShort. The offset then skips 2 + 16 more, so the payload begins at byte 24.
		int offset = 0;
		byte data[] = new byte[2];

		System.arraycopy(data_buf, offset, data, 0, 2);
		short start = bytesToShort(data);
		offset += 2;

		System.arraycopy(data_buf, offset, data, 0, 2);
		short cmd = bytesToShort(data);
		offset += 2;

		System.arraycopy(data_buf, offset, data, 0, 2);
		short len = bytesToShort(data);
		offset += 2;

		System.arraycopy(data_buf, offset, data, 0, 2);
		short end = bytesToShort(data);
		offset += 2 + 16;

		DBLog.sysout("start == " + Integer.toHexString(start));
		DBLog.sysout("cmd == " + Integer.toHexString(cmd));
		DBLog.sysout("len == " + Integer.toHexString(len));
		DBLog.sysout("end == " + Integer.toHexString(end));

		if (start == START && end == END) {
			if (cmd == CMD_HEART) {
				// The one-byte status at byte 24 is read only when the packet has at least 25
				// bytes; a negative value takes the device offline.
				if (data_buf.length >= offset + 1) {
					byte d[] = new byte[1];
					System.arraycopy(data_buf, offset, d, 0, 1);
					DBLog.sysout("params == " + d[0]);
					if (d[0] >= 0) {
						DBLog.sysout("--------接收心跳数据-----");
					} else {
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
				}
			} else if (cmd == CMD_LOGIN) {
				if (data_buf.length >= offset + 1) {
					byte d[] = new byte[1];
					System.arraycopy(data_buf, offset, d, 0, 1);
					DBLog.sysout("params == " + d[0]);
					// A status of -2 goes to offlineHandler what 1 (error-password label); any
					// other negative value goes to what 0.
					if (d[0] == -2) {
						offlineHandler.sendEmptyMessage(1);
					} else if (d[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				}
			} else if (cmd == CMD_SET_SERIAL) {
				if (data_buf.length >= offset + 1) {
					byte d[] = new byte[1];
					System.arraycopy(data_buf, offset, d, 0, 1);
					DBLog.sysout("params == " + d[0]);
					if (d[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				}
			} else if (cmd == 0x0110) {
				// Reads 32 bytes, 24 through 55, and decodes them with the platform default
				// charset.
				if (data_buf.length >= offset + 32) {
					byte d[] = new byte[32];
					System.arraycopy(data_buf, offset, d, 0, 32);
					String ssid = new String(d);
					System.out.println("===0x0110 ssid==" + ssid);
				}
			} else if (cmd == CMD_SEND_SERIAL) {

				if (isLogin) {
					isLogin = false;
					onlineHandler.sendEmptyMessage(0);
				}
			}

			// With len 8, bytes 24 through 31 are read, so the packet needs at least 32 bytes. For
			// example, a 32-byte CMD_GET_SERIAL packet is forwarded to recvHandler, but a 31-byte
			// one is not. Each byte widens to a signed int, so 0x80 logs as ffffff80.
			if (len == 8 && data_buf.length >= offset + 8) {
				byte d[] = new byte[8];
				System.arraycopy(data_buf, offset, d, 0, 8);

				int index0 = d[0];
				int index1 = d[1];
				int index2 = d[2];
				int index3 = d[3];
				int index4 = d[4];
				int index5 = d[5];
				int index6 = d[6];
				int index7 = d[7];

				DBLog.sysout("index0==" + Integer.toHexString(index0));
				DBLog.sysout("index1==" + Integer.toHexString(index1));
				DBLog.sysout("index2==" + Integer.toHexString(index2));
				DBLog.sysout("index3==" + Integer.toHexString(index3));
				DBLog.sysout("index4==" + Integer.toHexString(index4));
				DBLog.sysout("index5==" + Integer.toHexString(index5));
				DBLog.sysout("index6==" + Integer.toHexString(index6));
				DBLog.sysout("index7==" + Integer.toHexString(index7));

				if (cmd == CMD_SEND_SERIAL || cmd == CMD_GET_SERIAL) {
					Message msg = recvHandler.obtainMessage(0, d);
					recvHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 检测IotManager返回的状态, 出错时转为离线
	 * 
	 * @param devHandle
	 *            状态码
	 */
	private void sendCmdResult(int devHandle) {
		// Each listed negative code except -19 posts offlineHandler what 0; -19, non-negative
		// handles and unlisted codes do nothing.
		switch (devHandle) {
		case -2:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -12:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -13:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -10:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -8:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -6:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -19:
			break;
		case -25:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -16:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -23:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -27:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -26:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -29:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		case -31:
		{
			offlineHandler.sendEmptyMessage(0);
		}
			break;
		default:
			break;
		}
	}

	public class NetWorkChangeReveiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context,Intent intent) {
			synchronized (broadcastLock) {
                // The first broadcast after registration only clears the flag.
                if(isFrist) {
                    isFrist = false;
                    
                } else {
    				connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    				mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    				wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    				// Wi-Fi is checked before mobile. Either connection schedules the relogin only
    				// when none is pending, and sets isNetworkChange so onLiveStatus uses the
    				// later heartbeat start and the retry path. With neither connected, the
    				// no-network message is sent at once.
    				if(wifiNet.isConnected()) {
    					if(!isConnection) {
    						DBLog.sysout("---------UI切换网络WIFI—---------");
    						isConnection = true;
    						iotManager.networkChange();
    						status_item.setText(getStringText(R.string.status_connecting_lable));
    						mHandler.sendEmptyMessageDelayed(2, 3000);
    						isNetworkChange = true;
    					}
    				} else if(mobileNet != null && mobileNet.isConnected()) {
    					if(!isConnection) {
    						DBLog.sysout("---------UI切换网络4G—---------");
    						isConnection = true;
    						iotManager.networkChange();
    						status_item.setText(getStringText(R.string.status_connecting_lable));
    						mHandler.sendEmptyMessageDelayed(2, 3000);
    						isNetworkChange = true;
    					}
    				} else {
    					// 没网络
    					mHandler.sendEmptyMessage(0);
    				}
    				
                }
			}

		}
	}



}
