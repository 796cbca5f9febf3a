/*
 * Initializes IotSDK on a background thread when the service is created, and deinitializes it when
 * the service is destroyed, then ends the process. Both steps run in AsyncTask instances, so
 * onCreate and onDestroy return before the SDK work finishes. The service cannot be bound and
 * keeps the default start handling.
 */
package com.zalravo.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.jaldario.ppcs_api.IotSDK;
import com.jaldario.ppcs_api.NDT_API;
import com.jaldario.ppcs_api.st_NDT_NetInfo;

public class ZalraVoService extends Service {
	//ndt_init加密用key
	private final String intString = "YOUR_PPCS_INIT_STRING";
	//ndt_init加密用AESkey
	private final String AES128Key = "YOUR_AES128_KEY";
	//appVersion
	private final String VERSION = "V.0.0.7.7";
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind to this service; it can only be started.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("IOT version == "+VERSION);	
		/**初始化SDK**/
		initDeviceManager();	
	}
	private void initDeviceManager() {	
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				 int[] version = new int[1];  
			     // The one-element array receives the numeric version as an out parameter,
			     // alongside the returned string.
			     String Info =  NDT_API.NDT_PPCS_GetAPIVersion(version);//版本信息   
			     System.out.println("version ="+Info+"  ver="+version[0]); 
			     //初始化SDK
			     IotSDK.initialize(intString, 
				  			0, null, AES128Key); 
			     st_NDT_NetInfo netinfo = new st_NDT_NetInfo();
			     // Network detection runs right after initialize on the same background thread, so
			     // it always follows initialization.
			     IotSDK.networkDetect(netinfo, 5000);
				return null;
			}
		}.execute();
	}
	@Override
	public void onDestroy() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				System.out.println("退出app");
				//释放SDK
				int r = IotSDK.deInitialize();
				System.out.println("deinitialize r = "+r);
				// Deinitialize runs before this so the SDK is released first; killing the process
				// ends everything running in it, not only this service.
				android.os.Process.killProcess(android.os.Process.myPid());   //获取PID 
				System.exit(0); 
				return null;
			}
		}.execute();
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
