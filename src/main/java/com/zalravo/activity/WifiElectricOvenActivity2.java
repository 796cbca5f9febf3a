/*
 * Presents and controls a networked oven. It logs in to the device through IotManager, turns each
 * button tap into an 8-byte command frame sent with iotManager.sendCmd, and redraws digits, icons
 * and animations from the status frames that recvData passes to recvHandler. The SDK callbacks
 * (clickEvent, onLiveStatus, reLogin, recvData) mostly hand their work to Handler fields, which
 * run on the main thread that created them. Status frames are the source of truth: each one
 * rewrites onoff, isStart, isZd, speedTab, isCF, curMenuType and the isOpt flags that onClick
 * checks before sending. A connectivity receiver, a 20-second heartbeat and offLine keep the
 * session and the display in step with the link.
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
import android.widget.AdapterView;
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
 * WIFI电烤箱
 */
public class WifiElectricOvenActivity2 extends BaseActivity implements View.OnClickListener, IotManager.IotDataChangeListener {
	
	/**
	 * Status text. The connection handlers and offLine set it to the offline, connecting, online,
	 * no-network or password-error string.
	 */
	private TextView status_item;
	
	/**
	 * Hundreds digit of the temperature. showTemperNumView fills it together with t1_item and
	 * t0_item, and all three show the oz image when the device asks for a blank temperature.
	 */
	private ImageView t2_item;//温度高一位
	
	private ImageView t1_item;//温度中间位
	
	private ImageView t0_item;//温度低1位
	
	/**
	 * Together with c0_item it forms the two-digit time display filled by showPresetTimeNumView;
	 * status frames may also put the oe image here with a digit in c0_item.
	 */
	private ImageView c1_item;//时间数字5
	
	private ImageView c0_item;//时间数字6
	
	private ImageView c_itme;//℃文字图片
	
	private ImageView f_item;//℉文字图片
	
	/**
	 * Shows the hour or minute icon for the time digits; it is hidden while status byte code5 has
	 * bit 3 or bit 2 set.
	 */
	private ImageView time_type_item;//时间类型图标
	
	private ImageView speed_level_item;//风速等级数字图标
	
	/**
	 * Background set from getWdResId with an index of 0 to 25; index 0 is used whenever no
	 * temperature is shown.
	 */
	private FrameLayout wd_bg_item;//温度背景
	
	private ImageView type_item;//类型图标
	
	private ImageView zd_item;//转动按钮
	
	private ImageView preset_item;//预约按钮
	
	private ImageView speed_item;//风速切换按钮
	
	private ImageView menu_item;//菜单按钮
	
	private TextView start_item;//开始按钮
	
	private ImageView onoff_item;//开关机按钮
	
	private ImageView time_set_item;//时间设置按钮
	
	private ImageView temper_set_item;//温度设置按钮
	
	private ImageView title_img_item;//标头图标
	
	/**
	 * Shared by all four popups. Each show method replaces it, and their button listeners dismiss
	 * whatever window it holds at that moment, so only one popup should be open at a time.
	 */
	private PopupWindow editWindow;
	
	/**
	 * Refreshed from the system service in onLiveStatus and in the receiver before each check of
	 * the current networks.
	 */
	private ConnectivityManager connectivityManager;
	
	private NetworkInfo mobileNet, wifiNet;
	
	/**
	 * Registered in onCreate for connectivity changes and unregistered in onDestroy.
	 */
	private NetWorkChangeReveiver netWorkChangeReveiver;
	
	private ImageView speed_ani_item;//风速动画
	
	/**
	 * Kept so the running wind animation can be stopped before another drawable replaces it or
	 * offLine resets it.
	 */
	private AnimationDrawable speedAnimationDrawable;
	
	private AnimationDrawable zdAnimationDrawable;//转动动画
	
