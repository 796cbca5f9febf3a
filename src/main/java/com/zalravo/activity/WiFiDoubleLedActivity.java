/*
 * Drives the control screen for a two-colour LED lamp. It sends fixed 8-byte frames to one device
 * through IotManager and redraws its controls from the status frames the device sends back. Taps
 * go out through onClick, but the UI changes only when IotManager reports the result through
 * clickEvent. Status frames arrive in recvData and are drawn by recvHandler. Login results reach
 * onLiveStatus, which either starts a 20-second heartbeat or takes the screen offline, and the
 * connectivity receiver and reLogin start a new login after a network or session loss. The online
 * field gates every command and every incoming frame, and most UI work is posted to Handlers
 * created with the activity.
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
import android.view.ViewGroup.LayoutParams;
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
 * M1 to M12 and AUTO put the mode into byte 1 (values 1 to 13), and SLOW, MID and FAST put the
 * speed into its high nibble (0x10, 0x20, 0x30). ON, OFF and TIME_OK set the status byte 3 to
 * 0x04, 0x08 and 0x01. These are the same values recvHandler tests in a device reply, and every
 * frame passes through serialCmd before it is sent.
 */
public class WiFiDoubleLedActivity extends BaseActivity implements View.OnClickListener,IotManager.IotDataChangeListener{
	
