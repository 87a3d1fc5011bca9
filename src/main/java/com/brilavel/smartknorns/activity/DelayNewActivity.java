/*
 * Shows and edits the open/close delay timer of a zigbee sub-node that is reached through the
 * device named by mac. onCreate reads the device data from the intent extras. initView then draws
 * the countdowns from the DelayNewModel, and the switch and repeat text from the '#'-separated
 * delayStr. Flipping the switch rewrites the enable field of delayStr and sends it over XMPP
 * through Smart2Thread, behind a 12-second progress dialog. The ack comes in through
 * XmppConnectionEvent, is posted to mHandle, and handleMessage stores the returned timer string,
 * updates deviceInfoModel and redraws.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.MiniUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DelayModel;
import com.brilavel.smartknorns.database.model.DelayNewModel;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

/**
 * Acts as its own Handler.Callback, so XMPP replies are turned into messages and handled in
 * handleMessage.
 */
public class DelayNewActivity extends RootActivity implements Handler.Callback {

    @InjectView(R.id.delay_switch)
    SwitchButton delay_switch;
    /**
     * Value of Message.what for timer-set acks; handleMessage acts on no other value.
     */
    private static final int MSG_TIMER_SET = 5455;

    private boolean openState;
    private boolean closeState;

    // 传递到这个界面的delayString字符串
    private String delayStr;
    // 用于第一次获取状态和每次设置时保存当前开关状态
    private String oldAllEn;
    // 记录开关切换后的开关状态
    private String newAllEn;