	// 开机指令
	private byte[] on = { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	// 关机指令
	private byte[] off = { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	// 温度设置指令
	private byte[] temper_set = { 0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	// 时间设置指令
	private byte[] time_set = { 0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	// 转动设置指令
	private byte[] zd_set = { 0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	// 预约时间设置指令
	private byte[] preset_set = { 0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	// 风速设置指令
	private byte[] speed_set = { 0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	// 开始工作指令
	private byte[] start_work = { 0x71, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	// 暂停工作指令
	private byte[] pause_work = { 0x71, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	
	// 菜单切换指令
	private byte[] menu = { 0x71, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	
	/**
	 * Shared instance from IotManager.getIotManager. This activity registers itself as its
	 * listener in onCreate and receives login, command and data callbacks through the
	 * IotDataChangeListener methods below.
	 */
	private IotManager iotManager;
	
	/**
	 * Handle reported by onLiveStatus; it is passed back to iotManager.offline and
	 * iotManager.exit.
	 */
	private int deviceHandle;
	
	/**
	 * 1 while logged in, 0 otherwise. Only onLiveStatus sets it to 1, on a non-negative handle;
	 * offLine, mHandler and reloginHandle clear it. onClick and recvData ignore everything while
	 * it is 0.
	 */
	private int online;
	
	// 是否第一次进入
	private boolean isFrist = false;

	// 是否正在登陆
	private boolean isLogin = false;
	
	 /**
	  * Backs the menu grid. showMenuView and its item listener change the models' images and then
	  * call notifyDataSetChanged.
	  */
	 private OvenMenuAdapter menuAdapter;
	    /**
	     * Twenty menu models with indexes 1 to 20, built once in initMenuListData. The index is
	     * the value sent in the menu command and compared with curMenuType.
	     */
	    private List<OvenMenuModel> menuListData = new ArrayList<OvenMenuModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_oven_screen);
		
		// Views and menu tables are set up before login starts, so callbacks that redraw the
		// screen find them in place.
		initSettingHeaderView();
		initActivity();
		initMenuListData();
		// model must be read here, before the login call and every later use of getDid; without
		// the extra, model is null and the next lines throw.
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
        iotManager.registerListener(this);
		// isLogin is raised before login so that the first 0x108 frame after it posts the online
		// text once.
		isLogin = true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		// isFrist makes the receiver skip the first broadcast it gets after registration, so only
		// later network changes trigger a reconnect.
		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, filter);
	}
	
	 private void initMenuListData() {
		 // Indexes start at 1, so a curMenuType of 0 matches no entry.
		 for (int i = 0; i < 20; i++) {
			OvenMenuModel model = new OvenMenuModel(i+1,this);
			menuListData.add(model);
		}
	        menuAdapter = new OvenMenuAdapter(this, menuListData);
	        
	    	// In each wheel label array the number equals its position, so a wheel's
	    	// getCurrentItem() is the value itself. Positions 0 and 1 take the singular label and
	    	// 2 and up the plural; e.g. p_min[1] is "1 " plus the min label and p_min[2] is "2 "
	    	// plus the mins label.
	    	for (int i = 0; i < p_min.length; i++) {
				if (i < 2) {
					p_min[i] = i + " " +getStringText(R.string.oven_preset_min_lable);
				}
				else{
				    p_min[i] = i + " " + getStringText(R.string.oven_preset_mins_lable);
				}
			}
	    	
	    	// By the declared array sizes, p_hour covers 0 to 12 hours, p_min 0 to 90 minutes and
	    	// w_min 0 to 60 minutes.
	    	for (int i = 0; i < p_hour.length; i++) {
				if (i < 2) {
					p_hour[i] = i + " " + getStringText(R.string.oven_preset_hour_lable);
				}
				else{
				    p_hour[i] = i + " " + getStringText(R.string.oven_preset_hours_lable);
				}
			}
	    	
	    	for (int i = 0; i < w_min.length; i++) {
				if (i < 2) {
					w_min[i] = i + " " +  getStringText(R.string.oven_preset_min_lable);
				}
				else{
				    w_min[i] = i + " " + getStringText(R.string.oven_preset_mins_lable);
				}
			}
	    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the device session, then cancels the heartbeat and every pending delayed message so
		// none of them runs after the activity is gone; the receiver is released last.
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
		// -1 is Activity.RESULT_OK: when the Wi-Fi settings screen reports success, this screen
		// closes as well.
		if(resultCode == -1){
			finish();
		}
	}

	@Override
	protected void function() {
		// Opens SetWifiActivity for the same device with request code 1; its result is handled in
		// onActivityResult.
		Intent intent = new Intent(WifiElectricOvenActivity2.this,SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}
	
	private void initActivity(){
		status_item = (TextView) findViewById(R.id.status_item);
		
		t2_item = (ImageView) findViewById(R.id.t2_item);
		t1_item = (ImageView) findViewById(R.id.t1_item);
		t0_item = (ImageView) findViewById(R.id.t0_item);
		
		c_itme = (ImageView) findViewById(R.id.c_itme);
		f_item = (ImageView) findViewById(R.id.f_item);
		
		c1_item = (ImageView) findViewById(R.id.c1_item);
		c0_item = (ImageView) findViewById(R.id.c0_item);
		
		time_type_item = (ImageView) findViewById(R.id.time_type_item);
		speed_ani_item = (ImageView) findViewById(R.id.speed_ani_item);
		speed_level_item = (ImageView) findViewById(R.id.speed_level_item);
		
		wd_bg_item = (FrameLayout) findViewById(R.id.wd_bg_item);
		type_item = (ImageView) findViewById(R.id.type_item);
		
		zd_item = (ImageView) findViewById(R.id.zd_item);
		preset_item = (ImageView) findViewById(R.id.preset_item);
		speed_item = (ImageView) findViewById(R.id.speed_item);
		menu_item = (ImageView) findViewById(R.id.menu_item);
		start_item = (TextView) findViewById(R.id.start_item);
		onoff_item = (ImageView) findViewById(R.id.onoff_item);
		time_set_item = (ImageView) findViewById(R.id.time_set_item);
		temper_set_item = (ImageView) findViewById(R.id.temper_set_item);
		
		title_img_item = (ImageView)findViewById(R.id.title_img_item);
		title_img_item.setImageResource(R.drawable.oven_todo_logo);
		
		// Only these eight controls take clicks, and each one is routed to onClick, which
		// dispatches on the view id.
		zd_item.setOnClickListener(this);
		preset_item.setOnClickListener(this);
		speed_item.setOnClickListener(this);
		menu_item.setOnClickListener(this);
		start_item.setOnClickListener(this);
		onoff_item.setOnClickListener(this);
		time_set_item.setOnClickListener(this);
		temper_set_item.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Every tap is dropped while offline, before any other check.
		if (online == 0) {
			return;
		}
		// The power button needs isOptOnoff from the last status frame. The command sent depends
		// on the current onoff, which itself changes only when eventHandler or the next status
		// frame reports it.
		if (id == R.id.onoff_item) {
			if(!isOptOnoff){
				return;
			}
			if (!onoff) {
				byte[] data = serialCmd(on);
				// The view id given as the last argument comes back as event_id in clickEvent,
				// where eventHandler uses it to pick which local state to flip.
				iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
			} else {
				byte[] data = serialCmd(off);
				iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
			}
		}
		
		// All other buttons work only while the oven is on, and each also needs its isOpt flag,
		// which recvHandler recomputes from every status frame.
		if(onoff){
			if (id == R.id.zd_item) {
				if(isOptZd){
					byte[] data = serialCmd(zd_set);
					iotManager.sendCmd(model.getDid(), data, R.id.zd_item);
				}
			} else if (id == R.id.preset_item) {
				if(isOptPreset){
					showPresetTimeSetWindow();
				}
			} else if (id == R.id.speed_item) {
				if(isOptSpeed){
					// Byte 2 carries the next wind level, not the current one: 0 gives 1, 1 gives
					// 2, 2 gives 3 and 3 wraps to 1. speedTab itself advances in eventHandler when
					// the command is acknowledged. Example: at level 2 the frame goes out with
					// byte 2 set to 3.
					if (speedTab == 0) {
						speed_set[2] = 1;
						byte[] data = serialCmd(speed_set);
						iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
					} else if (speedTab == 1) {
						speed_set[2] = 2;
						byte[] data = serialCmd(speed_set);
						iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
					} else if (speedTab == 2) {
						speed_set[2] = 3;
						byte[] data = serialCmd(speed_set);
						iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
					} else if (speedTab == 3) {
						speed_set[2] = 1;
						byte[] data = serialCmd(speed_set);
						iotManager.sendCmd(model.getDid(), data, R.id.speed_item);
					}
				}
			} else if (id == R.id.menu_item) {
				// The menu can be opened only while the oven is not working.
				if(!isStart && isOptMenu){
					showMenuView();
				}
			} else if (id == R.id.start_item) {
				if(isOptStart){
					// isStart decides between the start and pause frames; the label and background
					// change later, in eventHandler or recvHandler.
					if (!isStart) {
						byte[] data = serialCmd(start_work);
						iotManager.sendCmd(model.getDid(), data, R.id.start_item);
					} else {
						byte[] data = serialCmd(pause_work);
						iotManager.sendCmd(model.getDid(), data, R.id.start_item);
					}
				}
			} else if (id == R.id.time_set_item) {
				if(isOptTime){
					showTimeSetWindow();
				}
			} else if (id == R.id.temper_set_item) {
				if(isOptTemper){
					showTemperSetWindow();
				}
			}
		}
	}
	private void showMenuView() {
    	// The menu choice is offered only while not working; the same check is repeated when an
    	// item is tapped.
    	if(!isStart){
    		//先设置菜倒相
            for(OvenMenuModel m:menuListData){
            	// The current menu's model gets its normal image and every other model its pressed
            	// image. When curMenuType is 0, no index matches and all twenty show as pressed.
            	if (m.getIndex()== curMenuType) {
            		m.setNormalResId(curMenuType);
            	}else{
            		m.setPressedResId(m.getIndex());
            	}
            }
            View view = LayoutInflater.from(this).inflate(R.layout.oven_menu_window, null);
            TextView back_item = (TextView) view.findViewById(R.id.cancel_item);
            GridView menu_gv_item = (GridView) view.findViewById(R.id.menu_gv_item);
            menu_gv_item.setAdapter(menuAdapter);
            ImageView title_img_item = (ImageView)view.findViewById(R.id.title_img_item);
            title_img_item.setImageResource(R.drawable.oven_todo_logo);
            
            // -1 for width and height means match parent, so the grid covers the screen.
            // Focusable, outside touch and a transparent background let taps outside close it.
            editWindow = new PopupWindow(view, -1, -1);
    		editWindow.setFocusable(true);
    		editWindow.setOutsideTouchable(true);
    		editWindow.setBackgroundDrawable(new ColorDrawable(0));
    		editWindow.showAtLocation(menu_item, Gravity.BOTTOM, 0, 0);
            
            back_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					editWindow.dismiss();
				}
			});
            menu_gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View itemView, int position,long id) {
    				// isStart and isOptMenu are checked again at tap time, because a status frame
    				// may have changed them while the popup was open.
    				OvenMenuModel menuModel = (OvenMenuModel) parent.getItemAtPosition(position);
    				if(!isStart && isOptMenu){
        				// Byte 2 holds the menu index; values 1 to 20 fit in a byte without
        				// wrapping.
        				menu[2] = (byte)menuModel.getIndex();
        				byte[] data = serialCmd(menu);
        				iotManager.sendCmd(model.getDid(), data, R.id.menu_gv_item);
        				
        				// curMenuType and the images are updated right away rather than waiting
        				// for the next status frame, which will overwrite them in any case.
        				curMenuType = menuModel.getIndex();
        				for(OvenMenuModel m:menuListData){
        	            	if (m.getIndex()== curMenuType) {
        	            		m.setNormalResId(curMenuType);
        	            	}else{
        	            		m.setPressedResId(m.getIndex());
        	            	}
        	            }
        				menuAdapter.notifyDataSetChanged();
        				
        				// The chosen menu's preset time, temperature and wind level are taken for
        				// the unit currently shown (isCF) and drawn locally. index picks the
        				// background.
        				int t = 0;
        				int index = 0;
        				if(isCF){
        					preset_min = menuModel.getF_preset_time();
        					t= menuModel.getfTemper();
        					speedTab = menuModel.getF_speed_level();
        					// The menu temperature is matched as text against the unit's list.
        					// With no match, index stays 0 and the background falls back to
        					// oven_wd0. Example: 180℃ is entry 15, giving 18.
        					for(int i=0;i<fTemper1.length;i++){
        						if(String.valueOf(t).equals(fTemper1[i])){
        							// i+5 agrees with recvHandler, where a Fahrenheit value v is
        							// shown as entry v-3 with background v+2; e.g. 90 at entry 0
        							// gives 5.
        							index = i+5;
        							break;
        						}
        					}
        				}else{
        					preset_min = menuModel.getC_preset_time();
        					t= menuModel.getcTemper();
        					speedTab = menuModel.getC_speed_level();
        					for(int i=0;i<cTemper1.length;i++){
        						if(String.valueOf(t).equals(cTemper1[i])){
        							// i+3 agrees with recvHandler, where a Celsius value v is
        							// shown as v*10 with background v; e.g. 30 at entry 0 gives 3.
        							index = i+3;
        							break;
        						}
        					}
        				}
        				type_item.setImageResource(menuModel.getType_res_id());
        				// The wind animation starts from the menu's wind level before the oven is
        				// working; the next status frame stops it again if the working bit is
        				// clear.
        				startSpeedAnimation();
        				showSpeedLevel();
        				showTemperNumView(t);
        				int resid = getWdResId(index);
        				wd_bg_item.setBackgroundResource(resid);
        				// 显示时间数字
        				showPresetTimeNumView(preset_min);
        				// The minute icon is used because preset_min was just loaded from the
        				// menu's preset time.
        				time_type_item.setImageResource(R.drawable.oven_m_icon);
    				}
    			}
    		});
    	}
    }
	
	/**
	 * Stops the previous wind animation, then loads and starts the drawable for levels 1 to 3. The
	 * drawable is kept in speedAnimationDrawable so it can be stopped later.
	 */
	private void startSpeedAnimation() {
		System.out.println("-----------------开始执行动画--------------");
		if(speedAnimationDrawable!=null){
			speedAnimationDrawable.stop();
		}
		if(speedTab == 1){
		    speed_ani_item.setImageResource(R.drawable.speed_1_anim);
		}else if(speedTab == 2){
		    speed_ani_item.setImageResource(R.drawable.speed_2_anim);
		}else if(speedTab == 3){
		    speed_ani_item.setImageResource(R.drawable.speed_3_anim);
		}
		speedAnimationDrawable = (AnimationDrawable) speed_ani_item.getDrawable();
	    speedAnimationDrawable.start();
	}
	
	/**
	 * Draws the wind level with the digit images o1 to o3; 0 or any other value shows o0.
	 */
	private void showSpeedLevel() {
		if(speedTab == 1){
			speed_level_item.setImageResource(R.drawable.o1);
		}else if(speedTab == 2){
			speed_level_item.setImageResource(R.drawable.o2);
		}else if(speedTab == 3){
			speed_level_item.setImageResource(R.drawable.o3);
		}else{
			speed_level_item.setImageResource(R.drawable.o0);
		}
	}
	
	/**
	 * Stops the animation and swaps in the still oven_speed0 image; the null check lets it run
	 * before any animation has started.
	 */
	private void stopSpeedAnimation() {
		System.out.println("----------结束动画------------");
		if(speedAnimationDrawable!=null){
			speedAnimationDrawable.stop();
		}
		speed_ani_item.setImageResource(R.drawable.oven_speed0);
	}
	
	/**
	 * Loads the rotation animation into zd_item and starts it; stopZdAnimation undoes this by
	 * restoring oven_zd0.
	 */
	private void startZdAnimation(){
		zd_item.setImageResource(R.drawable.oven_zd_anim);
		zdAnimationDrawable = (AnimationDrawable) zd_item.getDrawable();
		zdAnimationDrawable.start();
	}
	
	private void stopZdAnimation(){
		if(zdAnimationDrawable!=null){
			zdAnimationDrawable.stop();
		}
		zd_item.setImageResource(R.drawable.oven_zd0);
	}
	
	/**
	 * Label arrays filled in initMenuListData. Each position's number is its value, so wheel
	 * positions map straight to hours or minutes.
	 */
	private String[] p_hour = new String[13];// 小时
	
	private String[] p_min = new String[91];// 预约分钟
	
	private String[] w_min = new String[61];// 工作时分钟
	
	/**
	 * Last hour and minute preset, chosen in the preset window or taken from a status frame
	 * (code2, by time unit) or from a menu. They seed the preset wheels.
	 */
	private int preset_hour;
	
	private int preset_min;
	
	/**
	 * Minutes last chosen in the time window; offLine resets it to 0.
	 */
	private int min = 0;
	
	/**
	 * A position in cTemper or fTemper, not degrees. It seeds the temperature wheel, and status
	 * frames set it to the reported value minus 3, floored at 0; e.g. a reported 18 gives 15,
	 * which is 180 in cTemper.
	 */
	private int temper = 0;
	
	/**
	 * Labels for the temperature wheel. Position i of cTemper is (i+3)*10 degrees, from 30 at 0 to
	 * 250 at 22; fTemper holds 21 uneven steps from 90 to 450.
	 */
	private String[] cTemper = {"30℃","40℃","50℃","60℃","70℃","80℃","90℃","100℃","110℃","120℃","130℃","140℃","150℃","160℃","170℃","180℃","190℃","200℃","210℃","220℃","230℃","240℃","250℃",};
	
	private String[] fTemper = {"90℉","100℉","120℉","140℉","160℉","180℉","200℉","210℉","230℉","250℉","270℉","290℉","300℉","320℉","340℉","360℉","380℉","390℉","410℉","430℉","450℉",};
	
	/**
	 * Bare numbers at the same positions as the labelled lists, used to parse the number to draw
	 * and to find the position of a menu temperature.
	 */
	private String[] cTemper1 = {"30","40","50","60","70","80","90","100","110","120","130","140","150","160","170","180","190","200","210","220","230","240","250",};
	
	private String[] fTemper1 = {"90","100","120","140","160","180","200","210","230","250","270","290","300","320","340","360","380","390","410","430","450",};
	
	/**
	 * Two cyclic wheels, hours 0 to 12 and minutes 0 to 90, seeded from preset_hour and
	 * preset_min. On Done the hour goes in byte 2 and the minute in byte 3 of the preset frame.
	 * The digits then show the hour with the hour icon if it is above 0, otherwise the minute.
	 */
	private void showPresetTimeSetWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		final WheelView hour_item = (WheelView) view
				.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view
				.findViewById(R.id.min_item);
		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(
				this, p_hour);
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		hour_item.setCyclic(true);
		// setCurrentItem takes a position; because labels are numbered by position, this selects
		// the stored value directly.
		hour_item.setCurrentItem(preset_hour);

		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(
				this, p_min);
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(preset_min);

		editWindow = new PopupWindow(view, -1, -1);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(preset_item, Gravity.BOTTOM, 0, 0);

		hour_item.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				min_item.setCurrentItem(0);
			}
		});

		min_item.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				hour_item.setCurrentItem(0);
			}
		});

		// Cancel closes the window without sending anything or touching the stored values.
		cancel_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
			}
		});

		done_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editWindow.dismiss();
				preset_hour = hour_item.getCurrentItem();
				preset_min = min_item.getCurrentItem();
				// Both values are at most 90, so the byte casts do not wrap.
				preset_set[2] = (byte) preset_hour;
				preset_set[3] = (byte) preset_min;
				
				byte[] data = serialCmd(preset_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				// isPreset is set only here, and nothing in this class clears it; once it is true,
				// the time window no longer redraws the time digits.
				isPreset = true;
				if(preset_hour>0){
					showPresetTimeNumView(preset_hour);
					time_type_item.setImageResource(R.drawable.oven_h_icon);
				}else{
					showPresetTimeNumView(preset_min);
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}
			}
		});
	}
	
	/**
	 * Same layout as the preset window with the hour wheel hidden. The minute wheel covers 0 to 60
	 * and always starts at 0, not at the last value.
	 */
	private void showTimeSetWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		
		final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
		hour_item.setVisibility(View.GONE);
		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, w_min);
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(0);

		editWindow = new PopupWindow(view, -1, -1);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);

		cancel_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
			}
		});

		done_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editWindow.dismiss();
				min = min_item.getCurrentItem();
				// The minute value, 0 to 60, goes in byte 2 of the time frame.
				time_set[2] = (byte) min;

				byte[] data = serialCmd(time_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				
				// The time digits are redrawn only if no preset has been set, so the cooking time
				// does not overwrite a preset display.
				if (!isPreset) {
					showPresetTimeNumView(min);
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}
			}
		});
	}
	
	/**
	 * A single wheel listing the Fahrenheit labels when isCF is true and the Celsius labels
	 * otherwise, seeded with temper. Like the time window, the popup is anchored to time_set_item.
	 */
	private void showTemperSetWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		
		final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
		hour_item.setVisibility(View.GONE);
		
		ArrayWheelAdapter<String> temperAdapter;
		if(isCF){
			temperAdapter = new ArrayWheelAdapter<String>(this, fTemper);
		}else{
			temperAdapter = new ArrayWheelAdapter<String>(this, cTemper);
		}
		temperAdapter.setTextColor(getResources().getColor(R.color.color_black));
		temperAdapter.setTextSize(26);
		min_item.setViewAdapter(temperAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(temper);

		editWindow = new PopupWindow(view, -1, -1);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);

		cancel_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
			}
		});

		done_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editWindow.dismiss();
				temper = min_item.getCurrentItem();
				DBLog.sysout("Oven--------temper =="+temper);
				// The sent value depends only on the wheel position: (temper+3)*10, e.g. position
				// 15 gives 180. The byte cast keeps the low 8 bits, so 180 goes out as 0xB4 and
				// 250 as 0xFA.
				int t = (temper+3)*10;
				DBLog.sysout("Oven--------t  =="+t );
				temper_set[2] = (byte) t;
				byte[] data = serialCmd(temper_set);
				iotManager.sendCmd(model.getDid(), data, R.id.done_item);
				
				int wdIndex = 0;
				if(isCF){
					// The digits come from the unit's number list at the same position; e.g.
					// Fahrenheit position 0 shows 90 and Celsius position 0 shows 30.
					showTemperNumView(Integer.parseInt(fTemper1[temper]));
					// Background index: Celsius position 15 gives 18, and the largest positions
					// give 25 (Celsius 22 and Fahrenheit 20). getWdResId covers 0 to 25.
					wdIndex = temper+5;
				}else{
					showTemperNumView(Integer.parseInt(cTemper1[temper]));
					wdIndex = temper+3;
				}
				// 显示温度背景
				int resid = getWdResId(wdIndex);
		        wd_bg_item.setBackgroundResource(resid);
			}
		});
	}
	
	/**
	 * 显示温度数字
	 * @param temper:温度  
	 */
	private void showTemperNumView(int temper) {
		// -1 blanks all three digits with the oz image; recvHandler passes it when the device
		// hides the temperature.
		if(temper == -1){
			t2_item.setImageResource(R.drawable.oz);
			t1_item.setImageResource(R.drawable.oz);
			t0_item.setImageResource(R.drawable.oz);
		}else{
			// Single digits are padded with zeros, so 7 shows 0 0 7. Negative values other than -1
			// also land here and show 000, because getTemperImg maps anything outside 0 to 9 to
			// o0.
			if(temper<10){
				t2_item.setImageResource(R.drawable.o0);
				t1_item.setImageResource(R.drawable.o0);
				int resid = getTemperImg(temper);
				t0_item.setImageResource(resid);
			}else if(temper<100&&temper>9){
				t2_item.setImageResource(R.drawable.o0);
				String  v = String.valueOf(temper);
				String  v1 = v.substring(0, 1);
				String  v2 = v.substring(1, 2);
				
				int v11 = Integer.parseInt(v1);
				int v22 = Integer.parseInt(v2);
				int resid1 = getTemperImg(v11);
				t1_item.setImageResource(resid1);
				int resid2 = getTemperImg(v22);
				t0_item.setImageResource(resid2);
			}else if(temper>99){
				String  v = String.valueOf(temper);
				String  v1 = v.substring(0, 1);
				String  v2 = v.substring(1, 2);
				String  v3 = v.substring(2, 3);
				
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
	 * 显示预约时间数字
	 * @param time:时间  
	 */
	private void showPresetTimeNumView(int time) {
		// Below 10 a leading zero is drawn, so 5 shows 0 5. Otherwise the first two characters of
		// the decimal string are drawn; e.g. 45 shows 4 5 and 120 shows 1 2.
		if(time<10){
			c1_item.setImageResource(R.drawable.o0);
			int resid = getTemperImg(time);
			c0_item.setImageResource(resid);
		}else{
			String  v = String.valueOf(time);
			String  v1 = v.substring(0, 1);
			String  v2 = v.substring(1, 2);
			
			int v11 = Integer.parseInt(v1);
			int v22 = Integer.parseInt(v2);
			int resid1 = getTemperImg(v11);
			c1_item.setImageResource(resid1);
			int resid2 = getTemperImg(v22);
			c0_item.setImageResource(resid2);
		}
	}
	
	/**
	 * 获取数字图片图标
	 * @param num:数字  
	 */
	private int getTemperImg(int num) {
		// Maps a single digit to its image; any value outside 0 to 9 falls through to the o0
		// default. The temperature and time digits use it, and the wind level uses the same
		// images.
		int resid = R.drawable.o0;
		if (num==0) {
			resid = R.drawable.o0;
		}else if (num==1) {
			resid = R.drawable.o1;
		}else if (num==2) {
			resid = R.drawable.o2;
		}else if (num==3) {
			resid = R.drawable.o3;
		}else if (num==4) {
			resid = R.drawable.o4;
		}else if (num==5) {
			resid = R.drawable.o5;
		}else if (num==6) {
			resid = R.drawable.o6;
		}else if (num==7) {
			resid = R.drawable.o7;
		}else if (num==8) {
			resid = R.drawable.o8;
		}else if (num==9) {
			resid = R.drawable.o9;
		}
		return resid;
	}
	
	/**
	 * 获取温度背景图片图标
	 * @param wd:温度档位  
	 */
	private int getWdResId(int wd){
		// Maps a background index from 0 to 25 to its drawable; any other index, negative or above
		// 25, falls back to oven_wd0.
		int resid = R.drawable.oven_wd0;
		if (wd==0) {
			resid = R.drawable.oven_wd0;
		}else if (wd==1) {
			resid = R.drawable.oven_wd1;
		}else if (wd==2) {
			resid = R.drawable.oven_wd2;
		}else if (wd==3) {
			resid = R.drawable.oven_wd3;
		}else if (wd==4) {
			resid = R.drawable.oven_wd4;
		}else if (wd==5) {
			resid = R.drawable.oven_wd5;
		}else if (wd==6) {
			resid = R.drawable.oven_wd6;
		}else if (wd==7) {
			resid = R.drawable.oven_wd7;
		}else if (wd==8) {
			resid = R.drawable.oven_wd8;
		}else if (wd==9) {
			resid = R.drawable.oven_wd9;
		}else if (wd==10) {
			resid = R.drawable.oven_wd10;
		}else if (wd==11) {
			resid = R.drawable.oven_wd11;
		}else if (wd==12) {
			resid = R.drawable.oven_wd12;
		}else if (wd==13) {
			resid = R.drawable.oven_wd13;
		}else if (wd==14) {
			resid = R.drawable.oven_wd14;
		}else if (wd==15) {
			resid = R.drawable.oven_wd15;
		}else if (wd==16) {
			resid = R.drawable.oven_wd16;
		}else if (wd==17) {
			resid = R.drawable.oven_wd17;
		}else if (wd==18) {
			resid = R.drawable.oven_wd18;
		}else if (wd==19) {
			resid = R.drawable.oven_wd19;
		}else if (wd==20) {
			resid = R.drawable.oven_wd20;
		}else if (wd==21) {
			resid = R.drawable.oven_wd21;
		}else if (wd==22) {
			resid = R.drawable.oven_wd22;
		}else if (wd==23) {
			resid = R.drawable.oven_wd23;
		}else if (wd==24) {
			resid = R.drawable.oven_wd24;
		}else if (wd==25) {
			resid = R.drawable.oven_wd25;
		}
		return resid;
	}
	
	/**
	 * SDK 事件回调
	 */
	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		// Command results pass through sendCmdResult first, so an SDK error code moves the screen
		// offline. Only non-negative handles go on to eventHandler, with the event id in arg1 and
		// arg2.
		sendCmdResult(deviceHandler);
		if(deviceHandler>=0){
			Message msg = eventHandler.obtainMessage(0,event_id,event_id);
			eventHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs on the main thread and flips local state as soon as a command is acknowledged, before
	 * the next status frame confirms it. Ids with no branch here, such as the menu grid and the
	 * Done buttons, change nothing.
	 */
	private Handler eventHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if(event_id == R.id.onoff_item){
				if(!onoff){
					// Power on swaps in the selector images for the time and temperature buttons;
					// power off shows their pressed images.
					onoff = true;
					onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
					time_set_item.setImageResource(R.drawable.oven_time_set_selector);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
				}else{
					onoff = false;
					onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
					time_set_item.setImageResource(R.drawable.oven_time_pressed);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
				}
			}else if(event_id == R.id.zd_item){
				if(!isZd){
					isZd = true;
					startZdAnimation();
				}else{
					isZd = false;
					stopZdAnimation();
				}
			}else if(event_id == R.id.speed_item){
				// Same cycle as the frame sent in onClick: 0 to 1, 1 to 2, 2 to 3, 3 back to 1.
				if(speedTab == 0){
					speedTab = 1;
				}else if(speedTab == 1){
					speedTab = 2;
				}else if(speedTab == 2){
					speedTab = 3;
				}else if(speedTab == 3){
					speedTab = 1;
				}
				showSpeedLevel();
			}else  if(event_id == R.id.start_item){
				if(!isStart){
					isStart = true;
					start_item.setBackgroundResource(R.drawable.oven_start_normal);
					start_item.setText(getStringText(R.string.oven_stop_lable));
				}else{
					isStart = false;
					start_item.setBackgroundResource(R.drawable.oven_start_pressed);
					start_item.setText(getStringText(R.string.oven_start_lable));
				}
			} 
		};
	};
	
	/**
	 * Stops the heartbeat, tells iotManager the device is offline, clears online and resets the
	 * work state and every display to its idle look. isCF, curMenuType, the isOpt flags and the
	 * preset values are left alone; taps are still refused because online is 0.
	 */
	private void offLine() {
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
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
	 * Called with the login result. With neither Wi-Fi nor mobile data connected, the no-network
	 * path runs whatever the handle. A non-negative handle marks the device online, shows the
	 * online text after 1 s and restarts the heartbeat after 3 s following a network change, or
	 * after 1 s otherwise.
	 */
	@Override
	public void onLiveStatus(int deviceHandler) {
		this.deviceHandle = deviceHandler;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// getNetworkInfo returns null for a network type the device lacks, hence the null check on
		// the mobile entry.
		if (!wifiNet.isConnected()&& (mobileNet == null || !mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
		} else if(deviceHandler>=0){
			DBLog.sysout("------------登录成功-----------------");
			online = 1;
			onlineHandler.sendEmptyMessageDelayed(0, 1000);
			// The old heartbeat is removed first, so a repeated login never leaves two heartbeats
			// reposting themselves.
			heartHandler.removeCallbacks(heartRunnable);
			if(isNetworkChange){
				heartHandler.postDelayed(heartRunnable,3000);
			}else{
				heartHandler.postDelayed(heartRunnable,1000);
			}
			isNetworkChange = false;
		}else if(deviceHandler==-200){
			// -200 takes the same path as a password error: offlineHandler message 1 shows that
			// text and calls offLine.
			offlineHandler.sendEmptyMessage(1);
		}else{
			// For other negative handles, a login right after a network change is retried once
			// after 5 s; otherwise the screen goes offline at once.
			if(isNetworkChange){
				onReLoginHandler.sendEmptyMessageDelayed(0, 5*1000);
			}else{
			status_item.setText(getStringText(R.string.status_offline_lable));
			offLine();
			}
		}
	}

	/**
	 * Shows the connecting text through reloginHandle, logs out, blocks the calling thread for one
	 * second, then logs in again with the stored password.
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
	 * Handles connectivity broadcasts under broadcastLock. When Wi-Fi or mobile data is connected
	 * and no reconnect is pending, it resets the SDK's network state, shows the connecting text
	 * and schedules a fresh login 3 s later through mHandler message 2. isConnection stops further
	 * broadcasts from scheduling again until that message runs; with no network it takes the
	 * no-network path.
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (broadcastLock) {
				if (isFrist) {
					isFrist = false;
				} else {
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiNet.isConnected()) {
						if(!isConnection){
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3*1000);
							// isNetworkChange tells onLiveStatus to wait longer before the
							// heartbeat and to retry a failed login instead of going offline.
							isNetworkChange = true;
						}
					} else if(mobileNet != null && mobileNet.isConnected()){
						if(!isConnection){
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3*1000);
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
	 * Message 0 means no network: it is shown and the screen is reset through offLine. Message 2
	 * is the delayed re-login after a network change: it resets state, clears isConnection so the
	 * next broadcast can act, and logs in again with isLogin raised.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if (msg.what == 2) {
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
	 * True while the oven reports power on. eventHandler and each status frame set it, and it
	 * gates every button except power in onClick.
	 */
	private boolean onoff;
	
	private boolean isZd;
	
    /**
     * Wind level 0 to 3, where 0 means no level is shown.
     */
    private int speedTab = 0;
	
	private boolean isStart;
	
	private boolean isPreset;
	
	/**
	 * True when the device reports Fahrenheit (code4 bit 7); it selects which temperature lists
	 * are used.
	 */
	private boolean isCF;
	
	// 按键是否可操作
	private boolean isOptZd;
	
	private boolean isOptPreset;
	
	private boolean isOptSpeed;
	
	private boolean isOptMenu;
	
	private boolean isOptStart;
	
	private boolean isOptOnoff;
	
	private boolean isOptTime;
	
	private boolean isOptTemper;
	
	/**
	 * Menu index reported by the device (the low five bits of code4) or last picked; 0 matches no
	 * menu entry.
	 */
	private int curMenuType = 0;
	
	private boolean isNetworkChange;
	
	/**
	 * True from the broadcast that scheduled a re-login until mHandler message 2 runs.
	 */
	private boolean isConnection;
	
	/**
	 * Serialises broadcast handling in NetWorkChangeReveiver.
	 */
	private Object broadcastLock = new Object();

	/**
	 * Parses a raw frame: bytesToShort reads four 2-byte fields at offsets 0, 2, 4 and 6 as start,
	 * cmd, len and end, and the payload follows at offset 24. Nothing happens unless start and end
	 * equal START and END. Several cmd values act on the first payload byte; an 8-byte payload
	 * from cmd 0x108 or 0x107 goes to recvHandler to redraw the screen.
	 */
	@Override
	public void recvData(byte[] recData) {
		if(online == 0){
    		return;
    	}
		// Eight bytes are enough for the header; each branch below checks again that its own
		// payload fits.
		if (recData == null || recData.length < 8) {
			return;
		}
		// 解析数据
		int index = 0;
		// param is reused for all four header fields; each arraycopy overwrites it before
		// bytesToShort reads it.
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
		// Skips the 8 header bytes plus 16 more, so payload reads start at offset 24; e.g. an
		// 8-byte payload needs a frame of at least 32 bytes.
		index = index + 2+16;
		if (start == START && end == END) {
			if (cmd == 0x10D && recData.length >= index + 1) {
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				// Java bytes are signed, so any payload byte from 0x80 to 0xFF counts as negative
				// here.
				if (params[0] < 0) {
					offlineHandler.sendEmptyMessage(0);
				}
			}else if (cmd == 0x101 && recData.length >= index + 1) {
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				DBLog.sysout("params == " + params[0]);
				// -2 is routed to the password-error message, and any other negative value to the
				// offline message.
				if (params[0] == -2) {
					offlineHandler.sendEmptyMessage(1);
				}else if (params[0] < 0) {
					offlineHandler.sendEmptyMessage(0);
				}
			} else if (cmd == 0x106 && recData.length >= index + 1) {
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				DBLog.sysout("params == " + params[0]);
				if (params[0] < 0) {
					offlineHandler.sendEmptyMessage(0);
				}
			} else if (cmd == 0x110 && recData.length >= index + 32) {
				byte[] params = new byte[32];
				System.arraycopy(recData, index, params, 0, 32);
				new String(params);
			} else if (cmd == 0x108) {
				// isLogin limits this to the first 0x108 frame after each login request, so later
				// status frames do not repost the online text.
				if(isLogin){
					isLogin = false;
					onlineHandler.sendEmptyMessage(0);
				}
			}

			// Status is drawn only for a len of exactly 8 with all 8 bytes present; the copy gives
			// recvHandler its own array.
			if (len == 8 && recData.length >= index + 8) {
				byte[] params = new byte[8];
				System.arraycopy(recData, index, params, 0, 8);
				
				if (cmd==0x108||cmd == 0x107) {
					Message msg = recvHandler.obtainMessage(0, params);
					recvHandler.sendMessage(msg);
				}
			} 
		}
	}
	
	/**
	 * Maps NDT_API error codes to offlineHandler message 0. NDT_ERROR_SendToRunning, any code not
	 * listed and every non-negative handle cause no change.
	 */
	private void sendCmdResult(int deviceHandler){
		 if (deviceHandler == NDT_API.NDT_ERROR_NotInitialized) {
		 	offlineHandler.sendEmptyMessage(0);
	     } else if (deviceHandler == NDT_API.NDT_ERROR_InvalidDataOrSize) {
	     	offlineHandler.sendEmptyMessage(0);
	     }else if (deviceHandler == NDT_API.NDT_ERROR_InvalidDID) {
	     	offlineHandler.sendEmptyMessage(0);
	     }else if (deviceHandler == NDT_API.NDT_ERROR_InvalidInitString) {
	     	offlineHandler.sendEmptyMessage(0);
	     }else if (deviceHandler == NDT_API.NDT_ERROR_MemoryAllocFailed) {
	     	offlineHandler.sendEmptyMessage(0);
	     }else if (deviceHandler == NDT_API.NDT_ERROR_HostResolveFailed) {
	     	offlineHandler.sendEmptyMessage(0);
	     }else if (deviceHandler == NDT_API.NDT_ERROR_SendToRunning) {
	     	// 此返回码不做离线处理
	     }else if (deviceHandler == NDT_API.NDT_ERROR_NoAckFromCS) {
	     	offlineHandler.sendEmptyMessage(0);
	     }else if (deviceHandler == NDT_API.NDT_ERROR_ExceedMaxDeviceHandle) {
	     	offlineHandler.sendEmptyMessage(0);
	     }else if (deviceHandler == NDT_API.NDT_ERROR_DeviceNotOnRecv) {
	     	offlineHandler.sendEmptyMessage(0);
	     }else if (deviceHandler == NDT_API.NDT_ERROR_NoAckFromDevice) {
	    	offlineHandler.sendEmptyMessage(0);
	     } else if (deviceHandler == NDT_API.NDT_ERROR_NoAckFromPushServer) {
	    	offlineHandler.sendEmptyMessage(0);
	     } else if (deviceHandler == NDT_API.NDT_ERROR_NoPushServerKnowDevice) {
	    	offlineHandler.sendEmptyMessage(0);
	     } else if (deviceHandler == NDT_API.NDT_ERROR_UserBreak) {
	    	offlineHandler.sendEmptyMessage(0);
	     }
	}
	
	/**
	 * Decodes the 8-byte status payload on the main thread. Bytes 1 to 6 are read unsigned. Bytes
	 * 0 and 7 stay signed and must equal the first and last bytes of every outgoing command frame,
	 * or nothing is drawn. Later sections overwrite earlier ones, so their order sets the final
	 * images and flags.
	 */
	private Handler recvHandler = new Handler() {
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
			DBLog.sysout("----code0==" + Integer.toHexString(code0));
			DBLog.sysout("----code1==" + Integer.toHexString(code1));
			DBLog.sysout("----code2==" + Integer.toHexString(code2));
			DBLog.sysout("----code3==" + Integer.toHexString(code3));
			DBLog.sysout("----code4==" + Integer.toHexString(code4));
			DBLog.sysout("----code5==" + Integer.toHexString(code5));
			DBLog.sysout("----code6==" + Integer.toHexString(code6));
			DBLog.sysout("----code7==" + Integer.toHexString(code7));
			if (code0 == 0x71 && code7 == 0x5a) {
				// 温度
				if ((code5 & 0x01) == 0x01) {
					// code5 bit 0 hides the temperature, giving blank digits and background 0. The
					// same bit later hides the wind level and disables speed, time and
					// temperature.
					DBLog.sysout("Oven-----------不显示温度,温度显示的三个000灭掉，不显示任何数字-------");
					showTemperNumView(-1);
					int resid = getWdResId(0);
			        wd_bg_item.setBackgroundResource(resid);
				} else {
					// code4 bit 7 selects Fahrenheit. In both units the temperature value v is the
					// low five bits of code1.
					if ((code4 & 0x80) == 0x80) {// ℉
						int code1_buffer = code1 & 0x1F;
						DBLog.sysout("Oven-----------温度==="+ code1_buffer );
						temper=code1_buffer-3;
						if(temper<0){
							temper = 0;
						}
						c_itme.setImageResource(R.drawable.oven_c_normal);
						f_item.setImageResource(R.drawable.oven_f_pressed);
						
						// A Fahrenheit value v is shown as fTemper1 entry v-3, or as 0 when that
						// entry does not exist, with background v+2. Example: v 18 gives entry 15,
						// shown as 360 with background 20.
						isCF = true;
						if(code1_buffer-3<0 || code1_buffer-3>=fTemper1.length){
							showTemperNumView(0);
						}else{
							showTemperNumView(Integer.parseInt(fTemper1[code1_buffer-3]));
						}
						
						// 显示温度背景
						int resid = getWdResId(code1_buffer+2);
				        wd_bg_item.setBackgroundResource(resid);
					} else {// ℃
						int code1_buffer = code1 & 0x1F;
						DBLog.sysout("Oven-----------温度==="+ code1_buffer  );
						temper=code1_buffer-3;
						if(temper<0){
							temper = 0;
						}
						c_itme.setImageResource(R.drawable.oven_c_pressed);
						f_item.setImageResource(R.drawable.oven_f_normal);
						
						isCF = false;
						// A Celsius value v is shown as v*10 with background v, and temper becomes
						// v-3, floored at 0. Example: v 18 shows 180 with background 18 and sets
						// temper to 15.
						showTemperNumView(code1_buffer*10);
						
						// 显示温度背景
						int resid = getWdResId(code1_buffer);
				        wd_bg_item.setBackgroundResource(resid);
					}
				}
				
				int time_type = 0;// 0、表示分钟；1、表示小时
				// 时间类型
				if ((code1 & 0x20) == 0x20) {// 小时
					// code1 bit 5 chooses hours for the time digits, bit 7 chooses rotation and,
					// further down, bit 6 marks an active preset.
					time_type = 1;
					time_type_item.setImageResource(R.drawable.oven_h_icon);
				} else {// 分钟
					time_type = 0;
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}
				
				// 转动
				if ((code1 & 0x80) == 0x80) {// 转动
					isZd = true;
					startZdAnimation();
					DBLog.sysout("Oven 代表电机转动------------isZd====="+ isZd);
				} else {// 不转动
					isZd = false;
					stopZdAnimation();
					DBLog.sysout("Oven代表电机不转动------------isZd====="+ isZd);
				}
				
                // 预约时间
				//code2代表正在使用的预约时间
				int code2_buffer = code2 & 0x7F;
				// The low seven bits of code2 are drawn as the time and stored as preset_hour or
				// preset_min by time unit; the other preset value keeps its old content.
				showPresetTimeNumView(code2_buffer);
				if(time_type == 1){
					preset_hour = code2_buffer;
				}else {
					preset_min = code2_buffer;
				}
				
				//code4代表当前的菜单
				int code4_buffer = code4 & 0x1F;
				// The low five bits of code4 are the menu; a value with no matching model falls
				// back to the oven_type_1 icon.
				curMenuType = code4_buffer;
				DBLog.sysout("Oven 菜单-----------------"+code4_buffer+"---------curMenuType="+curMenuType);
				
				OvenMenuModel menuModel = null;
				for(OvenMenuModel m:menuListData){
	            	if (m.getIndex() == curMenuType) {
	            		menuModel = m;
	            		break;
	            	}
	            }
				
				if(menuModel!=null){
					type_item.setImageResource(menuModel.getType_res_id());
				}else{
					type_item.setImageResource(R.drawable.oven_type_1);
				}
				
				// The unit bit is applied again here, so the unit icons and isCF are set even when
				// code5 bit 0 skipped the temperature block.
				if ((code4 & 0x80) == 0x80) {// ℉
					c_itme.setImageResource(R.drawable.oven_c_normal);
					f_item.setImageResource(R.drawable.oven_f_pressed);
					isCF = true;
				} else {// ℃
					c_itme.setImageResource(R.drawable.oven_c_pressed);
					f_item.setImageResource(R.drawable.oven_f_normal);
					isCF = false;
				}
				 // 风速等级
				if ((code5 & 0x01) == 0x01) {
					DBLog.sysout("------不显示风速,风速显示的二个00灭掉，不显示任何数字------------");
					// 不显示风速
					speed_level_item.setImageResource(R.drawable.o0);
					speedTab = 0;
				}else {
					// With code5 bit 0 clear, code4 bits 6 and 5 give the wind level: both set is
					// 3, bit 6 alone is 2, bit 5 alone is 1, neither is 0.
					if ((code4 & 0x40) == 0x40) {
						if ((code4 & 0x20) == 0x20) {
							speedTab = 3;
						} else {
							speedTab = 2;
						}
					} else {
						if ((code4 &0x20) == 0x20) {
							speedTab = 1;
						} else {
							speedTab = 0;
						}
					}
				} 
				DBLog.sysout("Oven 风速-------------speedTab====="+speedTab );
				showSpeedLevel();
                // 工作状态
				if ((code5 & 0x80) == 0x80) {// 工作中
					// code5 bit 7 means working: the start button shows the stop label, and the
					// wind animation runs unless the level is 0.
					isStart = true;
					start_item.setBackgroundResource(R.drawable.oven_start_normal);
					start_item.setText(getStringText(R.string.oven_stop_lable));
					if(speedTab == 0){
						stopSpeedAnimation();
					}else{
						startSpeedAnimation();
					}
					DBLog.sysout("Oven机器工作状态------------isStart =="+ isStart);
				} else {// 未工作（暂停或关机）
					start_item.setBackgroundResource(R.drawable.oven_start_pressed);
					start_item.setText(getStringText(R.string.oven_start_lable));
					isStart = false;
					stopSpeedAnimation();
					DBLog.sysout("Oven机器未工作状态------------isStart=="+isStart);
				}
				//风机是否工作中
				if ((code5 & 0x40) == 0x40) {// 工作中
					DBLog.sysout("-----------风机工作中---------");
				} else {// 暂停
					DBLog.sysout("-----------风机暂停中---------");
					// A clear code5 bit 6 stops the wind animation even while working, because
					// this check runs after the working block.
					stopSpeedAnimation();
				}
				//同步电机状态
				if ((code5 & 0x20) == 0x20) {// 转动
					// code5 bits 5 and 4 decide rotation last and override the code1 bit 7 result.
					// Bit 5 with bit 4 animates, bit 5 alone shows the still image, and a clear
					// bit 5 shows the closed image. isZd follows bit 4 when bit 5 is set and is
					// false otherwise.
					isZd = true;
					zd_item.setImageResource(R.drawable.oven_zd0);
					DBLog.sysout("Oven同步电机开------------isZd=="+isZd);
					
					if ((code5 & 0x10)==0x10) {// 电机工作中
						isZd = true;
						startZdAnimation();
						DBLog.sysout("Oven同步电机工作中------------isZd=="+isZd);
					}else{
						isZd = false;
						zd_item.setImageResource(R.drawable.oven_zd0);
						DBLog.sysout("Oven同步电机暂停中------------isZd=="+ isZd);
					}
				} else {// 不转动
					isZd = false;
					zd_item.setImageResource(R.drawable.oven_zd_close);
					DBLog.sysout("Oven同步电机关------------isZd=="+isZd);
				}
				
				// 开机
				if ((code3 & 0x40) == 0x40) {// 开机状态
					// code3 bit 6 is power; the power, time and temperature images follow it.
					onoff = true;
					onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
					time_set_item.setImageResource(R.drawable.oven_time_set_selector);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
					DBLog.sysout("Oven 开机-------------onoff====="+onoff);
				} else {// 关机状态
					onoff = false;
					onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
					time_set_item.setImageResource(R.drawable.oven_time_pressed);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
					DBLog.sysout("Oven 关机-------------onoff====="+onoff);
				}
				// 根据设备状态重新计算各按键是否可操作
				isOptZd = false;
				isOptPreset = false;
				isOptSpeed = false;
				isOptMenu = false;
				isOptStart = false;
				isOptOnoff = false;
				isOptTime = false;
				isOptTemper = false;
				
				// Power on enables rotation and start/pause. If code3 bit 7 is also clear, the
				// menu is enabled, and preset is enabled when the oven is idle (code5 bit 7 clear)
				// with code5 bits 3 and 2 clear. Speed, time and temperature are enabled when no
				// preset is active (code1 bit 6 clear) or when a menu is chosen.
				if ((code3 & 0x40) == 0x40) {// 开机状态
					//有开机,那转动肯定能点击了,开始暂停肯定有用了
					DBLog.sysout("-----------Oven开机状态-----------");
					isOptZd = true;
					isOptStart = true;
					DBLog.sysout("-----------Oven开机状态1-----------isOptZd=="+isOptZd);
					DBLog.sysout("-----------Oven开机状态2-----------isOptStart=="+isOptStart);
					if((code3 & 0x80) == 0){//没有扣头
				    	isOptMenu = true;
				    	DBLog.sysout("-----------Oven炉头未挖起3-----------isOptMenu=="+isOptMenu);
				    	
				    	if((code5 & 0x80)==0){
				    		DBLog.sysout("-----------Oven炉头未挖起-----------(code5&0x80)==0x00");
				    		int code5_buffer = code5 & 0x0C;
				    		DBLog.sysout("-----------Oven开机状态5未选择菜单-----------code5_buffer=="+code5_buffer);
				    		if(code5_buffer == 0){
				    			isOptPreset = true;
				    			DBLog.sysout("-----------Oven开机状态6未选择菜单-----------isOptPreset==s"+isOptPreset);
				    		}
				    	}
				    	
				    	// Example: code3 0x40, code1 0x40 and menu 0 enable rotation, start and
				    	// menu, plus preset if idle, but leave speed, time and temperature off
				    	// until a menu is picked.
				    	if((code1 & 0x40)==0x40){
				    		DBLog.sysout("-----------Oven开机状态4有预约-----------");
				    		if((code4 & 0x1F ) != 0){//选择了菜单
				    			DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------");
				    			isOptSpeed = true;
				    			isOptTime = true;
				    			isOptTemper = true;
				    			DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptSpeed=="+isOptSpeed);
				    			DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTime=="+isOptTime);
				    			DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTemper=="+isOptTemper);
				    		}
				    	}else{
				    		DBLog.sysout("-----------Oven开机状态4没有预约-----------");
				    		isOptSpeed = true;
			    			isOptTime = true;
			    			isOptTemper = true;
			    			DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptSpeed=="+isOptSpeed);
			    			DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTime=="+isOptTime);
			    			DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTemper=="+isOptTemper);
				    	}
				    }else{
				    	DBLog.sysout("-----------Oven炉头挖起-----------");
				    }
				}
				// The power button depends only on code3 bit 7 being clear, whether the oven is on
				// or off.
				if((code3 & 0x80) == 0x80){//有扣头
					 DBLog.sysout("-----------Oven炉头挖起-----------isOptOnoff=="+isOptOnoff);
				}else{//没有扣头
					isOptOnoff = true;
					DBLog.sysout("-----------Oven炉头未挖起-----------isOptOnoff=="+isOptOnoff);
				}
				
				// Hiding the wind level also blocks speed, time and temperature, overriding the
				// permissions above.
				if((code5 & 0x01)==0x01){//不显示风速,风速显示的二个00灭掉，不显示任何数字
					isOptSpeed = false;
					isOptTime = false;
					isOptTemper = false;
				}
				// code5 bit 3 or bit 2 replaces the time digits with the oe image followed by o1
				// or o2 and hides the unit icon. Bit 2 is checked last, so it wins when both are
				// set, and the icon is shown again only when both bits are clear.
				if((code5 & 0x08)==0x08){
					time_type_item.setVisibility(View.GONE);
					c1_item.setImageResource(R.drawable.oe);
					c0_item.setImageResource(R.drawable.o1);
				}else{
					time_type_item.setVisibility(View.VISIBLE);
				}
				if((code5 & 0x04)==0x04){
					time_type_item.setVisibility(View.GONE);
					c1_item.setImageResource(R.drawable.oe);
					c0_item.setImageResource(R.drawable.o2);
				}else if((code5 & 0x08)==0){
					time_type_item.setVisibility(View.VISIBLE);
				}
			}
			DBLog.sysout("/--------------End解析数据----------------------/");
		};
	};

	/**
	 * reLogin uses it to clear online and show the connecting text from the main thread before the
	 * logout and login calls.
	 */
	private Handler reloginHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			online = 0;
			status_item.setText(getStringText(R.string.status_connecting_lable));
		}
	};

	/**
	 * A single heartbeat instance; because the same object is passed to removeCallbacks, offLine
	 * and onDestroy can cancel it.
	 */
	private HeartRunnable heartRunnable = new HeartRunnable();

	/**
	 * Serves only as the queue for the heartbeat runnable; it ignores messages.
	 */
	private Handler heartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends the frame from heartCmd and reposts itself every 20 s until removed; onLiveStatus
	 * starts it after each successful login.
	 */
	private class HeartRunnable implements Runnable {
		@Override
		public void run() {
			byte[] buffer = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			heartHandler.postDelayed(heartRunnable, 20000);
		}
	}

	/**
	 * Message 0 shows the offline text and message 1 the password-error text; both then reset the
	 * screen through offLine.
	 */
	private Handler offlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			} else if (msg.what == 1) {
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		}
	};
	
	/**
	 * Runs 5 s after a failed login that followed a network change. It clears isNetworkChange
	 * first, so if this login also fails, onLiveStatus shows offline rather than retrying again.
	 */
	private Handler onReLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
		}
	};
	
	/**
	 * Shows the online text. onLiveStatus posts it 1 s after a successful login, and recvData
	 * posts it for the first 0x108 frame after a login request.
	 */
	private Handler onlineHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	}; 
}
