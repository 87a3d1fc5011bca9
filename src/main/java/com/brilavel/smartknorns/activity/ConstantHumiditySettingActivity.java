/*
 * Edits a device's constant-humidity mode. The screen is filled from the launching intent's extras
 * (enabled flag, last value, device MAC, password and phone MAC), and the switch and seek bar
 * update two fields. The header's Complete button sends those fields to the device by handing a
 * text command, the handler, the model and the MinaHandler to a Smart2Thread. Replies arrive
 * through XmppConnectionEvent, which only posts a what-code to the Handler. handleMessage then
 * shows a toast, closes the progress dialog and finishes the activity.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import org.apache.mina.core.session.IoSession;

public class ConstantHumiditySettingActivity extends SuperBaseActivity implements View.OnClickListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener, View.OnLongClickListener, SwitchButton.OnChangedListener {
    private SwitchButton open_constant_humidity_switch;//设备模式选择开关
    private TextView humidity_set_value;//显示恒湿默认值的TextView
    private SeekBar constant_humidity_seekbar;//用于调节数值的seekbar
    /**
     * Enabled state that will be sent. It starts from the "isEnable" extra and follows the switch,
     * but nothing is sent until Complete is pressed.
     */
    private boolean constant_humidity_Flag;
    /**
     * Humidity percentage that will be sent. It starts from "lastSetValue" and then tracks the
     * seek bar's progress.
     */
    private int constant_humidity_value;
    private String deviceMac;
    private String devicePwd;
    private String phoneMac;
    private MinaHandler minaHandler;
    /**
     * Only its MAC and password are set, in onCreate, and it goes to Smart2Thread with each send.
     */
    private DeviceModel model = new DeviceModel();
    private SuperProgressDialog myDialog;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the UI thread, so handleMessage runs there whichever thread posts to it, and
        // the toast and finish() calls run on that thread.
        handler = new Handler(this);
        minaHandler = new MinaHandler(this, this);
        setContentView(R.layout.constant_humidity_setting);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        open_constant_humidity_switch = (SwitchButton) findViewById(R.id.open_constant_humidity_switch);//设备模式选择开关
        humidity_set_value = (TextView) findViewById(R.id.humidity_set_value);
        constant_humidity_seekbar = (SeekBar) findViewById(R.id.constant_humidity_seekbar);
        // The seek bar is given the pixel width of this bar drawable, as decoded for the screen's
        // density.
        Bitmap updown = BitmapFactory.decodeResource(getResources(), R.drawable.povos_red_bar);
        int with = updown.getWidth();
        // This cast needs the seek bar's parent in the layout to be a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) constant_humidity_seekbar.getLayoutParams();
        lp.width = with;
        constant_humidity_seekbar.setLayoutParams(lp);
        open_constant_humidity_switch.setOnChangedListener(this);
        // The listener is attached before the initial setProgress below, so every progress change
        // copies progress into constant_humidity_value and the label. For example, a progress of
        // 45 shows "45%".
        constant_humidity_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                constant_humidity_value = progress;
                humidity_set_value.setText((progress) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        initCommonHeader();
        commonheaderrightbtn.setBackgroundColor(getResources().getColor(R.color.none_color));
        commonheaderrightbtn.setText(getResources().getString(R.string.complete));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(this);
        commonheadertitle.setText("恒湿");
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        // getExtras() must be non-null, so the starter has to pass extras. Missing keys fall back
        // to false, 0 and null.
        constant_humidity_Flag = bundle.getBoolean("isEnable");//设备的恒湿模式if is open
        constant_humidity_value = bundle.getInt("lastSetValue");//设备恒湿模式实际设置的值,再此页面的seekbar的值与这个数据同步
        deviceMac = bundle.getString("deviceMac");
        devicePwd = bundle.getString("devicePwd");
        phoneMac = bundle.getString("phoneMac");
        humidity_set_value.setText(constant_humidity_value + "%");
        constant_humidity_seekbar.setProgress(constant_humidity_value);
        if (constant_humidity_Flag)
            open_constant_humidity_switch.setChecked(true);
        else
            open_constant_humidity_switch.setChecked(false);
        model.setMac(deviceMac);
        model.setPassword(devicePwd);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Toast.makeText(this, "加湿器被重置", Toast.LENGTH_LONG).show();
                if (myDialog != null)
                    myDialog.dismiss();
                finish();
                break;
            case 2:
                Toast.makeText(this, "恒湿设置成功", Toast.LENGTH_LONG).show();
                if (myDialog != null)
                    myDialog.dismiss();
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonheaderleftbtn:
                finish();
                break;
            case R.id.commonheaderrightbtn:
                // Shows a progress dialog with a 12000 ms timeout. On timeout only a toast appears
                // and the activity stays open, so Complete can be pressed again.
                myDialog = ShowDialogUtil.showSuperProgressDiaglog(ConstantHumiditySettingActivity.this, getResources().getString(R.string.title_alert), getResources().getString(R.string.loading), 12000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog super_) {
                        Toast.makeText(ConstantHumiditySettingActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                    }
                });

                // With the switch on and value 60 the command reads
                // wan_phone%<phoneMac>%<devicePwd>%open#60%humi. With the switch off, "close"
                // takes the place of "open".
                String content = "wan_phone%" + phoneMac + "%" + devicePwd + "%" + (constant_humidity_Flag ? "open" : "close") + '#' + constant_humidity_value + "%humi";
                // Addressed to the device's MAC at the server host taken from CommonMap.
                String toClient = deviceMac + "@" + CommonMap.XMPPSERVERADDRESS;
                Smart2Thread s2 = new Smart2Thread(content, toClient, ConstantHumiditySettingActivity.this, phoneMac, handler, model, "", minaHandler);
                s2.start();
                break;
        }
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        String msg = event.msg;
        // The "retry" test runs first, so a message that contains "retry" and also ends with
        // "humiack" is reported as a reset. Any other text is ignored, which leaves the dialog
        // open until its timeout.
        if (msg.contains("retry")) {
            Message message = Message.obtain();
            message.what = 1;
            handler.sendMessage(message);
        } else if (msg.endsWith("humiack")) {
            Message message = Message.obtain();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    @Override
    public void OnChanged(SwitchButton v, boolean checkState) {
        switch (v.getId()) {
            case R.id.open_constant_humidity_switch:
                constant_humidity_Flag = v.getChecked();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void doWhenTimeOut(IoSession session) {

    }

    @Override
    public void receiveMsg(Object msg) {

    }
}