    private String mac;
    private String pwd;
    private String relayType;
    /**
     * Built in onCreate with this activity as callback, so its messages are handled on the thread
     * that ran onCreate.
     */
    private Handler mHandle;
    /**
     * Progress dialog for a pending switch change; handleMessage dismisses it on the ack, and its
     * timeout puts the switch back.
     */
    private SuperProgressDialog myDialog;
    @InjectView(R.id.delay_mini_do1txt)
    TextView delay_mini_do1txt;
    @InjectView(R.id.delay_mini_do2txt)
    TextView delay_mini_do2txt;
    @InjectView(R.id.delay_mini_open_time)
    TextView delay_mini_open_time;
    @InjectView(R.id.delay_mini_close_time)
    TextView delay_mini_close_time;
    @InjectView(R.id.delay_mini_repeat)
    TextView delay_mini_repeat;
    /**
     * Parsed form of delayStr, rebuilt on each initView call; its state and repeat fields drive
     * the switch and repeat text.
     */
    private DelayModel dm;
    private static final int REQ_ADD_DELAY_TO_SET = 128;
    /**
     * Repeat flags handed to the edit screen: slot 0 marks a single run, slot 1 an unlimited
     * repeat, and any other slot is the repeat value read in initView.
     */
    private boolean[] isCheck;
    @InjectView(R.id.delay_mini_open_timetxt)
    TextView delay_mini_open_timetxt;
    @InjectView(R.id.delay_mini_close_timetxt)
    TextView delay_mini_close_timetxt;
    private String nodeLongAddress;
    private String nodeShortAddress;
    private boolean isOpenUp;
    private DeviceInfoModel deviceInfoModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_new);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green) , 77);

        // getDeviceData must run before initView, which reads delayStr, isCheck and
        // deviceInfoModel. initCommonHeader must run before initTopBar, which styles the header
        // views it looks up.
        mHandle = new Handler(this);
        ButterKnife.inject(this);
        getDeviceData();
        initCommonHeader();
        initView();
        initTopBar();
        setListener();
    }

    private void setListener() {
        delay_switch.setOnChangedListener(new SwitchButton.OnChangedListener() {

            @Override
            public void OnChanged(SwitchButton v, boolean checkState) {

                // The new flag is the opposite of oldAllEn, whatever checkState says; oldAllEn
                // itself only changes when an ack redraws the screen through initView.
                newAllEn = "y";
                if ("n".equals(oldAllEn)) {
                    newAllEn = "y";
                } else {
                    newAllEn = "n";
                }
                // delayStr must hold at least eight '#' fields (alarm#f1#state#...#f7); a null or
                // shorter string puts the switch back and sends nothing. Field 2 is replaced by the
                // new on/off flag.
                String[] delayStrs = delayStr == null ? new String[0] : delayStr.split("#");
                if (delayStrs.length < 8) {
                    delay_switch.setChecked("y".equals(oldAllEn));
                    return;
                }
                // Example: "alarm#1#n#5#y#10#y#0#" splits into eight fields, and with newAllEn "y"
                // this gives "alarm#1#y#5#y#10#y#0#"; every field except 2 is copied unchanged.
                String setMiniStr = new StringBuffer().append("alarm")
                        .append("#" + delayStrs[1])
                        .append("#" + newAllEn).append("#" + delayStrs[3])
                        .append("#" + delayStrs[4]).append("#" + delayStrs[5])
                        .append("#" + delayStrs[6]).append("#" + delayStrs[7]).append("#").toString();

                // Stored before sending, so a second toggle before the ack builds on this pending
                // string.
                delayStr = setMiniStr;

                // The dialog waits 12000 ms; if no ack dismisses it first, the switch goes back to
                // oldAllEn and a timeout toast is shown.
                myDialog = ShowDialogUtil.showSuperProgressDiaglog(DelayNewActivity.this, getResources().getString(R.string.waiting),
                        getResources().getString(R.string.saving), 12000, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog superProgressDialog) {
                                delay_switch.setChecked("y".equals(oldAllEn));
                                Toast.makeText(DelayNewActivity.this, DelayNewActivity.this.getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                            }
                        });
                // The command is addressed to the device's XMPP id, its mac at the shared server
                // address.
                String jidStr = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                // The phone's own MAC, with ':' changed to '-' and lower-cased, names the sender
                // inside the command.
                String loText = NetUtil.getMacAddress(DelayNewActivity.this).replaceAll(":", "-").toLowerCase();
                // setMiniStr ends in '#', so the command ends with "#set%zigbee", which pairs with
                // the "#set%zigbeeack" suffix that doReceiveMsg waits for.
                String m2 = "wan_phone%" + loText + "%" + pwd + "%operate#minik_zigbee#" + nodeShortAddress + "#" + setMiniStr
                        + "set%zigbee";
                DeviceModel deviceModel = DeviceDao.getDeviceByMac(DelayNewActivity.this, mac);
                new Smart2Thread(m2, jidStr, DelayNewActivity.this, loText, null, deviceModel, "", null).start();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the edit screen is used; the repeat flags are cleared and
        // delayStr is replaced, but nothing is redrawn here.
        if (requestCode == REQ_ADD_DELAY_TO_SET && resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            isCheck = new boolean[25];
            delayStr = b.getString("miniDelayStr");
        }
    }

    /**
     * Fills the two countdown rows from deviceInfoModel's DelayNewModel, then the switch and
     * repeat row from delayStr. handleMessage calls it again after each ack.
     */
    private void initView() {
        if (this.deviceInfoModel != null) {
            DelayNewModel delayNewModel = this.deviceInfoModel.getDelayNewModel();
            if (delayNewModel != null) {
                // a is now and b the start time, both in ms; c and d are the open and close
                // delays, given in minutes and turned into ms.
                long a = System.currentTimeMillis();
                long b = TimerUtil.getTimeMillisByDateTime(delayNewModel.getStartTime());
                long c = Integer.parseInt(delayNewModel.getOpenTime()) * 60 * 1000;
                long d = Integer.parseInt(delayNewModel.getCloseTime()) * 60 * 1000;
                // With both delays enabled, the shorter one is shown in the first row and the
                // other in the second.
                if (delayNewModel.isOpenEnable() && delayNewModel.isCloseEnable()) {
                    // Example: open 2 min, close 5 min, started 1 min ago gives a-b=60000 <
                    // c=120000, so row 1 counts down 60000 ms and row 2 shows the 180000 ms gap
                    // d-c.
                    if (c < d) {
                        delay_mini_open_timetxt.setText(DelayNewActivity.this.getResources().getString(R.string.open_later_740));
                        delay_mini_close_timetxt.setText(DelayNewActivity.this.getResources().getString(R.string.close_later_742));
                        if (a - b < c) {
                            delay_mini_do1txt.setText(DelayNewActivity.this.getResources().getString(R.string.executing_1195));
                            delay_mini_do2txt.setText(DelayNewActivity.this.getResources().getString(R.string.waiting_for_execution_1196));
                            delay_mini_open_time.setText(MiniUtil.getTimeStr(c - (a - b), true));
                            delay_mini_close_time.setText(MiniUtil.getTimeStr(d - c, true));
                        } else if (a - b > c && a - b < d) {
                            delay_mini_do1txt.setText(DelayNewActivity.this.getResources().getString(R.string.exec_success_1028));
                            delay_mini_do2txt.setText(DelayNewActivity.this.getResources().getString(R.string.executing_1195));
                            delay_mini_open_time.setText(MiniUtil.getTimeStr(c, true));
                            delay_mini_close_time.setText(MiniUtil.getTimeStr(d - (a - b), true));
                        }
                    } else if (c > d) {
                        delay_mini_open_timetxt.setText(DelayNewActivity.this.getResources().getString(R.string.close_later_742));
                        delay_mini_close_timetxt.setText(DelayNewActivity.this.getResources().getString(R.string.open_later_740));
                        if (a - b < d) {
                            delay_mini_do1txt.setText(DelayNewActivity.this.getResources().getString(R.string.executing_1195));
                            delay_mini_do2txt.setText(DelayNewActivity.this.getResources().getString(R.string.waiting_for_execution_1196));
                            delay_mini_open_time.setText(MiniUtil.getTimeStr(d - (a - b), true));
                            delay_mini_close_time.setText(MiniUtil.getTimeStr(c - d, true));
                        } else if (a - b > d && a - b < c) {
                            delay_mini_do1txt.setText(DelayNewActivity.this.getResources().getString(R.string.exec_success_1028));
                            delay_mini_do2txt.setText(DelayNewActivity.this.getResources().getString(R.string.executing_1195));
                            delay_mini_open_time.setText(MiniUtil.getTimeStr(d, true));
                            delay_mini_close_time.setText(MiniUtil.getTimeStr(c - (a - b), true));
                        }
                    }
                } else if (delayNewModel.isOpenEnable() && !delayNewModel.isCloseEnable()) {
                    if (a - b < c) {
                        delay_mini_do1txt.setText(DelayNewActivity.this.getResources().getString(R.string.executing_1195));
                        delay_mini_close_time.setText("-- --");
                        delay_mini_open_time.setText(MiniUtil.getTimeStr(c - (a - b), true));
                    }
                } else if (!delayNewModel.isOpenEnable() && delayNewModel.isCloseEnable()) {
                    if (a - b < d) {
                        delay_mini_do2txt.setText(DelayNewActivity.this.getResources().getString(R.string.executing_1195));
                        delay_mini_open_time.setText("-- --");
                        delay_mini_close_time.setText(MiniUtil.getTimeStr(d - (a - b), true));
                    }
                }
            }
        }
        // Uses delayStr, not the DelayNewModel, so the switch reflects the string last stored by
        // getDeviceData, onActivityResult or handleMessage.
        dm = MiniUtil.getDelayInfo(this, delayStr, false);

        oldAllEn = dm.getDelayState();
        delay_switch.setChecked("y".equals(oldAllEn));
        int delay_repeats;
        // A repeat value that is not a number ends the method, leaving the repeat row and isCheck
        // as they were.
        try {
            delay_repeats = Integer.parseInt(dm.getDelayRepeat());
        } catch (Exception e) {
            return;
        }
        // A disabled timer shows "--" and sets no repeat flag.
        if ("n".equals(oldAllEn)) {
            delay_mini_repeat.setText("--");
        } else {
            // Repeat 0 or 1 means a single run, 9999 means unlimited, and any other value is used
            // as an index into isCheck.
            if (delay_repeats != 0 && delay_repeats != 1) {
                if (delay_repeats == 9999) {
                    delay_mini_repeat.setText(DelayNewActivity.this.getResources().getString(R.string.unlimited));
                    isCheck[1] = true;
                } else {
                    isCheck[delay_repeats] = true;// 记录是周几
                    delay_mini_repeat.setText(MiniUtil.getMiniRepeat(isCheck));
                }
            } else {
                delay_mini_repeat.setText(DelayNewActivity.this.getResources().getString(R.string.humidifier_never));
                isCheck[0] = true;// 记录是单次
            }
        }
    }

    /**
     * 开启延时是否早于关闭延时
     */
    private boolean getIsOpenUp() {
        // Compares field 3, the open delay, with field 5, the close delay: true only when open is
        // shorter, e.g. "alarm#1#y#2#y#5#..." gives 2-5 < 0.
        LogUtil.logMsg(this, delayStr);
        if (delayStr != null && !"".equals(delayStr)) {
            if (Integer.parseInt(delayStr.split("#")[3]) - Integer.parseInt(delayStr.split("#")[5]) < 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void getDeviceData() {
        // isCheck must exist before initView sets its flags.
        isCheck = new boolean[25];
        Bundle bundle = this.getIntent().getExtras();
        mac = bundle.getString("mac");
        pwd = bundle.getString("pwd");
        relayType = bundle.getString("relayType");
        // deviceInfoModel is the source of both the initial delayStr and the DelayNewModel used by
        // initView; if it is absent, delayStr stays null.
        this.deviceInfoModel = (DeviceInfoModel) bundle.getSerializable("deviceInfoModel");
        if (deviceInfoModel != null) {
            delayStr = deviceInfoModel.getMiniDelayStr();
        }

        nodeLongAddress = bundle.getString("nodeLongAddress");
        nodeShortAddress = bundle.getString("nodeShortAddress");

    }

    private void initTopBar() {
        // Uses the header views that initCommonHeader found.
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(this.getResources().getString(R.string.device_delay));

        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelayNewActivity.this.finish();
            }
        });

        // 初始化右边按钮
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_add_drawable);
        commonheaderrightbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String open_time_value;
                String close_time_value;
                String open_enable_value;
                String close_enable_value;
                // With no string, or with 6 fields or fewer, the edit screen opens with 5-minute
                // delays, both disabled; otherwise fields 3 to 6 give open time, open enable,
                // close time and close enable.
                if (delayStr == null || delayStr.split("#").length <= 6) {
                    open_time_value = "5";
                    close_time_value = "5";
                    open_enable_value = "n";
                    close_enable_value = "n";
                } else {
                    open_time_value = delayStr.split("#")[3];
                    open_enable_value = delayStr.split("#")[4];
                    close_time_value = delayStr.split("#")[5];
                    close_enable_value = delayStr.split("#")[6];
                }

                Intent newPage = new Intent(DelayNewActivity.this, AddNewDelayMiniActivity.class);
                Bundle bundle = new Bundle();

                bundle.putString("mac", mac);
                bundle.putString("pwd", pwd);
                bundle.putString("relayType", relayType);
                // The times go through parseInt, so a value like "05" is passed as "5"; a
                // non-numeric field makes parseInt throw.
                bundle.putString("delay_open_time_value", Integer.parseInt(open_time_value) + "");
                bundle.putString("delay_close_time_value", Integer.parseInt(close_time_value) + "");
                bundle.putBoolean("openState", "y".equals(open_enable_value));
                bundle.putBoolean("closeState", "y".equals(close_enable_value));
                bundle.putString("nodeShortAddress", nodeShortAddress);
                bundle.putString("nodeLongAddress", nodeLongAddress);
                bundle.putBoolean("isOpenUp", isOpenUp);
                bundle.putBoolean("update", true);
                // Passes the flags that initView set, so the edit screen starts from the current
                // repeat choice.
                bundle.putBooleanArray("delay_repeat_value", isCheck);

                bundle.putSerializable("deviceInfoModel", deviceInfoModel);
                newPage.putExtras(bundle);
                // The result comes back in onActivityResult under REQ_ADD_DELAY_TO_SET.
                DelayNewActivity.this.startActivityForResult(newPage, REQ_ADD_DELAY_TO_SET);
            }
        });
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // Every XMPP message goes through doReceiveMsg, which lets only timer-set acks through.
        doReceiveMsg(event.msg);
    }

    private void doReceiveMsg(String msg) {
        // Only a zigbee set ack that carries an alarm section is used; any other message is
        // ignored.
        if (msg.endsWith("#set%zigbeeack") && msg.contains("#alarm#")) {// 定时设置返回
            // Posting through mHandle moves the view and dialog updates onto the thread that
            // created it in onCreate.
            Message myMsg = mHandle.obtainMessage();
            myMsg.what = MSG_TIMER_SET;
            myMsg.obj = msg;
            mHandle.sendMessage(myMsg);
        }
    }

    @Override
    public void initHongMiHeader() {

    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_TIMER_SET:// 设置定时返回消息，更新定时开关状态和定时列表
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                String reply = (String) msg.obj;
                // The reply is split on '%', and field 3 must hold the "alarm#" part. If field 3
                // were "operate#minik_zigbee#ab#alarm#1#y#5#y#10#y#0#set", back_timer would be
                // "1#y#5#y#10#y#0#set".
                String[] fields = reply.split("%");
                if (fields.length > 3) {
                    String resultStr = fields[3];
                    if (resultStr.contains("alarm#")) {
                        String back_timer = resultStr.split("alarm#")[1];
                        // The returned string becomes the new delayStr, so the following initView
                        // call sets oldAllEn and the switch from what the node reports.
                        delayStr = "alarm#" + back_timer;

                        DelayNewModel delayNewModel = MiniUtil.getDelayNewInfo(back_timer);
                        // Replaces the countdown model before initView redraws from it.
                        deviceInfoModel.setDelayNewModel(delayNewModel);
                        initView();
                        ToastUtils.showShort(DelayNewActivity.this, DelayNewActivity.this.getResources().getString(
                                R.string.setSuccess));
                    }
                }
                break;
        }
        // Returning false does not mark the message as handled, so Handler.handleMessage is also
        // called afterwards.
        return false;
    }
}