	/**M1**/
	private byte[] M1 = {0x71,0x01,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M2**/
	private byte[] M2 = {0x71,0x02,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M3**/
	private byte[] M3 = {0x71,0x03,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M4**/
	private byte[] M4 = {0x71,0x04,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M5**/
	private byte[] M5 = {0x71,0x05,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M6**/
	private byte[] M6 = {0x71,0x06,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M7**/
	private byte[] M7 = {0x71,0x07,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M8**/
	private byte[] M8 = {0x71,0x08,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M9**/
	private byte[] M9 = {0x71,0x09,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M10**/
	private byte[] M10 = {0x71,0x0A,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M11**/
	private byte[] M11 = {0x71,0x0B,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**M12**/
	private byte[] M12 = {0x71,0x0C,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**自动模式**/
	private byte[] AUTO = {0x71,0x0D,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**亮度调节**/
	private byte[] BRIGHT = {0x71,0x00,0x00,0x10,0x00,0x00,0x00,0x5A};
	/**开关灯**/
	private byte[] ON = {0x71,0x00,0x00,0x04,0x00,0x00,0x00,0x5A};
	private byte[] OFF = {0x71,0x00,0x00,0x08,0x00,0x00,0x00,0x5A};
	/**渐变速度**/
	private byte[] SLOW = {0x71,0x10,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] MID = {0x71,0x20,0x00,0x00,0x00,0x00,0x00,0x5A};
	private byte[] FAST = {0x71,0x30,0x00,0x00,0x00,0x00,0x00,0x5A};
	/**定时**/
	private byte[] TIME_ON = {0x71,0x40,0x00,0x00,0x00,0x00,0x00,0x5A};//定时时间设置按钮
	/**
	 * In a reply, mode bit 0x80 is the bit recvHandler treats as the timer being cleared.
	 */
	private byte[] TIME_OFF = {0x71,(byte)0x80,0x00,0x00,0x00,0x00,0x00,0x5A};//取消定时
	/**
	 * Bytes 5 and 6 are overwritten with the chosen hour and minute before each send, so this
	 * array holds the last timer that was sent.
	 */
	private byte[] TIME_OK = {0x71,0x00,0x00,0x01,0x00,0x00,0x00,0x5A};//开始定时
	private byte[] TIME_CANCLE = {0x71,0x00,0x02,0x00,0x00,0x00,0x00,0x5A};//解除定时
	
	
	/**
	 * Holds the picker that showTimeSetWindow opens. A new window replaces it on each open, and
	 * the picker's button listeners read it to dismiss it.
	 */
	private PopupWindow editWindow;
	
	/**
	 * Refreshed on every broadcast and login result. The mobile entry is null-checked because
	 * getNetworkInfo returns null for a network type the device lacks.
	 */
	private NetworkInfo mobileNet = null;
	private NetworkInfo wifiNet = null;
	private ConnectivityManager connectivityManager;
	/**
	 * True from onCreate until the first connectivity broadcast arrives. That first broadcast is
	 * dropped because onCreate has already started a login.
	 */
	private boolean isFrist = false;
	
	private IotManager iotManager;
	/**
	 * Set before each login call and cleared by the first CMD_SEND_SERIAL reply, which is the
	 * point where the status text switches to online.
	 */
	private boolean isLogin = false;
	/**
	 * Handle from the latest onLiveStatus. It is passed back to iotManager by exit and offline.
	 */
	private int deviceHandle;
	/**
	 * 0 until onLiveStatus sees a non-negative handle, then 1. While it is 0, onClick and recvData
	 * do nothing and the brightness bar snaps back to 0.
	 */
	private int online;
	
	/**
	 * The timer hour and minute shown on time_item and preset in the picker, where 0:00 means no
	 * timer. curSpeed is 0, 1 or 2 (slow, mid, fast) and picks the next speed frame in onClick.
	 */
	private int hour = 0,minute = 0,curSpeed = 0;
	
	/**
	 * At most one mode flag, Auto included, is true at a time, because every place that sets one
	 * calls clearnM first. onClick reads these flags to skip resending the current mode. isOnoff
	 * is the power state last confirmed by a reply or a command result.
	 */
	private boolean isM1 = false,isM2 = false,isM3 = false,isM4 = false,isM5 = false,isM6 = false,isM7 = false,isM8 = false,isM9 = false,isM10 = false,isM11 = false,isM12 = false,isAuto = false,isOnoff = false;
	
	private TextView status_item,time_item,speed_status_item,temper_item;
	
	private TextView wifi_m1_item,wifi_m2_item,wifi_m3_item,wifi_m4_item,wifi_m5_item,wifi_m6_item,wifi_m7_item,wifi_m8_item,wifi_m9_item,wifi_m10_item,wifi_m11_item,wifi_m12_item;
	
	private SeekBar seekbar_item;
	
	private ImageView wifi_onoff_item;
	
	private TextView wifi_auto_item;
	
	/**
	 * Its background shows the selected mode by switching to the matching checked image.
	 */
	private FrameLayout wifi_led_m_item;
	
	/**
	 * Draws the 8-byte payload that recvData copies into a new array for each message. Byte 3
	 * holds the status, byte 1 the mode and speed, byte 2 the brightness, byte 4 the temperature,
	 * and bytes 5 and 6 the timer.
	 */
	private Handler recvHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			byte[] whiteLed = (byte[]) msg.obj;
			
			byte index0 = whiteLed[0];
			int index1 = getUnsignedValue(whiteLed[1]);
			int index2 = getUnsignedValue(whiteLed[2]);
			byte index3 = whiteLed[3];
			byte index4 = whiteLed[4];
			byte index5 = whiteLed[5];
			byte index6 = whiteLed[6];
			byte index7 = whiteLed[7];
			
			// Payloads without the 0x71 head and the 0x5A tail are ignored entirely.
			if(index0 == 0x71 && index7 == 0x5A)
			{
				// The off bit 0x08 is tested first and overrides every other bit. It resets the
				// mode, brightness, timer and power icon, and leaves the temperature untouched.
				int tmp = 0x08&index3;
				if(tmp == 8)//关机
				{
					clearnM();
					isOnoff = false;
					seekbar_item.setProgress(0);
					hour = 0;
					minute = 0;
					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
					wifi_led_m_item.setBackgroundResource(R.drawable.wifi_led_none_bg);
				}
				else
				{
					String minusSign = "";
					// Bit 7 of byte 4 is the sign and the low 7 bits are the magnitude. So 0x85
					// prints as a minus sign followed by formatNum(5) and the degree sign, and a
					// magnitude of exactly 100 is shown as Er.
					if((0x80&index4) == 128)
					{
						minusSign = "-";
					}
					index4 = (byte) (index4&0x7F);
					if(index4 == 100)
					{
						temper_item.setText("Er");
					}
					else
					{
						temper_item.setText(minusSign+formatNum(index4)+"℃");
					}
					
					tmp = 0x04&index3;
					// Brightness, timer, mode and speed are read only when the on bit 0x04 is set.
					// If neither 0x04 nor 0x08 is set, only the temperature changes.
					if(tmp == 4)//开机
					{
						isOnoff = true;
						wifi_onoff_item.setImageResource(R.drawable.wifi_led_off_icon);
						// The brightness byte goes straight to the bar. 250 is treated as full, as
						// the percentage below divides by 250, so 125 gives 50.
						seekbar_item.setProgress(index2);
						NumberFormat nf = NumberFormat.getInstance();
						nf.setMaximumFractionDigits(0);
						float p = index2;
						float s = (p/250)*100;
						nf.format(s);
						
						tmp = 0x01&index3;
						// Status bit 0x01 means a timer is running, shown from bytes 5 and 6.
						// Status bit 0x02 or mode bit 0x80 is tested afterwards and resets the
						// timer display, so either one overrides 0x01 when both are present.
						if(tmp == 1)
						{
							hour = index5;
							minute = index6;
							time_item.setText(formatNum(hour)+":"+formatNum(minute));
							time_item.setBackgroundResource(R.drawable.wifi_led_set_time_pressed);
						}
						tmp = 0x02&index3;
						if(tmp == 2)
						{
							hour = 0;
							minute = 0;
							time_item.setText(getStringText(R.string.wifi_led_timing_leble));
							time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
						}
						
						tmp = 0x80&index1;
						if(tmp == 128)
						{
							hour = 0;
							minute = 0;
							time_item.setText(getStringText(R.string.wifi_led_timing_leble));
							time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
						}
						
						// The mode checks run in order, and each match clears the others and sets
						// its own image, so the last match wins. For a mode byte of 0x03 the
						// checks for 1, 2 and 3 match and M3 stays selected. For 0x0D several
						// checks match and the Auto check, being last, leaves Auto. The masks stop
						// at 0x0D, so speed bits such as 0x10 do not change the mode: 0x11 selects
						// M1.
						tmp = 0x1&index1;
						if(tmp == 1)
						{
							clearnM();
							isM1 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m1_icon);
						}
						tmp = 0x2&index1;
						if(tmp == 2)
						{
							clearnM();
							isM2 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m2_icon);
						}
						tmp = 0x3&index1;
						if(tmp == 3)
						{
							clearnM();
							isM3 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m3_icon);
						}
						tmp = 0x4&index1;
						if(tmp == 4)
						{
							clearnM();
							isM4 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m4_icon);
						}
						tmp = 0x5&index1;
						if(tmp == 5)
						{
							clearnM();
							isM5 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m5_icon);
						}
						tmp = 0x6&index1;
						if(tmp == 6)
						{
							clearnM();
							isM6 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m6_icon);
						}
						tmp = 0x7&index1;
						if(tmp == 7)
						{
							clearnM();
							isM7 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m7_icon);
						}
						tmp = 0x8&index1;
						if(tmp == 8)
						{
							clearnM();
							isM8 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m8_icon);
						}
						tmp = 0x9&index1;
						if(tmp == 9)
						{
							clearnM();
							isM9 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m9_icon);
						}
						tmp = 0xA&index1;
						if(tmp == 10)
						{
							clearnM();
							isM10 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m10_icon);
						}
						tmp = 0xB&index1;
						if(tmp == 11)
						{
							clearnM();
							isM11 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m11_icon);
						}
						tmp = 0xC&index1;
						if(tmp == 12)
						{
							clearnM();
							isM12 = true;
							wifi_led_m_item.setBackgroundResource(R.drawable.checked_m12_icon);
						}
						tmp = 0xD&index1;
						if(tmp == 13)
						{
							clearnM();
							isAuto = true;
							wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
						}
						// Speed lives in bits 0x30, and these checks also run in order. 0x10 alone
						// gives slow and 0x20 alone gives mid. 0x30 matches all three checks and
						// ends on fast. curSpeed keeps the result for the next tap.
						tmp = 0x10&index1;//速度0
						if(tmp == 16)
						{
							curSpeed = 0;
							speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
							Drawable img = getResources().getDrawable(R.drawable.wifi_led_speed1);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							speed_status_item.setCompoundDrawables(img, null, null, null);
						}
						tmp = 0x20&index1;//速度1
						if(tmp == 32)
						{
							curSpeed = 1;
							speed_status_item.setText(getStringText(R.string.wifi_led_mid_leble));
							Drawable img = getResources().getDrawable(R.drawable.wifi_led_speed2);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							speed_status_item.setCompoundDrawables(img, null, null, null);
						}
						tmp = 0x30&index1;//速度2
						if(tmp == 48)
						{
							curSpeed = 2;
							speed_status_item.setText(getStringText(R.string.wifi_led_fast_leble));
							Drawable img = getResources().getDrawable(R.drawable.wifi_led_speed3);
							img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
							speed_status_item.setCompoundDrawables(img, null, null, null);
						}
					}
				}
			}
		}
	};
	/**
	 * Posted by reLogin before it logs out and in again. It clears power, mode, speed, timer and
	 * brightness, and sets online to 0, so taps and frames are ignored until onLiveStatus reports
	 * a good handle.
	 */
	private Handler reloginHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online = 0;
			clearnM();
			speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
			speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
			Drawable img = getResources().getDrawable(R.drawable.wifi_led_speed1);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			speed_status_item.setCompoundDrawables(img, null, null, null);
			isOnoff = false;
			seekbar_item.setProgress(0);
			time_item.setText(getStringText(R.string.wifi_led_timing_leble));
			time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
			curSpeed = 0;
			hour = 0;
			minute = 0;
			wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
			status_item.setText(getStringText(R.string.status_connecting_lable));
		};
	};

	/**
	 * A single runnable instance, so that heartHandler.removeCallbacks can cancel the heartbeat
	 * chain that is currently running.
	 */
	private HeartRunnable heartRunnable = new HeartRunnable();
	/**
	 * Only schedules heartRunnable and handles no messages of its own.
	 */
	private Handler heartHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
		};
	};
	/**
	 * Message 0 shows the offline text and message 1 the wrong-password text. Both then run
	 * offLine, which stops the heartbeat and resets the controls.
	 */
	private Handler offlineHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what == 0)
			{
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}
			else if(msg.what == 1)
			{
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		};
	};
	
	/**
	 * Runs 5 s after a failed login that followed a network switch. Clearing isNetworkChange here
	 * means a second failure goes offline instead of retrying again.
	 */
	private Handler onReLoginHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
		};
	};
	/**
	 * Changes only the status text. online itself is set earlier, in onLiveStatus.
	 */
	private Handler onlineHandler = new Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};
	
	/**
	 * Applies the UI change for a command only after clickEvent reports a non-negative result.
	 * arg1 is the view id that onClick passed to sendCmd, so the branch matches the button that
	 * sent the frame.
	 */
	private Handler eventHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if(event_id == R.id.wifi_onoff_item)
			{
				// Turning on shows full brightness (250), Auto selected and a green speed button.
				// Turning off puts the controls in the same state offLine does, but leaves online
				// and the heartbeat alone.
				if(!isOnoff)
				{
					isOnoff = true;
					isAuto = true;
					seekbar_item.setProgress(250);
					wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_off_icon);
				}
				else
				{
					clearnM();
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
					speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable img = getResources().getDrawable(R.drawable.wifi_led_speed1);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					speed_status_item.setCompoundDrawables(img, null, null, null);
					curSpeed = 0;
					isOnoff = false;
					seekbar_item.setProgress(0);
					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
					hour = 0;
					minute = 0;
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
				}
			}
			else if(event_id == R.id.speed_status_item)
			{
				// Cycles 0 to 1 to 2 and back to 0. This is the same order onClick uses to choose
				// MID, FAST or SLOW, so the label matches the frame just sent.
				if(curSpeed == 0)
				{
					curSpeed = 1;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_mid_leble));
					Drawable img = getResources().getDrawable(R.drawable.wifi_led_speed2);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					speed_status_item.setCompoundDrawables(img, null, null, null);
				}
				else if(curSpeed == 1)
				{
					curSpeed = 2;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_fast_leble));
					Drawable img = getResources().getDrawable(R.drawable.wifi_led_speed3);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					speed_status_item.setCompoundDrawables(img, null, null, null);
				}
				else if(curSpeed == 2)
				{
					curSpeed = 0;
					speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable img = getResources().getDrawable(R.drawable.wifi_led_speed1);
					img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
					speed_status_item.setCompoundDrawables(img, null, null, null);
				}
			}
			else if(event_id == R.id.wifi_m1_item)
			{
				clearnM();
				isM1 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m1_icon);
			}
			else if(event_id == R.id.wifi_m2_item)
			{
				clearnM();
				isM2 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m2_icon);
			}
			else if(event_id == R.id.wifi_m3_item)
			{
				clearnM();
				isM3 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m3_icon);
			}
			else if(event_id == R.id.wifi_m4_item)
			{
				clearnM();
				isM4 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m4_icon);
			}
			else if(event_id == R.id.wifi_m5_item)
			{
				clearnM();
				isM5 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m5_icon);
			}
			else if(event_id == R.id.wifi_m6_item)
			{
				clearnM();
				isM6 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m6_icon);
			}
			else if(event_id == R.id.wifi_m7_item)
			{
				clearnM();
				isM7 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m7_icon);
			}
			else if(event_id == R.id.wifi_m8_item)
			{
				clearnM();
				isM8 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m8_icon);
			}
			else if(event_id == R.id.wifi_m9_item)
			{
				clearnM();
				isM9 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m9_icon);
			}
			else if(event_id == R.id.wifi_m10_item)
			{
				clearnM();
				isM10 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m10_icon);
			}
			else if(event_id == R.id.wifi_m11_item)
			{
				clearnM();
				isM11 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m11_icon);
			}
			else if(event_id == R.id.wifi_m12_item)
			{
				clearnM();
				isM12 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m12_icon);
			}
			else if(event_id == R.id.wifi_auto_item)
			{
				clearnM();
				isAuto = true;
				wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_green);
			}
		}
	};
	/**
	 * Message 0 means there is no network and sets online to 0. Message 2 arrives 6 s after a
	 * network switch; it clears isConnection so that a later switch is handled again, then logs
	 * in.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0)
			{
				online = 0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
			}
			else if(msg.what == 2)
			{
				DBLog.sysout("----------重新登录---------------");
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
			}
		};
	};
	private NetWorkChangeReveiver netWorkChangeReveiver;
	/**
	 * True from a network switch until the next login result. onLiveStatus uses it to delay the
	 * heartbeat to 3 s and to retry a failed login once.
	 */
	private boolean isNetworkChange = false;
	/**
	 * Stops repeated broadcasts from starting a second switch until mHandler's delayed login
	 * clears it.
	 */
	private boolean isConnection = false;
	/**
	 * Makes the body of onReceive run for one broadcast at a time.
	 */
	private Object broadcastLock = new Object();
	
	/**
	 * initView runs first so the view fields exist before any IotManager callback touches them.
	 * The listener is registered before login so the login result reaches onLiveStatus. The device
	 * model comes from the launching intent's model extra.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_double_led_screen);
		initView();
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		isLogin = true;
		iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, intentFilter);
	}
	
	/**
	 * A broadcast with Wi-Fi or mobile data connected starts one network switch, and a broadcast
	 * with neither connected marks the screen as having no network.
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (broadcastLock) {
				if(isFrist)
				{
					isFrist = false;
				}
				else
				{
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Wi-Fi is checked before mobile data, so when both report connected the Wi-Fi
					// branch runs. Both branches call networkChange and schedule mHandler message
					// 2, which logs in again 6 s later, once the stopped receiver's 5 s read has ended.
					if(wifiNet.isConnected())
					{
						if(!isConnection)
						{
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 6000);
							isNetworkChange = true;
						}
					}
					else if(mobileNet != null && mobileNet.isConnected())
					{
						if(!isConnection)
						{
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 6000);
							isNetworkChange = true;
						}
					}
					else
					{
						// Neither network is connected, so mHandler shows no network and sets
						// online to 0.
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}
		
	}
	
	/**
	 * Ends the session with the last handle and cancels the heartbeat and any pending delayed
	 * logins, so none of them fires on a finished activity. It then unregisters the receiver that
	 * onCreate registered.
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
	 * Any child result of RESULT_OK closes this screen as well. The only request started here is
	 * the settings screen in function.
	 */
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			finish();
		}
	};
	/**
	 * Binds the views and sends every button to onClick. The seek bar gets its own listener.
	 */
	private void initView()
	{
		initSettingHeaderView();
		
		setTitleText(getStringText(R.string.wifi_led_title_lable));
		
		status_item = (TextView) findViewById(R.id.status_item);
		
		wifi_led_m_item = (FrameLayout) findViewById(R.id.wifi_led_m_item);
		
		wifi_m12_item = (TextView) findViewById(R.id.wifi_m12_item);
		wifi_m1_item = (TextView) findViewById(R.id.wifi_m1_item);
		wifi_m2_item = (TextView) findViewById(R.id.wifi_m2_item);
		wifi_m3_item = (TextView) findViewById(R.id.wifi_m3_item);
		wifi_m4_item = (TextView) findViewById(R.id.wifi_m4_item);
		wifi_m5_item = (TextView) findViewById(R.id.wifi_m5_item);
		wifi_m6_item = (TextView) findViewById(R.id.wifi_m6_item);
		wifi_m7_item = (TextView) findViewById(R.id.wifi_m7_item);
		wifi_m8_item = (TextView) findViewById(R.id.wifi_m8_item);
		wifi_m9_item = (TextView) findViewById(R.id.wifi_m9_item);
		wifi_m10_item = (TextView) findViewById(R.id.wifi_m10_item);
		wifi_m11_item = (TextView) findViewById(R.id.wifi_m11_item);
		
		wifi_onoff_item = (ImageView) findViewById(R.id.wifi_onoff_item);
		
		wifi_auto_item = (TextView) findViewById(R.id.wifi_auto_item);
		
		seekbar_item = (SeekBar) findViewById(R.id.seekbar_item);
		
		time_item = (TextView) findViewById(R.id.time_item);
		
		speed_status_item = (TextView) findViewById(R.id.speed_status_item);
		
		temper_item = (TextView) findViewById(R.id.temper_item);
		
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
		
		// Every callback snaps the bar back to 0 while offline or powered off, so the bar never
		// shows a level the device has not reported. Only releasing the thumb sends a brightness
		// frame, so one drag sends one command.
		seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				if(online == 0)
				{
					seekbar_item.setProgress(0);
				}
				if(!isOnoff)
				{
					seekbar_item.setProgress(0);
				}
				if(online != 0)
				{
					if(isOnoff)
					{
						int progress = seekBar.getProgress();
						// The progress is written into byte 2 of the shared BRIGHT frame. Values
						// up to 250 fit in one byte, so 250 goes out as 0xFA.
						BRIGHT[2] = (byte) progress;
						byte[] send = serialCmd(BRIGHT);
						iotManager.sendCmd(model.getDid(), send, R.id.seekbar_item);
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
				if(online == 0)
				{
					seekbar_item.setProgress(0);
				}
				if(!isOnoff)
				{
					seekbar_item.setProgress(0);
				}
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				if(online == 0)
				{
					seekbar_item.setProgress(0);
				}
				if(!isOnoff)
				{
					seekbar_item.setProgress(0);
				}
				if(online != 0)
				{
					if(isOnoff)
					{
						NumberFormat nf = NumberFormat.getInstance();
						nf.setMaximumFractionDigits(0);
						float p = progress;
						float s = (p/250)*100;
						nf.format(s);
					}
				}
			}
		});
	}
	
	/**
	 * Opens the Wi-Fi settings screen with request code 1 and passes the same device model.
	 */
	protected void function() 
	{
		Intent intent = new Intent(WiFiDoubleLedActivity.this,SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Clears every mode flag, Auto included, and greys both the mode image and the Auto button.
	 * Callers then set one flag, which keeps at most one selected.
	 */
	private void clearnM()
	{
		isM1 = false;
		isM2 = false;
		isM3 = false;
		isM4 = false;
		isM5 = false;
		isM6 = false;
		isM7 = false;
		isM8 = false;
		isM9 = false;
		isM10 = false;
		isM11 = false;
		isM12 = false;
		isAuto = false;
		wifi_led_m_item.setBackgroundResource(R.drawable.wifi_led_none_bg);
		wifi_auto_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
	}
	
	/**
	 * Shows a full-screen picker preset to the current timer. Cancel sends TIME_OFF every time,
	 * even when no timer was set, and Done sends TIME_OK. Both update time_item at once without
	 * waiting for a reply.
	 */
	private void showTimeSetWindow()
	{
		View v = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		
		TextView cancel_item = (TextView) v.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) v.findViewById(R.id.done_item);
		
		final WheelView hour_item = (WheelView) v.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) v.findViewById(R.id.min_item);
		
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(WiFiDoubleLedActivity.this, 0, 23);
		hourAdapter.setLabel(" "+getStringText(R.string.wifi_led_hour_lable));
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		// The wheels are cyclic, so scrolling past 23 or 59 wraps back to 0.
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);
		
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(WiFiDoubleLedActivity.this, 0, 59);
		minAdapter.setLabel(" "+getStringText(R.string.wifi_led_min_lable));
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);
		
		editWindow = new PopupWindow(v,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		editWindow.showAtLocation(time_item, Gravity.BOTTOM, 0, 0);
		
		cancel_item.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				if(editWindow.isShowing())
				{
					editWindow.dismiss();
				}
				hour = 0;
				minute = 0;
				time_item.setText(getStringText(R.string.wifi_led_timing_leble));
				byte[] send = serialCmd(TIME_OFF);
				iotManager.sendCmd(model.getDid(), send, R.id.cancel_item);
			}
		});
		done_item.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				hour = hour_item.getCurrentItem();
				minute = min_item.getCurrentItem();
				// A timer of 0:00 gets a toast instead of a frame, and the window stays open so
				// another time can be picked.
				if(hour == 0 && minute == 0)
				{
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				}
				else
				{
					if(editWindow.isShowing())
					{
						editWindow.dismiss();
					}
					// For 1:30, TIME_OK becomes 71 00 00 01 00 01 1E 5A before it goes through
					// serialCmd.
					TIME_OK[5] = (byte) hour;
					TIME_OK[6] = (byte) minute;
					byte[] send = serialCmd(TIME_OK);
					iotManager.sendCmd(model.getDid(), send, R.id.done_item);
					time_item.setText(formatNum(hour)+":"+formatNum(minute));
				}
			}
		});
	}

	/**
	 * Sends a frame only while online. The UI itself is updated later by eventHandler or
	 * recvHandler. Power toggles in either state, while the timer, speed, mode and Auto buttons
	 * need the lamp on.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(online != 0)
		{
			if(online != 0)
			{
				if(id == R.id.wifi_onoff_item)
				{
					if(!isOnoff)//开关
					{
						byte[] send = serialCmd(ON);
						iotManager.sendCmd(model.getDid(), send, R.id.wifi_onoff_item);
					}
					else
					{
						//关闭
						byte[] send = serialCmd(OFF);
						iotManager.sendCmd(model.getDid(), send, R.id.wifi_onoff_item);
					}
				}
				if(isOnoff)//开机
				{
					if(id == R.id.time_item)
					{
						// TIME_ON is sent and the picker opens straight away, without waiting for
						// the send result.
						byte[] send = serialCmd(TIME_ON);
						iotManager.sendCmd(model.getDid(), send, R.id.time_item);
						showTimeSetWindow();
					}
					else if(id == R.id.speed_status_item)
					{
						if(curSpeed == 0)
						{
							byte[] send = serialCmd(MID);
							iotManager.sendCmd(model.getDid(), send, R.id.speed_status_item);
						}
						else if(curSpeed == 1)
						{
							byte[] send = serialCmd(FAST);
							iotManager.sendCmd(model.getDid(), send, R.id.speed_status_item);
						}
						else if(curSpeed == 2)
						{
							byte[] send = serialCmd(SLOW);
							iotManager.sendCmd(model.getDid(), send, R.id.speed_status_item);
						}
					}
					else if(id == R.id.wifi_m1_item)
					{
						// A mode that is already selected is not sent again. The same rule holds
						// for every mode button and for Auto.
						if(!isM1)
						{
							byte[] send = serialCmd(M1);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m1_item);
						}
					}
					else if(id == R.id.wifi_m2_item)
					{
						if(!isM2)
						{
							byte[] send = serialCmd(M2);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m2_item);
						}
					}
					else if(id == R.id.wifi_m3_item)
					{
						if(!isM3)
						{
							byte[] send = serialCmd(M3);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m3_item);
						}
					}
					else if(id == R.id.wifi_m4_item)
					{
						if(!isM4)
						{
							byte[] send = serialCmd(M4);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m4_item);
						}
					}
					else if(id == R.id.wifi_m5_item)
					{
						if(!isM5)
						{
							byte[] send = serialCmd(M5);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m5_item);
						}
					}
					else if(id == R.id.wifi_m6_item)
					{
						if(!isM6)
						{
							byte[] send = serialCmd(M6);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m6_item);
						}
					}
					else if(id == R.id.wifi_m7_item)
					{
						if(!isM7)
						{
							byte[] send = serialCmd(M7);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m7_item);
						}
					}
					else if(id == R.id.wifi_m8_item)
					{
						if(!isM8)
						{
							byte[] send = serialCmd(M8);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m8_item);
						}
					}
					else if(id == R.id.wifi_m9_item)
					{
						if(!isM9)
						{
							byte[] send = serialCmd(M9);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m9_item);
						}
					}
					else if(id == R.id.wifi_m10_item)
					{
						if(!isM10)
						{
							byte[] send = serialCmd(M10);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m10_item);
						}
					}
					else if(id == R.id.wifi_m11_item)
					{
						if(!isM11)
						{
							byte[] send = serialCmd(M11);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m11_item);
						}
					}
					else if(id == R.id.wifi_m12_item)
					{
						if(!isM12)
						{
							byte[] send = serialCmd(M12);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_m12_item);
						}
					}
					else if(id == R.id.wifi_auto_item)
					{
						if(!isAuto)
						{
							byte[] send = serialCmd(AUTO);
							iotManager.sendCmd(model.getDid(), send, R.id.wifi_auto_item);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stops the heartbeat, tells iotManager the device is offline using the current handle, and
	 * puts every control in the powered-off state with online at 0. Callers set the status text
	 * before calling it.
	 */
	private void offLine()
	{
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;
		speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
		speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
		Drawable img = getResources().getDrawable(R.drawable.wifi_led_speed1);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		speed_status_item.setCompoundDrawables(img, null, null, null);
		curSpeed = 0;
		clearnM();
		isOnoff = false;
		seekbar_item.setProgress(0);
		time_item.setText(getStringText(R.string.wifi_led_timing_leble));
		time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
		hour = 0;
		minute = 0;
		wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
	}

	/**
	 * Receives the login result handle. The network is checked first: with neither Wi-Fi nor
	 * mobile data connected, the result is set aside and mHandler shows no network.
	 */
	@Override
	public void onLiveStatus(int deviceHandler) 
	{
		deviceHandle = deviceHandler;
		
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if(wifiNet.isConnected() || (mobileNet != null && mobileNet.isConnected()))
		{
			//登录成功
			if(deviceHandler >= 0)
			{
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				heartHandler.removeCallbacks(heartRunnable);
				if(isNetworkChange)
				{
					heartHandler.postDelayed(heartRunnable,3000);
				}
				else
				{
					heartHandler.postDelayed(heartRunnable,1000);
				}
				isNetworkChange = false;
			}
			else if(deviceHandler == -200)
			{
				offlineHandler.sendEmptyMessage(1);
			}
			else
			{
				// Any other failure retries once after 5 s when it follows a network switch, and
				// otherwise goes offline straight away.
				if(isNetworkChange)
				{
					onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
				}
				else
				{
					status_item.setText(getStringText(R.string.status_offline_lable));
					offLine();
				}
			}
		}
		else
		{
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Receives the result of a sendCmd. Error codes go through sendCmdResult, and a non-negative
	 * result lets eventHandler apply the change for event_id.
	 */
	@Override
	public void clickEvent(int deviceHandler, int event_id) 
	{
		sendCmdResult(deviceHandler);
		if(deviceHandler >= 0)
		{
			Message msg = eventHandler.obtainMessage(0,event_id,event_id);
			eventHandler.sendMessage(msg);
		}
	}

	/**
	 * Resets the UI through reloginHandle and logs out. It then waits 1 s on the calling thread
	 * and logs in again with the stored password.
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
		iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
	}
	
	/**
	 * Reads a header of four 2-byte fields (start, cmd, len, end) through bytesToShort, then skips
	 * 16 bytes, so the payload starts at offset 24 (0, 2, 4, 6, then 8 plus 16). Frames are
	 * ignored while online is 0 or when start and end do not match START and END.
	 */
	@Override
	public void recvData(byte[] recData) 
	{
		if(online != 0)
		{
			int index = 0;
			byte[] tag = new byte[2];
			System.arraycopy(recData, index, tag, 0, 2);
			short start = bytesToShort(tag);
			index = index+2;
			
			System.arraycopy(recData, index, tag, 0, 2);
			short cmd = bytesToShort(tag);
			index = index+2;
			
			System.arraycopy(recData, index, tag, 0, 2);
			short len = bytesToShort(tag);
			index = index+2;
			
			System.arraycopy(recData, index, tag, 0, 2);
			short end = bytesToShort(tag);
			index = index+2+16;
			
			DBLog.sysout("start == "+Integer.toHexString(start));
			DBLog.sysout("cmd == "+Integer.toHexString(cmd));
			DBLog.sysout("len == "+Integer.toHexString(len));
			DBLog.sysout("end == "+Integer.toHexString(end));
			
			if(start == START && end == END)
			{
				byte[] data = null;
				// A heartbeat reply carries one result byte, and a negative value takes the screen
				// offline.
				if(cmd == CMD_HEART)//心跳
				{
					data = new byte[1];
					System.arraycopy(recData, index, data, 0, 1);
					DBLog.sysout("params == "+ data[0]);
					if(data[0] >= 0)
					{
						DBLog.sysout("--------接收心跳数据-----");
					}
					else
					{
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
				}
				else if(cmd == CMD_LOGIN)//登录
				{
					data = new byte[1];
					System.arraycopy(recData, index, data, 0, 1);
					DBLog.sysout("params == "+ data[0]);
					// A login result of -2 is shown as a wrong password and any other negative
					// value goes offline. A non-negative value does nothing here.
					if(data[0] == -2)
					{
						offlineHandler.sendEmptyMessage(1);
					}
					else if(data[0] < 0)
					{
						offlineHandler.sendEmptyMessage(0);
					}
				}
				else if(cmd == CMD_SET_SERIAL)//检验密码
				{
					data = new byte[1];
					System.arraycopy(recData, index, data, 0, 1);
					DBLog.sysout("params == "+ data[0]);
					if(data[0] < 0)
					{
						offlineHandler.sendEmptyMessage(0);
					}
				}
				else if(cmd == CMD_SEND_SERIAL)//获取状态
				{
					// The first status reply after a login is what switches the status text to
					// online.
					if(isLogin)
					{
						isLogin = false;
						onlineHandler.sendEmptyMessage(0);
					}
				}
				
				//双色灯
				if(len == 8)
				{
					// Any command with len 8 has its payload copied into a new array, but only
					// CMD_SEND_SERIAL and CMD_GET_SERIAL replies are handed to recvHandler.
					data = new byte[8];
					System.arraycopy(recData, index, data, 0, 8);
					
					byte index0 = data[0];//0x71
					byte index1 = data[1];//模式
					byte index2 = data[2];//亮度
					byte index3 = data[3];//状态
					byte index4 = data[4];//温度
					byte index5 = data[5];//小时
					byte index6 = data[6];//分钟
					byte index7 = data[7];//0x5A
					DBLog.sysout("index0=="+Integer.toHexString(index0));
					DBLog.sysout("index1=="+Integer.toHexString(index1));
					DBLog.sysout("index2=="+Integer.toHexString(index2));
					DBLog.sysout("index3=="+Integer.toHexString(index3));
					DBLog.sysout("index4=="+Integer.toHexString(index4));
					DBLog.sysout("index5=="+Integer.toHexString(index5));
					DBLog.sysout("index6=="+Integer.toHexString(index6));
					DBLog.sysout("index7=="+Integer.toHexString(index7));
					if(cmd == CMD_SEND_SERIAL || cmd == CMD_GET_SERIAL)
					{
						Message msg = recvHandler.obtainMessage(0,data);
						recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	/**
	 * Every NDT_API error code listed here except NDT_ERROR_SendToRunning posts offlineHandler
	 * message 0. Any other value, including a non-negative handle, is left alone.
	 */
	private void sendCmdResult(int deviceHandler)
	{
		if(deviceHandler == NDT_API.NDT_ERROR_NotInitialized)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_InvalidDataOrSize)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_InvalidDID)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_InvalidInitString)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_MemoryAllocFailed)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_HostResolveFailed)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_SendToRunning)
		{
			// this result does not take the device offline
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_NoAckFromCS)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_ExceedMaxDeviceHandle)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_DeviceNotOnRecv)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_NoAckFromDevice)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_NoAckFromPushServer)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_NoPushServerKnowDevice)
		{
			offlineHandler.sendEmptyMessage(0);
		}
		else if(deviceHandler == NDT_API.NDT_ERROR_UserBreak)
		{
			offlineHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Sends a heartbeat frame built by heartCmd, then reposts itself every 20 s. The chain runs
	 * until heartHandler.removeCallbacks is called in offLine, onLiveStatus or onDestroy.
	 */
	private class HeartRunnable implements Runnable
	{
		@Override
		public void run() {
			byte[] send = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), send, 123456789);
			heartHandler.postDelayed(heartRunnable, 20000);
		}
		
	}
}
