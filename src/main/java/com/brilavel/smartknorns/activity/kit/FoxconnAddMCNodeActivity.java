/*
 * Runs a 50-second pairing screen for a node. A start or retry press posts a sticky
 * StartAddingNodeEvent and starts a one-second Timer, and each tick reaches handleMessage through
 * a main-thread Handler. Each tick flips the hint images and advances the round progress. On the
 * fiftieth tick the screen switches to a failure state with retry and help controls. An incoming
 * report that passes doBack's field check sends message 2, which toasts success and finishes.
 * onDestroy stops the timer and posts a sticky StopAddingNodeEvent to pair with the start event.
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

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartknorns.event.FinishFoxconnAddMCEvent;
import com.brilavel.smartknorns.event.StartAddingNodeEvent;
import com.brilavel.smartknorns.event.StopAddingNodeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class FoxconnAddMCNodeActivity extends RootActivity  implements Handler.Callback {

    /**
     * Null until doStartbtn or doReset runs. It is set back to null when the fiftieth tick ends a
     * run or when onDestroy cancels it.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Tick count of the current run, from 0 to 50; handleMessage puts it back to 0 when it reaches
     * 50.
     */
    private int currentProgress = 0;

    TextView txt;
    ImageView rticon;
    ImageView hand;
    RoundProgressNodeView timerProgress;
    ImageView hand2;
    Button cancelbtn;

    Button startbtn;

    ImageButton backbtn;

    ImageButton resetbtn;
    RelativeLayout startrl;
    Button startcancelbtn;
    ImageView add_fail_img;
    TextView node_config_fail_tip;


    /**
     * Created in onCreate on the main thread, so messages sent from the Timer thread are handled
     * on the main thread. Both TimerTasks need it set before they run.
     */
    private Handler handler;

    //帮助
    public void goHelp(){
        DataUtil.openWeb(this, getString(R.string.config_help));
    }

    public void doCancel(){
        // timer is null before any run starts and after a run times out, so it is checked before
        // cancelling.
        if(timer!=null){
            timer.cancel();
        }
        finish();
    }
    public void doStartbtn(){
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.VISIBLE);
        startcancelbtn.setVisibility(View.GONE);

        // Sticky, so subscribers that register later still receive the start notice.
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        // The first tick comes after 1 ms, then one every 1000 ms. handleMessage ends the run at
        // the fiftieth tick, about 50 seconds in.
        timer.schedule(task, 1, 1000);
    }
    //返回
    public void doBackbtn(){
        finish();
    }
    public void ClickStartCancelBtn(){
        finish();
   }

    /**
     * Unlike doStartbtn, this also restores the icon, second hand image and progress ring that the
     * timeout hid, and hides the failure image. hand itself stays hidden, so the first tick makes
     * it visible and shows the on icon.
     */
    public void doReset(){
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.VISIBLE);

        rticon.setVisibility(View.VISIBLE);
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foxconn_addmcnode_pannel);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.bamboo_green),77);
        // Fills the view fields from the layout set just above; the handler methods and
        // handleMessage read these fields.
        ButterKnife.inject(this);
        // initCommonHeader fills the inherited header fields that initTopBar then styles, so this
        // order is required.
        initCommonHeader();
        initTopBar();
        // Subscribes by method name, so the bus delivers FinishFoxconnAddMCEvent to the method of
        // that name below.
        EventBus.getDefault().register(this, "FinishFoxconnAddMCEvent", FinishFoxconnAddMCEvent.class);
        handler = new Handler(this);
    }
    @Override
    public void initHongMiHeader() {

    }
    //初始化头部控件
    @Override
    public void initCommonHeader() {
        commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }
    private void initTopBar(){
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.add_door_magnet_sensor_1115));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A resource id of 0 clears the right button's background.
        commonheaderrightbtn.setBackgroundResource(0);
    }
    /**
     * Treats a message as a join report when it mentions mc_zigbee and ends with report. The
     * fourth %-separated field must hold more than three #-separated parts, or nothing happens.
     * Messages with fewer than four %-fields are ignored.
     */
    private void doBack(String msg){

        // Example: "a%mc_zigbee%c%1#2#3#report" splits into four %-fields. fields[3] is
        // "1#2#3#report", which splits into four #-parts, so message 2 is sent.
        if(msg.contains("mc_zigbee") && msg.endsWith("report")){
            String[] fields = msg.split("%");
            String[] ss = fields.length > 3 ? fields[3].split("#") : new String[0];

             if (ss.length > 3) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void doReceive(Intent intent) {
        String msgBody = intent.getStringExtra("msgBody");
        // The msgBody extra can be null, so it is checked before use.
        if (msgBody != null) {
            doBack(msgBody);
        }
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // Messages from the connection event go through the same check as those from doReceive.
        doBack(event.msg);
    }
    public void FinishFoxconnAddMCEvent(FinishFoxconnAddMCEvent event) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case 1:
                // Swaps the two hand images and the on/off icon on every tick, so the full cycle
                // repeats every two seconds.
                if (hand.getVisibility() == View.INVISIBLE) {
                    hand.setVisibility(View.VISIBLE);
                    hand2.setVisibility(View.INVISIBLE);
                    rticon.setImageResource(R.drawable.foxconn_mc_on);
                } else {
                    hand.setVisibility(View.INVISIBLE);
                    hand2.setVisibility(View.VISIBLE);
                    rticon.setImageResource(R.drawable.foxconn_mc_off);
                }
                // Progress is twice the tick count, so tick 10 shows 20 and tick 50 shows 100.
                timerProgress.setProgress(2 * (++currentProgress));
                if (currentProgress == 50) {
                    Toast.makeText(this, getResources().getString(R.string.kit_plugin_toast), Toast.LENGTH_SHORT).show();
                    // Cancelling and nulling the timer stops further ticks and lets doCancel and
                    // onDestroy skip it.
                    timer.cancel();
                    timer = null;

                    cancelbtn.setVisibility(View.GONE);
                    startrl.setVisibility(View.VISIBLE);
                    rticon.setVisibility(View.INVISIBLE);
                    hand.setVisibility(View.INVISIBLE);
                    hand2.setVisibility(View.INVISIBLE);
                    add_fail_img.setVisibility(View.VISIBLE);
                    timerProgress.setVisibility(View.INVISIBLE);


                    // Reset so that a retry counts from zero again.
                    currentProgress = 0;
                }
                break;
            case 2:
                // Only doBack sends this, after a matching report; it shows the success toast,
                // then closes.
                Toast.makeText(this, getResources().getString(R.string.joined_successfully_1239), Toast.LENGTH_SHORT).show();
                finish();
                break;

        }

        // Returning false lets the Handler's own handleMessage run as well, which a plain Handler
        // leaves empty.
        return false;
    }

    @Override
    protected void onDestroy() {

        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        // Posted even when no run was started, pairing with the StartAddingNodeEvent posted by
        // doStartbtn or doReset.
        EventBus.getDefault().postSticky(new StopAddingNodeEvent());
        super.onDestroy();
    }
}
