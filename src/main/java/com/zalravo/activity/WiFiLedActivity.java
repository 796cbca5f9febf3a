/*
 * Controls one networked LED device from a single screen. Taps and the brightness slider become
 * 8-byte frames sent through IotManager, and the device's replies and status callbacks update the
 * views. Every outgoing frame starts with 0x71 and ends with 0x5a, and recvHandler accepts only
 * payloads with those same end bytes. A tap only sends a command; eventHandler changes the views
 * later, when clickEvent reports a non-negative result for that view id, while state pushed by the
 * device is applied by recvHandler. A connectivity receiver, delayed re-logins and a 20 s
 * heartbeat keep the session up, and the fields online, isOnoff, curSpeed, hour, minute and the
 * isM flags mirror the device and decide what onClick may send.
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
import android.view.View.OnClickListener;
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
import com.zalravo.manager.IotManager.IotDataChangeListener;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

import java.text.NumberFormat;

/**
 * Registers itself with IotManager in onCreate to receive status, send-result and data callbacks,
 * and is the click listener for every button on the screen.
 */
public class WiFiLedActivity extends BaseActivity implements OnClickListener,
		IotDataChangeListener {
	private PopupWindow editWindow;
	private IotManager iotManager;
	/**
	 * Handle delivered by onLiveStatus; exit in onDestroy and offline in offLine are given it
	 * back.
	 */
	private int deviceHandle;
	/**
	 * 0 while logged out and 1 after onLiveStatus gets a non-negative handle; onClick, the slider
	 * and recvData all do nothing while it is 0.
	 */
	private int online;
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet, wifiNet;
	/**
	 * Mode frames M1 to M12 and AUTO differ only in byte 1, values 0x01 to 0x0d, the same byte
	 * recvHandler tests to light a mode.
	 */
	private byte[] M1 = { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M2 = { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M3 = { 0x71, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M4 = { 0x71, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M5 = { 0x71, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M6 = { 0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M7 = { 0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M8 = { 0x71, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M9 = { 0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M10 = { 0x71, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M11 = { 0x71, 0x0b, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] M12 = { 0x71, 0x0c, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] AUTO = { 0x71, 0x0d, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	/**
	 * BRIGHT and TIME_OK are overwritten in place before each send (byte 2, and bytes 5 and 6), so
	 * they keep the last values sent.
	 */
	private byte[] BRIGHT = { 0x71, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00, 0x5a };
	private byte[] ON = { 0x71, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00, 0x5a };
	private byte[] OFF = { 0x71, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00, 0x5a };
	private byte[] SLOW = { 0x71, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] MID = { 0x71, 0x20, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] FAST = { 0x71, 0x30, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] TIME_ON = { 0x71, 0x40, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	/**
	 * -128 is the signed Java byte for 0x80, the bit recvHandler treats as clearing the timer when
	 * it arrives in byte 1.
	 */
	private byte[] TIME_OFF = { 0x71, -128, 0x00, 0x00, 0x00, 0x00, 0x00, 0x5a };
	private byte[] TIME_OK = { 0x71, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x5a };
	private byte[] TIME_CANCLE = { 0x71, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00,
			0x5a };
	/**
	 * isFrist makes the receiver skip the first broadcast after registration; isLogin is set
	 * before each login and cleared by the first 0x108 reply, so that reply shows the online label
	 * only once per login.
	 */
	private boolean isFrist = false, isLogin = false;
	private int hour = 0;
	private int minute = 0;
	/**
	 * 0, 1 or 2; onClick and eventHandler both step it 0 to 1 to 2 and back to 0.
	 */
	private int curSpeed = 0;

	private boolean isM1 = false;
	private boolean isM2 = false;
	private boolean isM3 = false;
	private boolean isM4 = false;
	private boolean isM5 = false;
	private boolean isM6 = false;
	private boolean isM7 = false;
	private boolean isM8 = false;
	private boolean isM9 = false;
	private boolean isM10 = false;
	private boolean isM11 = false;
	private boolean isM12 = false;

	private boolean isAuto = false;
	private boolean isOnoff = false;
	// UI
	private TextView status_item, time_item, wifi_m1_item, wifi_m2_item,
			wifi_m3_item, wifi_m4_item, wifi_m5_item, wifi_m6_item,
			wifi_m7_item, wifi_m8_item, wifi_m9_item, wifi_m10_item,
			wifi_m11_item, wifi_auto_item, wifi_m12_item, speed_status_item;
	private SeekBar seekbar_item;
	private ImageView wifi_onoff_item;
	private FrameLayout wifi_led_m_item;
	/**
	 * Applies an 8-byte device state frame posted by recvData, on the thread that created this
	 * Handler.
	 */
	private Handler recvHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			byte[] buffer = (byte[]) msg.obj;
			byte index0 = buffer[0];
			// Bytes 1 and 2 go through getUnsignedValue for mask tests and brightness; the rest
			// stay signed bytes, so hour and minute come straight from bytes 5 and 6.
			int index1 = getUnsignedValue(buffer[1]);
			int index2 = getUnsignedValue(buffer[2]);
			byte index3 = buffer[3];
			byte index4 = buffer[4];
			byte index5 = buffer[5];
			byte index6 = buffer[6];
			byte index7 = buffer[7];
			if (index0 == 0x71 && index7 == 0x5a) {
				// The off bit (8) is tested before the on bit (4), so a frame carrying both, for
				// example byte 3 = 0x0c, is handled as off.
				if ((index3 & 8) == 8) {
					clearnM();
					isOnoff = false;
					seekbar_item.setProgress(0);
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_on_icon);
					wifi_led_m_item
							.setBackgroundResource(R.drawable.wifi_led_none_bg);
					// 清空定时器
					hour = 0;
					minute = 0;
					time_item.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
				} else if ((index3 & 4) == 4) {
					// Byte 2 is the brightness on the 0 to 250 slider scale, so index2 = 200 moves
					// the slider to 200.
					isOnoff = true;
					wifi_onoff_item.setImageResource(R.drawable.wifi_led_off_icon);
					// 设置seek
					seekbar_item.setProgress(index2);
					NumberFormat format = NumberFormat.getInstance();
					format.setMaximumFractionDigits(0);
					String dis = format.format((float) index2 / 250 * 100);
					// Bit 1 loads the timer from bytes 5 and 6. The clear tests on bit 2 and on
					// bit 0x80 of byte 1 come after it, so a clear in the same frame wins.
					if ((index3 & 1) == 1) {
						hour = index5;
						minute = index6;
						time_item.setText(formatNum(hour) + ":"
								+ formatNum(minute));
						time_item
								.setBackgroundResource(R.drawable.wifi_led_set_time_pressed);
					}
					if ((index3 & 2) == 2) {// 清空定时器
						hour = 0;
						minute = 0;
						time_item
								.setText(getStringText(R.string.wifi_led_timing_leble));
						time_item
								.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
					}
					if ((index1 & 0x80) == 0x80) {
						hour = 0;
						minute = 0;
						time_item
								.setText(getStringText(R.string.wifi_led_timing_leble));
						time_item
								.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
					}
					// The mode tests run in order, and each match clears the previous flag, so the
					// last matching mask decides. For index1 = 0x05 the 0x01, 0x04 and 0x05 tests
					// match and isM5 ends up set.
					if ((index1 & 0x01) == 0x01) {
						clearnM();
						isM1 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m1_icon);
					}
					if ((index1 & 0x02) == 0x02) {
						clearnM();
						isM2 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m2_icon);
					}
					if ((index1 & 0x03) == 0x03) {
						clearnM();
						isM3 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m3_icon);
					}
					if ((index1 & 0x04) == 0x04) {
						clearnM();
						isM4 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m4_icon);
					}
					if ((index1 & 0x05) == 0x05) {
						clearnM();
						isM5 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m5_icon);
					}
					if ((index1 & 0x06) == 0x06) {
						clearnM();
						isM6 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m6_icon);
					}
					if ((index1 & 0x07) == 0x07) {
						clearnM();
						isM7 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m7_icon);
					}
					if ((index1 & 0x08) == 0x08) {
						clearnM();
						isM8 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m8_icon);
					}
					if ((index1 & 0x09) == 0x09) {
						clearnM();
						isM9 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m9_icon);
					}
					if ((index1 & 0x0a) == 0x0a) {
						clearnM();
						isM10 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m10_icon);
					}
					if ((index1 & 0x0b) == 0x0b) {
						clearnM();
						isM11 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m11_icon);
					}
					if ((index1 & 0x0c) == 0x0c) {
						clearnM();
						isM12 = true;
						wifi_led_m_item
								.setBackgroundResource(R.drawable.checked_m12_icon);
					}
					if ((index1 & 0x0d) == 0x0d) {
						clearnM();
						isAuto = true;
						wifi_auto_item
								.setBackgroundResource(R.drawable.wifi_led_btn_green);
					}
					// Speed sits in bits 0x30 of byte 1. With 0x30 all three tests match and
					// curSpeed ends at 2; with 0x20 only the middle test matches.
					if ((index1 & 0x10) == 0x10) {
						curSpeed = 0;
						speed_status_item
								.setText(getStringText(R.string.wifi_led_slow_leble));
						Drawable d = getResources().getDrawable(
								R.drawable.wifi_led_speed1);
						d.setBounds(0, 0, d.getMinimumWidth(),
								d.getMinimumHeight());
						speed_status_item.setCompoundDrawables(d, null, null,
								null);
					}
					if ((index1 & 0x20) == 0x20) {
						curSpeed = 1;
						speed_status_item
								.setText(getStringText(R.string.wifi_led_mid_leble));
						Drawable d = getResources().getDrawable(
								R.drawable.wifi_led_speed2);
						d.setBounds(0, 0, d.getMinimumWidth(),
								d.getMinimumHeight());
						speed_status_item.setCompoundDrawables(d, null, null,
								null);
					}
					if ((index1 & 0x30) == 0x30) {
						curSpeed = 2;
						speed_status_item
								.setText(getStringText(R.string.wifi_led_fast_leble));
						Drawable d = getResources().getDrawable(
								R.drawable.wifi_led_speed3);
						d.setBounds(0, 0, d.getMinimumWidth(),
								d.getMinimumHeight());
						speed_status_item.setCompoundDrawables(d, null, null,
								null);
					}
				}
			}
		};
	};
	/**
	 * Posted by reLogin to put every control back to its logged-out look before the new login;
	 * online = 0 blocks taps until onLiveStatus succeeds again.
	 */
	private Handler reloginHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online = 0;
			clearnM();
			// 清空状态
			speed_status_item
					.setBackgroundResource(R.drawable.wifi_led_btn_grey);
			speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
			Drawable d = getResources().getDrawable(R.drawable.wifi_led_speed1);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			speed_status_item.setCompoundDrawables(d, null, null, null);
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
	private HeartRunnable heartRunnable = new HeartRunnable();
	/**
	 * Used only to schedule heartRunnable and to cancel it; it adds nothing when handling
	 * messages.
	 */
	private Handler heartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};
	/**
	 * what 0 shows the offline label and what 1 the err_pwd label; both then drop the session
	 * through offLine.
	 */
	private Handler offlineHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			} else if (msg.what == 1) {
				status_item
						.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		};
	};
	/**
	 * Posted 5 s after a failed login that happened during a network switch. Clearing
	 * isNetworkChange here means a second failure goes offline instead of retrying again.
	 */
	private Handler onReLoginHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			isLogin = true;
			iotManager.login(model.getDid(),
					getLoginByte(model.getPasswd()));
		};
	};
	/**
	 * Shows the online label; onLiveStatus posts it 1 s after success and recvData posts it on the
	 * first 0x108 after a login.
	 */
	private Handler onlineHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};
	/**
	 * Runs after clickEvent confirms a send; arg1 holds the view id that onClick passed to
	 * sendCmd, and the view changes follow from it.
	 */
	private Handler eventHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if (event_id == R.id.wifi_onoff_item) {
				// Turning on assumes auto mode at full brightness 250 until a later device frame
				// says otherwise.
				if (!isOnoff) {
					isOnoff = true;
					isAuto = true;
					seekbar_item.setProgress(250);
					wifi_auto_item
							.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item
							.setBackgroundResource(R.drawable.wifi_led_btn_green);
					wifi_onoff_item
							.setImageResource(R.drawable.wifi_led_off_icon);
				} else {

					// Turning off drops the mode, speed, brightness and timer shown, matching what
					// recvHandler does for an off frame.
					clearnM();
					speed_status_item
							.setBackgroundResource(R.drawable.wifi_led_btn_grey);
					speed_status_item
							.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable d = getResources().getDrawable(
							R.drawable.wifi_led_speed1);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					speed_status_item.setCompoundDrawables(d, null, null, null);
					// 清空状态
					curSpeed = 0;
					isOnoff = false;
					seekbar_item.setProgress(0);
					time_item
							.setText(getStringText(R.string.wifi_led_timing_leble));
					time_item
							.setBackgroundResource(R.drawable.wifi_led_set_time_normal);
					hour = 0;
					minute = 0;
					wifi_onoff_item
							.setImageResource(R.drawable.wifi_led_on_icon);
				}
			} else if (event_id == R.id.speed_status_item) {
				// Steps to the speed onClick just sent for the same curSpeed: 0 sent MID so it
				// becomes 1, 1 sent FAST so it becomes 2, 2 sent SLOW so it becomes 0.
				if (curSpeed == 0) {
					curSpeed = 1;
					speed_status_item
							.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item
							.setText(getStringText(R.string.wifi_led_mid_leble));
					Drawable d = getResources().getDrawable(
							R.drawable.wifi_led_speed2);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					speed_status_item.setCompoundDrawables(d, null, null, null);
				} else if (curSpeed == 1) {
					curSpeed = 2;
					speed_status_item
							.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item
							.setText(getStringText(R.string.wifi_led_fast_leble));
					Drawable d = getResources().getDrawable(
							R.drawable.wifi_led_speed3);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					speed_status_item.setCompoundDrawables(d, null, null, null);
				} else if (curSpeed == 2) {
					curSpeed = 0;
					speed_status_item
							.setBackgroundResource(R.drawable.wifi_led_btn_green);
					speed_status_item
							.setText(getStringText(R.string.wifi_led_slow_leble));
					Drawable d = getResources().getDrawable(
							R.drawable.wifi_led_speed1);
					d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
					speed_status_item.setCompoundDrawables(d, null, null, null);
				}
			} else if (event_id == R.id.wifi_m1_item) {
				clearnM();
				isM1 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m1_icon);
			} else if (event_id == R.id.wifi_m2_item) {
				clearnM();
				isM2 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m2_icon);
			} else if (event_id == R.id.wifi_m3_item) {
				clearnM();
				isM3 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m3_icon);
			} else if (event_id == R.id.wifi_m4_item) {
				clearnM();
				isM4 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m4_icon);
			} else if (event_id == R.id.wifi_m5_item) {
				clearnM();
				isM5 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m5_icon);
			} else if (event_id == R.id.wifi_m6_item) {
				clearnM();
				isM6 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m6_icon);
			} else if (event_id == R.id.wifi_m7_item) {
				clearnM();
				isM7 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m7_icon);
			} else if (event_id == R.id.wifi_m8_item) {
				clearnM();
				isM8 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m8_icon);
			} else if (event_id == R.id.wifi_m9_item) {
				clearnM();
				isM9 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m9_icon);
			} else if (event_id == R.id.wifi_m10_item) {
				clearnM();
				isM10 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m10_icon);
			} else if (event_id == R.id.wifi_m11_item) {
				clearnM();
				isM11 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m11_icon);
			} else if (event_id == R.id.wifi_m12_item) {
				clearnM();
				isM12 = true;
				wifi_led_m_item.setBackgroundResource(R.drawable.checked_m12_icon);
			} else if (event_id == R.id.wifi_auto_item) {
				clearnM();
				isAuto = true;
				wifi_auto_item
						.setBackgroundResource(R.drawable.wifi_led_btn_green);
			}
		}
	};
	/**
	 * what 0 marks no network. what 2 logs in again; the receiver posts it 6 s after a network
	 * switch.
	 */
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				online = 0;
				status_item
						.setText(getStringText(R.string.status_no_net_lable));
			} else if (msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				// Clearing isConnection lets the receiver react to the next network switch.
				isConnection = false;
				status_item
						.setText(getStringText(R.string.status_connecting_lable));
				isLogin = true;
				iotManager.login(model.getDid(),
						getLoginByte(model.getPasswd()));
			}
		};
	};
	private NetWorkChangeReveiver netWorkChangeReveiver;
	private boolean isNetworkChange = false;
	private boolean isConnection = false;
	private Object broadcastLock = new Object();

	/**
	 * Views are found before any handler can touch them, model is read before login needs its did
	 * and password, and the receiver is registered last with isFrist already set so its first
	 * broadcast is skipped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_led_screen);
		initView();
		// The starting Intent must carry a DeviceModel under "model"; every later call to getDid
		// depends on it.
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(this.getApplicationContext());
		iotManager.registerListener(this);
		isLogin = true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter mFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, mFilter);
	}

	/**
	 * Stops the heartbeat chain and pending delayed re-logins before unregistering the receiver,
	 * so none of them fires on a destroyed screen.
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
	 * Any RESULT_OK closes this screen too; the only start shown here is function's
	 * SetWifiActivity with request code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Every button shares onClick, and the slider gets its own listener that sends brightness only
	 * when a drag is released.
	 */
	private void initView() {
		initSettingHeaderView();
		setTitleText("WiFi-Led");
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
		seekbar_item
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// The slider snaps back to 0 while offline or switched off. Otherwise the
					// released value goes into BRIGHT[2]: 125 stays 125, while 200 is stored as
					// the byte -56, which is 0xC8 on the wire.
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (online == 0) {
							seekbar_item.setProgress(0);
						}
						if (!isOnoff) {
							seekbar_item.setProgress(0);
						}
						if ((online != 0) && isOnoff) {
							int index2 = seekBar.getProgress();
							BRIGHT[2] = (byte) index2;
							byte[] data = serialCmd(BRIGHT);
							iotManager.sendCmd(model.getDid(), data,
									R.id.seekbar_item);
						}
					}

					// A drag that starts while offline or off is pushed back to 0 at once.
					public void onStartTrackingTouch(SeekBar seekBar) {
						if (online == 0) {
							seekbar_item.setProgress(0);
						}
						if (!isOnoff) {
							seekbar_item.setProgress(0);
						}
					}

					// Resetting to 0 here keeps the slider pinned during a drag while offline or
					// off; setting 0 again causes no further change callback.
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (online == 0) {
							seekbar_item.setProgress(0);
						}
						if (!isOnoff) {
							seekbar_item.setProgress(0);
						}
						if ((online != 0) && isOnoff) {
							NumberFormat format = NumberFormat.getInstance();
							format.setMaximumFractionDigits(0);
							String dis = format.format((float) progress / 250
									* 100);
						}
					}
				});
	}

	

	@Override
	protected void function() {
		Intent intent = new Intent(this, SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}

	/**
	 * Clears every mode flag and auto and greys both the mode image and the auto button; callers
	 * run it before setting a new flag so the previous selection is dropped.
	 */
	private void clearnM() {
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
	 * Builds a cyclic hour (0 to 23) and minute (0 to 59) picker that opens on the current hour
	 * and minute, shown full-screen from the bottom of time_item.
	 */
	private void showTimeSetWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);

		WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		WheelView min_item = (WheelView) view.findViewById(R.id.min_item);

		NumericWheelAdapter adapter0 = new NumericWheelAdapter(this, 0, 23);
		adapter0.setLabel(" " + getStringText(R.string.wifi_led_hour_lable));
		adapter0.setTextColor(getResources().getColor(R.color.color_black));
		adapter0.setTextSize(26);
		hour_item.setViewAdapter(adapter0);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);
		// MIN
		NumericWheelAdapter adapter1 = new NumericWheelAdapter(this, 0, 59);
		adapter1.setLabel(" " + getStringText(R.string.wifi_led_min_lable));
		adapter1.setTextColor(getResources().getColor(R.color.color_black));
		adapter1.setTextSize(26);
		min_item.setViewAdapter(adapter1);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);
		editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		// A background drawable, here fully transparent, is set because PopupWindow needs one to
		// close on outside touches.
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(time_item, Gravity.BOTTOM, 0, 0);
		// 取消
		cancel_item.setOnClickListener(new OnClickListener() {
			// Cancel sends TIME_OFF and resets hour, minute and the label right away, without
			// waiting for clickEvent.
			public void onClick(View v) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
				hour = 0;
				minute = 0;
				time_item.setText(getStringText(R.string.wifi_led_timing_leble));
				byte[] data = serialCmd(TIME_OFF);
				iotManager.sendCmd(model.getDid(), data, R.id.cancel_item);
			}
		});
		// 确定
		done_item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hour = hour_item.getCurrentItem();
				minute = min_item.getCurrentItem();
				// 00:00 is refused with a toast and the window stays open, so TIME_OK is never
				// sent with both bytes 0.
				if (hour == 0 && minute == 0) {
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				} else {
					if (editWindow.isShowing()) {
						editWindow.dismiss();
					}
					// Hour and minute go into bytes 5 and 6, where recvHandler reads them back;
					// 7:30 gives TIME_OK[5] = 7 and TIME_OK[6] = 30.
					TIME_OK[5] = (byte) hour;
					TIME_OK[6] = (byte) minute;
					byte[] data = serialCmd(TIME_OK);
					iotManager.sendCmd(model.getDid(), data, R.id.done_item);
					time_item.setText(formatNum(hour) + ":"
							+ formatNum(minute));
				}
			}
		});
	}

	/**
	 * Only sends commands; the views change later in eventHandler or recvHandler. Nothing is sent
	 * while offline, on/off works whenever online, and every other button needs the device
	 * switched on.
	 */
	public void onClick(View v) {
		int vid = v.getId();
		if (online == 0) {

		} else {
			if (online == 0) {

			} else {
				if (vid == R.id.wifi_onoff_item) {
					if (!isOnoff) {
						byte[] data = serialCmd(ON);
						iotManager.sendCmd(model.getDid(), data,
								R.id.wifi_onoff_item);
					} else {
						byte[] data = serialCmd(OFF);
						iotManager.sendCmd(model.getDid(), data,
								R.id.wifi_onoff_item);
					}
				}
				if (isOnoff) {
					if (vid == R.id.time_item) {
						// TIME_ON goes out before the picker opens, whether or not the user then
						// confirms or cancels.
						byte[] data = serialCmd(TIME_ON);
						iotManager.sendCmd(model.getDid(), data,
								R.id.time_item);
						showTimeSetWindow();
					} else if (vid == R.id.speed_status_item) {
						if (curSpeed == 0) {
							byte[] data = serialCmd(MID);
							iotManager.sendCmd(model.getDid(), data,
									R.id.speed_status_item);
						} else if (curSpeed == 1) {
							byte[] data = serialCmd(FAST);
							iotManager.sendCmd(model.getDid(), data,
									R.id.speed_status_item);
						} else if (curSpeed == 2) {
							byte[] data = serialCmd(SLOW);
							iotManager.sendCmd(model.getDid(), data,
									R.id.speed_status_item);
						}
					} else if (vid == R.id.wifi_m1_item) {
						if (!isM1) {
							byte[] data = serialCmd(M1);
							iotManager.sendCmd(model.getDid(), data,
									R.id.wifi_m1_item);
						}
			} else if (vid == R.id.wifi_m2_item) {
				if (!isM2) {
					byte[] data = serialCmd(M2);
					iotManager.sendCmd(model.getDid(), data,
							R.id.wifi_m2_item);
				}
} else if (vid == R.id.wifi_m3_item) {
	if (!isM3) {
		byte[] data = serialCmd(M3);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m3_item);
	}
} else if (vid == R.id.wifi_m4_item) {
	if (!isM4) {
		byte[] data = serialCmd(M4);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m4_item);
	}
} else if (vid == R.id.wifi_m5_item) {
	if (!isM5) {
		byte[] data = serialCmd(M5);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m5_item);
	}
} else if (vid == R.id.wifi_m6_item) {
	if (!isM6) {
		byte[] data = serialCmd(M6);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m6_item);
	}
} else if (vid == R.id.wifi_m7_item) {
	if (!isM7) {
		byte[] data = serialCmd(M7);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m7_item);
	}
} else if (vid == R.id.wifi_m8_item) {
	if (!isM8) {
		byte[] data = serialCmd(M8);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m8_item);
	}
} else if (vid == R.id.wifi_m9_item) {
	if (!isM9) {
		byte[] data = serialCmd(M9);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m9_item);
	}
} else if (vid == R.id.wifi_m10_item) {
	if (!isM10) {
		byte[] data = serialCmd(M10);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m10_item);
	}
} else if (vid == R.id.wifi_m11_item) {
	if (!isM11) {
		byte[] data = serialCmd(M11);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m11_item);
	}
} else if (vid == R.id.wifi_m12_item) {
	if (!isM12) {
		byte[] data = serialCmd(M12);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_m12_item);
	}
} else if (vid == R.id.wifi_auto_item) {
	if (!isAuto) {
		byte[] data = serialCmd(AUTO);
		iotManager.sendCmd(model.getDid(), data,
				R.id.wifi_auto_item);
	}
}
}
		}
		}
	}

	/**
	 * Cancels the heartbeat, tells IotManager the device is offline, and returns every control,
	 * flag and the timer to its off state.
	 */
	private void offLine() {
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;
		speed_status_item.setBackgroundResource(R.drawable.wifi_led_btn_grey);
		speed_status_item.setText(getStringText(R.string.wifi_led_slow_leble));
		Drawable d = getResources().getDrawable(R.drawable.wifi_led_speed1);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		speed_status_item.setCompoundDrawables(d, null, null, null);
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
	 * Login result from IotManager. A non-negative handle means online, -200 is treated like the
	 * err_pwd case, and any other negative value either retries once during a network switch or
	 * goes offline.
	 */
	public void onLiveStatus(int deviceHandler) {
		deviceHandle = deviceHandler;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// With neither Wi-Fi nor a mobile network connected, the handle is ignored and only the
		// no-network status is shown.
		if (!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
		} else {
			if (deviceHandler >= 0) {
				DBLog.sysout("------------登录成功-----------------");
				online = 1;
				onlineHandler.sendEmptyMessageDelayed(0, 1000);
				heartHandler.removeCallbacks(heartRunnable);
				// After a network switch the first heartbeat waits 3 s instead of 1 s. Removing
				// the runnable first keeps a single 20 s chain running.
				if (isNetworkChange) {
					heartHandler.postDelayed(heartRunnable, 3000);
				} else {
					heartHandler.postDelayed(heartRunnable, 1000);
				}
				isNetworkChange = false;
			} else if (deviceHandler == -200) {
				offlineHandler.sendEmptyMessage(1);
			} else {
				// Here offLine is called directly, not through a Handler, so it touches the views
				// on the callback's thread.
				if (isNetworkChange) {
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
	
	public void clickEvent(int deviceHandler, int event_id) {
		sendCmdResult(deviceHandler);
		if (deviceHandler >= 0) {
			Message msg = eventHandler
					.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}

	
	/**
	 * Resets the views through reloginHandle, logs out, then blocks the calling thread for 1 s
	 * before logging in again.
	 */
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
	 * Reads a header of four 2-byte shorts (start, cmd, len, end) and skips 16 more bytes, so the
	 * payload starts at offset 24. Frames are dropped while online is 0.
	 */
	public void recvData(byte[] recData) {
		if (online == 0) {
		} else {
			int offset = 0;
			byte[] param = new byte[2];
			System.arraycopy(recData, offset, param, 0, 2);
			short start = bytesToShort(param);
			offset += 2;
			System.arraycopy(recData, offset, param, 0, 2);
			short cmd = bytesToShort(param);
			offset += 2;
			System.arraycopy(recData, offset, param, 0, 2);
			short len = bytesToShort(param);
			offset += 2;
			System.arraycopy(recData, offset, param, 0, 2);
			short end = bytesToShort(param);
			offset += 2;
			offset += 16;
			DBLog.sysout("start == " + Integer.toHexString(start));
			DBLog.sysout("cmd == " + Integer.toHexString(cmd));
			DBLog.sysout("len == " + Integer.toHexString(len));
			DBLog.sysout("end == " + Integer.toHexString(end));
			// Only frames whose start and end shorts equal START and END are handled; the cmd
			// branches and the len check below are separate, so one frame can trigger both.
			if (start == START && end == END) {
				if (cmd == 0x10d) {
					byte[] params = new byte[1];
					System.arraycopy(recData, offset, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					// Heartbeat reply: a negative status byte sends the session offline.
					if (params[0] >= 0) {
						DBLog.sysout("--------接收心跳数据-----");// 收到心跳
					} else {
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == 0x101) {
					// 登陆返回的数据
					byte[] params = new byte[1];
					System.arraycopy(recData, offset, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					// Login reply: -2 takes the err_pwd path (what 1), and any other negative
					// value the plain offline path.
					if (params[0] == -2) {
						offlineHandler.sendEmptyMessage(1);
					} else if (params[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == 0x106) {
					byte[] params = new byte[1];
					System.arraycopy(recData, offset, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if (params[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == 0x108) {
					// The first 0x108 after a login marks the device online; later ones only carry
					// state.
					if (isLogin) {
						isLogin = false;
						onlineHandler.sendEmptyMessage(0);
					}
				}

				// Only 8-byte payloads from 0x108 or 0x107 reach recvHandler. params is a fresh
				// copy, so later reads into recData cannot change it.
				if (len == 8) {// 接收基本数据
					byte[] params = new byte[8];
					System.arraycopy(recData, offset, params, 0, 8);
					byte index0 = params[0];
					byte index1 = params[1];
					byte index2 = params[2];
					byte index3 = params[3];
					byte index4 = params[4];
					byte index5 = params[5];
					byte index6 = params[6];
					byte index7 = params[7];
					DBLog.sysout("index0==" + Integer.toHexString(index0));
					DBLog.sysout("index1==" + Integer.toHexString(index1));
					DBLog.sysout("index2==" + Integer.toHexString(index2));
					DBLog.sysout("index3==" + Integer.toHexString(index3));
					DBLog.sysout("index4==" + Integer.toHexString(index4));
					DBLog.sysout("index5==" + Integer.toHexString(index5));
					DBLog.sysout("index6==" + Integer.toHexString(index6));
					DBLog.sysout("index7==" + Integer.toHexString(index7));
					if (cmd == 0x108 || cmd == 0x107) {
						Message msg = recvHandler.obtainMessage(0, params);
						recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Maps send errors to the offline path (what 0). NDT_ERROR_SendToRunning and any value not
	 * listed, including every non-negative handle, change nothing here.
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

	/**
	 * Watches connectivity. On a switch to Wi-Fi or mobile it tells IotManager, shows "connecting"
	 * and logs in again 6 s later, once the stopped receiver's 5 s read has ended; with no network
	 * it shows the no-network status.
	 */
	public class NetWorkChangeReveiver extends BroadcastReceiver {
		
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are handled one at a time under broadcastLock, so isFrist and
			// isConnection are read and set together.
			synchronized (broadcastLock) {
				// Registering for CONNECTIVITY_ACTION delivers the current sticky broadcast at
				// once; isFrist makes that one a no-op so the login from onCreate is not repeated.
				if (isFrist) {
					isFrist = false;
				} else {
					connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiNet.isConnected()) {
						// Once a switch is handled, isConnection stays true until mHandler's what
						// 2 clears it 6 s later, so repeat broadcasts in that window start no
						// second re-login.
						if (!isConnection) {
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item
									.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 6000);
							isNetworkChange = true;
						}
					} else if (mobileNet != null && mobileNet.isConnected()) {
						if (!isConnection) {
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item
									.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 6000);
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
	 * Sends a heartbeat frame and reposts itself every 20 s; offLine and onDestroy stop the chain
	 * by removing it from heartHandler.
	 */
	private class HeartRunnable implements Runnable {
		
		public void run() {
			byte[] data = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), data, 123456789);
			heartHandler.postDelayed(heartRunnable, 20000);
		}

	}
}
