/*
 * Drives a control screen for one networked device through IotManager. onCreate logs in with the
 * device id and password bytes. IotManager then calls back onLiveStatus with a device handle,
 * which marks the device online and starts a heartbeat repeated every 20 s, and recvData with
 * framed replies, whose 8-byte status payload recvHandler decodes into power, mode, set
 * temperature and measured temperature. Key presses in onClick send 8-byte frames, but the
 * matching screen change waits until clickEvent reports the send succeeded. A connectivity
 * receiver logs in again after the network returns, and offLine resets state and screen when the
 * device is lost, reports a fault or the network drops; online, isOpen, sumwinmodel, temper and
 * isSettemper are shared by all these paths.
 */
package com.zalravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.R;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

/**
 * IotManager calls onLiveStatus, clickEvent, recvData and reLogin through the listener interface.
 * Every Handler field is created with the activity, so the UI work posted to them runs on the main
 * thread. Each key frame above is 8 bytes that start with 0x71, end with 0x5a and set one byte
 * among positions 1 to 5; recvHandler checks the same two end bytes on incoming status frames.
 */
public class HeaterActivity extends BaseActivity implements View.OnClickListener,IotManager.IotDataChangeListener {

	/** 开关机指令 */
	private byte[] ONOFF = {0x71, 0x1, 0x0, 0x0, 0x0, 0x0, 0x0, 0x5a};
	// 温度设定键指令
	private byte[] SETTEMPER = {0x71, 0x0, 0x2, 0x0, 0x0, 0x0, 0x0, 0x5a};
	// 季节模式切换键指令
	private byte[] WINSUM = {0x71, 0x0, 0x0, 0x4, 0x0, 0x0, 0x0, 0x5a};
	// 温度增加键指令
	private byte[] PLUS = {0x71, 0x0, 0x0, 0x0, 0x8, 0x0, 0x0, 0x5a};
	// 温度减键指令
	private byte[] MINUS = {0x71, 0x0, 0x0, 0x0, 0x0, 0x10, 0x0, 0x5a};
	/**
	 * Views are looked up once in initActivity; only onoff_item, minus_item, plus_item,
	 * settemper_item and mode_item get the click listener.
	 */
	private ImageButton plus_item, minus_item;
	private ImageView h0_item, h1_item, onoff_item;
	private LinearLayout settemper_value_item;
	private TextView status_item, set_temper_item, heater_status_item,
			mode_1_item, mode_2_item, mode_3_item, settemper_item, mode_item;

