/*
 * Drives a remote device screen with three on/off outputs and a two-digit reading, talking to the
 * device through the shared IotManager. onCreate logs in with the DeviceModel passed in the
 * Intent, and IotManager reports back through the listener methods: onLiveStatus gives the login
 * result, recvData gives raw frames, and clickEvent gives the outcome of a sent command. Work that
 * touches views is posted to Handlers built with the activity, so it runs on the thread that built
 * them, and online gates both taps and incoming frames. A connectivity receiver and HeartRunnable
 * keep the session alive, re-logging in after network changes and sending a heartbeat every 20 s.
 */
package com.zalravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.R;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

public class ZnysActivity extends BaseActivity implements View.OnClickListener,IotManager.IotDataChangeListener {
	private ImageView z1_item;
	private ImageView z0_item;
	private ImageView hot_item;
	private ImageView cool_item;
	private ImageView light_item;
	private TextView status_item;
	private IotManager iotManager;
	/**
	 * Session handle from the last onLiveStatus call; offLine and onDestroy hand it back to
	 * IotManager.
	 */
	private int deviceHandle;
	
	/**
	 * Command frames sent by onClick through serialCmd. The six frames differ only in their second
	 * byte, and each starts and ends with the same bytes that recvHandler checks on incoming
	 * frames.
	 */
	private byte[] hot_on = {0x71,0x01,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] hot_off= {0x71,0x02,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] cool_on= {0x71,0x03,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] cool_off={0x71,0x04,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] light_on={0x71,0x05,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] light_off={0x71,0x06,0x00,0x00,0x00,0x00,0x00,0x5A};
	
	/**
	 * True only between onCreate registering the receiver and its first broadcast; that first
	 * broadcast is skipped because onCreate has already started a login.
	 */
	private boolean isFrist = false;
	/**
	 * Set before each login so that the first CMD_SEND_SERIAL reply afterwards posts the online
	 * status once, then is cleared in recvData.
	 */
	private boolean isLogin = false;
	
	private boolean isHotOpen  = false;
	private boolean isCoolOpen = false;
	private boolean isLightOpen= false;
	/**
	 * 0 means offline: onClick ignores taps and recvData drops frames. It becomes 1 only when
	 * onLiveStatus sees a non-negative handle with a network up.
	 */
	private int online;
	/**
	 * Applies an 8-byte status frame from recvData to the icons and digits. Values 1 and 2 in
	 * bytes 1 to 3 set each output on or off, other values leave it unchanged, and byte 4 is the
	 * reading.
	 */
	private Handler recvHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			byte[] param = (byte[])msg.obj;
			byte bit0 = param[0];
			int bit1 = getUnsignedValue(param[1]);
			int bit2 = getUnsignedValue(param[2]);
			byte bit3 = param[3];
			byte bit4 = param[4];
			byte bit5 = param[5];
			byte bit6 = param[6];
			byte bit7 = param[7];
			
