/*
 * Lets the user pick a custom pre-record time in seconds or record time in minutes from a looping
 * vertical list, chosen by the "operationType" intent extra. onCreate reads the extras, jumps the
 * list to its end, then after 500 ms scrolls to the row for the current value. The scroll listener
 * wraps the list at both ends, snaps it to the nearest row once scrolling has stopped for a
 * second, turns the offset into a number and posts it as a sticky EventBus event. onDestroy drops
 * pending handler work and posts a save event.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.ScreenUtil;
import com.brilavel.smartknorns.component.VerticalScrollViewWithListener;
import com.brilavel.smartknorns.event.KCameraPrerecordtimeEvent;
import com.brilavel.smartknorns.event.KCameraRecordSaveEvent;
import com.brilavel.smartknorns.event.KCameraRecordtimeEvent;
import com.brilavel.smartplugcronus.R;

import de.greenrobot.event.EventBus;

/**
 * 录像设置activity类
 */
public class KCameraPrerecordTimeActivity extends Activity implements View.OnTouchListener, Handler.Callback{

    Button commonheaderrightbtn;
    Button commonheaderleftbtn;
    RelativeLayout cameraheader;
    RelativeLayout rl1;
    View line1;
    LinearLayout container;
    VerticalScrollViewWithListener scrollview;
    ImageButton defbtn;
    TextView sectv;
    ImageButton secbtn;
    TextView defatv;

    private String recordtime;
    private String prerecordtime;//预录时长

    /**
     * 当前ScrollView滚动的Y高度
     */
    private int currentScrollY = 0;

    /**
     * 是否正在滚动
     */
    private boolean isScrolling = false;

    /**
     * Used only to post delayed runnables; no messages are sent through it.
     */
    private Handler handler;

    /**
     * 手指触屏状态，1：触屏，0离开
     */
    private int currentTouchSts = 0;

    /**
     * Preset value as a bare number string: onCreate strips the unit, e.g. "8秒" becomes "8", so it
     * can be parsed later.
     */
    private String currentTime;

    public String operationType;

    /**
     * 点击自定义开关
     */
    public void clickSecbtn(){
        // Only the two images swap; which switch is on is not kept in any field.
        secbtn.setImageResource(R.drawable.kcamera_switch_open);
        defbtn.setImageResource(R.drawable.kcamera_switch_close);
    }

