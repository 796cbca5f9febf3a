/*
 * Form that creates or edits a saved device's name, ID, password and type. It reads an optional
 * "did" extra and an optional "devicemodel" extra; a model, when present, fills the fields and
 * maps its type number 1–13 to a label. Tapping the type row opens DeviceTypeSelectActivity with
 * request code 2, and the returned "postion" sets both the label and deviceType. The header's
 * function action checks the name, ID and type, writes the fields into the model (creating one if
 * none was passed), stores it through DeviceDao.updateDevice and finishes.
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

public class DeviceEditActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout type_item;
    private TextView type_txt_item;
    private EditText name_item;
    private EditText did_item;
    private EditText passwd_item;
    private DeviceModel deviceModel;
    /**
     * -1 means no type has been chosen, and function refuses to save in that state. Otherwise it
     * holds 1–13.
     */
    private int deviceType = -1;
    /**
     * Prefills the ID field, but the ID of a passed model overwrites it in initView.
     */
    private String did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_input_screen);
        did = getIntent().getStringExtra("did");
        // Null when the extra is absent; in that case function builds a new model on save.
        deviceModel = getIntent().getSerializableExtra("devicemodel") == null ? null : (DeviceModel) getIntent().getSerializableExtra("devicemodel");
        initView();
    }

    private void initView() {
        initHeaderView();
        setTitleText(getStringText(R.string.dev_edit_title_lable));
        setFunctionText(getStringText(R.string.dev_add_done_lable));
        name_item = (EditText) findViewById(R.id.name_item);
        type_item = (FrameLayout) findViewById(R.id.type_item);
        did_item = (EditText) findViewById(R.id.did_item);
        type_txt_item = (TextView) findViewById(R.id.type_txt_item);
        if (!TextUtils.isEmpty(did)) {
            did_item.setText(did);
        }
        passwd_item = (EditText) findViewById(R.id.passwd_item);
        type_item.setOnClickListener(this);

        if (deviceModel != null) {
            name_item.setText(deviceModel.getName());
            did_item.setText(deviceModel.getDid());
            passwd_item.setText(deviceModel.getPasswd());
            // This default label stays for a type outside 1–13, and deviceType stays -1, so saving
            // then asks for a type.
            String txt = this.getStringText(R.string.dev_add_selecttype_lable);
            if (deviceModel.getType() == 1) {
                txt = getStringText(R.string.wifi_znys_title_lable);
                deviceType = 1;
            } else if (deviceModel.getType() == 2) {
                txt = getStringText(R.string.wifi_lamp_title_lable);
                deviceType = 2;
            } else if (deviceModel.getType() == 3) {
                txt = getStringText(R.string.wifi_rgb_title_lable);
                deviceType = 3;
            } else if (deviceModel.getType() == 4) {
                // Types 4, 5 and 12 share this label but keep their own numbers in deviceType.
                txt = getStringText(R.string.wifi_led_title_lable);
                deviceType = 4;
            } else if (deviceModel.getType() == 5) {
                txt = getStringText(R.string.wifi_led_title_lable);
                deviceType = 5;
            } else if (deviceModel.getType() == 6) {
                txt = getStringText(R.string.wifi_heater_title);
                deviceType = 6;
            } else if (deviceModel.getType() == 7) {
                txt = getStringText(R.string.wifi_csj_title_lable);
                deviceType = 7;
            } else if (deviceModel.getType() == 8) {
                txt = getStringText(R.string.wifi_oven_title_lable);
                deviceType = 8;
            } else if (deviceModel.getType() == 9) {
                txt = getStringText(R.string.wifi_oven2_title_lable);
                deviceType = 9;
            } else if (deviceModel.getType() == 10) {
                txt = getStringText(R.string.wifi_oven1_title_lable);
                deviceType = 10;
            } else if (deviceModel.getType() == 11) {
                txt = getStringText(R.string.wifi_hqj_title_lable);
                deviceType = 11;
            } else if (deviceModel.getType() == 12) {
                txt = getStringText(R.string.wifi_led_title_lable);
                deviceType = 12;
            } else if (deviceModel.getType() == 13) {
                txt = getStringText(R.string.wifi_dry_fruit_lable);
                deviceType = 13;
            }
            type_txt_item.setText(txt);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2) {
            // A missing extra gives 0, which matches no branch, so both the label and deviceType
            // stay as they were. The checks are separate ifs, but the values they test are
            // distinct, so at most one branch applies.
            if (data.getIntExtra("postion", 0) == 1) {
                type_txt_item.setText(getStringText(R.string.wifi_znys_title_lable));
                deviceType = 1;
            }
            if (data.getIntExtra("postion", 0) == 2) {
                type_txt_item.setText(getStringText(R.string.wifi_lamp_title_lable));
                deviceType = 2;
            }
            if (data.getIntExtra("postion", 0) == 3) {
                type_txt_item.setText(getStringText(R.string.wifi_rgb_title_lable));
                deviceType = 3;
            }
            if (data.getIntExtra("postion", 0) == 4) {
                type_txt_item.setText(getStringText(R.string.wifi_led_title_lable));
                deviceType = 4;
            }
            if (data.getIntExtra("postion", 0) == 5) {
                type_txt_item.setText(getStringText(R.string.wifi_led_title_lable));
                deviceType = 5;
            }
            if (data.getIntExtra("postion", 0) == 6) {
                type_txt_item.setText(getStringText(R.string.wifi_heater_title));
                deviceType = 6;
            }
            if (data.getIntExtra("postion", 0) == 7) {
                type_txt_item.setText(getStringText(R.string.wifi_csj_title_lable));
                deviceType = 7;
            }
            if (data.getIntExtra("postion", 0) == 8) {
                type_txt_item.setText(getStringText(R.string.wifi_oven_title_lable));
                deviceType = 8;
            }
            if (data.getIntExtra("postion", 0) == 9) {
                type_txt_item.setText(getStringText(R.string.wifi_oven2_title_lable));
                deviceType = 9;
            }
            if (data.getIntExtra("postion", 0) == 10) {
                type_txt_item.setText(getStringText(R.string.wifi_oven1_title_lable));
                deviceType = 10;
            }
            if (data.getIntExtra("postion", 0) == 11) {
                type_txt_item.setText(getStringText(R.string.wifi_hqj_title_lable));
                deviceType = 11;
            }
            if (data.getIntExtra("postion", 0) == 12) {
                type_txt_item.setText(getStringText(R.string.wifi_led_title_lable));
                deviceType = 12;
            }
            if (data.getIntExtra("postion", 0) == 13) {
                type_txt_item.setText(getStringText(R.string.wifi_dry_fruit_lable));
                deviceType = 13;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.type_item:
                Intent intent = new Intent(this, DeviceTypeSelectActivity.class);
                // The selector takes a zero-based position: type 3 becomes 2, and no type (-1)
                // becomes -2.
                intent.putExtra("select_pos", deviceType - 1);
                startActivityForResult(intent, 2);
                break;

            default:
                break;
        }

    }

    @Override
    protected void back() {
        super.back();
    }

    @Override
    protected void function() {
        // Fields are checked in the order name, ID, type, and only the first missing one is
        // reported. An empty password is allowed.
        String devName = name_item.getText().toString();
        String devID = did_item.getText().toString();
        String passwd = passwd_item.getText().toString();
        if (TextUtils.isEmpty(devName)) {
            showToast(getStringText(R.string.dev_add_toast1));
        } else if (TextUtils.isEmpty(devID)) {
            showToast(getStringText(R.string.dev_add_toast2));
        } else if (deviceType == -1) {
            showToast(getStringText(R.string.dev_add_selecttype_lable));
        } else {
            if (deviceModel == null)
                deviceModel = new DeviceModel();
            deviceModel.setType(deviceType);
            deviceModel.setDid(devID);
            deviceModel.setName(devName);
            deviceModel.setPasswd(passwd);
            // The same call is made for both new and edited devices.
            DeviceDao.getInstance(getApplicationContext()).updateDevice(deviceModel);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
