/*
 * Runs a timed pairing screen for a sensor node. Pressing start posts a sticky
 * StartAddingNodeEvent and starts a one-second Timer, whose ticks go through a Handler to the UI
 * thread, where handleMessage animates the hint images and advances a round progress view.
 * Incoming messages, from either a broadcast intent or an XMPP connection event, pass through
 * doBack. A matching report sends message 2, which shows a success toast and closes the screen.
 * After 50 ticks without such a report the timer stops, and the failure image and start layout
 * return. onDestroy cancels any running timer and posts a sticky StopAddingNodeEvent.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartknorns.event.FinishFoxconnAddTPEvent;
import com.brilavel.smartknorns.event.StartAddingNodeEvent;
import com.brilavel.smartknorns.event.StopAddingNodeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class FoxconnAddTPNodeActivity extends RootActivity implements Handler.Callback {

    @InjectView(R.id.txt)
    TextView txt;
    @InjectView(R.id.rticon)
    ImageView rticon;
    @InjectView(R.id.hand)
    ImageView hand;
    @InjectView(R.id.timerProgress)
    RoundProgressNodeView timerProgress;
    @InjectView(R.id.hand2)
    ImageView hand2;
    @InjectView(R.id.cancelbtn)
    Button cancelbtn;
    @InjectView(R.id.startbtn)
    Button startbtn;
    @InjectView(R.id.backbtn)
    ImageButton backbtn;
    @InjectView(R.id.resetbtn)
    ImageButton resetbtn;
    @InjectView(R.id.startrl)
    RelativeLayout startrl;
    @InjectView(R.id.startcancelbtn)
    Button startcancelbtn;
    @InjectView(R.id.add_fail_img)
    ImageView add_fail_img;
    @InjectView(R.id.node_config_fail_tip)
    TextView node_config_fail_tip;

    /**
     * Built in onCreate with this activity as callback, so timer ticks (message 1) and successful
     * reports (message 2) are both handled on the thread that ran onCreate.
     */
    private Handler handler;
    private TimerTask task;
    /**
     * Set on start or reset and nulled at the 50th tick or in onDestroy, which is why onDestroy
     * checks for null before cancelling.
     */
    private Timer timer;
    /**
     * Counts ticks since the last start or reset; the view shows twice this value, and it goes
     * back to 0 at 50.
     */
    private int currentProgress = 0;//进度

    @OnClick(R.id.node_config_fail_tip)
    public void goHelp(){
        DataUtil.openWeb(this,getString(R.string.config_help));
    }

    @OnClick(R.id.cancelbtn)
    public void doCancel() {
        // Stops further ticks before closing; onDestroy then posts the StopAddingNodeEvent.
        timer.cancel();
        finish();
    }

    @OnClick(R.id.startbtn)
    public void doStartbtn() {
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.VISIBLE);
        startcancelbtn.setVisibility(View.GONE);
        // Sticky, so subscribers that register later still receive the start signal; onDestroy
        // posts the matching StopAddingNodeEvent.
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so it touches no views here;
                // the empty message hands the tick to handleMessage on the handler's thread.
                handler.sendEmptyMessage(1);
            }
        };
        // First tick after 1 ms, then one every 1000 ms, so tick 50, the timeout, lands about 49
        // seconds after the click.
        timer.schedule(task, 1, 1000);
    }


    @OnClick(R.id.backbtn)
    public void doBackbtn() {
        finish();
    }

    @OnClick(R.id.resetbtn)
    public void doReset() {


        // Same as doStartbtn, but it also restores the icon, hand2 and progress view that the
        // timeout hid; currentProgress was already reset to 0 there, so the count starts over.
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.VISIBLE);
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
        rticon.setVisibility(View.VISIBLE);
        hand2.setVisibility(View.VISIBLE);
        add_fail_img.setVisibility(View.INVISIBLE);
        timerProgress.setVisibility(View.VISIBLE);
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task, 1, 1000);
    }

    @OnClick(R.id.startcancelbtn)
    public void ClickStartCancelBtn() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foxconn_addtpnode_pannel);
        ButterKnife.inject(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        // Subscribes the method named FinishFoxconnAddTPEvent below to that event type on the
        // default bus.
        EventBus.getDefault().register(this, "FinishFoxconnAddTPEvent", FinishFoxconnAddTPEvent.class);

        // Must exist before a timer starts or a message arrives, because both paths send through
        // it.
        handler = new Handler(this);
        initCommonHeader();
        initTopBar();
    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.add_temperature_and_humidity_sensor_1117));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(0);

    }

    /**
     * 处理接收到的广播消息
     */
    private void doBack(String msg) {
        // Accepts only tp_zigbee messages ending in report. The message needs at least four
        // %-separated fields for the index-3 lookup. That field is split on # and more than three
        // parts count as a joined node: a#b#c#d gives four and signals success, while a#b#c does
        // not.
        if (msg.contains("tp_zigbee") && msg.endsWith("report")) {
            String body = msg.split("%")[3];
            String[] data = body.split("#");
            if (data.length > 3) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void doReceive(Intent it) {
        // Broadcast path: the text comes from the intent's msgBody extra.
        doBack(it.getStringExtra("msgBody"));
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent e) {
        // The XMPP path shares the same parsing as broadcasts.
        doBack(e.msg);
    }

    public void FinishFoxconnAddTPEvent(FinishFoxconnAddTPEvent event){

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Swaps the two hand images and the on/off icon each second, so they blink in
                // turn.
                if (hand.getVisibility() == View.INVISIBLE) {
                    hand.setVisibility(View.VISIBLE);
                    hand2.setVisibility(View.INVISIBLE);
                    rticon.setImageResource(R.drawable.foxconn_tp_on);
                } else {
                    hand.setVisibility(View.INVISIBLE);
                    hand2.setVisibility(View.VISIBLE);
                    rticon.setImageResource(R.drawable.foxconn_tp_off);
                }
                currentProgress = currentProgress + 1;
                // Progress is twice the tick count: tick 10 shows 20, and tick 50 shows 100.
                timerProgress.setProgress(currentProgress * 2);
                // Timeout: no report arrived within 50 ticks, so stop the timer, hide the
                // animation and show the failure image and start layout.
                if (currentProgress == 50) {
                    Toast.makeText(this,
                            getResources().getString(R.string.kit_plugin_toast),
                            Toast.LENGTH_SHORT).show();
                    timer.cancel();
                    timer = null;
                    cancelbtn.setVisibility(View.GONE);
                    startrl.setVisibility(View.VISIBLE);
                    currentProgress = 0;
                    rticon.setVisibility(View.INVISIBLE);
                    hand.setVisibility(View.INVISIBLE);
                    hand2.setVisibility(View.INVISIBLE);
                    add_fail_img.setVisibility(View.VISIBLE);
                    timerProgress.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                Toast.makeText(this,
                        getResources().getString(R.string.joined_successfully_1239),
                        Toast.LENGTH_SHORT).show();
                finish();
                break;

        }
        // Returning false also lets Handler.handleMessage run, which does nothing for a plain
        // Handler.
        return false;
    }

    @Override
    protected void onDestroy() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // Posted on every destroy, even when no start event was posted.
        EventBus.getDefault().postSticky(new StopAddingNodeEvent());
        super.onDestroy();
    }

    @Override
    public void initHongMiHeader() {
    }
}
