/*
 * Shows and drives a fruit dryer through IotManager. onCreate logs in, and IotManager then reports
 * back through onLiveStatus, recvData, clickEvent and reLogin; Handlers turn those results into
 * screen updates. Each 8-byte status payload is decoded in recvHandler into the power, running,
 * unit, temperature, timer and mode fields, which setDisplay draws as digit and picture images.
 * Button taps, the popup wheels and the mode picker fill 8-byte command templates and send them
 * with sendCmd. online is set to 1 only after a successful login and gates both taps and display.
 * A connectivity receiver triggers a network change and a delayed re-login, and a heartbeat
 * repeats every 20 s while logged in.
 */
package com.zalravo.activity;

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
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.ArrayWheelAdapter;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

/**
 * 
 * 功能概要：果干机控制
 *
 */
public class WiFiFruitDryActivity extends BaseActivity implements View.OnClickListener,IotManager.IotDataChangeListener{
	
	private ImageView iv_thermo1,iv_thermo2,iv_thermo3;  //温度显示
	private ImageView iv_progress;  //温度进度条
	private ImageView iv_timer1,iv_timer2,iv_timer3,iv_timer4; //定时时间显示
	private ImageView iv_mode; //模式显示
	private ImageButton ib_ggj_start,ib_ggj_on,ib_ggj_timer,ib_ggj_thermo,ib_ggj_mode; //公共控制按钮
	private PopupWindow editWindow;
	/**
	 * 0 while offline. onClick then ignores every tap, recvData drops frames and setDisplay draws
	 * the blank offline state; only onLiveStatus sets it to 1.
	 */
	private int online;
	/**
	 * Handle reported by onLiveStatus; it is passed back to IotManager in exit and offline.
	 */
	private int deviceHandle;
	private IotManager iotManager;
	private TextView status_item;
	
	/**
	 * Command templates run from byte 0 (113) to byte 7 (90), the same markers recvHandler
	 * requires on status frames, and byte 1 selects the command. Each goes through serialCmd
	 * before sending. TIMER, TEMPERATURE and MODE are edited in place per send, so they keep the
	 * last values written.
	 */
	private byte[] ON = {113,0x01,0,0,0,0,0,90};
	private byte[] OFF = {113,0x02,0,0,0,0,0,90};
	private byte[] START_UP = {113,0x03,0,0,0,0,0,90};//启动
	private byte[] PAUSE = {113,0x04,0,0,0,0,0,90}; //暂停
	private byte[] TIMER = {113,0x05,0,0,0,0,0,90}; //设置时间
	private byte[] TEMPERATURE = {113,0x06,0,0,0,0,0,90}; //设置温度
	private byte[] MODE = {113,0x20,0,0,0,0,0,90}; //设置模式
	private byte[] TIME_OK = {113,0x00,0x00,0x01,0,0,0,90}; //定时时间设置完毕
	private byte[] TIME_CANCLE = {113,0x00,0x02,0,0,0,0,90}; //取消定时设置
	private NetWorkChangeReveiver netWorkChangeReveiver;
	
	 private NetworkInfo wifiNet;
	  private NetworkInfo mobileNet;
	  private ConnectivityManager connectivityManager;
	  /**
	   * Set in onCreate so the receiver skips its first broadcast, which this sticky action
	   * delivers right after registration.
	   */
	  private boolean isFrist=false;
	  /**
	   * True from a login call until the first CMD_SEND_SERIAL reply, which then shows the online
	   * label.
	   */
	  private boolean isLogin=false;
	  
	  /**
	   * hour, minute, temperature and mode are filled from device frames, but setModeDisplay
	   * overwrites hour, minute and temperature with the chosen mode's preset values.
	   */
	  private int hour=0;
      private int minute=0;
      private int temperature=0; //当前温度
      private int mode=0; //模式
      private int curSpeed=0;
      
      private boolean isStart=false;
      private boolean isOnoff=false;
      
      /**
       * Taken from bit 2 of the status byte, where a set bit means Fahrenheit. It picks the
       * temperature wheel labels, the step formula and the °C/°F icon.
       */
      private boolean isCelsius=true; //true为摄氏
      /**
       * 温度选择框当前选中项
       * 
       * */
      private int temper=0;
      /**
       * Index i of these eight labels stands for i*5+35 °C or i*9+95 °F, the values
       * showTemperSetWindow sends and getWdIdByNumber recognises. For example, index 3 is 50℃ or
       * 122℉.
       */
      private String[] cTemper={"35℃","40℃","45℃","50℃","55℃","60℃","65℃","70℃"};
      private String[] fTemper={"95℉","104℉","113℉","122℉","131℉","140℉","149℉","158℉"};
      private String[] cTemper1={"30","40","50","60","70","80","90","100","110","120","130","140","150",
    		  "160","170","180","190","200","210","220","230","240","250"};
      private String[] fTemper1={"90","100","120","140","160","180","200","210","230","250","270","290",
    		  "300","320","340","360","380","390","410","430","450"};
     