			if(bit0==0x71 && bit7==0x5A){
				// Yields the unsigned value of bit4, 0 to 255: for 0x1A, toHexString gives "1a",
				// which parses back to 26.
				int t = Integer.parseInt(Integer.toHexString(bit4 & 0xFF),16);
				if(bit1 == 1){
					isHotOpen = true;
					hot_item.setImageResource(R.drawable.znys_hot_on_icon);
				}else if(bit1==2){
					isHotOpen = false;
					hot_item.setImageResource(R.drawable.znys_hot_off_icon);
				}
				if(bit2 == 1){
					isCoolOpen = true;
					cool_item.setImageResource(R.drawable.znys_cool_on_icon);
				}else if(bit2==2){
					isCoolOpen = false;
					cool_item.setImageResource(R.drawable.znys_cool_off_icon);
				}
				if(bit3==1){
					isLightOpen = true;
					light_item.setImageResource(R.drawable.znys_light_on_on);
				}else if(bit3 == 2){
					isLightOpen = false;
					light_item.setImageResource(R.drawable.znys_light_on_off);
				}
				// One digit: t = 7 shows z7 on z0_item and z0 on z1_item as the leading digit.
				if(t<10){
					int resId = getTemperImg(t);
					z0_item.setImageResource(resId);
					z1_item.setImageResource(R.drawable.z0);
				}else if(t<100){
					String temper = String.valueOf(t);
					String s1 = temper.substring(0,1);
					String s0 = temper.substring(1,2);
					int i1 = Integer.parseInt(s1);
					int i0 = Integer.parseInt(s0);
					int resId1 = getTemperImg(i1);
					z1_item.setImageResource(resId1);
					int resId0 = getTemperImg(i0);
					z0_item.setImageResource(resId0);
				}else{
					z1_item.setImageResource(R.drawable.z_e);
					z0_item.setImageResource(R.drawable.z_r);
				}
			}
		};
	};
	
	/**
	 * Posted by reLogin to reset the controls and show "connecting" while a new login runs; it
	 * also zeroes online so taps are ignored meanwhile.
	 */
	private Handler reloginHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online = 0;
			hot_item.setImageResource(R.drawable.znys_hot_off_icon);
			cool_item.setImageResource(R.drawable.znys_cool_off_icon);
			light_item.setImageResource(R.drawable.znys_light_on_off);
			
			z1_item.setImageResource(R.drawable.z_h);
			z0_item.setImageResource(R.drawable.z_h);
			status_item.setText(getStringText(R.string.status_connecting_lable));
		};
	};
	

	/**
	 * Heartbeat loop, started by onLiveStatus and stopped by offLine and onDestroy through
	 * removeCallbacks.
	 */
	private HeartRunnable heartRunnable = new HeartRunnable();
	/**
	 * Only a scheduler for heartRunnable; its messages carry no work.
	 */
	private Handler heartHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/**
	 * what 0 is a lost connection and what 1 a rejected password; both show the matching text and
	 * tear down the session through offLine.
	 */
	private Handler offlineHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				//连接已经断开
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}else if(msg.what==1){
				//密码错误
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		};
	};
	
	/**
	 * Posted 5 s after a failed login that followed a network change, to try once more; it clears
	 * isNetworkChange, so a second failure goes offline instead of retrying again.
	 */
	private Handler onReLoginHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin=true;
			iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
		};
	};
	
	private Handler onlineHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		};
	};
	
	/**
	 * Confirms a command after clickEvent: arg1 holds the view id that onClick passed to sendCmd,
	 * and the matching output's flag and icon are flipped.
	 */
	private Handler eventHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if(event_id==R.id.hot_item){
				if(!isHotOpen){
					isHotOpen = true;
					hot_item.setImageResource(R.drawable.znys_hot_on_icon);
				}else{
					isHotOpen = false;
					hot_item.setImageResource(R.drawable.znys_hot_off_icon);
				}
			}
			if(event_id ==R.id.cool_item){
				if(!isCoolOpen){
					isCoolOpen = true;
					cool_item.setImageResource(R.drawable.znys_cool_on_icon);
				}else{
					isCoolOpen = false;
					cool_item.setImageResource(R.drawable.znys_cool_off_icon);
				}
				
			}
			if(event_id == R.id.light_item){
				if(!isLightOpen){
					isLightOpen = true;
					light_item.setImageResource(R.drawable.znys_light_on_on);
				}else{
					isLightOpen = false;
					light_item.setImageResource(R.drawable.znys_light_on_off);
				}
			}
		};
	};
	
	/**
	 * what 0 means no network at all; what 2 is the delayed re-login that the network receiver
	 * schedules.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				online =0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			}else if(msg.what ==2){
				DBLog.sysout("----------重新登录---------------");
				offLine();
				
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin=true;
				iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
			}
		};
	};
	
	/**
	 * Watches connectivity changes; the lock serializes deliveries so isFrist and isConnection are
	 * read and set together.
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (broadcastLock) {
				if(isFrist){
					isFrist = false;
				}else{
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Wi-Fi is checked first, so with both links up the mobile branch is not
					// reached; wifiNet is dereferenced without a null check, while mobileNet is
					// checked.
					if (wifiNet.isConnected()) {
						// isConnection stays true from here until mHandler handles message 2, so
						// repeated broadcasts in those 3 s start only one re-login.
						if(!isConnection){
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							// Tells onLiveStatus that this login follows a network change: it then
							// waits 3 s before the first heartbeat and retries a failed login
							// after 5 s.
							isNetworkChange = true;
						}
					} else if (mobileNet != null && mobileNet.isConnected()) {
						if(!isConnection){
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange = true;
						}
					} else {
						// Neither link is connected, so the session is shown as having no network.
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}
		
	}
	
	
	private NetWorkChangeReveiver netWorkChangeReveiver;
	/**
	 * Shared between the receiver, mHandler, onReLoginHandler and onLiveStatus; see the uses at
	 * the receiver branches.
	 */
	private boolean isNetworkChange = false;
	private boolean isConnection = false;
	private Object broadcastLock = new Object();
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.znys_screen);
		initSettingHeaderView();
		setTitleText(getResources().getString(R.string.wifi_znys_title_lable));
		initActivity();
		
		// The model must be present in the Intent: getDid and getPasswd are called on it right
		// away and again in every later login.
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(this.getApplicationContext());
		// Registering before login lets IotManager deliver the login result to onLiveStatus.
		iotManager.registerListener(this);
		
		isLogin=true;
		iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
		
		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the session, then cancels every pending heartbeat and re-login so none runs after
		// the screen is gone.
		iotManager.exit(model.getDid(),deviceHandle,this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
		unregisterReceiver(netWorkChangeReveiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK from the settings screen opened by function() also closes this screen.
		if(resultCode == RESULT_OK){
			finish();
		}
	}
	
	@Override
	protected void function() {
		// The same DeviceModel is forwarded to SetWifiActivity, and request code 1 is used for the
		// result.
		Intent intent = new Intent(this,SetWifiActivity.class);
		intent.putExtra("model", model);
		this.startActivityForResult(intent,1);
	}
	
	private void initActivity() {
		z1_item		=(ImageView) findViewById(R.id.z1_item);
		z0_item		=(ImageView) findViewById(R.id.z0_item);
		hot_item	=(ImageView) findViewById(R.id.hot_item);
		cool_item	=(ImageView) findViewById(R.id.cool_item);
		light_item	=(ImageView) findViewById(R.id.light_item);
		status_item =(TextView) findViewById(R.id.status_item);
		
		hot_item.setOnClickListener(this);
		cool_item.setOnClickListener(this);
		light_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int v_id = v.getId();
		// Taps are ignored until a login succeeds, so no command is sent without a session.
		if(online==0){
			return;
		}
		if(v_id==R.id.hot_item){
			if(!isHotOpen){
				// The frame is chosen from the current flag, and the flag is not changed here:
				// eventHandler flips it only after clickEvent reports a non-negative result.
				byte[] sendbyte = serialCmd(hot_on);
				iotManager.sendCmd(model.getDid(),sendbyte,R.id.hot_item);
			}else{
				byte[] sendbyte = serialCmd(hot_off);
				iotManager.sendCmd(model.getDid(),sendbyte,R.id.hot_item);
			}
		}else if(v_id==R.id.cool_item){
			if(!isCoolOpen){
				byte[] sendbyte = serialCmd(cool_on);
				iotManager.sendCmd(model.getDid(),sendbyte,R.id.cool_item);
			}else{
				byte[] sendbyte = serialCmd(cool_off);
				iotManager.sendCmd(model.getDid(),sendbyte,R.id.cool_item);
			}
		}else if(v_id ==R.id.light_item){
			if(!isLightOpen){
				byte[] sendbyte = serialCmd(light_on);
				iotManager.sendCmd(model.getDid(),sendbyte,R.id.light_item);
			}else{
				byte[] sendbyte = serialCmd(light_off);
				iotManager.sendCmd(model.getDid(),sendbyte,R.id.light_item);
			}
		}
	}
	
	/**
	 * 0-9号的图片
	 */
	private int getTemperImg(int temper){
		// Any value outside 0 to 9 falls through to z0.
		int z = R.drawable.z0;
		switch (temper) {
		case 0:
			z=R.drawable.z0;
			break;
		case 1:
			z=R.drawable.z1;
			break;
		case 2:
			z=R.drawable.z2;
			break;
		case 3:
			z=R.drawable.z3;
			break;
		case 4:
			z=R.drawable.z4;
			break;
		case 5:
			z=R.drawable.z5;
			break;
		case 6:
			z=R.drawable.z6;
			break;
		case 7:
			z=R.drawable.z7;
			break;
		case 8:
			z=R.drawable.z8;
			break;
		case 9:
			z=R.drawable.z9;
			break;
		default:
			break;
		}
		return z;
	}
	
	@Override
	public void onLiveStatus(int deviceHandler) {
		// The handle is stored before any branch, so even a failed login handle is what offLine
		// later passes to IotManager.
		this.deviceHandle = deviceHandler;
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// With no Wi-Fi and no mobile link the login result is ignored and the screen shows no
		// network.
		if(!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())){
			//用户没有网络
			mHandler.sendEmptyMessage(0);
		}else{
			// Success: the online text is posted after 1 s, and any running heartbeat is removed
			// before a new one is scheduled so that two loops never overlap.
			if(deviceHandler>=0){
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				heartHandler.removeCallbacks(heartRunnable);
				if(isNetworkChange){
					heartHandler.postDelayed(heartRunnable, 3000);
				}else{
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange = false;
				
				
				
			}else if(deviceHandler == -200){
				//密码错误
				offlineHandler.sendEmptyMessage(1);
			}else{
				// Other negative handles: after a network change the login is retried once after 5
				// s; otherwise the session is dropped at once.
				if(isNetworkChange){
					onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
				}else{
					status_item.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}
			}
		}
	}

	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		// Send errors are checked first; a failure posts offline message 0, and the confirmation
		// below only follows a non-negative result.
		sendCmdResult(deviceHandler);
		
		if(deviceHandler>=0){
			// what 0, with event_id placed in both arg1 and arg2; eventHandler reads only arg1.
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}

	private void offLine(){
		// Stops the heartbeat before IotManager is told the session is offline, so no heartbeat is
		// sent on a closed handle.
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(),deviceHandle);
		
		online =0;
		hot_item.setImageResource(R.drawable.znys_hot_off_icon);
		cool_item.setImageResource(R.drawable.znys_cool_off_icon);
		light_item.setImageResource(R.drawable.znys_light_on_off);
		
		// z_h on both digits is also what reloginHandle shows while connecting.
		z1_item.setImageResource(R.drawable.z_h);
		z0_item.setImageResource(R.drawable.z_h);
	}

	@Override
	public void reLogin() {
		DBLog.sysout("------私下发送登录-------");
		// The UI reset is posted to the UI handler, while the logout, the 1 s pause and the new
		// login run on the calling thread, which is blocked for that second.
		reloginHandle.sendEmptyMessage(0);
		iotManager.relogout(model.getDid());
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
	}
	
	@Override
	public void recvData(byte[] recData) {
		// Frames are dropped while offline, so nothing updates the controls before login succeeds.
		if(online!=0){
			int index =0;
			byte[] recByte = new byte[2];
			// Header layout: start at offset 0, cmd at 2, len at 4, end at 6, each read as a short
			// through bytesToShort. A frame shorter than 8 bytes makes arraycopy throw.
			System.arraycopy(recData, 0, recByte, 0, 2);
			short start = bytesToShort(recByte);
			index=index+2;
			System.arraycopy(recData, index, recByte, 0, 2);
			short cmd = bytesToShort(recByte);
			index=index+2;
			System.arraycopy(recData, index, recByte, 0, 2);
			short len = bytesToShort(recByte);
			index=index+2;
			System.arraycopy(recData, index, recByte, 0, 2);
			short end = bytesToShort(recByte);
			index = index+2;
			// Skips 16 more bytes, so the payload starts at offset 24; the frame must hold at
			// least 25 bytes for the one-byte replies and 32 for an 8-byte payload.
			index = index+16;
			
			DBLog.sysout("start == " + Integer.toHexString(start));
			DBLog.sysout("cmd == " + Integer.toHexString(cmd));
			DBLog.sysout("len == " + Integer.toHexString(len));
			DBLog.sysout("end == " + Integer.toHexString(end));
			
			// Frames whose start or end marker does not match START and END are ignored.
			if(start == START && end==END){
				if(cmd == CMD_HEART){
					//心跳返回命令
					byte[] opBuf = new byte[1];
					System.arraycopy(recData, index, opBuf, 0, 1);
					DBLog.sysout("params == "+opBuf[0]);
					// The first payload byte is read as signed, so any value from 0x80 upward
					// counts as an error and drops the session.
					if(opBuf[0]>=0){
						DBLog.sysout("--------接收心跳数据-----");
					}else{
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_LOGIN){
					//登录返回命令
					byte[] opBuf = new byte[1];
					System.arraycopy(recData, index, opBuf, 0, 1);
					DBLog.sysout("params == "+opBuf[0]);
					// -2 is passed on as the wrong-password case (message 1); any other negative
					// value counts as a lost connection.
					if(opBuf[0] ==-2){
						offlineHandler.sendEmptyMessage(1);
					}else if (opBuf[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == CMD_SET_SERIAL){
					byte[] opBuf = new byte[1];
					System.arraycopy(recData, index, opBuf, 0, 1);
					DBLog.sysout("params == "+opBuf[0]);
					if(opBuf[0]<0){
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd == 0x0110){
					byte[] opBuf = new byte[32];
					System.arraycopy(recData, index, opBuf, 0, 32);
					String ssid = new String(opBuf);
					System.out.println("===0x0110 ssid=="+ssid);
				}else if(cmd == CMD_SEND_SERIAL){
					// The first CMD_SEND_SERIAL reply after a login is what marks the screen
					// online.
					if(isLogin){
						isLogin=false;
						onlineHandler.sendEmptyMessage(0);
					}
				}
				
				// An 8-byte payload is forwarded only for CMD_SEND_SERIAL and CMD_GET_SERIAL, so
				// other commands with len 8 only log their bytes.
				if(len == 8){
					byte[] params = new byte[8];
					System.arraycopy(recData, index, params, 0, 8);
					byte index0 = params[0];
					byte index1 = params[1];
					byte index2 = params[2];
					byte index3 = params[3];
					byte index4 = params[4];
					byte index5 = params[5];
					byte index6 = params[6];
					byte index7 = params[7];
					
					DBLog.sysout("index0=="+Integer.toHexString(index0));
					DBLog.sysout("index1=="+Integer.toHexString(index1));
					DBLog.sysout("index2=="+Integer.toHexString(index2));
					DBLog.sysout("index3=="+Integer.toHexString(index3));
					DBLog.sysout("index4=="+Integer.toHexString(index4));
					DBLog.sysout("index5=="+Integer.toHexString(index5));
					DBLog.sysout("index6=="+Integer.toHexString(index6));
					DBLog.sysout("index7=="+Integer.toHexString(index7));
					
					if(cmd == CMD_SEND_SERIAL || cmd==CMD_GET_SERIAL){
						Message msg = recvHandler.obtainMessage(0, params);
						recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	private void sendCmdResult(int result){
		// Every listed error code except NDT_ERROR_SendToRunning takes the session offline; codes
		// not listed here, including non-negative results, do nothing.
		if(result==NDT_API.NDT_ERROR_NotInitialized){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_InvalidDataOrSize){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_InvalidDID){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_InvalidInitString){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_MemoryAllocFailed){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_HostResolveFailed){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_SendToRunning){
			// ignored
		}else if(result==NDT_API.NDT_ERROR_NoAckFromCS){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_ExceedMaxDeviceHandle){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_DeviceNotOnRecv){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_NoAckFromDevice){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_NoAckFromPushServer){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_NoPushServerKnowDevice){
			offlineHandler.sendEmptyMessage(0);
		}else if(result==NDT_API.NDT_ERROR_UserBreak){
			offlineHandler.sendEmptyMessage(0);
		}
	}
	
	private class HeartRunnable implements Runnable{

		@Override
		public void run() {
			// Builds a fresh heartbeat frame on each run and sends it with the fixed value
			// 123456789 as the last argument.
			byte[] heart = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), heart, 123456789);
			// Re-posts itself every 20 s until removeCallbacks is called in offLine, onLiveStatus
			// or onDestroy.
			heartHandler.postDelayed(heartRunnable, 20000);
		}
		
	}
}
