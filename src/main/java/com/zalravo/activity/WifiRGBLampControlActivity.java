/*
 * Drives a lamp device with a WY channel and an RGB channel through IotManager. onCreate logs in
 * with the id and password of the DeviceModel in the intent, and IotManager reports back through
 * onLiveStatus, clickEvent, recvData and reLogin. Each control sends an eight-byte command built
 * from one of the template arrays. Local state changes only when clickEvent reports success and
 * eventHandler matches the view id given to sendCmd, or when recvData passes a status frame to
 * recvHandler, which redraws the whole screen from it. The online flag gates all sending,
 * heartHandler repeats a heartbeat while online, and the connectivity receiver, offlineHandler and
 * mHandler drop the screen to its offline state and log in again on errors or network switches.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaldario.ppcs_api.NDT_API;
import com.zalravo.R;
import com.zalravo.component.SourceView;
import com.zalravo.component.wheelview.WheelView;
import com.zalravo.component.wheelview.adapter.NumericWheelAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Description: wifi调光调色灯
 * 
 */
public class WifiRGBLampControlActivity extends BaseActivity implements IotManager.IotDataChangeListener, View.OnClickListener{
	// 物联网管理类
	private IotManager iotManager;
	
	/**
	 * Registered in onCreate for connectivity broadcasts and unregistered in onDestroy, so the
	 * same instance has to be kept for both calls.
	 */
	private NetWorkChangeReveiver netWorkChangeReveiver;
	/**
	 * 0 while offline and 1 after onLiveStatus reports a successful login. Every send path in
	 * onClick and the seek bar listeners checks it first, and recvData drops all frames while it
	 * is 0.
	 */
	private int online;
	/**
	 * Set true just before the receiver is registered so NetWorkChangeReveiver ignores its first
	 * broadcast; CONNECTIVITY_ACTION is sticky, so registering delivers one broadcast with the
	 * current state straight away.
	 */
	private boolean isFrist =false;
	/**
	 * hour and minute mirror the lamp's timer. They are filled from status frames or the time
	 * wheels, reset to 0 when the timer is cancelled, cleared, replaced by the 30-second mode or
	 * the lamp goes offline, and used to preselect the wheels in showTimeSetWindow.
	 */
	private int hour =0;
	private int minute =0;
	// 是否打开或关闭
	private boolean isOpen =false;
	// 光照模式是否打开或关闭
	private boolean isLightOnoff =false;
	/**
	 * Mirrors bit 0x80 of status byte 2; onClick sends time_30sec_cancel when it is true and
	 * time_30sec_ok when it is false.
	 */
	private boolean is30SecOnoff =false;
	/**
	 * The timer popup; its cancel and done listeners dismiss it only if it is still showing.
	 */
	private PopupWindow editWindow;	
	/**
	 * Shows the WY value as "<n>k", computed as 3000 + progress * 11.59 and capped at 6500.
	 */
	private TextView prgoress_source_text_item;
	/**
	 * hour_item and min_item stay null until showTimeSetWindow first runs, which is why
	 * recvHandler checks them before moving the wheels; afterwards they keep pointing at the last
	 * popup's wheels.
	 */
	private WheelView hour_item;
	private WheelView min_item; 
	private ImageView close_item;
	private TextView status_item;
	private TextView mode_item;
	private TextView season_item;
	/**
	 * Bar of the WY view, sent with progress_set; status byte 6 minus 2 restores it.
	 */
	private SeekBar seekbar_item;
	/**
	 * Position on the 0 to 302 scale that the code maps to the 3000 to 6500 k label.
	 */
	private SeekBar source_seekbar_item;
	private TextView lamp_light_mode_item;
	private TextView lamp_timeset_item;
	private TextView lamp_30sec_set_item;
	private ImageView top_img_item;
	private SourceView sourceview_item;
	// WY效果设置
	private LinearLayout wy_view;
	/**
	 * wy_view and rgb_view are shown one at a time, swapped together with rgb_wy by recvHandler
	 * and eventHandler.
	 */
	private LinearLayout rgb_view;
	private TextView rgb_wy_item;
	private DecimalFormat df =new DecimalFormat("0.00");
	/**
	 * Fraction of the WY bar: progress / 302, rounded half-up to two decimals. onProgressChanged
	 * keeps it current, and onStopTrackingTouch turns it into the two bytes of wy.
	 */
	private double wy_progress;
	/**
	 * 0 while the RGB view is shown and 1 while the WY view is shown; onClick sends wy_switch from
	 * 0 and rgb_switch from 1.
	 */
	private int rgb_wy=0;
	
