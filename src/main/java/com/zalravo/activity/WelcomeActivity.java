/*
 * Splash screen whose Handler posts a delayed message; when it fires, MainActivity opens and this
 * screen finishes. onCreate shows the splash image, reads the saved username and password from the
 * "user" preferences and starts the background service.
 */
package com.zalravo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.zalravo.R;
import com.zalravo.fragment.MainActivity;
import com.zalravo.service.ZalraVoService;

import java.util.Locale;

/**
 * Splash screen that starts ZalraVoService and, after a fixed delay, opens MainActivity.
 */
public class WelcomeActivity extends BaseActivity{
	private ImageView welcomeView;
    private boolean isFrist = false;
    private SharedPreferences pre;
    private SharedPreferences.Editor editor;
    private String username;
	private String passwd;
	/**
	 * Message 0, sent with a delay in onCreate, triggers the switch to MainActivity.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_sreen);
		// Values stored under the keys "uesrname" and "passwd"; an empty string means nothing was
		// saved.
		pre = getSharedPreferences("user", Context.MODE_MULTI_PROCESS);
		username = pre.getString("uesrname", "");
		passwd = pre.getString("passwd", "");
		welcomeView = (ImageView) findViewById(R.id.welcome_view);
		Intent service = new Intent(this,ZalraVoService.class);
		startService(service);
		if(Locale.getDefault().getLanguage().equals("zh")||Locale.getDefault().getLanguage().equals("zh_CN")){
			welcomeView.setBackgroundResource(R.drawable.welcome_cn);
		}else{
			welcomeView.setBackgroundResource(R.drawable.welcome_cn);
		}
		
		Intent intent = new Intent(this,ZalraVoService.class);
		startService(intent);
		// Waits 2000 ms before opening MainActivity; onDestroy removes this message.
		handler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash early opens nothing.
		handler.removeMessages(0);
	}

	
}