      /**
       * Receives the 8 payload bytes posted by recvData. Status byte bits: bit 0 is power, bit 1
       * is running, bit 2 is Fahrenheit, and bit 3 forces the temperature to -1. Byte 3 is the
       * high and byte 2 the low temperature byte, bytes 4 and 5 are the timer, and byte 6 is the
       * device mode code. Frames without 113 first and 90 last are ignored.
       */
      private  Handler recvHandler = new Handler(){
      	@Override
      	public void handleMessage(Message message) {
      		super.handleMessage(message);
      		byte[] values = (byte[]) message.obj;
      		byte start = values[0];
      		int status = getUnsignedValue(values[1]);
      		int temper = getUnsignedValue(values[2]);
		    byte t = values[3]; 
      		byte h = values[4]; //小时
      		byte m = values[5]; //分钟
      		byte r = values[6]; //模式
      		byte end = values[7];
      		if(start==113&&end == 90){
      			isOnoff = (status & 1) == 1;
          		isStart = ((status>>1) & 1) == 1;
      	  		isCelsius = ((status>>2) & 1) == 1 ? false : true;
      	  		// Example: t=0x01 and temper=0x2C give 256+44=300. A negative high byte gives a
      	  		// negative value, which setTemperatureText shows as the error pattern.
      	  		temperature = (t << 8) + temper;
      	  		if(((status>>3) & 1) == 1){
      	  			temperature = -1;
      	  		}
      			hour = h;
      			minute = m;
      			// Maps the device mode code to the picture number K of ggj_modeK, the reverse of
      			// the table in onActivityResult. For example, code 1 gives mode 9 and code 2 gives
      			// mode 1. Unknown codes give 0, which shows the default mode picture.
      			switch(r){
      			case 1:
      				mode = 9;
      				break;
      			case 2:
      				mode = 1;
      				break;
      			case 3:
      				mode = 4;
      				break;
      			case 4:
      				mode = 10;
      				break;
      			case 5:
      				mode = 5;
      				break;
      			case 6:
      				mode = 8;
      				break;
      			case 7:
      				mode = 6;
      				break;
      			case 8:
      				mode = 7;
      				break;
      			case 9:
      				mode = 2;
      				break;
      			case 10:
      				mode = 3;
      				break;
      				default:mode=0;break;
      			}
      			setDisplay();
      		}
      	}
      };
      
      
      /**
       * Posted by reLogin. It marks the device offline, clears the running, power and timer state,
       * and shows the connecting label while the login is retried.
       */
      private Handler reloginHandle=new Handler(){
    	  @Override
    	  public void handleMessage(Message msg) {
    		  super.handleMessage(msg);
    		  online=0;
    		  clearnM();
     		  Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed1);
     		  drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
     		  isOnoff=false;
    		  curSpeed=0;
    		  hour=0;
    		  minute=0;
    		  status_item.setText(getStringText(R.string.status_connecting_lable));
    	  }
      };
      
      /**
       * Posted on heartHandler by onLiveStatus, it reposts itself every 20 s. offLine and
       * onDestroy remove it.
       */
      private HeartRunnable heartRunnable=new HeartRunnable();
      private Handler heartHandler=new Handler(){
    	  @Override
    	  public void handleMessage(Message msg) {
    		  super.handleMessage(msg);
    	  }
      };
      
      /**
       * what 0 shows the offline label and what 1 the password-error label; both then run offLine.
       * what 1 comes from a -200 login handle or a -2 login reply.
       */
      private Handler offlineHandler=new Handler(){
    	  @Override
    	  public void handleMessage(Message msg) {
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
      /**
       * Sent 5 s after a login fails during a network change. It clears isNetworkChange before
       * logging in again, so a second failure takes the offline path in onLiveStatus instead of
       * retrying.
       */
      private Handler onReLoginHandler=new Handler(){
    	  @Override
    	  public void handleMessage(Message msg) {
    		  super.handleMessage(msg);
    		  isNetworkChange=false;
    		  status_item.setText(getStringText(R.string.status_connecting_lable));
  			  isLogin=true;
  			  iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
    	  }
      };
      
      /**
       * Shows the online label. It is sent 1 s after a successful login and on the first
       * CMD_SEND_SERIAL reply after a login.
       */
      private Handler onlineHandler=new Handler(){
    	  @Override
    	  public void handleMessage(Message msg) {
    		  super.handleMessage(msg);
    		  status_item.setText(getStringText(R.string.status_online_lable));
    	  }
      };

      	/**
      	 * Receives the view id passed to sendCmd, in arg1, for each send that clickEvent reports
      	 * as non-negative.
      	 */
      	private Handler eventHandler = new Handler(){
      		@Override
      		public void handleMessage(Message msg) {
      			super.handleMessage(msg);
      			int eventId = msg.arg1;
      		}
      	};
      	
      	/**
      	 * what 0 shows the no-network label and marks the device offline. what 2 is queued by the
      	 * receiver 6 s after a network change; it clears isConnection so later changes are handled
      	 * again, then logs in.
      	 */
      	private Handler mHandler=new Handler(){
        	  @Override
        	  public void handleMessage(Message msg) {
        		  super.handleMessage(msg);
        		  if(msg.what==0){
        			  online=0;
        			  status_item.setText(getStringText(R.string.status_no_net_lable));
        		  }else if(msg.what==2){  //网络切换完成
        			  DBLog.sysout("----------重新登录---------------");
        			  isConnection=false;
        			  status_item.setText(getStringText(R.string.status_connecting_lable));
        			  isLogin=true;
          			  iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
        		  }
        	  }
          };
          
          
      	/**
      	 * isNetworkChange makes onLiveStatus delay the first heartbeat by 3 s and retry a failed
      	 * login after 5 s. It is cleared after a success and by onReLoginHandler.
      	 */
      	private boolean isNetworkChange=false;
      	private boolean isConnection=false;
      	/**
      	 * Serialises onReceive so the isFrist and isConnection checks and updates happen as one
      	 * step.
      	 */
      	private Object broadcastLock=new Object();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_fruit_dry_screen);
		// initView ends with setDisplay while online is still 0, which draws the offline state
		// without using model, so it can run before model is read.
		initView();
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		// The listener is registered before login, so the onLiveStatus result of that login
		// reaches this activity.
		iotManager.registerListener(this);
		isLogin=true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		
		// Set before the receiver is registered, so the broadcast delivered on registration is the
		// one skipped.
		isFrist=true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);  
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iotManager.exit(model.getDid(), deviceHandle, this);
		// Removes the pending heartbeat and the queued re-login messages so they do not run
		// IotManager calls after the activity is gone.
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
		unregisterReceiver(netWorkChangeReveiver);
	}
	
	/** 接收从设置界面返回的值*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2 is the mode picker. Its result code carries the drawable id of the chosen mode
		// picture rather than RESULT_OK, so only positive codes are handled.
		if(requestCode == 2 && resultCode > 0){
			iv_mode.setImageResource(resultCode);
			// code is the device's mode number; mode stays the picture number K of ggj_modeK.
			int code;
			// Example: ggj_mode4 sends device code 3, and a later frame with r=3 maps back to mode
			// 4 in recvHandler.
			switch (resultCode) {
			case R.drawable.ggj_mode1:
				code = 2;
				mode = 1;
				break;
			case R.drawable.ggj_mode10:
				code = 4;
				mode = 10;
				break;
			case R.drawable.ggj_mode2:
				code = 9;
				mode = 2;
				break;
			case R.drawable.ggj_mode3:
				code = 10;
				mode = 3;
				break;
			case R.drawable.ggj_mode4:
				code = 3;
				mode = 4;
				break;
			case R.drawable.ggj_mode5:
				code = 5;
				mode = 5;
				break;
			case R.drawable.ggj_mode6:
				code = 7;
				mode = 6;
				break;
			case R.drawable.ggj_mode7:
				code = 8;
				mode = 7;
				break;
			case R.drawable.ggj_mode8:
				code = 6;
				mode = 8;
				break;
			case R.drawable.ggj_mode9:
				code = 1;
				mode = 9;
				break;
			default:
				code = 0;
				mode = 0;
				break;
			}
			// MODE is also edited in place. Byte 2 carries the device's mode number.
			MODE[2] = (byte) code;
			// R.id.iv_mode is the id that clickEvent later gets back for this send.
			iotManager.sendCmd(model.getDid(), serialCmd(MODE), R.id.iv_mode);
			// Along with the picture, this loads the mode's preset hour, minute and temperature
			// into the fields.
			setModeDisplay(mode);
		}
	}

	private void initView(){
		initSettingHeaderView();
		setTitleText(getString(R.string.wifi_dry_fruit_lable));
		status_item=(TextView)findViewById(R.id.status_item);
		iv_thermo1 = (ImageView) findViewById(R.id.iv_thermo1); 
		iv_thermo2 = (ImageView) findViewById(R.id.iv_thermo2);
		iv_thermo3 = (ImageView) findViewById(R.id.iv_thermo3);
		iv_progress = (ImageView) findViewById(R.id.iv_progress);
		iv_mode = (ImageView) findViewById(R.id.iv_mode);

		iv_timer1 = (ImageView) findViewById(R.id.iv_timer1);
		iv_timer2 = (ImageView) findViewById(R.id.iv_timer2);
		iv_timer3 = (ImageView) findViewById(R.id.iv_timer3);
		iv_timer4 = (ImageView) findViewById(R.id.iv_timer4);
		
		ib_ggj_start = (ImageButton) findViewById(R.id.ib_ggj_start);
		ib_ggj_start.setOnClickListener(this);
		ib_ggj_on = (ImageButton) findViewById(R.id.ib_ggj_on);
		ib_ggj_on.setOnClickListener(this);
		ib_ggj_timer = (ImageButton) findViewById(R.id.ib_ggj_timer);
		ib_ggj_timer.setOnClickListener(this);
		ib_ggj_thermo = (ImageButton) findViewById(R.id.ib_ggj_thermo);
		ib_ggj_thermo.setOnClickListener(this);
		ib_ggj_mode = (ImageButton) findViewById(R.id.ib_ggj_mode);
		ib_ggj_mode.setOnClickListener(this);
		setDisplay();
	}

	@Override
	protected void function() {
		// Opens the device settings screen with request code 1, which onActivityResult does not
		// handle.
		Intent intent = new Intent(this,SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	/** 重置启动状态*/
	private void clearnM() {
		// Only the running flag is reset here; callers clear power and timer fields themselves.
		isStart = false;
	}
	
	/**
	 * 根据数字获取时间拼图图片ID
	 * @param num
	 * @return
	 */
	private int getDigitIdByNumber(int num){
		// Any number outside 0–9 returns 0 instead of a drawable id.
		int digit = 0;
		switch (num) {
		case 0:
			digit = R.drawable.digit0;
			break;
		case 1:
			digit = R.drawable.digit1;
			break;
		case 2:
			digit = R.drawable.digit2;
			break;
		case 3:
			digit = R.drawable.digit3;
			break;
		case 4:
			digit = R.drawable.digit4;
			break;
		case 5:
			digit = R.drawable.digit5;
			break;
		case 6:
			digit = R.drawable.digit6;
			break;
		case 7:
			digit = R.drawable.digit7;
			break;
		case 8:
			digit = R.drawable.digit8;
			break;
		case 9:
			digit = R.drawable.digit9;
			break;
		default:
			break;
		}
		
		return digit;
	}
	
	/**
	 * Maps the eight preset temperatures of the current unit to progress pictures 1–8. Any other
	 * value, including 0 and -1, gives ggj_wd0. For example, 50 °C and 122 °F both give ggj_wd4.
	 */
	private int getWdIdByNumber(int num) {
		int digit = R.drawable.ggj_wd0;
		if(isCelsius) {
			//摄氏温度
			switch(num) {
			case 35:
				digit = R.drawable.ggj_wd1;
				break;
			case 40:
				digit = R.drawable.ggj_wd2;
				break;
			case 45: 
				digit = R.drawable.ggj_wd3;
				break;
			case 50:
				digit = R.drawable.ggj_wd4;
				break;
			case 55:
				digit = R.drawable.ggj_wd5;
				break;
			case 60:
				digit = R.drawable.ggj_wd6;
				break;
			case 65:
				digit = R.drawable.ggj_wd7;
				break;
			case 70:
				digit = R.drawable.ggj_wd8;
				break;
			default:
				break;
			}
			
		} else {
			//华氏温度
			switch(num) {
			case 95:
				digit = R.drawable.ggj_wd1;
				break;
			case 104:
				digit = R.drawable.ggj_wd2;
				break;
			case 113: 
				digit = R.drawable.ggj_wd3;
				break;
			case 122:
				digit = R.drawable.ggj_wd4;
				break;
			case 131:
				digit = R.drawable.ggj_wd5;
				break;
			case 140:
				digit = R.drawable.ggj_wd6;
				break;
			case 149:
				digit = R.drawable.ggj_wd7;
				break;
			case 158:
				digit = R.drawable.ggj_wd8;
				break;
			default:
				break;
			}
		}
		
		return digit;
	}
  
	 /**
     * 定时时间
     * @param hour
     * @param min
     */
    private void setTimerText(int hour ,int min){
    
		// Two digits per field. For example, 8 h 30 min shows 0,8,3,0. Values of 100 or more give
		// a tens digit above 9, which has no picture.
		iv_timer1.setImageResource(getDigitIdByNumber(hour/10));
		iv_timer2.setImageResource(getDigitIdByNumber(hour%10));
		iv_timer3.setImageResource(getDigitIdByNumber(min/10));
		iv_timer4.setImageResource(getDigitIdByNumber(min%10));
    }
    
    /**
     * 温度显示
     * @param temperature
     */
    private void setTemperatureText(int temperature) {
    	// A negative value comes from status bit 3 or a negative high byte and is shown as E r r,
    	// with the empty progress picture.
    	if(temperature < 0) {
    		iv_thermo1.setImageResource(R.drawable.z_e); //显示E
    		iv_thermo2.setImageResource(R.drawable.z_r);
    		iv_thermo3.setImageResource(R.drawable.z_r);
    		iv_progress.setImageResource(getWdIdByNumber(temperature));
    	} else {
    		// Three digits. For example, 122 shows 1,2,2. At 1000 or more the hundreds digit
    		// exceeds 9 and gets no picture.
    		iv_thermo1.setImageResource(getDigitIdByNumber(temperature/100));
    		iv_thermo2.setImageResource(getDigitIdByNumber((temperature%100)/10));
    		iv_thermo3.setImageResource(getDigitIdByNumber((temperature%10)));
    		iv_progress.setImageResource(getWdIdByNumber(temperature)); //温度进度条
    	}
	}
    
    /**
     * Mode K selects picture ggj_modeK and loads preset values; for example, mode 4 sets 16:00 and
     * 50. Mode 0 and unknown values show the default picture and leave the fields unchanged.
     */
    private void setModeDisplay(int mode) {
    	int modeId = 0;
    	switch(mode) {
    	case 1:
    		hour = 12;
    		minute = 0;
    		temperature = 50;
    		modeId = R.drawable.ggj_mode1;
    		break;
    	case 2:
    		hour = 10;
    		minute = 0;
    		temperature = 40;
    		modeId = R.drawable.ggj_mode2;
    		break;
    	case 3:
    		hour = 8;
    		minute = 0;
    		temperature = 40;
    		modeId = R.drawable.ggj_mode3;
    		break;
    	case 4:
    		hour = 16;
    		minute = 0;
    		temperature = 50;
    		modeId = R.drawable.ggj_mode4;
    		break;
    	case 5:
    		hour = 6;
    		minute = 0;
    		temperature = 50;
    		modeId = R.drawable.ggj_mode5;
    		break;
    	case 6:
    		hour = 7;
    		minute = 0;
    		temperature = 70;
    		modeId = R.drawable.ggj_mode6; 
    		break;
    	case 7:
    		hour = 9;
    		minute = 0;
    		temperature = 70;
    		modeId = R.drawable.ggj_mode7;
    		break;
    	case 8:
    		hour = 10;
    		minute = 0;
    		temperature = 60;
    		modeId = R.drawable.ggj_mode8;
    		break;
    	case 9:
    		hour = 8;
    		minute = 0;
    		temperature = 50;
    		modeId = R.drawable.ggj_mode9;
    		break;
    	case 10:
    		hour = 10;
    		minute = 0;
    		temperature = 50;
    		modeId = R.drawable.ggj_mode10;
    		break;
    	default:
    		modeId = R.drawable.ggj_mode_default;
    		break;
    	}
    	
    	if(modeId > 0) {
    		iv_mode.setImageResource(modeId);
    	}
    }
    private void setDisplay(){
    	// Offline: only the power button shows its on picture and power-on label; the other
    	// buttons are off, readings are zero and both unit icons are hidden.
    	if(online==0){
    		ib_ggj_on.setBackgroundResource(R.drawable.ggj_start_on);
    		((TextView) findViewById(R.id.tv_power)).setText(R.string.ggj_power_on);
			ib_ggj_start.setBackgroundResource(R.drawable.ggj_start_off);
			ib_ggj_timer.setBackgroundResource(R.drawable.ggj_timer_off);
			ib_ggj_thermo.setBackgroundResource(R.drawable.ggj_thermo_off);
			ib_ggj_mode.setBackgroundResource(R.drawable.ggj_mode_off);
			setTemperatureText(0);
			setTimerText(0, 0);
			((ImageView) findViewById(R.id.iv_c)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.iv_f)).setVisibility(View.GONE);
    	} else {
    		if(isOnoff) {
    			ib_ggj_on.setBackgroundResource(R.drawable.ggj_start_on);
        		((TextView) findViewById(R.id.tv_power)).setText(R.string.ggj_power_off);
        		ib_ggj_mode.setBackgroundResource(R.drawable.ggj_mode_on);
        		
        		// Start, timer and temperature buttons look active only while running, matching
        		// the isStart checks in onClick.
        		if(isStart) {
        			ib_ggj_start.setBackgroundResource(R.drawable.ggj_start_on);
        			ib_ggj_timer.setBackgroundResource(R.drawable.ggj_timer_on);
        			ib_ggj_thermo.setBackgroundResource(R.drawable.ggj_thermo_on);
        		} else {
        			ib_ggj_start.setBackgroundResource(R.drawable.ggj_start_off);
        			ib_ggj_timer.setBackgroundResource(R.drawable.ggj_timer_off);
        			ib_ggj_thermo.setBackgroundResource(R.drawable.ggj_thermo_off);
        		}
        		setTemperatureText(temperature);
        		if(isCelsius) {
        			((ImageView) findViewById(R.id.iv_c)).setVisibility(View.VISIBLE);
        			((ImageView) findViewById(R.id.iv_f)).setVisibility(View.INVISIBLE);
        		} else {
        			((ImageView) findViewById(R.id.iv_c)).setVisibility(View.INVISIBLE);
        			((ImageView) findViewById(R.id.iv_f)).setVisibility(View.VISIBLE);
        		}
    			setTimerText(hour, minute);
    			// Runs after temperature and timer are drawn because it overwrites those fields
    			// with the mode's presets; the screen keeps the device values until the next
    			// frame.
    			setModeDisplay(mode);
    		} else {
    			ib_ggj_on.setBackgroundResource(R.drawable.ggj_start_on);
        		((TextView) findViewById(R.id.tv_power)).setText(R.string.ggj_power_on);
        		ib_ggj_timer.setBackgroundResource(R.drawable.ggj_timer_off);
        		ib_ggj_thermo.setBackgroundResource(R.drawable.ggj_thermo_off);
        		ib_ggj_mode.setBackgroundResource(R.drawable.ggj_mode_off);
        		ib_ggj_start.setBackgroundResource(R.drawable.ggj_start_off);
        		setTemperatureText(0);
        		((ImageView) findViewById(R.id.iv_c)).setVisibility(View.GONE);
    			((ImageView) findViewById(R.id.iv_f)).setVisibility(View.GONE);
    			setTimerText(0, 0);
    			// Still called while powered off, so the mode picture stays shown and the preset
    			// values are loaded into the fields, though the readings show zero.
    			setModeDisplay(mode);
    		}
    	}
    }
    
    private void showTimeSetWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancle_item = (TextView)view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView)view.findViewById(R.id.done_item);
		final WheelView hour_item=(WheelView)view.findViewById(R.id.hour_item);
		final WheelView min_item=(WheelView)view.findViewById(R.id.min_item);
		
		// Hour wheel is 0–19 and minute wheel 0–30. Both start at 0, so the current hour and
		// minute double as item indexes.
		NumericWheelAdapter adapter=new NumericWheelAdapter(this, 0, 19);
		adapter.setLabel(" "+getStringText(R.string.wifi_led_hour_lable));
		adapter.setTextColor(getResources().getColor(R.color.color_black));
		adapter.setTextSize(26);
		hour_item.setViewAdapter(adapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);
		
		adapter= new NumericWheelAdapter(this,0,30);
		adapter.setLabel(" "+getStringText(R.string.wifi_led_min_lable));
		adapter.setTextColor(getResources().getColor(R.color.color_black));
		adapter.setTextSize(26);
		min_item.setViewAdapter(adapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);
		
		editWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));  
		editWindow.showAtLocation(ib_ggj_timer, Gravity.BOTTOM, 0, 0);
		
		cancle_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}
				// Cancel only resets the local timer fields; nothing is sent, and the screen keeps
				// its digits until the next setDisplay.
				hour=0;
				minute=0;
			}
		});
		
		done_item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hour=hour_item.getCurrentItem();
				minute=min_item.getCurrentItem();
				
				// 0 h 0 min is rejected with a toast and no command is sent.
				if(hour == 0 && minute == 0){
					if(editWindow.isShowing()){
						editWindow.dismiss();
					}
					showToast(getStringText(R.string.wifi_led_timeset_toast)); 
				} else {
				
					if(editWindow.isShowing()){
						editWindow.dismiss();
					}
					// Bytes 2 and 3 carry hour and minute. For example, 8 h 30 min gives
					// {113,5,8,30,0,0,0,90} before serialCmd.
					TIMER[2] = (byte) hour;
					TIMER[3] = (byte) minute;
					byte[] data = serialCmd(TIMER);
					iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				}
			}
		});
    }

    private void showTemperSetWindow() {
    	// Reuses the time-set layout; the hour wheel is hidden and the minute wheel lists the
    	// eight temperature labels.
    	View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancle_item = (TextView)view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView)view.findViewById(R.id.done_item);
		final WheelView hour_item=(WheelView)view.findViewById(R.id.hour_item);
		final WheelView min_item=(WheelView)view.findViewById(R.id.min_item);
		hour_item.setVisibility(View.GONE);

		ArrayWheelAdapter<String> adapter = null;
		if(isCelsius)
			adapter=new ArrayWheelAdapter<String>(this, cTemper);
		else
			adapter=new ArrayWheelAdapter<String>(this, fTemper);
		adapter.setTextColor(getResources().getColor(R.color.color_black));
		adapter.setTextSize(26);
		min_item.setViewAdapter(adapter);
		min_item.setCyclic(true);
		// temper is the last index picked here, not derived from the device's current temperature.
		min_item.setCurrentItem(temper);
		
		editWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));  
		editWindow.showAtLocation(ib_ggj_timer, Gravity.BOTTOM, 0, 0);
		
		cancle_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}
			}
		});
		
		done_item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				temper = min_item.getCurrentItem();
				int curTemper = 0;
				if(isCelsius) {
					// Index to value: Celsius index 3 gives 3*5+35=50, and Fahrenheit index 3
					// gives 3*9+95=122.
					curTemper = temper*5+35;
				} else {
					curTemper = temper*9+95;
				}
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}
				// The cast keeps the low 8 bits, so 158 °F goes out as 0x9E. Byte 3 stays 0.
				TEMPERATURE[2] = (byte) curTemper;
				byte[] data = serialCmd(TEMPERATURE);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				if(isCelsius) {
					int offset = temper + 5;
				} else {
					int offset = temper + 2;
				}
			}
		});
    }
    
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Power toggles according to the last reported isOnoff. The state itself changes only when
		// a status frame arrives.
		if(online != 0) {
			if(id == R.id.ib_ggj_on){ //开关机
				if(isOnoff) {
					byte data[] = serialCmd(OFF);
					iotManager.sendCmd(model.getDid(), data, R.id.ib_ggj_on);
				} else {
					byte[] data = serialCmd(ON);
					iotManager.sendCmd(model.getDid(), data, R.id.ib_ggj_on);
				}
			} 
			// Other buttons need power on. Timer and temperature also need the dryer running,
			// while the mode picker only needs power.
			if(isOnoff) {
				if(id == R.id.ib_ggj_start) { //启停
					if(isStart) { //暂停
						byte[] data = serialCmd(PAUSE);
						iotManager.sendCmd(model.getDid(), data, R.id.ib_ggj_start);
					} else { //启动
						byte[] data = serialCmd(START_UP);
						iotManager.sendCmd(model.getDid(), data, R.id.ib_ggj_start);
					}
				} else if(id == R.id.ib_ggj_timer) { //定时器
					if(isStart)
						showTimeSetWindow();
				} else if(id == R.id.ib_ggj_thermo) { //温度
					if(isStart)
						showTemperSetWindow();
				} else if(id == R.id.ib_ggj_mode) { //模式
					Intent intent = new Intent(this, WiFiFruitDryModeSetActivity.class);
					intent.putExtra("model", model);
					startActivityForResult(intent, 2);
				}
			}
		}
	}


	
	private void offLine(){
		// Stops the heartbeat, tells IotManager the device is offline and clears the local state.
		// It does not redraw the screen itself.
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online=0;
		Drawable drawable = getResources().getDrawable(R.drawable.wifi_led_speed1);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		curSpeed=0;
		clearnM();
		isOnoff=false;
		hour=0;
		minute=0;
	}
	
	 /** 是否登录成功*/
	@Override
	public void onLiveStatus(int deviceHandler) {
		// Login result: a handle of 0 or more is success; -200 leads to the password-error path,
		// and other values retry after 5 s during a network change or go offline. With neither
		// Wi-Fi nor mobile connected, only the no-network message is sent.
		deviceHandle = deviceHandler;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) ;
		wifiNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifiNet.isConnected() || (mobileNet != null && mobileNet.isConnected())){
			if(deviceHandler>=0){
				
					DBLog.sysout("------------登录成功-----------------");
					online=1;
					onlineHandler.sendEmptyMessageDelayed(0, 1000);
					// The old callback is removed first so only one heartbeat chain runs. The
					// first beat comes 3 s after a network change and 1 s otherwise.
					heartHandler.removeCallbacks(heartRunnable);
					if(isNetworkChange){
						heartHandler.postDelayed(heartRunnable, 3000);
					}else{
						heartHandler.postDelayed(heartRunnable, 1000);
					}
					isNetworkChange=false;
					
			}else if(deviceHandler==-200){
				offlineHandler.sendEmptyMessage(1);
			}else{
				if(isNetworkChange){
					onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
				}else{
					status_item.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}
			}
		}else{
			mHandler.sendEmptyMessage(0);
		}
	}

	/** 发送数据是否成功*/
	@Override
	public void clickEvent(int code, int id) {
		// The NDT error codes listed in sendCmdResult take the device offline. Non-negative codes
		// pass the sendCmd id on to eventHandler.
		sendCmdResult(code);
		if(code>=0){
			Message msg = eventHandler.obtainMessage(0,id, id);
			eventHandler.sendMessage(msg);
		}
	}

	@Override
	public void reLogin() {
		// Resets the UI through reloginHandle, logs out, then blocks the calling thread for 1 s
		// before logging in again.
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

	@Override
	public void recvData(byte[] data) {
		// Header: start, cmd, len and end are 2-byte fields at offsets 0, 2, 4 and 6. The next 16
		// bytes are skipped, so the payload starts at offset 24. Frames are dropped while offline.
		if(online!=0){
			// 解析报文头
			int position=0;
			byte[] params=new byte[2];
			System.arraycopy(data, position, params, 0, 2);
			short startCode=bytesToShort(params);
			position+=2;
			
			 System.arraycopy(data,position, params, 0, 2);
			 short cmd=bytesToShort(params);
			 position+=2;
			 
			 System.arraycopy(data,position, params, 0, 2);
			 short len=bytesToShort(params);
			 position+=2;
			 
			System.arraycopy(data,position, params, 0, 2);
			short endCode=bytesToShort(params);
			position+=2;
			
			position+=16;
			DBLog.sysout("start == "+Integer.toHexString(startCode));
			DBLog.sysout("cmd == "+Integer.toHexString(cmd));
			DBLog.sysout("len == "+Integer.toHexString(len));
			DBLog.sysout("end == "+Integer.toHexString(endCode));
			if(startCode==START&&endCode==END){
				// For CMD_HEART, a negative first payload byte means the heartbeat failed, so the device
				// is taken offline.
				if(cmd==CMD_HEART){
					params=new byte[1];
					System.arraycopy(data,position, params, 0, 1);
					DBLog.sysout("params == "+params[0]);
					if(params[0]>=0){
						DBLog.sysout("--------接收心跳数据-----");
					}else{
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd==CMD_LOGIN){
					params=new byte[1];
					System.arraycopy(data,position, params, 0, 1);
					DBLog.sysout("params == "+params[0]);
					// A -2 login reply shows the password error; any other negative reply goes
					// offline.
					if(params[0]==-2){
						offlineHandler.sendEmptyMessage(1);
					}else if(params[0]<0){
						offlineHandler.sendEmptyMessage(0);
					}
				}
				else if(cmd==CMD_SET_SERIAL){
					params=new byte[1];
					System.arraycopy(data,position, params, 0, 1);
					DBLog.sysout("params == "+params[0]);
					if(params[0]<0){
						offlineHandler.sendEmptyMessage(0);
					}
				}else if(cmd ==CMD_SEND_SERIAL && isLogin){
					isLogin=false;
					onlineHandler.sendEmptyMessage(0);
				}
				// Any command with len 8 is handled as a status frame, so data must hold at least
				// 32 bytes or arraycopy throws. A fresh array is copied so each message owns its
				// bytes, and recvHandler checks the 113/90 markers.
				if(len==8){
					params = new byte[len];
					System.arraycopy(data,position,params,0,len);		
					byte start = params[0];
					byte status = params[1];
					byte temper = params[2];
					byte t = params[3]; 
		      		byte h = params[4]; //小时
		      		byte m = params[5]; //分钟
		      		byte r = params[6]; //模式
		      		byte end = params[7];

					DBLog.sysout("index0=="+Integer.toHexString(start));
					DBLog.sysout("index1=="+Integer.toHexString(status));
					DBLog.sysout("index2=="+Integer.toHexString(temper));
					DBLog.sysout("index3=="+Integer.toHexString(t));
					DBLog.sysout("index4=="+Integer.toHexString(h));
					DBLog.sysout("index5=="+Integer.toHexString(m));
					DBLog.sysout("index6=="+Integer.toHexString(r));
					DBLog.sysout("index7=="+Integer.toHexString(end));
					
					Message msg = recvHandler.obtainMessage(0, params);
					recvHandler.sendMessage(msg);
				}
				
				
				
			}
		}
	}

	private class HeartRunnable implements Runnable{
		@Override
		public void run() {
			// Builds the heartbeat with heartCmd and sends it, then reschedules itself; offLine or
			// onDestroy must remove it to stop the loop.
			byte[] buffer = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer,123456789);
			
			heartHandler.postDelayed(heartRunnable, 20*1000);//20秒
		}
	}
	
	private void sendCmdResult(int code){
		// Only the NDT_API error codes listed here take the device offline; any other code,
		// including other negative values, is ignored.
		if(code==NDT_API.NDT_ERROR_NotInitialized){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_InvalidDataOrSize){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_InvalidDID){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_InvalidInitString){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_MemoryAllocFailed){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_HostResolveFailed){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_NoAckFromCS){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_ExceedMaxDeviceHandle){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_DeviceNotOnRecv){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_NoAckFromDevice){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_NoAckFromPushServer){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_NoPushServerKnowDevice){
			offlineHandler.sendEmptyMessage(0);
		}else if(code==NDT_API.NDT_ERROR_UserBreak){
			offlineHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Reacts to connectivity changes after the first broadcast. Wi-Fi is checked before mobile
	 * data, and both take the same re-login path; with neither connected it shows the no-network
	 * label.
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver {  
	        
	        public NetWorkChangeReveiver() {  
	              
	       }
	        
	        @Override    
	       public void onReceive(Context context, Intent intent) {  
	    	   synchronized (broadcastLock) {
	    		    if(isFrist){
	    		    	isFrist=false;
	    		    }else{
	    				    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    				mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) ;
		    				wifiNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		    				if(wifiNet.isConnected()){
		    					// isConnection stays set until mHandler what 2 starts the login,
		    					// 6 s later, once the stopped receiver's 5 s read has ended, so a
		    					// burst of broadcasts starts one re-login.
		    					if(!isConnection){
		    						DBLog.sysout("---------UI切换网络WIFI—---------");
		    						isConnection=true;
								     iotManager.networkChange();
								     status_item.setText(getStringText(R.string.status_connecting_lable));
									 mHandler.sendEmptyMessageDelayed(2, 6*1000);
									 isNetworkChange=true;
		    					}
							}else if(mobileNet != null && mobileNet.isConnected()){
								if(!isConnection){
									DBLog.sysout("---------UI切换网络4G—---------");
									isConnection=true;
								     iotManager.networkChange();
								     status_item.setText(getStringText(R.string.status_connecting_lable));
									 mHandler.sendEmptyMessageDelayed(2, 6*1000);
									 isNetworkChange=true;
								}
									                          
							}else{
								 // No network leaves isConnection unchanged, so a pending
								 // re-login, if any, still runs.
								 mHandler.sendEmptyMessage(0);
							}  
	    		   }
			}  
	       }  
	}  
}
