/*
 * Lets the user change the ID and password stored on a connected module once that module reports
 * itself online. On creation it registers as an IotManager listener and logs in with the ID and
 * password from the passed-in DeviceModel. onLiveStatus then enables the button and starts a
 * 20-second heartbeat loop in heartHandler. recvData parses reply frames and uses offlineHandler
 * to show the offline or wrong-password label. A click sends commands tagged with the button's id;
 * their results come back through clickEvent into handler, which saves the model and closes the
 * screen on success. onDestroy stops the heartbeat and exits the session using the stored device
 * handle.
 */
package com.zalravo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.zalravo.manager.IotManager;
import com.zalravo.model.DeviceModel;
import com.zalravo.store.DeviceDao;
import com.zalravo.zxing.CaptureActivity;

/**
 * The activity is its own click, checkbox and IotManager listener, so all of these callbacks share
 * the fields below.
 */
public class DevConfigActivity extends BaseActivity implements View.OnClickListener, IotManager.IotDataChangeListener, CompoundButton.OnCheckedChangeListener {
    private EditText id_item;
    private EditText pwd_item;
    private Button config_btn;
    private Button scan_item;
    private CheckBox password_enable;
    private IotManager iotManager;
    /**
     * Set by onLiveStatus and passed to IotManager.exit in onDestroy; it keeps its default of 0 if
     * no live status ever arrived.
     */
    private int deviceHandle;
    private int online = 0;// 设备在离线 0离线,1在线
    /**
     * Lets only the first config_btn result of a burst reach handler. For example, a click that
     * sends both the password and the ID yields two results; the second is dropped until mHandler
     * clears the flag 3 s after the first is handled.
     */
    private boolean isToast = false;
    /**
     * Written in recvData and read in heartHandler; volatile makes a write from one thread visible
     * to the other. It starts true, so nothing is flagged before the first heartbeat.
     */
    private volatile boolean isRecvHeater = true;
    private ConnectivityManager connectivityManager;
    /**
     * Both are looked up again on every onLiveStatus call.
     */
    private NetworkInfo mobileNet, wifiNet;
    /**
     * Message 0 sends a heartbeat, schedules the next one 20 s later and schedules a check 5 s
     * later. Message 1 is that check. Timeline: online at 0 s, heartbeat at 20 s, check at 25 s,
     * next heartbeat at 40 s.
     */
    private Handler heartHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                System.out.println("-------发心跳--------");
                // The next heartbeat is queued before the send, so the 20 s cadence does not
                // depend on the send itself.
                heartHandler.sendEmptyMessageDelayed(0, 20 * 1000);
                // Cleared before the heartbeat goes out, so its reply is not lost. Only a 0x010D
                // reply with a non-negative status sets it back to true.
                isRecvHeater = false;
                byte[] buffer = heartCmd();
                // The tag differs from R.id.config_btn, so clickEvent does not act on the result
                // of a heartbeat.
                iotManager.sendCmd(model.getDid(), buffer, 123456789);
                // Gives the reply a 5 s window before the check runs.
                heartHandler.sendEmptyMessageDelayed(1, 5 * 1000);
            } else if (msg.what == 1) {
                System.out.println("检测心跳 isRecvHeater=" + isRecvHeater);
                // Only the label changes here. online stays 1 and the loop keeps running, so
                // clicks still send commands.
                if (!isRecvHeater) {
                    config_btn.setText(getStringText(R.string.wifi_cfg_conn_offline_lable));
                }


            }
        }
    };
    /**
     * msg.what carries the device handle reported by clickEvent for a config_btn command; a
     * non-negative value counts as success.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int deviceHandler = msg.what;
            hideProgressDialog();
            if (deviceHandler >= 0) {
                // The new password and ID are kept only once the module has them.
                DeviceDao.getInstance(DevConfigActivity.this).updateDevice(model);
                showToast(getStringText(R.string.wifi_cfg_conn_suc_lable));
                finish();
            } else {
                showToast(getStringText(R.string.wifi_cfg_conn_fail_lable));
            }
            // Clears isToast 3 s later in both branches, so a later click can report again.
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isToast = false;
        }
    };
    /**
     * Message 0 shows the offline label and any other value shows the wrong-password label. Both
     * set online to 0, so later clicks only show a toast.
     */
    private Handler offlineHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                config_btn.setText(getStringText(R.string.wifi_cfg_conn_offline_lable));
                online = 0;
            } else {
                config_btn.setText(getStringText(R.string.wifi_cfg_conn_err_pwd_lable));
                online = 0;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_scree);
        initSettingHeaderView();
        setTitleText(getStringText(R.string.wifi_cfg_conn_title));
        setting_item.setVisibility(View.GONE);
        // Every later login, command and exit uses the device ID taken from this extra.
        model = (DeviceModel) getIntent().getSerializableExtra("model");
        iotManager = IotManager.getIotManager(getApplicationContext());
        // The listener is registered before login, so status and data callbacks from the login
        // reach this screen.
        iotManager.registerListener(this);
        iotManager.login(model.getDid(), getLoginByte(model.getPasswd()));
        id_item = (EditText) findViewById(R.id.id_item);
        id_item.setText(model.getDid());
        pwd_item = (EditText) findViewById(R.id.pwd_item);
        pwd_item.setText(model.getPasswd());
        config_btn = (Button) findViewById(R.id.config_btn);
        password_enable = (CheckBox) findViewById(R.id.password_enable);
        password_enable.setOnCheckedChangeListener(this);
        scan_item = (Button) findViewById(R.id.scan_item);
        config_btn.setOnClickListener(this);
        config_btn.setText(getStringText(R.string.wifi_cfg_conn_lable));
        // The button stays disabled until onLiveStatus reports a non-negative handle.
        config_btn.setEnabled(false);
        scan_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DevConfigActivity.this, CaptureActivity.class);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The scanned text only fills the ID field. It is sent on the next click, and only if
            // it differs from the model's ID.
            String scanResult = data.getExtras().getString("result");
            id_item.setText(scanResult);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        switch (v.getId()) {
            case R.id.password_enable:
                if (isChecked) {
                    // When checked, the password is shown as plain text; when unchecked, it is
                    // masked again.
                    pwd_item.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwd_item.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both pending heartbeat kinds are removed, so no send or check runs after exit.
        heartHandler.removeMessages(0);
        heartHandler.removeMessages(1);
        iotManager.exit(model.getDid(), deviceHandle, this);
    }

    @Override
    public void onClick(View view) {
        // online is 0 before a live status arrives and after offlineHandler has run.
        if (online == 0) {
            showToast(getStringText(R.string.wifi_cfg_conn_toast_lable));
        } else {
            byte[] buffer;
            String name = id_item.getText().toString();
            String passwd = pwd_item.getText().toString();
            boolean tag = false;
            // Both branches do the same thing, so every click sends the password command, even
            // when the field is empty, and tag ends up true.
            if (!TextUtils.isEmpty(passwd)) {
                tag = true;
                buffer = setPasswdCmd(passwd);
                iotManager.sendCmd(model.getDid(), buffer, R.id.config_btn);
                model.setPasswd(passwd);
            } else {
                tag = true;
                buffer = setPasswdCmd(passwd);
                iotManager.sendCmd(model.getDid(), buffer, R.id.config_btn);
                model.setPasswd(passwd);
            }

            if (!TextUtils.isEmpty(name)) {// 设备ID与model.getDid比较
                // The command is addressed to the old ID, because model.setDid runs after sendCmd.
                // The model changes in memory now but is persisted only when handler sees success.
                if (!name.equals(model.getDid())) {
                    tag = true;
                    buffer = setDidCmd(name);
                    iotManager.sendCmd(model.getDid(), buffer, R.id.config_btn);
                    model.setDid(name);
                }
            }

            if (tag) {
                showProgressDialog(getStringText(R.string.wifi_cfg_conn_tasts1_lable));
            }
        }
    }

    @Override
    public void onLiveStatus(int deviceHandler) {
        deviceHandle = deviceHandler;
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // When there is no network only the label changes; online and the button's enabled state
        // are left as they were.
        if (!wifiNet.isConnected() && (mobileNet == null || !mobileNet.isConnected())) {
            config_btn.setText(getStringText(R.string.status_no_net_lable));
        } else if (deviceHandler >= 0) {
            online = 1;
            config_btn.setText(getStringText(R.string.wifi_config_set_lable));
            config_btn.setEnabled(true);
            // The first heartbeat goes out 20 s after going online; a repeated report restarts it.
            heartHandler.removeMessages(0);
            heartHandler.sendEmptyMessageDelayed(0, 20 * 1000);
        } else
            config_btn.setText(getStringText(R.string.wifi_cfg_conn_offline_lable));
    }

    @Override
    public void clickEvent(int deviceHandler, int event_id) {
        switch (event_id) {
            case R.id.config_btn:
                if (!isToast) {
                    isToast = true;
                    // The handle travels as Message.what, so handler receives it unchanged,
                    // negative values included.
                    handler.sendEmptyMessage(deviceHandler);
                }
                break;
        }
    }

    @Override
    public void reLogin() {
    }

    @Override
    public void recvData(byte[] recData) {
        // Eight bytes cover the four header fields; the result byte at offset 24 is checked
        // separately below.
        if (recData == null || recData.length < 8) {
            return;
        }
        // The header is four 2-byte fields at offsets 0, 2, 4 and 6 (start, cmd, len, end), each
        // decoded by bytesToShort.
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
        // the result byte follows the 16-byte password field, at offset 24
        index += 2 + 16;
        System.out.println("start == " + Integer.toHexString(start));
        System.out.println("cmd == " + Integer.toHexString(cmd));
        System.out.println("len == " + Integer.toHexString(len));
        System.out.println("end == " + Integer.toHexString(end));

        // Frames need the 0x415A start and 0x750A end markers plus the result byte at offset 24.
        // len is not checked.
        if (start == START && end == END && recData.length > index) {
            if (cmd == CMD_HEART) {
                byte[] params = new byte[1];
                System.arraycopy(recData, index, params, 0, 1);
                System.out.println("params == " + params[0]);
                // Any non-negative result keeps the heartbeat alive; a negative one also switches
                // the screen to offline.
                if (params[0] >= 0) {
                    isRecvHeater = true;
                } else {
                    isRecvHeater = false;
                    offlineHandler.sendEmptyMessage(0);// 显示离线
                }

            } else if (cmd == CMD_LOGIN) {
                byte[] params = new byte[1];
                System.arraycopy(recData, index, params, 0, 1);
                System.out.println("params == " + params[0]);
                // -2 means a wrong password and any other negative value means offline.
                // Non-negative login results are ignored here, because going online is reported
                // through onLiveStatus.
                if (params[0] == -2) {
                    offlineHandler.sendEmptyMessage(1);// 密码不正确
                } else if (params[0] < 0) {
                    offlineHandler.sendEmptyMessage(0);// 显示离线
                }
            } else if (cmd == CMD_SET_SERIAL) {
                byte[] params = new byte[1];
                System.arraycopy(recData, index, params, 0, 1);
                System.out.println("params == " + params[0]);
                // A negative result for this command switches the screen to offline.
                if (params[0] < 0) {
                    offlineHandler.sendEmptyMessage(0);// 显示离线
                }
            }
        }

    }
}
