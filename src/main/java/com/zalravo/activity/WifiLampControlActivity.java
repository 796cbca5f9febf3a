/*
 * Controls a networked lamp from one screen by sending fixed 8-byte command frames through
 * IotManager and redrawing the controls from what the device reports back. Taps in onClick and
 * seekbar releases only send frames. When IotManager reports a non-negative send result through
 * clickEvent, eventHandler flips the matching on-screen state. Status frames arrive in recvData,
 * which checks the header and forwards the 8-byte payload to recvHandler to redraw every control.
 * onLiveStatus, NetWorkChangeReveiver, mHandler and the offline handlers move the screen between
 * online, reconnecting and offline. The shared online flag gates every send.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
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
 * Registered as IotManager's listener in onCreate and detached through exit in onDestroy, so
 * callbacks only reach it between those two calls.
 */
public class WifiLampControlActivity extends BaseActivity implements
		IotManager.IotDataChangeListener, View.OnClickListener {
	/**
	 * Handle reported by onLiveStatus; it is passed back to IotManager in offLine and in
	 * onDestroy.
	 */
	private int deviceHandle;
	private SeekBar seekbar_item;
	private TextView lamp_light_mode_item;
	private TextView lamp_timeset_item;
	private TextView lamp_30sec_set_item;
	private SourceView sourceview_item;
	private SeekBar source_seekbar_item;
	private ImageView close_item;
	private TextView mode_item;
	private TextView season_item;
	private ImageView top_img_item;
	/**
	 * Set in onCreate just before the receiver is registered, so NetWorkChangeReveiver skips the
	 * first broadcast it gets and only reacts to later network changes.
	 */
	private boolean isFrist = false;
	/**
	 * Timer value shown on lamp_timeset_item and preset on the wheels; 0:0 means no timer and is
	 * reset on cancel, on offline and when the 30-second option is switched on.
	 */
	private int hour = 0;
	private int minute = 0;
	private WheelView hour_item;
	private WheelView min_item;

	/**
	 * Chooses whether close_item sends on or off. It changes only after the device confirms, from
	 * status bits 0x40/0x80 or an acknowledged command, and offline() clears it.
	 */
	private boolean isOpen = false;// 灯的开关
	private boolean isLightOnoff = false;// 阅读照明开关
	private boolean is30SecOnoff = false;// 30秒开关
	private DecimalFormat df = new DecimalFormat("0.00");

	/**
	 * Each template starts with 0x71 and ends with 0x5a, the same markers recvHandler requires of
	 * incoming payloads; only byte 1 differs between templates. close_item sends on or off
	 * depending on isOpen.
	 */
	private byte[] on = new byte[] { 0x71, 0x09, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5a };
	private byte[] off = new byte[] { 0x71, 0x0a, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5a };

	/**
	 * Sent by season_item in the cycle chun, xia, qiu, dong, chun; the device's reply codes 0x01
	 * to 0x04 set curSeason to 0 to 3.
	 */
	private byte[] chun = new byte[] { 0x71, 0x01, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };
	private byte[] xia = new byte[] { 0x71, 0x02, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };
	private byte[] qiu = new byte[] { 0x71, 0x03, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };

	private byte[] dong = new byte[] { 0x71, 0x04, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };
	/**
	 * Sent by mode_item in the cycle xyd, jc, hk, xyd; reply codes 0x05 to 0x07 set curMode to 0
	 * to 2.
	 */
	private byte[] xyd = new byte[] { 0x71, 0x05, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };
	private byte[] jc = new byte[] { 0x71, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5a };
	private byte[] hk = new byte[] { 0x71, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5a };

	/**
	 * Bytes 3 and 4 of this shared array are overwritten before every send from the source
	 * seekbar, so it keeps the last values sent.
	 */
	private byte[] wy = new byte[] { 0x71, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x5a };

	/**
	 * time_set is only sent while isOpen is true. time_ok gets the chosen hour and minute in bytes
	 * 5 and 6 before sending. time_cancel is sent by the popup's cancel button.
	 */
	private byte[] time_set = new byte[] { 0x71, 0x0b, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };
	private byte[] time_ok = new byte[] { 0x71, 0x0c, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };
	private byte[] time_cancel = new byte[] { 0x71, 0x0d, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x5a };

	private byte[] time_30sec_ok = new byte[] { 0x71, 0x0e, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x5a };
	private byte[] time_30sec_cancel = new byte[] { 0x71, 0x0f, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x5a };

	private byte[] light_on = new byte[] { 0x71, 0x10, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };
	private byte[] light_off = new byte[] { 0x71, 0x11, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x5a };

	/**
	 * Byte 2 carries the brightness seekbar value plus 2; recvHandler subtracts 2 from payload
	 * byte 6 to undo this.
	 */
	private byte[] progress_set = new byte[] { 0x71, 0x12, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x5a };

	private TextView prgoress_source_text_item;
	private TextView status_item;
	/**
	 * curMode is -1 or 0 to 2, and curSeason is -1 or 0 to 3. Choosing a mode resets the season to
	 * -1 and the other way round, so at most one of them is highlighted.
	 */
	private int curMode = -1;
	private int curSeason = -1;

	/**
	 * Source seekbar position as a fraction of 302, rounded to two decimals in onProgressChanged
	 * and read when the touch ends.
	 */
	private double wy_progress;
	/**
	 * Applies one 8-byte device status payload from recvData to every control on the main thread.
	 * Byte 1 carries a setting code and flags, byte 2 carries timer flags and the hour, byte 3 the
	 * minute, bytes 4 and 5 the source level and byte 6 the brightness.
	 */
	private Handler recvHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			byte[] buffer = (byte[]) msg.obj;
			byte index0 = buffer[0];
			byte index1 = buffer[1];
			byte index2 = buffer[2];
			byte index3 = buffer[3];
			// Bytes 4 to 6 go through getUnsignedValue, while bytes 0 to 3 and 7 stay signed Java
			// bytes.
			int index4 = getUnsignedValue(buffer[4]);
			int index5 = getUnsignedValue(buffer[5]);
			int index6 = getUnsignedValue(buffer[6]);
			byte index7 = buffer[7];
			// Payloads without the 0x71 first byte and 0x5a last byte are dropped before any view
			// changes.
			if (index0 != 0x71 || index7 != 0x5a) {
				return;
			}
			// The low nibble picks a setting and the high bits are flags tested further down. For
			// example, 0x45 gives code 0x05 plus flag 0x40.
			int code1buffer = index1;
			code1buffer &= 0x0f;

			if (code1buffer == 0x01)// chun
			{
				final int c = 5000;
				// Worked example: (5000 - 3000) / 11.59 = 172.56, which truncates to 172 for both
				// the dial and the seekbar.
				int progress = (int) ((c - 3000) / 11.59);
				sourceview_item.setBigDialDegrees(progress);
				source_seekbar_item.setProgress(progress);
				prgoress_source_text_item.setText(c + "k");
				curSeason = 0;
				showSeasonView();

				curMode = -1;
				showModeView();
			}

			if (code1buffer == 0x02)// xia
			{
				final int c = 6500;

				// 302 is used directly; (int)(3000 + 302 * 11.59) = (int) 6500.18 = 6500, which
				// matches the label.
				sourceview_item.setBigDialDegrees(302);
				source_seekbar_item.setProgress(302);
				prgoress_source_text_item.setText(c + "k");
				curSeason = 1;
				showSeasonView();
				curMode = -1;
				showModeView();
			}

			if (code1buffer == 0x03)// qiu
			{
				final int c = 4000;
				int progress = (int) ((c - 3000) / 11.59);
				sourceview_item.setBigDialDegrees(progress);
				source_seekbar_item.setProgress(progress);
				prgoress_source_text_item.setText(c + "k");
				curSeason = 2;
				showSeasonView();
				curMode = -1;
				showModeView();
			}

			if (code1buffer == 0x04)// dong
			{
				final int c = 3000;
				// (3000 - 3000) / 11.59 gives 0, the left end of the source seekbar.
				int progress = (int) ((c - 3000) / 11.59);
				sourceview_item.setBigDialDegrees(progress);
				source_seekbar_item.setProgress(progress);
				prgoress_source_text_item.setText(c + "k");
				curSeason = 3;
				showSeasonView();
				curMode = -1;
				showModeView();
			}

			if (code1buffer == 0x05)// xyd
			{
				// Mode replies clear the season highlight but leave the source controls as they
				// are.
				curSeason = -1;
				showSeasonView();
				curMode = 0;
				showModeView();
			}

			if (code1buffer == 0x06)// jc
			{
				curSeason = -1;
				showSeasonView();
				curMode = 1;
				showModeView();
			}

			if (code1buffer == 0x07)// hk
			{
				curSeason = -1;
				showSeasonView();
				curMode = 2;
				showModeView();
			}

			if (code1buffer == 0x08)// wy
			{
				// For the 0 to 255 values from getUnsignedValue, this hex round trip returns the
				// same number.
				int warm = Integer.parseInt(Integer.toHexString(index4), 16);
				int cool = Integer.parseInt(Integer.toHexString(index5), 16);

				// Worked example: warm 64 gives 0.5, then 0.50, then arg1 = 151, and the label is
				// (int)(3000 + 1750.09) = 4750k. Warm 128 gives 302 and 6500k. Larger values push
				// the label past 6500, so it is clamped.
				double warm1 = warm / 128.0;
				BigDecimal bd = new BigDecimal(warm1); // 将double值转成高精度的BigDecimal
				double d3 = bd.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				int arg1 = (int) (d3 * 302);
				source_seekbar_item.setProgress(arg1);
				sourceview_item.setBigDialDegrees(arg1);

				int d = (int) (3000 + (arg1 * 11.59));
				if (d > 6500)
					d = 6500;
				prgoress_source_text_item.setText(d + "k");

				curSeason = -1;
				showSeasonView();
				curMode = -1;
				showModeView();
			}

			// Bit 0x10 hides the reading-light control, but bit 0x20 is tested afterwards and
			// shows it again, so a payload with both bits leaves it visible.
			if ((index1 & 0x10) == 0x10)
			{
				lamp_light_mode_item.setVisibility(View.GONE);
			}

			if ((index1 & 0x20) == 0x20)// on off
			{
				lamp_light_mode_item.setVisibility(View.VISIBLE);
				isLightOnoff = true;
				lamp_light_mode_item
						.setBackgroundResource(R.drawable.wifi_lamp_orager);
			} else {
				isLightOnoff = false;
				lamp_light_mode_item
						.setBackgroundResource(R.drawable.wifi_lamp_grey1);
			}

			// If neither bit 0x40 nor 0x80 is set, isOpen keeps its value. If both are set, the
			// 0x80 branch runs last and the lamp shows as off.
			if ((index1 & 0x40) == 0x40)// on off
			{
				isOpen = true;
				close_item.setImageResource(R.drawable.wifi_heater_off);
				top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
			}

			if ((index1 & 0x80) == 0x80)// on off
			{
				isOpen = false;
				close_item.setImageResource(R.drawable.wifi_heater_on);
				top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
			}

			// The byte is sign-extended to int. For 0x85, temp is -123, yet temp & 0x80 is still
			// 0x80 and & 0x1f still gives hour 5.
			int index2_buffer = index2;
			int temp = index2;
			index2_buffer &= 0x1f;

			if ((temp & 0x20) == 0x20)// timer_ok
			{
				hour = Integer.parseInt(Integer.toHexString(index2_buffer), 16);
				minute = Integer.parseInt(Integer.toHexString(index3), 16);

				System.out.println("hour == " + hour + " index2_buffer == "
						+ index2_buffer);
				System.out.println("minute == " + minute);
				// The wheels exist only after showTimeSetWindow has run once, so a status payload
				// before that only updates the label.
				if (hour_item != null)
					hour_item.setCurrentItem(hour);
				if (min_item != null)
					min_item.setCurrentItem(minute);
				lamp_timeset_item
						.setBackgroundResource(R.drawable.wifi_lamp_orager);
				lamp_timeset_item.setText(formatNum(hour) + ":"
						+ formatNum(minute));
			}

			if ((temp & 0x40) == 0x40)// timer_cancel
			{
				hour = 0;
				minute = 0;
				lamp_timeset_item
						.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
			}

			if ((temp & 0x80) == 0x80)// 30sec_ok
			{
				is30SecOnoff = true;
				lamp_30sec_set_item
						.setBackgroundResource(R.drawable.wifi_lamp_orager);
			} else {
				is30SecOnoff = false;
				lamp_30sec_set_item
						.setBackgroundResource(R.drawable.wifi_lamp_grey1);
			}

			// Byte 6 minus 2 undoes the +2 added when sending. For example, 50 gives progress 48.
			// A zero byte leaves the brightness seekbar untouched.
			int progress = Integer.parseInt(Integer.toHexString(index6), 16);
			System.out.println("-------progress==" + progress);
			if (progress > 0) {
				progress = progress - 2;
				seekbar_item.setProgress(progress);
			}
		};
	};

	private int online;
	private ConnectivityManager connectivityManager;
	private NetworkInfo wifiNet;

	private NetworkInfo mobileNet;

	/**
	 * Posted by reLogin to mark the screen offline and show the connecting label on the main
	 * thread before logging out and in again.
	 */
	private Handler reloginHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			online = 0;
			offline();
			status_item.setText(getStringText(R.string.status_connecting_lable));
		};
	};
	private IotManager iotManager;
	private HeartRunnable heartRunnable = new HeartRunnable();
	/**
	 * Only used as a scheduler for HeartRunnable through postDelayed and removeCallbacks; it
	 * handles no messages of its own.
	 */
	private Handler heartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

	/**
	 * what 0 shows the offline label and what 1 shows the password-error label; both then go
	 * through offLine.
	 */
	private Handler offlineHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				status_item.setText(getStringText(R.string.status_offline_lable));
				offLine();
			} else if (msg.what == 1) {
				status_item.setText(getStringText(R.string.status_err_pwd_lable));
				offLine();
			}
		};
	};
	private PopupWindow editWindow;

	/**
	 * Runs after IotManager reports a non-negative send result. arg1 is the view id that onClick
	 * passed as send_id. onClick picks the frame from the current flag and this handler flips that
	 * flag, so the flags only change once the send succeeded.
	 */
	private Handler eventHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event_id = msg.arg1;
			if (event_id == R.id.close_item) {
				if (!isOpen) {
					isOpen = true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item
							.setImageResource(R.drawable.wifi_lamp_top_icon);
				} else {
					isOpen = false;
					close_item.setImageResource(R.drawable.wifi_heater_on);
					top_img_item
							.setImageResource(R.drawable.wifi_lamp_top_grey);
				}
			} else if (event_id == R.id.lamp_light_mode_item) {

				if (!isLightOnoff) {
					isLightOnoff = true;
					lamp_light_mode_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
				} else {
					isLightOnoff = false;
					lamp_light_mode_item
							.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
			} else if (event_id == R.id.lamp_30sec_set_item) {

				// Switching the 30-second option on also shows the lamp as on and clears any timer
				// display. The done button in the time popup does the reverse and greys this
				// option.
				if (!is30SecOnoff) {
					is30SecOnoff = true;
					lamp_30sec_set_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
					isOpen = true;
					close_item.setImageResource(R.drawable.wifi_heater_off);
					top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
					lamp_timeset_item
					.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					hour=0;
					minute=0;
					lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
				} else {
					is30SecOnoff = false;
					lamp_30sec_set_item
							.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				}
			} else if (event_id == R.id.lamp_timeset_item) {

				showTimeSetWindow();

			} else if (event_id == R.id.mode_item) {
				// Follows the same cycle as onClick's frames (-1 to 0 to 1 to 2, then back to 0)
				// and moves the brightness seekbar to a fixed position for each mode.
				if (curMode == -1) {
					curMode = 0;
					seekbar_item.setProgress(0);
				} else if (curMode == 0) {
					curMode = 1;
					seekbar_item.setProgress(88);
				} else if (curMode == 1) {
					curMode = 2;
					seekbar_item.setProgress(126);
				} else if (curMode == 2) {
					curMode = 0;
					seekbar_item.setProgress(0);
				}
				showModeView();

				curSeason = -1;
				showSeasonView();

				isOpen = true;
				close_item.setImageResource(R.drawable.wifi_heater_off);
				top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
			} else if (event_id == R.id.season_item) {
				// Cycles -1 to 0 to 1 to 2 to 3, then back to 0, in step with the chun, xia, qiu,
				// dong, chun frames onClick sent, and moves the source dial, seekbar and label the
				// same way recvHandler does.
				if (curSeason == -1) {
					curSeason = 0;
					final int c = 5000;
					int progress = (int) ((c - 3000) / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(c + "k");
				} else if (curSeason == 0) {
					curSeason = 1;
					final int c = 6500;
					sourceview_item.setBigDialDegrees(302);
					source_seekbar_item.setProgress(302);
					prgoress_source_text_item.setText(c + "k");
				} else if (curSeason == 1) {
					curSeason = 2;
					final int c = 4000;
					int progress = (int) ((c - 3000) / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(c + "k");
				} else if (curSeason == 2) {
					curSeason = 3;
					final int c = 3000;
					int progress = (int) ((c - 3000) / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(c + "k");
				} else if (curSeason == 3) {
					curSeason = 0;
					final int c = 5000;
					int progress = (int) ((c - 3000) / 11.59);
					sourceview_item.setBigDialDegrees(progress);
					source_seekbar_item.setProgress(progress);
					prgoress_source_text_item.setText(c + "k");
				}
				curMode = -1;
				showModeView();
				showSeasonView();

				isOpen = true;
				close_item.setImageResource(R.drawable.wifi_heater_off);
				top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
			}

		};
	};
	/**
	 * Delayed retry posted by onLiveStatus when a login fails during a network change; clearing
	 * isNetworkChange first means a second failure goes offline instead of retrying again.
	 */
	private Handler onReLoginHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isNetworkChange = false;
			status_item.setText(getStringText(R.string.status_connecting_lable));
			iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		};
	};
	/**
	 * Posted 1 second after a successful login in onLiveStatus.
	 */
	private Handler onlineHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			status_item.setText(getStringText(R.string.status_online_lable));
		};
	};

	/**
	 * Views are bound and the model is read before login, because login outcomes come back through
	 * callbacks that use both. isFrist is set before the receiver is registered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_lampcontrol_screen);
		initActivity();
		initSettingHeaderView();
		titleItem.setBackgroundResource(R.drawable.cyz_logo);
		model = (DeviceModel) getIntent().getSerializableExtra("model");
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
		isFrist = true;
		netWorkChangeReveiver = new NetWorkChangeReveiver();
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(netWorkChangeReveiver, filter);
	}

	/**
	 * Cancels the scheduled runnable and any pending relogin messages before exit, so none of them
	 * fires against a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		mHandler.removeMessages(2);
		onReLoginHandler.removeMessages(0);
		iotManager.exit(model.getDid(), deviceHandle, this);
		unregisterReceiver(netWorkChangeReveiver);
	}

	/**
	 * Any RESULT_OK from the screen opened by function() closes this screen as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	/**
	 * Header action that opens SetWifiActivity for the same device with request code 1.
	 */
	@Override
	protected void function() {

		Intent intent = new Intent(this, SetWifiActivity.class);
		intent.putExtra("model", model);
		startActivityForResult(intent, 1);

	}

	private void initActivity() {
		prgoress_source_text_item = (TextView) findViewById(R.id.prgoress_source_text_item);
		close_item = (ImageView) findViewById(R.id.close_item);
		status_item = (TextView) findViewById(R.id.status_item);
		seekbar_item = (SeekBar) findViewById(R.id.seekbar_item);
		lamp_light_mode_item = (TextView) findViewById(R.id.lamp_light_mode_item);
		lamp_timeset_item = (TextView) findViewById(R.id.lamp_timeset_item);
		lamp_30sec_set_item = (TextView) findViewById(R.id.lamp_30sec_set_item);
		sourceview_item = (SourceView) findViewById(R.id.sourceview_item);
		source_seekbar_item = (SeekBar) findViewById(R.id.source_seekbar_item);
		close_item = (ImageView) findViewById(R.id.close_item);
		mode_item = (TextView) findViewById(R.id.mode_item);
		season_item = (TextView) findViewById(R.id.season_item);
		top_img_item = (ImageView) findViewById(R.id.top_img_item);
		// While offline, any movement snaps the bar back to 0. On release it sends progress plus 2
		// in byte 2; for example, 48 is sent as 50.
		seekbar_item.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (online == 0) {
					seekbar_item.setProgress(0);
				} else {
					progress_set[2] = (byte) (seekBar.getProgress() + 2);
					byte[] data = serialCmd(progress_set);
					iotManager.sendCmd(model.getDid(), data,
							R.id.seekbar_item);

					isOpen = true;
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
				if (online == 0) {
					seekbar_item.setProgress(0);
				}
			}
		});
		// onProgressChanged stores the rounded fraction and moves the dial live; the frame is only
		// sent when the touch ends.
		source_seekbar_item
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (online == 0) {
							source_seekbar_item.setProgress(0);
						} else {
							// The bar snaps to the rounded fraction. For example, progress 150
							// gives 0.4966, rounded to 0.50, so arg1 is 151.
							int arg1 = (int) (wy_progress * 302);
							source_seekbar_item.setProgress(arg1);

							sourceview_item.setBigDialDegrees(arg1);

							int d = (int) (3000 + (arg1 * 11.59));
							if (d > 6500)
								d = 6500;
							prgoress_source_text_item.setText(d + "k");

							curMode = -1;
							curSeason = -1;
							showModeView();
							showSeasonView();

							isOpen = true;
							close_item.setImageResource(R.drawable.wifi_heater_off);
							top_img_item.setImageResource(R.drawable.wifi_lamp_top_icon);
							// Splits 128 between the two bytes: 0.50 gives 64 and 64, and 1.00
							// gives 128 and 0.
							int b = (int) (wy_progress * 128);
							int h = 128 - b;
							wy[3] = (byte) b;
							wy[4] = (byte) h;
							byte[] data = serialCmd(wy);
							iotManager.sendCmd(model.getDid(), data,
									R.id.source_seekbar_item);
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (online == 0) {

							source_seekbar_item.setProgress(0);

						} else {
							// Worked example: progress 302 gives 1.00, and 100 gives 0.331,
							// rounded to 0.33.
							wy_progress = (progress / 302.0);
							BigDecimal b = new BigDecimal(wy_progress); // 将double值转成高精度的BigDecimal
							wy_progress = b.setScale(2, BigDecimal.ROUND_HALF_UP)
									.doubleValue();

							int d = (int) (3000 + (progress * 11.59));
							sourceview_item.setBigDialDegrees(progress);
							if (d > 6500)
								d = 6500;
							prgoress_source_text_item.setText(d + "k");

						}
					}
				});
		close_item.setOnClickListener(this);
		lamp_light_mode_item.setOnClickListener(this);
		lamp_timeset_item.setOnClickListener(this);
		lamp_30sec_set_item.setOnClickListener(this);
		mode_item.setOnClickListener(this);
		season_item.setOnClickListener(this);
	}

	/**
	 * Only sends frames; the on-screen state changes in eventHandler once the send succeeds. All
	 * taps are ignored while online is 0.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (online != 0) {
			if (id == R.id.close_item) {
				if (!isOpen) {
					byte[] data = serialCmd(on);
					iotManager.sendCmd(model.getDid(), data, R.id.close_item);
				} else {
					byte[] data = serialCmd(off);
					iotManager.sendCmd(model.getDid(), data, R.id.close_item);
				}
			} else if (id == R.id.lamp_light_mode_item) {
				if (!isLightOnoff) {
					byte[] data = serialCmd(light_on);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_light_mode_item);
				} else {
					byte[] data = serialCmd(light_off);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_light_mode_item);
				}
			} else if (id == R.id.mode_item) {

				if (curMode == -1) {
					byte[] data = serialCmd(xyd);
					iotManager.sendCmd(model.getDid(), data, R.id.mode_item);
				} else if (curMode == 0) {
					byte[] data = serialCmd(jc);
					iotManager.sendCmd(model.getDid(), data, R.id.mode_item);
				} else if (curMode == 1) {
					byte[] data = serialCmd(hk);
					iotManager.sendCmd(model.getDid(), data, R.id.mode_item);
				} else if (curMode == 2) {
					byte[] data = serialCmd(xyd);
					iotManager.sendCmd(model.getDid(), data, R.id.mode_item);
				}
			} else if (id == R.id.lamp_timeset_item) {
				// The timer can only be requested while the lamp shows as on; a successful send
				// opens the time popup through eventHandler.
				if(isOpen)
				{
					byte[] data = serialCmd(time_set);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_timeset_item);
				}
			} else if (id == R.id.lamp_30sec_set_item) {
				if (!is30SecOnoff) {
					byte[] data = serialCmd(time_30sec_ok);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_30sec_set_item);
				} else {
					byte[] data = serialCmd(time_30sec_cancel);
					iotManager.sendCmd(model.getDid(), data,
							R.id.lamp_30sec_set_item);
				}
			} else if (id == R.id.season_item) {

				if (curSeason == -1) {
					byte[] data = serialCmd(chun);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				} else if (curSeason == 0) {
					byte[] data = serialCmd(xia);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				} else if (curSeason == 1) {
					byte[] data = serialCmd(qiu);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				} else if (curSeason == 2) {
					byte[] data = serialCmd(dong);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				} else if (curSeason == 3) {
					byte[] data = serialCmd(chun);
					iotManager.sendCmd(model.getDid(), data, R.id.season_item);
				}
			}
		}
	}

	/**
	 * -1 shows the first mode's label on a grey background, so the button always names what the
	 * next tap selects.
	 */
	private void showModeView() {
		if (curMode == 0) {
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			mode_item.setText(getStringText(R.string.wifi_lamp_xyd_label));
		}
		if (curMode == 1) {
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			mode_item.setText(getStringText(R.string.wifi_lamp_jc_label));
		}
		if (curMode == 2) {
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			mode_item.setText(getStringText(R.string.wifi_lamp_hk_label));
		}
		if (curMode == -1) {
			mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey);
			mode_item.setText(getStringText(R.string.wifi_lamp_xyd_label));
		}
	}

	/**
	 * -1 shows the first season's label on grey, matching the chun frame that the next tap sends.
	 */
	private void showSeasonView() {
		if (curSeason == 0) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_chun_lable));
		} else if (curSeason == 1) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_xia_lable));
		} else if (curSeason == 2) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_qiu_lable));
		} else if (curSeason == 3) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_orager);
			season_item.setText(getStringText(R.string.wifi_lamp_dong_lable));
		} else if (curSeason == -1) {
			season_item.setBackgroundResource(R.drawable.wifi_lamp_grey);
			season_item.setText(getStringText(R.string.wifi_lamp_chun_lable));
		}
	}

	/**
	 * Builds a new popup on each call. The wheels start at the current hour and minute, and
	 * hour_item and min_item are replaced, so recvHandler updates the latest pair.
	 */
	private void showTimeSetWindow() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.wifi_led_time_set_window, null);
		TextView cancel_item = (TextView) view.findViewById(R.id.cancel_item);
		TextView done_item = (TextView) view.findViewById(R.id.done_item);
		hour_item = (WheelView) view
				.findViewById(R.id.hour_item);
		min_item = (WheelView) view
				.findViewById(R.id.min_item);

		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23);
		hourAdapter.setLabel(" " + getStringText(R.string.wifi_led_hour_lable));
		hourAdapter.setTextColor(getResources().getColor(R.color.color_black));
		hourAdapter.setTextSize(26);
		hour_item.setViewAdapter(hourAdapter);
		hour_item.setCyclic(true);
		hour_item.setCurrentItem(hour);

		NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59);
		minAdapter.setLabel(" " + getStringText(R.string.wifi_led_min_lable));
		minAdapter.setTextColor(getResources().getColor(R.color.color_black));
		minAdapter.setTextSize(26);
		min_item.setViewAdapter(minAdapter);
		min_item.setCyclic(true);
		min_item.setCurrentItem(minute);

		editWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		editWindow.setFocusable(true);
		editWindow.setOutsideTouchable(true);
		editWindow.setBackgroundDrawable(new ColorDrawable(0));
		editWindow.showAtLocation(lamp_timeset_item, Gravity.BOTTOM, 0, 0);
		cancel_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editWindow.isShowing()) {
					editWindow.dismiss();
				}
				// Cancel resets the timer and the label right away without waiting for a reply.
				hour = 0;
				minute = 0;
				byte[] data = serialCmd(time_cancel);
				iotManager
						.sendCmd(model.getDid(), data, R.id.cancel_item);
				lamp_timeset_item
						.setBackgroundResource(R.drawable.wifi_lamp_grey1);
				lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
			}
		});
		done_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hour = hour_item.getCurrentItem();
				minute = min_item.getCurrentItem();

				// 00:00 is rejected with a toast and the popup stays open.
				if (hour == 0 && minute == 0) {
					showToast(getStringText(R.string.wifi_led_timeset_toast));
				} else {
					if (editWindow.isShowing()) {
						editWindow.dismiss();
					}
					
					// Hour and minute go into bytes 5 and 6, while status payloads report them in
					// byte 2's low bits and byte 3.
					time_ok[5] = (byte) hour;
					time_ok[6] = (byte) minute;
					
					byte[] data = serialCmd(time_ok);
					iotManager
							.sendCmd(model.getDid(), data, R.id.done_item);
					lamp_timeset_item
							.setBackgroundResource(R.drawable.wifi_lamp_orager);
					lamp_30sec_set_item
					.setBackgroundResource(R.drawable.wifi_lamp_grey1);
					lamp_timeset_item.setText(formatNum(hour) + ":"
							+ formatNum(minute));
				}

			}
		});
	}

	/**
	 * Resets every control and state flag to its default without touching the connection or
	 * online; reloginHandle and offLine both use it.
	 */
	private void offline() {
		isOpen = false;
		seekbar_item.setProgress(0);
		source_seekbar_item.setProgress(0);
		sourceview_item.setBigDialDegrees(0);
		prgoress_source_text_item.setText("3000k");
		close_item.setImageResource(R.drawable.wifi_heater_on);
		lamp_timeset_item.setText(getStringText(R.string.wifi_lamp_time_set_lable));
		lamp_timeset_item
				.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		isLightOnoff = false;
		lamp_light_mode_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		is30SecOnoff = false;
		lamp_30sec_set_item.setBackgroundResource(R.drawable.wifi_lamp_grey1);
		top_img_item.setImageResource(R.drawable.wifi_lamp_top_grey);
		curMode = -1;
		curSeason = -1;
		showModeView();
		showSeasonView();
		hour = 0;
		minute = 0;
	}

	/**
	 * Stops the scheduled runnable, tells IotManager the device is offline, sets online to 0 and
	 * then resets the UI.
	 */
	private void offLine() {
		heartHandler.removeCallbacks(heartRunnable);
		heartHandler.removeMessages(1);
		iotManager.offline(model.getDid(), deviceHandle);
		online = 0;
		offline();
	}

	/**
	 * Checks in this order: no network connected, then a non-negative handle (logged in), then
	 * -200 (password error), then a failure during a network change (retry in 5 seconds), and
	 * otherwise plain offline.
	 */
	@Override
	public void onLiveStatus(int device_handler) {
		deviceHandle = device_handler;
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mobileNet = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifiNet = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
			mHandler.sendEmptyMessage(0);
		} else if (device_handler >= 0) {
			DBLog.sysout("------------登录成功-----------------");
			online = 1;
			onlineHandler.sendEmptyMessageDelayed(0, 1000);
			heartHandler.removeCallbacks(heartRunnable);
			// After a network change the first run of HeartRunnable waits 3 seconds instead of 1.
			if (isNetworkChange) {
				heartHandler.postDelayed(heartRunnable, 3000);
			} else {
				heartHandler.postDelayed(heartRunnable, 1000);
			}
			isNetworkChange = false;
		} else if (device_handler == -200) {
			offlineHandler.sendEmptyMessage(1);
		} else if (isNetworkChange) {
			onReLoginHandler.sendEmptyMessageDelayed(0, 5000);
		} else {
			status_item.setText(getStringText(R.string.status_offline_lable));
			offLine();
		}
	}

	/**
	 * sendCmdResult handles error codes first; only non-negative results are forwarded to
	 * eventHandler with send_id as arg1.
	 */
	@Override
	public void clickEvent(int cmd_result, int send_id) {
		sendCmdResult(cmd_result);
		if (cmd_result >= 0) {
			Message msg = eventHandler.obtainMessage(0, send_id, send_id);
			eventHandler.sendMessage(msg);
		}
	}

	/**
	 * Marks the screen offline, logs out, waits one second on the calling thread and logs in
	 * again.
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
	 * Reads four 2-byte values (start, cmd, len, end) at offsets 0, 2, 4 and 6, then skips 18 more
	 * bytes, so the payload starts at offset 24. Everything is ignored while online is 0.
	 */
	@Override
	public void recvData(byte[] recData) {
		if (online != 0) {
			int index = 0;
			byte[] param = new byte[2];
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

			index += (2 + 16);

			DBLog.sysout("start == " + Integer.toHexString(start));
			DBLog.sysout("cmd == " + Integer.toHexString(cmd));
			DBLog.sysout("len == " + Integer.toHexString(len));
			DBLog.sysout("end == " + Integer.toHexString(end));
			// A frame whose start or end value does not match START and END is dropped before any
			// command handling.
			if (!(start == START && end == END)) {
				return;
			}
			// For cmd 0x10d, 0x101 and 0x106, a negative first payload byte takes the screen
			// offline. For 0x101, -2 shows the password error instead.
			if (cmd == 0x10d)// 设备主动退出
			{
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				DBLog.sysout("params == " + params[0]);
				if (params[0] < 0) {
					offlineHandler.sendEmptyMessage(0);
				}
			} else if (cmd == 0x101)// 登录
			{
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				DBLog.sysout("params == " + params[0]);
				if (params[0] == -2) {
					offlineHandler.sendEmptyMessage(1);
				} else if (params[0] < 0) {
					offlineHandler.sendEmptyMessage(0);
				}
			} else if (cmd == 0x106)// 心跳
			{
				byte[] params = new byte[1];
				System.arraycopy(recData, index, params, 0, 1);
				DBLog.sysout("params == " + params[0]);
				if (params[0] < 0) {
					offlineHandler.sendEmptyMessage(0);
				}
			}

			// Only 8-byte payloads of cmd 0x107 or 0x108 are passed on; each message gets its own
			// new params array.
			if (len == 8) {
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

	/**
	 * isNetworkChange is set by the receiver while a reconnect is pending and cleared by login
	 * outcomes. isConnection stops repeat broadcasts from restarting the reconnect until
	 * mHandler's what 2 clears it.
	 */
	private boolean isNetworkChange = false;
	private boolean isConnection = false;
	private Object broadcastLock = new Object();
	private NetWorkChangeReveiver netWorkChangeReveiver;

	/**
	 * Sends heartCmd once and then reschedules itself every 20 seconds until offLine or onDestroy
	 * removes it.
	 */
	private class HeartRunnable implements Runnable {
		@Override
		public void run() {
			byte[] buffer = heartCmd();
			iotManager.sendHeartCmd(model.getDid(), buffer, 123456789);
			DBLog.sysout("-------发心跳--------");
			heartHandler.postDelayed(heartRunnable, 20 * 1000);
		}
	}

	/**
	 * what 0 means no network; what 2 runs 3 seconds after a switch to Wi-Fi or mobile. It takes
	 * the screen offline, allows the next switch and logs in again.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				online = 0;
				status_item
						.setText(getStringText(R.string.status_no_net_lable));
				offLine();
			} else if (msg.what == 2) {
				DBLog.sysout("----------重新登录---------------");
				offLine();
				isConnection = false;
				status_item.setText(getStringText(R.string.status_connecting_lable));
				iotManager.login(model.getDid(),
						getLoginByte(model.getPasswd()));
			}
		};
	};

	public class NetWorkChangeReveiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The lock serializes broadcasts so the isFrist and isConnection checks and updates
			// are not interleaved.
			synchronized (broadcastLock) {
				if (isFrist) {
					isFrist = false;
				} else {
					connectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					mobileNet = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiNet = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Wi-Fi is checked before mobile; both branches start the same delayed
					// reconnect, and only the first broadcast after a loss does so.
					if (wifiNet.isConnected()) {
						if (isConnection == false) {
							DBLog.sysout("---------UI切换网络WIFI—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item
									.setText(getStringText(R.string.status_connecting_lable));
							mHandler.sendEmptyMessageDelayed(2, 3000);
							isNetworkChange = true;
						}

					} else if (mobileNet != null && mobileNet.isConnected()) {
						if (isConnection == false) {
							DBLog.sysout("---------UI切换网络4G—---------");
							isConnection = true;
							iotManager.networkChange();
							status_item
									.setText(getStringText(R.string.status_connecting_lable));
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
	 * Maps the listed NDT_API error codes to offlineHandler what 0, except
	 * NDT_ERROR_SendToRunning, which is ignored. Any other value, including a non-negative one,
	 * leaves the screen unchanged.
	 */
	private void sendCmdResult(int cmd_result) {
		if (cmd_result == NDT_API.NDT_ERROR_NotInitialized) {
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_InvalidDataOrSize) {
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_InvalidDID) {
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_InvalidInitString) {
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_MemoryAllocFailed) {
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_HostResolveFailed) {
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_SendToRunning) {
			// -19 不处理
		} else if (cmd_result == NDT_API.NDT_ERROR_NoAckFromCS) {
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_ExceedMaxDeviceHandle) {
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_DeviceNotOnRecv) {
			
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_NoAckFromDevice) {
			
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_NoAckFromPushServer) {
			
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_NoPushServerKnowDevice) {
			
			offlineHandler.sendEmptyMessage(0);
		} else if (cmd_result == NDT_API.NDT_ERROR_UserBreak) {
			
			offlineHandler.sendEmptyMessage(0);
		}
	}

}