    /**
     * 点击默认开关
     */
    public void clickDefabtn(){
        secbtn.setImageResource(R.drawable.kcamera_switch_close);
        defbtn.setImageResource(R.drawable.kcamera_switch_open);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_prerecordtime_pannel);
        ButterKnife.inject(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.bamboo_green),77);
        this.handler = new Handler(this);

        // operationType must be present; if it is neither value, currentTime stays null and the
        // later parseInt throws.
        operationType = getIntent().getStringExtra("operationType");
        if(operationType.equals("prerecordtime")){//如果是预录时长
            prerecordtime = getIntent().getStringExtra("prerecordtime");
            defatv.setText("默认5秒");
            currentTime = getIntent().getStringExtra("currentTime");
            currentTime = currentTime.replace("秒","");
        }else if(operationType.equals("recordtime")){
            recordtime = getIntent().getStringExtra("recordtime");
            currentTime = getIntent().getStringExtra("currentTime");
            currentTime = currentTime.replace("分","");
            defatv.setText("默认15分");
        }

        // One list row is 25 dp; every offset below is counted in these rows, and the list loops
        // over 15 rows.
        int scrollpx = ScreenUtil.dip2px(this,25.0F);

        int _yOffset = (15*scrollpx);
        final int yOffset = _yOffset;
        // The flag keeps the listener's wrap logic idle until the runnable clears it 500 ms later.
        isScrolling = true;
        scrollview.scrollTo(0,yOffset);

        //延时后恢复滚动状态
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isScrolling = false;
            }
        },500);

        scrollview.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, final int scrollY, int oldScrollX, int oldScrollY) {

                Log.v("~~~isScrolling",""+isScrolling);
                Log.v("~~~timescroll",""+scrollY);

                int scrollpx = ScreenUtil.dip2px(KCameraPrerecordTimeActivity.this,25.0F);

                int _yOffset = (15*scrollpx);
                final int yOffset = _yOffset;

                // 滚到末尾时跳回顶部，滚过顶部时跳到末尾，实现循环滚动
                if (scrollY==_yOffset){
                    if(!isScrolling){
                        isScrolling = true;
                        scrollview.scrollTo(0,0);
                        //延时后恢复滚动状态
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        },100);
                    }
                }else if(scrollY<0){//滚过顶部
                    if(!isScrolling){
                        isScrolling = true;
                        scrollview.scrollTo(0,yOffset);
                        //延时后恢复滚动状态
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isScrolling = false;
                            }
                        },100);
                    }
                }


                // Every scroll event overwrites currentScrollY, so the snap runnable below acts
                // only for the last position seen a second before it runs.
                currentScrollY = scrollY;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(scrollY==currentScrollY){
                            int scrollpx = ScreenUtil.dip2px(KCameraPrerecordTimeActivity.this,25.0F);

                            // f is scrollY less half a row, so the first branch is taken only
                            // when scrollY lies at least half a row past the floor, snapping
                            // to the nearest row.
                            float f = scrollY - scrollpx/2f;
                            LogUtil.logMsg(KCameraPrerecordTimeActivity.this,"~~~1 "+f);
                            LogUtil.logMsg(KCameraPrerecordTimeActivity.this,"~~~2 "+scrollY/scrollpx*scrollpx);
                            LogUtil.logMsg(KCameraPrerecordTimeActivity.this,"~~~3 "+currentScrollY);
                            if(f>=scrollY/scrollpx*scrollpx){
                                // With 75 px rows, scrollY 190 has floor 150 and f 152.5, so it
                                // snaps to 225; scrollY 160 gives f 122.5 and snaps back to 150.
                                scrollview.scrollTo(0, scrollY / scrollpx * scrollpx+scrollpx);
                            }else{
                                scrollview.scrollTo(0,scrollY/scrollpx*scrollpx);
                            }
                        }
                    }
                },1000);

                int indexcurrent = 0;

                scrollpx = ScreenUtil.dip2px(KCameraPrerecordTimeActivity.this,25.0F);
                // The row at the top of the list shows value row+4. With 75 px rows, scrollY 300
                // is row 4 and gives 8; row 14 gives 18, which the fold below turns into 3.
                if(scrollY<yOffset){
                    indexcurrent = (currentScrollY/scrollpx)+4;
                }else{
                    // At the list end, row 15 gives |15-15|=0, then 4, then |4-15|=11.
                    indexcurrent = currentScrollY/scrollpx;
                    indexcurrent = Math.abs(indexcurrent-15);
                    indexcurrent = indexcurrent+4;
                    indexcurrent = Math.abs(indexcurrent-15);
                }

                // Values above 15 fold back, e.g. 16 becomes 1 and 18 becomes 3; 15 itself stays.
                if(indexcurrent>15){
                    indexcurrent = Math.abs(15-indexcurrent);
                }

                // A sticky event is posted on every scroll change, so subscribers that register
                // later still get the last value, with its unit suffix.
                if(operationType.equals("prerecordtime")){
                    sectv.setText("自定义"+indexcurrent+"秒");
                    EventBus.getDefault().postSticky(new KCameraPrerecordtimeEvent(indexcurrent+"秒"));
                }else if(operationType.equals("recordtime")){
                    sectv.setText("自定义"+indexcurrent+"分");
                    EventBus.getDefault().postSticky(new KCameraRecordtimeEvent(indexcurrent+"分"));
                }
            }
        });



        operationType = getIntent().getStringExtra("operationType");

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Throws if currentTime is null or not a plain integer.
                int _n = Integer.parseInt(currentTime);

                int scrollpx = ScreenUtil.dip2px(KCameraPrerecordTimeActivity.this,25.0F);

                int _yOffset = 0;
                // Inverts the index formula: values 4 and above sit at row n-4, e.g. 10 at row 6.
                // Values below 4 sit near the end, e.g. 2 at row 13, which gives 17 and folds to
                // 2.
                if(_n<4){
                    _yOffset = (15*scrollpx)-((4-_n)*scrollpx);
                }else if(_n<11){
                    _yOffset = _n*scrollpx-(4*scrollpx);
                }else{
                    _yOffset = _n*scrollpx-(4*scrollpx);
                }

                final int yOffset = _yOffset;


                scrollview.scrollTo(0,yOffset);
            }
        },500);



    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 监听scrollview用户touch动作,DOWN 和UP
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //判断当前触屏状态
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                currentTouchSts = 1;
                break;
            case MotionEvent.ACTION_UP:
                currentTouchSts = 0;
                break;
        }

        // Returning true consumes every touch event for the view this listener is attached to.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes every pending runnable (snap, flag reset and first positioning), so none touches
        // the views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Posted after super.onDestroy as a sticky event, so a subscriber that registers later
        // still receives it.
        EventBus.getDefault().postSticky(new KCameraRecordSaveEvent());
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false for every message; the handler only runs posted runnables.
        return false;
    }
}
