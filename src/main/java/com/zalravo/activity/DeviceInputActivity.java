/*
 * Collects a device's ID, name, password and type, then stores it as a new device through
 * DeviceDao. The form is filled in one of two ways. With a DeviceModel passed as "devicemodel",
 * from a search result, the model's ID and type fill it. Otherwise an optional "did" string fills
 * only the ID. Tapping the type row starts DeviceTypeSelectActivity for request 2, and its 1-based
 * "postion" result becomes deviceType and the shown label. The header's function button runs
 * function(), which checks the fields, refuses an ID already stored and otherwise saves and closes
 * the screen.
 */
package com.zalravo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalravo.R;
import com.zalravo.model.DeviceModel;
import com.zalravo.store.DeviceDao;

/**
 * The activity of add device.
 * 
 */
public class DeviceInputActivity extends BaseActivity implements View.OnClickListener
{
    private EditText did_item;
    
    private FrameLayout type_item;
    
    private TextView type_txt_item;
    
    private EditText name_item;
    
    private EditText passwd_item;
    
    private String did;
    
    /**
     * Type code from 1 to 13, equal to the row plus one in DeviceTypeSelectActivity; -1 means no
     * type is chosen yet, and function() refuses to save in that state.
     */
    private int deviceType = -1;
    
    /**
     * Set only when the screen opens with a "devicemodel" extra; function() fills and saves this
     * same object, or a new one when it is still null.
     */
    private DeviceModel deviceModel;

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_input_screen);
        // Either extra may be absent, which leaves its field null so that initView skips it.
        did = getIntent().getStringExtra("did");
        deviceModel = (DeviceModel) getIntent().getSerializableExtra("devicemodel");
        initView();
    }
    
    private void initView()
    {
        initHeaderView();
        setTitleText(getStringText(R.string.dev_add_title_lable));
        setFunctionText(getStringText(R.string.dev_add_done_lable));
        
        name_item = (EditText) findViewById(R.id.name_item);
        type_item = (FrameLayout) findViewById(R.id.type_item);
        did_item = (EditText) findViewById(R.id.did_item);
        type_txt_item = (TextView) findViewById(R.id.type_txt_item);
       
        if (!TextUtils.isEmpty(did))
        {
            // An ID passed as "did" only pre-fills the field; a device model, when one is given,
            // overwrites it below.
            did_item.setText(did);
        }
        passwd_item = (EditText) findViewById(R.id.passwd_item);
        
        type_item.setOnClickListener(this);
        
        // The name is prefilled with the app name for a blank form, with the type label for a
        // known type, and left empty for a model whose type is outside 1 to 13.
        String dev_name="";
        if (null == deviceModel)
        {
            dev_name=getStringText(R.string.app_name);
            String txt = getStringText(R.string.dev_add_selecttype_lable);
            type_txt_item.setText(txt);
            
        }
        else
        {
        	 // The model's own ID takes the place of any "did" extra set above.
        	 did_item.setText(deviceModel.getDid());
        	 
        	 // Each branch maps the model's type code to a label and copies the code into
        	 // deviceType; for example, code 6 shows the heater label and sets deviceType to 6.
        	 // Codes 4, 5 and 12 share one label. These codes must stay in step with
        	 // onActivityResult and with the row order in DeviceTypeSelectActivity.
        	 if(deviceModel.getDevicetype()== 1)
        	 {
        		 dev_name = getStringText(R.string.wifi_znys_title_lable);
        		 type_txt_item.setText(dev_name);
        		 deviceType =1;
        	 }
        	 else
        		 if(deviceModel.getDevicetype()== 2)
        		 {
        			 dev_name = getStringText(R.string.wifi_lamp_title_lable);
        			 type_txt_item.setText(dev_name);
        			 deviceType=2;
        		 }
        	 else
        		 if(deviceModel.getDevicetype()==3)
        		 {
        			 dev_name = getStringText(R.string.wifi_rgb_title_lable);
        			 type_txt_item.setText(dev_name);
        			 deviceType=3;
        		 }
        		 else 
        			 if(deviceModel.getDevicetype()==4)
        			 {
        				 dev_name = getStringText(R.string.wifi_led_title_lable);  
        				 type_txt_item.setText(dev_name);
        				 deviceType=4;
        			 }
        			 else 
        				 if(deviceModel.getDevicetype()==5)
        				 {
        					 dev_name = getStringText(R.string.wifi_led_title_lable); 
        					 type_txt_item.setText(dev_name);
        					 deviceType=5;
        				 }
        				 else
        					 if(deviceModel.getDevicetype()==6)
        					 {
        						 dev_name = getStringText(R.string.wifi_heater_title);
        						 type_txt_item.setText(dev_name);
        						 deviceType=6;
        					 }
        					 else
        						 if(deviceModel.getDevicetype()==7)
        						 {
        							 dev_name = getStringText(R.string.wifi_csj_title_lable);
        							 type_txt_item.setText(dev_name);
        							 deviceType=7;
        						 }
        						 else if (deviceModel.getDevicetype()==8)
        						 {
        							 dev_name = getStringText(R.string.wifi_oven_title_lable);
        							 type_txt_item.setText(dev_name);
        							 deviceType=8;
        						 }
        						 else if (deviceModel.getDevicetype()==9)
        						 {
        							 dev_name = getStringText(R.string.wifi_oven2_title_lable);
        							 type_txt_item.setText(dev_name);
        							 deviceType=9;
        						 }
        						 else if (deviceModel.getDevicetype()==10)
        						 {
        							 dev_name = getStringText(R.string.wifi_oven1_title_lable);
        							 type_txt_item.setText(dev_name);
        							 deviceType=10;
        						 }
		     					 else if (deviceModel.getDevicetype()==11)
								 {
									 dev_name = getStringText(R.string.wifi_hqj_title_lable);
									 type_txt_item.setText(dev_name);
									 deviceType=11;
								 }
		     					 else if (deviceModel.getDevicetype()==12)
								 {
									 dev_name = getStringText(R.string.wifi_led_title_lable);
									 type_txt_item.setText(dev_name);
									 deviceType=12;
								 }else if (deviceModel.getDevicetype()==13)
								 {
									 dev_name = getStringText(R.string.wifi_dry_fruit_lable);
									 type_txt_item.setText(dev_name);
									 deviceType=13;
								 }
         	else
         	{
         		// An unknown code leaves deviceType at -1, so the user must pick a type before the
         		// save goes through.
         		String txt = getStringText(R.string.dev_add_selecttype_lable);
                type_txt_item.setText(txt);
         	}
        }
       
        name_item.setText(dev_name);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2, started from onClick, is handled; a cancelled pick leaves the current
        // type as it was.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 2)
            {
            	
            	// The extra is the tapped row plus one, so row 0 gives 1; the default 0 matches no
            	// branch and keeps the old type. Each code here gets the same label as in
            	// initView.
            	if (data.getIntExtra("postion", 0)==1)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_znys_title_lable));
            		deviceType = 1;
            	}
            	if (data.getIntExtra("postion", 0)==2)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_lamp_title_lable));
            		deviceType = 2;
            	}
            	if (data.getIntExtra("postion", 0)==3)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_rgb_title_lable));
            		deviceType = 3;
            	}
            	
            	if (data.getIntExtra("postion", 0)==4)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_led_title_lable));
            		deviceType = 4;
            	}
            	
            	if (data.getIntExtra("postion", 0)==5)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_led_title_lable));
            		deviceType = 5;
            	}
            	
            	
            	if (data.getIntExtra("postion", 0)==6)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_heater_title));
            		deviceType = 6;
            	}
            	
            	if (data.getIntExtra("postion", 0)==7)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_csj_title_lable));
            		deviceType = 7;
            	}
            	if (data.getIntExtra("postion", 0)==8)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_oven_title_lable));
            		deviceType = 8;
            	}
            	if (data.getIntExtra("postion", 0)==9)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_oven2_title_lable));
            		deviceType = 9;
            	}
            	if (data.getIntExtra("postion", 0)==10)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_oven1_title_lable));
            		deviceType = 10;
            	}
            	if (data.getIntExtra("postion", 0)==11)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_hqj_title_lable));
            		deviceType = 11;
            	}
            	if (data.getIntExtra("postion", 0)==12)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_led_title_lable));
            		deviceType = 12;
            	}
            	if (data.getIntExtra("postion", 0)==13)
            	{
            		type_txt_item.setText(getStringText(R.string.wifi_dry_fruit_lable));
            		deviceType = 13;
            	}
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.type_item:
                Intent intent = new Intent(this, DeviceTypeSelectActivity.class);
                // Sends the current row index so the picker can mark it; with no type chosen this
                // is -1 - 1 = -2, which matches no row.
                intent.putExtra("select_pos", deviceType -1);
                startActivityForResult(intent, 2);
                break;
        }
    }
    
    @Override
    protected void back()
    {
        super.back();
    }
    
    @Override
    protected void function()
    {
        // Fields are read as typed and not trimmed, so a name made only of spaces passes the empty
        // check below.
        String devName = name_item.getText().toString();
        String devID = did_item.getText().toString();
        String passwd = passwd_item.getText().toString();
        
        // Checks run in the order name, ID, type, and stop at the first failure with a toast; the
        // password is not checked and may be empty.
        if (TextUtils.isEmpty(devName))
        {
            showToast(getStringText(R.string.dev_add_toast1));
        }
        else if (TextUtils.isEmpty(devID))
        {
            showToast(getStringText(R.string.dev_add_toast2));
        }
        else if (deviceType == -1)
        {
            showToast(getStringText(R.string.dev_add_selecttype_lable));
        }
        else
        {
        	// A blank form has no model, so one is created here; a model from search is updated in
        	// place, and this code sets only the four fields below.
        	if(deviceModel==null)
        	{
        		deviceModel=new DeviceModel();
        	}
        	
        	// The model is changed before the duplicate check, so it holds the new values even
        	// when the save is refused.
        	deviceModel.setType(deviceType);
        	deviceModel.setDid(devID);
        	deviceModel.setName(devName);
        	deviceModel.setPasswd(passwd);
        	
            // Duplicates are judged by device ID alone; on a match the screen stays open so the
            // user can change the ID.
            if (DeviceDao.getInstance(getApplicationContext()).isExistDevice(devID))
            {
                showToast(getStringText(R.string.dev_exist_lable));
            }
            else
            {
                // The screen closes only after a save, and no result is set for the caller.
                DeviceDao.getInstance(getApplicationContext()).saveDevice(deviceModel);
                finish();
            }
            
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
}
