/*
 * Runs the control screen of a networked oven: it logs in to the device through IotManager, turns
 * each 8-byte status frame from the device into digits, icons and animations, and turns button
 * taps into 8-byte command frames. recvData strips a 24-byte envelope and posts status payloads to
 * recvHandler, which also recomputes the isOpt flags that onClick checks before sending anything.
 * Connection state lives in online, isLogin, isNetworkChange and isConnection: onLiveStatus
 * handles login results, the connectivity receiver starts a relogin after a network switch, and
 * HeartRunnable sends a heartbeat every 20 seconds while online. IotManager callbacks mostly hand
 * UI work to the Handler fields, and offLine resets the connection and the display to zero.
 */
package com.zalravo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.view.ViewGroup.LayoutParams;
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
 * Acts as click listener for its own buttons and as the IotManager listener; the listener
 * callbacks write into the same state fields that the click handlers read before sending commands.
 */
public class WifiElectricOvenActivity extends BaseActivity implements View.OnClickListener,IotManager.IotDataChangeListener
{
	private TextView start_item;
	private TextView status_item;
	/**
	 * Temperature digits from hundreds (t2) to units (t0), set by showTemperNumView and zeroed by
	 * offLine.
	 */
	private ImageView t2_item, t1_item, t0_item;
	/**
	 * c1_item and c0_item show the tens and units of the time field; c_itme and f_item are the
	 * unit markers, one shown pressed according to isCF; time_type_item shows the hour or minute
	 * icon beside the time.
	 */
	private ImageView c_itme, f_item, c1_item, c0_item,time_type_item;
	/**
	 * speed_ani_item carries the fan animation, speed_level_item the single fan-level digit, and
	 * type_item the picture of the current menu.
	 */
	private ImageView speed_ani_item, speed_level_item, type_item;
	/**
	 * Its background is picked by getWdResId from a temperature step, so it follows the displayed
	 * temperature.
	 */
	private FrameLayout wd_bg_item;
	/**
	 * Command templates share byte 0 (0x71) and byte 7 (0x5a), the same framing recvHandler checks
	 * on incoming status frames, and differ in byte 1; each is passed through serialCmd before
	 * sending.
	 */
	private byte[] on = { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] off = { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	/**
	 * Byte 2 is rewritten in showTemperSetWindow with (wheel index + 3) * 10.
	 */
	private byte[] temper_set = { 0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	/**
	 * Byte 2 is rewritten with the minutes picked in showTimeSetWindow.
	 */
	private byte[] time_set = { 0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] zd_set = { 0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	/**
	 * Bytes 2 and 3 are rewritten with the hour and minute picked in showPresetTimeSetWindow.
	 */
	private byte[] preset_set = { 0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	/**
	 * Byte 2 is rewritten in onClick with the fan level to move to.
	 */
	private byte[] speed_set = { 0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] start_work = { 0x71, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] pause_work = { 0x71, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	/**
	 * Byte 2 is rewritten with the number of the menu picked in showMenuView. These templates are
	 * edited in place, so a byte keeps its last value until the next edit.
	 */
	private byte[] menu = { 0x71, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private ImageView onoff_item,time_set_item,temper_set_item, zd_item, preset_item, speed_item, menu_item;
	/**
	 * Kept so the running fan animation can be stopped before a new one starts or when the fan
	 * goes idle.
	 */
	private AnimationDrawable speedAnimationDrawable;
	/**
	 * One field is shared by the menu, preset, time and temperature popups; each show replaces it,
	 * and the buttons of the open popup dismiss whatever it holds.
	 */
	private PopupWindow editWindow;
	/**
	 * Set in onCreate just before the connectivity receiver is registered, so the receiver skips
	 * its first broadcast and reacts only to later ones.
	 */
	private boolean isFrist=false;
	private NetWorkChangeReveiver netWorkChangeReveiver;
	private IotManager iotManager;
	/**
	 * True from a login call until the first CMD_SEND_SERIAL reply in recvData, which then shows
	 * the status as online.
	 */
	private boolean isLogin=false;
	/**
	 * connectivityManager, mobileNet and wifiNet are looked up again in onLiveStatus and in the
	 * receiver each time they are used.
	 */
	private ConnectivityManager connectivityManager;  
	private NetworkInfo mobileNet;  
	private NetworkInfo wifiNet;  
	private OvenMenuAdapter menuAdapter;
	/**
	 * Menu entries numbered 1 to 20, filled in initMenuListData and shared with menuAdapter, so
	 * changes to an entry appear after notifyDataSetChanged.
	 */
	private List<OvenMenuModel> menuListData=new ArrayList<OvenMenuModel>();
	private ImageView title_img_item;
	private AnimationDrawable zdAnimationDrawable;
	/**
	 * Local mirror of the device state, overwritten by each status frame in recvHandler and
	 * toggled early by eventHandler after a successful send; onoff also gates every button except
	 * on/off.
	 */
	private boolean onoff = false;
	private boolean isZd = false;
	/**
	 * Fan level 0 to 3, where 0 means hidden or idle; showSpeedLevel and startSpeedAnimation pick
	 * their images from it.
	 */
	private int speedTab = 0;
	private boolean isStart = false;
	/**
	 * Set when a preset is confirmed; while true, a confirmed working time no longer replaces the
	 * time digits.
	 */
	private boolean isPreset = false;
	/**
	 * True when the device reports Fahrenheit (code4 bit 7); selects fTemper and fTemper1 instead
	 * of cTemper and cTemper1.
	 */
	private boolean isCF = false;
	/**
	 * Permission flags, cleared and recomputed by every valid status frame; onClick drops a tap on
	 * a button whose flag is false.
	 */
	private boolean isOptZd=false;
	private boolean isOptPreset=false;
	private boolean isOptSpeed=false;
	private boolean isOptMenu=false;
	private boolean isOptStart=false;
	private boolean isOptOnoff=false;
	private boolean isOptTime=false;
	private boolean isOptTemper=false;
	/**
	 * Menu number from the low five bits of code4, or the one just sent from the menu popup; the
	 * popup highlights the entry whose index equals it.
	 */
	private int curMenuType=0;
	/**
	 * Last preset hours or minutes, taken from a status frame according to its unit bit or from
	 * the preset popup; used as the preset wheels' start positions.
	 */
	private int preset_hour;
	private int preset_min;
	/**
	 * Wheel label arrays in which the item index equals the number shown, so getCurrentItem gives
	 * hours (0 to 12) or minutes (0 to 90, or 0 to 60 for w_min) directly.
	 */
	private String[] p_hour = new String[13];
	private String[] p_min = new String[91];
	/**
	 * Working minutes last confirmed in showTimeSetWindow.
	 */
	private int min = 0;
	private String[] w_min = new String[61];
	/**
	 * Index into the temperature wheel arrays, not degrees: index 0 is 30℃ or 90℉; status frames
	 * set it to the reported step minus 3.
	 */
	private int temper = 0;
	/**
	 * Celsius wheel labels, 23 steps of 10 from 30 to 250.
	 */
	private String[] cTemper = new String[] { "30℃", "40℃", "50℃", "60℃", "70℃", "80℃", "90℃", "100℃",
			"110℃", "120℃", "130℃", "140℃", "150℃", "160℃", "170℃", "180℃", "190℃", "200℃", "210℃",
			"220℃", "230℃", "240℃", "250℃", };
	/**
	 * Fahrenheit wheel labels, 21 entries, parallel to fTemper1.
	 */
	private String[] fTemper = new String[] { "90℉", "100℉", "120℉", "140℉", "160℉", "180℉", "200℉", "210℉",
			"230℉", "250℉", "270℉", "290℉", "300℉", "320℉", "340℉", "360℉", "380℉", "390℉", "410℉",
			"430℉", "450℉", };
	/**
	 * Parallel to cTemper: the string at index i here is the number shown at index i there, parsed
	 * for the display digits.
	 */
	private String[] cTemper1 = new String[] { "30",  "40",  "50", "60",  "70", "80", "90", "100",
			"110",  "120", "130", "140", "150", "160", "170",
			"180",  "190", "200", "210", "220", "230", "240", "250", };
	private String[] fTemper1 = new String[] { "90",  "100",  "120",  "140",  "160",  "180",  "200", "210",
			"230","250",  "270",  "290", "300",  "320", "340",
			"360","380","390","410","430","450", };
	
	/**
	 * Handle reported by onLiveStatus; passed back to IotManager on exit and offline.
	 */
	private int deviceHandle;
	/**
	 * True from a connectivity change until the next handled login result; it lengthens the first
	 * heartbeat delay and allows one delayed login retry.
	 */
	private boolean isNetworkChange=false;
	/**
	 * Blocks repeated reconnects while a network-change relogin is pending; mHandler clears it
	 * when that relogin starts.
	 */
	private boolean isConnection=false;
	/**
	 * Held by the connectivity receiver around its check and update of isFrist and isConnection.
	 */
	private Object broadcastLock=new Object();
	/**
	 * 0 while offline or logging in, 1 after a successful login; while 0, onClick and recvData do
	 * nothing.
	 */
	private int online;
	/**
	 * Decodes one 8-byte status payload posted by recvData and applies it to views and state. As a
	 * field-initialised Handler it runs on the thread that created the activity, so it may touch
	 * views.
	 */
	private Handler recvHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);

			// code1 to code6 are bit fields read with the masks below; code0 and code7 stay raw
			// bytes for the frame check.
			byte[] buffer = (byte[]) msg.obj;
			byte code0 = buffer[0];
			int  code1 = getUnsignedValue(buffer[1]);
			int  code2 = getUnsignedValue(buffer[2]);
			int  code3 = getUnsignedValue(buffer[3]);
			int  code4 = getUnsignedValue(buffer[4]);
			int  code5 = getUnsignedValue(buffer[5]);
			int  code6 = getUnsignedValue(buffer[6]);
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

			// A payload without 0x71 at the start and 0x5A at the end is only logged, leaving
			// state and permissions untouched.
			if (code0 == 0x71 && code7 == 0x5A)
			{
				// Bit 0 of code5 hides the reading: showTemperNumView(-1) blanks the digits.
				if ((code5 & 0x01) == 0x01)
				{
					DBLog.sysout("Oven-----------不显示温度,温度显示的三个000灭掉，不显示任何数字-------");
					showTemperNumView(-1);
					int resid=getWdResId(0);
					wd_bg_item.setBackgroundResource(resid);
				}
				else
				{
					// Fahrenheit branch: the low five bits of code1 give a step. Example: step 10
					// gives temper index 7, digits 210 from fTemper1[7], and background step 12.
					if ((code4 & 0x80) == 0x80)
					{
						int  code1_buffer = (code1 & 0x001F);
						DBLog.sysout("Oven-----------温度===" + code1_buffer);
						// temper becomes the wheel index the temperature popup opens on; steps
						// below 3 clamp to 0.
						temper=code1_buffer-3;
						if(temper<0){
							temper=0;
						}
						c_itme.setImageResource(R.drawable.oven_c_normal);
						f_item.setImageResource(R.drawable.oven_f_pressed);
						isCF = true;
						// Steps outside fTemper1 show 000 instead of indexing past the array.
						if(code1_buffer-3<0 || code1_buffer-3>=fTemper1.length)
						{
							showTemperNumView(0);
						}
						else
						{
							// fTemper1 has 21 entries, for steps 3 to 23.
							showTemperNumView(Integer.parseInt(fTemper1[code1_buffer - 3]));
						}
						// Step + 2 equals wheel index + 5, the same Fahrenheit background offset
						// used by the temperature popup and the menu preview.
						int resid=getWdResId(code1_buffer+2);
						wd_bg_item.setBackgroundResource(resid);
					}
					else
					{
						// Celsius branch: the step times 10 is the temperature. Example: code1
						// 0x12 gives step 18, digits 180, background 18 and temper index 15, which
						// is 180℃ in cTemper.
						int  code1_buffer = (code1 & 0x001F);
						DBLog.sysout("Oven-----------温度===" + code1_buffer);
						temper=code1_buffer-3;
						if(temper<0){
							temper=0;
						}
						c_itme.setImageResource(R.drawable.oven_c_pressed);
						f_item.setImageResource(R.drawable.oven_f_normal);
						isCF = false;
						showTemperNumView(code1_buffer * 10);
						int resid=getWdResId(code1_buffer);
						wd_bg_item.setBackgroundResource(resid);
					}
				}

				// Bit 5 of code1 tells whether the time field below counts hours (set) or minutes.
				int h = 0;//0表示分钟
				if ((code1 & 0x20) == 0x20)
				{
					time_type_item.setImageResource(R.drawable.oven_h_icon);
					h = 1;
				}
				else
				{
					time_type_item.setImageResource(R.drawable.oven_m_icon);
					h = 0;
				}

				// Bit 7 of code1 starts or stops the zd animation, but the code5 checks further
				// down run later and set isZd and zd_item again.
				if ((code1 & 0x80) == 0x80)
				{
					isZd = true;
					startZdAnimation();
					DBLog.sysout("Oven 代表电机转动------------isZd=====" + isZd);
				}
				else
				{
					isZd = false;
					stopZdAnimation();
					DBLog.sysout("Oven代表电机不转动------------isZd=====" + isZd);
				}

				// The low seven bits of code2 are the value shown in the two time digits; it is
				// also stored as preset hours or minutes according to the unit bit.
				int  code2_buffer = (code2 & 0x007F);
				showPresetTimeNumView(code2_buffer);
				if (h == 1)
				{
					preset_hour = code2_buffer;
				}
				else
				{
					preset_min = code2_buffer;
				}

				// The low five bits of code4 are the menu number, 0 to 31; 0 or a number with no
				// entry falls back to the oven_type_1 picture.
				int  code4_buffer = (code4 & 0x001F);
				curMenuType=code4_buffer;
				DBLog.sysout("Oven 菜单-----------------"+code4_buffer+"---------curMenuType="+curMenuType);
				OvenMenuModel menuModel=null;
				for(OvenMenuModel m:menuListData)
				{
					if(m.getIndex()==curMenuType)
					{
						menuModel=m;
						break;
					}
				}
				
				if(menuModel!=null)
				{
					type_item.setImageResource(menuModel.getType_res_id());
				}
				else
				{
					type_item.setImageResource(R.drawable.oven_type_1);
				}
				
				// The unit markers are set again from code4 bit 7 because the hidden-temperature
				// path above skips them, so isCF stays current in both paths.
				if ((code4 & 0x80) == 0x80)
				{
					c_itme.setImageResource(R.drawable.oven_c_normal);
					f_item.setImageResource(R.drawable.oven_f_pressed);
					isCF = true;
				}
				else
				{
					c_itme.setImageResource(R.drawable.oven_c_pressed);
					f_item.setImageResource(R.drawable.oven_f_normal);
					isCF = false;
				}

				// With the hide bit set the fan level also shows 0, and the permission step
				// further down locks speed, time and temperature.
				if ((code5 & 0x01) == 0x01)
				{
					DBLog.sysout("------不显示风速,风速显示的二个00灭掉，不显示任何数字------------");
					speed_level_item.setImageResource(R.drawable.o0);
					speedTab = 0;
				}
				else
				{
					// Bits 6 and 5 of code4 form a two-bit fan level: 0x60 gives 3, 0x40 gives 2,
					// 0x20 gives 1, neither gives 0.
					if ((code4 & 0x40) == 0x40)
					{
						if ((code4 & 0x20) == 0x20)
						{
							speedTab = 3;
						}
						else
						{
							speedTab = 2;
						}
					}
					else
					{
						if ((code4 & 0x20) == 0x20)
						{
							speedTab = 1;
						}
						else
						{
							speedTab = 0;
						}
					}
				}
				DBLog.sysout("Oven 风速-------------speedTab====="+speedTab);
				showSpeedLevel();//刷新风速

				// Bit 7 of code5 means working: the start button gets its stop label and the fan
				// animates unless the level is 0.
				if ((code5 & 0x80) == 0x80)
				{
					isStart = true;
					start_item.setBackgroundResource(R.drawable.oven_start_normal);
					start_item.setText(getStringText(R.string.oven_stop_lable));
					if (speedTab == 0)
					{
						stopSpeedAnimation();
					}
					else
					{
						startSpeedAnimation();
					}
					DBLog.sysout("Oven机器工作状态------------isStart ==" + isStart);
				}
				else
				{
					start_item.setBackgroundResource(R.drawable.oven_start_pressed);
					start_item.setText(getStringText(R.string.oven_start_lable));
					isStart = false;
					stopSpeedAnimation();
					DBLog.sysout("Oven机器未工作状态------------isStart==" + isStart);
				}

				// Bit 6 of code5 clear stops the fan animation even if the block above just
				// started it, so this check must stay after it.
				if ((code5 & 0x40) == 0x40)
				{
					DBLog.sysout("-----------风机工作中---------");
				}
				else
				{
					DBLog.sysout("-----------风机暂停中---------");
					stopSpeedAnimation();//当风机暂停的时候去掉动画 
				}

				// Bits 5 and 4 of code5 decide the final isZd: bit 5 clear shows the closed icon,
				// bit 5 alone the still icon, both set the animation.
				if ((code5 & 0x20) == 0x20)
				{
					isZd = true;
					zd_item.setImageResource(R.drawable.oven_zd0);
					DBLog.sysout("Oven同步电机开------------isZd==" + isZd);
					
					if ((code5 & 0x10) == 0x10)
					{
						isZd = true;
						startZdAnimation();
						DBLog.sysout("Oven同步电机工作中------------isZd==" + isZd);
					}
					else
					{
						isZd = false;
						zd_item.setImageResource(R.drawable.oven_zd0);
						DBLog.sysout("Oven同步电机暂停中------------isZd==" + isZd);
					}
				}
				else
				{
					isZd = false;
					zd_item.setImageResource(R.drawable.oven_zd_close);
					DBLog.sysout("Oven同步电机关------------isZd==" + isZd);
				}

				// Bit 6 of code3 is power; it also swaps the time and temperature buttons between
				// two image sets.
				if((code3 & 0x40) == 0x40)
				{
					onoff = true;
					onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
					time_set_item.setImageResource(R.drawable.oven_time_set_selector);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
					DBLog.sysout("Oven 开机-------------onoff====="+onoff);
				}
				else
				{
					onoff = false;
					onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
					time_set_item.setImageResource(R.drawable.oven_time_pressed);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
					DBLog.sysout("Oven 关机-------------onoff====="+onoff);
				}
				
				// Clearing every flag first means a frame grants only what the rules below allow
				// for that frame.
				isOptZd=false;
				isOptPreset=false;
				isOptSpeed=false;
				isOptMenu=false;
				isOptStart=false;
				isOptOnoff=false;
				isOptTime=false;
				isOptTemper=false;
				
				// When powered on, zd and start are allowed. If code3 bit 7 is clear, menu is
				// allowed too; preset needs the device idle (code5 bit 7 clear) and code5 bits 3
				// and 2 clear; speed, time and temperature need no preset (code1 bit 6 clear) or a
				// chosen menu (code4 low bits non-zero).
				if((code3 & 0x40) == 0x40)
				{
					DBLog.sysout("-----------Oven开机状态-----------");
					isOptZd=true;
					isOptStart=true;
					DBLog.sysout("-----------Oven开机状态1-----------isOptZd=="+isOptZd);
					DBLog.sysout("-----------Oven开机状态2-----------isOptStart=="+isOptStart);
					if((code3 & 0x80) == 0x00)
					{
						isOptMenu=true;
						DBLog.sysout("-----------Oven煲头未掣起3-----------isOptMenu=="+isOptMenu);
						if((code5 & 0x80) == 0x00)
						{
							DBLog.sysout("-----------Oven煲头未掣起-----------(code5&0x80)==0x00");
							int code5_buffer=code5 & 0x0C;
							DBLog.sysout("-----------Oven开机状态5未选择菜单-----------code5_buffer=="+code5_buffer);
							if(code5_buffer==0x00){
								isOptPreset=true;
								DBLog.sysout("-----------Oven开机状态6未选择菜单-----------isOptPreset==s"+isOptPreset);
							}
						}
						
						if((code1 & 0x40) == 0x40)
						{
							DBLog.sysout("-----------Oven开机状态4有预约-----------");
							if((code4 & 0x1F)!=0)
							{
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------");
								isOptSpeed=true;
								isOptTime=true;
								isOptTemper=true;
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptSpeed=="+isOptSpeed);
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTime=="+isOptTime);
								DBLog.sysout("-----------Oven开机状态5选择了菜单键-----------isOptTemper=="+isOptTemper);
							}
						}
						else
						{
							DBLog.sysout("-----------Oven开机状态4没有预约-----------");
							isOptSpeed=true;
							isOptTime=true;
							isOptTemper=true;
							DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptSpeed=="+isOptSpeed);
							DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTime=="+isOptTime);
							DBLog.sysout("-----------Oven开机状态4没有预约-----------isOptTemper=="+isOptTemper);
						}
					}
					else
					{
						DBLog.sysout("-----------Oven煲头掣起-----------");
					}
				}
				
				// The on/off button depends only on code3 bit 7 being clear, so it stays usable
				// while powered off.
				if((code3 & 0x80) == 0x80)
				{
					DBLog.sysout("-----------Oven煲头掣起-----------isOptOnoff=="+isOptOnoff);
				}
				else
				{
					isOptOnoff=true;
					DBLog.sysout("-----------Oven煲头未掣起-----------isOptOnoff=="+isOptOnoff);
				}
				
				// The hide bit overrides the rules above for speed, time and temperature.
				if ((code5 & 0x01) == 0x01)
				{
					isOptSpeed=false;
					isOptTime=false;
					isOptTemper=false;
				}
				
				// Bits 3 and 2 of code5 replace the time digits with fixed images, which hide the time
				// unit icon; with neither bit set it shows.
				if((code5&0x08)==0x08){
					time_type_item.setVisibility(View.GONE);
					c1_item.setImageResource(R.drawable.oe);
					c0_item.setImageResource(R.drawable.o1);
				}else{
					time_type_item.setVisibility(View.VISIBLE);
				}
				
				if((code5&0x04)==0x04){
					time_type_item.setVisibility(View.GONE);
					c1_item.setImageResource(R.drawable.oe);
					c0_item.setImageResource(R.drawable.o2);
				}else if((code5&0x08)==0){
					time_type_item.setVisibility(View.VISIBLE);
				}
			}

			DBLog.sysout("/--------------End解析数据----------------------/");
		};
	};

	/**
	 * Applies the local toggle for a command whose send succeeded, using the view id given to
	 * sendCmd as msg.arg1; ids it does not test, such as done_item or menu_gv_item, change nothing
	 * here.
	 */
	private Handler eventHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if (event_id == R.id.onoff_item)
			{
				if (!onoff)
				{
					onoff = true;
					onoff_item.setImageResource(R.drawable.oven_onoff_noraml);
					time_set_item.setImageResource(R.drawable.oven_time_set_selector);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_selector);
				}
				else
				{
					onoff = false;
					onoff_item.setImageResource(R.drawable.oven_onoff_pressed);
					time_set_item.setImageResource(R.drawable.oven_time_pressed);
					temper_set_item.setImageResource(R.drawable.oven_temper_set_pressed);
				}
			}
			else if (event_id == R.id.zd_item)
			{
				if (!isZd)
				{
					isZd = true;
					startZdAnimation();
				}
				else
				{
					isZd = false;
					stopZdAnimation();
				}
			}
			else if (event_id == R.id.speed_item)
			{
				// Cycles 0 to 1, 2, 3 and back to 1, the same order onClick sends; level 0 can be
				// left here but is never re-entered.
				if (speedTab == 0)
				{
					speedTab = 1;
				}
				else if (speedTab == 1)
				{
					speedTab = 2;
				}
				else if (speedTab == 2)
				{
					speedTab = 3;
				}
				else if (speedTab == 3)
				{
					speedTab = 1;
				}
				showSpeedLevel();
			}
			else if (event_id == R.id.start_item)
			{
				if (!isStart)
				{
					isStart = true;
					start_item.setBackgroundResource(R.drawable.oven_start_normal);
					start_item.setText(getStringText(R.string.oven_stop_lable));
				}
				else
				{
					isStart = false;
					start_item.setBackgroundResource(R.drawable.oven_start_pressed);
					start_item.setText(getStringText(R.string.oven_start_lable));
				}
			}
		};
	};

