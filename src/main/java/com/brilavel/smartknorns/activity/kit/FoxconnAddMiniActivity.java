/*
 * Runs a screen that pairs a new zigbee node. The user starts pairing, and a one-second timer then
 * swaps two hint images and fills a progress ring while the screen waits for a report from the
 * node. Both start paths (doStartbtn and doReset) post a sticky StartAddingNodeEvent and create
 * the Timer, whose task posts message 1 to the Handler so that all view changes run in
 * handleMessage. Incoming text from doReceive or XmppConnectionEvent goes to doBack, which posts
 * message 2 on a matching report; that shows a success toast and closes the screen. After 50 ticks
 * without one, the timer is dropped and the fail image and start area come back for a retry.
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

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartknorns.event.FinishFoxconnAddMiniEvent;
import com.brilavel.smartknorns.event.StartAddingNodeEvent;
import com.brilavel.smartknorns.event.StopAddingNodeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class FoxconnAddMiniActivity extends RootActivity implements Handler.Callback {

    public void goHelp() {
        DataUtil.openWeb(this, this.getString(R.string.config_help));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_foxconn_add_mini);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);
        type = getIntent().getStringExtra("type");
        ButterKnife.inject(this);
        // Registers by method name, so the handler method must keep the exact name
        // FinishFoxconnAddMiniEvent.
        EventBus.getDefault().register(this, "FinishFoxconnAddMiniEvent",
                FinishFoxconnAddMiniEvent.class);

        // The Handler is built here on the UI thread, so messages posted from the Timer thread are
        // handled where views may be touched.
        handler = new Handler(this);
        initCommonHeader();
        initTopBar();
        initView();
    }

    @Override
    public void initCommonHeader() {
        this.commonheadertitle = (TextView) findViewById(R.id.commonheadertitle);
        this.commonheaderrightbtn = (Button) findViewById(R.id.commonheaderrightbtn);
        this.commonheaderleftbtn = (Button) findViewById(R.id.commonheaderleftbtn);
        this.commen_top_bar = (RelativeLayout) findViewById(R.id.commen_top_bar);
    }

    @Override
    public void initHongMiHeader() {

    }

    /**
     * Only the type values "mini_k", "wall_switch" and "smart_cuttain" get a title, and any other
     * value keeps the layout's title text.
     */
    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        if ("mini_k".equals(type)) {
            commonheadertitle.setText(getResources().getString(R.string.kit_add_mini_k));
        } else if ("wall_switch".equals(type)) {
            commonheadertitle.setText(getResources().getString(R.string.kit_add_wall_switch));
        } else if ("smart_cuttain".equals(type)) {
            commonheadertitle.setText(getResources().getString(R.string.kit_add_smart_curtain));
        }
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Resource id 0 clears the right button's background.
        commonheaderrightbtn.setBackgroundResource(0);
    }


    /**
     * Only the three wallswitch zigbee types replace the images, and any other type keeps the
     * drawables set in the layout.
     */
    private void initView() {
        if ("wallswitch1_zigbee".equals(type)) {            //单路开关
            hand.setImageResource(R.drawable.foxconn_switch1_off);
            hand2.setImageResource(R.drawable.foxconn_switch1_on);
            add_fail_img.setImageResource((R.drawable.foxconn_switch1_fail));
        } else if ("wallswitch2_zigbee".equals(type)) {     //双路开关
            hand.setImageResource(R.drawable.foxconn_switch2_off);
            hand2.setImageResource(R.drawable.foxconn_switch2_on);
            add_fail_img.setImageResource((R.drawable.foxconn_switch2_fail));
            
        } else if ("wallswitch3_zigbee".equals(type)) {     //三路开关
            hand.setImageResource(R.drawable.foxconn_switch3_off);
            hand2.setImageResource(R.drawable.foxconn_switch3_on);
            add_fail_img.setImageResource((R.drawable.foxconn_switch3_fail));
            
        }
    }

    /**
     * hand and hand2 are shown in turn on each tick, so the hint blinks between the off and on
     * images.
     */
    ImageView hand;
    ImageView hand2;
    RoundProgressNodeView timerProgress;
    Button cancelbtn;
    RelativeLayout startrl;
    Button startcancelbtn;
    Button startbtn;
    ImageView add_fail_img;
    TextView node_config_fail_tip;

    public void doCancel() {
        timer.cancel();
        finish();
    }

    public void doStartbtn() {
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.VISIBLE);
        startcancelbtn.setVisibility(View.GONE);
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        // The first tick comes after 1 ms and then one comes every 1000 ms, so with 50 ticks the
        // timeout lands after about 49 seconds.
        timer.schedule(task, 1, 1000);
    }

    public void doBackbtn() {
        finish();
    }

    /**
     * Undoes the timeout state left by handleMessage (fail image shown, ring and hints hidden) and
     * starts a new timer; currentProgress was already set back to 0 at that timeout.
     */
    public void doReset() {
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.VISIBLE);
        hand2.setVisibility(View.VISIBLE);
        add_fail_img.setVisibility(View.INVISIBLE);
        timerProgress.setVisibility(View.VISIBLE);
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        timer.schedule(task, 1, 1000);
    }

    public void ClickStartCancelBtn() {
        finish();
    }

    /**
     * Handles message 1 (timer tick) and message 2 (node joined).
     */
    private Handler handler;
    private TimerTask task;
    private Timer timer;
    /**
     * Counts ticks from 0 to 50, and the ring shows twice this value, so it reaches 100 at
     * timeout.
     */
    private int currentProgress;
    /**
     * The "type" intent extra, which picks the title and the images.
     */
    private String type;


    /**
     * Every branch has the same outcome; a message counts when it names a known zigbee type, ends
     * with "report", and its fourth %-separated field has at least four #-parts. For example,
     * "a%b%c%1#2#3#4%report" splits to field "1#2#3#4", which gives 4 parts, more than 3. The
     * fourth field is read only after the type and suffix checks pass.
     */
    private void doBack(String msg) {
        if (msg.contains("minik_zigbee") && msg.endsWith("report")
                && msg.split("%")[3].split("#").length > 3) {
            handler.sendEmptyMessage(2);
        } else if ((msg.contains("wallswitch1_zigbee") || msg.contains("wallswitch2_zigbee") || msg.contains("wallswitch3_zigbee"))
                && msg.endsWith("report") && msg.split("%")[3].split("#").length > 3) {
            handler.sendEmptyMessage(2);
        } else if (msg.contains("curtain_zigbee") && msg.endsWith("report")
                && msg.split("%")[3].split("#").length > 3) {//窗帘
            handler.sendEmptyMessage(2);
        } else if (msg.contains("sceneswitch_zigbee") && msg.endsWith("report")
                && msg.split("%")[3].split("#").length > 3) {//场景开关
            handler.sendEmptyMessage(2);
        } else if ((msg.contains("socket10a_zigbee") || msg.contains("socket16a_zigbee")) && msg.endsWith("report")
                && msg.split("%")[3].split("#").length > 3) {//socket
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void doReceive(Intent intent) {
        doBack(intent.getStringExtra("msgBody"));
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        doBack(event.msg);
    }

    /**
     * Empty body, so receiving this event changes nothing here.
     */
    public void FinishFoxconnAddMiniEvent(FinishFoxconnAddMiniEvent event) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (hand.getVisibility() == View.INVISIBLE) {
                    hand.setVisibility(View.VISIBLE);
                    hand2.setVisibility(View.INVISIBLE);
                } else {
                    hand.setVisibility(View.INVISIBLE);
                    hand2.setVisibility(View.VISIBLE);
                }
                // Each tick adds 2 to the ring: after 25 ticks it shows 50.
                currentProgress++;
                timerProgress.setProgress(currentProgress * 2);
                if (currentProgress == 50) {
                    // timed out without a report from the node
                    Toast.makeText(this, getResources().getString(
                            R.string.kit_plugin_toast), Toast.LENGTH_SHORT)
                            .show();
                    // Setting timer to null marks that no countdown is running, which onDestroy
                    // checks.
                    timer.cancel();
                    timer = null;
                    cancelbtn.setVisibility(View.GONE);
                    startrl.setVisibility(View.VISIBLE);
                    currentProgress = 0;
                    hand.setVisibility(View.INVISIBLE);
                    hand2.setVisibility(View.INVISIBLE);
                    add_fail_img.setVisibility(View.VISIBLE);
                    timerProgress.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                Toast.makeText(this, getResources().getString(
                        R.string.joined_successfully_1239), Toast.LENGTH_SHORT)
                        .show();
                // Closing runs onDestroy, which posts StopAddingNodeEvent.
                finish();
        }
        // Returning false lets Handler.handleMessage run as well; a plain Handler does nothing
        // there.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops ticks from being posted to a Handler whose activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Pairs with the StartAddingNodeEvent posted when pairing began; being sticky, it stays
        // cached for subscribers that register later.
        EventBus.getDefault().postSticky(new StopAddingNodeEvent());
        super.onDestroy();
    }
}
