/*
 * Lets the user pick or type a Wi-Fi network name and password and sends them to one device
 * through the shared IotManager, then closes once the device is reported as configured. onCreate
 * builds a list of scanned networks sorted by signal, which the name field opens as a picker
 * dialog. The config button checks the input, shows a progress dialog and sends the command.
 * Results arrive through the IotDataChangeListener callbacks, which post to the Handler, and the
 * Handler hides the dialog, shows a toast and on success finishes with RESULT_OK. The listener is
 * registered in onCreate and must be removed in onDestroy.
 */
package com.zalravo.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalravo.R;
import com.zalravo.adapter.WifiAdapter;
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.model.WifiModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SetWifiActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, IotManager.IotDataChangeListener {
	/**
	 * Fetched again in initNetWorkParam, so both paths use the system Wi-Fi service.
	 */
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private List<ScanResult> mWifiList;
	private List<WifiConfiguration> mWifiConfiguration;
	/**
	 * Filled once in onCreate and shared with wifiAdapter, so dialog positions index straight into
	 * this sorted list.
	 */
	private List<WifiModel> listData = new ArrayList<WifiModel>();
	private EditText mEditText_wifi_name_item;
	private EditText mEditText_wifi_pwd_item;
	private CheckBox mCheckBox_password_enable;
	private Button mButton_config_btn;
	/**
	 * Device id from the model extra; every command this screen sends goes to this device.
	 */
	private String did;
	private IotManager iotManager;
	private WifiAdapter wifiAdapter;
	private void initActivity(){
		mEditText_wifi_name_item=(EditText) findViewById(R.id.wifi_name_item);
		mEditText_wifi_pwd_item =(EditText) findViewById(R.id.wifi_pwd_item);
		mCheckBox_password_enable=(CheckBox) findViewById(R.id.password_enable);
		mButton_config_btn =(Button) findViewById(R.id.config_btn);
		mEditText_wifi_name_item.setOnClickListener(this);
		mCheckBox_password_enable.setOnCheckedChangeListener(this);
		mButton_config_btn.setOnClickListener(this);
		
	}
	/**
	 * Checked shows the password as plain text; unchecked masks it again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean paramBoolean) {
		if(paramCompoundButton.getId()==R.id.password_enable){
			if(paramBoolean){
				mEditText_wifi_pwd_item.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				mEditText_wifi_pwd_item.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_config_scree);
		initSettingHeaderView();
		setTitleText(getStringText(R.string.wifi_config_title));
		this.setting_item.setVisibility(View.GONE);
		initActivity();
		model=(DeviceModel)this.getIntent().getSerializableExtra("model");
		did = model.getDid();
		iotManager = IotManager.getIotManager(getApplicationContext());
		iotManager.registerListener(this);
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
		// startScan runs in the background, so the results read next are whatever the system
		// already holds, which may be stale or empty; the list is not refreshed when the scan
		// ends.
		mWifiManager.startScan();
		mWifiList = mWifiManager.getScanResults();
		mWifiConfiguration =mWifiManager.getConfiguredNetworks();
		for(int i=0;i<mWifiList.size();i++){
			 ScanResult s=mWifiList.get(i);
			WifiModel model=new WifiModel();
			model.setName(s.SSID);
			// Maps the raw RSSI in dBm onto a 0 to 99 scale, so networks can be compared with each
			// other.
			int level= WifiManager.calculateSignalLevel(s.level,100);
			model.setStrong(level);
			listData.add(model);
		}
		// Sorts strongest first by comparing rhs with lhs: strengths 35, 80, 60 come out as 80,
		// 60, 35.
		Collections.sort(listData, new Comparator<WifiModel>() {

			@Override
			public int compare(WifiModel lhs, WifiModel rhs) {
				Integer a1=lhs.getStrong();
				Integer a2=rhs.getStrong();
				return a2.compareTo(a1);
			}
		});
		// Built after sorting, so the picker shows the sorted order.
		wifiAdapter=new WifiAdapter(this, listData);	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerListener in onCreate; without it the manager would keep calling back
		// into a destroyed activity.
		iotManager.unRegisterListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any screen this one starts that returns RESULT_OK also closes this one.
		if(resultCode == RESULT_OK)
			finish();
	}

	/**
	 * Both failure paths end here. A negative what means failure and keeps the screen open; any
	 * other value means success, so the screen closes with RESULT_OK.
	 */
	private Handler handler = new Handler()
    {
    	public void handleMessage(Message msg)
        {
    		super.handleMessage(msg);
    		hideProgressDialog();
    		if(msg.what < 0){
    			showToast(getStringText(R.string.wifi_config_toast4));
    		}else{
    			showToast(getStringText(R.string.wifi_config_toast5));
    			setResult(RESULT_OK);
				finish();
    		}  		   		
        }
    };
	
	/**
	 * Prefills the name field with the SSID of the current Wi-Fi connection, or clears it when
	 * Wi-Fi is not connected.
	 */
	private void initNetWorkParam(){
		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);		
		if(isWiFiActive(getApplicationContext())){
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
	        String mConnectedSsid= wifiInfo.getSSID();
	       
	        int iLen = mConnectedSsid.length();
			// An empty SSID returns early and leaves whatever text the field already had.
			if( 0 == iLen) //SSID is empty
				return;
			
			// getSSID wraps UTF-8 names in double quotes; "\"HomeNet\"" has length 9 and
			// substring(1, 8) gives HomeNet.
			if(mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\""))
			{
				mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);			

			}
	       
			mEditText_wifi_name_item.setText( mConnectedSsid);	
		}
		else{
			mEditText_wifi_name_item.setText("");	
		}
		
		
		
		
	}
	/**
	 * Returns true only when some network whose type name is "WIFI" is connected; a missing
	 * connectivity service or a null network array gives false.
	 */
	public static boolean isWiFiActive(Context inContext) {      
          Context context = inContext.getApplicationContext();  
          ConnectivityManager connectivity = (ConnectivityManager) context  
                         .getSystemService(Context.CONNECTIVITY_SERVICE);  
          if (connectivity != null) {  
              NetworkInfo[] info = connectivity.getAllNetworkInfo();  
              if (info != null) {  
                  for (int i = 0; i < info.length; i++) {  
                      if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {  
                          return true;  
                      }  
                  }  
              }  
          }  
          return false;  
    }  
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_name_item:
			showSearchCameraResult();
			break;
		case R.id.config_btn:			
			String name = mEditText_wifi_name_item.getText().toString();
			String pwd = mEditText_wifi_pwd_item.getText().toString();
			if (TextUtils.isEmpty(name)) {
				showToast(getStringText(R.string.wifi_config_selected_lable));
				return;
			}
			// Both limits count bytes in the default charset, not characters, so 12 characters
			// that each take 3 bytes (36 bytes) are rejected. An empty password passes.
			if (name.getBytes().length > 32) {
				showToast(getStringText(R.string.wifi_config_toast1));
				return;
			}
			if (pwd.getBytes().length > 32) {
				showToast(getStringText(R.string.wifi_config_toast2));
				return;
			}
			showProgressDialog(getStringText(R.string.wifi_config_toast3));
			byte[] buffer = setWifiCmd(name.getBytes(),pwd.getBytes());
			// Tags the send with the button id; clickEvent only forwards events with this tag to
			// the Handler.
			iotManager.sendCmd(did, buffer, R.id.config_btn);
			break;
		default:
			break;
		}
	}
	
	private void showSearchCameraResult(){   
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getStringText(R.string.wifi_config_selected_lable));
		dialog.setCancelable(true);
		dialog.setAdapter(wifiAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// wifiAdapter is built on listData, so which is an index into the sorted scan
				// list.
				WifiModel model = (WifiModel) wifiAdapter.getItem(which);
				mEditText_wifi_name_item.setText(model.getName());
			}
		});
		dialog.show();
	}

	@Override
	public void recvData(byte[] data) {
		// Fixed layout: four 2-byte fields at offsets 0, 2, 4 and 6, then the 16-byte password
		// field, so the status byte sits at offset 24, as in every other reply.
		int offset = 0;
		int bits = 0;
		byte[] temp = new byte[2];
		System.arraycopy(data, offset, temp, bits, 2);
		short nStartId = bytesToShort(temp);
		offset += 2;
		System.arraycopy(data, offset, temp, bits, 2);
		short nSign = bytesToShort(temp);
		offset += 2;
		System.arraycopy(data, offset, temp, bits, 2);
		@SuppressWarnings("unused")
		short nPackId = bytesToShort(temp);
		offset += 2;
		System.arraycopy(data, offset, temp, bits, 2);
		short nEndId = bytesToShort(temp);
		offset += 2 + 16;
		
		// Only a reply framed by START and END and carrying CMD_SET_WIFI is looked at. A negative
		// status byte reports failure; a non-negative one sends nothing from here.
		if(nStartId == START && nEndId == END && nSign == CMD_SET_WIFI){
			byte[] temp0 = new byte[1];
			System.arraycopy(data, offset, temp0, 0, 1);
			System.out.println("params == "+ temp0[0]);
			if(temp0[0] < 0){
				handler.sendEmptyMessage(-1);
			}	
		}
	}

	@Override
	public void clickEvent(int handle, int cmd) {
		// The handle becomes msg.what, so a negative handle is shown as failure and any other
		// value closes the screen as success.
		if(cmd == R.id.config_btn)
			handler.sendEmptyMessage(handle);
		
	}

	@Override
	public void onLiveStatus(int handle) {
		
	}

	@Override
	public void reLogin() {
		
	}
}
