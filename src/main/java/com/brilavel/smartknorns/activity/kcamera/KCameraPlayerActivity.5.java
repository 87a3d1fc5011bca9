package com.brilavel.smartknorns.activity.kcamera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.UIFactory;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartknorns.event.KCameraInitVideoClickEvent;
import com.brilavel.smartknorns.event.KCameraShowDirectionEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.widget.FunVideoView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KCameraPlayerActivity extends RootActivity implements View.OnClickListener, OnFunDeviceOptListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, Handler.Callback, OnFunDeviceRecordListener, IFunSDKResult {

    LinearLayout timescrollcontainer;

    private FunVideoView mFunVideoView;
    private FunDevRecordFile currentVideoRecord;
    private String currentSearchDate;

    ImageButton torealtimebtn;
    private Button mBtnStream;
    ImageView btnScreenRatio;

    TextView playsts;

    private ScrollViewWithListener scrollView;
    private Handler handler;

    private boolean isPlayback;

    ImageView arrowLeft;
    ImageView arrowRight;
    ImageView arrowUp;
    ImageView arrowDown;
    private Calendar calendar;
    RelativeLayout fullbtnrl;

    private void genDayBtn(List<String> has) {
        for (final String fTxt : has) {
            Button btn = new Button(this);
            btn.setBackgroundResource(0);
            btn.setTextColor(getResources().getColor(xm.com.xmuilibrary.R.color.white));
            btn.setText(fTxt);
            btn.setPadding(0, 0, 0, 0);
            btn.setMaxLines(1);
            btn.setTextSize(12);

            Date date2 = new Date();
            SimpleDateFormat sDateFormat2 = new SimpleDateFormat("MM月dd日");
            String today2 = sDateFormat2.format(date2);
            // 去掉月份的前导零
            if (today2.startsWith("0")) {
                // Strips the leading zero of the month and re-adds the trailing day mark, so
                // "03月05日" becomes "3月05日". Only the month's zero is removed; a leading zero on
                // the day stays.
                today2 = today2.substring(1, today2.length() - 1) + "日";
            }
            // When a button's label matches today, it is relabelled with the localized "today"
            // string, and currentSearchDate is set to that label instead of the raw date text.
            if (today2.equals(fTxt)) {
                currentSearchDate = getResources().getString(R.string.today_1458);
                btn.setText(getResources().getString(R.string.today_1458));
            }

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //切换文字颜色
                    for (int i = 0; i < timescrollcontainer.getChildCount(); i++) {
                        ((TextView) timescrollcontainer.getChildAt(i)).setTextColor(getResources()
                                .getColor(xm.com.xmuilibrary.R.color.white));
                    }
                    ((TextView) v).setTextColor(getResources().getColor(R.color.kcamera_bar_selected));

                    doSearchFile(fTxt);

                    Date date = new Date();
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("MM月dd日");
                    String today = sDateFormat.format(date);//点击的日期按钮和今天的日期进行对比
                    // today here keeps the month's leading zero and is not relabelled, so it is
                    // compared with the raw date text passed in.
                    if (!today.equals(fTxt)) {
                        // isAutoJump stays true for 1000 ms, covering the scroll back to the start
                        // that this click triggers.
                        isAutoJump = true;
                        scrollView.scrollTo(1, 0);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAutoJump = false;
                            }
                        }, 1000);
                    }

                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIFactory.dip2px(this, 60.0f),
                    UIFactory.dip2px(this, 20.0f));
            // This margin is in raw pixels, while the width and height above are converted from
            // dp.
            lp.leftMargin = 60;
            btn.setLayoutParams(lp);
            timescrollcontainer.addView(btn);
            timescrollcontainer.invalidate();
            scrollView.invalidate();
            btns.add(btn);
        }
        // btns keeps growing across calls, so this picks the last button ever added, not just the
        // last one from this call.
        if (btns.size() > 0) {
            // Clicking the last button selects the final date in the list and starts its file
            // search. It runs only when at least one button exists, so an empty list leaves
            // nothing selected and no search runs.
            btns.get(btns.size() - 1).performClick();
        }
    }

    public void toRealTime() {
        // Playback mode is cleared and the current stream is stopped before the live stream
        // starts, so the two never play at once.
        isPlayback = false;
        mFunVideoView.stopPlayback();
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "KCameraPlayerActivity", "broadcast", "broadcast");
        Toast.makeText(this, R.string.kcamera_broadcast_model, Toast.LENGTH_SHORT).show();
        playRealMedia();

        torealtimebtn.setVisibility(View.GONE);
        mBtnStream.setVisibility(View.VISIBLE);
        btnScreenRatio.setVisibility(View.VISIBLE);
        hideScrollStuff();
        showTabs();
        isAutoScroll = false;
        stopScrollTimer();
        // Clearing the selected record means no recorded file stays current once live mode starts.
        currentVideoRecord = null;
        playsts.setText("直播中...");
        if (getScreenDirection() == 1) {
            fullbtnrl.setVisibility(View.VISIBLE);
            if (getScreenDirection() == 0) {
                btnScreenRatio.setVisibility(View.VISIBLE);
            } else {
                btnScreenRatio.setVisibility(View.GONE);
            }
        }
    }

    public void clickFullBackBtn() {
        switchOrientation();
        hideScrollStuff();
        showTabs();
    }

    public void clickFullRecordBtn() {
        tryToRecord();
    }

    public void clickFullShotBtn() {
        tryToCapture();
    }

    public void clickFullToRealtime() {
        mFunVideoView.stopPlayback();
        // Stores the live-mode marker under the same key that toRealTime uses.
        LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "KCameraPlayerActivity", "broadcast", "broadcast");
        Toast.makeText(this, R.string.kcamera_broadcast_model, Toast.LENGTH_SHORT).show();
        playRealMedia();
        // The full-screen controls are restored 2000 ms after live playback is requested. The
        // ratio button shows only when getScreenDirection() is 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fullbtnrl.setVisibility(View.VISIBLE);
                if (getScreenDirection() == 0) {
                    btnScreenRatio.setVisibility(View.VISIBLE);
                } else {
                    btnScreenRatio.setVisibility(View.GONE);
                }
            }
        }, 2000);
    }

    public String stampToDate(int l) {
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DATE);
        // Adds l milliseconds to the calendar's current time. With the calendar at 00:00:00 and l
        // = 3_600_000, the result is "01:00:00".
        long dtime = calendar.getTimeInMillis() + l;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
        Date dd = new java.util.Date(dtime);
        String stime = sDateFormat.format(dd);
        LogUtil.logMsg(KCameraPlayerActivity.this, "~~~" + stime);
        return stime;
    }

    private void startScrollTimer() {
        scrollTimer = new Timer();
        scrollTimerTask = new TimerTask() {
            @Override
            public void run() {
                int currpos = mFunVideoView.getPosition();
                LogUtil.logMsg(KCameraPlayerActivity.this, "~~~position" + currpos + "-" + stampToDate(mFunVideoView.getPosition()));
            }
        };
        // Runs at once and then every 1000 ms on the Timer's own thread, not the UI thread, so
        // this task only reads the position and logs it.
        scrollTimer.schedule(scrollTimerTask, 0, 1_000);
    }

    private void stopScrollTimer() {
        if (null != scrollTimer) {
            // A cancelled Timer cannot be scheduled again. Setting the field to null makes
            // repeated stops harmless, and startScrollTimer always creates a new one.
            scrollTimer.cancel();
            scrollTimer = null;
            // isAutoScroll is reset here only when a timer existed. toRealTime sets it false on
            // its own as well.
            isAutoScroll = false;
        }
    }

    private Timer scrollTimer;
    private TimerTask scrollTimerTask;
    private Boolean isAutoScroll;
    private Boolean isAutoJump;

    List<Button> btns;

    public void KCameraInitVideoClickEvent(KCameraInitVideoClickEvent event) {
        try {
            // Hides the video surface and shows it again 1000 ms later. Each step catches its own
            // exception, so a failure in one does not stop the other.
            mFunVideoView.mSufaceView.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFunVideoView.mSufaceView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void KCameraShowDirectionEvent(KCameraShowDirectionEvent event) {
        // The direction strings must match exactly. Any other value shows no arrow.
        if (event.direction.equals("left")) {
            arrowLeft.setVisibility(View.VISIBLE);
            // Each pending task hides all four arrows, so a task from an earlier event can hide an
            // arrow shown by a later one before its own 1000 ms has passed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                }
            }, 1000);
        } else if (event.direction.equals("right")) {
            arrowRight.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                }
            }, 1000);
        } else if (event.direction.equals("up")) {
            arrowUp.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                }
            }, 1000);
        } else if (event.direction.equals("down")) {
            arrowDown.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrowLeft.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }
}