	/**
	 * Marks the session offline and shows connecting while reLogin runs; with online at 0, taps
	 * and frames are ignored until a new login succeeds.
	 */
	private Handler reloginHandle=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online=0;
			status_item.setText(getStringText(R.string.status_connecting_lable));
		};
	};
	
	/**
	 * Posted on heartHandler and reposting itself, it repeats until offLine or onDestroy removes
	 * it.
	 */
	private HeartRunnable heartRunnable=new HeartRunnable();
	
	/**
	 * Used to post and cancel heartRunnable; its own messages carry no work.
	 */
	private Handler heartHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/**
	 * what 0 shows offline and what 1 shows wrong password; both then run offLine.
	 */
	private Handler offlineHandler=new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==0)
			{
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}else if(msg.what==1)
			{
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		};
	};
	
	/**
	 * Runs the single delayed retry after a failed login that followed a network change. Clearing
	 * isNetworkChange first makes a second failure take the offline path in onLiveStatus instead
	 * of scheduling another retry.
	 */
	private Handler onReLoginHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isNetworkChange=false;//login调用后表示处理网络链接了
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin=true;
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		};
	};
	
	/**
	 * Shows online; posted one second after a successful login result and at once on the first
	 * serial reply after a login.
	 */
	private Handler onlineHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		};
	};
	
	/**
	 * what 0 means no network, so the screen goes offline; what 2 is the delayed relogin after a
	 * network switch, which tears down the old session with offLine before logging in again.
	 */
	private Handler mHandler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				online=0;
				status_item.setText(getStringText(R.string.status_no_net_lable));//网络不可用
				offLine();
			}else if(msg.what==2){
				DBLog.sysout("----------重新登录---------------");
				offLine();
				// Reopens the receiver so the next connectivity change can start another relogin.
				isConnection=false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin=true;
				iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
			}
		};
	};
	
	/**
	 * Views and menu data are set up before login because login callbacks and status frames write
	 * to those views and look up menuListData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_oven_screen);
		initSettingHeaderView();
		initActivity();
		initMenuListData();
		// The DeviceModel extra must be present; its id and password are used for login here and
		// for every command.
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager=IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		isLogin=true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		// Set before the receiver is registered so the first broadcast it gets is skipped.
		isFrist=true;
		netWorkChangeReveiver=new NetWorkChangeReveiver();
		IntentFilter filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, filter);
	}

	/**
	 * Builds the menu entries and the wheel labels; labels for 0 and 1 use the singular string,
	 * from 2 up the plural one.
	 */
	private void initMenuListData(){
		for(int i=0;i<20;i++){
			// Entries are built with numbers 1 to 20; recvHandler and showMenuView compare
			// curMenuType with getIndex.
			OvenMenuModel model=new OvenMenuModel(i+1,this);
			menuListData.add(model);
		}
		menuAdapter=new OvenMenuAdapter(this,menuListData);
		//初始化分钟的显示
		for (int i = 0; i < 91; i++)
		{
			if (i < 2)
			{
				p_min[i] = i + " " + getStringText(R.string.oven_preset_min_lable);
			}
			else
			{
				p_min[i] = i + " " + getStringText(R.string.oven_preset_mins_lable);
			}
		}

		for (int i = 0; i < 13; i++)
		{
			if (i < 2)
			{
				p_hour[i] = i + " " + getStringText(R.string.oven_preset_hour_lable);
			}
			else
			{
				p_hour[i] = i + " " + getStringText(R.string.oven_preset_hours_lable);
			}
		}

		for (int i = 0; i < 61; i++)
		{
			if (i < 2)
			{
				w_min[i] = i + " " + getStringText(R.string.oven_preset_min_lable);
			}
			else
			{
				w_min[i] = i + " " + getStringText(R.string.oven_preset_mins_lable);
			}
		}
	}
	
	/**
	 * Ends the device session, cancels the heartbeat and any pending relogin, then unregisters the
	 * receiver.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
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
		// Any RESULT_OK from a started activity, such as SetWifiActivity, finishes this screen as
		// well.
		if(resultCode==RESULT_OK){
			finish();
		}
	}
	
	/**
	 * Header action hook: opens SetWifiActivity for the same device model with request code 1.
	 */
	@Override
	protected void function()
	{
		Intent intent = new Intent(this, SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	/**
	 * Looks up the views and routes taps on the eight control buttons to onClick; display-only
	 * views get no listener.
	 */
	private void initActivity()
	{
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
		time_set_item=(ImageView) findViewById(R.id.time_set_item);
		temper_set_item=(ImageView) findViewById(R.id.temper_set_item);
		title_img_item=(ImageView) findViewById(R.id.title_img_item);
		title_img_item.setImageResource(R.drawable.oven_logo);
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
	 * Sends a command for a tapped button, or opens a popup whose confirm button sends one.
	 * Nothing happens while offline or when the matching isOpt flag from the last status frame is
	 * false; visible state changes only when eventHandler or the next status frame applies it.
	 */
	@Override
	public void onClick(View arg0)
	{
		int id = arg0.getId();
		if(online==0)
		{
			return;
		}
		
		// On/off is handled before the onoff check so the device can be powered on from the off
		// state.
		if (id == R.id.onoff_item)
		{
			if(!isOptOnoff)
			{
				return;
			}
			if (!onoff)
			{
				byte[] data = serialCmd(on);
				iotManager.sendCmd(model.getDid(),data,R.id.onoff_item);
			}
			else
			{
				byte[] data = serialCmd(off);
				iotManager.sendCmd(model.getDid(),data,R.id.onoff_item);
			}
		}
		
		// The other buttons act only while the local state says the device is on.
		if (onoff)
		{
			if (id == R.id.zd_item)
			{
				if(!isOptZd)
				{
					return;
				}
				byte[] data = serialCmd(zd_set);
				iotManager.sendCmd(model.getDid(),data,R.id.zd_item);
			}
			else if (id == R.id.preset_item)
			{
				if(!isOptPreset)
				{
					return;
				}
				showPresetTimeSetWindow();
			}
			else if (id == R.id.speed_item)
			{
				if(!isOptSpeed)
				{
					return;
				}
				
				// Sends the level after the current one: 0 or 3 sends 1, 1 sends 2, 2 sends 3.
				if (speedTab == 0)
				{
					speed_set[2] = 0x01;
					byte[] data = serialCmd(speed_set);
					iotManager.sendCmd(model.getDid(),data,R.id.speed_item);
				}
				else if (speedTab == 1)
				{
					speed_set[2] = 0x02;
					byte[] data = serialCmd(speed_set);
					iotManager.sendCmd(model.getDid(),data,R.id.speed_item);
				}
				else if (speedTab == 2)
				{
					speed_set[2] = 0x03;
					byte[] data = serialCmd(speed_set);
					iotManager.sendCmd(model.getDid(),data,R.id.speed_item);
				}
				else if (speedTab == 3)
				{
					speed_set[2] = 0x01;
					byte[] data = serialCmd(speed_set);
					iotManager.sendCmd(model.getDid(),data,R.id.speed_item);
				}
			}
			else if (id == R.id.menu_item)
			{
				if(!isOptMenu)
				{
					return;
				}
				// The menu cannot be changed while the device is working.
				if (!isStart)
				{
					showMenuView();
				}
			}
			else if (id == R.id.start_item)
			{
				if(!isOptStart)
				{
					return;
				}
				// Chooses start_work or pause_work by isStart; both go with the start_item id so
				// eventHandler flips isStart after a successful send.
				if (!isStart)
				{
					byte[] data = serialCmd(start_work);
					iotManager.sendCmd(model.getDid(),data,R.id.start_item);
				}
				else
				{
					byte[] data = serialCmd(pause_work);
					iotManager.sendCmd(model.getDid(),data,R.id.start_item);
				}
			}
			else if (id == R.id.time_set_item)
			{
				if(!isOptTime)
				{
					return;
				}
				showTimeSetWindow();
			}
			else if (id == R.id.temper_set_item)
			{
				if(!isOptTemper)
				{
					return;
				}
				showTemperSetWindow();
			}
		}
	}
	
	/**
	 * Shows the menu grid in a full-screen popup with the current menu highlighted; picking an
	 * entry sends it and previews that entry's defaults on the display until the next status frame
	 * replaces them.
	 */
	private void showMenuView(){
		if(!isStart){
			// The entry matching curMenuType gets setNormalResId and all others setPressedResId
			// before the grid is bound.
			for(OvenMenuModel m:menuListData){
				if(m.getIndex()==curMenuType)
				{
					m.setNormalResId(curMenuType);
				}
				else
				{
					m.setPressedResId(m.getIndex());
				}
			}
			
			View view = LayoutInflater.from(this).inflate(R.layout.oven_menu_window, null);
			TextView back_item=(TextView) view.findViewById(R.id.cancel_item);
			GridView menu_gv_item=(GridView) view.findViewById(R.id.menu_gv_item);
			menu_gv_item.setAdapter(menuAdapter);
			ImageView title_img_item=(ImageView) view.findViewById(R.id.title_img_item);
			title_img_item.setImageResource(R.drawable.oven_logo);
			editWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			editWindow.setFocusable(true);
			editWindow.setOutsideTouchable(true);
			editWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			editWindow.showAtLocation(menu_item, Gravity.BOTTOM, 0, 0);
			back_item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					editWindow.dismiss();
				}
			});
			
			menu_gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					OvenMenuModel menuModel=(OvenMenuModel) arg0.getItemAtPosition(arg2);
					// Checked again on each pick because a status frame may start the device or
					// revoke the menu permission while the popup is open.
					if(!isStart&&isOptMenu)
					{
						// The cast keeps the low eight bits, which hold menu numbers 1 to 20
						// unchanged.
						menu[2]=(byte)menuModel.getIndex();
						byte[] data = serialCmd(menu);
						iotManager.sendCmd(model.getDid(),data,R.id.menu_gv_item);
						// Updating curMenuType and the highlights at once lets the open grid
						// reflect the pick without waiting for the device.
						curMenuType=menuModel.getIndex();
						for(OvenMenuModel m:menuListData){
							if(m.getIndex()==curMenuType){
								m.setNormalResId(curMenuType);
							}else{
								m.setPressedResId(m.getIndex());
							}
						}
						menuAdapter.notifyDataSetChanged();
						//数据
						int t=0;
						// wdIndex stays 0 when the entry's temperature is not in the matching
						// array, which shows the oven_wd0 background.
						int wdIndex=0;
						if(isCF)
						{
							preset_min=menuModel.getF_preset_time();
							t=menuModel.getfTemper();
							speedTab=menuModel.getF_speed_level();
							for (int i = 0; i < fTemper1.length; i++)
							{
								if(String.valueOf(t).equals(fTemper1[i]))
								{
									// Fahrenheit background index is array position + 5: 210 at
									// position 7 gives 12, the same index a status frame with step
									// 10 produces.
									wdIndex=i+5;
									break;
								}
							}
						}
						else
						{
							preset_min=menuModel.getC_preset_time();
							t=menuModel.getcTemper();
							speedTab=menuModel.getC_speed_level();
							for (int i = 0; i < cTemper1.length; i++)
							{
								if(String.valueOf(t).equals(cTemper1[i]))
								{
									// Celsius background index is array position + 3: 180 at
									// position 15 gives 18, as a status frame with step 18 does.
									wdIndex=i+3;
									break;
								}
							}
						}
						
						type_item.setImageResource(menuModel.getType_res_id());
						startSpeedAnimation();
						//刷风速
						showSpeedLevel();
						//刷温度
						showTemperNumView(t);
						int resid=getWdResId(wdIndex);
						wd_bg_item.setBackgroundResource(resid);
						//刷预约时间
						showPresetTimeNumView(preset_min);
						// The preview counts minutes because preset_min was taken from the entry.
						time_type_item.setImageResource(R.drawable.oven_m_icon);
					}
				}
			});
		}
	}

	/**
	 * Stops any earlier fan animation, loads the animation resource for levels 1 to 3 and starts
	 * it.
	 */
	private void startSpeedAnimation()
	{
		System.out.println("-----------------开始执行动画--------------");
		if (speedAnimationDrawable != null)
		{
			speedAnimationDrawable.stop();
		}
		if (speedTab == 1)
		{
			speed_ani_item.setImageResource(R.drawable.speed_1_anim);
		}
		else if (speedTab == 2)
		{
			speed_ani_item.setImageResource(R.drawable.speed_2_anim);
		}
		else if (speedTab == 3)
		{
			speed_ani_item.setImageResource(R.drawable.speed_3_anim);
		}
		// The drawable is read back from the view after setImageResource and kept so
		// stopSpeedAnimation can stop it later.
		speedAnimationDrawable = (AnimationDrawable) speed_ani_item.getDrawable();
		speedAnimationDrawable.start();
	}
	
	/**
	 * Maps the fan level to a single digit image; anything outside 1 to 3 shows 0.
	 */
	private void showSpeedLevel()
	{
		if (speedTab == 1)
		{
			speed_level_item.setImageResource(R.drawable.o1);
		}
		else if (speedTab == 2)
		{
			speed_level_item.setImageResource(R.drawable.o2);
		}
		else if (speedTab == 3)
		{
			speed_level_item.setImageResource(R.drawable.o3);
		}
		else
		{
			speed_level_item.setImageResource(R.drawable.o0);
		}
	}

	/**
	 * Stops the stored animation and puts the still fan image back; the null check covers a call
	 * before any animation has started.
	 */
	private void stopSpeedAnimation()
	{
		System.out.println("----------结束动画------------");
		if (speedAnimationDrawable != null)
		{
			speedAnimationDrawable.stop();
		}
		speed_ani_item.setImageResource(R.drawable.oven_speed0);
	}

	/**
	 * Loads the zd animation and keeps its drawable so stopZdAnimation can stop it.
	 */
	private void startZdAnimation()
	{
		zd_item.setImageResource(R.drawable.oven_zd_anim);
		zdAnimationDrawable = (AnimationDrawable) zd_item.getDrawable();
		zdAnimationDrawable.start();
	}
	
	/**
	 * Stops the stored zd animation, if any, and shows the still zd icon.
	 */
	private void stopZdAnimation()
	{
		if (zdAnimationDrawable != null)
		{
			zdAnimationDrawable.stop();
		}
		zd_item.setImageResource(R.drawable.oven_zd0);
	}
	
	/**
	 * Preset popup with an hour wheel and a minute wheel; confirming sends hours and minutes in
	 * bytes 2 and 3 of preset_set and shows whichever one is non-zero.
	 */
	private void showPresetTimeSetWindow()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);
		
		ArrayWheelAdapter<String> hourAdapter = new ArrayWheelAdapter<String>(this, p_hour);
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		// Cyclic wheels wrap, so scrolling past 12 hours or 90 minutes returns to 0.
		hour_item.setCyclic(true);
		// Wheel positions equal values, so the last known preset is the starting choice.
		hour_item.setCurrentItem(preset_hour);

		ArrayWheelAdapter<String> minAdapter = new ArrayWheelAdapter<String>(this, p_min);
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(preset_min);
		
		editWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		editWindow.showAtLocation(preset_item, Gravity.BOTTOM, 0, 0);

		// Finishing a scroll on one wheel resets the other to 0, so only hours or only minutes get
		// set, matching the single time field with its hour or minute icon.
		hour_item.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				min_item.setCurrentItem(0);
			}
		});

		min_item.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				hour_item.setCurrentItem(0);
			}
		});

		cancel_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
			}
		});

		done_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				editWindow.dismiss();
				
				// Positions read directly as values: position 2 on the hour wheel is 2 hours.
				preset_hour=hour_item.getCurrentItem();
				preset_min=min_item.getCurrentItem();
				// Both fit in a byte: hours at most 12, minutes at most 90.
				preset_set[2]=(byte)preset_hour;
				preset_set[3]=(byte)preset_min;
				byte[] data = serialCmd(preset_set);
				iotManager.sendCmd(model.getDid(),data,R.id.done_item);
				
				// From now on a confirmed working time no longer overwrites the time digits.
				isPreset=true;
				// Example: 2 hours shows 02 with the hour icon; 0 hours and 45 minutes shows 45
				// with the minute icon.
				if(preset_hour>0)
				{
					showPresetTimeNumView(preset_hour);
					time_type_item.setImageResource(R.drawable.oven_h_icon);
				}
				else
				{
					showPresetTimeNumView(preset_min);
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}
			}
		});
	}
	
	/**
	 * Working-time popup with only the minute wheel, 0 to 60, opening at 0; confirming sends the
	 * minutes in byte 2 of time_set.
	 */
	private void showTimeSetWindow(){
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
		
		editWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);

		cancel_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
			}
		});
		
		done_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				editWindow.dismiss();
				min=min_item.getCurrentItem();
				time_set[2]=(byte)min;
				byte[] data = serialCmd(time_set);
				iotManager.sendCmd(model.getDid(),data,R.id.done_item);
				// Without a confirmed preset the time digits show the new working minutes, so 30
				// shows 30 with the minute icon.
				if (!isPreset)
				{
					showPresetTimeNumView(min);
					time_type_item.setImageResource(R.drawable.oven_m_icon);
				}
			}
		});
	}
	
	/**
	 * Temperature popup with one wheel holding Celsius or Fahrenheit labels according to isCF.
	 */
	private void showTemperSetWindow(){
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);

		hour_item.setVisibility(View.GONE);

		ArrayWheelAdapter<String> temperAdapter;
		if (isCF)
		{
			temperAdapter = new ArrayWheelAdapter<String>(this, fTemper);
		}
		else
		{
			temperAdapter = new ArrayWheelAdapter<String>(this, cTemper);
		}
		
		temperAdapter.setTextColor(getResources().getColor(R.color.color_black));
		temperAdapter.setTextSize(26);
		min_item.setViewAdapter(temperAdapter);
		min_item.setCyclic(true);
		// temper is a wheel index, so the popup opens on the temperature the last frame or pick
		// produced.
		min_item.setCurrentItem(temper);
		editWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);

		cancel_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
			}
		});

		done_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				editWindow.dismiss();
				temper = min_item.getCurrentItem();
				DBLog.sysout("Oven--------temper ==" + temper);
				// The index becomes the byte sent: index 5 (80℃) gives (5 + 3) * 10 = 80. The same
				// formula runs in Fahrenheit mode.
				int t = (temper + 3)*10;
				DBLog.sysout("Oven--------t  ==" + t);
				
				// The (byte) cast keeps the low eight bits, so values above 127 go out as negative
				// bytes, for example 230 as 0xE6.
				temper_set[2] = (byte) t;
				byte[] data = serialCmd(temper_set);
				iotManager.sendCmd(model.getDid(),data,R.id.done_item);
				int wdIndex=0;
				// Digits come from the unit's value array at the same index; the background index
				// is index + 5 in Fahrenheit and index + 3 in Celsius, matching recvHandler.
				if (isCF)
				{
					showTemperNumView(Integer.parseInt(fTemper1[temper]));
					wdIndex=temper+5;
				}
				else
				{
					showTemperNumView(Integer.parseInt(cTemper1[temper]));
					wdIndex=temper+3;
				}
				int resid=getWdResId(wdIndex);
				wd_bg_item.setBackgroundResource(resid);
			}
		});
	}

	/**
	 * Shows a number on the three temperature digits with leading zeros; -1 blanks all three with
	 * the oz image.
	 */
	private void showTemperNumView(int temper)
	{
		if (temper == -1)
		{
			t2_item.setImageResource(R.drawable.oz);
			t1_item.setImageResource(R.drawable.oz);
			t0_item.setImageResource(R.drawable.oz);
		}
		else if (temper < 10)
		{
			// Single digit: 7 shows 007. Other negative numbers land here too and show 000,
			// because getTemperImg returns o0 outside 0 to 9.
			t2_item.setImageResource(R.drawable.o0);
			t1_item.setImageResource(R.drawable.o0);
			int resid = getTemperImg(temper);
			t0_item.setImageResource(resid);
		}
		else if (temper < 100 && temper > 9)
		{
			// Two digits: 80 shows 080.
			t2_item.setImageResource(R.drawable.o0);
			String v = String.valueOf(temper);
			String v1 = v.substring(0, 1);
			String v2 = v.substring(1, 2);
			int v11 = Integer.parseInt(v1);
			int v22 = Integer.parseInt(v2);
			int resid1 = getTemperImg(v11);
			t1_item.setImageResource(resid1);
			int resid2 = getTemperImg(v22);
			t0_item.setImageResource(resid2);
		}
		else if (temper > 99)
		{
			// Three or more digits: 180 shows 180; only the first three characters are used, so a
			// four-digit value loses its last digit.
			String v = String.valueOf(temper);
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

	/**
	 * Shows a number on the two time digits: 5 shows 05, 45 shows 45; from 100 up only the first
	 * two characters appear, so 120 shows 12.
	 */
	private void showPresetTimeNumView(int time)
	{
		if (time < 10)
		{
			c1_item.setImageResource(R.drawable.o0);
			int resid = getTemperImg(time);
			c0_item.setImageResource(resid);
		}
		else
		{
			String v = String.valueOf(time);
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
	 * Maps a digit 0 to 9 to its image; any other number gives the 0 image.
	 */
	private int getTemperImg(int num)
	{
		int i = R.drawable.o0;
		if (num == 0)
		{
			i = R.drawable.o0;
		}
		else if (num == 1)
		{
			i = R.drawable.o1;
		}
		else if (num == 2)
		{
			i = R.drawable.o2;
		}
		else if (num == 3)
		{
			i = R.drawable.o3;
		}
		else if (num == 4)
		{
			i = R.drawable.o4;
		}
		else if (num == 5)
		{
			i = R.drawable.o5;
		}
		else if (num == 6)
		{
			i = R.drawable.o6;
		}
		else if (num == 7)
		{
			i = R.drawable.o7;
		}
		else if (num == 8)
		{
			i = R.drawable.o8;
		}
		else if (num == 9)
		{
			i = R.drawable.o9;
		}
		return i;
	}
	
	/**
	 * Maps a temperature step 0 to 25 to the matching background; values outside that range use
	 * oven_wd0.
	 */
	private int getWdResId(int wd){
		int resid=R.drawable.oven_wd0;
		if(wd==0){
			resid=R.drawable.oven_wd0;
		}else if(wd==1){
			resid=R.drawable.oven_wd1;
		}else if(wd==2){
			resid=R.drawable.oven_wd2;
		}else if(wd==3){
			resid=R.drawable.oven_wd3;
		}else if(wd==4){
			resid=R.drawable.oven_wd4;
		}else if(wd==5){
			resid=R.drawable.oven_wd5;
		}else if(wd==6){
			resid=R.drawable.oven_wd6;
		}else if(wd==7){
			resid=R.drawable.oven_wd7;
		}else if(wd==8){
			resid=R.drawable.oven_wd8;
		}else if(wd==9){
			resid=R.drawable.oven_wd9;
		}else if(wd==10){
			resid=R.drawable.oven_wd10;
		}else if(wd==11){
			resid=R.drawable.oven_wd11;
		}else if(wd==12){
			resid=R.drawable.oven_wd12;
		}else if(wd==13){
			resid=R.drawable.oven_wd13;
		}else if(wd==14){
			resid=R.drawable.oven_wd14;
		}else if(wd==15){
			resid=R.drawable.oven_wd15;
		}else if(wd==16){
			resid=R.drawable.oven_wd16;
		}else if(wd==17){
			resid=R.drawable.oven_wd17;
		}else if(wd==18){
			resid=R.drawable.oven_wd18;
		}else if(wd==19){
			resid=R.drawable.oven_wd19;
		}else if(wd==20){
			resid=R.drawable.oven_wd20;
		}else if(wd==21){
			resid=R.drawable.oven_wd21;
		}else if(wd==22){
			resid=R.drawable.oven_wd22;
		}else if(wd==23){
			resid=R.drawable.oven_wd23;
		}else if(wd==24){
			resid=R.drawable.oven_wd24;
		}else if(wd==25){
			resid=R.drawable.oven_wd25;
		}else{
			resid=R.drawable.oven_wd0;
		}
		return resid;
	}

	/**
	 * IotManager reports the result of a sendCmd here along with the id passed to it. Error codes
	 * may switch the screen offline through sendCmdResult; a non-negative result hands the id to
	 * eventHandler for the local toggle.
	 */
	@Override
	public void clickEvent(int deviceHandler, int event_id)
	{
		sendCmdResult(deviceHandler);
		if(deviceHandler>=0)
		{
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}

	/**
	 * Stops the heartbeat, tells IotManager the device is offline, sets online to 0 and resets
	 * control state and digits to zero; permission flags, preset values, isCF and curMenuType keep
	 * their values, and taps stay blocked by online.
	 */
	private void offLine(){
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online=0;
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
	 * Login result from IotManager: a handle of 0 or more means logged in, -200 means wrong
	 * password, other negatives are failures. A missing network is checked first and reported
	 * through mHandler.
	 */
	@Override
	public void onLiveStatus(int deviceHandler)
	{	
		deviceHandle=deviceHandler;
		connectivityManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		mobileNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// No Wi-Fi and no connected mobile network means no network, whatever the handle says.
		if(!wifiNet.isConnected()&&(mobileNet == null || !mobileNet.isConnected()))
		{
			mHandler.sendEmptyMessage(0);
		}
		else
		{
			// Online: the status text follows after one second and the heartbeat restarts, after
			// three seconds following a network change and after one second otherwise.
			if(deviceHandler>=0){
				DBLog.sysout("------------登录成功-----------------");
				online=1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				// Removing first keeps a repeated login result from running two heartbeat chains.
				heartHandler.removeCallbacks(heartRunnable);
				if(isNetworkChange){
					heartHandler.postDelayed(heartRunnable, 3000);
				}else{
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange=false;
			}else if(deviceHandler==-200){
				offlineHandler.sendEmptyMessage(1);//密码错误
			}else{
				// After a network change a failed login gets one retry five seconds later;
				// otherwise the screen goes offline.
				if(isNetworkChange){
					onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
				}else{
					status_item.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}	
			}
		}
	}
	
	/**
	 * Requested by IotManager: marks the session connecting, logs out, waits one second and logs
	 * in again; the sleep blocks whichever thread calls this for that second.
	 */
	@Override
	public void reLogin()
	{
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
	 * Parses the envelope of a received packet: four 16-bit fields (start, command, length, end)
	 * read through bytesToShort, then 16 more bytes skipped, so the payload starts at offset 24.
	 * Packets are dropped while online is 0.
	 */
	@Override
	public void recvData(byte[] recData)
	{
		if(online!=0)
		{
			int index = 0;
			byte[] param = new byte[2];
			
			// param is reused for each two-byte field; each copy overwrites it before it is
			// converted.
			System.arraycopy(recData, index, param, 0, 2);
			short start = bytesToShort(param);
			index += 2;
			
			System.arraycopy(recData, index, param, 0, 2);
			short cmd = bytesToShort(param);
			index += 2;

			System.arraycopy(recData, index, param, 0, 2);
			short len = bytesToShort(param);
			index += 2;

			System.arraycopy(recData, index, param, 0, 2);
			short end = bytesToShort(param);
			index += 2;
			index += 16;

			// Only packets whose start and end fields equal START and END are handled.
			if (start == START && end == END)
			{
				if (cmd == CMD_HEART)
				{
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					// A negative first payload byte in a heartbeat reply means the link is down.
					if (params[0] < 0)
					{
						offlineHandler.sendEmptyMessage(0);
					}
				}
				else if (cmd == CMD_LOGIN)
				{
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					// In a login reply -2 means a wrong password and any other negative value a
					// lost link; set-serial replies treat negatives like heartbeats.
					if (params[0] == -2)
					{
						offlineHandler.sendEmptyMessage(1);// 密码错误
					}
					else if (params[0] < 0)
					{
						offlineHandler.sendEmptyMessage(0); // 断开链接
					}
				}
				else if (cmd == CMD_SET_SERIAL)
				{
					byte[] params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if (params[0] < 0)
					{
						offlineHandler.sendEmptyMessage(0); // 断开链接
					}
				}
				else if (cmd == 0x0110)
				{
					byte[] params = new byte[32];
					System.arraycopy(recData, index, params, 0, 32);
					new String(params);
				}
				else if (cmd == CMD_SEND_SERIAL)
				{// 登录返回
					// The first serial reply after a login call confirms the session and shows
					// online at once.
					if(isLogin)
					{
						isLogin=false;
						onlineHandler.sendEmptyMessage(0);
					}
				}

				// An 8-byte payload in a send or get serial reply is a status frame; posting it to
				// recvHandler moves decoding and view updates onto the activity's thread.
				if (len == 0x08)
				{
					byte[] params = new byte[8];
					System.arraycopy(recData, index, params, 0, 8);
					if (cmd == CMD_SEND_SERIAL || cmd == CMD_GET_SERIAL)
					{
						Message msg = recvHandler.obtainMessage(0, params);
						recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Each listed NDT_API error code shows the offline message, except the one that is skipped;
	 * other values, non-negative handles included, cause nothing here.
	 */
	private void sendCmdResult(int deviceHandler){
		if (deviceHandler == NDT_API.NDT_ERROR_NotInitialized)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_InvalidDataOrSize)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_InvalidDID)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_InvalidInitString)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_MemoryAllocFailed)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_HostResolveFailed)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_SendToRunning)
		{
			// 此返回值不做掉线处理
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_NoAckFromCS)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_ExceedMaxDeviceHandle)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_DeviceNotOnRecv)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_NoAckFromDevice)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_NoAckFromPushServer)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_NoPushServerKnowDevice)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
		else if (deviceHandler == NDT_API.NDT_ERROR_UserBreak)
		{
			offlineHandler.sendEmptyMessage(0);//掉线提示
		}
	}
	
	/**
	 * 监听网络变化下线
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver{

		/**
		 * After the skipped first broadcast, Wi-Fi or mobile coming up starts a network-change
		 * relogin: IotManager is told, connecting is shown and mHandler logs in again three
		 * seconds later. With neither connected the screen goes offline at once.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (broadcastLock) {
				if(isFrist){
					isFrist=false;
				}else{
					connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
					mobileNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if(wifiNet.isConnected()){
						// isConnection lets only the first up event start a relogin until mHandler
						// runs it.
						if(!isConnection){
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection=true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);//3秒
							// isNetworkChange makes onLiveStatus use the longer heartbeat delay
							// and allow one login retry.
							isNetworkChange=true;
						}
					}else if(mobileNet != null && mobileNet.isConnected()){
						if(!isConnection){
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection=true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);//3秒
							isNetworkChange=true;
						}
					}else{
						mHandler.sendEmptyMessage(0);//无可用网络
					}
				}
			}
		}
	}
	
	/**
	 * 发送心跳runnable
	 *
	 */
	private class HeartRunnable implements Runnable{

		/**
		 * Builds a heartbeat packet with heartCmd, sends it and schedules itself again, so beats
		 * continue until offLine or onDestroy removes the callback.
		 */
		@Override
		public void run() {
			byte[] buffer = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			heartHandler.postDelayed(heartRunnable, 20000);//20秒发送一次心跳包
		}
		
	}
	
}
