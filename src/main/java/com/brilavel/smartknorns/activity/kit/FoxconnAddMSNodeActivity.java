/*
 * Guides the user through adding a lock node via the gateway. It shows three instruction pages in
 * a ViewPager with dot indicators, and runs a 50-second pairing countdown in which a Timer posts
 * message 1 to the main-thread Handler once a second. A broadcast whose msgBody contains
 * "smartlock_zigbee" and ends with "report" (message 2), or a FinishFoxconnAddMSEvent (message 3),
 * closes the screen. Reaching 50 ticks switches the screen to its failure layout with retry and
 * cancel controls. StartAddingNodeEvent is posted when timing starts, and StopAddingNodeEvent is
 * posted on destroy.
 */
package com.brilavel.smartknorns.activity.kit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DataUtil;
import com.brilavel.smartknorns.component.RoundProgressNodeView;
import com.brilavel.smartknorns.event.FinishFoxconnAddMSEvent;
import com.brilavel.smartknorns.event.StartAddingNodeEvent;
import com.brilavel.smartknorns.event.StopAddingNodeEvent;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/*
连接网关，添加 门锁节点
 */
public class FoxconnAddMSNodeActivity extends RootActivity implements Handler.Callback, ViewPager.OnPageChangeListener {
    ///***********控件*************
    ViewPager viewpager;
    /**
     * Inflated instruction pages; the array length sets both the adapter's page count and the
     * number of dots created.
     */
    private View[] viewPageLayout;//提示布局数组
    //底部圆点
    LinearLayout circle_layout;
    RoundProgressNodeView timerProgress;//进度条
    //取消
    Button cancelbtn;
    //失败的部分
    RelativeLayout startrl;
    Button startcancelbtn;
    Button startbtn;  // 重试
    TextView txt;  //显示配网中或失败字样
    ImageView config_fail;
    TextView node_config_fail_tip;//帮助
    TextView intro;//配网中显示


    //已计时的秒数
    private int currentProgress;
    /**
     * Index of the dot currently enabled; it starts at 0 to match the dot that initViews enables.
     */
    private int preIndex;//上一个索引

    ///*************配网时间**************
    private TimerTask task;
    /**
     * Null while no countdown is running; the timeout path and onDestroy reset it to null after
     * cancelling.
     */
    private Timer timer = null;

    /**
     * Created in onCreate on the main thread, so messages sent from the Timer thread or from event
     * callbacks are handled on the UI thread.
     */
    private Handler handler;


    ///*************配网提示**************
    public void goHelp() {
        DataUtil.openWeb(this, getString(R.string.config_help));
    }

    ///***************取消*****************
    public void doCancel() {
        // Stops the ticks before finishing, so no message 1 reaches a finishing activity.
        timer.cancel();
        finish();
    }


    ///***************重试*****************
    public void doStartbtn() {
        // Hides the failure controls before the countdown restarts.
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.INVISIBLE);
        cancelbtn.setVisibility(View.VISIBLE);
        node_config_fail_tip.setVisibility(View.GONE);
        startcancelbtn.setVisibility(View.GONE);

