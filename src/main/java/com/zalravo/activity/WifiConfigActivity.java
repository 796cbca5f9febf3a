/*
 * Lets the user send a Wi-Fi name and password to a device using EspTouch. On create it turns the
 * last scan results into name and strength models, sorted strongest first, which fill a picker
 * dialog opened by tapping the name field. If Wi-Fi is connected, it also prefills that field with
 * the connected network's name. The config button hands the name, password and current access
 * point BSSID to an AsyncTask that runs EspTouch off the UI thread behind a progress dialog. On
 * success it opens DeviceSearchActivity and closes itself.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.zalravo.R;
import com.zalravo.adapter.WifiAdapter;
import com.zalravo.model.WifiModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class WifiConfigActivity extends BaseActivity implements
	View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private EditText mEditText_wifi_name_item;
    private EditText mEditText_wifi_pwd_item;
    private CheckBox mCheckBox_password_enable;
    private Button mButton_config_btn;
    private WifiManager mWifiManager;

    private WifiInfo mWifiInfo;
	private List<ScanResult> mWifiList;
	private List<WifiConfiguration> mWifiConfiguration;
	private int type;
	/**
	 * Filled once in onCreate and handed to wifiAdapter, so the picker's row order is this list's
	 * order after sorting.
	 */
	private List<WifiModel> listData = new ArrayList<WifiModel>();
	private WifiAdapter wifiAdapter;
	
    private void initActivity() {
        mEditText_wifi_name_item = (EditText) findViewById(R.id.wifi_name_item);
        mEditText_wifi_pwd_item = (EditText) findViewById(R.id.wifi_pwd_item);
        mCheckBox_password_enable = (CheckBox) findViewById(R.id.password_enable);
        mButton_config_btn = (Button) findViewById(R.id.config_btn);
        mEditText_wifi_name_item.setOnClickListener(this);
        mCheckBox_password_enable.setOnCheckedChangeListener(this);
        mButton_config_btn.setOnClickListener(this);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
    	if (arg0.getId()==R.id.password_enable)
		{
    		// When checked, the password shows as plain text; when unchecked, it is masked again.
    		if (arg1)
    		{
    			mEditText_wifi_pwd_item.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); 
    		}else{
    			mEditText_wifi_pwd_item.setTransformationMethod(PasswordTransformationMethod.getInstance()); 
    		}
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.wifi_config_scree);
    	initSettingHeaderView();
    	setting_item.setVisibility(View.GONE);
    	type = getIntent().getIntExtra("type", 0);
    	setTitleText(getStringText(R.string.dev_config_wifi_lable));
    	initActivity();
    	
    	mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();// 获取当前的无线网络连接信息
	// startScan only asks for a scan, so getScanResults just below returns whatever results are
	// cached, which may come from an earlier scan.
	mWifiManager.startScan();
	mWifiList = mWifiManager.getScanResults();// 获取搜索到的wifi列表
	mWifiConfiguration = mWifiManager.getConfiguredNetworks();
	
	for (int i = 0; i < mWifiList.size(); i++) 
	{
    	ScanResult s = mWifiList.get(i);
    	WifiModel model = new WifiModel();
    	model.setName(s.SSID);
    	// Maps the RSSI in dBm to a level from 0 to 99, so stronger signals get higher numbers
    	// that the sort below can compare.
    	int level = WifiManager.calculateSignalLevel(s.level,100);
    	model.setStrong(level);
    	listData.add(model);
    }
	
	// strongest signal first
	Collections.sort(listData, new Comparator<WifiModel>() {
		@Override
		public int compare(WifiModel arg0, WifiModel arg1) {
			Integer a1 = arg0.getStrong();
			Integer a2 = arg1.getStrong();
			// Comparing a2 to a1 reverses the natural order, so a network at level 80 is listed
			// before one at 45; Collections.sort is stable, so equal levels keep their scan order.
			return a2.compareTo(a1);
		}
	});
	
	wifiAdapter = new WifiAdapter(this, listData);
	// Must run after initActivity, because it writes into the name EditText that initActivity
	// looks up.
	initNetWorkParam();
}
    
    @Override
    protected void onDestroy() 
	{
		super.onDestroy();
	}
    
    private void initNetWorkParam()
    {
    	
    	mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	if (isWiFiActive(getApplicationContext()))
    	{
    		WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
    		String mConnectedSsid = WifiInfo1.getSSID();
        	int networkId = WifiInfo1.getNetworkId();
        	
        	List<WifiConfiguration> netConfList = mWifiManager.getConfiguredNetworks();
            for (WifiConfiguration wificonf : netConfList) 
             {
            	 // Replaces the name from WifiInfo with the SSID stored in the matching saved
            	 // configuration; if no saved network ID matches, the WifiInfo name is kept.
            	 if (wificonf.networkId == networkId) {
            		 mConnectedSsid = wificonf.SSID;
            		 break;
            	 }
             }
    		
        	
        	int iLen = mConnectedSsid.length();
        	
        	// An empty SSID leaves the name field untouched instead of clearing it.
        	if (0 == iLen)
        	{
        		return;
        	}
        	
        	// strip the surrounding quotes of a configured SSID
        	if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\""))
        	{
        		// For example, "\"Home\"" has length 6, and substring(1, 5) gives Home.
        		mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
        	}
            
            mEditText_wifi_name_item.setText(mConnectedSsid);
    	}else
    	{
    		// When Wi-Fi is not connected the field is cleared, so the user must pick a network
    		// from the dialog.
    		mEditText_wifi_name_item.setText("");
    	}
    }
    
    /**
     * Returns true as soon as any network whose type name is "WIFI" reports connected; it returns
     * false if the connectivity service or its info array is null.
     */
    public static boolean isWiFiActive(Context inContext) 
    {
        Context context = inContext.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) 
        {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
            {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) 
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) 
    {
    	int id = v.getId();
    	
    	if (id == R.id.wifi_name_item)
    	{
    		showSearchCameraResult();
    	}else if (id == R.id.config_btn)
    	{
    		String ssid = mEditText_wifi_name_item.getText().toString();
    		String passwd = mEditText_wifi_pwd_item.getText().toString();
    		// An empty name stops the flow with a toast; an empty password is still sent.
    		if (TextUtils.isEmpty(ssid))
    		{
    			this.showToast(getStringText(R.string.wifi_config_selected_lable));
    		}else
    		{
    			String mac = mWifiManager.getConnectionInfo().getBSSID();
    			// The argument order ssid, passwd, mac must match the indices 0, 1 and 2 read in
    			// doInBackground.
    			new ConfigTask().execute(ssid,passwd,mac);
    		}
    	}
    }
    
    
    private void showSearchCameraResult() 
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getStringText(R.string.wifi_config_selected_lable));
		dialog.setCancelable(true);
		dialog.setAdapter(wifiAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// which is the tapped row index, which resolves through the adapter to the same
				// position in the sorted listData.
				WifiModel model = (WifiModel) wifiAdapter.getItem(which);
				mEditText_wifi_name_item.setText(model.getName());
			}
		});
		dialog.show();
	}
    
    private class ConfigTask extends AsyncTask<String, Void, List<IEsptouchResult>> 
	{
		private IEsptouchTask mEsptouchTask;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The user cannot dismiss this dialog, so the screen stays blocked until onPostExecute
			// hides it.
			showUncancelableProgressDialog(getStringText(R.string.wifi_config_toast3));
		}

		@Override
		protected List<IEsptouchResult> doInBackground(String... params)
		{
			String ssid = params[0];
			String pwd = params[1];
			String mac = params[2];
			// The library takes the BSSID before the password, unlike the order in which this task
			// receives them.
			mEsptouchTask = new EsptouchTask(ssid, mac, pwd, false,getApplicationContext());
			// Blocks until one device reports back or the library gives up, which is why this runs
			// in doInBackground.
			List<IEsptouchResult> resultList = mEsptouchTask.executeForResults(1);
			return resultList;
		}

		@Override
		protected void onPostExecute(List<IEsptouchResult> result) 
		{
			super.onPostExecute(result);
			hideProgressDialog();
			// Only the first result is checked; a cancelled result and an unsuccessful one both
			// end in the same failure toast.
			IEsptouchResult firstResult = result.get(0);
			if (!firstResult.isCancelled()) 
			{
				if (firstResult.isSuc())  
				{
					// Uppercasing with Locale.ENGLISH keeps the MAC text the same whatever the
					// device's language setting.
					String mac = firstResult.getBssid().toUpperCase(Locale.ENGLISH).trim();
					String ip = firstResult.getInetAddress().getHostAddress();
					//成功获取ip和mac
					System.out.println("mac=="+mac);
					showToast(getStringText(R.string.dev_config_wifi_suc_label));
					Intent intent = new Intent(WifiConfigActivity.this, DeviceSearchActivity.class);
					startActivity(intent);
					// Finishing removes this screen, so pressing back from the search screen does
					// not return here.
					finish();
				}else{
					showToast(getStringText(R.string.dev_config_wifi_fail_label));
				} 
			} else
			{
				showToast(getStringText(R.string.dev_config_wifi_fail_label));
			}
		}
	}
}
