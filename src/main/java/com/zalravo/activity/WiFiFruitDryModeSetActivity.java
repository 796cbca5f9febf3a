/*
 * Picker screen with ten image buttons, one for each fruit-drying mode. Tapping a button finishes
 * the screen with a result code equal to that mode's drawable resource id, so the caller reads the
 * chosen mode from the result code instead of from extras. initView sets RESULT_CANCELED first, so
 * leaving without a tap reports a cancel.
 */
package com.zalravo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.zalravo.R;
import com.zalravo.model.DeviceModel;

/**
 * Only the ten mode buttons and the inherited model field are used by the shown code.
 */
public class WiFiFruitDryModeSetActivity extends BaseActivity implements View.OnClickListener{
    private PopupWindow editWindow;
    private boolean isFrist = false;
    private boolean isLogin = false;
    private int hour = 0;
    private int minute = 0;
    private int curSpeed = 0;
    private int deviceHandle;
    private int online;
    
    private ImageButton ib_ggj_mode1;
    private ImageButton ib_ggj_mode2;
    private ImageButton ib_ggj_mode3;
    private ImageButton ib_ggj_mode4;
    private ImageButton ib_ggj_mode5;
    private ImageButton ib_ggj_mode6;
    private ImageButton ib_ggj_mode7;
    private ImageButton ib_ggj_mode8;
    private ImageButton ib_ggj_mode9;
    private ImageButton ib_ggj_mode10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_fruit_dry_mode_set_screen);
		initView();
		// The model is read after initView, which only sets up the header and buttons and does not
		// touch it.
		model=(DeviceModel) getIntent().getSerializableExtra("model");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that returns RESULT_OK also closes this one.
		if(resultCode == RESULT_OK)
			finish();
	}

	/**
	 * Binds each mode button to this listener and sets the default result.
	 */
	private void initView(){
		initSettingHeaderView();
		this.setting_item.setVisibility(View.GONE);
		this.setTitleText(getString(R.string.wifi_dry_fruit_lable));
		ib_ggj_mode1 = (ImageButton)findViewById(R.id.ib_ggj_mode1);
		ib_ggj_mode1.setOnClickListener(this);
		ib_ggj_mode2 = (ImageButton)findViewById(R.id.ib_ggj_mode2);
		ib_ggj_mode2.setOnClickListener(this);
		ib_ggj_mode3 = (ImageButton)findViewById(R.id.ib_ggj_mode3);
		ib_ggj_mode3.setOnClickListener(this);
		ib_ggj_mode4 = (ImageButton)findViewById(R.id.ib_ggj_mode4);
		ib_ggj_mode4.setOnClickListener(this);
		ib_ggj_mode5 = (ImageButton)findViewById(R.id.ib_ggj_mode5);
		ib_ggj_mode5.setOnClickListener(this);
		ib_ggj_mode6 = (ImageButton)findViewById(R.id.ib_ggj_mode6);
		ib_ggj_mode6.setOnClickListener(this);
		ib_ggj_mode7 = (ImageButton)findViewById(R.id.ib_ggj_mode7);
		ib_ggj_mode7.setOnClickListener(this);
		ib_ggj_mode8 = (ImageButton)findViewById(R.id.ib_ggj_mode8);
		ib_ggj_mode8.setOnClickListener(this);
		ib_ggj_mode9 = (ImageButton)findViewById(R.id.ib_ggj_mode9);
		ib_ggj_mode9.setOnClickListener(this);
		ib_ggj_mode10 = (ImageButton)findViewById(R.id.ib_ggj_mode10);
		ib_ggj_mode10.setOnClickListener(this);
		// Default result, returned with the launching intent, used if the user backs out without
		// picking a mode.
		setResult(RESULT_CANCELED, getIntent());	
	}


	/**
	 * Each button maps to its own drawable id. App resource ids are positive, so they cannot clash
	 * with RESULT_OK (-1) or RESULT_CANCELED (0). An unmatched id does nothing and leaves the
	 * screen open.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ib_ggj_mode1){
			// Hands back the same intent that started this screen, so any extras the caller put in
			// it come back with the result.
			setResult(R.drawable.ggj_mode1, getIntent());
			finish();
		}else if(id == R.id.ib_ggj_mode2){
			setResult(R.drawable.ggj_mode2, getIntent());
			finish();
		}else if(id == R.id.ib_ggj_mode3){
			setResult(R.drawable.ggj_mode3, getIntent());
			finish();
		}else if(id == R.id.ib_ggj_mode4){
			setResult(R.drawable.ggj_mode4, getIntent());
			finish();
		}else if(id == R.id.ib_ggj_mode5){
			setResult(R.drawable.ggj_mode5, getIntent());
			finish();
		}else if(id == R.id.ib_ggj_mode6){
			setResult(R.drawable.ggj_mode6, getIntent());
			finish();
		}else if(id == R.id.ib_ggj_mode7){
			setResult(R.drawable.ggj_mode7, getIntent());
			finish();
		}else if(id == R.id.ib_ggj_mode8){
			setResult(R.drawable.ggj_mode8, getIntent());
			finish();
		}else if(id == R.id.ib_ggj_mode9){
			setResult(R.drawable.ggj_mode9, getIntent());
			finish();
		}else if(id == R.id.ib_ggj_mode10){
			setResult(R.drawable.ggj_mode10, getIntent());
			finish();
		}
	}

	@Override
	protected void function() {
		
	}
}
