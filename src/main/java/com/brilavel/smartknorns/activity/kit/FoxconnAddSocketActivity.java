/*
 * Runs a timed pairing screen for adding a socket, switch, curtain or similar node, with the
 * images chosen by the type string in the launching intent. Start or reset posts a sticky
 * StartAddingNodeEvent and starts a one-second Timer, whose ticks go through a main-thread Handler
 * to handleMessage; each tick alternates two images and fills the round progress view. Messages
 * from broadcast intents and from XmppConnectionEvent posts both reach doBack, and a matching
 * report sends message 2, which shows a success toast and closes the screen. After 50 ticks
 * without one, a failure image appears and doReset can restart. onDestroy stops the timer and
 * posts StopAddingNodeEvent.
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
import com.brilavel.smartknorns.event.FinishFoxconnAddSocketEvent;
import com.brilavel.smartknorns.event.StartAddingNodeEvent;
import com.brilavel.smartknorns.event.StopAddingNodeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class FoxconnAddSocketActivity extends RootActivity implements Handler.Callback {
    ImageView hand;
    ImageView hand2;
    RoundProgressNodeView timerProgress;
    Button cancelbtn;
    RelativeLayout startrl;
    Button startcancelbtn;
    Button startbtn;
    ImageView add_fail_img;
    TextView node_config_fail_tip;

    /**
     * Ticks since the last start or timeout; doubled into the progress value and reset to 0 when
     * it reaches 50.
     */
    private int currentProgress = 0;
    /**
     * Null before the first start and after a timeout or destroy; a new Timer is made per start
     * because a cancelled one cannot schedule again.
     */
    private Timer timer;
    /**
     * Bound to the main thread in onCreate so timer ticks and parsed reports can update views.
     */
    private Handler handler;
    private TimerTask task;

    /**
     * Intent extra. Only socket10a_zigbee and socket16a_zigbee change the images in initView; any
     * other value, or null, keeps the images from the layout.
     */
    private String type;

    public void goHelp() {
        DataUtil.openWeb(this, getString(R.string.config_help));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foxcoon_add_socket);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green), 77);

        // Read before initView, which picks the images from it.
        type = this.getIntent().getStringExtra("type");
        ButterKnife.inject(this);
        EventBus.getDefault().register(this,"FinishFoxconnAddSocketEvent", FinishFoxconnAddSocketEvent.class);
        handler = new Handler(this);
        initCommonHeader();
        initTopBar();
        initView();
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
        commonheadertitle.setText(getResources().getString(R.string.kit_add_socket));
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
        // Calls equals on the literal, so a missing extra (null) simply matches neither branch.
        if("socket10a_zigbee".equals(type)){
            hand.setImageResource(R.drawable.fox_conf_wallsocket_10a_off);
            hand2.setImageResource(R.drawable.fox_conf_wallsocket_10a_on);
            add_fail_img.setImageResource(R.drawable.fox_conf_wallsocket_10a_fail);
        }else if("socket16a_zigbee".equals(type)){
            hand.setImageResource(R.drawable.fox_conf_wallsocket_16a_off);
            hand2.setImageResource(R.drawable.fox_conf_wallsocket_16a_on);
            add_fail_img.setImageResource(R.drawable.fox_conf_wallsocket_16a_fail);
        }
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
        // Sticky, so later EventBus subscribers still see that adding has started; onDestroy posts
        // the matching stop event.
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Views are left alone on the timer thread; the tick is forwarded as message 1 to
                // the main thread.
                handler.sendEmptyMessage(1);
            }
        };
        // First tick after 1 ms, then every 1000 ms, giving the roughly 50-second timeout.
        timer.schedule(task, 1L, 1000L);
    }

    public void doBackbtn() {
        finish();
    }

    /**
     * Undoes the timeout branch of handleMessage: re-shows hand2 and the progress view, hides the
     * failure image and starts a new timer. currentProgress was already reset to 0 there.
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

    /**
     * Accepts reports for several device markers, not only the one chosen by type. Every branch
     * applies the same test: the text contains the marker, ends with report, and its fourth
     * %-separated field splits on # into more than 3 parts. Example: a fourth field of a#b#c#d
     * gives 4 parts and sends message 2, while a#b#c gives 3 and is ignored.
     */
    private void doBack(String s) {
        // Branches are tried in order, so text holding more than one marker is handled by the
        // first match, with the same outcome.
        if(s.contains("minik_zigbee") && s.endsWith("report")){
            String payload = s.split("%")[3];
            if (payload.split("#").length > 3) {
                handler.sendEmptyMessage(2);
            }
        } else if ((s.contains("wallswitch1_zigbee") || s.contains("wallswitch2_zigbee") || s.contains("wallswitch3_zigbee"))
                && s.endsWith("report")) {
            String payload = s.split("%")[3];
            String[] a = payload.split("#");
            if (a.length > 3) {
                //添加成功
                handler.sendEmptyMessage(2);
            }
        } else if (s.contains("curtain_zigbee") && s.endsWith("report")){
            String payload = s.split("%")[3];
            if(payload.split("#").length > 3){
                handler.sendEmptyMessage(2);
            }
        } else if (s.contains("sceneswitch_zigbee") && s.endsWith("report")){
            String payload = s.split("%")[3];
            if(payload.split("#").length > 3){
                handler.sendEmptyMessage(2);
            }
        } else if ((s.contains("socket10a_zigbee") || s.contains("socket16a_zigbee")) && s.endsWith("report")){
            //收到添加成功的消息
            String payload = s.split("%")[3];
            if(payload.split("#").length > 3){
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void doReceive(Intent intent) {
        // Broadcast path: the message text comes from the msgBody extra and is parsed like the
        // XMPP path.
        doBack(intent.getStringExtra("msgBody"));
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
        // XMPP path: the event text goes through the same doBack parsing as broadcasts.
        doBack(event.msg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1 is a tick that alternates hand and hand2 and raises progress, ending in the
        // failure view at tick 50. Message 2 is an accepted report.
        switch (msg.what) {
            case 1:
                int currVisibility = hand.getVisibility();
                if (currVisibility == View.INVISIBLE) {
                    hand.setVisibility(View.VISIBLE);
                    hand2.setVisibility(View.INVISIBLE);
                } else {
                    hand.setVisibility(View.INVISIBLE);
                    hand2.setVisibility(View.VISIBLE);
                }
                // Pre-increment, so ticks 1 through 50 give progress 2 through 100, and tick 50
                // enters the timeout branch.
                timerProgress.setProgress(2 * ++currentProgress);
                if (currentProgress == 50) {
                    Toast.makeText(this, getResources().getString(R.string.kit_plugin_toast), Toast.LENGTH_SHORT).show();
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
                Toast.makeText(this, getResources().getString(R.string.joined_successfully_1239), Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
        // Returning false lets the Handler's own handleMessage also run; a plain Handler's version
        // does nothing.
        return false;
    }

    @Override
    protected void onDestroy() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // Posted on every destroy, even if no start happened, to pair with the
        // StartAddingNodeEvent sent on start.
        EventBus.getDefault().postSticky(new StopAddingNodeEvent());
        super.onDestroy();
    }

    public void FinishFoxconnAddSocketEvent(FinishFoxconnAddSocketEvent event) {
    }
}
