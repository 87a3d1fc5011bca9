/*
 * Lets the user set a delay of days, hours and minutes with hold-to-repeat arrow buttons, then
 * sends an alarm command to one device and closes once the device acknowledges. Each held arrow
 * starts a worker thread that posts step codes 1–6 to a Handler, and handleMessage applies them on
 * the thread that created the Handler. The start*Num counters and the two-digit number views are
 * kept in step there. doSave builds the command with getCmd and passes it to Smart1Thread or
 * Smart2Thread. Replies from MINA, XMPP events or intents all go through doReceviMsg, which posts
 * code 111 to dismiss the progress dialog and finish.
 */
package com.brilavel.smartknorns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.commonutil.ShowDialogUtil;
import com.brilavel.smartknorns.commonutil.Smart1Thread;
import com.brilavel.smartknorns.commonutil.Smart2Thread;
import com.brilavel.smartknorns.commonutil.TimerUtil;
import com.brilavel.smartknorns.commonutil.mina.MinaHandler;
import com.brilavel.smartknorns.commonutil.mina.MinaListener;
import com.brilavel.smartknorns.commonutil.mina.MinaResponseTimeOutListener;
import com.brilavel.smartknorns.component.SuperProgressDialog;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.mina.core.session.IoSession;

/**
 * Activity  for  add delay task
 */
