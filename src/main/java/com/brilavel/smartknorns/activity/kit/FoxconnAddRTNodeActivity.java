/*
 * Runs a timed pairing screen for adding a node. Pressing start posts a sticky
 * StartAddingNodeEvent and starts a one-second Timer, whose ticks reach handleMessage through a
 * Handler bound to the main thread; each tick animates the icons and advances the round progress
 * view. Incoming messages arrive as broadcast intents or XmppConnectionEvent posts, and both feed
 * doBack, which sends message 2 on a matching report so the screen shows a success toast and
 * closes. After 50 ticks without such a report, a failure view appears and doReset restarts the
 * same cycle. onDestroy stops the timer and posts StopAddingNodeEvent.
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
import com.brilavel.smartknorns.event.FinishFoxconnAddRTEvent;
import com.brilavel.smartknorns.event.StartAddingNodeEvent;
import com.brilavel.smartknorns.event.StopAddingNodeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class FoxconnAddRTNodeActivity extends RootActivity implements Handler.Callback {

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
     * Counts timer ticks since the last start or timeout; handleMessage doubles it into the
     * progress value and resets it to 0 at 50.
     */
    private int currentProgress = 0;
    /**
     * Null until the first start and again after a timeout or destroy; each start creates a new
     * Timer because a cancelled Timer cannot schedule tasks again.
     */
    private Timer timer;
    /**
     * Created in onCreate on the main thread, so messages from the timer thread and from doBack
     * are handled where views may be touched.
     */
    private Handler handler;
    private TimerTask task;

    public void goHelp() {
        DataUtil.openWeb(this, getString(R.string.config_help));
    }

    public void doCancel() {
        timer.cancel();
        finish();
    }

    public void doStartbtn() {
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.GONE);
        cancelbtn.setVisibility(View.VISIBLE);
        startcancelbtn.setVisibility(View.GONE);
        // Sticky, so EventBus keeps the event for subscribers that register later; onDestroy posts
        // StopAddingNodeEvent as its counterpart.
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The timer thread must not touch views, so each tick only posts message 1 for
                // handleMessage.
                handler.sendEmptyMessage(1);
            }
        };
        // First tick after 1 ms, then one every 1000 ms, so the 50-tick timeout lands about 50
        // seconds after start.
        timer.schedule(task, 1L, 1000L);
    }

    public void doBackbtn() {
        finish();
    }

    /**
     * Restarts after a timeout: besides the start-button changes it re-shows the icon, hand2 and
     * progress view hidden by the failure branch and hides the failure image; currentProgress is
     * already 0 from that branch.
     */
    public void doReset() {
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
        timer.schedule(task, 1L, 1000L);
    }

    public void ClickStartCancelBtn() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foxconn_addrtnode_pannel);
        ButterKnife.inject(this);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);
        // Uses the EventBus overload that names the handler method, so FinishFoxconnAddRTEvent at
        // the bottom receives these events.
        EventBus.getDefault().register(this,"FinishFoxconnAddRTEvent",FinishFoxconnAddRTEvent.class);
        // Must exist before doStartbtn, doReset or doBack run, since each of them sends messages
        // through it.
        handler = new Handler(this);
        initCommonHeader();
        initTopBar();
    }

    @Override
    public void initCommonHeader() {
        commonheadertitle = ((TextView)findViewById(R.id.commonheadertitle));
        commonheaderrightbtn = ((Button)findViewById(R.id.commonheaderrightbtn));
        commonheaderleftbtn = ((Button)findViewById(R.id.commonheaderleftbtn));
        commen_top_bar = (RelativeLayout)findViewById(R.id.commen_top_bar);
    }

    @Override
    public void initHongMiHeader() {
    }

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.add_human_body_sensor_1113));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commonheaderrightbtn.setBackgroundResource(0);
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
     * A report counts as a success only if it contains rt_zigbee, ends with report, and has a
     * fourth %-separated field that splits on # into more than 3 parts. Example: a fourth field of
     * a#b#c#d gives 4 parts and sends message 2, while a#b#c gives 3 and is ignored.
     */
    private void doBack(String s) {
        if (s.contains("rt_zigbee") && s.endsWith("report")) {
            String payload = s.split("%")[3];
            String[] a = payload.split("#");
            if (a.length > 3) {
                //添加成功
                handler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Message 1 is a timer tick that swaps hand, hand2 and the icon image so they alternate every
     * second, then raises progress. At tick 50 the timer is cancelled and the failure view is
     * shown. Message 2 means doBack accepted a report.
     */
    @Override
    public boolean handleMessage(Message msg) {
        int currVisibility;
        switch (msg.what) {
            case 1:
                currVisibility = hand.getVisibility();
                if (currVisibility == View.INVISIBLE) {
                    hand.setVisibility(View.VISIBLE);
                    hand2.setVisibility(View.INVISIBLE);
                    rticon.setImageResource(R.drawable.foxconn_rt_on);
                } else {
                    hand.setVisibility(View.INVISIBLE);
                    hand2.setVisibility(View.VISIBLE);
                    rticon.setImageResource(R.drawable.foxconn_rt_off);
                }
                // Pre-increment, so ticks 1, 2, ..., 50 set progress to 2, 4, ..., 100.
                timerProgress.setProgress(2 * ++currentProgress);
                if (currentProgress == 50) {
                    Toast.makeText(this, getResources().getString(R.string.kit_plugin_toast), Toast.LENGTH_SHORT).show();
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
                Toast.makeText(this, getResources().getString(R.string.joined_successfully_1239), Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; for a plain Handler
        // that does nothing.
        return false;
    }

    @Override
    protected void onDestroy() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // Posted on every destroy, whether or not a start happened, to pair with the
        // StartAddingNodeEvent sent on start.
        EventBus.getDefault().postSticky(new StopAddingNodeEvent());
        super.onDestroy();
    }

    public void FinishFoxconnAddRTEvent(FinishFoxconnAddRTEvent event) {
    }
}