        // Posted sticky so a subscriber that registers later still receives the latest start
        // event.
        EventBus.getDefault().postSticky(new StartAddingNodeEvent());
        // A new Timer is required because a cancelled java.util.Timer throws IllegalStateException
        // on schedule.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };
        // First tick after 1 ms, then every 1000 ms; the task only sends message 1 because it runs
        // off the UI thread and cannot touch views.
        timer.schedule(task, 1, 1000);
    }

    //左键返回
    public void doBackbtn() {
        finish();
    }

    //重新点击
    public void doReset() {
        // Restores every view that the timeout branch of handleMessage hid or changed, then
        // restarts timing the same way doStartbtn does.
        timerProgress.setVisibility(View.VISIBLE);
        startrl.setVisibility(View.GONE);
        startbtn.setVisibility(View.INVISIBLE);
        cancelbtn.setVisibility(View.VISIBLE);
        node_config_fail_tip.setVisibility(View.GONE);
        txt.setText(getResources().getString(R.string.kit_node_ms_configuration));
        config_fail.setVisibility(View.INVISIBLE);
        viewpager.setVisibility(View.VISIBLE);
        circle_layout.setVisibility(View.VISIBLE);
        intro.setVisibility(View.VISIBLE);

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
    //失败后点击取消
    public void ClickStartCancelBtn() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foxconn_add_msnode);
        StatusBarUtil.setColor(this, this.getResources().getColor(R.color.bamboo_green), 77);
        ButterKnife.inject(this);
        // Registers this activity with a method name and an event class, so the
        // FinishFoxconnAddMSEvent method below receives that event.
        EventBus.getDefault().register(this, "FinishFoxconnAddMSEvent", FinishFoxconnAddMSEvent.class);
        handler = new Handler(this);
        initCommonHeader();
        initTopBar();
        initData();
        initViews();
        setListener();
    }

    /**
     * Routes the success path through message 3 so the toast and finish run on the handler's
     * thread.
     */
    public void FinishFoxconnAddMSEvent(FinishFoxconnAddMSEvent event) {
        handler.sendEmptyMessage(3);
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

    private void initTopBar() {
        commen_top_bar.setBackgroundResource(R.color.bamboo_green);
        commonheadertitle.setText(getResources().getString(R.string.kit_add_smart_lock));
        commonheaderleftbtn.setBackgroundResource(R.drawable.titlebar_return_drawable);
        commonheaderleftbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Resource id 0 clears the right button's background.
        commonheaderrightbtn.setBackgroundResource(0);
    }

    private void initData() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        viewPageLayout = new View[]{
                layoutInflater.inflate(R.layout.viewpage_kit_ms_config1, null),
                layoutInflater.inflate(R.layout.viewpage_kit_ms_config2, null),
                layoutInflater.inflate(R.layout.viewpage_kit_ms_config3, null)
        };
    }

    private void initViews() {
        createCirleViews();
        // Dot 0 is enabled because the pager opens on page 0; this must run after createCirleViews
        // has added the dots.
        circle_layout.getChildAt(0).setEnabled(true);
        setViewPager();
    }

    private void setListener() {
        viewpager.addOnPageChangeListener(this);
    }

    //设置ViewPager
    private void setViewPager() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        viewpager.setAdapter(new FoxconnAddMSNodeAdapter());
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only one dot is enabled at a time: the previous one is disabled before the new one is
        // enabled, and preIndex then follows the page.
        circle_layout.getChildAt(preIndex).setEnabled(false);//上一个设置为false
        circle_layout.getChildAt(position).setEnabled(true);//本页设置为true
        preIndex = position;

    }
    private void createCirleViews() {
        // One params object is shared by all dots, so the rightMargin set in the loop applies to
        // every dot, giving three 20x20 px dots spaced 10 px apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);

        for (int i = 0; i < viewPageLayout.length; i++) {
            View view = new View(FoxconnAddMSNodeActivity.this);
            view.setEnabled(false);
            view.setLayoutParams(params);
            params.rightMargin = 10;
            view.setBackgroundResource(R.drawable.circle_selector);
            circle_layout.addView(view);// 在线性布局中加入视图
        }
    }

    @Override
    public void XmppConnectionEvent(XmppConnectionEvent event) {
    }

    private void doBack(String msg) {
        // For example, a message body containing "smartlock_zigbee" and ending in "report" sends
        // message 2, which closes the screen; any other body is ignored.
        if (msg.contains("smartlock_zigbee") && msg.endsWith("report")) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void doReceive(Intent intent) {
        // Only the "msgBody" string extra of the received intent is examined.
        doBack(intent.getStringExtra("msgBody"));
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Each tick adds one second and shows twice that value, so after 25 ticks the
                // progress reads 50, and on tick 50 it reads 100 and the timeout branch below
                // runs.
                timerProgress.setProgress(2 * (++currentProgress));
                if (currentProgress == 50) {
                    Toast.makeText(this, getResources().getString(R.string.kit_plugin_toast), Toast.LENGTH_SHORT).show();
                    txt.setText(getResources().getString(R.string.kit_plugin_toast));
                    timer.cancel();
                    config_fail.setVisibility(View.VISIBLE);
                    viewpager.setVisibility(View.INVISIBLE);
                    circle_layout.setVisibility(View.INVISIBLE);
                    node_config_fail_tip.setVisibility(View.VISIBLE);
                    intro.setVisibility(View.GONE);

                    // With timer set to null, onDestroy skips cancelling it again.
                    timer = null;
                    timerProgress.setVisibility(View.INVISIBLE);
                    cancelbtn.setVisibility(View.GONE);
                    startrl.setVisibility(View.VISIBLE);

                    // Reset so that a retry counts from zero again.
                    currentProgress = 0;
                }
                break;

            case 2:
                // Reached from doBack when a matching report arrives; it closes without a toast.
                finish();
                break;
            case 3:
                Toast.makeText(this, getResources().getString(R.string.joined_successfully_1239), Toast.LENGTH_SHORT).show();
                finish();
                break;

            default:
                break;
        }
        // Returning false lets Handler also call its own handleMessage, which does nothing here.
        return false;
    }

    @Override
    protected void onDestroy() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Posted on every exit path (success, cancel, timeout or back), so subscribers can stop
        // the add-node mode started by StartAddingNodeEvent.
        EventBus.getDefault().postSticky(new StopAddingNodeEvent());
        super.onDestroy();
    }

    //ViewPager
    private class FoxconnAddMSNodeAdapter extends PagerAdapter {
        public FoxconnAddMSNodeAdapter() {
        }

        @Override
        public int getCount() {
            return viewPageLayout.length;// 不能为零，不然不显示
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the page view from the pager; the same instance stays in viewPageLayout for
            // reuse.
            container.removeView((View) object);
        }
        //实例化
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Re-adds the pre-inflated view, so the page keeps its state when it is recreated.
            container.addView(viewPageLayout[position]);

            return viewPageLayout[position];
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The views themselves serve as page keys, because instantiateItem returns the view it
            // added.
            return view == object;
        }
    }
}
