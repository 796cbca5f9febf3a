/*
 * Runs the control screen for one device over an IotManager connection. onCreate logs in with the
 * DeviceModel from the intent, and onLiveStatus marks the link online and starts a 20-second
 * heartbeat. onClick sends fixed 8-byte command templates, chosen from the local flags, only while
 * online. Replies arrive through clickEvent, which flips the local flags through eventHandler, and
 * through recvData, which parses the frame header and passes 8-byte status payloads to recvHandler
 * to redraw the indicators from the device's bits. A connectivity receiver, mHandler,
 * onReLoginHandler and offLine handle network switches, relogin and resetting the screen to its
 * off state.
 */
package com.zalravo.activity;

import android.annotation.SuppressLint;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.R;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

import java.util.Locale;

/**
 * Besides handling view clicks, the activity is the IotManager listener, so login results, send
 * results, relogin requests and received frames all arrive through the overridden callbacks below.
 */
public class WifiThermoVentilatorActivity extends BaseActivity implements
		View.OnClickListener, IotManager.IotDataChangeListener {
	/**
	 * Text views that show the connection status, the large reading in the circular area, its
	 * error marker, the temperature line, the timer hours and the fan-speed label.
	 */
	private TextView status_item, sd_val_item, err_item, cur_sd_item,
			time_val_item, fs_status_item;
	/**
	 * Image buttons and indicators; each toggle has a pressed and a normal drawable that the
	 * handlers swap to mirror the matching boolean flag.
	 */
	private ImageView onoff_item, wifi_status_item, nf_item, flz_item,
			xhhq_item, dlhq_item, gy_item, cs_item, h24hq_item, fs_item,
			time_set_item, strong_item;
    /**
     * Background of the circular reading, chosen in steps of ten from the status payload.
     */
    private FrameLayout sd_bg_item;
	/**
	 * online is 0 until onLiveStatus sees a non-negative handle, and onClick and recvData ignore
	 * everything while it is 0; deviceHandle is kept for offline and exit.
	 */
	private int online,deviceHandle;
	private IotManager iotManager;
	private ConnectivityManager connectivityManager;
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;
	private NetWorkChangeReveiver netWorkChangeReveiver;
	/**
	 * Outgoing command templates. Each is 8 bytes, starting with 0x71 and ending with 0x5a, the
	 * same framing recvHandler checks on incoming status. Only byte 1 differs between them, except
	 * that showTimeSetWindow writes the hour into byte 5 of time_ok before sending. Each is
	 * wrapped by serialCmd before it goes to sendCmd.
	 */
	private byte[] on = new byte[] { 0x71, 0x01, 0, 0, 0, 0, 0, 0x5a },
			off = new byte[] { 0x71, 0x02, 0, 0, 0, 0, 0, 0x5a },
			nf_on = new byte[] { 0x71, 0x03, 0, 0, 0, 0, 0, 0x5a },
			nf_off = new byte[] { 0x71, 0x04, 0, 0, 0, 0, 0, 0x5a },
			flz_on = new byte[] { 0x71, 0x05, 0, 0, 0, 0, 0, 0x5a },
			flz_off = new byte[] { 0x71, 0x06, 0, 0, 0, 0, 0, 0x5a },
			xhhq_on = new byte[] { 0x71, 0x07, 0, 0, 0, 0, 0, 0x5a },
			xhhq_off = new byte[] { 0x71, 0x08, 0, 0, 0, 0, 0, 0x5a },
			gy_on = new byte[] { 0x71, 0x09, 0, 0, 0, 0, 0, 0x5a },
			gy_off = new byte[] { 0x71, 0x0a, 0, 0, 0, 0, 0, 0x5a },
			cs_on = new byte[] { 0x71, 0x0b, 0, 0, 0, 0, 0, 0x5a },
			cs_off = new byte[] { 0x71, 0x0c, 0, 0, 0, 0, 0, 0x5a },
			h24_on = new byte[] { 0x71, 0x0d, 0, 0, 0, 0, 0, 0x5a },
			h24_off = new byte[] { 0x71, 0x0e, 0, 0, 0, 0, 0, 0x5a },
			fs_off = new byte[] { 0x71, 0x0f, 0, 0, 0, 0, 0, 0x5a },
			fs_low = new byte[] { 0x71, 0x10, 0, 0, 0, 0, 0, 0x5a },
			fs_mid = new byte[] { 0x71, 0x11, 0, 0, 0, 0, 0, 0x5a },
			fs_high = new byte[] { 0x71, 0x12, 0, 0, 0, 0, 0, 0x5a },
			time_set = new byte[] { 0x71, 0x13, 0, 0, 0, 0, 0, 0x5a },
			time_ok = new byte[] { 0x71, 0x14, 0, 0, 0, 0, 0, 0x5a },
			time_cancel = new byte[] { 0x71, 0x15, 0, 0, 0, 0, 0, 0x5a },
			dlhq_on = new byte[] { 0x71, 0x16, 0, 0, 0, 0, 0, 0x5a },
			dlhq_off = new byte[] { 0x71, 0x17, 0, 0, 0, 0, 0, 0x5a };
	/**
	 * Local mirror of device state: onClick reads these flags to choose between the on and off
	 * template, eventHandler flips them after a successful send, and recvHandler overwrites them
	 * from the device's status bits.
	 */
	private boolean isFrist =false, isLogin = false, showTimeSet = false,onoff = false, nf_onoff = false,
			flz_onoff = false, xhhq_onoff = false,dlhq_onoff = false, gy_onoff = false, cs_onoff = false,
			h24hq_onoff = false;
	private int fs_tab = 0,//风速档位,0,关，1低风速，2中风速，3高风速
	hour = 0;// 定时关机时间0，无定时，1-24小时
	/**
	 * Decodes one 8-byte status payload posted by recvData and updates flags and views. Frames are
	 * ignored unless byte 0 is 0x71 and byte 7 is 0x5a. Bytes 1 to 6 are read as unsigned values
	 * so bit masks like 0x80 test correctly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler recvHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			byte[] data = (byte[]) msg.obj;
			byte code0 = data[0];
			int code1 = getUnsignedValue(data[1]);
			int code2 = getUnsignedValue(data[2]);
			int code3 = getUnsignedValue(data[3]);
			int code4 = getUnsignedValue(data[4]);
			int code5 = getUnsignedValue(data[5]);
			int code6 = getUnsignedValue(data[6]);
			byte code7 = data[7];
			DBLog.sysout("code0==" + Integer.toHexString(code0));
			DBLog.sysout("code1==" + Integer.toHexString(code1));
			DBLog.sysout("code2==" + Integer.toHexString(code2));
			DBLog.sysout("code3==" + Integer.toHexString(code3));
			DBLog.sysout("code4==" + Integer.toHexString(code4));
			DBLog.sysout("code5==" + Integer.toHexString(code5));
			DBLog.sysout("code6==" + Integer.toHexString(code6));
			DBLog.sysout("code7==" + Integer.toHexString(code7));
			// Each feature has a separate on bit and off bit; if neither is set, the flag and icon
			// keep their previous value.
			if (code0 == 0x71 && code7 == 0x5a) {
				// Fan speed is read only while the power-on bit is set. The four checks run in
				// order, so when several speed bits are set the last match wins; for example code2
				// 0x02 and code3 0x40 both set leaves fs_tab at 3.
				if ((code1 & 0x80) == 0x80) {
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
					
					if ((code2 & 0x02) == 0x02){
					    fs_tab = 0;
					    fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
					    fs_item.setImageResource(R.drawable.csj_fs_normal);
					    strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
					}
					if ((code2 & 0x01) == 0x01){
					    fs_tab = 1;
					    fs_status_item.setText(getStringText(R.string.wifi_csj_fs_low_lable));
					    fs_item.setImageResource(R.drawable.csj_fs_pressed);
					    strong_item.setImageResource(R.drawable.wifi_csj_strong_1);
					}
					if ((code3 & 0x80) == 0x80){
					    fs_tab = 2;
					    fs_status_item.setText(getStringText(R.string.wifi_csj_fs_mid_lable));
					    fs_item.setImageResource(R.drawable.csj_fs_pressed);
					    strong_item.setImageResource(R.drawable.wifi_csj_strong_2);
					}
					if ((code3 & 0x40) == 0x40){
					    fs_tab = 3;
					    fs_status_item.setText(getStringText(R.string.wifi_csj_fs_high_lable));
					    fs_item.setImageResource(R.drawable.csj_fs_pressed);
					    strong_item.setImageResource(R.drawable.wifi_csj_strong_3);
					}
					
				}	
				// The power-off bit also forces the fan display back to level 0, since the speed
				// bits are not read when off.
				if ((code1 & 0x40) == 0x40) {
					onoff = false;
					onoff_item.setImageResource(R.drawable.csj_off_icon);
					
					fs_tab = 0;
                    fs_status_item
                            .setText(getStringText(R.string.wifi_csj_fs_lable));
                    fs_item.setImageResource(R.drawable.csj_fs_normal);
					strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
				}
				
				if ((code1 & 0x20) == 0x20){
				    nf_onoff = true;
				    nf_item.setImageResource(R.drawable.csj_nf_pressed);
				}
				if ((code1 & 0x10) == 0x10){
                    nf_onoff = false;
                    nf_item.setImageResource(R.drawable.csj_nf_normal);
			    }
				if ((code1 & 0x08) == 0x08){
                    flz_onoff = true;
                    flz_item.setImageResource(R.drawable.csj_flz_pressed);
                }
				if ((code1 & 0x04) == 0x04){
				    flz_onoff = false;
				    flz_item.setImageResource(R.drawable.csj_flz_normal);
				}
				
				if ((code1 & 0x02) == 0x02){
                    xhhq_onoff = true;
                    xhhq_item.setImageResource(R.drawable.csj_xhhq_pressed);
                }
                if ((code1 & 0x01) == 0x01) {
                    xhhq_onoff = false;
                    xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
                }
               
                if ((code2 & 0x80) == 0x80){
                    gy_onoff = true;
                    gy_item.setImageResource(R.drawable.csj_gy_pressed);
                }
                if ((code2 & 0x40) == 0x40){
                    gy_onoff = false;
                    gy_item.setImageResource(R.drawable.csj_gy_normal);
                }
               
                if ((code2 & 0x20) == 0x20){
                    cs_onoff = true;
                    cs_item.setImageResource(R.drawable.csj_cs_pressed);
                }
                if ((code2 & 0x10) == 0x10){
                    cs_onoff = false;
                    cs_item.setImageResource(R.drawable.csj_cs_normal);
                }
               
                if ((code2 & 0x08) == 0x08){
                    h24hq_onoff = true;
                    h24hq_item.setImageResource(R.drawable.csj_24hq_pressed);
                }
                if ((code2 & 0x04) == 0x04){
                    h24hq_onoff = false;
                    h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
                }
               
				// Bit 0x20 of code3 means a shutdown timer is running and code4 holds its hours;
				// for example code4 = 3 shows 3 with the plural label in English and the single
				// label in other languages.
				if ((code3 & 0x20) == 0x20){
                    hour = code4;
                    DBLog.sysout("---------定时时间------hour ===="+hour);
                    String time = "";
                    String language = Locale.getDefault().getLanguage().toString();
                    if(language.equals("en")){
                        if (hour <= 1) {
                            time = formatNum(hour)+ " " + getStringText(R.string.wifi_csj_hr_lable);
                        }else {
                            time = formatNum(hour) + " " + getStringText(R.string.wifi_csj_hrs_lable);
                        }
                    }else{
                        time = formatNum(hour) + " " + getStringText(R.string.wifi_csj_hr_lable);
                    }
                    time_val_item.setText(time);
                    time_set_item.setImageResource(R.drawable.csj_time_pressed);
                }else{
                    DBLog.sysout("----无定时关机----");
                    hour = 0;
                    String time = formatNum(hour)+" " + getStringText(R.string.wifi_csj_hr_lable);
                    time_val_item.setText(time);
                    time_set_item.setImageResource(R.drawable.csj_time_normal);
                }
               
                //WIFI连接状态
                if ((code3 & 0x10) == 0x10){
                    wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_4);
                }else{
                    wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_0);
                }
                
				// Unlike the toggles above, this feature has a single bit, so its absence always
				// turns the flag off.
				if ((code3 & 0x08) == 0x08){
				    DBLog.sysout("----------独立换气开(code3&0x08)==0x08-----------");
				    dlhq_onoff = true;
				    dlhq_item.setImageResource(R.drawable.csj_dlhq_pressed);
                }else{
                    DBLog.sysout("----------独立换气关(code3&0x08)!=0x08-----------");
                    dlhq_onoff = false;
                    dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
                }
				
				// Error bits take priority over the reading: 0x04 shows H7, 0x02 with 0x01 shows
				// H4, and 0x02 alone shows H3, all in red.
				if ((code3 & 0x04) == 0x04){
                    err_item.setVisibility(View.VISIBLE);
                    sd_val_item.setText("H7");
                    sd_val_item.setTextColor(getResources().getColor(
                            R.color.color_red));
                }else if ((code3 & 0x02) == 0x02){
                    if ((code3 & 0x01) == 0x01){
                        err_item.setVisibility(View.VISIBLE);
                        sd_val_item.setText("H4");
                        sd_val_item.setTextColor(getResources().getColor(R.color.color_red));
                    }else{
                        err_item.setVisibility(View.VISIBLE);
                        sd_val_item.setText("H3");
                        sd_val_item.setTextColor(getResources().getColor(R.color.color_red));
                    }
                }else{
                    DBLog.sysout("----------code3&0x01)==0x01------------");
                    err_item.setVisibility(View.GONE);
                    sd_val_item.setTextColor(getResources().getColor(R.color.White));
                    String sd_val = formatNum(code6);
                    sd_val_item.setText(sd_val);
                    if(code6 == 0){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_00);
                    }else if(code6 <=10 && code6>0){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_10);
                    }else if(code6 <=20 && code6>10){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_20);
                    }else if(code6 <=30 && code6>20){        
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_30);
                    }else if(code6 <=40 && code6>30){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_40);
                    }else if(code6 <=50 && code6>40){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_50);
                    }else if(code6 <=60 && code6>50){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_60);
                    }else if(code6 <=70 && code6>60){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_70);
                    }else if(code6 <=80 && code6>70){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_80);
                    }else if(code6 <=90 && code6>80){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_90);
                    }else if(code6 <=100 && code6>90){
                        sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_100);
                    }
                }
                
                //显示温度
                String show_temp = "";
                // The temperature byte is sign and magnitude: the top bit marks a negative value
                // and the low seven bits hold it, so 0x85 shows as minus 5.
                if ((code5 & 0x80) == 0x80) {
                    show_temp = "-"+formatNum(code5 & 0x7F);
                }else{
                    show_temp = ""+formatNum(code5);
                }
                cur_sd_item.setText(getStringText(R.string.wifi_csj_sw_lable) + ":"+show_temp + "℃  ");
               
            }
		}
	};
	/**
	 * Runs on the main looper after clickEvent reports a successful send; arg1 carries the id of
	 * the view the command was sent for. It flips the matching flag and icon so the next tap sends
	 * the opposite command, and the next status payload then sets the state from the device.
	 */
	@SuppressLint("HandlerLeak")
	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if (event_id == R.id.onoff_item) {
				if (!onoff) {
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
					onoff = false;
					onoff_item.setImageResource(R.drawable.csj_off_icon);
				}
			} else if (event_id == R.id.nf_item) {
				// Turning any feature on also marks the power as on, because the device runs it
				// only while powered; turning a feature off leaves power alone.
				if (!nf_onoff) {
				    nf_onoff = true;
					nf_item.setImageResource(R.drawable.csj_nf_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
				    nf_onoff = false;
					nf_item.setImageResource(R.drawable.csj_nf_normal);
				}
			} else if (event_id == R.id.flz_item) {
				if (!flz_onoff) {
				    flz_onoff = true;
					flz_item.setImageResource(R.drawable.csj_flz_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
				    flz_onoff = false;
					flz_item.setImageResource(R.drawable.csj_flz_normal);
				}
			} else if (event_id == R.id.xhhq_item) {
				if (!xhhq_onoff) {
				    xhhq_onoff = true;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
				    xhhq_onoff = false;
					xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
				}
			}else if (event_id == R.id.dlhq_item) {
				if (!dlhq_onoff) {
				    dlhq_onoff = true;
				    dlhq_item.setImageResource(R.drawable.csj_dlhq_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
				    dlhq_onoff = false;
				    dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
				}
			}
			else if (event_id == R.id.gy_item) {
				if (!gy_onoff) {
				    gy_onoff = true;
				    gy_item.setImageResource(R.drawable.csj_gy_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
				    gy_onoff = false;
				    gy_item.setImageResource(R.drawable.csj_gy_normal);
				}
			} else if (event_id == R.id.cs_item) {
				if (!cs_onoff) {
				    cs_onoff = true;
				    cs_item.setImageResource(R.drawable.csj_cs_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
				    cs_onoff = false;
				    cs_item.setImageResource(R.drawable.csj_cs_normal);
				}
			} else if (event_id == R.id.h24hq_item) {
				if (!h24hq_onoff) {
				    h24hq_onoff = true;
				    h24hq_item.setImageResource(R.drawable.csj_24hq_pressed);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else {
				    h24hq_onoff = false;
					h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
				}
			} else if (event_id == R.id.fs_item) {
			    // Fan speed cycles 0 to 1 to 2 to 3 and back to 0, which matches the template
			    // onClick chose for the same fs_tab: low, mid, high, then off.
			    if (fs_tab == 0) {
			        fs_tab = 1;
                    fs_status_item
                            .setText(getStringText(R.string.wifi_csj_fs_low_lable));
                    fs_item.setImageResource(R.drawable.csj_fs_pressed);
                    strong_item.setImageResource(R.drawable.wifi_csj_strong_1);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else if (fs_tab == 1) {
                    fs_tab = 2;
                    fs_status_item
                            .setText(getStringText(R.string.wifi_csj_fs_mid_lable));
                    fs_item.setImageResource(R.drawable.csj_fs_pressed);
                    strong_item.setImageResource(R.drawable.wifi_csj_strong_2);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else  if(fs_tab == 2){
                    fs_tab = 3;
                    fs_status_item
                            .setText(getStringText(R.string.wifi_csj_fs_high_lable));
                    fs_item.setImageResource(R.drawable.csj_fs_pressed);
                    strong_item.setImageResource(R.drawable.wifi_csj_strong_3);
					onoff = true;
					onoff_item.setImageResource(R.drawable.csj_on_icon);
				} else  if(fs_tab == 3){
                    fs_tab = 0;
                    fs_status_item
                            .setText(getStringText(R.string.wifi_csj_fs_lable));
                    fs_item.setImageResource(R.drawable.csj_fs_normal);
                    strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
                }
			} else if (event_id == R.id.time_set_item) {
				// showTimeSet keeps a second click from stacking another popup. It is cleared when
				// the popup closes.
				if (showTimeSet == false) {
					showTimeSet = true;
					showTimeSetWindow();
				}
			}
		}
	};

	/**
	 * Posted by reLogin before it logs out, so the views are cleared on the main looper while the
	 * new login runs. It resets the same state as offLine but shows the connecting label and does
	 * not call iotManager.offline.
	 */
	private Handler reloginHandle = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			online = 0;
			onoff = false;
			nf_onoff = false;
			flz_onoff = false;
			xhhq_onoff = false;
			dlhq_onoff = false;
			gy_onoff = false;
			cs_onoff = false;
			h24hq_onoff = false;
			fs_tab = 0;
			hour = 0;
			cur_sd_item.setText("");
			sd_val_item.setText("00");
			sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_00);
			onoff_item.setImageResource(R.drawable.csj_off_icon);
			nf_item.setImageResource(R.drawable.csj_nf_normal);
			flz_item.setImageResource(R.drawable.csj_flz_normal);
			xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
			dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
			gy_item.setImageResource(R.drawable.csj_gy_normal);
			cs_item.setImageResource(R.drawable.csj_cs_normal);
			h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
			fs_status_item
                    .setText(getStringText(R.string.wifi_csj_fs_lable));
			fs_item.setImageResource(R.drawable.csj_fs_normal);
			time_set_item.setImageResource(R.drawable.csj_time_normal);
			strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
			status_item.setText(getStringText(R.string.status_connecting_lable));
			wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_0);
		}

	};
	/**
	 * One runnable reused for the heartbeat loop, so removeCallbacks with this instance stops the
	 * loop.
	 */
	private HeartRunnable heartRunnable = new HeartRunnable();

	/**
	 * Used only as a scheduler for heartRunnable; it has no messages of its own to handle.
	 */
	private Handler heartHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	/**
	 * what 0 shows the offline label and what 1 the wrong-password label; both then reset
	 * everything through offLine.
	 */
	private Handler offlineHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}else if (msg.what == 1) {
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		}
	};
	
	/**
	 * Delayed retry used when a login after a network switch failed: it clears isNetworkChange
	 * first so a second failure goes to the offline branch in onLiveStatus rather than retrying
	 * forever.
	 */
	private Handler onReLoginHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // isLogin makes the first CMD_SEND_SERIAL reply after login post the online label.
            isNetworkChange = false;
            status_item.setText(getStringText(R.string.status_connecting_lable));
            isLogin = true;
            iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
        }
    };
    
	/**
	 * Posted with a one-second delay from onLiveStatus, so the online label follows the connecting
	 * label.
	 */
	private Handler onlineHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		}
	};
	

	/**
	 * what 0 means no network and resets to offline. what 2 runs three seconds after the receiver
	 * saw a new network: it drops the old session, clears isConnection so another switch can be
	 * handled, and logs in again.
	 */
	@SuppressLint("HandlerLeak")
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
				iotManager.login(model.getDid(),getLoginByte(model.getPasswd()));
			}
		}
	};
	private boolean isNetworkChange = false;//网络是否切换过（判断是否需要重新登录）
	/**
	 * Set when the receiver starts handling a new network and cleared when mHandler logs in again,
	 * so repeated broadcasts in that three-second window do not start another switch.
	 */
	private boolean isConnection = false;
	/**
	 * Serializes the receiver's check-and-set of isFrist and isConnection.
	 */
	private Object broadcastLock=new Object();
	/**
	 * Order matters here: the views must be bound by initActivity before login, because login
	 * results can reach handlers that touch them. isFrist is set just before the receiver is
	 * registered so its first broadcast is ignored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_thermo_ventilator_screen);
		initSettingHeaderView();
		setTitleText(getResources().getString(R.string.wifi_hqj_title_lable));
		initActivity();
		// The DeviceModel from the intent supplies the device id and password for every login and
		// command; the screen needs the extra to be present.
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		isLogin = true;
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);
	}

	/**
	 * Closes the device session and stops the heartbeat and the pending relogin messages so none
	 * of them run against this activity after it is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		iotManager.exit(model.getDid(),deviceHandle,this);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
		unregisterReceiver(netWorkChangeReveiver);
	}

	/**
	 * A result code of -1 equals Activity.RESULT_OK, so when SetWifiActivity finishes with success
	 * this screen closes as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == -1){
			finish();
		}
	}
	/**
	 * Opens SetWifiActivity for the same device with request code 1; its result is handled in
	 * onActivityResult.
	 */
	@Override
	protected void function() {
		Intent intent = new Intent(WifiThermoVentilatorActivity.this,SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);
	}
	/**
	 * Binds every view and registers this activity as the click listener; the timer text starts at
	 * hour 0 with the single-hour label.
	 */
	private void initActivity() {
		status_item = (TextView) this.findViewById(R.id.status_item);
		wifi_status_item = (ImageView) this.findViewById(R.id.wifi_status_item);
		sd_bg_item = (FrameLayout) this.findViewById(R.id.sd_bg_item);
		sd_val_item = (TextView) this.findViewById(R.id.sd_val_item);
		err_item = (TextView) this.findViewById(R.id.err_item);
		cur_sd_item = (TextView) this.findViewById(R.id.cur_sd_item);
		strong_item = (ImageView) this.findViewById(R.id.strong_item);
		nf_item = (ImageView) this.findViewById(R.id.nf_item);
		flz_item = (ImageView) this.findViewById(R.id.flz_item);
		xhhq_item = (ImageView) this.findViewById(R.id.xhhq_item);
		dlhq_item = (ImageView) this.findViewById(R.id.dlhq_item);
		gy_item = (ImageView) this.findViewById(R.id.gy_item);
		cs_item = (ImageView) this.findViewById(R.id.cs_item);
		h24hq_item = (ImageView) this.findViewById(R.id.h24hq_item);
		fs_item = (ImageView) this.findViewById(R.id.fs_item);
		time_set_item = (ImageView) this.findViewById(R.id.time_set_item);
		onoff_item = (ImageView) this.findViewById(R.id.onoff_item);
		time_val_item = (TextView) this.findViewById(R.id.time_val_item);
		String time  = formatNum(hour) + " " + getStringText(R.string.wifi_csj_hr_lable);
		time_val_item.setText(time);
		fs_status_item = (TextView) this.findViewById(R.id.fs_status_item);
		onoff_item.setOnClickListener(this);
		nf_item.setOnClickListener(this);
		flz_item.setOnClickListener(this);
		xhhq_item.setOnClickListener(this);
		dlhq_item.setOnClickListener(this);
		gy_item.setOnClickListener(this);
		cs_item.setOnClickListener(this);
		h24hq_item.setOnClickListener(this);
		fs_item.setOnClickListener(this);
		time_set_item.setOnClickListener(this);
	}

	/**
	 * Only sends commands; it never changes the flags itself. The third argument to sendCmd is the
	 * view id, which comes back as event_id in clickEvent so eventHandler knows which control to
	 * flip. While online is 0 every tap is ignored.
	 */
	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		byte[] data;
		if (online != 0) {
			if (id == R.id.onoff_item) {
				if (onoff == false) {
					data = serialCmd(on);
					iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
				} else {
					data = serialCmd(off);
					iotManager.sendCmd(model.getDid(), data, R.id.onoff_item);
				}
			} else if (id == R.id.time_set_item) {
				if (onoff == true) {
					data = serialCmd(time_set);
					iotManager.sendCmd(model.getDid(), data, R.id.time_set_item);
				}
			} else if (id == R.id.nf_item) {
				if (nf_onoff == false) {
					data = serialCmd(nf_on);
					iotManager.sendCmd(model.getDid(), data, R.id.nf_item);
				} else {
					data = serialCmd(nf_off);
					iotManager.sendCmd(model.getDid(), data, R.id.nf_item);
				}
			} else if (id == R.id.flz_item) {
				if (flz_onoff == false) {
					data = serialCmd(flz_on);
					iotManager.sendCmd(model.getDid(), data, R.id.flz_item);
				} else {
					data = serialCmd(flz_off);
					iotManager.sendCmd(model.getDid(), data, R.id.flz_item);
				}
			} else if (id == R.id.xhhq_item) {
				if (xhhq_onoff == false) {
					data = serialCmd(xhhq_on);
					iotManager.sendCmd(model.getDid(), data, R.id.xhhq_item);
				} else {
					data = serialCmd(xhhq_off);
					iotManager.sendCmd(model.getDid(), data, R.id.xhhq_item);
				}
			} else if (id == R.id.dlhq_item) {
				if (dlhq_onoff == false) {
					data = serialCmd(dlhq_on);
					iotManager.sendCmd(model.getDid(), data, R.id.dlhq_item);
				} else {
					data = serialCmd(dlhq_off);
					iotManager.sendCmd(model.getDid(), data, R.id.dlhq_item);
				}
			} else if (id == R.id.gy_item) {
				if (gy_onoff == false) {
					data = serialCmd(gy_on);
					iotManager.sendCmd(model.getDid(), data, R.id.gy_item);
				} else {
					data = serialCmd(gy_off);
					iotManager.sendCmd(model.getDid(), data, R.id.gy_item);
				}
			} else if (id == R.id.cs_item) {
				if (cs_onoff == false) {
					data = serialCmd(cs_on);
					iotManager.sendCmd(model.getDid(), data, R.id.cs_item);
				} else {
					data = serialCmd(cs_off);
					iotManager.sendCmd(model.getDid(), data, R.id.cs_item);
				}
			} else if (id == R.id.h24hq_item) {
				if (h24hq_onoff == false) {
					data = serialCmd(h24_on);
					iotManager.sendCmd(model.getDid(), data, R.id.h24hq_item);
				} else {
					data = serialCmd(h24_off);
					iotManager.sendCmd(model.getDid(), data, R.id.h24hq_item);
				}
			} else if (id == R.id.fs_item) {
				if (fs_tab == 0) {
					data = serialCmd(fs_low);
					iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
				} else if (fs_tab == 1) {
					data = serialCmd(fs_mid);
                    iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
				} else if(fs_tab == 2){
                    data = serialCmd(fs_high);
                    iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
                }else if(fs_tab == 3){
                    data = serialCmd(fs_off);
                    iotManager.sendCmd(model.getDid(), data, R.id.fs_item);
                }
			}
		}
	}

	/**
	 * The timer popup currently shown; replaced each time showTimeSetWindow runs.
	 */
	private PopupWindow editWindow;

	/**
	 * Builds the timer popup, whose hour wheel offers 1 to 24 hours while the minute wheel is
	 * hidden. Cancel sends time_cancel and resets hour to 0. Done sends time_ok with the chosen
	 * hour. Both clear showTimeSet so the timer button can open the popup again.
	 */
	private void showTimeSetWindow() {
		String language = Locale.getDefault().getLanguage().toString();
		View view = LayoutInflater.from(this).inflate(
				R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		final WheelView hour_item = (WheelView) view.findViewById(R.id.hour_item);
		final WheelView min_item = (WheelView) view.findViewById(R.id.min_item);

		min_item.setVisibility(View.GONE);
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 24);
        hourAdapter.setLabel(" " + getStringText(R.string.wifi_hqj_hours_lable));
        // In English the first item, 1, uses the singular label and the rest use the plural.
        if(language.equals("en")){
            hourAdapter.setFirstLabel(" " + getStringText(R.string.wifi_hqj_hour_lable));
        }
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		hour_item.setCyclic(true);
		// 第一项为1小时
		hour_item.setCurrentItem(hour > 0 ? hour - 1 : 0);

		// The minute wheel is configured but stays hidden, and its value is never read.
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59);
		minAdapter.setLabel(" " + getStringText(R.string.wifi_led_min_lable));
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(0);

		// A full-screen, focusable popup with outside touches enabled and a transparent
		// background, anchored at the bottom of the timer button's window.
		editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(time_set_item, Gravity.BOTTOM, 0, 0);
		// However the popup closes, the timer button opens it again.
		editWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				showTimeSet = false;
			}
		});
		// Cancel updates hour and the timer views locally at once; the next status payload still
		// sets them from the device.
		cancel_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
				hour = 0;
				time_set_item.setImageResource(R.drawable.csj_time_normal);
				byte[] data = serialCmd(time_cancel);
				iotManager.sendCmd(model.getDid(), data, R.id.cancel_item);
				String time = formatNum(hour) + " "+ getStringText(R.string.wifi_csj_hr_lable);
				time_val_item.setText(time);
				showTimeSet = false;
			}
		});
		// The wheel index runs 0 to 23, so adding 1 gives 1 to 24 hours; for example index 4 gives
		// hour 5, which is written into byte 5 of time_ok before it is wrapped and sent.
		done_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hour = hour_item.getCurrentItem() + 1;
				if (hour  == 0 ) {
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				} else {
					if (editWindow.isShowing()) {
						editWindow.dismiss();
					}
					time_ok[5] = (byte) hour;
					byte[] data = serialCmd(time_ok);
					iotManager.sendCmd(model.getDid(), data, R.id.done_item);
					DBLog.sysout("-----------done-----------hour" + hour);
					String language  = Locale.getDefault().getLanguage().toString();
					String time = "";
					if(language.equals("en")){
					    if (hour <=1) {
					        time = formatNum(hour) + " "+ getStringText(R.string.wifi_csj_hr_lable);
                        }else {
                            time = formatNum(hour) + " "+ getStringText(R.string.wifi_csj_hrs_lable);
                        }
					}else{
					    time = formatNum(hour) + " "+ getStringText(R.string.wifi_csj_hr_lable);
					}
					time_val_item.setText(time);
					time_set_item.setImageResource(R.drawable.csj_time_pressed);
					showTimeSet = false;
				}
			}
		});
	}

	/**
	 * Called with the result of a sendCmd: error codes are turned into the offline state by
	 * sendCmdResult, and a non-negative handle posts the view id to eventHandler to flip the
	 * matching flag on the main looper.
	 */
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
	 * Stops the heartbeat, tells IotManager the device is offline and returns every flag and
	 * indicator to its off state. The status text is left for the caller to set.
	 */
	private void offLine() {
		heartHandler.removeMessages(0);
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(),deviceHandle);
		online = 0;
		hour = 0;
		onoff = false;
		nf_onoff = false;
		flz_onoff = false;
		xhhq_onoff = false;
		dlhq_onoff = false;
		gy_onoff = false;
		cs_onoff = false;
		h24hq_onoff = false;
		fs_tab = 0;
		cur_sd_item.setText("");
		sd_val_item.setText("00");
		sd_bg_item.setBackgroundResource(R.drawable.wifi_csj_sd_00);
		onoff_item.setImageResource(R.drawable.csj_off_icon);
		nf_item.setImageResource(R.drawable.csj_nf_normal);
		flz_item.setImageResource(R.drawable.csj_flz_normal);
		xhhq_item.setImageResource(R.drawable.csj_xhhq_normal);
		dlhq_item.setImageResource(R.drawable.csj_dlhq_normal);
		gy_item.setImageResource(R.drawable.csj_gy_normal);
		cs_item.setImageResource(R.drawable.csj_cs_normal);
		h24hq_item.setImageResource(R.drawable.csj_24hq_normal);
		fs_status_item.setText(getStringText(R.string.wifi_csj_fs_lable));
		fs_item.setImageResource(R.drawable.csj_fs_normal);
		time_set_item.setImageResource(R.drawable.csj_time_normal);
		strong_item.setImageResource(R.drawable.wifi_csj_strong_0);
		wifi_status_item.setImageResource(R.drawable.wifi_csj_wf_0);

	}

	/**
	 * Login result callback. Without wifi or mobile data it posts the no-network state. A
	 * non-negative handle means success: the screen goes online and the heartbeat starts after 3
	 * seconds following a network switch, otherwise after 1 second. -200 shows the wrong-password
	 * label. Any other failure is retried after 5 seconds if a network switch is in progress,
	 * otherwise the screen goes offline.
	 */
	@Override
	public void onLiveStatus(int deviceHandler) {
	    deviceHandle = deviceHandler;
	    connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(!wifiNet.isConnected()&&(mobileNet == null || !mobileNet.isConnected())){
			mHandler.sendEmptyMessage(0);
		} else if (deviceHandler >= 0) {
			DBLog.sysout("------------登录成功-----------------");
			online = 1;
			onlineHandler.sendEmptyMessageDelayed(0, 1000);
			// Any earlier heartbeat loop is removed first so a repeated login does not run two
			// loops.
			heartHandler.removeCallbacks(heartRunnable);
			if (isNetworkChange) {
				heartHandler.postDelayed(heartRunnable,3000);
			} else {
				heartHandler.postDelayed(heartRunnable,1000);
			}
			isNetworkChange=false;
		}else if(deviceHandler==-200){
			offlineHandler.sendEmptyMessage(1);
		}else if(isNetworkChange){
		    onReLoginHandler.sendEmptyMessageDelayed(0,5000);
		}else {
			status_item.setText(getStringText(R.string.status_offline_lable));
			offLine();
		}
	}

	/**
	 * Called when IotManager asks for a new session: it clears the views through reloginHandle,
	 * logs out, waits one second on the calling thread and logs in again with the same
	 * credentials.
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
	 * Parses a received frame only while online. The header is four 2-byte fields, head, cmd, len
	 * and tail, at offsets 0, 2, 4 and 6; the 16 bytes after them are skipped, so the payload
	 * starts at offset 24. Frames whose head and tail are not START and END are dropped.
	 */
	@Override
	public void recvData(byte[] recData) {
		if (online != 0) {
			int offset = 0;
			byte[] by = new byte[2];
			System.arraycopy(recData, offset, by, 0, 2);
			short head = bytesToShort(by);
			offset += 2;
			System.arraycopy(recData, offset, by, 0, 2);
			short cmd = bytesToShort(by);
			offset += 2;
			System.arraycopy(recData, offset, by, 0, 2);
			short len = bytesToShort(by);
			offset += 2;
			System.arraycopy(recData, offset, by, 0, 2);
			short tail = bytesToShort(by);
			offset = offset + 2 + 16;
			byte[] params;
			if (head == START && tail == END) {
				// For heartbeat, login and set-serial replies the first payload byte is a result
				// code, and a negative value turns the screen offline; for a login reply, -2 shows
				// the wrong-password label instead.
				if (cmd == CMD_HEART) {
					params = new byte[1];
					System.arraycopy(recData, offset, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if (params[0] >= 0) {
						DBLog.sysout("--------接收心跳数据-----");
					} else {
						DBLog.sysout("--------接收心跳数据有错-----");
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_LOGIN) {
					params = new byte[1];
					System.arraycopy(recData,offset,params,0,1);
					DBLog.sysout("params == " + params[0]);
					if(params[0] == -2){
						offlineHandler.sendEmptyMessage(1);
					}else if (params[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_SET_SERIAL) {
					params = new byte[1];
					System.arraycopy(recData, offset, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if (params[0] < 0) {
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_SEND_SERIAL) {
				    // The first serial reply after a login confirms the link, so the online label
				    // is posted once and isLogin is cleared.
				    if(isLogin){
				        isLogin = false;
				        onlineHandler.sendEmptyMessage(0);
				    }
				}
				// Only 8-byte payloads from send-serial or get-serial replies are status frames;
				// they go to recvHandler so the views update on the main looper.
				if (len == 8) {
					params = new byte[8];
					System.arraycopy(recData, offset, params, 0, 8);
					if (cmd == CMD_SEND_SERIAL || cmd == CMD_GET_SERIAL) {
						Message msg = recvHandler.obtainMessage(0, params);
						recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}

	/**
	 * Error codes from the NDT_API constants switch the screen to offline through offlineHandler.
	 * NDT_ERROR_SendToRunning is left without action, and codes not listed change nothing.
	 */
	private void sendCmdResult(int deviceHandler) {
		if (deviceHandler == NDT_API.NDT_ERROR_NotInitialized) {
			offlineHandler.sendEmptyMessage(0);
		} else if (deviceHandler == NDT_API.NDT_ERROR_InvalidDataOrSize) {
			offlineHandler.sendEmptyMessage(0);

		} else if (deviceHandler == NDT_API.NDT_ERROR_InvalidDID) {
			offlineHandler.sendEmptyMessage(0);
		} 
		else if (deviceHandler == NDT_API.NDT_ERROR_InvalidInitString) {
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
	 * Sends a heartbeat and reschedules itself on heartHandler every 20 seconds until offLine or
	 * onDestroy removes it.
	 */
	private class HeartRunnable implements Runnable {
		@Override
		public void run() {
			byte[] hearts = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), hearts, 123456789);
			heartHandler.postDelayed(heartRunnable, 20000);
		}
	}

	// 判断网络连接情况
	public class NetWorkChangeReveiver extends BroadcastReceiver {
	    /**
	     * Reacts to connectivity broadcasts after the first one. When wifi or mobile data is
	     * connected and no switch is already running, it tells IotManager the network changed,
	     * shows the connecting label and schedules the relogin in mHandler three seconds later.
	     * With no network it posts the offline state at once.
	     */
	    @Override
		public void onReceive(Context context, Intent intent) {
				synchronized(broadcastLock){
			    if (isFrist) {
			    	isFrist = false;
			    }else {
			    	connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    			mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    			wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    		if(wifiNet.isConnected()){
	    			if (!isConnection) {
	    				DBLog.sysout("---------UI切换网络WIFI—---------");
	    				isConnection = true;
	    				// 进行网络切换
	    				iotManager.networkChange();
	    				status_item.setText(getStringText(R.string.status_connecting_lable));
	    				mHandler.sendEmptyMessageDelayed(2, 3000);
	    				// isNetworkChange makes onLiveStatus wait longer before the first
	    				// heartbeat and retry a failed login instead of going offline.
	    				isNetworkChange = true;
	    			}
	    		}else if(mobileNet != null && mobileNet.isConnected()){
	    			if (!isConnection) {
	    				DBLog.sysout("---------UI切换网络4G—---------");
	    				isConnection = true;
	    				// 进行网络切换
	    				iotManager.networkChange();
	    				status_item.setText(getStringText(R.string.status_connecting_lable));
						mHandler.sendEmptyMessageDelayed(2, 3000);
	    				isNetworkChange = true;
	    			}
	    		}else{
	    			mHandler.sendEmptyMessage(0);
	    		}
			    }
				}
		}

	}
}
