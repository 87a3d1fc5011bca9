/*
 * Runs the same timed pairing screen for wall switches. The type extra picks which switch images
 * to show. Start or reset posts a sticky StartAddingNodeEvent and schedules one-second ticks, and
 * the Handler callback animates two images and a round progress view on the UI thread. Messages
 * from broadcasts and XMPP events go to doBack, which treats a report from any of several device
 * kinds as success and sends message 2 to show a toast and finish. Fifty ticks without a report
 * stop the timer and show the failure image. onDestroy cancels a running timer and posts a sticky
 * StopAddingNodeEvent.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
import com.brilavel.smartknorns.event.FinishFoxconnAddWallSwitchEvent;
import com.brilavel.smartknorns.event.StartAddingNodeEvent;
import com.brilavel.smartknorns.event.StopAddingNodeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class FoxconnAddWallSwitchActivity extends RootActivity implements Handler.Callback {


    @InjectView(R.id.hand)
    ImageView hand;
    @InjectView(R.id.hand2)
    ImageView hand2;
    @InjectView(R.id.timerProgress)
    RoundProgressNodeView timerProgress;
    @InjectView(R.id.cancelbtn)
    Button cancelbtn;
    @InjectView(R.id.startrl)
    RelativeLayout startrl;
    @InjectView(R.id.startcancelbtn)
    Button startcancelbtn;
    @InjectView(R.id.startbtn)
    Button startbtn;
    @InjectView(R.id.add_fail_img)
    ImageView add_fail_img;
    @InjectView(R.id.node_config_fail_tip)
    TextView node_config_fail_tip;

    /**
     * Built in onCreate with this activity as callback; it receives both timer ticks (1) and
     * successful reports (2) on the thread that ran onCreate.
     */
    private Handler handler;
    private TimerTask task;
    /**
     * Set on start or reset and nulled at the 50th tick or in onDestroy, hence the null check in
     * onDestroy.
     */
    private Timer timer;
    /**
     * Counts ticks since the last start or reset; the view shows twice this value, and it returns
     * to 0 at 50.
     */
    private int currentProgress=0;//进度
    /**
     * Device kind from the launching intent. Only the three wallswitch values change images; any
     * other value, or null, keeps the layout's images.
     */
    private String type;

    @OnClick(R.id.node_config_fail_tip)
    public void goHelp(){
        DataUtil.openWeb(this,getString(R.string.config_help));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foxcoon_add_wallswitch);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        type=getIntent().getStringExtra("type");
        ButterKnife.inject(this);
        // Subscribes the method named FinishFoxconnAddWallSwitchEvent below to that event type on
        // the default bus.
        EventBus.getDefault().register(this, "FinishFoxconnAddWallSwitchEvent", FinishFoxconnAddWallSwitchEvent.class);

        handler = new Handler(this);
        initCommonHeader();
        initTopBar();
        // Must follow ButterKnife.inject, since it sets images on the injected views.
        initView();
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
        commonheadertitle.setText(getResources().getString(R.string.kit_add_wallswitch));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(0);

    }
    private void initView(){
        // Literal-first equals returns false for a null type instead of throwing, so no branch
        // runs.
        if("wallswitch1_zigbee".equals(type)){
            // hand shows the off image and hand2 the on image, so the ticks alternate between the
            // two switch states.
            hand.setImageResource(R.drawable.foxconn_switch1_off);
            hand2.setImageResource(R.drawable.foxconn_switch1_on);
            add_fail_img.setImageResource(R.drawable.foxconn_switch1_fail);
        }else if("wallswitch2_zigbee".equals(type)){
            hand.setImageResource(R.drawable.foxconn_switch2_off);
            hand2.setImageResource(R.drawable.foxconn_switch2_on);
            add_fail_img.setImageResource(R.drawable.foxconn_switch2_fail);
        }else if("wallswitch3_zigbee".equals(type)){
            hand.setImageResource(R.drawable.foxconn_switch3_off);
            hand2.setImageResource(R.drawable.foxconn_switch3_on);
            add_fail_img.setImageResource(R.drawable.foxconn_switch3_fail);
        }
    }

    @OnClick(R.id.cancelbtn)
    public void doCancel() {
        // Stops further ticks before closing; onDestroy then posts StopAddingNodeEvent.
        timer.cancel();
        finish();
    }

    @OnClick(R.id.startbtn)
    public void doStartbtn() {
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.VISIBLE);
        startcancelbtn.setVisibility(View.GONE);
        // Sticky, so later subscribers still receive it; onDestroy posts the matching stop event.
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so it only hands the tick to the handler
                // rather than touching views.
                handler.sendEmptyMessage(1);
            }
        };
        // First tick after 1 ms, then one every 1000 ms, so the 50th tick arrives about 49 seconds
        // after the click.
        timer.schedule(task, 1, 1000);
    }

    @OnClick(R.id.backbtn)
    public void doBackbtn() {
        finish();
    }

    @OnClick(R.id.resetbtn)
    public void doReset() {


        // Restarts after a timeout. Unlike doStartbtn, it leaves startcancelbtn as it is. It shows
        // hand2 while hand stays hidden from the timeout, so the first tick swaps them.
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.VISIBLE);
        hand2.setVisibility(View.VISIBLE);
        add_fail_img.setVisibility(View.INVISIBLE);
        timerProgress.setVisibility(View.VISIBLE);
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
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
    public void ClickStartCancelBtn(){
        finish();
    }


    /**
     * 处理接收到的广播消息
     */
    private void doBack(String msg){
        // Each branch requires a device tag in the message, a report suffix, and more than three
        // #-separated parts in the fourth %-field, e.g. a#b#c#d. The && short-circuits, so the
        // split runs only once the tag and suffix match.
        if (msg.contains("minik_zigbee") && msg.endsWith("report") && msg.split("%")[3].split("#").length>3) {
            handler.sendEmptyMessage(2);  //通知增加节点成功
        }else if((msg.contains("wallswitch1_zigbee") || msg.contains("wallswitch2_zigbee") || msg.contains("wallswitch3_zigbee")) && msg.endsWith("report") && msg.split("%")[3].split("#").length>3){
            handler.sendEmptyMessage(2);
        }else if(msg.contains("curtain_zigbee") && msg.endsWith("report") && msg.split("%")[3].split("#").length>3){
            handler.sendEmptyMessage(2);
        }else if(msg.contains("sceneswitch_zigbee") && msg.endsWith("report") && msg.split("%")[3].split("#").length>3){
            handler.sendEmptyMessage(2);
        }else if((msg.contains("socket10a_zigbee") || msg.contains("socket16a_zigbee")) && msg.endsWith("report") && msg.split("%")[3].split("#").length>3){
            handler.sendEmptyMessage(2);
        }else if((msg.contains("singlefire1_zigbee") || msg.contains("singlefire2_zigbee") || msg.contains("singlefire3_zigbee")) && msg.endsWith("report") && msg.split("%")[3].split("#").length>3){
            handler.sendEmptyMessage(2);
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

    public void FinishFoxconnAddWallSwitchEvent(FinishFoxconnAddWallSwitchEvent event){

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Swaps the off and on images each second; the timeout leaves both hidden, so a
                // reset shows hand2 first.
                if(hand.getVisibility()==View.INVISIBLE){
                    hand.setVisibility(View.VISIBLE);
                    hand2.setVisibility(View.INVISIBLE);
                }else{
                    hand.setVisibility(View.INVISIBLE);
                    hand2.setVisibility(View.VISIBLE);
                }
                currentProgress=currentProgress+1;
                // Progress is twice the tick count: tick 25 shows 50, and tick 50 shows 100.
                timerProgress.setProgress(currentProgress * 2);
                // Timeout: no report within 50 ticks, so stop and drop the timer, reset the count
                // and switch to the failure image with the start layout visible.
                if(currentProgress==50){
                    Toast.makeText(this,
                            getResources().getString(R.string.kit_plugin_toast),
                            Toast.LENGTH_SHORT).show();
                    timer.cancel();
                    timer = null;
                    cancelbtn.setVisibility(View.GONE);
                    startrl.setVisibility(View.VISIBLE);
                    currentProgress=0;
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
        // Posted on every destroy, whether or not a start event was posted.
        EventBus.getDefault().postSticky(new StopAddingNodeEvent());
        super.onDestroy();
    }

    @Override
    public void initHongMiHeader() {
    }
}
