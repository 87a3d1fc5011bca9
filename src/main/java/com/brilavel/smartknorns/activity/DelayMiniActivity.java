/*
 * Shows and toggles a device's delay timer, which is held as a '#'-separated record passed in by
 * the launching intent and re-parsed by initView whenever it changes. Flipping the switch rewrites
 * the record's enable field, shows a 12-second progress dialog and sends a set#relay%timer command
 * over WAN (Smart2Thread) or LAN (Smart1Thread). Replies from receiveMsg, doReceive and
 * XmppConnectionEvent all pass through doReceviMsg, which posts to the handler so that
 * handleMessage dismisses the dialog and redraws. Tapping a row opens AddDelayMiniActivity for
 * editing, and its result replaces the record and redraws. A MINA timeout restores the previous
 * enable flag.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.CountDownTimerUtil;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.HMTitleUtil;
import com.brilavel.smartknorns.commonutil.MiniUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.UdpUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.component.SwitchButton;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DelayModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import org.apache.mina.core.session.IoSession;

public class DelayMiniActivity extends RootActivity implements View.OnClickListener, Handler.Callback,
        MinaListener, MinaResponseTimeOutListener {

    /**
     * Built in onCreate with this activity as its callback, so doReceviMsg can hand replies
     * arriving on any thread to handleMessage.
     */
    private Handler handler;
    private TextView delay_mini_open_timetxt;
    /**
     * Delay record split on '#': index 2 is the y/n enable flag, 3 and 5 are the open and close
     * delay values (compared as integers), and 4 and 6 are their y/n states; indexes 1 and 7 are
     * copied through unchanged. Every split of it here needs at least 8 fields.
     */
    private String miniDelayStr;
    /**
     * Enable flag being sent, the opposite of oldAllEn at the moment of the toggle.
     */
    private String newAllEn;
    /**
     * Enable flag of the last parsed record, set by initView; timeouts restore the switch, and the
     * MINA timeout also restores the record, from it.
     */
    private String oldAllEn;
    private DelayModel dm;
    /**
     * True when the open delay is smaller than the close delay, so the open action sits on the
     * first row.
     */
    private boolean isOpenUp;
    private TextView delay_mini_open_time;
    private TextView delay_mini_do1txt;
    private TextView delay_mini_do2txt;
    private TextView delay_mini_close_time;
    private TextView delay_mini_close_timetxt;
    /**
     * Whether the first row holds a valid action; in the close-first layout this follows the close
     * action, not the open one.
     */
    private boolean openState;
    /**
     * Whether the second row holds a valid action.
     */
    private boolean closeState;
    private DelayCount dc;
    /**
     * Repeat flags passed to the edit screen: index 0 means no repeat, 1 unlimited, and 2 to 24 a
     * repeat count. A fresh array is made only in onCreate and onActivityResult; initView only
     * sets entries.
     */
    private boolean[] isCheck;
    private RelativeLayout relative_layout1;
    private RelativeLayout relative_layout2;
    private RelativeLayout relative_layout3;
    private SwitchButton delay_switch;
    private TextView delay_mini_repeat;
    private String relayType ;
    private String mac;
    private SuperProgressDialog myDialog;
    private String pwd;
    private MinaHandler minaHandler;
    /**
     * True when DataUtil reports a direct link to this mac; this forces the LAN send path even
     * when a network is up.
     */
    private boolean isDirect;

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        try {
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delay_mini_new);

        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        minaHandler = new MinaHandler(this, this);

        handler = new Handler(this);
        Bundle bundle = new Bundle();
        Intent intent = getIntent();
        bundle = intent.getExtras();
        // The launching intent must carry extras with miniDelayStr, mac, pwd and relayType; the
        // switch listener and onClick split miniDelayStr without further checks.
        miniDelayStr = bundle.getString("miniDelayStr");
        mac = bundle.getString("mac");
        isDirect = DataUtil.isDirect(this, mac);
        pwd = bundle.getString("pwd");
        relayType = bundle.getString("relayType");

        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.device_delay));
        commonheaderrightbtn.setVisibility(View.INVISIBLE);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);

        // 25 slots, so a repeat count of up to 24 can be flagged directly by its index.
        isCheck = new boolean[25];
        relative_layout1 = (RelativeLayout) findViewById(R.id.relative_layout1);
        relative_layout1.setOnClickListener(this);
        relative_layout2 = (RelativeLayout) findViewById(R.id.relative_layout2);
        relative_layout2.setOnClickListener(this);
        relative_layout3 = (RelativeLayout) findViewById(R.id.relative_layout3);
        relative_layout3.setOnClickListener(this);

        delay_mini_do1txt = (TextView) findViewById(R.id.delay_mini_do1txt);
        delay_mini_open_timetxt = (TextView) findViewById(R.id.delay_mini_open_timetxt);
        delay_mini_do2txt = (TextView) findViewById(R.id.delay_mini_do2txt);
        delay_mini_close_timetxt = (TextView) findViewById(R.id.delay_mini_close_timetxt);
        delay_mini_open_time = (TextView) findViewById(R.id.delay_mini_open_time);
        delay_mini_close_time = (TextView) findViewById(R.id.delay_mini_close_time);
        delay_mini_repeat = (TextView) findViewById(R.id.delay_mini_repeat);
        delay_switch = (SwitchButton) findViewById(R.id.delay_switch);
        // Draws the first state before the change listener is attached.
        initView();
        delay_switch.setOnChangedListener(new SwitchButton.OnChangedListener() {
            @Override
            public void OnChanged(SwitchButton view, boolean checkState) {
                // Flips the last loaded flag: 'n' becomes 'y', and anything else, null included,
                // becomes 'n'.
                newAllEn = "y";
                if ("n".equals(oldAllEn)) {
                    newAllEn = "y";
                } else {
                    newAllEn = "n";
                }
                // Rebuilds the record with only field 2 replaced; for example
                // alarm#1#y#30#y#60#n#0# becomes alarm#1#n#30#y#60#n#0#. The local string changes
                // before any reply arrives.
                String[] newdelaySp = miniDelayStr.split("#");
                String newdelay = "alarm#" + newdelaySp[1] + "#" + newAllEn + "#" + newdelaySp[3] + "#" + newdelaySp[4] + "#" + newdelaySp[5]
                        + "#" + newdelaySp[6] + "#" + newdelaySp[7] + "#";
                miniDelayStr = newdelay;
                // If no reply dismisses the dialog within 12000 ms, the switch is set back from
                // oldAllEn and a timeout toast is shown.
                myDialog = ShowDialogUtil.showSuperProgressDiaglog(DelayMiniActivity.this, getResources().getString(R.string.waiting),
                        getResources().getString(R.string.saving), 12000, new SuperProgressDialog.OnTimeOutListener() {
                            @Override
                            public void onTimeOut(SuperProgressDialog dialog) {
                                delay_switch.setChecked("y".equals(oldAllEn));
                                Toast.makeText(DelayMiniActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
                                        .show();
                            }
                        });

                String cmd;
                // A mac containing a comma also has the LAN command handed to UdpUtil, tagged
                // 'delay' and reporting to this handler; the device lookup and the send below
                // still run afterwards.
                if (mac.contains(",")){
                    // Because newdelay ends with '#', the command reads
                    // lan_phone%<mac>%<pwd>%alarm#...#set#relay%timer.
                    cmd = "lan_phone%" + mac + "%" + pwd + "%" + newdelay + "set#relay%timer";
                    UdpUtil u = new UdpUtil(cmd, DelayMiniActivity.this, "delay", handler, mac);

                }

                // With no stored device, the LAN send goes to the broadcast address from
                // CommonMap.
                DeviceModel device = DeviceDao.getDeviceByMac(DelayMiniActivity.this, mac);
                if (device == null) {
                    device = new DeviceModel();
                    device.setIp(CommonMap.address("255.255.255.255"));
                }
                // The WAN path is taken only with a network and no direct link.
                if (NetUtil.isNetConnect() && !isDirect) {//外网
                    // The device is addressed as mac@XMPP server. The phone's own MAC is sent with
                    // colons turned into dashes and lower-cased, so AA:BB becomes aa-bb.
                    String targetMac = mac + "@" + CommonMap.XMPPSERVERADDRESS;
                    String sourceMac = NetUtil.getMacAddress(DelayMiniActivity.this).replaceAll(":", "-").toLowerCase();
                    cmd = "wan_phone%" + sourceMac + "%" + pwd + "%" + newdelay + "set#relay%timer";

                    Smart2Thread release = new Smart2Thread(cmd, targetMac, DelayMiniActivity.this, sourceMac, handler, device, "", minaHandler);
                    release.start();
                } else {//局域网
                    cmd = "lan_phone%" + mac + "%" + pwd + "%" + newdelay + "set#relay%timer";
                    // LAN send to the device IP, or to broadcast, on port 45398.
                    Smart1Thread s1 = new Smart1Thread(cmd, "", "", handler, 45398, isDirect, DelayMiniActivity.this, device.getIp());
                    s1.start();
                }
            }

        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the edit screen's result (request 1, RESULT_OK) is handled; the repeat flags are
        // reset so that earlier choices are not carried into the redraw.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle = new Bundle();
            bundle = data.getExtras();
            isCheck = new boolean[25];
            miniDelayStr = bundle.getString("miniDelayStr");
            initView();
        }
    }

    /**
     * 打开时间是否小于关闭时间
     */
    private boolean getIsOpenUp() {
        // Example: alarm#1#y#30#y#60#n#0# compares 30 < 60 and returns true. Equal values, or a
        // null or empty string, give false, which selects the close-first layout.
        boolean ret = false;
        if (miniDelayStr != null && !"".equals(miniDelayStr)) {
            String[] sp = miniDelayStr.split("#");
            if (Integer.parseInt(sp[3]) < Integer.parseInt(sp[5])) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void doWhenTimeOut(IoSession session) {
        // Dismisses the progress dialog if one was shown.
        if (myDialog != null) {
            myDialog.dismiss();
        }
        // Reverts the switch when the MINA session reports no reply, puts the last loaded enable
        // flag back into the local string, then redraws from it.
        delay_switch.setChecked("y".equals(oldAllEn));
        String[] sp = miniDelayStr.split("#");
        miniDelayStr = "alarm#" + sp[1] + "#" + oldAllEn + "#" + sp[3] + "#" + sp[4] + "#" + sp[5]
                + "#" + sp[6] + "#" + sp[7] + "#";
        initView();
        Toast.makeText(DelayMiniActivity.this, getResources().getString(R.string.timeout), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void receiveMsg(Object result) {
        // Concatenating with an empty string turns a null result into the text "null", so
        // doReceviMsg never receives null from here.
        doReceviMsg(result+"");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 111 is the code doReceviMsg puts on set acknowledgements. The reply text is not parsed;
        // the redraw uses the miniDelayStr already updated by the switch.
        if (msg.arg1==111){
            if (myDialog != null){
                myDialog.dismiss();
            }
            initView();
        }
        // Returning false lets the Handler's own handleMessage see the message as well.
        return false;
    }

    private void initView() {
        // Reads fields 3 and 5 straight from the string; it must run before the layout choice
        // below.
        isOpenUp = getIsOpenUp();
        // MiniUtil parses the record into dm, and oldAllEn is refreshed from it, so later toggles
        // and timeouts work from the state now shown.
        dm = MiniUtil.getDelayInfo(DelayMiniActivity.this, miniDelayStr, false);
        oldAllEn = dm.getDelayState();
        if (isOpenUp) { //如果tOn < tOff
            delay_mini_open_time.setText(MiniUtil.getTimeStr(dm.getDelayOpenLongTime(), true));
            delay_mini_open_timetxt.setText(getResources().getString(R.string.open_later_740));
            delay_mini_close_time.setText(MiniUtil.getTimeStr(dm.getDelayCloseLongTime(), true));
            delay_mini_close_timetxt.setText(getResources().getString(R.string.close_later_742));
            // Disabled timer: both times show --:-- and the status lines are blanked, but
            // openState and closeState are still worked out from the action states.
            if ("n".equals(oldAllEn)) {
                delay_mini_do1txt.setText("");
                delay_mini_do2txt.setText("");
                delay_mini_open_time.setText("--:--");
                delay_mini_close_time.setText("--:--");
                if ("n".equals(dm.getDelayOpenState())) { //打开状态无效
                    openState = false;
                } else {
                    openState = true;
                }
                if ("n".equals(dm.getDelayCloseState())) { //关闭状态无效
                    closeState = false;
                } else {
                    closeState = true;
                }
            } else {
                // Status lines come from the has-time states: the first row reports executing or
                // done, and the second row reports waiting.
                if ("nowDo".equals(dm.getDelayHasOpenTimeState())) { //打开状态正在执行
                    delay_mini_do1txt.setText(getResources().getString(R.string.executing_1195));
                }
                if ("finishDo".equals(dm.getDelayHasOpenTimeState())) { //打开状态已经执行成功
                    delay_mini_do1txt.setText(getResources().getString(R.string.exec_success_1028));
                }
                if ("waitDo".equals(dm.getDelayHasCloseTimeState())) { //关闭状态正在等待执行
                    delay_mini_do2txt.setText(getResources().getString(R.string.waiting_for_execution_1196));
                }
                // An invalid open action clears its own time and status, and the second-row status
                // then reads as executing.
                if ("n".equals(dm.getDelayOpenState())) { //打开状态无效
                    delay_mini_open_time.setText("--:--");
                    openState = false;
                    delay_mini_do1txt.setText("");
                    delay_mini_do2txt.setText(getResources().getString(R.string.executing_1195));
                } else {
                    openState = true;
                }
                if ("n".equals(dm.getDelayCloseState())) { //关闭状态无效
                    delay_mini_close_time.setText("--:--");
                    closeState = false;
                    delay_mini_do2txt.setText("");
                } else {
                    closeState = true;
                }
                // When only the second action is valid, it moves up into the first row with the
                // executing status and the second row is blanked. For example, open state n with
                // close state y puts the close delay on row 1, labelled close-later.
                if (openState == false && closeState == true) { //如果tOn无效则在第一行显示tOff
                    delay_mini_open_time.setText(MiniUtil.getTimeStr(dm.getDelayCloseLongTime(), true));
                    delay_mini_open_timetxt.setText(getResources().getString(R.string.close_later_742));
                    delay_mini_close_time.setText("--:--");
                    delay_mini_close_timetxt.setText(getResources().getString(R.string.open_later_740));
                    openState = false;
                    delay_mini_do1txt.setText(getResources().getString(R.string.executing_1195));
                    delay_mini_do2txt.setText("");

                }
            }
        } else { //如果tOff< tOn
            // Close-first layout (close delay smaller or equal): the rows swap, so
            // delay_mini_open_* shows the close action and delay_mini_close_* shows the open
            // action. openState and closeState then track the first and second rows rather than
            // the open and close actions.
            delay_mini_close_time.setText(MiniUtil.getTimeStr(dm.getDelayOpenLongTime(), true));
            delay_mini_open_timetxt.setText(getResources().getString(R.string.close_later_742));
            delay_mini_open_time.setText(MiniUtil.getTimeStr(dm.getDelayCloseLongTime(), true));
            delay_mini_close_timetxt.setText(getResources().getString(R.string.open_later_740));
            if ("n".equals(oldAllEn)) {
                delay_mini_open_time.setText("--:--");
                delay_mini_close_time.setText("--:--");
                if ("n".equals(dm.getDelayOpenState())) { //打开状态无效
                    openState = false;
                } else {
                    openState = true;
                }
                if ("n".equals(dm.getDelayCloseState())) { //关闭状态无效
                    closeState = false;
                } else {
                    closeState = true;
                }
                delay_mini_do1txt.setText("");
                delay_mini_do2txt.setText("");
            } else {
                if ("nowDo".equals(dm.getDelayHasCloseTimeState())) { //关闭状态正在执行
                    delay_mini_do1txt.setText(getResources().getString(R.string.executing_1195));
                }
                if ("finishDo".equals(dm.getDelayHasCloseTimeState())) { //关闭状态已经执行成功
                    delay_mini_do1txt.setText(getResources().getString(R.string.exec_success_1028));
                }
                if ("waitDo".equals(dm.getDelayHasOpenTimeState())) { //打开状态正在等待执行
                    delay_mini_do2txt.setText(getResources().getString(R.string.waiting_for_execution_1196));
                }
                // Because the open action sits on the second row here, an invalid open state
                // empties that row.
                if ("n".equals(dm.getDelayOpenState())) { //打开状态无效
                    delay_mini_close_time.setText("--:--");
                    closeState = false;
                    delay_mini_do2txt.setText("");
                } else {
                    closeState = true;
                }
                // An invalid close state empties the first row, and the second-row status reads as
                // executing.
                if ("n".equals(dm.getDelayCloseState())) { //关闭状态无效
                    delay_mini_open_time.setText("--:--");
                    openState = false;
                    delay_mini_do1txt.setText("");
                    delay_mini_do2txt.setText(getResources().getString(R.string.executing_1195));
                } else {
                    openState = true;
                }
                // Mirror of the promotion above: a lone valid open action moves up to row 1.
                if (openState == false && closeState == true) { //如果tOff无效则在第一行显示tOn
                    delay_mini_open_time.setText(MiniUtil.getTimeStr(dm.getDelayOpenLongTime(), true));
                    delay_mini_open_timetxt.setText(getResources().getString(R.string.open_later_740));
                    delay_mini_close_time.setText("--:--");
                    delay_mini_close_timetxt.setText(getResources().getString(R.string.close_later_742));
                    openState = false;
                    delay_mini_do1txt.setText(getResources().getString(R.string.executing_1195));
                    delay_mini_do2txt.setText("");
                }
            }
        }
        // Stops any running countdown before the switch and the repeat line are redrawn.
        if (dc != null) {
            dc.cancel();
        }
        delay_switch.setChecked("y".equals(oldAllEn));
        int repeat = 0;
        try {
            // A non-numeric repeat field ends the redraw here and leaves the repeat line as it
            // was.
            repeat = Integer.parseInt(dm.getDelayRepeat());
        } catch (Exception e) {
            return;
        }
        if ("n".equals(oldAllEn)) {
            delay_mini_repeat.setText("--");
        } else {
            // Repeat values 0 and 1 both mean no repeat (flag 0), and 9999 means unlimited (flag
            // 1). Any other value flags its own index and must be below 25; for example, 5 sets
            // isCheck[5], and MiniUtil builds the text from the flags.
            if (repeat == 0 || repeat == 1) { //不重复
                delay_mini_repeat.setText(getResources().getString(R.string.humidifier_never));
                isCheck[0] = true;
            } else if (repeat == 9999) { //无限次
                delay_mini_repeat.setText(getResources().getString(R.string.unlimited));
                isCheck[1] = true;
            } else {  //重复次数
                isCheck[repeat] = true;
                delay_mini_repeat.setText(MiniUtil.getMiniRepeat(isCheck));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commonheaderleftbtn) {
            finish();
            return;
        }
        // Any other click comes from one of the three rows and opens the edit screen with the
        // current record.
        Bundle bundle = new Bundle();
        String[] sp = miniDelayStr.split("#");
        String delayOpenTime_value = sp[3];
        String delayOpenState = sp[4];
        String delayCloseTime_value = sp[5];
        String delayCloseState = sp[6];
        bundle.putString("mac", mac);
        bundle.putString("pwd", pwd);
        bundle.putString("relayType", relayType);
        // Parsing and then re-stringifying normalises the delay values, so '0030' becomes '30'; a
        // non-numeric field throws here.
        bundle.putString("delay_open_time_value", "" + Integer.parseInt(delayOpenTime_value));
        bundle.putString("delay_close_time_value", "" + Integer.parseInt(delayCloseTime_value));
        // Only an exact 'y' counts as enabled.
        bundle.putBoolean("openState", "y".equals(delayOpenState));
        bundle.putBoolean("closeState", "y".equals(delayCloseState));
        bundle.putBoolean("isOpenUp", this.getIsOpenUp());
        bundle.putBoolean("update", true);
        bundle.putBooleanArray("delay_repeat_value", isCheck);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, AddDelayMiniActivity.class);
        // Request code 1 is the only one onActivityResult accepts.
        startActivityForResult(intent, 1);
    }

    @Override
    public void initHongMiHeader() {
        HMTitleUtil.setTitle(getResources().getString(R.string.device_delay),null,null,this);
    }

    // 倒计时类
    private class DelayCount extends CountDownTimerUtil {
        /**
         * 'open' sends ticks to the first-row time, and any other value sends them to the second
         * row.
         */
        private String delayState;

        public DelayCount(long millisInFuture, long countDownInterval, String delayState) {
            super(millisInFuture, countDownInterval);
            this.delayState = delayState;
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the whole screen is redrawn from the stored record.
            initView();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if ("open".equals(delayState)) {
                delay_mini_open_time.setText(MiniUtil.getTimeStr(millisUntilFinished, true));
            } else {
                delay_mini_close_time.setText(MiniUtil.getTimeStr(millisUntilFinished, true));
            }
        }

    }

    @Override
    public void doReceive(Intent it){
        // Reads the reply text from the intent's msgBody extra.
        doReceviMsg(it.getStringExtra("msgBody"));
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // XMPP replies go through the same acknowledgement check as the other two routes.
        doReceviMsg(event.msg);
    }

    private void doReceviMsg(String msg){
        Message m = Message.obtain();
        // Only messages containing both 'tack' and 'set' count as acknowledgements; all other
        // messages are dropped.
        if (msg.contains("tack") && msg.contains("set")) {
            m.arg1 = 111;
            m.obj = msg;
            // Posting moves the dialog dismissal and the redraw onto the handler's thread, which
            // is the one onCreate ran on.
            handler.sendMessage(m);
        }
    }

}
