/*
 * Finds devices on the network through IotSDK, lists each one once and hands a tapped device to
 * DeviceInputActivity to be added. A search starts in onCreate and again on each pull to refresh.
 * Each device found arrives in CallBack_SearchDevice as JSON text and is added to the list on the
 * main thread. Any message to handler refreshes the list and swaps the loading view for it. A
 * message sent 6 seconds after each search ends the refresh even when nothing was found.
 */
package com.zalravo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.priveno.jni.IotSDK;
import com.zalravo.R;
import com.zalravo.adapter.SearchDeviceAdapter;
import com.zalravo.component.XListView;
import com.zalravo.model.DeviceModel;
import com.zalravo.util.DBLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSearchActivity extends BaseActivity implements XListView.IXListViewListener {
	
    private SearchDeviceAdapter searchDeviceAdapter;
    
    private XListView search_list_item;
    
    private LinearLayout load_toast_item;
    
    private List<DeviceModel> listData = new ArrayList<DeviceModel>();
    
    /**
     * Holds the MAC addresses already listed, each mapped to the first device ID seen for it; it
     * is never cleared, so a refresh does not list a device twice.
     */
    private Map<String,String> macMap=new HashMap<String,String>();

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_search_screen);
        listData.clear();
        IotSDK.registerSearchDeviceCallback(this) ;
        IotSDK.searchDevice();
        // Ends the wait after 6 seconds whether or not any device has answered.
        handler.sendEmptyMessageDelayed(0, 6000);
        initView();
    }
    
    private void initView()
    {
        initHeaderView();
        setTitleText(getStringText(R.string.dev_search_title));
        hideFunction();
        load_toast_item = (LinearLayout) findViewById(R.id.load_toast_item);
        search_list_item = (XListView) findViewById(R.id.search_list_item);
        search_list_item.setPullLoadEnable(false);
        searchDeviceAdapter= new SearchDeviceAdapter(this, listData);
        search_list_item.setAdapter(searchDeviceAdapter);
        search_list_item.setXListViewListener(this);
        
        search_list_item.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	 // The list holds DeviceModel objects, so the tapped one is passed whole as the
            	 // "devicemodel" extra, and this screen then closes.
            	 DeviceModel model =  (DeviceModel) parent.getItemAtPosition(position);
                 
                 Intent intent = new Intent(DeviceSearchActivity.this, DeviceInputActivity.class);
                 intent.putExtra("devicemodel", model);
                 startActivity(intent);
                 finish();
            }
        });
    }
    
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // msg.what is not read, so the timed message and the one sent for each new device both
            // end up here.
            super.handleMessage(msg);
            searchDeviceAdapter.notifyDataSetChanged();
            search_list_item.stopRefresh();
            search_list_item.stopLoadMore();
            load_toast_item.setVisibility(View.GONE);
            search_list_item.setVisibility(View.VISIBLE);
        }
    };
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        handler.removeMessages(0);
    }

	public void CallBack_SearchDevice(String searchInfo)
	{
		
		   DBLog.sysout("search data == "+searchInfo);
		   
		   try {
			// Each of the six keys must be present with the right type; otherwise a JSONException
			// drops this result, which is only printed.
			JSONObject jsObj = new JSONObject(searchInfo);
			final DeviceModel deviceModel = new DeviceModel();
			deviceModel.setDid(jsObj.getString("DeviceID"));
			deviceModel.setName(jsObj.getString("DeviceName"));
			deviceModel.setDevicetype(jsObj.getInt("DeviceType"));
			deviceModel.setPort(jsObj.getInt("Port"));
			deviceModel.setIpaddr(jsObj.getString("IP"));
			deviceModel.setMac(jsObj.getString("Mac"));
			
			if(! macMap.containsKey(deviceModel.getMac()))
			{
				macMap.put(deviceModel.getMac(), deviceModel.getDid());
				// The search calls back on its own thread; the list backs a ListView, so it is
				// changed on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listData.add(deviceModel);
						handler.sendEmptyMessage(0);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() 
	{
		// Searches again without clearing the list, so only devices with a MAC not seen before are
		// added.
		IotSDK.searchDevice();
		handler.sendEmptyMessageDelayed(0, 6000);
	}

	/**
	 * Does nothing; loading more is switched off in initView.
	 */
	@Override
	public void onLoadMore() 
	{
		
	}
}
