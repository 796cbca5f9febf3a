/*
 * Drives a remote control screen for one networked oven: it logs in through IotManager with the
 * DeviceModel passed in the intent, keeps the link alive with a 20-second heartbeat, and logs in
 * again when connectivity broadcasts show a network returning. Taps in onClick build 8-byte
 * commands from the byte templates and send them tagged with a view id, and clickEvent feeds that
 * id back through eventHandler to update local state. Status frames arriving in recvData are
 * unpacked and handed to recvHandler, which redraws every indicator and recomputes the isOpt flags
 * that decide which taps onClick acts on. The Handler fields move work onto the looper the
 * activity was created on, and offLine resets the display whenever the link is lost.
 */
package com.zalravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.R;
import com.zalravo.adapter.OvenMenuAdapter;
import com.zalravo.component.wheelview.OnWheelScrollListener;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.ArrayWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.model.OvenMenuModel;
import com.zalravo.util.DBLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 联网电烤箱控制界面。
 */
public class WifiElectricOvenActivity1 extends BaseActivity implements OnClickListener, IotManager.IotDataChangeListener {
	
	/**
	 * Hundreds digit of the temperature readout; t1_item and t0_item hold the tens and units, and
	 * all three are filled by showTemperNumView.
	 */
	private ImageView t2_item = null;
	private ImageView t1_item = null;
	/** 温度显示 */
	private ImageView t0_item = null;
	
	/**
	 * Unit indicators: recvHandler shows c_itme pressed and f_item normal when isCF is false, and
	 * the reverse when it is true.
	 */
	private ImageView c_itme = null;
	private ImageView f_item = null;
	
	/**
	 * Tens and units digits of the time readout, filled by showPresetTimeNumView and overwritten
	 * with an E code when status byte 5 bit 0x08 or 0x04 is set.
	 */
	private ImageView c1_item = null;
	private ImageView c0_item = null;
	
	/**
	 * Hour or minute icon beside the time digits; it is hidden while an E code is shown.
	 */
	private ImageView time_type_item = null;
	
	/**
	 * speed_ani_item plays the speed animation chosen from speedTab, while speed_level_item shows
	 * speedTab as a single digit image.
	 */
	private ImageView speed_ani_item = null;
	private ImageView speed_level_item = null;
	/**
	 * Temperature background, set from getWdResId with an index derived from the temperature wheel
	 * position or from the status frame.
	 */
	private FrameLayout wd_bg_item = null;
	
	/** 电机状态（开关） */
	private ImageView zd_item = null;
	
	/** 开关机 */
	private ImageView onoff_item = null;
	/**
	 * These image buttons are wired to onClick in initActivity; type_item only shows the icon of
	 * the current menu.
	 */
	private ImageView type_item = null;
	private ImageView preset_item = null;
	private ImageView speed_item = null;
	private ImageView menu_item = null;
	private TextView start_item = null;
	private ImageView time_set_item = null;
	private ImageView temper_set_item = null;
	private ImageView title_img_item = null;
	
	/**
	 * Connection status label, rewritten by the network, login and offline handlers.
	 */
	private TextView status_item = null;
	
	/**
	 * Refreshed by onLiveStatus and by the receiver each time they check whether Wi-Fi or mobile
	 * data is connected.
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private NetWorkChangeReveiver netWorkChangeReveiver;
	
	/**
	 * 1 once onLiveStatus reports a non-negative handle, 0 otherwise; while it is 0, onClick
	 * ignores every tap and recvData drops every frame.
	 */
	private int online;
	
	/**
	 * Shared by the menu, preset, time and temperature popups; each show replaces the reference,
	 * so a done or cancel listener acts on whichever window was opened last.
	 */
	private PopupWindow editWindow;
	