	/**
	 * Raised in onCreate so the first connectivity broadcast after registerReceiver is skipped
	 * instead of starting a second login.
	 */
	private boolean isFrist = false;
	// 是否正在登录
	private boolean isLogin = false;
	// 开关
	private boolean isOpen = false;
	// 是否设置温度
	private boolean isSettemper = false;
	// 0-自定义,1-夏季,2-冬季,-1-关闭
	private int sumwinmodel = 0;
	/**
	 * temper is the set temperature, which plus and minus move in steps of 5 between 35 and 75;
	 * sjtemper is the measured temperature from byte 5 of a status frame; badCode keeps the error
	 * byte shown after a fault.
	 */
	private int temper = 0, sjtemper = 0, badCode = 0;
	/**
	 * Handle last passed to onLiveStatus; handed back to IotManager in offline and exit.
	 */
	private int deviceHandle;
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet, wifiNet;
	private NetWorkChangeReveiver netWorkChangeReveiver;
	private IotManager iotManager;
	// 该设备的在线状态
	private int online;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_heater_screen);
		
		// Views are bound before the listener is registered, so any early callback that reaches
		// offLine or a handler finds them set.
		initActivity();
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		// isLogin is raised before login so that recvData treats the first CMD_SEND_SERIAL reply
		// as login success and shows the online status.
		isLogin = true;
		iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
		
		isFrist = true;
		// Registered here and unregistered in onDestroy; this receiver starts the relogin path
		// after a network change.
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result from the settings screen also closes this one, whatever the request code.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending heartbeats, delayed relogins and network messages are dropped first, so no
		// queued work touches the views or calls login after the screen is gone.
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
		iotManager.exit(model.getDid(), deviceHandle,this);
		unregisterReceiver(netWorkChangeReveiver);
	}

	@Override
	protected void function() {
		// Opens the Wi-Fi settings screen for the same device under request code 1.
		Intent configureIntent=new Intent(this,SetWifiActivity.class);
		configureIntent.putExtra("model", model);
		startActivityForResult(configureIntent,1);
	}

	/**
	 * 初始化组件
	 */
	private void initActivity() {
		initSettingHeaderView();
		setTitleText(getStringText(R.string.wifi_heater_title));
		status_item = (TextView) findViewById(R.id.status_item);
		
		h1_item = (ImageView) findViewById(R.id.h1_item);
		h0_item = (ImageView) findViewById(R.id.h0_item);
		minus_item = (ImageButton) findViewById(R.id.minus_item);
		set_temper_item = (TextView) findViewById(R.id.set_temper_item);
		heater_status_item = (TextView) findViewById(R.id.heater_status_item);
		plus_item = (ImageButton) findViewById(R.id.plus_item);
		
		mode_1_item = (TextView) findViewById(R.id.mode_1_item);
		mode_2_item = (TextView) findViewById(R.id.mode_2_item);
		mode_3_item = (TextView) findViewById(R.id.mode_3_item);
		onoff_item = (ImageView) findViewById(R.id.onoff_item);
		settemper_value_item = (LinearLayout) findViewById(R.id.settemper_value_item);
		settemper_item = (TextView) findViewById(R.id.settemper_item);
		mode_item = (TextView) findViewById(R.id.mode_item);
		onoff_item.setOnClickListener(this);
		minus_item.setOnClickListener(this);
		plus_item.setOnClickListener(this);
		settemper_item.setOnClickListener(this);
		mode_item.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Clicks do nothing while online is 0. The view id goes to sendCmd as the event id and
		// returns in clickEvent; only then does eventHandler change isOpen, sumwinmodel, temper or
		// isSettemper, so the screen follows commands that IotManager reports as sent.
		if (online != 0) {
			if (id == R.id.onoff_item) {//开关机
				byte[] buffer = serialCmd(ONOFF);
				iotManager.sendCmd(model.getDid(),buffer,R.id.onoff_item);
			} else if (id == R.id.settemper_item) {//温度设定
				// Set-temperature and mode keys go out only while the heater is shown as on.
				if (isOpen) {
					byte[] buffer = serialCmd(SETTEMPER);
					iotManager.sendCmd(model.getDid(), buffer, R.id.settemper_item);
				}
			} else if (id == R.id.plus_item) {//加
				// Plus needs custom mode (0), set-temperature mode on and temper at most 74, so
				// the last step is 70 to 75. Minus stops once temper reaches 35.
				if (isOpen && sumwinmodel == 0 && isSettemper && temper <= 74) {
					byte[]buffer = serialCmd(PLUS);
					iotManager.sendCmd(model.getDid(), buffer, R.id.plus_item);
				}
			} else if (id == R.id.minus_item) {//减
				if (isOpen && sumwinmodel == 0 && isSettemper && temper > 35) {
					byte[]buffer = serialCmd(MINUS);
					iotManager.sendCmd(model.getDid(), buffer, R.id.minus_item);
				}
			} else if (id == R.id.mode_item) {
				if (isOpen) {
					byte[]buffer = serialCmd(WINSUM);
					iotManager.sendCmd(model.getDid(), buffer, R.id.mode_item);
				}
			}
		}

	}

	/** 设置模式显示 */
	private void setmode() {
		// The centre label mode_2_item shows the current mode, with the other two modes beside it.
		// Colour and green background are reset first, so leaving -1 undoes its grey look. A value
		// other than 0, 1, 2 or -1 leaves the labels unchanged.
		mode_2_item.setTextColor(getResources().getColor(R.color.heater_txt_1_color));
		mode_item.setBackgroundResource(R.drawable.wifi_heater_set_green);
		if (sumwinmodel == 0) {
			mode_1_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			mode_2_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_3_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			mode_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			
			Drawable drawable = getResources().getDrawable(R.drawable.wifi_heater_sw_set_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mode_item.setCompoundDrawables(drawable, null, null, null);
		} else if (sumwinmodel == 1) {
			mode_1_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_2_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			mode_3_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			mode_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			
			Drawable drawable = getResources().getDrawable(R.drawable.wifi_heater_summer_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mode_item.setCompoundDrawables(drawable, null, null, null);
		} else if (sumwinmodel == 2) {
			mode_1_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			mode_2_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			mode_3_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			
			Drawable drawable = getResources().getDrawable(R.drawable.wifi_heater_winte_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mode_item.setCompoundDrawables(drawable, null, null, null);
		} else if (sumwinmodel == -1) {
			// -1 is the off state that offLine and the power-off paths set; it greys the mode key
			// and shows the custom label.
			mode_1_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_2_item.setText(getStringText(R.string.wifi_heater_summer_lable));
			mode_2_item.setTextColor(getResources().getColor(R.color.heater_txt_color));
			mode_3_item.setText(getStringText(R.string.wifi_heater_winter_lable));
			mode_item.setText(getStringText(R.string.wifi_heater_zdy_lable));
			mode_item.setBackgroundResource(R.drawable.wifi_heater_set_grey);
			
			Drawable drawable = getResources().getDrawable(R.drawable.wifi_heater_sw_set_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mode_item.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/** 设置温度块 */
	private void setTemper() {
		// The text always shows temper. A background image exists only for multiples of 5 from 35
		// to 75, and any other value falls back to the 35 image.
		set_temper_item.setText(temper+"");
		if (temper == 35) {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd35);
		} else if (temper == 40) {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd40);
		} else if (temper == 45) {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd45);
		} else if (temper == 50) {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd50);
		} else if (temper == 55) {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd55);
		} else if (temper == 60) {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd60);
		} else if (temper == 65) {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd65);
		} else if (temper == 70) {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd70);
		} else if (temper == 75) {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd75);
		} else {
			settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd35);
		}
	}

	/** 设置实时水温 */
	private void setSjTemper() {
		// Shown as two digit images, h1 for tens and h0 for units. Below 10 the value goes to h0
		// and h1 shows 0; getTemperImg gives the 0 image for anything outside 0–9, so a negative
		// value shows 0 0.
		if (sjtemper < 10) {
			int imgid = getTemperImg(sjtemper);
			h0_item.setImageResource(imgid);
			h1_item.setImageResource(R.drawable.h0);
		} else {
			// From 10 up, the first two characters of the decimal string are split: 47 puts 4 into
			// h1 and 7 into h0.
			String t = String.valueOf(sjtemper);
			String t1 = t.substring(0, 1);
			String t2 = t.substring(1, 2);
			int temperNum1 = Integer.parseInt(t1);
			int temperNum2 = Integer.parseInt(t2);
			int temper1ID = getTemperImg(temperNum1);
			h1_item.setImageResource(temper1ID);
			int temper2ID = getTemperImg(temperNum2);
			h0_item.setImageResource(temper2ID);
		}
	}

	/** 设备离线后操作 */
	private void offLine() {
		// Stops the heartbeat, tells IotManager the device is offline and sets online to 0, so
		// onClick and recvData ignore everything until onLiveStatus gets a handle of 0 or more
		// again. The rest resets the screen to its off look but leaves status_item alone; each
		// caller sets that text.
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(),deviceHandle);
		online = 0;
		isOpen = false;
		sumwinmodel = -1;
		setmode();
		onoff_item.setImageResource(R.drawable.wifi_heater_on);
		set_temper_item.setText("--");
		heater_status_item.setText("");
		settemper_item.setBackgroundResource(R.drawable.wifi_heater_set_grey);
		settemper_item.setText(getStringText(R.string.wifi_heater_settemp_off_lable));
		settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd35);
		h0_item.setImageResource(R.drawable.h0);
		h1_item.setImageResource(R.drawable.h0);
	}
	
	@Override
	public void onLiveStatus(int deviceHandler) {
		// The outcome is picked in order. With no Wi-Fi or mobile connection, mHandler message 0
		// shows no network. A handle of 0 or more marks the device online, shows online after 1 s
		// and restarts the heartbeat. A handle of -200 shows status_err_pwd_lable. Any other
		// negative handle retries once after 5 s during a network change and otherwise goes
		// offline.
		deviceHandle = deviceHandler;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if (wifiNet.isConnected() || (mobileNet != null && mobileNet.isConnected())) {
			// 有网络
			if(deviceHandler >= 0){
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				// Removing first keeps a single heartbeat chain when login succeeds again. After a
				// network change the first beat waits 3 s instead of 1 s; clearing the flag makes
				// the next success use 1 s.
				heartHandler.removeCallbacks(heartRunnable);
				//发心跳
				if (isNetworkChange) {
					heartHandler.postDelayed(heartRunnable, 3000);
				} else {
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange = false;
			}else{
				if(deviceHandler == -200){
					offlineHandler.sendEmptyMessage(1);
				}else{
					if (isNetworkChange) {
						// onReLoginHandler clears isNetworkChange before it logs in, so a second
						// failure takes the offline branch: one retry per network change.
						onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
					} else {
						status_item.setText(getStringText(R.string.status_offline_lable));
						offLine();
					}
				}
			}
		} else{
			// 无网络
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void clickEvent(int deviceHandler,final int event_id) {
		// Each listed NDT error code shows offline first. Only a handle of 0 or more lets
		// eventHandler apply the local change, with event_id carried in arg1.
		sendCmdResult(deviceHandler);
		if (deviceHandler >= 0) {
			Message msg = eventHandler.obtainMessage(0, event_id,event_id);
			eventHandler.sendMessage(msg);
		} 
	}
	
	private Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			// Turning on shows the current mode and clears set-temperature mode. Turning off sets
			// mode -1 and the 35 background. Both redraw the measured temperature from the last
			// status.
			if (event_id == R.id.onoff_item) {
				if (!isOpen) {
					isOpen = true;
					onoff_item.setImageResource(R.drawable.wifi_heater_off);
					setmode();
					isSettemper = false;
					setSjTemper();
				} else {
					isOpen = false;
					onoff_item.setImageResource(R.drawable.wifi_heater_on);
					sumwinmodel = -1;
					setmode();
					settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd35);
					setSjTemper();
				}
			} else if (event_id == R.id.mode_item) {
				// Cycles 0 to 1 to 2 and back to 0, and -1 stays -1. Example: custom (0) becomes
				// 1, and setmode puts the summer label in the centre.
				if (sumwinmodel == 0) {
					sumwinmodel = 1;
				} else if (sumwinmodel == 1) {
					sumwinmodel = 2;
				} else if (sumwinmodel == 2) {
					sumwinmodel = 0;
				}
				setmode();

			} else if (event_id == R.id.plus_item) {
				// Repeats the onClick limits so temper moves in step with the key that was sent:
				// 70 becomes 75, and 75 gets no further step.
				if (sumwinmodel == 0 && isSettemper && temper <= 74) {
					temper = temper + 5;
					setTemper();
				}
			} else if (event_id == R.id.minus_item) {
				if (isOpen && sumwinmodel == 0 && isSettemper && temper > 35) {
					temper = temper - 5;
					setTemper();
				}
			} else if (event_id == R.id.settemper_item) {
				if (!isSettemper) {
					isSettemper = true;
					settemper_item.setBackgroundResource(R.drawable.wifi_heater_set_green);
					settemper_item.setText(getStringText(R.string.wifi_heater_settemp_on_lable));
				} else {
					isSettemper = false;
					settemper_item.setBackgroundResource(R.drawable.wifi_heater_set_grey);
					settemper_item.setText(getStringText(R.string.wifi_heater_settemp_off_lable));
				}
			}
		}
	};

	@Override
	public void reLogin() {
		// Logs out, blocks the calling thread for one second, then logs in again with the same
		// password bytes. isLogin is not raised here, so success is shown through onLiveStatus.
		DBLog.sysout("------私下发送登录-------");
		DBLog.writeLoseMesage("------私下发送登录-------");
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
		
		// Replies are dropped while offline. The header is four 2-byte fields (start, cmd, len,
		// end) read through bytesToShort, and 16 more bytes are skipped, so the payload starts at
		// offset 24. recData must be long enough for every copy made, or System.arraycopy throws
		// IndexOutOfBoundsException.
		if (online != 0) {
			int offset = 0;
			byte[] b2 = new byte[2];
			System.arraycopy(recData, offset, b2, 0, 2);
			short start = bytesToShort(b2);
			offset += 2;
			System.arraycopy(recData, offset, b2, 0, 2);
			short cmd = bytesToShort(b2);
			offset += 2;
			System.arraycopy(recData, offset, b2, 0, 2);
			short len = bytesToShort(b2);// 内容长度
			offset += 2;
			System.arraycopy(recData, offset, b2, 0, 2);
			short end = bytesToShort(b2);
			offset += 2;
			offset += 16;
			
			DBLog.sysout("start == " + Integer.toHexString(start));
			DBLog.sysout("cmd == " + Integer.toHexString(cmd));
			DBLog.sysout("len == " + Integer.toHexString(len));
			DBLog.sysout("end == " + Integer.toHexString(end));
			DBLog.writeLoseMesage("start == " + Integer.toHexString(start));
			DBLog.writeLoseMesage("cmd == " + Integer.toHexString(cmd));
			DBLog.writeLoseMesage("len == " + Integer.toHexString(len));
			DBLog.writeLoseMesage("end == " + Integer.toHexString(end));
			// Nothing is handled unless both markers match START and END.
			if (start == START&& end == END) {
				// For heartbeat, login and set-serial replies, the first payload byte is a result,
				// and any negative value shows offline.
				if (cmd == CMD_HEART) {
					byte[] data = new byte[1];
					System.arraycopy(recData, offset, data, 0, 1);
					DBLog.sysout("params == " + data[0]);
					
					if (data[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_LOGIN) {
					byte[] data = new byte[1];
					System.arraycopy(recData, offset, data, 0, 1);
					DBLog.sysout("params == " + data[0]);
					
					// 0xfe as a byte is -2, which is also negative, so it must be tested before
					// data[0] < 0; it shows status_err_pwd_lable instead of offline.
					if (data[0] == (byte) 0xfe) {
						offlineHandler.sendEmptyMessage(1);
					} else if(data[0] < 0){
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_SET_SERIAL) {
					byte[] data = new byte[1];
					System.arraycopy(recData, offset, data, 0, 1);
					DBLog.sysout("params == " + data[0]);
					
					if(data[0] < 0){
						offlineHandler.sendEmptyMessage(0);
					}
				} else if ((cmd == CMD_SEND_SERIAL) && isLogin) {
					isLogin = false;
					onlineHandler.sendEmptyMessage(0);
				}
				// An 8-byte payload is a status frame. Only send-serial and get-serial replies
				// pass it to recvHandler, as a Message with the array in obj.
				if (len == 8) {
					// 固定8字节数据
					byte[] data = new byte[8];
					System.arraycopy(recData, offset, data, 0, 8);
					byte index0 = data[0];
					byte index1 = data[1];
					byte index2 = data[2];
					byte index3 = data[3];
					byte index4 = data[4];
					byte index5 = data[5];
					byte index6 = data[6];
					byte index7 = data[7];
					DBLog.sysout("index0==" + Integer.toHexString(index0));
					DBLog.sysout("index1==" + Integer.toHexString(index1));
					DBLog.sysout("index2==" + Integer.toHexString(index2));
					DBLog.sysout("index3==" + Integer.toHexString(index3));
					DBLog.sysout("index4==" + Integer.toHexString(index4));
					DBLog.sysout("index5==" + Integer.toHexString(index5));
					DBLog.sysout("index6==" + Integer.toHexString(index6));
					DBLog.sysout("index7==" + Integer.toHexString(index7));
					DBLog.writeLoseMesage("index0==" + Integer.toHexString(index0));
					DBLog.writeLoseMesage("index1==" + Integer.toHexString(index1));
					DBLog.writeLoseMesage("index2==" + Integer.toHexString(index2));
					DBLog.writeLoseMesage("index3==" + Integer.toHexString(index3));
					DBLog.writeLoseMesage("index4==" + Integer.toHexString(index4));
					DBLog.writeLoseMesage("index5==" + Integer.toHexString(index5));
					DBLog.writeLoseMesage("index6==" + Integer.toHexString(index6));
					DBLog.writeLoseMesage("index7==" + Integer.toHexString(index7));
					
					if(cmd == CMD_SEND_SERIAL || cmd == CMD_GET_SERIAL){
						Message msg = recvHandler.obtainMessage(0, data);
						recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	private Handler recvHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] data = (byte[])msg.obj;
			// Bytes 1 and 2 are read unsigned through getUnsignedValue, while byte 3 (mode), 4
			// (error) and 5 (measured temperature) stay signed. Frames not bounded by 0x71 and
			// 0x5a are ignored.
			byte startByte = data[0];
			int index1 = getUnsignedValue(data[1]);
			int setTemper = getUnsignedValue(data[2]);
			byte model = data[3];
			byte errData = data[4];
			byte sjTemper = data[5];
			byte reserved1 = data[6];
			byte endByte = data[7];
			if (startByte != 0x71 || endByte != 0x5a) {
				return;
			}
			// 是否故障
			if ((index1 & (0x10)) == (0x10)) {
				// When bit 0x10 of byte 1 is set, the screen goes offline and the error byte is
				// shown in upper-case hex. Example: byte 0xE1 is -31 in badCode, -31 & 0xFF is
				// 225, shown as E1.
				badCode = errData;
				offLine();
				String s = Integer.toHexString(badCode & 0xFF);
				status_item.setText(getStringText(R.string.wifi_heater_badcode_lable)+ s.toUpperCase());
			} else {
				// For a non-negative int, the hex round trip gives back the same number: 0x2d ->
				// "2d" -> 45. The water temperature is a signed byte and is taken as it is.
				temper = Integer.parseInt(Integer.toHexString(setTemper), 16);
				sjtemper = sjTemper;
				
				// With bit 0x01 clear, the heater is shown off with mode -1, and the measured
				// temperature is still drawn.
				if ((index1 & (0x01)) == 0) {
					isOpen = false;
					onoff_item.setImageResource(R.drawable.wifi_heater_on);
					set_temper_item.setText("--");
					heater_status_item.setText("");
					settemper_value_item.setBackgroundResource(R.drawable.wifi_heater_wd35);
					settemper_item.setBackgroundResource(R.drawable.wifi_heater_set_grey);
					settemper_item.setText(getStringText(R.string.wifi_heater_settemp_off_lable));
					sumwinmodel = -1;
					setmode();
					setSjTemper();
				} else {
					// With bit 0x01 set, the mode comes straight from byte 3 and the set
					// temperature is drawn. The flag checks below run in order and later ones win:
					// set-temperature mode is first cleared, then set again by bit 0x02. If bits
					// 0x04 and 0x08 are both set, the 0x08 label is the one left.
					isOpen = true;
					sumwinmodel = model;
					setmode();
					setTemper();
					onoff_item.setImageResource(R.drawable.wifi_heater_off);
					if ((index1 & (0x01)) == 1) {
						isSettemper = false;
						settemper_item.setBackgroundResource(R.drawable.wifi_heater_set_grey);
						settemper_item.setText(getStringText(R.string.wifi_heater_settemp_off_lable));
						setSjTemper();
					}
					if ((index1 & (0x02)) == (0x02)) {
						isSettemper = true;
						settemper_item.setBackgroundResource(R.drawable.wifi_heater_set_green);
						settemper_item.setText(getStringText(R.string.wifi_heater_settemp_on_lable));
					}
					if ((index1 & (0x04)) == (0x04)) {
						heater_status_item.setText(getStringText(R.string.wifi_heater_heating_lable));
					}
					if ((index1 & (0x08)) == (0x08)) {
						heater_status_item.setText(getStringText(R.string.wifi_heater_bw_lable));
					}
					if ((index1 & (0x10)) == (0x10)) {
						badCode = errData;
						offLine();
						String str = Integer.toHexString(badCode & 0xFF);
						status_item.setText(getStringText(R.string.wifi_heater_badcode_lable)+ str.toUpperCase());
					}
				}
			}
		}
	};
	
	/** 指令返回失败的处理方式 */
	private void sendCmdResult(int deviceHandler) {
		// Each listed NDT_API error code leads to offlineHandler message 0; any other negative
		// value leaves the screen as it is.
		if(deviceHandler == NDT_API.NDT_ERROR_NotInitialized){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_InvalidDataOrSize){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_InvalidDID){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_InvalidInitString){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_MemoryAllocFailed){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_HostResolveFailed){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_NoAckFromCS){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_ExceedMaxDeviceHandle){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_DeviceNotOnRecv){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_NoAckFromDevice){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_NoAckFromPushServer){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_NoPushServerKnowDevice){
			offlineHandler.sendEmptyMessage(0);
		}else if(deviceHandler == NDT_API.NDT_ERROR_UserBreak){
			offlineHandler.sendEmptyMessage(0);
		}
	}
	
	/** 设备控制设备手机是否有网络的监听broadcast网络中转Handler */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 comes from a lost network. Message 2 arrives 3 s after the receiver sees
			// Wi-Fi or mobile come up. It resets the screen, clears isConnection so a later
			// broadcast can start another relogin, raises isLogin and logs in.
			if(msg.what == 0){
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			}else if (msg.what == 2) {	//广播发生变化后发送的广播中转Handler
				DBLog.sysout("----------重新登录---------------");
				DBLog.writeLoseMesage("----------重新登录---------------");
				offLine();
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
			}
		}
	};
	
	
	/** 设备控制软件网络监听的变化广播接收器 */
	public class NetWorkChangeReveiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcast handling is serialised on broadcastLock, so only one broadcast at a time
			// can set isConnection and schedule a relogin.
			synchronized (broadcastLock) {
				// Wi-Fi is checked before mobile. Either one, while isConnection is false, calls
				// networkChange, shows connecting and posts the relogin 3 s later. isConnection
				// stays true until that relogin runs, so repeated broadcasts meanwhile do nothing.
				// isNetworkChange makes onLiveStatus delay the first heartbeat and allow one
				// relogin retry.
				if(isFrist){
					isFrist = false;
				}else{
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    			mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    			wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    			
	    			if(wifiNet.isConnected()){
	    				//wifi网络
	    				if(!isConnection){
	    					DBLog.sysout("---------UI切换网络WIFI—---------");
	    					DBLog.writeLoseMesage("---------UI切换网络WIFI—-------- -");
	    					isConnection = true;
	    					iotManager.networkChange();
	    					status_item.setText(getStringText(R.string.status_connecting_lable));
	    					mHandler.sendEmptyMessageDelayed(2, 3000);
	    					isNetworkChange = true;
	    				}
	    			}else if(mobileNet != null && mobileNet.isConnected()){
	    				//移动网络
	    				if(!isConnection){
	    					DBLog.sysout("---------UI切换网络4G—---------");
	    					DBLog.writeLoseMesage("---------UI切换网络4G—---------");
	    					isConnection = true;
	    					iotManager.networkChange();
	    					status_item.setText(getStringText(R.string.status_connecting_lable));
	    					mHandler.sendEmptyMessageDelayed(2, 3000);
	    					isNetworkChange = true;
	    				}
	    			}else{
	    				//没有网络
	    				mHandler.sendEmptyMessage(0);
	    			}
				}
			}
		}
	}
	
	
	/** 发心跳 Runnable */
	private class HeartRunnable implements Runnable{
		@Override
		public void run() {
			// Sends one heartbeat frame and posts itself again 20 s later. The chain ends through
			// removeCallbacks in offLine and onDestroy, and onLiveStatus removes it before posting
			// a fresh start.
			byte[] buffer = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			DBLog.sysout("-------发心跳--------");
			DBLog.writeLoseMesage("-------发心跳--------");
			heartHandler.postDelayed(heartRunnable, 20 * 1000);
		}
	}
	
	/** 心跳定时Handler */
	private Handler heartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	private Handler offlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 shows offline and message 1 shows status_err_pwd_lable; both then run
			// offLine.
			if(msg.what == 0){
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}else if(msg.what == 1){
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		}
	};
	
	/** 断开后重新登录延时Handler */
	private Handler onReLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clearing isNetworkChange first makes a failed result from this login go offline
			// instead of retrying again.
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
    		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		}
	};
	
	/** 登录成功Handler */
	private Handler onlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reached 1 s after a successful onLiveStatus, and on the first CMD_SEND_SERIAL reply
			// after a login.
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};

	/**
	 * Set by the network receiver and cleared by onLiveStatus or onReLoginHandler; it selects the
	 * 3 s first heartbeat and the single 5 s retry.
	 */
	private boolean isNetworkChange = false;				 	//用于重连
	/**
	 * True from a network-up broadcast until mHandler message 2 runs.
	 */
	private boolean isConnection = false;					 	//是否重新连接
    private Object broadcastLock = new Object(); 						//广播锁
    /**
     * A single instance, so removeCallbacks(heartRunnable) cancels every pending beat.
     */
    private HeartRunnable heartRunnable = new HeartRunnable(); 	//心跳

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes the screen, and onDestroy then does the cleanup and exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 温度对应图片
	 */
	private int getTemperImg(int temperNum) {
		// Maps one digit to its image; any value outside 0–9 keeps the h0 image.
		int imgid = R.drawable.h0;
		if (temperNum == 0) {
			imgid = R.drawable.h0;
		} else if (temperNum == 1) {
			imgid = R.drawable.h1;
		} else if (temperNum == 2) {
			imgid = R.drawable.h2;
		} else if (temperNum == 3) {
			imgid = R.drawable.h3;
		} else if (temperNum == 4) {
			imgid = R.drawable.h4;
		} else if (temperNum == 5) {
			imgid = R.drawable.h5;
		} else if (temperNum == 6) {
			imgid = R.drawable.h6;
		} else if (temperNum == 7) {
			imgid = R.drawable.h7;
		} else if (temperNum == 8) {
			imgid = R.drawable.h8;
		} else if (temperNum == 9) {
			imgid = R.drawable.h9;
		}
		return imgid;
	}
}