	/**
	 * Command templates. Each is eight bytes framed by 0x71 and 0x5a, the same markers recvHandler
	 * requires on status frames, and they differ in byte 1. They go through serialCmd before
	 * sending. time_ok, progress_set, rgb_progress_set and wy are fields whose parameter bytes are
	 * overwritten before each send, so they keep the last values written.
	 */
	private byte[] on = new byte[]{(byte) 0x71, (byte) 0x09,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] off = new byte[]{(byte) 0x71, (byte) 0x0a,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	
	private byte[] chun = new byte[]{(byte) 0x71, (byte) 0x01,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] xia = new byte[]{(byte) 0x71, (byte) 0x02,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] qiu = new byte[]{(byte) 0x71, (byte) 0x03,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] dong = new byte[]{(byte) 0x71, (byte) 0x04,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] xyd = new byte[]{(byte) 0x71, (byte) 0x05,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] jc = new byte[]{(byte) 0x71, (byte) 0x06,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] hk = new byte[]{(byte) 0x71, (byte) 0x07,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] wy = new byte[]{(byte) 0x71, (byte) 0x08,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	
	/**
	 * time_set is sent when the timer button is pressed on a lit lamp, time_ok carries the hour in
	 * byte 5 and the minute in byte 6, and time_cancel clears the timer; is30SecOnoff picks which
	 * of the 30-second pair is sent.
	 */
	private byte[] time_set = new byte[]{(byte) 0x71, (byte) 0x0b,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] time_ok = new byte[]{(byte) 0x71, (byte) 0x0c,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] time_cancel = new byte[]{(byte) 0x71, (byte) 0x0d,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] time_30sec_ok = new byte[]{(byte) 0x71, (byte) 0x0e,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] time_30sec_cancel = new byte[]{(byte) 0x71, (byte) 0x0f,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	
	/**
	 * isLightOnoff picks light_on or light_off; progress_set carries the WY bar progress plus 2 in
	 * byte 2.
	 */
	private byte[] light_on = new byte[]{(byte) 0x71, (byte) 0x10,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] light_off = new byte[]{(byte) 0x71, (byte) 0x11,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] progress_set = new byte[]{(byte) 0x71, (byte) 0x12,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	
	/**
	 * Ask the lamp to change channel; the views swap only when eventHandler sees the confirmation.
	 */
	private byte[] wy_switch = new byte[]{(byte) 0x71, (byte) 0x13,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] rgb_switch = new byte[]{(byte) 0x71, (byte) 0x14,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	
	/**
	 * One command per RGB button, sent from onClick only when rgb_mode does not already name that
	 * colour. rgb_progress_set carries the RGB bar progress plus 2 in byte 2.
	 */
	private byte[] red = new byte[]{(byte) 0x71, (byte) 0x29,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] orange = new byte[]{(byte) 0x71, (byte) 0x2a,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] yellow = new byte[]{(byte) 0x71, (byte) 0x2b,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] green = new byte[]{(byte) 0x71, (byte) 0x2c,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] blue = new byte[]{(byte) 0x71, (byte) 0x2d,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] indigo = new byte[]{(byte) 0x71, (byte) 0x2e,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] purple = new byte[]{(byte) 0x71, (byte) 0x2f,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] colorful = new byte[]{(byte) 0x71, (byte) 0x30,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};
	private byte[] rgb_progress_set = new byte[]{(byte) 0x71, (byte) 0x31,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte)0X00,(byte) 0x5a};

	// RGB控制的View
	private ImageView red_item;
	private ImageView orange_item;
	private ImageView yellow_item;
	private ImageView green_item;
	private ImageView bule_item;
	private ImageView indigo_item;
	private ImageView purple_item;
	private ImageView colorful_item;
	/**
	 * RGB bar. Like seekbar_item, it is sent as progress + 2 and restored from status byte 6 minus
	 * 2.
	 */
	private SeekBar rgb_seekbar_item;
	
	/**
	 * 0 when no colour is marked and 1 to 8 for red through colorful, in button order. Only
	 * eventHandler sets it to a colour, after a confirmed send, and cleanRGB resets it to 0,
	 * including when a status frame redraws the buttons.
	 */
	private int rgb_mode =0;
	/**
	 * -1 when no mode is active, otherwise 0, 1 or 2, matching status codes 0x05, 0x06 and 0x07
	 * and the xyd, jc and hk commands.
	 */
	private int curMode =-1;
	/**
	 * -1 when no season preset is active, otherwise 0 to 3, matching status codes 0x01 to 0x04 and
	 * the chun, xia, qiu and dong commands.
	 */
	private int curSeason =-1;
	/**
	 * Redraws the whole screen from one eight-byte status frame passed on by recvData, and ignores
	 * frames that do not start with 0x71 and end with 0x5a. The handler is created with the
	 * activity on its main thread, so these view updates run there whatever thread recvData is
	 * called on.
	 */
	private Handler recvHandler =new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
						
			// msg.obj is the array recvData copies, and recvData sends only eight-byte payloads
			// here.
			byte[] bResult = (byte[]) msg.obj;
			
			byte index0_buffer = bResult[0]; 						// 标识
			byte index1_buffer = bResult[1];						// 类型
			byte index2_buffer = bResult[2];
			byte index3_buffer = bResult[3];
			
			byte index4_buffer = bResult[4];						// 色温值
			// Bytes 4 and 6 go through getUnsignedValue before use: byte 4 feeds the WY dial for
			// code 0x08, and byte 6 sets the active bar.
			int index4_i = getUnsignedValue(index4_buffer);
			
			byte index5_buffer = bResult[5];
			int index5_i = getUnsignedValue(index5_buffer);
			
			byte index6_buffer = bResult[6];						// 进度条
			int index6_i = getUnsignedValue(index6_buffer);
			
			byte index7_buffer = bResult[7]; 						// 标识
			
			// Bit layout read below. Byte 3 bit 0x80 picks RGB or WY, and its low seven bits are
			// the timer minute. The low nibble of byte 1 is the colour or preset code, and its
			// bits 0x10 to 0x80 are flags. The low five bits of byte 2 are the timer hour, and its
			// bits 0x20 to 0x80 are the timer and 30-second flags.
			if (index0_buffer == (byte) 0x71 && index7_buffer == (byte) 0x5a) {
				// Comparing with (byte) 0x80 works because both sides widen to the same int, -128,
				// when the bit is set. In RGB mode rgb_wy becomes 0, so the next rgb_wy_item click
				// sends wy_switch.
				if ((index3_buffer & (byte) 0x80) == (byte) 0x80) { // RGB模式
					rgb_wy_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
					rgb_wy_item.setText(getStringText(R.string.wifi_rgb_lable));
					rgb_wy=0;
					wy_view.setVisibility(View.GONE);
					rgb_view.setVisibility(View.VISIBLE);
					// Codes 0x01 to 0x08 mark red through colorful, and other codes leave the
					// buttons untouched. cleanRGB also resets rgb_mode to 0 and nothing here sets
					// it again, so after a frame any colour click is sent.
					int code1_buffer = index1_buffer & 0x0f;
					if (code1_buffer == 0x01) {
						cleanRGB();
						red_item.setImageResource(R.drawable.rgb_red_selected);
					}
					if (code1_buffer == 0x02) {
						cleanRGB();
						orange_item.setImageResource(R.drawable.rgb_orange_selected);
					}
					if (code1_buffer == 0x03) {
						cleanRGB();
						yellow_item.setImageResource(R.drawable.rgb_yellow_selected);
					}
					if (code1_buffer == 0x04) {
						cleanRGB();
						green_item.setImageResource(R.drawable.rgb_green_selected);
					}
					if (code1_buffer == 0x05) {
						cleanRGB();
						bule_item.setImageResource(R.drawable.rgb_blue_selected);
					}
					if (code1_buffer == 0x06) {
						cleanRGB();
						indigo_item.setImageResource(R.drawable.rgb_indigo_selected);
					}
					if (code1_buffer == 0x07) {
						cleanRGB();
						purple_item.setImageResource(R.drawable.rgb_purple_selected);
					}
					if (code1_buffer == 0x08) {
						cleanRGB();
						colorful_item.setImageResource(R.drawable.rgb_colorful_selected);
					}
					
					// Turning index6_i into hex text and parsing it back in base 16 yields
					// index6_i unchanged. The device reports the bar value plus 2, the same offset
					// the listeners add when sending: a byte of 52 restores progress 50, and 0
					// leaves the bar where it is.
					int progress  =Integer.parseInt(Integer.toHexString(index6_i), 16);
					System.out.println("-------progress=="+progress);
					if(progress>0){
						progress  -=2;
						rgb_seekbar_item.setProgress(progress);
					}
					
				} else { 	// WY模式
					// WY mode shows the WY view and sets rgb_wy to 1, so the next rgb_wy_item
					// click sends rgb_switch. Codes 0x01 to 0x04 are season presets that move the
					// dial to a fixed value and clear the mode. Codes 0x05 to 0x07 are modes that
					// clear the season, and 0x08 carries a free dial value.
					rgb_wy=1;
					rgb_wy_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
					rgb_wy_item.setText(getStringText(R.string.wifi_wy_lable));
					wy_view.setVisibility(View.VISIBLE);
					rgb_view.setVisibility(View.GONE);
					int code1_buffer = index1_buffer & 0x0f;
					if (code1_buffer == 0x01) {
						int season = 0;
						// Dial position for 5000 k: (5000 - 3000) / 11.59 = 172.56, truncated to
						// 172. The label gets the exact kelvin text and is not recomputed from
						// 172.
						int cur_progress = (int)((5000-3000)/11.59);
						sourceview_item.setBigDialDegrees(cur_progress);
						source_seekbar_item.setProgress(cur_progress);
						prgoress_source_text_item.setText(5000 + "k");
						curSeason = season;
						showSeasonView();
						curMode = -1;
						showModeView();
					}
					if (code1_buffer == 0x02) {
						int season = 1;
						// 302 is the top of the scale: 3000 + 302 * 11.59 = 6500.18, which
						// truncates to 6500.
						sourceview_item.setBigDialDegrees(302);
						source_seekbar_item.setProgress(302);
						prgoress_source_text_item.setText(6500 + "k");
						curSeason = season;
						showSeasonView();
						curMode = -1;
						showModeView();
					}
					if (code1_buffer == 0x03) {
						int season = 2;
						// (4000 - 3000) / 11.59 = 86.28, so the dial goes to 86.
						int cur_progress = (int)((4000-3000)/11.59);
						sourceview_item.setBigDialDegrees(cur_progress);
						source_seekbar_item.setProgress(cur_progress);
						prgoress_source_text_item.setText(4000 + "k");
						curSeason = season;
						showSeasonView();
						curMode = -1;
						showModeView();
					}
					if (code1_buffer == 0x04) {
						int season = 3;
						// Evaluates to 0, the bottom of the scale.
						int cur_progress = (int)((3000-3000)/11.59);
						sourceview_item.setBigDialDegrees(cur_progress);
						source_seekbar_item.setProgress(cur_progress);
						prgoress_source_text_item.setText(3000 + "k");
						curSeason = season;
						showSeasonView();
						curMode = -1;
						showModeView();
					}
					// Mode codes 0x05, 0x06 and 0x07 become curMode 0, 1 and 2, and the season
					// display is cleared.
					if (code1_buffer == 0x05) {
						curSeason = -1;
						showSeasonView();
						curMode = 0;
						showModeView();
					}
					if (code1_buffer == 0x06) {
						curSeason = -1;
						showSeasonView();
						curMode = 1;
						showModeView();
					}
					if (code1_buffer == 0x07) {
						curSeason = -1;
						showSeasonView();
						curMode = 2;
						showModeView();
					}
					if (code1_buffer == 0x08) {
						int cl1 = 0;
						int cl2 = 0;

						// Byte 4 is read as a share of 128, the same scale the WY bar uses when it
						// fills wy[3].
						cl1 = Integer.parseInt(Integer.toHexString(index4_i), 16);
						cl2 = Integer.parseInt(Integer.toHexString(index5_i), 16);

						// Example: byte 4 = 64 gives 64 / 128 = 0.50, then 0.50 * 302 = 151 on the
						// bar and dial, and 3000 + 151 * 11.59 = 4750.09, shown as 4750k. Rounding
						// to two decimals first matches what the bar does before sending.
						double db_cl1 =(double) cl1 / 128;
						BigDecimal bd =new BigDecimal(db_cl1);
						db_cl1 = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); // 四舍五入
						
						int show_cl1 =(int)((db_cl1 * 302));
						source_seekbar_item.setProgress(show_cl1);
						sourceview_item.setBigDialDegrees(show_cl1);
						int show_cl = (int)(3000+(show_cl1*11.59));
						// Shares above 128 push the kelvin past 6500: 129 gives 1.01, then 305 and
						// 6534, so the label is capped.
						if(show_cl>6500){
							show_cl =6500;
						}
						
						prgoress_source_text_item.setText(show_cl +"k");

						curSeason = -1;
						showSeasonView();
						curMode = -1;
						showModeView();
					}
					
					
					// Same plus-2 offset as in RGB mode, applied to the WY bar.
					int progress  =Integer.parseInt(Integer.toHexString(index6_i), 16);
					System.out.println("-------progress=="+progress);
					if(progress>0){
						progress  -=2;
						seekbar_item.setProgress(progress);
					}
				}
				// Flags in the high nibble of byte 1: 0x10 hides the light-mode button, 0x20 shows
				// it and turns its state on, and any frame without 0x20 turns that state off and
				// greys the button.
				if ((index1_buffer & (byte) 0x10) == (byte)0x10) {
					lamp_light_mode_item.setVisibility(View.GONE);
				} if ((index1_buffer & (byte) 0x20) == (byte)0x20) {
					lamp_light_mode_item.setVisibility(View.VISIBLE);
					isLightOnoff =true;
					lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
				} else {
					isLightOnoff =false;
					lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
				// 0x40 marks the lamp on and 0x80 marks it off; with neither bit set, isOpen and
				// the power icons keep their previous state.
				if ((index1_buffer & (byte) 0x40) == (byte)0x40) {
					isOpen =true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
				}
				if ((index1_buffer & (byte) 0x80) == (byte)0x80) {
					isOpen =false;
					close_item.setImageResource(R.drawable.wifi_heater_on);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
				}

				// 低5位为小时
				int index2_value = index2_buffer & 0x1f;

				// Bit 0x20 of byte 2 means a timer is set. The hour is the low five bits of byte 2
				// and the minute the low seven bits of byte 3. Example: byte 2 = 0x2A and byte 3 =
				// 0x9E give hour 10 and minute 30, and the 0x80 in byte 3 also selects RGB mode
				// above.
				if ((index2_buffer & 0x20) == 0x20) {
					hour = Integer.parseInt(Integer.toHexString(index2_value),16);
					minute = Integer.parseInt(Integer.toHexString(index3_buffer & 0x7f),16);
					System.out.println("hour == " + hour + " index2_buffer == " + index2_value);
					System.out.println("minute == " + minute);
					if (hour_item != null) {
						hour_item.setCurrentItem(hour);
					}
					if (min_item != null) {
						min_item.setCurrentItem(minute);
					}
					lamp_timeset_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
					lamp_timeset_item.setText(formatNum(hour) + ":" + formatNum(minute));
				}
				// Bit 0x40 clears the stored time and the timer display; the wheels are not moved.
				if ((index2_buffer & 0x40) == 0x40) {
					hour = 0;
					minute = 0;
					
					lamp_timeset_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
				} 
				// Every valid frame sets the 30-second state from bit 0x80, either on or off.
				if ((index2_buffer & 0x80) == 0x80) {
					is30SecOnoff =true;
					lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
				} else {
					is30SecOnoff =false;
					lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				} 
			} 
		};
	};	

	/**
	 * Order matters here. The views are bound before any listener or callback can touch them, and
	 * model is read before login. isFrist is set before the receiver is registered so its
	 * immediate sticky broadcast is skipped. The "model" extra is expected to hold a DeviceModel,
	 * and its id and password are read right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_rgb_lampcontrol_screen);
		initActivity();
		initSettingHeaderView();
		titleItem.setBackgroundResource(R.drawable.cyz_logo);
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		// 初始化物联网管理类
		iotManager = IotManager.getIotManager(getApplicationContext());
		// 注册数据监听
		iotManager.registerListener(this);
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		
		isFrist = true;
		
		netWorkChangeReveiver = new  NetWorkChangeReveiver();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netWorkChangeReveiver, intentFilter);
	}
	/**
	 * Removes the queued heartbeat and the pending messages of mHandler and onReLoginHandler so
	 * they do not run after the screen is gone. It then calls exit with the handle from the last
	 * onLiveStatus and unregisters the receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
		iotManager.exit(model.getDid(),deviceHandle,this);
		unregisterReceiver(netWorkChangeReveiver);
	};
	/**
	 * Any RESULT_OK closes this screen as well, whatever the request code; function starts
	 * SetWifiActivity with request code 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	};

	/**
	 * Header action: opens SetWifiActivity for the same device model and waits for its result.
	 */
	@Override
	protected void function() {
		Intent intent = new Intent(this, SetWifiActivity.class);
		intent.putExtra("model",model);
		startActivityForResult(intent, 1);
	};
	/**
	 * Binds every view and attaches the listeners; it runs after setContentView because
	 * findViewById searches that layout.
	 */
	private void initActivity() {
		prgoress_source_text_item  =(TextView) findViewById(R.id.prgoress_source_text_item);
		close_item = (ImageView) findViewById(R.id.close_item); // 关闭
		status_item = (TextView) findViewById(R.id.status_item);
		seekbar_item = (SeekBar) findViewById(R.id.seekbar_item);
		lamp_light_mode_item = (TextView) findViewById(R.id.lamp_light_mode_item);
		rgb_wy_item = (TextView) findViewById(R.id.rgb_wy_item);
		lamp_timeset_item = (TextView) findViewById(R.id.lamp_timeset_item);
		lamp_30sec_set_item = (TextView) findViewById(R.id.lamp_30sec_set_item);
		sourceview_item  =(SourceView) findViewById(R.id.sourceview_item);
		source_seekbar_item  =(SeekBar) findViewById(R.id.source_seekbar_item);
		
		close_item = (ImageView) findViewById(R.id.close_item);
		mode_item  =(TextView) findViewById(R.id.mode_item);
		season_item  =(TextView) findViewById(R.id.season_item);
		top_img_item  =(ImageView) findViewById(R.id.top_img_item);
		
		wy_view =(LinearLayout) findViewById(R.id.wy_view);
		rgb_view =(LinearLayout) findViewById(R.id.rgb_view);
		red_item =(ImageView) findViewById(R.id.red_item);
		orange_item =(ImageView) findViewById(R.id.orange_item);
		yellow_item =(ImageView) findViewById(R.id.yellow_item);
		green_item =(ImageView) findViewById(R.id.green_item);
		bule_item =(ImageView) findViewById(R.id.bule_item);
		indigo_item =(ImageView) findViewById(R.id.indigo_item);
		purple_item =(ImageView) findViewById(R.id.purple_item);
		colorful_item =(ImageView) findViewById(R.id.colorful_item);
		rgb_seekbar_item =(SeekBar) findViewById(R.id.rgb_seekbar_item);
		
		// While offline, every movement snaps the bar back to 0. Online, the value is sent only
		// when the finger lifts, as progress plus 2 in byte 2, and the lamp is drawn as on at once
		// without waiting for confirmation.
		rgb_seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(online == 0){
					rgb_seekbar_item.setProgress(0);
				}else{
					// Example: progress 50 is sent as 52, and recvHandler subtracts the 2 again.
					// The cast keeps only the low eight bits of the sum.
					rgb_progress_set[2] = (byte) (seekBar.getProgress()+2);
					byte[] cmd = serialCmd(rgb_progress_set);
					iotManager.sendCmd(model.getDid(), cmd,R.id.rgb_seekbar_item);
					
					isOpen =true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(online == 0){
					rgb_seekbar_item.setProgress(0);
				}
				
			}
		});
		
		// Same scheme as the RGB bar, using progress_set and the WY view's bar.
		seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(online == 0){
					seekbar_item.setProgress(0);
				}else{
					progress_set[2] = (byte) (seekBar.getProgress()+2);
					byte[] cmd = serialCmd(progress_set);
					iotManager.sendCmd(model.getDid(), cmd,R.id.seekbar_item);
					
					isOpen =true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(online == 0){
					seekbar_item.setProgress(0);
				}
				
			}
		});
		
		// WY dial bar. onProgressChanged keeps wy_progress, the dial and the label in step while
		// dragging and also when other code sets the progress. onStopTrackingTouch snaps the bar
		// to the rounded fraction and sends it.
		source_seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(online == 0){
					source_seekbar_item.setProgress(0);
				}else{
					// Snapping to wy_progress * 302 makes the bar show exactly what is sent.
					// Example: releasing at 100 gives 100 / 302 = 0.3311, rounded to 0.33, so the
					// bar moves to (int) 99.66 = 99 and the label to 3000 + 99 * 11.59 = 4147k.
					int wy_cl = (int) (wy_progress * 302);
					source_seekbar_item.setProgress(wy_cl);
					sourceview_item.setBigDialDegrees(wy_cl);
					
					int showColor = (int)((wy_cl*11.59)+3000);
					if(showColor > 6500){
						showColor =6500;
					}
					prgoress_source_text_item.setText(showColor+"k");
					
					// A manual dial value ends any mode or season preset on the screen.
					curMode = -1;
					curSeason = -1;
					showModeView();
					showSeasonView();
					isOpen =true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
					
					
					// The two bytes are the share out of 128 and its complement. For 0.33 that is
					// (int) 42.24 = 42 in wy[3] and 128 - 42 = 86 in wy[4]; at 1.0 they are 128
					// and 0.
					int cl1_i = (int) (128 * wy_progress); 
					int cl2_i = 128 - cl1_i; 
					wy[3] = (byte) cl1_i; 
					wy[4] = (byte) cl2_i; 
					byte[] cmd = serialCmd(wy);
					iotManager.sendCmd(model.getDid(), cmd,R.id.source_seekbar_item);
				}
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if(online == 0){
					source_seekbar_item.setProgress(0);
				}else{
					// Rounded half-up to two decimals, so neighbouring positions can share one
					// fraction: 99 / 302 = 0.3278 and 100 / 302 = 0.3311 both become 0.33.
					wy_progress = progress / 302.0;
					BigDecimal bd = new BigDecimal(wy_progress);
					wy_progress = bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue(); // 四舍五入
					
					// Example: progress 172 gives 3000 + 1993.48, shown as 4993k. Positions past
					// 302 would give more than 6500, so the text is capped there.
					int showColor =(int)(3000+(progress*11.59));
					
					
					sourceview_item.setBigDialDegrees(progress);
					if(showColor > 6500){
						showColor =6500;
					}
					prgoress_source_text_item.setText(showColor+"k");
				}
				
			}
		});
		
		
		
		
		// All these views share onClick, which dispatches on the view id.
		close_item.setOnClickListener(this);
		lamp_light_mode_item.setOnClickListener(this);
		lamp_timeset_item.setOnClickListener(this);
		lamp_30sec_set_item.setOnClickListener(this);
		mode_item.setOnClickListener(this);
		season_item.setOnClickListener(this);
		red_item.setOnClickListener(this);
		orange_item.setOnClickListener(this);
		yellow_item.setOnClickListener(this);
		green_item.setOnClickListener(this);
		bule_item.setOnClickListener(this);
		indigo_item.setOnClickListener(this);
		purple_item.setOnClickListener(this);
		colorful_item.setOnClickListener(this);
		rgb_wy_item.setOnClickListener(this);
	}
	/**
	 * Clicks do nothing while offline. Online, each branch only sends a command chosen from the
	 * current local state and tags it with the view id. The matching screen change comes later in
	 * eventHandler, once clickEvent reports success. Toggles send the opposite of their current
	 * flag, and the mode and season buttons send the next step of their cycle.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(online !=0){
			// 开关
			if (id == R.id.close_item) {
				if(!isOpen){
					byte[] cmd = serialCmd(on);
					iotManager.sendCmd(model.getDid(), cmd,R.id.close_item);
				}else{
					byte[] cmd = serialCmd(off);
					iotManager.sendCmd(model.getDid(), cmd,R.id.close_item);
				}
			} else if(id == R.id.rgb_wy_item){ // RGB WY
				// rgb_wy 0 means the RGB view is showing, so the WY switch is requested, and the
				// other way round.
				if(rgb_wy == 0){
					byte[] cmd = serialCmd(wy_switch);
					iotManager.sendCmd(model.getDid(), cmd,R.id.rgb_wy_item);
				}else{
					byte[] cmd = serialCmd(rgb_switch);
					iotManager.sendCmd(model.getDid(), cmd,R.id.rgb_wy_item);
				}
			} else if(id == R.id.red_item){ // 红色
				// Skips the send when rgb_mode already says red is selected; the same guard with
				// values 2 to 8 covers the other colours.
				if(rgb_mode !=1){
					byte[] cmd = serialCmd(red);
					iotManager.sendCmd(model.getDid(), cmd,R.id.red_item);
				}
			} else if(id == R.id.orange_item){ // 橙色
				if(rgb_mode !=2){
					byte[] cmd = serialCmd(orange);
					iotManager.sendCmd(model.getDid(), cmd,R.id.orange_item);
				}
			} else if(id == R.id.yellow_item){ // 黄色
				if(rgb_mode !=3){
					byte[] cmd = serialCmd(yellow);
					iotManager.sendCmd(model.getDid(), cmd,R.id.yellow_item);
				}
			} else if(id == R.id.green_item){ // 绿色
				if(rgb_mode !=4){
					byte[] cmd = serialCmd(green);
					iotManager.sendCmd(model.getDid(), cmd,R.id.green_item);
				}
			} else if(id == R.id.bule_item){ // 蓝色
				if(rgb_mode !=5){
					byte[] cmd = serialCmd(blue);
					iotManager.sendCmd(model.getDid(), cmd,R.id.bule_item);
				}
			} else if(id == R.id.indigo_item){ // 靛色
				if(rgb_mode !=6){
					byte[] cmd = serialCmd(indigo);
					iotManager.sendCmd(model.getDid(), cmd,R.id.indigo_item);
				}
			}  else if(id == R.id.purple_item){ // 紫色
				if(rgb_mode !=7){
					byte[] cmd = serialCmd(purple);
					iotManager.sendCmd(model.getDid(), cmd,R.id.purple_item);
				}
			} else if(id == R.id.colorful_item){ // 彩色
				if(rgb_mode !=8){
					byte[] cmd = serialCmd(colorful);
					iotManager.sendCmd(model.getDid(), cmd,R.id.colorful_item);
				}
			} else if (id == R.id.lamp_light_mode_item) { // 是否在光照情况下打开灯
				if(!isLightOnoff){
					byte[] cmd = serialCmd(light_on);
					iotManager.sendCmd(model.getDid(), cmd,R.id.lamp_light_mode_item);
				}else{
					byte[] cmd = serialCmd(light_off);
					iotManager.sendCmd(model.getDid(), cmd,R.id.lamp_light_mode_item);
				}
			} else if (id == R.id.mode_item) { // 模式
				// Mirrors the cycle in eventHandler: from -1 or 2 send xyd, from 0 send jc, and
				// from 1 send hk. The lamp reports these back as codes 0x05, 0x06 and 0x07.
				if(curMode ==-1){
					byte[] cmd = serialCmd(xyd);
					iotManager.sendCmd(model.getDid(), cmd,R.id.mode_item);
				}else if(curMode ==0){
					byte[] cmd = serialCmd(jc);
					iotManager.sendCmd(model.getDid(), cmd,R.id.mode_item);
				}else if(curMode ==1){
					byte[] cmd = serialCmd(hk);
					iotManager.sendCmd(model.getDid(), cmd,R.id.mode_item);
				}else if(curMode ==2){
					byte[] cmd = serialCmd(xyd);
					iotManager.sendCmd(model.getDid(), cmd,R.id.mode_item);
				}
			} else if (id == R.id.lamp_timeset_item) { // 定时设置
				// 如果灯是熄灭，点击定时，无效
				if(isOpen){
					// The popup is opened by eventHandler after the device accepts this command,
					// not here.
					byte[] cmd = serialCmd(time_set);
					iotManager.sendCmd(model.getDid(), cmd,R.id.lamp_timeset_item);
				}
			} else if (id == R.id.lamp_30sec_set_item) { //30S闪灯	
				if(!is30SecOnoff){	
					byte[] cmd = serialCmd(time_30sec_ok);
					iotManager.sendCmd(model.getDid(), cmd,R.id.lamp_30sec_set_item);
				}else{
					byte[] cmd = serialCmd(time_30sec_cancel);
					iotManager.sendCmd(model.getDid(), cmd,R.id.lamp_30sec_set_item);
				}
			} else if (id == R.id.season_item) { // 季节模式
				// Season cycle: from -1 or 3 send chun, then xia, qiu and dong in turn. Replies
				// 0x01 to 0x04 map back to curSeason 0 to 3.
				if(curSeason == -1){ // 春
					byte[] cmd = serialCmd(chun);
					iotManager.sendCmd(model.getDid(), cmd,R.id.season_item);
				}else if(curSeason == 0){ // 夏
					byte[] cmd = serialCmd(xia);
					iotManager.sendCmd(model.getDid(), cmd,R.id.season_item);
				}else if(curSeason ==1){ // 秋
					byte[] cmd = serialCmd(qiu);
					iotManager.sendCmd(model.getDid(), cmd,R.id.season_item);
				}else if(curSeason ==2){ // 冬
					byte[] cmd = serialCmd(dong);
					iotManager.sendCmd(model.getDid(), cmd,R.id.season_item);
				}else if(curSeason ==3){ // 春
					byte[] cmd = serialCmd(chun);
					iotManager.sendCmd(model.getDid(), cmd,R.id.season_item);
				}
			}
		}
		
	}
	
	// RGB恢复原样贴图
	private void cleanRGB(){
		// Resets rgb_mode to 0 along with the icons, so callers that mark a colour set rgb_mode
		// after calling this.
		rgb_mode =0;
		red_item.setImageResource(R.drawable.rgb_red_icon);
		orange_item.setImageResource(R.drawable.rgb_orange_icon);
		yellow_item.setImageResource(R.drawable.rgb_yellow_icon);
		green_item.setImageResource(R.drawable.rgb_green_icon);
		bule_item.setImageResource(R.drawable.rgb_blue_icon);
		indigo_item.setImageResource(R.drawable.rgb_indigo_icon);
		purple_item.setImageResource(R.drawable.rgb_purple_icon);
		colorful_item.setImageResource(R.drawable.rgb_colorful_icon);
	}
	
	/**
	 * Draws mode_item from curMode: orange with the label for mode 0, 1 or 2, or grey with the
	 * mode-0 label when curMode is -1. Any other value leaves it unchanged.
	 */
	private void showModeView(){
		if(curMode ==0){
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			mode_item.setText(getStringText(R.string.wifi_lamp_xyd_label));
		}
		if(curMode ==1){
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			mode_item.setText(getStringText(R.string.wifi_lamp_jc_label));
		}
		if(curMode ==2){
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			mode_item.setText(getStringText(R.string.wifi_lamp_hk_label));
		}
		if(curMode ==-1){
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey);
			mode_item.setText(getStringText(R.string.wifi_lamp_xyd_label));
		}
	}
	/**
	 * Draws season_item from curSeason the same way: orange with the label for seasons 0 to 3, or
	 * grey with the season-0 label for -1.
	 */
	private void showSeasonView(){
		if(curSeason ==0){
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_chun_lable));
		}else if(curSeason ==1){
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_xia_lable));
		}else if(curSeason ==2){
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_qiu_lable));
		}else if(curSeason ==3){
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_dong_lable));
		}else if(curSeason ==-1){
			season_item.setBackgroundResource(R.drawable.wifi_lamp_grey);
			season_item.setText(getStringText(R.string.wifi_lamp_chun_lable));
		}
	}
	
	// 显示时间定时设置窗口--------------------------------------------------
	private void showTimeSetWindow() {
		// Builds a new popup on each call, with hour 0 to 23 and minute 0 to 59 wheels that wrap
		// around. The wheels are preselected to the stored hour and minute, and the popup fills
		// the screen from the bottom.
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		
		hour_item = (WheelView) view.findViewById(R.id.hour_item); // 时
		min_item = (WheelView) view.findViewById(R.id.min_item); // 分
		
		NumericWheelAdapter hour_adapter = new NumericWheelAdapter(this, 0, 23);
		hour_adapter.setLabel(" "+getStringText(R.string.wifi_led_hour_lable));
		hour_adapter.setTextColor(getResources().getColor(R.color.color_black));
		hour_adapter.setTextSize(26);
		hour_item.setViewAdapter(hour_adapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);
		
		NumericWheelAdapter min_adapter = new NumericWheelAdapter(this, 0, 59);
		min_adapter.setLabel(" "+getStringText(R.string.wifi_led_min_lable));
		min_adapter.setTextColor(getResources().getColor(R.color.color_black));
		min_adapter.setTextSize(26);
		min_item.setViewAdapter(min_adapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);
		
		// Focusable, with a transparent background drawable, so a touch outside dismisses it.
		// Dismissing that way sends nothing and leaves the timer as it was.
		editWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		editWindow.showAtLocation(lamp_timeset_item, Gravity.BOTTOM, 0, 0);

		cancel_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
				// Cancelling clears the timer locally and sends time_cancel at once, without
				// waiting for a confirmation event.
				hour = 0;
				minute = 0;
				byte[] cmd = serialCmd(time_cancel);
				iotManager.sendCmd(model.getDid(), cmd,R.id.cancel_item);
				lamp_timeset_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
			}
		});

		done_item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A time of 00:00 is refused with a toast and the popup stays open. Otherwise the
				// hour goes into byte 5 and the minute into byte 6 of time_ok, and the screen
				// shows the timer and turns off the 30-second display without waiting for
				// confirmation.
				hour = hour_item.getCurrentItem();
				minute = min_item.getCurrentItem();
				if (hour == 0 && minute == 0) {
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				} else { 
					if (editWindow.isShowing()) {
						editWindow.dismiss();
					}
					time_ok[5] = (byte) hour;
					time_ok[6] = (byte) minute;
					byte[] cmd = serialCmd(time_ok);
					iotManager.sendCmd(model.getDid(), cmd,R.id.done_item);
					lamp_timeset_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
					is30SecOnoff =false;
					lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					lamp_timeset_item.setText(formatNum(hour) + ":" + formatNum(minute));
				}
			}
		});
	}
	
	
	
	/**
	 * Resets the screen to the lamp-off defaults: both bars at 0, the WY dial at 0 and 3000k,
	 * toggles grey, and no mode, season, timer or colour. It only touches views and local flags;
	 * offLine also stops the heartbeat and informs IotManager.
	 */
	private void offline() {
		isOpen =false;
		seekbar_item.setProgress(0);
		
		source_seekbar_item.setProgress(0);
		sourceview_item.setBigDialDegrees(0);
		prgoress_source_text_item.setText("3000k");
		close_item.setImageResource(R.drawable.wifi_heater_on);
		lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
		lamp_timeset_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		
		isLightOnoff =false;
		lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		
		is30SecOnoff =false;
		lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		
		top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
		
		curMode = -1;
		curSeason = -1;
		showModeView();
		showSeasonView();
		
		hour = 0;
		minute = 0;
		rgb_seekbar_item.setProgress(0);
		cleanRGB();
	}
	
	/**
	 * The heartbeat is stopped first so no more go out, and IotManager is told the device is
	 * offline with the stored handle. online is cleared before the views reset, so the seek bar
	 * listeners hold at 0.
	 */
	private void offLine() {
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;
		offline();
	}
	
	/**
	 * Handle from the last onLiveStatus call, negative on failure, passed to offline and exit.
	 */
	private int deviceHandle;
	
	/**
	 * Login outcome from IotManager. With neither Wi-Fi nor mobile data connected, mHandler shows
	 * the no-network state. A non-negative handle means success: online becomes 1, the online text
	 * appears after one second, and the heartbeat starts after three seconds following a network
	 * switch, otherwise after one. -200 shows the err_pwd status. Any other failure retries after
	 * five seconds during a switch, otherwise it goes offline.
	 */
	@Override
	public void onLiveStatus(int deviceHandler) {
		deviceHandle= deviceHandler;
		connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
		}else if (deviceHandler >= 0) {
			DBLog.sysout("------------登录成功-----------------");
			online =1;
			onlineHandler.sendEmptyMessageDelayed(0, 1000);
			// Removing first keeps a single heartbeat chain when login succeeds again.
			heartHandler.removeCallbacks(heartRunnable);
			if(isNetworkChange){
				heartHandler.postDelayed(heartRunnable, 3000);
			}else{
				heartHandler.postDelayed(heartRunnable, 1000);
			}
			isNetworkChange = false;
		} else if (deviceHandler == -200) {
			offlineHandler.sendEmptyMessage(1);
		} else {
			if (isNetworkChange) {
				onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
			} else {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}
		}
	}

	/**
	 * Result of a sendCmd call. sendCmdResult maps error codes, and a non-negative result passes
	 * event_id, the view id given to sendCmd, to eventHandler so the view changes run on the main
	 * thread.
	 */
	@Override
	public void clickEvent(int deviceHandler, int event_id) {
		sendCmdResult(deviceHandler);
		if (deviceHandler >= 0) {
			Message msg = eventHandler.obtainMessage(0, event_id, event_id);
			eventHandler.sendMessage(msg);
		}
	}
	/**
	 * Marks the screen offline through reloginHandle, logs out, blocks the calling thread for one
	 * second and logs in again; the outcome arrives in onLiveStatus.
	 */
	@Override
	public void reLogin(){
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
	 * Frame layout: four two-byte fields (start, command, length, end) read through bytesToShort,
	 * then 16 skipped bytes, so the payload begins at offset 24. Nothing is read while online is
	 * 0.
	 */
	@Override
	public void recvData(byte[] recData) {
		if(online !=0){
			// 两个字节的命令类型
			
			int index = 0;	
			byte[] params = new byte[2];
			System.arraycopy(recData, index, params, 0, 2);
			// 起始位
			short start = bytesToShort(params);
			index += 2;
			
			System.arraycopy(recData, index, params, 0, 2);
			// 命令值
			short cmd = bytesToShort(params);
			index += 2;
			
			System.arraycopy(recData, index, params, 0, 2);
			// 长度
			short len = bytesToShort(params);
			index += 2;
			
			System.arraycopy(recData, index, params, 0, 2);
			// 结束位
			short end = bytesToShort(params);
			index += 2;
			index += 16;// 跳过16个字节
			
			DBLog.sysout("start == "+Integer.toHexString(start));
			DBLog.sysout("cmd == "+Integer.toHexString(cmd));
			DBLog.sysout("len == "+Integer.toHexString(len));
			DBLog.sysout("end == "+Integer.toHexString(end));
			
			// Only frames with the expected START and END are handled. For heartbeat, login and
			// set-serial replies the first payload byte is a result code: a negative value takes
			// the screen offline, and -2 on login shows the err_pwd status.
			if(start==START && end == END){
				// 错误提示
				if (cmd  == CMD_HEART) {
					params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if(params[0]<0){
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_LOGIN) {
					params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if(params[0]==-2){
						offlineHandler.sendEmptyMessage(1);
					}else if(params[0]<0){
						offlineHandler.sendEmptyMessage(0);
					}
				} else if (cmd == CMD_SET_SERIAL) {
					params = new byte[1];
					System.arraycopy(recData, index, params, 0, 1);
					DBLog.sysout("params == " + params[0]);
					if(params[0]<0){
						offlineHandler.sendEmptyMessage(0);
					}
				}
				
				// 读取8位数据长度
				if(len ==0X08){
					params =new byte[8];
					System.arraycopy(recData, index, params, 0, 8);
					
					byte index0_buffer = params[0]; 						// 标识
					byte index1_buffer = params[1];						// 类型
					byte index2_buffer = params[2];
					byte index3_buffer = params[3];
					byte index4_buffer = params[4];						// 色温值
					byte index5_buffer = params[5];
					byte index6_buffer = params[6];						// 进度条
					byte index7_buffer = params[7]; 						// 标识
					
					DBLog.sysout("index0=="+Integer.toHexString(index0_buffer));
					DBLog.sysout("index1=="+Integer.toHexString(index1_buffer));
					DBLog.sysout("index2=="+Integer.toHexString(index2_buffer));
					DBLog.sysout("index3=="+Integer.toHexString(index3_buffer));
					DBLog.sysout("index4=="+Integer.toHexString(index4_buffer));
					DBLog.sysout("index5=="+Integer.toHexString(index5_buffer));
					DBLog.sysout("index6=="+Integer.toHexString(index6_buffer));
					DBLog.sysout("index7=="+Integer.toHexString(index7_buffer));
					
					if(cmd ==CMD_SEND_SERIAL || cmd ==CMD_GET_SERIAL){
						Message msg = recvHandler.obtainMessage(0, params);
						recvHandler.sendMessage(msg);
					}
				}
			}
		}
	}
	
	
	/**
	 * Each listed NDT_API error takes the screen offline through offlineHandler.
	 * NDT_ERROR_SendToRunning is left alone, and any other value, successes included, does
	 * nothing.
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
			// 不处理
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
	 * Skips the first broadcast after registration. Later, when Wi-Fi or mobile data is up and no
	 * switch is in progress, it calls networkChange, shows the connecting text and has mHandler
	 * log in again after three seconds. With no network it goes to the no-network state.
	 * isConnection keeps repeated broadcasts during one switch from queuing more logins.
	 */
	public class NetWorkChangeReveiver extends  BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (broadcastLock) {
				if(isFrist){
					isFrist =false;
				}else{
					connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (wifiNet.isConnected()) {
						if(!isConnection){
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange =true;
						}
					} else if (mobileNet != null && mobileNet.isConnected()) {
						if(!isConnection){
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange =true;
						}
					} else {
						mHandler.sendEmptyMessage(0);
					}
				}
			}
		}
	}
	
	
	/**
	 * True from a detected network switch until mHandler's re-login runs three seconds later.
	 */
	private boolean isConnection =false;
	private Object broadcastLock =new Object();
	/**
	 * Set during a network switch. onLiveStatus then waits longer before the first heartbeat and
	 * retries a failed login after five seconds instead of going offline. A successful login or
	 * onReLoginHandler clears it.
	 */
	private boolean isNetworkChange =false;
	// 声明ConnectivityManager对象
	private ConnectivityManager connectivityManager;
	// 声明NetworkInfo对象
	private NetworkInfo mobileNet;
	private NetworkInfo wifiNet;
	/**
	 * Posted by reLogin so the offline reset and the connecting text run on the main thread.
	 */
	private Handler reloginHandle =new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online =0;
			offline();
			status_item.setText(getStringText(R.string.status_connecting_lable));
		};
	};
	/**
	 * Sends a heartbeat, then reposts itself every 20 seconds on heartHandler until offLine or
	 * onDestroy removes it. heartHandler only serves as the queue for these posts.
	 */
	private HeartRunnable heartRunnable =new HeartRunnable();
	private class HeartRunnable implements Runnable{
		@Override
		public void run() {
			byte[] cmd = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), cmd, 123456789);
			DBLog.sysout("-------发心跳--------");
			heartHandler.postDelayed(heartRunnable, 20000);
		}
	} 
	private Handler heartHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};
	
	/**
	 * what 0 shows the offline status and what 1 the err_pwd status; both then go through offLine.
	 */
	private Handler offlineHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what ==0){
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			}else if(msg.what ==1){
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		};
	};
	
	/**
	 * Applies the confirmed result of a click, matched by view id. Toggles flip their flags and
	 * icons, a colour button marks itself, the timer button opens the popup, and the mode and
	 * season buttons advance their cycles. Changing mode or season also shows the lamp as on.
	 */
	private Handler eventHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if (event_id == R.id.close_item) {
				if(!isOpen){
					isOpen =true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
				}else{
					isOpen =false;
					close_item.setImageResource(R.drawable.wifi_heater_on);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
				}
			} else if (event_id == R.id.rgb_wy_item) { // 显示WY-RGB
				if(rgb_wy ==0){
					rgb_wy =1;
					rgb_wy_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
					rgb_wy_item.setText(getStringText(R.string.wifi_wy_lable));
					wy_view.setVisibility(View.VISIBLE);
					rgb_view.setVisibility(View.GONE);
				}else{
					rgb_wy =0;
					rgb_wy_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
					rgb_wy_item.setText(getStringText(R.string.wifi_rgb_lable));
					wy_view.setVisibility(View.GONE);
					rgb_view.setVisibility(View.VISIBLE);
				}
			} else if(event_id == R.id.red_item){ // 红色
				cleanRGB();
				rgb_mode =1;
				red_item.setImageResource(R.drawable.rgb_red_selected);
			} else if(event_id == R.id.orange_item){ // 橙色
				cleanRGB();
				rgb_mode =2;
				orange_item.setImageResource(R.drawable.rgb_orange_selected);
			} else if(event_id == R.id.yellow_item){ // 黄色
				cleanRGB();
				rgb_mode =3;
				yellow_item.setImageResource(R.drawable.rgb_yellow_selected);
			} else if(event_id == R.id.green_item){ // 绿色
				cleanRGB();
				rgb_mode =4;
				green_item.setImageResource(R.drawable.rgb_green_selected);
			} else if(event_id == R.id.bule_item){ // 蓝色
				cleanRGB();
				rgb_mode =5;
				bule_item.setImageResource(R.drawable.rgb_blue_selected);
			} else if(event_id == R.id.indigo_item){ // 靛色
				cleanRGB();
				rgb_mode =6;
				indigo_item.setImageResource(R.drawable.rgb_indigo_selected);
			}  else if(event_id == R.id.purple_item){ // 紫色
				cleanRGB();
				rgb_mode =7;
				purple_item.setImageResource(R.drawable.rgb_purple_selected);
			} else if(event_id == R.id.colorful_item){ // 彩色
				cleanRGB();
				rgb_mode =8;
				colorful_item.setImageResource(R.drawable.rgb_colorful_selected);
			} else if (event_id == R.id.lamp_light_mode_item) { // 光照模式是否打开
				if(!isLightOnoff){
					isLightOnoff =true;
					lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
				}else{
					isLightOnoff =false;
					lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
			} else if (event_id == R.id.lamp_30sec_set_item) { // 30SEC闪灯
				if(!is30SecOnoff){
					is30SecOnoff =true;
					lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
					// Turning the 30-second mode on also shows the lamp as lit and clears any
					// timer.
					isOpen =true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
					
					lamp_timeset_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					hour =0;
					minute =0;
					lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
				}else{
					is30SecOnoff =false;
					lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
			} else if (event_id == R.id.lamp_timeset_item) { // 点击定时
				showTimeSetWindow();
			} else if (event_id == R.id.mode_item) { // 点击模式
				// Mode cycle -1 to 0 to 1 to 2 and back to 0. Each step also moves the WY bar to a
				// fixed position: 0, 88, 126 and 0.
				if(curMode ==-1){
					curMode =0;
					seekbar_item.setProgress(0);
				}else if(curMode ==0){
					curMode =1;
					seekbar_item.setProgress(88);
				}else if(curMode ==1){
					curMode =2;
					seekbar_item.setProgress(126);
				}else if(curMode ==2){
					curMode =0;
					seekbar_item.setProgress(0);
				}
				showModeView();
				
				curSeason = -1;
				showSeasonView();
				
				isOpen =true;
				close_item.setImageResource(R.drawable.wifi_heater_off);
				top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
			} else if (event_id == R.id.season_item) { // 点击季节
				// Season cycle -1 to 0 to 1 to 2 to 3 and back to 0, with the same dial positions
				// and labels as recvHandler: 172 for 5000k, 302 for 6500k, 86 for 4000k and 0 for
				// 3000k.
				if(curSeason ==-1){
					curSeason =0;
					int cur_progress = (int) ((5000-3000)/11.59);
					sourceview_item.setBigDialDegrees(cur_progress);
					source_seekbar_item.setProgress(cur_progress);
					prgoress_source_text_item.setText(5000 + "k");
				}else if(curSeason ==0){
					curSeason =1;
					int cur_progress = 302;
					sourceview_item.setBigDialDegrees(cur_progress);
					source_seekbar_item.setProgress(302);
					prgoress_source_text_item.setText(6500 + "k");
				}else if(curSeason ==1){
					curSeason =2;
					int cur_progress = (int) ((4000-3000)/11.59);
					sourceview_item.setBigDialDegrees(cur_progress);
					source_seekbar_item.setProgress(cur_progress);
					prgoress_source_text_item.setText(4000 + "k");
				}else if(curSeason ==2){
					curSeason =3;
					int cur_progress = (int) ((3000-3000)/11.59);
					sourceview_item.setBigDialDegrees(cur_progress);
					source_seekbar_item.setProgress(cur_progress);
					prgoress_source_text_item.setText(3000 + "k");
				}else if(curSeason ==3){
					curSeason =0;
					int cur_progress = (int) ((5000-3000)/11.59);
					sourceview_item.setBigDialDegrees(cur_progress);
					source_seekbar_item.setProgress(cur_progress);
					prgoress_source_text_item.setText(5000 + "k");
				}
				curMode = -1;
				showModeView();
				
				showSeasonView();
				
				isOpen =true;
				close_item.setImageResource(R.drawable.wifi_heater_off);
				top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
			}
		};
	};
	
	/**
	 * Delayed retry after a failed login during a network switch. It clears isNetworkChange first,
	 * so a second failure goes offline instead of retrying again.
	 */
	private Handler onReLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isNetworkChange =false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		};
	};
	
	/**
	 * Fired one second after a successful login to show the online text.
	 */
	private Handler onlineHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		};
	};
	
	/**
	 * what 0 means no network: online is cleared and the offline reset applied. what 2 runs three
	 * seconds after a network switch: the screen goes offline, the next switch can be detected
	 * again, and login starts over.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what ==0){ // 无网络
				online =0;
				status_item.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if(msg.what ==2){ //切换WIFI，4G 网络重新登录
				DBLog.sysout("----------重新登录---------------");
				offLine();
				isConnection =false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
			}
		};
	};
}