	/**
	 * Command templates handed to serialCmd. Each is 8 bytes starting with 0x71 and ending with
	 * 0x5a, the same bytes recvHandler requires at the ends of a status frame. Where a payload is
	 * needed, bytes 2 and 3 are written into the array in place before sending, so those values
	 * stay in the array between sends.
	 */
	private byte[] on = {0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	private byte[] off = {0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	
	private byte[] temper_set = {0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	private byte[] time_set = {0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	private byte[] zd_set = {0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	private byte[] preset_set = {0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	private byte[] speed_set = {0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	
	private byte[] start_work = {0x71, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	private byte[] pause_work = {0x71, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	private byte[] menu = {0x71, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a};
	
	/**
	 * Makes the receiver skip its first delivery, the sticky connectivity state handed over right
	 * after registerReceiver in onCreate.
	 */
	private boolean isFrist = false;
	/**
	 * Set before each login call and cleared by the first CMD_SEND_SERIAL frame, which then
	 * switches the status label to online.
	 */
	private boolean isLogin = false;
	/**
	 * Obtained from IotManager.getIotManager; this activity registers itself with it as the data
	 * listener.
	 */
	private IotManager iotManager;
	/**
	 * Handle from the last onLiveStatus call, passed back to iotManager.offline and
	 * iotManager.exit.
	 */
	private int deviceHandle;
	  
	/**
	 * Twenty OvenMenuModel entries with indexes 1 to 20, built in initMenuListData and shown
	 * through menuAdapter.
	 */
	private List<OvenMenuModel> menuListData = new ArrayList<OvenMenuModel>();
	/** 设备运行状态（开关），默认关 */
	private boolean onoff = false;
	/** 电机转动（停止），默认不转动 */
	private boolean isZd = false;
	/** 风速,[0-3] */
	private int speedTab = 0;
	/** 设备工作状态，默认未工作 */
	private boolean isStart = false;
	
	/**
	 * Set once a preset is confirmed; while true, the time window sends its value but leaves the
	 * time digits alone.
	 */
	private boolean isPreset = false;
	/** 温度 ，默认摄氏度 */
	private boolean isCF = false;
	
	/**
	 * Kept so the running animation can be stopped before another speed drawable starts.
	 */
	private AnimationDrawable speedAnimationDrawable;
	
	private AnimationDrawable zdAnimationDrawable;
	
	/**
	 * Permission flags for the buttons, all cleared and recomputed from every status frame in
	 * recvHandler; nothing else sets them, so until the first status frame arrives onClick acts on
	 * no button.
	 */
	private boolean isOptZd = false;
	
	private boolean isOptPreset = false;
	
	private boolean isOptSpeed = false;
	
	private boolean isOptMenu = false;
	
	private boolean isOptStart = false;
	
	private boolean isOptOnoff = false;
	
	private boolean isOptTime = false;
	
	private boolean isOptTemper = false;
	/** 当前菜单 */
	private int curMenuType = 0;
	
	/**
	 * Adapter over menuListData; notified after a menu pick so the highlighted entry changes.
	 */
	private OvenMenuAdapter menuAdapter;
	
	/**
	 * Wheel labels filled in initMenuListData: p_hour covers 0 to 12 and p_min 0 to 90 for the
	 * preset window, and w_min covers 0 to 60 for the time window, so a wheel position equals the
	 * number it shows.
	 */
	private String[] p_hour = new String[13];
	private String[] p_min = new String[91];
	/** 预约时间 */
	private int preset_hour;
	/**
	 * Current preset values; recvHandler writes the status time into preset_hour or preset_min
	 * depending on the hour bit, and the preset window opens at these positions.
	 */
	private int preset_min;
	/**
	 * Last minute value chosen in the time window; reset to 0 by offLine.
	 */
	private int min = 0;
	private String[] w_min = new String[61];
	/** 温度档位下标 */
	private int temper = 0;
	/**
	 * Wheel labels for the temperature window; index i stands for (i + 3) * 10 degrees, e.g. index
	 * 15 is 180℃.
	 */
	private String[] cTemper = {"30℃", "40℃", "50℃", "60℃", "70℃", "80℃", "90℃", "100℃", "110℃", "120℃",
			"130℃", "140℃", "150℃", "160℃", "170℃", "180℃", "190℃", "200℃", "210℃", "220℃", "230℃", "240℃", "250℃"};
	
	/**
	 * Fahrenheit labels, 21 entries in uneven steps, used while isCF is true; fTemper1 holds the
	 * same values without the unit for parsing.
	 */
	private String[] fTemper = {"90℉", "100℉", "120℉", "140℉", "160℉", "180℉", "200℉", "210℉", "230℉", "250℉",
			"270℉", "290℉", "300℉", "320℉", "340℉", "360℉", "380℉", "390℉", "410℉", "430℉", "450℉"};
	
	/**
	 * Bare numbers matching cTemper, parsed for the digit readout and compared as strings against
	 * menu temperatures.
	 */
	private String[] cTemper1 = {"30", "40", "50", "60", "70", "80", "90", "100", "110", "120",
			"130", "140", "150", "160", "170", "180", "190", "200", "210", "220", "230", "240", "250"};
	
	private String[] fTemper1 = {"90", "100", "120", "140", "160", "180", "200", "210", "230", "250",
			"270", "290", "300", "320", "340", "360", "380", "390", "410", "430", "450"};
	
	/**
	 * Views and menu data are set up before login, so callbacks that touch views find them ready.
	 * The intent must carry model, since login dereferences it at once. The receiver is registered
	 * last, and its first delivery is skipped through isFrist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_oven_screen);
		initSettingHeaderView();
		initActivity();
		initMenuListData();
		
		model = (DeviceModel)getIntent().getSerializableExtra("model");
		
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(WifiElectricOvenActivity1.this);// 注册事件监听
		isLogin = true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		
		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);
	}
	
	/**
	 * Builds the menu models and the wheel label arrays; 0 and 1 take the singular label string
	 * and 2 upward the plural one, e.g. position 5 reads as 5 followed by oven_preset_mins_lable.
	 */
	private void initMenuListData(){
		for(int i = 0; i < 20; i++){
			OvenMenuModel model = new OvenMenuModel(i + 1, WifiElectricOvenActivity1.this);
			menuListData.add(model);
		}
		menuAdapter = new OvenMenuAdapter(this, menuListData);
		
		for(int i = 0; i < 91; i++){
			if(i < 2){
				p_min[i] = i + " " + getStringText(R.string.oven_preset_min_lable);
			} else {
				p_min[i] = i + " " + getStringText(R.string.oven_preset_mins_lable);
			}
		}
		for(int i = 0; i < 13; i++){
			if(i < 2){
				p_hour[i] = i + " " + getStringText(R.string.oven_preset_hour_lable);
			} else {
				p_hour[i] = i + " " + getStringText(R.string.oven_preset_hours_lable);
			}
		}
		for(int i = 0; i < 61; i++){
			if(i < 2){
				w_min[i] = i + " " + getStringText(R.string.oven_preset_min_lable);
			} else {
				w_min[i] = i + " " + getStringText(R.string.oven_preset_mins_lable);
			}
		}
		
	}
	
	/**
	 * Exits the device session, stops the heartbeat chain and cancels pending relogin messages
	 * (mHandler what 2 and onReLoginHandler), so no login starts after the screen is gone, then
	 * unregisters the receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		iotManager.exit(model.getDid(), deviceHandle,WifiElectricOvenActivity1.this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
		
		unregisterReceiver(netWorkChangeReveiver);
	}
	
	/**
	 * Any request that returns RESULT_OK also closes this screen; the only request started here is
	 * the SetWifiActivity one from function.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			finish();
		}
		
	}
	
	@Override
	protected void function(){
		Intent intent = new Intent(WifiElectricOvenActivity1.this, SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Binds the views and wires onClick to the eight control buttons; it has to run before
	 * anything that updates these views.
	 */
	private void initActivity(){
		status_item = (TextView)findViewById(R.id.status_item);
		
		t2_item = (ImageView)findViewById(R.id.t2_item);
		t1_item = (ImageView)findViewById(R.id.t1_item);
		t0_item = (ImageView)findViewById(R.id.t0_item);
		c_itme = (ImageView)findViewById(R.id.c_itme);
		f_item = (ImageView)findViewById(R.id.f_item);
		
		c1_item = (ImageView)findViewById(R.id.c1_item);
		c0_item = (ImageView)findViewById(R.id.c0_item);
		
		time_type_item = (ImageView)findViewById(R.id.time_type_item);
		
		speed_ani_item = (ImageView)findViewById(R.id.speed_ani_item);
		speed_level_item = (ImageView)findViewById(R.id.speed_level_item);
		
		wd_bg_item = (FrameLayout)findViewById(R.id.wd_bg_item);		
		
		type_item = (ImageView)findViewById(R.id.type_item);
		
		zd_item = (ImageView)findViewById(R.id.zd_item);
		preset_item = (ImageView)findViewById(R.id.preset_item);
		speed_item = (ImageView)findViewById(R.id.speed_item);
		menu_item = (ImageView)findViewById(R.id.menu_item);
		start_item = (TextView)findViewById(R.id.start_item);
		onoff_item = (ImageView)findViewById(R.id.onoff_item);
		time_set_item = (ImageView)findViewById(R.id.time_set_item);
		temper_set_item = (ImageView)findViewById(R.id.temper_set_item);
		title_img_item = (ImageView)findViewById(R.id.title_img_item);
		
		zd_item.setOnClickListener(this);
		preset_item.setOnClickListener(this);
		speed_item.setOnClickListener(this);
		menu_item.setOnClickListener(this);
		start_item.setOnClickListener(this);
		onoff_item.setOnClickListener(this);
		time_set_item.setOnClickListener(this);
		temper_set_item.setOnClickListener(this);
	}
	
	/**
	 * Every tap is ignored while offline. The power button only needs isOptOnoff; all other
	 * buttons also need onoff to be true. Local state is not changed here: eventHandler changes it
	 * when clickEvent reports the send, and the next status frame overwrites it.
	 */
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		
		if(online == 0){			
			return;
		} else {
			if(id == R.id.onoff_item){//开关机
				if(isOptOnoff){
					if(!onoff){
						// Sends on when the local state is off and off otherwise, with the view id
						// as the tag that eventHandler later matches.
						byte[] data = serialCmd(on);
						iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
					} else {
						byte[] data = serialCmd(off);
						iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
					}
				}

			} 
			if(onoff){
				if(id == R.id.zd_item){//电机
					if(isOptZd){
						byte[] data = serialCmd(zd_set);
						iotManager.sendCmd(model.getDid(), data, R.id.zd_item);
					}
				} else if(id == R.id.preset_item){//预设时间
					if(isOptPreset){
						showPresetTimeSetWindow();
					}
				} else if(id == R.id.speed_item){//风速
					if(isOptSpeed){
						// Requests the next level in the cycle 0→1→2→3→1 by writing it to byte 2
						// of speed_set, e.g. speedTab 3 sends 1; eventHandler advances speedTab
						// the same way.
						if(speedTab == 0){
							speed_set[2] = 1;
							byte[] data = serialCmd(speed_set);
							iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
						} else if(speedTab == 1){
							speed_set[2] = 2;
							byte[] data = serialCmd(speed_set);
							iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
						} else if(speedTab == 2){
							speed_set[2] = 3;
							byte[] data = serialCmd(speed_set);
							iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
						} else if(speedTab == 3){
							speed_set[2] = 1;
							byte[] data = serialCmd(speed_set);
							iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
						}
						
					}
				} else if(id == R.id.menu_item){//菜单
					if(!isStart){//菜单需要设备停止运行时，才可以操作
						if(isOptMenu){
							showMenuView();
						}
					} 
				} else if(id == R.id.start_item){//开始工作
					if(isOptStart){
						// Chooses between start_work and pause_work from isStart, which
						// recvHandler takes from bit 0x80 of status byte 5.
						if(!isStart){
							byte[] data = serialCmd(start_work);
							iotManager.sendCmd(model.getDid(), data, R.id.start_item);
						} else {
							byte[] data = serialCmd(pause_work);
							iotManager.sendCmd(model.getDid(), data, R.id.start_item);
						}
					}
				} else if(id == R.id.time_set_item){//时间调节
					if(isOptTime){
						showTimeSetWindow();
					}
				} else if(id == R.id.temper_set_item){//温度调节
					if(isOptTemper){
						showTemperSetWindow();
					}
				}
			}
			
		}
		
	}
	
	/**
	 * Builds a full-screen popup over the menu grid. Entries are restyled so the current menu uses
	 * setNormalResId and the rest setPressedResId, and picks are handled by the item listener
	 * below.
	 */
	private void showMenuView(){
		if(!isStart){
			for(OvenMenuModel m : menuListData){
				if(m.getIndex() == curMenuType){
					m.setNormalResId(curMenuType);
				} else {
					m.setPressedResId(m.getIndex());
				}
			}
			View view = LayoutInflater.from(this).inflate(R.layout.oven_menu_window, null);
			TextView back_item = (TextView)view.findViewById(R.id.cancel_item);
			GridView menu_gv_item = (GridView)view.findViewById(R.id.menu_gv_item);
			menu_gv_item.setAdapter(menuAdapter);
			
			editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			editWindow.setFocusable(true); 
			editWindow.setOutsideTouchable(true); 
			// A background drawable is set so that setOutsideTouchable can dismiss the window on a
			// tap outside it.
			editWindow.setBackgroundDrawable(new ColorDrawable(0x0000)); 
			editWindow.showAtLocation(menu_item, Gravity.BOTTOM, 0, 0);
			
			back_item.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					editWindow.dismiss();
				} 
				
			});
			
			menu_gv_item.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					OvenMenuModel menuModel = (OvenMenuModel) arg0.getItemAtPosition(arg2);
					if(!isStart){
						if(isOptMenu){
							// Sends the menu index in byte 2, then applies the model's defaults
							// for the current unit locally without waiting for a status frame.
							menu[2] = (byte)menuModel.getIndex();
							byte[] data = serialCmd(menu);
							iotManager.sendCmd(model.getDid(), data, R.id.menu_gv_item);
							
							curMenuType = menuModel.getIndex();
							
							for(OvenMenuModel m : menuListData){
								if(m.getIndex() == curMenuType){
									m.setNormalResId(curMenuType);
								} else {
									m.setPressedResId(m.getIndex());
								}
							}
							
							menuAdapter.notifyDataSetChanged();
							
							// This local temper shadows the field, so the wheel index used by the
							// temperature window is not changed here. The background index is the
							// position in the matching bare-number array plus 3 for Celsius or
							// plus 5 for Fahrenheit, e.g. 180 in Celsius is position 15, giving
							// background 18; a temperature not found leaves index 0.
							int temper;
							int temper_img_index = 0;
							
							if(isCF){
								temper = menuModel.getfTemper();
								preset_min = menuModel.getF_preset_time();
								speedTab = menuModel.getF_speed_level();
								for(int i = 0; i < fTemper1.length; i++){
									if(String.valueOf(temper).equals(fTemper1[i])){
										temper_img_index = i + 5;
										break;
									}
								}
							} else {
								temper = menuModel.getcTemper();
								preset_min = menuModel.getC_preset_time();
								speedTab = menuModel.getC_speed_level();
								for(int i = 0; i < cTemper1.length; i++){
									if(String.valueOf(temper).equals(cTemper1[i])){
										temper_img_index = i + 3;
										break;
									}
								}
							}
							
							type_item.setImageResource(menuModel.getType_res_id());
							
							// speedTab now comes from the menu model; startSpeedAnimation picks a
							// drawable only for levels 1 to 3.
							startSpeedAnimation();
							showSpeedLevel();
							
							showTemperNumView(temper);
							
							int resid = getWdResId(temper_img_index);
							wd_bg_item.setBackgroundResource(resid);
							
							// The time digits show the menu's preset minutes, paired with the
							// minute icon.
							showPresetTimeNumView(preset_min);
							
							time_type_item.setImageResource(R.drawable.oven_m_icon);
							
						}
					}
					
				}
				
			});
			
		}
	}
	
	/**
	 * Stops any running speed animation, swaps in the drawable for speedTab 1 to 3, and starts
	 * whatever drawable the ImageView now holds, cast to AnimationDrawable.
	 */
	private void startSpeedAnimation(){
		System.out.println("-----------------开始执行动画--------------");
		if(speedAnimationDrawable != null){
			speedAnimationDrawable.stop();
		}
		if(speedTab == 1){
			speed_ani_item.setImageResource(R.drawable.speed_1_anim);
		} else if(speedTab == 2){
			speed_ani_item.setImageResource(R.drawable.speed_2_anim);
		} else if(speedTab == 3){
			speed_ani_item.setImageResource(R.drawable.speed_3_anim);
		}
		speedAnimationDrawable = (AnimationDrawable)speed_ani_item.getDrawable();
		speedAnimationDrawable.start();
	}
	
	/**
	 * Shows speedTab as one digit image; any value outside 1 to 3 shows o0.
	 */
	private void showSpeedLevel(){
		if(speedTab == 1){
			speed_level_item.setImageResource(R.drawable.o1);
		} else if(speedTab == 2){
			speed_level_item.setImageResource(R.drawable.o2);
		} else if(speedTab == 3){
			speed_level_item.setImageResource(R.drawable.o3);
		} else {
			speed_level_item.setImageResource(R.drawable.o0);
		}
	}
	
	/**
	 * Stops the animation and shows the static oven_speed0 image; used when the oven is not
	 * running, when speedTab is 0, when byte 5 bit 0x40 is clear, and from offLine.
	 */
	private void stopSpeedAnimation(){
		System.out.println("----------结束动画------------");
		if(speedAnimationDrawable != null){
			speedAnimationDrawable.stop();
		}
		speed_ani_item.setImageResource(R.drawable.oven_speed0);
	}
	
	/**
	 * zdAnimationDrawable is replaced on each call, so stopZdAnimation stops the latest one.
	 */
	private void startZdAnimation(){
		zd_item.setImageResource(R.drawable.oven_zd_anim);
		zdAnimationDrawable = (AnimationDrawable)zd_item.getDrawable();
		zdAnimationDrawable.start();
	}
	
	private void stopZdAnimation(){
		if(zdAnimationDrawable != null){
			zdAnimationDrawable.stop();
		}
		zd_item.setImageResource(R.drawable.oven_zd0);
	}
	
	/**
	 * Opens the hour and minute wheels at the cached preset values. Only one of them can be
	 * non-zero, since finishing a scroll on either wheel resets the other to 0, e.g. scrolling
	 * hours to 2 sets minutes to 0.
	 */
	private void showPresetTimeSetWindow(){
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView)view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView)view.findViewById(R.id.done_item);
		
		final WheelView hour_item = (WheelView)view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView)view.findViewById(R.id.min_item);
		
		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(this, p_hour);
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(preset_hour);
		
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, p_min);
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(preset_min);
		
		editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true); 
		editWindow.setOutsideTouchable(true); 
		editWindow.setBackgroundDrawable(new ColorDrawable(0x0000)); 
		editWindow.showAtLocation(preset_item, Gravity.BOTTOM, 0, 0);
		
		hour_item.addScrollingListener(new OnWheelScrollListener(){

			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				min_item.setCurrentItem(0);
			}
			
		});
		
		min_item.addScrollingListener(new OnWheelScrollListener(){

			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				hour_item.setCurrentItem(0);
			}
			
		});
		
		cancel_item.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}
			}
			
		});
		
		done_item.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Sends the hour in byte 2 and minutes in byte 3, then shows whichever is
				// non-zero: 2 hours shows 02 with the hour icon, while 0 hours and 45 minutes
				// shows 45 with the minute icon.
				editWindow.dismiss();
				preset_hour = hour_item.getCurrentItem();
				preset_min = min_item.getCurrentItem();
				
				preset_set[2] = (byte)preset_hour;
				preset_set[3] = (byte)preset_min;
				
				byte[] data = serialCmd(preset_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				
				isPreset = true;
				
				if(preset_hour > 0){
					showPresetTimeNumView(preset_hour);
					time_type_item.setImageResource(R.drawable.oven_h_icon);
				} else {
					showPresetTimeNumView(preset_min);
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}
				
			}
			
		});
		
	}
	
	/**
	 * Minute-only use of the same layout with the hour wheel hidden; the wheel ranges 0 to 60 and
	 * starts at 0 each time.
	 */
	private void showTimeSetWindow(){
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView)view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView)view.findViewById(R.id.done_item);
		
		final WheelView hour_item = (WheelView)view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView)view.findViewById(R.id.min_item);
		hour_item.setVisibility(View.GONE);
		
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, w_min);
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(0);
		
		editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true); 
		editWindow.setOutsideTouchable(true); 
		editWindow.setBackgroundDrawable(new ColorDrawable(0x0000)); 
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);
		
		
		cancel_item.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}
			}
			
		});
		
		done_item.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				editWindow.dismiss();
				// The chosen minutes go in byte 2; the readout changes only while no preset is
				// set, because the digits then show the preset.
				min = min_item.getCurrentItem();
				
				time_set[2] = (byte)min;
				
				byte[] data = serialCmd(time_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				
				if(!isPreset){
					showPresetTimeNumView(min);
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}
			}
			
		});
		
	}
	
	/**
	 * Temperature wheel built from fTemper or cTemper according to isCF and opened at the cached
	 * index temper.
	 */
	private void showTemperSetWindow(){
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView)view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView)view.findViewById(R.id.done_item);
		
		final WheelView hour_item = (WheelView)view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView)view.findViewById(R.id.min_item);
		hour_item.setVisibility(View.GONE);
		
		ArrayWheelAdapter<String> temperAdapter;
		if(isCF){
			temperAdapter = new ArrayWheelAdapter<String>(this, fTemper);
		} else {
			temperAdapter = new ArrayWheelAdapter<String>(this, cTemper);
		}
		temperAdapter.setTextColor(getResources().getColor(R.color.color_black));
		temperAdapter.setTextSize(26);
		min_item.setViewAdapter(temperAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(temper);
		
		editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true); 
		editWindow.setOutsideTouchable(true); 
		editWindow.setBackgroundDrawable(new ColorDrawable(0x0000)); 
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);
		
		
		cancel_item.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(editWindow.isShowing()){
					editWindow.dismiss();
				}
			}
			
		});
		
		done_item.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				editWindow.dismiss();
				// The wheel position becomes the field temper, and byte 2 gets (temper + 3) * 10,
				// e.g. position 15 sends 180; values above 127 are stored as negative bytes with
				// the same bit pattern.
				temper = min_item.getCurrentItem();
				DBLog.sysout("Oven--------temper ==" + temper);
				int t = (temper + 3) * 10;
				int wdIndex;
				DBLog.sysout("Oven--------t "+ " ==" + t);
				temper_set[2] = (byte)t;
				
				byte[] data = serialCmd(temper_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				
				// Fahrenheit backgrounds use position plus 5, e.g. position 2 (120℉) gives
				// background 7, the same index recvHandler computes as the status value plus 2.
				if(isCF){
					showTemperNumView(Integer.parseInt(fTemper1[temper]));
					wdIndex = temper + 5;
				} else {
					showTemperNumView(Integer.parseInt(cTemper1[temper]));
					// In Celsius the background index is the wheel index plus 3, so 30℃ at index 0
					// uses background 3, as a status frame gives.
					wdIndex = temper + 3;
				}
				
				int resid = getWdResId(wdIndex);
				wd_bg_item.setBackgroundResource(resid);
			}
			
		});
		
	}
	
	/**
	 * Splits the value into three digit images: -1 blanks all three with oz, values below 10
	 * (other negatives included) pad two zeros, 10 to 99 pad one zero, and 100 upward use the
	 * first three characters, e.g. 180 gives 1, 8, 0 and 45 gives 0, 4, 5.
	 */
	private void showTemperNumView(int temper){
		if(temper == -1){
			t2_item.setImageResource(R.drawable.oz);
			t1_item.setImageResource(R.drawable.oz);
			t0_item.setImageResource(R.drawable.oz);
		} else {
			if(temper < 10){
				t2_item.setImageResource(R.drawable.o0);
				t1_item.setImageResource(R.drawable.o0);
				int resid = getTemperImg(temper);
				t0_item.setImageResource(resid);
			} else if(temper < 100 && temper > 9){
				t2_item.setImageResource(R.drawable.o0);
				
				String v =  String.valueOf(temper);
				String v1 = v.substring(0, 1);
				String v2 = v.substring(1, 2);
				
				int v11 = Integer.parseInt(v1);
				int v22 = Integer.parseInt(v2);
				
				int resid1 = getTemperImg(v11);
				t1_item.setImageResource(resid1);
				int resid2 = getTemperImg(v22);
				t0_item.setImageResource(resid2);
			} else if(temper > 99){
				
				String v =  String.valueOf(temper);
				String v1 = v.substring(0, 1);
				String v2 = v.substring(1, 2);
				String v3 = v.substring(2, 3);
				
				int v11 = Integer.parseInt(v1);
				int v22 = Integer.parseInt(v2);
				int v33 = Integer.parseInt(v3);
				
				int resid1 = getTemperImg(v11);
				t2_item.setImageResource(resid1);
				int resid2 = getTemperImg(v22);
				t1_item.setImageResource(resid2);
				int resid3 = getTemperImg(v33);
				t0_item.setImageResource(resid3);
			}
		}
	}
	
	/**
	 * Two digit images for the time readout: values below 10 get a leading zero, otherwise the
	 * first two characters are used, so 45 shows 4 and 5, and a value of 100 or more shows only
	 * its first two digits, e.g. 120 shows 1 and 2.
	 */
	private void showPresetTimeNumView(int time){
		if(time < 10){
			c1_item.setImageResource(R.drawable.o0);
			int resid = getTemperImg(time);
			c0_item.setImageResource(resid);
		} else {
			
			String v =  String.valueOf(time);
			String v1 = v.substring(0, 1);
			String v2 = v.substring(1, 2);
			
			int v11 = Integer.parseInt(v1);
			int v22 = Integer.parseInt(v2);
			
			int resid1 = getTemperImg(v11);
			c1_item.setImageResource(resid1);
			int resid2 = getTemperImg(v22);
			c0_item.setImageResource(resid2);
		}
	}
	
	/**
	 * Maps 0 to 9 onto the o0 to o9 digit images; any other number maps to o0.
	 */
	private int getTemperImg(int num){
		int i = 0;
		if(num == 0){
			i = R.drawable.o0;
		} else if(num == 1){
			i = R.drawable.o1;
		} else if(num == 2){
			i = R.drawable.o2;
		} else if(num == 3){
			i = R.drawable.o3;
		} else if(num == 4){
			i = R.drawable.o4;
		} else if(num == 5){
			i = R.drawable.o5;
		} else if(num == 6){
			i = R.drawable.o6;
		} else if(num == 7){
			i = R.drawable.o7;
		} else if(num == 8){
			i = R.drawable.o8;
		} else if(num == 9){
			i = R.drawable.o9;
		} else {			
			i = R.drawable.o0;
		}
		return i;
	}
	
	/**
	 * Maps 0 to 25 onto oven_wd0 to oven_wd25 and anything else onto oven_wd0, so an out-of-range
	 * index from a status frame falls back to the first background.
	 */
	private int getWdResId(int wd){
		int resid = 0;
		if(wd == 0){
			resid = R.drawable.oven_wd0;
		} else if(wd == 1){
			resid = R.drawable.oven_wd1;
		} else if(wd == 2){
			resid = R.drawable.oven_wd2;
		} else if(wd == 3){
			resid = R.drawable.oven_wd3;
		} else if(wd == 4){
			resid = R.drawable.oven_wd4;
		} else if(wd == 5){
			resid = R.drawable.oven_wd5;
		} else if(wd == 6){
			resid = R.drawable.oven_wd6;
		} else if(wd == 7){
			resid = R.drawable.oven_wd7;
		} else if(wd == 8){
			resid = R.drawable.oven_wd8;
		} else if(wd == 9){
			resid = R.drawable.oven_wd9;
		} else if(wd == 10){
			resid = R.drawable.oven_wd10;
		} else if(wd == 11){
			resid = R.drawable.oven_wd11;
		} else if(wd == 12){
			resid = R.drawable.oven_wd12;
		} else if(wd == 13){
			resid = R.drawable.oven_wd13;
		} else if(wd == 14){
			resid = R.drawable.oven_wd14;
		} else if(wd == 15){
			resid = R.drawable.oven_wd15;
		} else if(wd == 16){
			resid = R.drawable.oven_wd16;
		} else if(wd == 17){
			resid = R.drawable.oven_wd17;
		} else if(wd == 18){
			resid = R.drawable.oven_wd18;
		} else if(wd == 19){
			resid = R.drawable.oven_wd19;
		} else if(wd == 20){
			resid = R.drawable.oven_wd20;
		} else if(wd == 21){
			resid = R.drawable.oven_wd21;
		} else if(wd == 22){
			resid = R.drawable.oven_wd22;
		} else if(wd == 23){
			resid = R.drawable.oven_wd23;
		} else if(wd == 24){
			resid = R.drawable.oven_wd24;
		} else if(wd == 25){
			resid = R.drawable.oven_wd25;
		} else {
			resid = R.drawable.oven_wd0;
		}
		return resid;
	}
	
	/**
	 * Result callback for sendCmd: the handle is first checked against the NDT_API error codes,
	 * and only a non-negative handle posts event_id, the view id given to sendCmd, to
	 * eventHandler.
	 */
	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		sendCmdResult(deviceHandler);
		if(deviceHandler >= 0){
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Toggles or advances local state for the button whose id arrives in arg1, following what the
	 * sent command asked for; the next status frame in recvHandler overwrites it.
	 */
	private Handler eventHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			int event_id = msg.arg1;
			if(event_id == R.id.onoff_item){
				if(!onoff){
					onoff = true;
					onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
					time_set_item.setImageResource(R.drawable.oven_time_set_selector);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
				} else {
					onoff = false;
					onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
					time_set_item.setImageResource(R.drawable.oven_time_pressed);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
				}
			} else if(event_id == R.id.zd_item){
				if(!isZd){
					isZd = true;
					startZdAnimation();
				} else {
					isZd = false;
					stopZdAnimation();
				}
			} else if(event_id == R.id.speed_item){
				// Same 0→1→2→3→1 cycle that onClick used to pick the sent level, so the shown
				// level matches the request.
				if(speedTab == 0){
					speedTab = 1;
				} else if(speedTab == 1){
					speedTab = 2;
				} else if(speedTab == 2){
					speedTab = 3;
				} else if(speedTab == 3){
					speedTab = 1;
				}
				showSpeedLevel();
			} else if(event_id == R.id.start_item){
				if(!isStart){
					isStart = true;
					
					start_item.setBackgroundResource(R.drawable.oven_start_normal);
					start_item.setText(getStringText(R.string.oven_stop_lable));
				} else {
					isStart = false;
					
					start_item.setBackgroundResource(R.drawable.oven_start_pressed);
					start_item.setText(getStringText(R.string.oven_start_lable));
				}
			}
		}
		
	};
	
	/**
	 * Posted by reLogin so the online reset and the connecting label happen on this handler's
	 * looper.
	 */
	private Handler reloginHandle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			online = 0;
			status_item.setText(getStringText(R.string.status_connecting_lable));
		}
		
		
	};
	
	/**
	 * Stops the heartbeat, tells iotManager the device is offline, and resets cached control state
	 * and every readout to zeros. The isOpt flags, isCF, curMenuType and preset values are left as
	 * they are; online being 0 is what blocks taps until the link returns.
	 */
	private void offLine(){
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		
		iotManager.offline(model.getDid(),deviceHandle);
		
		online = 0;
		
		min = 0;
		temper = 0;
		speedTab = 0;
		
		stopSpeedAnimation();
		
		stopZdAnimation();
		isZd = false;
		onoff = false;
		isStart = false;
		
		start_item.setBackgroundResource(R.drawable.oven_start_pressed);
		start_item.setText(getStringText(R.string.oven_start_lable));
		
		onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
		
		t2_item.setImageResource(R.drawable.o0);
		t1_item.setImageResource(R.drawable.o0);
		t0_item.setImageResource(R.drawable.o0);
		
		c1_item.setImageResource(R.drawable.o0);
		c0_item.setImageResource(R.drawable.o0);
		
		speed_level_item.setImageResource(R.drawable.o0);
		
		wd_bg_item.setBackgroundResource(R.drawable.oven_wd0);
		
		
	}
	
	/**
	 * Login result callback. With neither Wi-Fi nor mobile data connected it reports no network;
	 * otherwise a non-negative handle marks the device online, shows the online label after 1 s
	 * and starts the heartbeat after 1 s, or 3 s right after a network change. -200 reports a
	 * wrong password; any other failure retries login after 5 s following a network change, and
	 * otherwise goes offline.
	 */
	@Override
	public void onLiveStatus(int deviceHandle) {
		this.deviceHandle = deviceHandle;
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())){
			mHandler.sendEmptyMessage(0);
		} else {
			if(deviceHandle >= 0){
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				
				// Removing first keeps a single heartbeat chain, since each run reposts itself.
				heartHandler.removeCallbacks(heartRunnable);
				if(isNetworkChange){
					heartHandler.postDelayed(heartRunnable, 3000);
				} else {
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				
				// Cleared here so that later failures go offline instead of retrying.
				isNetworkChange = false;
			} else if(deviceHandle == -200){
				offlineHandler.sendEmptyMessage(1);
			} else {
				if(isNetworkChange){
					onReLoginHandler.sendEmptyMessageDelayed(0, 5 * 1000);
				} else {
					status_item.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}
			}
		}
	}
	
	/**
	 * Only sets the online label; posted with a delay from onLiveStatus and at once from recvData.
	 */
	private Handler onlineHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			status_item.setText(getStringText(R.string.status_online_lable));
			
		};
		
	};
	
	/**
	 * what 0 shows the offline label and what 1 the wrong-password label; both then call offLine.
	 */
	private Handler offlineHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 0){
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			} else if(msg.what == 1){
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
			
		};
		
	};
	
	/**
	 * what 0 handles loss of every network; what 2, sent 3 s after the receiver sees a network
	 * again, drops the session, clears isConnection so the next connectivity broadcast is handled,
	 * and logs in again.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 0){
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if(msg.what == 2){
				DBLog.sysout("----------重新登录---------------");
				offLine();
				
				isConnection = false;
				
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
			}
		
		};
		
	};
	
	/**
	 * Delayed retry from onLiveStatus after a failed login that followed a network change;
	 * clearing isNetworkChange first means a second failure goes offline instead of retrying
	 * again.
	 */
	private Handler onReLoginHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		
		};
		
	};
	
	/**
	 * Shows the connecting label through reloginHandle, logs out, waits one second on the calling
	 * thread, then logs in again with the same credentials.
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
		
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
	}
	
	/**
	 * Each listed NDT_API error except NDT_ERROR_SendToRunning takes the device offline through
	 * offlineHandler; codes not listed, including any non-negative handle, do nothing here.
	 */
	private void sendCmdResult(int deviceHandler){
		if(deviceHandler == NDT_API.NDT_ERROR_NotInitialized){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_InvalidDataOrSize){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_InvalidDID){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_InvalidInitString){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_MemoryAllocFailed){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_HostResolveFailed){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_SendToRunning){
			// -19 不做处理
		} else if(deviceHandler == NDT_API.NDT_ERROR_NoAckFromCS){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_ExceedMaxDeviceHandle){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_DeviceNotOnRecv){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_NoAckFromDevice){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_NoAckFromPushServer){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_NoPushServerKnowDevice){
			offlineHandler.sendEmptyMessage(0);
		} else if(deviceHandler == NDT_API.NDT_ERROR_UserBreak){
			offlineHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Set by the receiver when a network comes back and cleared in onLiveStatus or
	 * onReLoginHandler; while set, onLiveStatus waits longer before the heartbeat and retries a
	 * failed login instead of going offline.
	 */
	private boolean isNetworkChange = false;
	
	/**
	 * Frames are dropped while offline or when shorter than 8 bytes. The first 8 bytes are four
	 * shorts (start, command, payload length, end) read through bytesToShort, and the payload
	 * begins at offset 24, after 16 more skipped bytes. Each branch checks the length before
	 * copying, e.g. a one-byte result needs at least 25 bytes.
	 */
	@Override
	public void recvData(byte[] recData) {
		
		if(online == 0){
			return;
		}
		
		if(recData == null || recData.length < 8){
			return;
		}
		
		int index = 0;
		byte[] param = new byte[2];
		
		System.arraycopy(recData, index, param, 0, 2);
		short start = bytesToShort(param);
		
		index = index + 2;
		System.arraycopy(recData, index, param, 0, 2);
		short cmd = bytesToShort(param);
		
		index = index + 2;
		System.arraycopy(recData, index, param, 0, 2);
		short len = bytesToShort(param);
		
		index = index + 2;
		System.arraycopy(recData, index, param, 0, 2);
		short end = bytesToShort(param);
		
		index = index + 2 + 16;
		
		// Only frames whose start and end shorts match START and END are parsed.
		if(start == START && end == END){
			
			if(cmd == CMD_HEART && recData.length >= index + 1){
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				
				// A negative result byte, 0x80 to 0xff read as a signed byte, takes the device
				// offline.
				if(params[0] < 0){
					offlineHandler.sendEmptyMessage(0);
				}
			} else if(cmd == CMD_LOGIN && recData.length >= index + 1){//(0xfe 密码错误)
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				
				DBLog.sysout("params == " + params[0]);
				if(params[0] == -2){
					offlineHandler.sendEmptyMessage(1);
				} else if(params[0] < 0){
					offlineHandler.sendEmptyMessage(0);
				}
				
			} else if(cmd == CMD_SET_SERIAL && recData.length >= index + 1){
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				
				DBLog.sysout("params == " + params[0]);
				if(params[0] < 0){
					offlineHandler.sendEmptyMessage(0);
				}
			} else if(cmd == 272 && recData.length >= index + 32){//0x0110
				byte[] params = new byte[32];
				System.arraycopy(recData, index, params, 0, 32);
				
				new String(params);
			} else if(cmd == CMD_SEND_SERIAL){
				
				// The first serial frame after a login confirms the session, so the online label
				// is posted once per login.
				if(isLogin){
					isLogin = false;
					onlineHandler.sendEmptyMessage(0);
				}
			}
			
			// An 8-byte payload from a send or get serial command is a status frame; it goes to
			// recvHandler so the views are updated on that handler's looper.
			if(len == 8 && recData.length >= index + 8){
				byte[] params = new byte[8];
				System.arraycopy(recData, index, params, 0, 8);
				
				if(cmd == CMD_SEND_SERIAL || cmd == CMD_GET_SERIAL){
					Message msg = recvHandler.obtainMessage(0, params);
					recvHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Decodes an 8-byte status frame whose first and last bytes match the command templates. Bytes
	 * 1 to 6 are read unsigned, the blocks below set the temperature, unit, time, zd, menu, speed,
	 * run and power indicators, and then the isOpt flags are recomputed. Later blocks can override
	 * earlier ones, e.g. byte 5 bits 0x20 and 0x10 decide isZd after byte 1 bit 0x80 has set it.
	 */
	private Handler recvHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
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
			
			DBLog.sysout("/--------------Start解析数据----------------------/");
			DBLog.sysout("----code0=="+Integer.toHexString(code0));
			DBLog.sysout("----code1=="+Integer.toHexString(code1));
			DBLog.sysout("----code2=="+Integer.toHexString(code2));
			DBLog.sysout("----code3=="+Integer.toHexString(code3));
			DBLog.sysout("----code4=="+Integer.toHexString(code4));
			DBLog.sysout("----code5=="+Integer.toHexString(code5));
			DBLog.sysout("----code6=="+Integer.toHexString(code6));
			DBLog.sysout("----code7=="+Integer.toHexString(code7));
			
			if(code0 == 0x71 && code7 == 0x5a){
				
				
				// Byte 5 bit 0x01 blanks the temperature digits and background; otherwise byte 4
				// bit 0x80 selects the Fahrenheit branch.
				if((code5 & 0x01) == 1){
					DBLog.sysout("Oven-----------不显示温度,温度显示的三个000灭掉，不显示任何数字-------");
					showTemperNumView(-1);
					int resid = getWdResId(0);
					wd_bg_item.setBackgroundResource(resid);
				} else if((code4 & 0x80) == 0x80){
					// The low five bits of byte 1 give the wheel position plus 3, e.g. 5 means
					// fTemper1[2], 120, with background 7. The field temper is clamped to the
					// Fahrenheit array, and a value outside it shows 0.
					int code1_buffer = code1 & 0x1f;
					DBLog.sysout("Oven-----------温度==="+code1_buffer);
					temper = code1_buffer - 3;
					if(temper < 0){
						temper = 0;
					}
					
					c_itme.setImageResource(R.drawable.oven_c_normal);
					f_item.setImageResource(R.drawable.oven_f_pressed);
					
					isCF = true;
					
					if(temper >= fTemper1.length){
						temper = fTemper1.length - 1;
					}
					
					if((code1_buffer - 3) < 0 || (code1_buffer - 3) >= fTemper1.length){
						showTemperNumView(0);
					} else {
						showTemperNumView(Integer.parseInt(fTemper1[code1_buffer - 3]));
					}
					
					
					int resid = getWdResId(code1_buffer + 2);
					wd_bg_item.setBackgroundResource(resid);
				} else {
					// In Celsius the low five bits are tens of degrees, e.g. 18 shows 180 with
					// background 18 and sets temper to position 15; values below 3 clamp temper to
					// 0.
					int code1_buffer = code1 & 0x1f;
					DBLog.sysout("Oven-----------温度==="+code1_buffer);
					temper = code1_buffer - 3;
					if(temper < 0){
						temper = 0;
					}
					
					c_itme.setImageResource(R.drawable.oven_c_pressed);
					f_item.setImageResource(R.drawable.oven_f_normal);
					
					isCF = false;
					
					showTemperNumView(code1_buffer * 10);
					
					int resid = getWdResId(code1_buffer);
					wd_bg_item.setBackgroundResource(resid);
				}
				
				int time_type = 0;
				// Byte 1 bit 0x20 marks the time value as hours, and it decides below whether the
				// time is stored as preset_hour or preset_min.
				if((code1 & 0x20) == 0x20){//HOUR
					time_type_item.setImageResource(R.drawable.oven_h_icon);
					time_type = 1;
				} else {//MIN
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}
				
				if((code1 & 0x80) == 0x80){
					isZd = true;
					startZdAnimation();
					DBLog.sysout("Oven 代表电机转动------------isZd====="+isZd);
				} else {
					isZd = false;
					stopZdAnimation();
					DBLog.sysout("Oven代表电机不转动------------isZd====="+isZd);
				}
				
				// Low seven bits of byte 2, 0 to 127, shown through the two time digits.
				int code2_buffer = code2 & 0x7f;				
				showPresetTimeNumView(code2_buffer);
				
				if(time_type == 1){
					preset_hour = code2_buffer;
				} else { 
					preset_min = code2_buffer;
				}
				
				
				
				// Low five bits of byte 4 give the menu index, 0 to 31; with no matching model
				// among indexes 1 to 20 the icon falls back to oven_type_1.
				int code4_buffer = code4 & 0x1f;
				
				curMenuType = code4_buffer;
				
				DBLog.sysout("Oven 菜单-----------------"+code4_buffer+"---------curMenuType="+curMenuType);
				
				OvenMenuModel menuModel = null;
				
				for(OvenMenuModel m : menuListData){
					if(m.getIndex() == curMenuType){
						menuModel = m;
						break;
					}
				}
				
				if(menuModel != null){
					type_item.setImageResource(menuModel.getType_res_id());
				} else {
					type_item.setImageResource(R.drawable.oven_type_1);
				}
				
				
				// Sets the unit again from the same bit, which also covers the case where the
				// temperature was blanked and the branch above skipped it.
				if((code4 & 0x80) == 0x80){
					c_itme.setImageResource(R.drawable.oven_c_normal);
					f_item.setImageResource(R.drawable.oven_f_pressed);					
					isCF = true;
				} else {
					c_itme.setImageResource(R.drawable.oven_c_pressed);
					f_item.setImageResource(R.drawable.oven_f_normal);					
					isCF = false;
				}
				
				
				
				
				if((code5 & 0x01) == 1){
					DBLog.sysout("------不显示风速,风速显示的二个00灭掉，不显示任何数字------------");
					speed_level_item.setImageResource(R.drawable.o0);
					speedTab = 0;
				} else {
					// Byte 4 bits 0x40 and 0x20 form the level: both set is 3, only 0x40 is 2,
					// only 0x20 is 1, neither is 0.
					if((code4 & 0x40) == 0x40){
						if(((code4 & 0x20) == 0x20)){
							speedTab = 3;
						} else {							
							speedTab = 2;
						}
					} else {
						if((code4 & 0x20) == 0x20){
							speedTab = 1;
						} else {
							speedTab = 0;
						}
					}
				}
				
				DBLog.sysout("Oven 风速-------------speedTab====="+speedTab);
				showSpeedLevel();
				
				// Byte 5 bit 0x80 is the run state; the speed animation plays only while running
				// with a level above 0.
				if((code5 & 0x80) == 0x80){
					isStart = true;
					
					start_item.setBackgroundResource(R.drawable.oven_start_normal);
					start_item.setText(getStringText(R.string.oven_stop_lable));
					
					if(speedTab == 0){
						stopSpeedAnimation();
					} else {						
						startSpeedAnimation();
					}
					DBLog.sysout("Oven机器工作状态------------isStart =="+isStart);
				} else {
					start_item.setBackgroundResource(R.drawable.oven_start_pressed);
					start_item.setText(getStringText(R.string.oven_start_lable));
					
					isStart = false;
					
					stopSpeedAnimation();
					
					DBLog.sysout("Oven机器未工作状态------------isStart=="+isStart);
				}
				
				// With bit 0x40 clear the speed animation is stopped even while running.
				if((code5 & 0x40) == 0x40){
					DBLog.sysout("-----------风机工作中---------");
				} else {
					DBLog.sysout("-----------风机暂停中---------");
					stopSpeedAnimation();
				}
				
				// Bit 0x20 shows the zd control as on, and bit 0x10 then decides whether it
				// animates; with 0x20 clear the closed image is shown.
				if((code5 & 0x20) == 0x20){
					isZd = true;
					zd_item.setImageResource(R.drawable.oven_zd0);
					DBLog.sysout("Oven同步电机开------------isZd=="+isZd);
					
					if((code5 & 0x10) == 0x10){
						isZd = true;
						startZdAnimation();
						DBLog.sysout("Oven同步电机工作中------------isZd=="+isZd);
					} else {
						isZd = false;
						zd_item.setImageResource(R.drawable.oven_zd0);
						DBLog.sysout("Oven同步电机暂停中------------isZd=="+isZd);
					}
				} else {
					isZd = false;
					zd_item.setImageResource(R.drawable.oven_zd_close);
					DBLog.sysout("Oven同步电机关------------isZd=="+isZd);
				}
				
				// Byte 3 bit 0x40 is the power state and also switches the time and temperature
				// button images.
				if((code3 & 0x40) == 0x40){//开机
					onoff = true;
					onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
					time_set_item.setImageResource(R.drawable.oven_time_set_selector);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
					
					DBLog.sysout("Oven 开机-------------onoff====="+onoff);
				} else {//关机
					onoff = false;
					onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
					time_set_item.setImageResource(R.drawable.oven_time_pressed);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
					
					DBLog.sysout("Oven 关机-------------onoff====="+onoff);
				}
				
				// All permissions are cleared and rebuilt from this frame, so a flag never
				// outlives a frame that no longer grants it.
				isOptZd = false;
				isOptPreset = false;
				isOptSpeed = false;
				isOptMenu = false;
				isOptStart = false;
				isOptOnoff = false;
				isOptTime = false;
				isOptTemper = false;
				
				// Power on enables zd and start. With byte 3 bit 0x80 clear the menu is allowed
				// too; preset also needs the oven not running and byte 5 bits 0x0c both clear;
				// speed, time and temperature need byte 1 bit 0x40 clear, or a non-zero menu index
				// when it is set.
				if((code3 & 0x40) == 0x40){//开机状态下才可操作
					DBLog.sysout("-----------Oven开机状态-----------");
					isOptZd = true;
					
					isOptStart = true;
					
					DBLog.sysout("-----------Oven开机状态1-----------isOptZd=="+isOptZd);
					DBLog.sysout("-----------Oven开机状态2-----------isOptStart=="+isOptStart);
					
					if((code3 & 0x80) == 0x00){
						isOptMenu = true;
						DBLog.sysout("-----------Oven炉头未掀起3-----------isOptMenu=="+isOptMenu);
						if((code5 & 0x80) == 0x00){//烤箱未工作
							DBLog.sysout("-----------Oven炉头未掀起-----------(code5&0x80)==0x00");
							int code5_buffer = code5 & 0x0c;
							DBLog.sysout("-----------Oven开机状态5未选择菜单-----------code5_buffer=="+code5_buffer);
							if(code5_buffer == 0){
								isOptPreset = true;
								DBLog.sysout("-----------Oven开机状态6未选择菜单-----------isOptPreset=="+"s"+isOptPreset);
								
							}
						}
						if((code1 & 0x40) == 0x40){
							DBLog.sysout("-----------Oven开机状态4有预约-----------");
							if((code4 & 0x1f) != 0x00){
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------");
								isOptSpeed = true;
								isOptTime = true;
								isOptTemper = true;
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptSpeed=="+isOptSpeed);
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTime=="+isOptTime);
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTemper=="+isOptTemper);
							}
						} else {
							DBLog.sysout("-----------Oven开机状态4没有预约-----------");
							isOptSpeed = true;
							isOptTime = true;
							isOptTemper = true;
							
							DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptSpeed=="+isOptSpeed);
							DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTime=="+isOptTime);
							DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTemper=="+isOptTemper);
						}
						
					} else {
						DBLog.sysout("-----------Oven炉头掀起-----------");
					}
				}
				// Power toggling is allowed whenever byte 3 bit 0x80 is clear, powered on or not.
				if((code3 & 0x80) == 0x80){//炉头掀起时不可开关机
					DBLog.sysout("-----------Oven炉头掀起-----------isOptOnoff=="+isOptOnoff);
				} else {
					isOptOnoff = true;
					DBLog.sysout("-----------Oven炉头未掀起-----------isOptOnoff=="+isOptOnoff);
				}
				
				/** 屏蔽风速、时间、温度按键 */
				if((code5 & 0x01) == 1){
					// This blank-display bit overrides the speed, time and temperature permissions
					// granted above.
					isOptSpeed = false;
					isOptTime = false;
					isOptTemper = false;
				} 
				
				/** 时间位显示E1 */
				if((code5 & 0x08) == 0x08){
					// Bits 0x08 and 0x04 replace the time digits with e and 1 or e and 2; if both
					// are set the second wins, and the icon returns only when neither is set.
					time_type_item.setVisibility(View.GONE);
					c1_item.setImageResource(R.drawable.oe);
					c0_item.setImageResource(R.drawable.o1);
				} else {
					time_type_item.setVisibility(View.VISIBLE);
				}
				
				/** 时间位显示E2 */
				if((code5 & 0x04) == 0x04){
					time_type_item.setVisibility(View.GONE);
					c1_item.setImageResource(R.drawable.oe);
					c0_item.setImageResource(R.drawable.o2);
				} else if((code5 & 0x08) == 0) {
					time_type_item.setVisibility(View.VISIBLE);
				}
			}
			
			DBLog.sysout("/--------------End解析数据----------------------/");
			
		}
	};
	
	/**
	 * Skips the first delivery, then on each connectivity change: if Wi-Fi or mobile data is up
	 * and no reconnect is pending, it tells iotManager of the change, shows connecting and
	 * schedules mHandler what 2 three seconds later; with no network it posts what 0. isConnection
	 * stays true until that delayed message runs, so broadcasts in between are ignored.
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (broadcastLock) {
				if(isFrist){
					isFrist = false;
					
				} else{
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if(wifiNet.isConnected()){
						if(!isConnection){
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							
							iotManager.networkChange();
							
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							
							isNetworkChange = true;
						}
						
					} else if(mobileNet != null && mobileNet.isConnected()){
						if(!isConnection){
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							
							iotManager.networkChange();
							
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							
							isNetworkChange = true;
						}
					} else {
						mHandler.sendEmptyMessage(0);
					}
				}
				
			}
		}
	}
	
	/**
	 * True from the moment the receiver sees a network until mHandler what 2 logs in again.
	 */
	private boolean isConnection = false;
	
	/**
	 * Lock that onReceive holds around its whole body.
	 */
	private Object broadcastLock = new Object();
	
	/**
	 * Only used to schedule heartRunnable; its handleMessage does nothing beyond the default.
	 */
	private Handler heartHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Sends one heartbeat built by heartCmd and reposts itself every 20 s; removeCallbacks in
	 * onLiveStatus, offLine and onDestroy ends the chain.
	 */
	private class HeartRunnable implements Runnable{

		@Override
		public void run() {
			byte[] buffer = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			heartHandler.postDelayed(heartRunnable, 20 * 1000);
		}
		
	}
	
	private HeartRunnable heartRunnable = new HeartRunnable();

	
}