public class AddDelayTaskActivity extends RootActivity implements View.OnClickListener,
        View.OnTouchListener, Handler.Callback, MinaListener, MinaResponseTimeOutListener {
    /**
     * Created in onCreate with this activity as callback, so every step, ack and timeout code is
     * handled by handleMessage on the creating thread. Both the repeat threads and the send
     * threads post to it.
     */
    private Handler handler;
    private DeviceModel model;
    /**
     * Set only by doSave, so it is null until the first save; every dismiss checks for null.
     */
    private SuperProgressDialog myDialog;
    /**
     * Set on the UI thread in onTouch and read by the repeat thread's loop condition; clearing it
     * on ACTION_UP ends the repeat loop.
     */
    private boolean isTouchDown;
    /**
     * Read from extras. It is passed to both send threads, and when true it forces the LAN branch
     * in doSave even if the network is up.
     */
    private boolean isDirect;
    private ImageButton dayNumLeftBtn;
    private ImageButton dayNumRightBtn;
    private ImageButton hourNumLeftBtn;
    private ImageButton hourNumRightBtn;
    private ImageButton minNumLeftBtn;
    private ImageButton minNumRightBtn;
    private TextView dayNumTv;
    private TextView hourNumTv;
    private TextView minNumTv;
    private TextView delaytime;
    /**
     * Mirror the numbers shown in the three views. handleMessage keeps them in the ranges days
     * 0–99, hours 0–23 and minutes 0–59.
     */
    private int startDayNum = 0;
    private int startHourNum = 0;
    private int startMinNum = 0;
    private String mac;
    private String pwd;
    private String relayType;
    private MinaHandler minaHandler;
    /**
     * Existing delay in milliseconds from the extras; initDate splits it into days, hours and
     * minutes.
     */
    private long delayTime;
    /**
     * Sleep in milliseconds between repeat steps; it is reset to 500 on every press.
     */
    private int accelerationVal = 1000;
    /**
     * Chooses which field order getCmd uses for the minutes and the end date.
     */
    private Boolean isOpen = false;
    private String fastFlag = "";
    /**
     * Must run after setContentView, because it looks up views in the inflated layout. The arrows
     * get touch listeners rather than click listeners so that holding a button can repeat the
     * step.
     */
    public void initView() {
      
        initCommonHeader();
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        
        commonheadertitle.setText(getResources().getString(R.string.delay_add_name_title));
        // Clears the right header button's background so that its text label shows instead.
        commonheaderrightbtn.setBackgroundResource(0);
        commonheaderrightbtn.setText(getResources().getString(R.string.save));
        commonheaderrightbtn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
        commonheaderrightbtn.setOnClickListener(this);
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(this);

        dayNumLeftBtn = (ImageButton) findViewById(R.id.day_leftarrow);
        dayNumLeftBtn.setOnTouchListener(this);
        dayNumRightBtn = (ImageButton) findViewById(R.id.day_rightarrow);
        dayNumRightBtn.setOnTouchListener(this);
        hourNumLeftBtn = (ImageButton) findViewById(R.id.hour_leftarrow);
        hourNumLeftBtn.setOnTouchListener(this);
        hourNumRightBtn = (ImageButton) findViewById(R.id.hour_rightarrow);
        hourNumRightBtn.setOnTouchListener(this);
        minNumLeftBtn = (ImageButton) findViewById(R.id.min_leftarrow);
        minNumLeftBtn.setOnTouchListener(this);
        minNumRightBtn = (ImageButton) findViewById(R.id.min_rightarrow);
        minNumRightBtn.setOnTouchListener(this);
        dayNumTv = (TextView) findViewById(R.id.daynum);
        hourNumTv = (TextView) findViewById(R.id.hournum);
        minNumTv = (TextView) findViewById(R.id.minnum);
        delaytime = (TextView) findViewById(R.id.delaytime);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics failures here are printed and swallowed, so resume still completes.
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

    /**
     * Package-private so SaveConfirmClickListener can call it. It rejects an all-zero delay, shows
     * a progress dialog and then picks a transport. Nothing is sent if the delay is 0 days, 0
     * hours and 0 minutes.
     */
    final void doSave() {
        // The views always hold two-digit text, so comparing against "00" detects zero in each
        // field.
        if ("00".equals("" + dayNumTv.getText()) &&
                "00".equals("" + hourNumTv.getText()) &&
                "00".equals("" + minNumTv.getText())) {
            Toast.makeText(this, getResources().getString(R.string.delay_null), Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog times out after 12000 ms and shows a toast. It is dismissed earlier by code
        // 111, code 112 or doWhenTimeOut.
        myDialog = ShowDialogUtil.showSuperProgressDiaglog(this,
                getResources().getString(R.string.waiting),
                getResources().getString(R.string.saving),
                12000, new SuperProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(SuperProgressDialog superProgressDialog) {
                        Toast.makeText(AddDelayTaskActivity.this,
                                getResources().getString(R.string.timeout),
                                Toast.LENGTH_LONG).show();
                    }
                });
        // A checkMac result of 1 selects a command headed with the device's own MAC and a confirm
        // string to wait for. Any other result uses the phone's MAC and the XMPP or LAN path.
        if (1 == DataUtil.checkMac(mac)) {
            String cmdNoserial = "wan_phone%" + mac + "%" + pwd + "%";
            String serial = "#";
            // For example, mac "AA" and pwd "p" give the waited-for reply
            // "wan_phone%AA%p%confirm#" and a sent message of "wan_phone%AA%p%" + getCmd() +
            // "set%timer".
            String waitfor = cmdNoserial + "confirm" + serial;
            String sendMsg = cmdNoserial + getCmd() + "set" + "%timer";
            String toFind = "%timer";
            new Smart1Thread(sendMsg, waitfor, toFind, handler,
                    45398, isDirect, this).start();

        } else {
            // The phone's MAC is used as the command sender. receiver is the same MAC with colons
            // turned into hyphens and lowercased, so "AA:BB" becomes "aa-bb".
            String fromMac = NetUtil.getMacAddress(this);
            String cmdHeader = "wan_phone%" + fromMac + "%" + pwd + "%";
            String cmd = cmdHeader + getCmd() + "set#relay%timer";
            String jid = mac + "@" + CommonMap.XMPPSERVERADDRESS;
            String receiver = fromMac.replaceAll(":", "-").toLowerCase();
            // String.replace swaps every occurrence of "relay" for the relay-type token, so
            // fox_light gives "set#foxlight%timer".
            if("fox_light".equals(relayType)){
                cmd= cmd.replace("relay","foxlight");
            }else if("fox_usb".equals(relayType)){
                cmd= cmd.replace("relay","usb");
            }
            // The MINA-backed Smart2Thread is used only with a network connection and a non-direct
            // device. Otherwise a "lan_phone" command goes to the stored device IP.
            if (NetUtil.isNetConnect() && !isDirect) {
                new Smart2Thread(cmd, jid, this, receiver, handler, model, "", minaHandler).start();
            } else {
                cmd =  "lan_phone%" + mac + "%" + pwd + "%";
                cmd =cmd+ getCmd() + "set#relay%timer";
                new Smart1Thread(cmd, "", "", handler,
                        45398, isDirect, this,model.getIp()).start();
            }
        }
    }

    /**
     * Builds the alarm body from the current view values. For example, 1 day, 2 hours and 3
     * minutes give totalMin = 1440 + 120 + 3 = 1563. With isOpen true the result is
     * "alarm#1023#y#1563#n#<end>#y#0#"; with isOpen false the minutes and end date swap places.
     */
    private  String getCmd(){
        // Passes the current time, formatted as yyyy-MM-dd-HH:mm:ss, together with the day, hour
        // and minute counts read from the views.
        final String endDate = TimerUtil.addDate(new SimpleDateFormat(
                "yyyy-MM-dd-HH:mm:ss").format(new Date(System.currentTimeMillis())),
                "yyyy-MM-dd-HH:mm:ss", new int[]{Integer.parseInt("" + dayNumTv.getText()),
                        Integer.parseInt("" + hourNumTv.getText()),
                        Integer.parseInt("" + minNumTv.getText())});

        // Integer.parseInt accepts the zero-padded text, so "09" parses as 9.
        int totalMin = Integer.parseInt("" + dayNumTv.getText()) * 24 * 60
                + Integer.parseInt("" + hourNumTv.getText()) * 60
                + Integer.parseInt("" + minNumTv.getText());
        if (isOpen) {
            return "alarm#1023#y#" + totalMin + "#n#" + endDate + "#y#0#";
        } else {
            return  "alarm#1023#y#" + endDate + "#y#" + totalMin + "#n#0#";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so fields such as mac and model are already
        // set when the base class and the layout start up.
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        fastFlag = bundle.getString("fastFlag");
         mac = bundle.getString("mac");
         pwd = bundle.getString("pwd");
         relayType =  bundle.getString("relayType");
         delayTime = bundle.getLong("delayTime");
         isOpen = bundle.getBoolean("isOpen");
         isDirect = bundle.getBoolean("isDirect");
        handler = new Handler(this);
        // The stored device record is used by Smart2Thread and supplies the IP for the LAN
        // command.
        model = DeviceDao.getDeviceByMac(this, mac);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delay_add_task);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
        // Registers this activity as both listener and timeout listener, so MINA replies arrive at
        // receiveMsg and timeouts arrive at doWhenTimeOut.
        minaHandler = new MinaHandler(this, this);
        initView();
        // Counters are prefilled from delayTime only when updateFlag is true. Otherwise they stay
        // at 0.
        if (bundle.getBoolean("updateFlag")) {
            initDate();
        }
    }

    /**
     * Splits milliseconds with integer division and drops the seconds. For example, 93,780,000 ms
     * gives 1 day, then 7,380,000 ms remain, which gives 2 hours, then 180,000 ms remain, which
     * gives 3 minutes.
     */
    private void initDate() {
        long dayNum = delayTime / (1000 * 60 * 60 * 24);
        long hourNum = delayTime % (1000 * 60 * 60 * 24)
                / (1000 * 60 * 60);
        long minNum = delayTime % (1000 * 60 * 60)
                / (1000 * 60);
        // Pads single digits, so 3 becomes "03". This keeps the "00" checks elsewhere valid.
        dayNumTv.setText(dayNum < 10 ? "0" + dayNum : dayNum + "");
        hourNumTv.setText(hourNum < 10 ? "0" + hourNum : hourNum + "");
        minNumTv.setText(minNum < 10 ? "0" + minNum : minNum + "");

        // Syncs the counters with the shown values, so arrow steps continue from the prefilled
        // delay.
        startDayNum = Integer.parseInt("" + dayNum);
        startHourNum = Integer.parseInt("" + hourNum);
        startMinNum = Integer.parseInt("" + minNum);
        // An arrow image turns gray at its field's bound: 0 on the left, and 99, 23 or 59 on the
        // right.
        if (startDayNum == 0) {
            dayNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_gray);
        } else {
            dayNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_dark);
        }
        if (startDayNum == 99) {
            dayNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_gray);
        } else {
            dayNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_dark);
        }
        if (startHourNum == 0) {
            hourNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_gray);
        } else {
            hourNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_dark);
        }
        if (startHourNum == 23) {
            hourNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_gray);
        } else {
            hourNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_dark);
        }
        if (startMinNum == 0) {
            minNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_gray);
        } else {
            minNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_dark);
        }
        if (startMinNum == 59) {
            minNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_gray);
        } else {
            minNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_dark);
        }
        // the number views always hold two digits, so zero is "00"
        String delayTimes = getResources().getString(R.string.delay);
        // Only nonzero parts are added to the summary, so 00 days, 02 hours and 00 minutes reads
        // as the delay text plus "02" and the hour label.
        if (!"00".equals("" + dayNumTv.getText())) {
            delayTimes += dayNumTv.getText() + getResources().getString(R.string.delay_day);
        }
        if (!"00".equals("" + hourNumTv.getText())) {
            delayTimes += hourNumTv.getText() + getResources().getString(R.string.delay_hour);
        }
        if (!"00".equals("" + minNumTv.getText())) {
            delayTimes += minNumTv.getText() + getResources().getString(R.string.delay_min);
        }
        delaytime.setText(delayTimes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commonheaderleftbtn:
                finish();
                break;
            case R.id.commonheaderrightbtn:
                doSave();
                break;
        }
    }
    /**
     * On a press, a thread sends one step at once and then repeats up to 99 times while the button
     * stays down. The sleep shrinks by 100 ms each step: 400, 300, 200, 100, 0, and then 50 from
     * then on. Returning true on ACTION_DOWN makes the view keep delivering the matching ACTION_UP
     * here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int viewId = v.getId();
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            isTouchDown = true;
            accelerationVal = 500;
            // keep stepping the value while the arrow is held, speeding up over time
            Thread th_delayAdd = new Thread() {
                @Override
                public void run() {
                    super.run();

                    // The loop is capped at 99 steps, so one long hold cannot step more than 99
                    // times.
                    for (int i = 0; i < 99 && isTouchDown; i++) {
                        accelerationVal = accelerationVal - 100;
                        if (accelerationVal < 0) {
                            accelerationVal = 50;
                        }
                        // The arg1 codes map the arrows: 1 and 2 for days down and up, 3 and 4 for
                        // hours, 5 and 6 for minutes.
                        Message msg = new Message();
                        switch (viewId) {
                            case R.id.day_leftarrow:
                                msg.arg1 = 1;
                                handler.sendMessage(msg);
                                break;
                            case R.id.day_rightarrow:
                                msg.arg1 = 2;
                                handler.sendMessage(msg);
                                break;
                            case R.id.hour_leftarrow:
                                msg.arg1 = 3;
                                handler.sendMessage(msg);
                                break;
                            case R.id.hour_rightarrow:
                                msg.arg1 = 4;
                                handler.sendMessage(msg);
                                break;
                            case R.id.min_leftarrow:
                                msg.arg1 = 5;
                                handler.sendMessage(msg);
                                break;
                            case R.id.min_rightarrow:
                                msg.arg1 = 6;
                                handler.sendMessage(msg);
                                break;
                        }
                        try {
                            Thread.sleep(accelerationVal);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            th_delayAdd.start();
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            isTouchDown = false;
        }
        return false;
    }

    /**
     * Each step code clamps its counter, repaints the arrow images and writes the padded value.
     * After every message, including 111 and 112, the summary text is rebuilt.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1:
                // At the lower bound the decrement is skipped, but the view is still rewritten
                // with the same value.
                if (startDayNum > 0) {
                    startDayNum--;
                }
                if (startDayNum == 0) {
                    dayNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_gray);
                }
                dayNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_dark);
                String setupdayNum = "" + startDayNum;
                if (setupdayNum.length() == 1) {
                    setupdayNum = "0" + setupdayNum;
                }
                dayNumTv.setText(setupdayNum);
                break;
            case 2:
                if (startDayNum < 99) {
                    startDayNum++;
                }
                if (startDayNum == 99) {
                    dayNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_gray);
                }
                dayNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_dark);

                String setupdayNum2 = "" + startDayNum;
                if (setupdayNum2.length() == 1) {
                    setupdayNum2 = "0" + setupdayNum2;
                }
                dayNumTv.setText(setupdayNum2);
                break;
            case 3:
                if (startHourNum > 0) {
                    startHourNum--;
                }
                if (startHourNum == 0) {
                    hourNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_gray);
                }
                hourNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_dark);
                String setupHourNum = "" + startHourNum;
                if (setupHourNum.length() == 1) {
                    setupHourNum = "0" + setupHourNum;
                }
                hourNumTv.setText(setupHourNum);
                break;
            case 4:
                if (startHourNum < 23) {
                    startHourNum++;
                }
                if (startHourNum == 23) {
                    hourNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_gray);
                }
                hourNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_dark);
                String setupHourNum2 = "" + startHourNum;
                if (setupHourNum2.length() == 1) {
                    setupHourNum2 = "0" + setupHourNum2;
                }
                hourNumTv.setText(setupHourNum2);
                break;
            case 5:
                if (startMinNum > 0) {
                    startMinNum--;
                }
                if (startMinNum == 0) {
                    minNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_gray);
                }
                minNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_dark);
                String setupMinNum = "" + startMinNum;
                if (setupMinNum.length() == 1) {
                    setupMinNum = "0" + setupMinNum;
                }
                minNumTv.setText(setupMinNum);
                break;
            case 6:
                if (startMinNum < 59) {
                    startMinNum++;
                }
                if (startMinNum == 59) {
                    minNumRightBtn.setBackgroundResource(R.drawable.delaytask_right_arrow_gray);
                }
                minNumLeftBtn.setBackgroundResource(R.drawable.delaytask_left_arrow_dark);
                String setupMinNum2 = "" + startMinNum;
                if (setupMinNum2.length() == 1) {
                    setupMinNum2 = "0" + setupMinNum2;
                }
                minNumTv.setText(setupMinNum2);
                break;

            // Code 111 is posted by doReceviMsg when an acknowledgment arrives. It closes the
            // dialog and the activity.
            case 111:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                finish();
                break;
            // Code 112 reports a timeout. The activity stays open so the user can save again.
            case 112:
                if (myDialog != null) {
                    myDialog.dismiss();
                }
                Toast.makeText(this, "" +
                        getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
                break;
        }
        String delayTimes = getResources().getString(R.string.delay);
        if (!"00".equals("" + dayNumTv.getText())) {
            delayTimes += dayNumTv.getText() + getResources().getString(R.string.delay_day);
        }
        if (!"00".equals("" + hourNumTv.getText())) {
            delayTimes += hourNumTv.getText() + getResources().getString(R.string.delay_hour);
        }
        if (!"00".equals("" + minNumTv.getText())) {
            delayTimes += minNumTv.getText() + getResources().getString(R.string.delay_min);
        }
        delaytime.setText(delayTimes);
        return false;
    }

    @Override
    public void doReceive(Intent intent) {
        // The msgBody extra goes through the same acknowledgment check as the MINA and XMPP
        // replies.
        String msg = intent.getStringExtra("msgBody");
        doReceviMsg(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back and still passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doWhenTimeOut(IoSession ioSession) {
        if (myDialog != null) {
            myDialog.dismiss();
        }
        Toast.makeText(this, "" +
                getResources().getString(R.string.timeout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void receiveMsg(Object Msg) {
        // Concatenating with "" turns a null reply into the text "null", which fails the
        // acknowledgment check.
        doReceviMsg("" + Msg);
    }

    /**
     * Only replies that end in "tack" and contain "set" count as the save acknowledgment; all
     * others are ignored. Posting code 111 through the handler moves the dismiss and finish onto
     * the handler's thread.
     */
    private void doReceviMsg(String msg) {
        Message msg_pass = Message.obtain();
        if (msg.endsWith("tack") && msg.contains("set")) {
            msg_pass.arg1 = 111;
            msg_pass.obj = msg;
            handler.sendMessage(msg_pass);
        }
    }
    //for hong mi
    @Override
    public void initHongMiHeader(){
        TextView headerTextView = (TextView)findViewById(R.id.hongmi_header_title);
        headerTextView.setText(getResources().getString(R.string.delay_add_name_title));
        headerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton backImageButton = (ImageButton) findViewById(R.id.hongmi_header_back);
        backImageButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return true;
            }
        });

        ImageButton rightImageButton = (ImageButton) findViewById(R.id.hongmi_header_rightbtn);
        rightImageButton.setImageResource(R.drawable.complete_button);
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });
    }
    /**
     * handle a message delivered through an XMPP connection event
     * @param event XmppConnectionEvent
     */
    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // The event text goes through the same acknowledgment check as the other reply paths.
        String msg = event.msg;
        doReceviMsg(msg);
    }
}
