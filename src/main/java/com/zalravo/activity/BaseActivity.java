/*
 * Base Activity for the screens: it hides the window title, wires a header bar's back button and
 * function button or setting icon to the overridable back() and function() hooks, and shows
 * progress dialogs and toasts. It also builds fixed-size, little-endian command packets. Each
 * packet starts with an 8-byte header (START, command, length, END) and a 16-byte password field,
 * followed by a command-specific body. Except for the DID and password setters, each packet ends
 * with an 8-byte trailer carrying a number from the static sequence counter shared by all
 * instances. The builders other than getLoginByte read the password from model, so a subclass must
 * set model first.
 */
package com.zalravo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalravo.R;
import com.zalravo.model.DeviceModel;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    //头部控件
    protected ImageButton backItem;
    protected TextView titleItem;
    protected TextView functionItem;
    protected ImageView setting_item;

    //进度条
    protected ProgressDialog progressDialog;
    /**
     * Command codes are written low byte first at bytes 2-3 of each packet; for example,
     * CMD_SET_WIFI 0x0102 goes out as 0x02, 0x01.
     */
    public static final short CMD_LOGIN = 0x0101;//登录
    public static final short CMD_SET_WIFI = 0x0102;//设置wifi
    public static final short CMD_GET_WIFI = 0X0103;//获取wifi
    public static final short CMD_SET_DID = 0X0104;//设置did
    public static final short CMD_GET_DID = 0X0105;//获取did
    public static final short CMD_SET_SERIAL = 0X0106;//设置串口配置命令
    public static final short CMD_GET_SERIAL = 0X0107;//获取串口配置命令
    public static final short CMD_SEND_SERIAL= 0X0108;//串口透传命令
    public static final short CMD_SET_PWD = 0X010A;//设置设备的密码
    public static final short CMD_GET_PWD = 0X0109;//获取设备的密码
    public static final short CMD_SET_PARAM = 0X010B;//设置PPCS参数
    public static final short CMD_GET_PARAM = 0X010C;//获取PPCS参数
    public static final short CMD_HEART = 0X010D;//心跳命令
    public static final short CMD_TEST = 0X010F;

    /**
     * Frame markers for bytes 0-1 and 6-7 of every packet: START goes out as 0x5A, 0x41 and END as
     * 0x0A, 0x75.
     */
    public static final short START = 0X415A;
    protected short s = (short) 0x851A;
    protected short c = (short) 0x1003;
    protected short e = 0x71A4;
    public static final short END = (short) 0x750A;
    /**
     * Static, so one counter is shared by all instances of every subclass. Each builder that
     * writes a trailer sends the current value and then increments it, without synchronization.
     * Only the low 16 bits are sent, so 65537 goes out as 1.
     */
    public static int sequenceNumber = 1;

    /**
     * Supplies the current password to every builder except getLoginByte; if it is not set, those
     * builders throw NullPointerException.
     */
    protected DeviceModel model;

    private int clickNum = 0;

    protected List<Activity> selectedImgactivitys = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is added, so subclasses must call
        // super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Call after setContentView with a layout that contains back_item, title_item and fun_item; if
     * a view is missing, findViewById returns null and setOnClickListener throws.
     */
    protected void initHeaderView() {
        backItem = (ImageButton) findViewById(R.id.back_item);
        titleItem = (TextView) findViewById(R.id.title_item);
        functionItem = (TextView) findViewById(R.id.fun_item);
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        // Both header variants route their second button to function(), which does nothing here
        // until a subclass overrides it.
        functionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                function();
            }
        });
    }

    //初始化视图
    protected void initSettingHeaderView() {
        // Wires setting_item instead of fun_item. functionItem is left unset, so setFunctionText
        // and hideFunction cannot be used after this variant.
        backItem = (ImageButton) findViewById(R.id.back_item);
        titleItem = (TextView) findViewById(R.id.title_item);
        setting_item = (ImageView) findViewById(R.id.setting_item);
        backItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                back();
            }
        });
        setting_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                function();
            }
        });
    }

    //返回键
    protected void back() {
        // The header back button calls back(), so a subclass overrides this method to do something
        // other than close the activity.
        finish();
    }

    //点击功能按钮
    protected void function() {
    }

    //设置功能内容
    protected void setFunctionText(String content) {
        // functionItem is assigned only by initHeaderView, so this throws NullPointerException
        // unless that method has run.
        functionItem.setText(content);
    }

    protected void hideFunction() {
        functionItem.setVisibility(View.GONE);
    }

    protected void setTitleText(String title) {
        // Works after either header initializer, since both assign titleItem.
        titleItem.setText(title);
    }

    public String getStringText(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Indeterminate, empty title, can be cancelled with back. showUncancelableProgressDialog is
     * the same but cannot be cancelled.
     */
    protected void showProgressDialog(String msg) {
        // The previous dialog reference is overwritten without being dismissed, so
        // hideProgressDialog can reach only the newest dialog.
        progressDialog = ProgressDialog.show(this, "", msg, true, true);
    }

    protected void showUncancelableProgressDialog(String msg) {
        progressDialog = ProgressDialog.show(this, "", msg, true, false);
    }

    protected void hideProgressDialog() {
        // A dialog the user has already cancelled is no longer showing, so it is skipped and the
        // field keeps its reference until the next show call replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected String formatNum(int num) {
        // Pads single-digit values to two characters: 5 gives "05", 0 gives "00" and 12 gives
        // "12"; -5 already has length 2 and stays "-5".
        return String.valueOf(num).length() == 1 ? "0" + num : num + "";
    }

    /**
     * Reads res[0] as the low byte and res[1] as the high byte; res needs at least two elements.
     * The 0xff00 mask drops the sign bits a negative res[1] brings: {0x5A, 0x41} gives 0x415A, and
     * {0x00, 0x80} gives 0x8000, which the cast turns into -32768.
     */
    protected short bytesToShort(byte[] res) {
        // 一般情况下，低位在前面
        int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00);
        return (short) targets;
    }

    /**
     * Builds a 96-byte login packet. Bytes 0-7 hold the header with length 0x0020 and bytes 8-23
     * the given password, zero-padded. Bytes 24-87 are zero. The trailer follows: handle 0 at
     * 88-91, send type 0 at 92, reserved 0 at 93 and the sequence number at 94-95.
     */
    protected byte[] getLoginByte(String passwd) {

        byte[] buffer = new byte[64 + 32];
        short start = START;
        short cmd = CMD_LOGIN;
        short len = 0x0020;
        short end = END;
        byte[] s = shortToByteArray(start);
        byte[] c = shortToByteArray(cmd);
        byte[] l = shortToByteArray(len);
        byte[] e = shortToByteArray(end);
        int index = 0;
        // Each arraycopy advances index by the length it wrote, so the header fields land at 0-1,
        // 2-3, 4-5 and 6-7.
        System.arraycopy(s, 0, buffer, index, s.length);
        index += s.length;
        System.arraycopy(c, 0, buffer, index, c.length);
        index += c.length;
        System.arraycopy(l, 0, buffer, index, l.length);
        index += l.length;
        System.arraycopy(e, 0, buffer, index, e.length);
        index += e.length;

        byte[] pwd = new byte[16];
        // Copying into a fresh 16-byte array zero-pads a shorter password. getBytes uses the
        // default charset, so the byte count can exceed the character count, and more than 16
        // bytes makes arraycopy throw.
        System.arraycopy(passwd.getBytes(), 0, pwd, 0, passwd.getBytes().length);
        System.arraycopy(pwd, 0, buffer, index, 16);
        index += 16;

        byte[] buf = new byte[64];
        System.arraycopy(buf, 0, buffer, index, 64);
        index += 64;

        byte[] flag = new byte[1];
        flag[0] = 0;

        byte[] reserved = new byte[1];
        reserved[0] = 0;

        int handle = 0;
        // The cast keeps the low 16 bits of the counter; for example, 1 is written as 0x01, 0x00
        // at bytes 94-95.
        byte[] sequence = shortToByteArray((short) sequenceNumber);
        byte[] handlebyte = intToBytes4(handle);
        System.arraycopy(handlebyte, 0, buffer, index, 4);//handle or operate type
        index += 4;

        System.arraycopy(flag, 0, buffer, index, 1);// send type
        index += 1;

        System.arraycopy(reserved, 0, buffer, index, 1);//reserve
        index += 1;

        System.arraycopy(sequence, 0, buffer, index, 2);
        // The counter is incremented only after it has been written, so the next builder call
        // sends the following number.
        sequenceNumber++;
        return buffer;
    }

    //发送命令
    protected byte[] serialCmd(byte[] cmd) {

        // Builds a 96-byte CMD_SET_SERIAL packet with length 0x0008. Bytes 8-23 hold model's
        // password and bytes 24-87 hold cmd, zero-padded to 64 bytes. The trailer at 88-95 has the
        // same layout as in getLoginByte.
        byte[] buffer = new byte[64 + 32];
        short start = START;
        short cmds = CMD_SET_SERIAL;
        short len = 0x0008;
        short end = END;
        byte[] s = shortToByteArray(start);
        byte[] c = shortToByteArray(cmds);
        byte[] l = shortToByteArray(len);
        byte[] e = shortToByteArray(end);
        int index = 0;
        System.arraycopy(s, 0, buffer, index, s.length);
        index += s.length;
        System.arraycopy(c, 0, buffer, index, c.length);
        index += c.length;
        System.arraycopy(l, 0, buffer, index, l.length);
        index += l.length;
        System.arraycopy(e, 0, buffer, index, e.length);
        index += e.length;

        byte[] pwd = new byte[16];
        System.arraycopy(model.getPasswd().getBytes(), 0, pwd, 0, model.getPasswd().getBytes().length);
        System.arraycopy(pwd, 0, buffer, index, 16);
        index += 16;

        byte[] buf = new byte[64];
        // cmd must be at most 64 bytes or arraycopy throws; a shorter command is zero-padded.
        System.arraycopy(cmd, 0, buf, 0, cmd.length);
        System.arraycopy(buf, 0, buffer, index, 64);
        index += 64;

        byte[] flag = new byte[1];
        flag[0] = 0;
        byte[] reserved = new byte[1];
        reserved[0] = 0;

        int handle = 0;
        byte[] sequence = shortToByteArray((short) sequenceNumber);
        byte[] handlebyte = intToBytes4(handle);
        System.arraycopy(handlebyte, 0, buffer, index, 4);//handle or operate type
        index += 4;

        System.arraycopy(flag, 0, buffer, index, 1);// send type
        index += 1;

        System.arraycopy(reserved, 0, buffer, index, 1);//reserve
        index += 1;

        System.arraycopy(sequence, 0, buffer, index, 2);
        sequenceNumber++;
        return buffer;
    }

    /**
     * Builds a 64-byte CMD_TEST packet with length 0. Bytes 0-7 hold the header and bytes 8-23
     * model's password. A 32-byte zero body fills 24-55. Because the body is 32 bytes shorter than
     * in the 96-byte builders, the trailer moves up: handle at 56-59, flag at 60, reserved at 61
     * and sequence at 62-63.
     */
    protected byte[] testCmd() {

        byte[] buffer = new byte[32 + 32];
        short start = START;
        short cmd = CMD_TEST;
        short len = 0;
        short end = END;
        byte[] s = shortToByteArray(start);
        byte[] c = shortToByteArray(cmd);
        byte[] l = shortToByteArray(len);
        byte[] e = shortToByteArray(end);
        int index = 0;
        System.arraycopy(s, 0, buffer, index, s.length);
        index += s.length;
        System.arraycopy(c, 0, buffer, index, c.length);
        index += c.length;
        System.arraycopy(l, 0, buffer, index, l.length);
        index += l.length;
        System.arraycopy(e, 0, buffer, index, e.length);
        index += e.length;

        byte[] pwd = new byte[16];
        System.arraycopy(model.getPasswd().getBytes(), 0, pwd, 0, model.getPasswd().getBytes().length);
        System.arraycopy(pwd, 0, buffer, index, 16);
        index += 16;

        byte[] buf = new byte[32];
        System.arraycopy(buf, 0, buffer, index, 32);
        index += 32;

        byte[] flag = new byte[1];
        flag[0] = 0;
        byte[] reserved = new byte[1];
        reserved[0] = 0;
       
        int handle = 0;
        byte[] sequence = shortToByteArray((short) sequenceNumber);
        byte[] handlebyte = intToBytes4(handle);
        System.arraycopy(handlebyte, 0, buffer, index, 4);//handle or operate type
        index += 4;

        System.arraycopy(flag, 0, buffer, index, 1);// send type
        index += 1;

        System.arraycopy(reserved, 0, buffer, index, 1);//reserve
        index += 1;

        System.arraycopy(sequence, 0, buffer, index, 2);
        sequenceNumber++;
        return buffer;
    }

    /**
     * Same 96-byte layout as getLoginByte, with a zero body at 24-87 and the trailer at 88-95. It
     * uses CMD_HEART, length 0 and model's password instead of a parameter.
     */
    protected byte[] heartCmd() {

        byte[] buffer = new byte[64 + 32];
        short start = START;
        short cmd = CMD_HEART;
        short len = 0;
        short end = END;
        byte[] s = shortToByteArray(start);
        byte[] c = shortToByteArray(cmd);
        byte[] l = shortToByteArray(len);
        byte[] e = shortToByteArray(end);
        int index = 0;
        System.arraycopy(s, 0, buffer, index, s.length);
        index += s.length;
        System.arraycopy(c, 0, buffer, index, c.length);
        index += c.length;
        System.arraycopy(l, 0, buffer, index, l.length);
        index += l.length;
        System.arraycopy(e, 0, buffer, index, e.length);
        index += e.length;

        byte[] pwd = new byte[16];
        System.arraycopy(model.getPasswd().getBytes(), 0, pwd, 0, model.getPasswd().getBytes().length);
        System.arraycopy(pwd, 0, buffer, index, 16);
        index += 16;

        byte[] buf = new byte[64];
        System.arraycopy(buf, 0, buffer, index, 64);
        index += 64;

        byte[] flag = new byte[1];
        flag[0] = 0;
        byte[] reserved = new byte[1];
        reserved[0] = 0;

       
        int handle = 0;
        byte[] sequence = shortToByteArray((short) sequenceNumber);
        byte[] handlebyte = intToBytes4(handle);
        System.arraycopy(handlebyte, 0, buffer, index, 4);//handle or operate type
        index += 4;

        System.arraycopy(flag, 0, buffer, index, 1);// send type
        index += 1;

        System.arraycopy(reserved, 0, buffer, index, 1);//reserve
        index += 1;

        System.arraycopy(sequence, 0, buffer, index, 2);
        sequenceNumber++;
        return buffer;
    }

    /**
     * Builds a 96-byte CMD_SET_WIFI packet whose length 0x0040 equals its 64-byte body. The ssid
     * is zero-padded to 32 bytes at 24-55 and passwd to 32 bytes at 56-87, followed by the usual
     * trailer at 88-95. An argument longer than 32 bytes makes arraycopy throw.
     */
    protected byte[] setWifiCmd(byte[] ssid, byte[] passwd) {

        byte[] buffer = new byte[64 + 32];
        short start = START;
        short cmd = CMD_SET_WIFI;
        short len = 0x0040;
        short end = END;
        byte[] s = shortToByteArray(start);
        byte[] c = shortToByteArray(cmd);
        byte[] l = shortToByteArray(len);
        byte[] e = shortToByteArray(end);
        int index = 0;
        System.arraycopy(s, 0, buffer, index, s.length);
        index += s.length;
        System.arraycopy(c, 0, buffer, index, c.length);
        index += c.length;
        System.arraycopy(l, 0, buffer, index, l.length);
        index += l.length;
        System.arraycopy(e, 0, buffer, index, e.length);
        index += e.length;

        byte[] userpwd = new byte[16];
        System.arraycopy(model.getPasswd().getBytes(), 0, userpwd, 0, model.getPasswd().getBytes().length);
        System.arraycopy(userpwd, 0, buffer, index, 16);
        index += 16;

        byte[] sid = new byte[32];
        System.arraycopy(ssid, 0, sid, 0, ssid.length);
        System.arraycopy(sid, 0, buffer, index, 32);
        index += 32;

        byte[] pwd = new byte[32];
        System.arraycopy(passwd, 0, pwd, 0, passwd.length);
        System.arraycopy(pwd, 0, buffer, index, 32);
        index += 32;

        byte[] flag = new byte[1];
        flag[0] = 0;
        byte[] reserved = new byte[1];
        reserved[0] = 0;


        int handle = 0;
        byte[] sequence = shortToByteArray((short) sequenceNumber);
        byte[] handlebyte = intToBytes4(handle);
        System.arraycopy(handlebyte, 0, buffer, index, 4);//handle or operate type
        index += 4;

        System.arraycopy(flag, 0, buffer, index, 1);// send type
        index += 1;

        System.arraycopy(reserved, 0, buffer, index, 1);//reserve
        index += 1;

        System.arraycopy(sequence, 0, buffer, index, 2);
        sequenceNumber++;
        return buffer;
    }

    /**
     * The DID is zero-padded to 64 bytes at 24-87, and a longer one throws. No trailer is written,
     * so bytes 88-95 stay zero and sequenceNumber is neither sent nor advanced.
     */
    protected byte[] setDidCmd(String did) {

        byte[] buffer = new byte[64 + 32];
        short start = START;
        short cmd = CMD_SET_DID;
        short len = 0x0020;
        short end = END;
        byte[] s = shortToByteArray(start);
        byte[] c = shortToByteArray(cmd);
        byte[] l = shortToByteArray(len);
        byte[] e = shortToByteArray(end);
        int index = 0;
        System.arraycopy(s, 0, buffer, index, s.length);
        index += s.length;
        System.arraycopy(c, 0, buffer, index, c.length);
        index += c.length;
        System.arraycopy(l, 0, buffer, index, l.length);
        index += l.length;
        System.arraycopy(e, 0, buffer, index, e.length);
        index += e.length;

        byte[] userpwd = new byte[16];
        System.arraycopy(model.getPasswd().getBytes(), 0, userpwd, 0, model.getPasswd().getBytes().length);
        System.arraycopy(userpwd, 0, buffer, index, 16);
        index += 16;

        byte[] didbyte = new byte[64];
        System.arraycopy(did.getBytes(), 0, didbyte, 0, did.getBytes().length);
        System.arraycopy(didbyte, 0, buffer, index, 64);
        index += 64;

        return buffer;
    }

    /**
     * Laid out like setDidCmd: the current password from model fills 8-23, and the new password is
     * zero-padded to 64 bytes at 24-87, so one longer than 64 bytes throws. No trailer is written,
     * so bytes 88-95 stay zero and sequenceNumber does not advance.
     */
    protected byte[] setPasswdCmd(String passwd) {

        byte[] buffer = new byte[64 + 32];
        short start = START;
        short cmd = CMD_SET_PWD;
        short len = 0x0020;
        short end = END;
        byte[] s = shortToByteArray(start);
        byte[] c = shortToByteArray(cmd);
        byte[] l = shortToByteArray(len);
        byte[] e = shortToByteArray(end);
        int index = 0;
        System.arraycopy(s, 0, buffer, index, s.length);
        index += s.length;
        System.arraycopy(c, 0, buffer, index, c.length);
        index += c.length;
        System.arraycopy(l, 0, buffer, index, l.length);
        index += l.length;
        System.arraycopy(e, 0, buffer, index, e.length);
        index += e.length;

        byte[] userpwd = new byte[16];
        System.arraycopy(model.getPasswd().getBytes(), 0, userpwd, 0, model.getPasswd().getBytes().length);
        System.arraycopy(userpwd, 0, buffer, index, 16);
        index += 16;

        byte[] pwdbyte = new byte[64];
        System.arraycopy(passwd.getBytes(), 0, pwdbyte, 0, passwd.getBytes().length);
        System.arraycopy(pwdbyte, 0, buffer, index, 64);
        index += 64;

        return buffer;
    }

    /**
     * 将int转成4字节数组，低位在前
     *
     * @param x
     * @return
     */
    protected byte[] intToBytes4(int x) {
        // Low byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. The top mask is a negative
        // int and >> 24 sign-extends, but the byte cast keeps only the low 8 bits, so the last
        // element is still bits 24-31 of x.
        return new byte[]{
                (byte) (0xFF & x),
                (byte) ((0xFF00 & x) >> 8),
                (byte) ((0xFF0000 & x) >> 16),
                (byte) ((0xFF000000 & x) >> 24)
        };
    }

    /**
     * 将short强转成字节数组
     *
     * @param s
     * @return
     */
    protected byte[] shortToByteArray(short s) {
        byte[] targets = new byte[2];
        // s is promoted to int with sign extension before >> 8, and the 0xFF mask keeps only the
        // high byte. For example, END 0x750A gives {0x0A, 0x75}, and -1 gives {0xFF, 0xFF}.
        targets[1] = (byte) (s >> 8 & 0xFF);
        targets[0] = (byte) (s & 0xFF);
        return targets;
    }

    protected int getUnsignedValue(byte b) {
        // Reads a signed byte as 0-255: (byte) 0xFF, which is -1, gives 255.
        return b & 0xFF;
    }


}
