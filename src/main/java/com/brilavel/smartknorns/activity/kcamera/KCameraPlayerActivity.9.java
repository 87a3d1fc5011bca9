package com.brilavel.smartknorns.activity.kcamera;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.DateUtil;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.component.DeputyScaleView;
import com.brilavel.smartknorns.component.KCameraController;
import com.brilavel.smartknorns.component.KCameraProgressDialog;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartplugcronus.R;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.widget.FunVideoView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class KCameraPlayerActivity extends RootActivity implements
        View.OnClickListener, OnFunDeviceOptListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, Handler.Callback, OnFunDeviceRecordListener, IFunSDKResult {
    RelativeLayout fullbtnrl;
    ImageButton btnRecord;
    TextView currentvideotime;
    ImageButton torealtimebtn;
    TextView recordtimetv;
    private ScrollViewWithListener scrollView;
    //下部工具条
    RelativeLayout controltab;
    RelativeLayout cruisetab;
    LinearLayout timescrollbg;
    ImageView kcameratimeline1;
    ScaleView playbackscrollbar;
    DeputyScaleView deputyplaybackscrollbar;
    RelativeLayout cruisetip;
    Button autocruisebtn;
    Button startcruisebtn;

    private String definition;
    KCameraController kcc;

    private FunVideoView mFunVideoView;

    private boolean isPlayback;

    private boolean isFirstLoadVideo;


    private boolean isAutoChange;

    private boolean isGetFileList;

    private TextView mTextVideoStat;

    private int scalecontainerWidth;

    private String currentCameraTime;

    private int timescrollbgW;
    private int tempTimelineW;

    KCameraProgressDialog kCameraProgressDialog;
    KCameraProgressDialog.Builder progressBuilder;


    private GoogleApiClient client;

    private Handler handler;
    boolean isUpdating;
    private String mSysTime;
    private List<FunDevRecordFile> requestRecordFiles;
    private int timerCounter;
    private boolean isStartPlayback;
    private int isSet77;
    private Boolean isAutoJump;
    private FunDevRecordFile currentVideoRecord;
    List<Button> btns;
    private int timeCount;



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        kcc.mDraw();
        scalecontainerWidth = playbackscrollbar.getWidth();
        timescrollbgW = timescrollbg.getWidth();
        // Layout may not be measured yet. A zero width would make every per-hour step zero, so all
        // setup waits for a later focus change with a real width.
        if(timescrollbgW==0){
            return;
        }
        tempTimelineW = kcameratimeline1.getWidth();
        LogUtil.logMsg(this,"~~~old:"+(timescrollbgW/1440));
        LogUtil.logMsg(this,"~~~new:"+tempTimelineW);
        //设置关键帧录象条宽度
        playbackscrollbar.setWidth(timescrollbgW);
        deputyplaybackscrollbar.setWidth(timescrollbgW);
        //设置屏幕宽度
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        playbackscrollbar.setScreenWidth(screenWidth);
        deputyplaybackscrollbar.setScreenWidth(screenWidth);
        //设置录象文件list
        if (requestRecordFiles != null) {
            playbackscrollbar.setRecordDatas(requestRecordFiles);
            deputyplaybackscrollbar.setRecordDatas(requestRecordFiles);
        }
        playbackscrollbar.setScreenWidth(screenWidth);
        deputyplaybackscrollbar.setScreenWidth(screenWidth);

        playbackscrollbar.invalidate();
        playbackscrollbar.isDraw = true;
        deputyplaybackscrollbar.invalidate();
        deputyplaybackscrollbar.isDraw = true;

    }

    private String generateRecordTimeString() {
        // Example: timerCounter 3725 gives "01:02:05". Hours are not capped at 24, and values of
        // 100 or more print with three digits.
        int hour = timerCounter / 3600;
        int min = (timerCounter - hour * 3600) / 60;
        int sec = timerCounter - hour * 3600 - min * 60;
        String hourstr = hour + "";
        String minstr = min + "";
        String secstr = sec + "";
        String timeStr = null;
        if (hour < 10) {
            hourstr = "0" + hour;
        }
        if (min < 10) {
            minstr = "0" + min;
        }
        if (sec < 10) {
            secstr = "0" + sec;
        }

        timeStr = hourstr + ":" + minstr + ":" + secstr;

        return timeStr;
    }

    int checkUpgrade;
    int updateProgress;

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                String time1 = generateRecordTimeString();
                Log.v("recordtime", time1);
                recordtimetv.setText(time1);
                break;
            case 4:
                cruisetip.setVisibility(View.GONE);
                startcruisebtn.setEnabled(true);
                autocruisebtn.setEnabled(true);
                // Case 4 and the 50 s step of case 7 both end by moving to preset point 77 and
                // setting isSet77 to 3.
                jumpToPoint(77);
                isSet77 = 3;
                break;
            case 6:

                Collections.sort(requestRecordFiles, new Comparator<FunDevRecordFile>() {

                    @Override
                    public int compare(FunDevRecordFile lhs,
                                       FunDevRecordFile rhs) {
                        // The comparator orders each file's start time against the other's end
                        // time, not start against start; the order of the list after sorting
                        // depends on this mixed comparison, so the "next" file picked below
                        // follows from it.
                        return lhs.getRecStartTime().compareTo(rhs.getRecEndTime());
                    }
                });


                // When currentVideoRecord is not in the list, indexOf returns -1 and the first
                // file (index 0) is played next. When the current file is already last, nothing is
                // played and auto-advance stops.
                int index = requestRecordFiles.indexOf(currentVideoRecord);
                if (index < requestRecordFiles.size() - 1) {
                    FunDevRecordFile temprecorder = requestRecordFiles.get(index + 1);
                    autoPlayNextRecordFile(temprecorder);
                }

                break;

            case 7:
                try {
                    // The cruise is timed by delays: the first PTZ command now, the second after
                    // 30 s, and the controls are re-enabled and the camera returned to point 77
                    // after 50 s. These posts are not cancelled if the screen is left.
                    onContrlPTZ1(2, false);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onContrlPTZ1(3, false);
                        }
                    }, 1000 * 30);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            cruisetip.setVisibility(View.GONE);
                            startcruisebtn.setEnabled(true);
                            autocruisebtn.setEnabled(true);
                            jumpToPoint(77);
                            isSet77 = 3;
                        }
                    }, 1000 * 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 8:
                progressBuilder.getProgressbar().setProgress(updateProgress);
                progressBuilder.getContent().setText(getString(R.string.kcamera_new_progress) + updateProgress + "%");
                break;
            case 9:
                currentCameraTime = message.obj + "";
                currentvideotime.setText(currentCameraTime);
                if (currentCameraTime.contains("1970-")) {

                }
                // The start-up actions (enable recording, time sync) run once, on the third time
                // update of the first load, and not during an automatic change.
                if (isFirstLoadVideo && (timeCount == 3) && !isAutoChange) {
                    isFirstLoadVideo = false;
                    if (definition.equals("chaoqing")
                            || definition.equals("gaoqing") ||
                            definition.equals("biaoqing")
                            ) {
                    } else if (definition.equals("liuchang")) {
                    }
                    btnRecord.setEnabled(true);

                    onTimeSyn();

                }
                // The scroll bar re-centres on the camera clock once a minute, whenever the
                // reported time ends in ":30".
                if (currentCameraTime.endsWith(":30")) {
                    scrollToCameraTime();
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void scrollToCameraTime() {
        // isAutoJump debounces the jump. It stays true for 500 ms after each scroll, so repeated
        // ":30" ticks inside that window are ignored.
        if (isAutoJump) {
            return;
        }
        try {
            isAutoJump = true;
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            // The division is done in int before the float conversion, so the hour width is
            // truncated. Example: a 1000 px strip gives 41 px per hour, not 41.67, and the error
            // grows toward the end of the day.
            float textBgwperHour = timescrollbgW / 24;
            float textBgwperMin = textBgwperHour / 60;
            float textBgwperSec = textBgwperMin / 60;
            // This expects "date time" separated by one space. The time part then overwrites
            // currentCameraTime, so the field no longer holds the date after the first jump.
            String[] strs = currentCameraTime.split(" ");
            currentCameraTime = strs[1];
            float tobePoint = DateUtil.getHour(currentCameraTime)
                    * textBgwperHour + DateUtil.getMin(currentCameraTime)
                    * textBgwperMin + DateUtil.getSec(currentCameraTime)
                    * textBgwperSec;
            // This subtracts half the screen width so the current moment sits centred. Early in
            // the day the offset goes negative.
            scrollView.scrollTo((int) (tobePoint - screenWidth / 2), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reset is posted even when parsing threw, so a bad time string cannot leave
        // auto-jumping locked.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isAutoJump = false;
            }
        }, 500);
    }

    private void autoPlayNextRecordFile(final FunDevRecordFile recordFile) {
        try {
            // isStartPlayback blocks a second switch while one is pending. It is cleared only 3 s
            // after playback starts, about 8 s after this call.
            if (recordFile != null && !isStartPlayback) {
                currentVideoRecord = recordFile;
                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                float textBgwperHour = timescrollbgW / 24;
                float textBgwperMin = textBgwperHour / 60;
                float textBgwperSec = textBgwperMin / 60;
                String startTime = recordFile.getRecStartTime();
                float tobePoint = DateUtil.getHour(startTime)
                        * textBgwperHour + DateUtil.getMin(startTime)
                        * textBgwperMin + DateUtil.getSec(startTime)
                        * textBgwperSec;
                scrollView.scrollTo((int) (tobePoint - screenWidth / 2), 0);
                isStartPlayback = true;
                fullbtnrl.setVisibility(View.GONE);
                // The first playback after live view shows the playback-mode label and records
                // "playback", so later switches show the waiting text instead.
                if ("broadcast".equals(LocalInfoUtil.getValueFromSP(this, "KCameraPlayerActivity", "broadcast"))) {
                    mTextVideoStat.setText(getResources().getString(R.string.kacmera_play_back_model));
                    LocalInfoUtil.saveValue(this, "KCameraPlayerActivity", "broadcast", "playback");
                } else {
                    mTextVideoStat.setText(getResources().getString(R.string.please_wait_372));
                }
                mTextVideoStat.setVisibility(View.VISIBLE);
                isPlayback = true;
                // Live playback is stopped first, and the record is requested 5 s later. The same
                // 5 s delay applies each time a file ends and the next one is chosen.
                mFunVideoView.stopPlayback();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        playRecordVideoByTime(recordFile, 1);
                        torealtimebtn.setVisibility(View.VISIBLE);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                isStartPlayback = false;
                            }
                        }, 3 * 1000);
                        startScrollTimer();
                    }
                }, 5 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestRecordListFailed(Integer errorCode) {
        isGetFileList = false;
        Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_getfile_fail, Toast.LENGTH_SHORT).show();
        // After a failed list request, the last date button is clicked again after 2 s, which
        // re-requests the list. With no buttons, the time scroll is rebuilt instead. This repeats
        // while requests keep failing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (btns != null && btns.size() > 0) {
                    btns.get(btns.size() - 1).performClick();
                } else {
                    initTimeScroll();
                }

            }
        }, 2 * 1000);

    }

    /**
     * This returns true only for Ret >= 0. It stores Ret, the SessionID and the value under key in
     * fields, and it clears obj on failure or on a JSON error, so callers must read obj right
     * after a true result.
     */
    private boolean getDataObj(String json, String key) {
        boolean result = false;
        JSONObject obj01 = null;
        try {
            obj01 = new JSONObject(json);
            ret = obj01.getInt("Ret");
            if (ret >= 0) {
                seeionsid = obj01.getString("SessionID");
                obj = obj01.getString(key);
                result = true;
            } else {
                obj = null;
            }
        } catch (JSONException e) {
            obj = null;
            e.printStackTrace();
        }
        return result;
    }

    private int ret;
    private String seeionsid;
    private String obj;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // 5129 and 5131 are the set and query replies for the device time. The parse result is
        // discarded, so a malformed time is only logged.
        if (msg.what == 5129) {
            if ("OPTimeSetting".equals(msgContent.str)) {
                if (msg.arg1 >= 0) {
                    SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        formatter.parse(mSysTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (msg.what == 5131) {
            if ("OPTimeQuery".equals(msgContent.str)) {
                if (msg.arg1 >= 0) {
                    if (msgContent.pData != null) {
                        if (getDataObj(G.ToString(msgContent.pData),
                                "OPTimeQuery")) {
                            mSysTime = obj;
                            if (mSysTime != null) {
                                SimpleDateFormat formatter = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");
                                try {
                                    formatter.parse(mSysTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }

        switch (msg.what) {
            case 5120:
                System.out.println("DEV_ON_UPGRADE_PROGRESS1:" + msg.arg1 + "fff:" + msg.arg2);
                switch (msg.arg1) {
                    case 1: // 下载状态
                        // Download (1) and upgrade (3) progress is accepted only in 0..100. Any
                        // other value is treated as an error and closes the dialog.
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            updateProgress = msg.arg2;
                            // UI updates go through the handler as message 8 and use
                            // updateProgress, so only the latest value is shown.
                            handler.sendEmptyMessage(8);
                        } else {
                            Log.e("devicedewnload", "Error");
                            if (kCameraProgressDialog != null) {
                                kCameraProgressDialog.dismiss();
                            }
                        }
                        break;

                    case 3: // 升级状态
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            updateProgress = msg.arg2;
                            handler.sendEmptyMessage(8);
                        } else {
                            Log.e("deviceupdate", "Error");
                            if (kCameraProgressDialog != null) {
                                kCameraProgressDialog.dismiss();
                            }
                        }
                        break;
                    case 10:
                        System.out.println("complete");
                        if (msg.arg2 < 0) {
                            System.out.println("complete1");
                            Log.e("deviceupdatecomplete", "Error");
                            Toast.makeText(this, R.string.kcamera_update_error, Toast.LENGTH_SHORT).show();
                            if (kCameraProgressDialog != null) {
                                kCameraProgressDialog.dismiss();
                            }
                        } else {
                            checkUpgrade = 0;
                            Toast.makeText(this, R.string.kcamera_update_success, Toast.LENGTH_SHORT).show();
                            FunSupport.getInstance().requestAllDeviceStatus();
                            // On success the dialog is dismissed without a null check, unlike the
                            // error branches.
                            kCameraProgressDialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5119: // 开始升级回调
                if (msg.arg1 < 0) {
                    Toast.makeText(this, R.string.kcamera_update_fail, Toast.LENGTH_LONG).show();
                }
                isUpdating = true;
                break;

            case 5121: // 停止升级回调
                if (msg.arg1 < 0) {
                    Log.e("STOP_UPDATE", "Error");
                }
                isUpdating = false;
                break;
            case 5125:
                if (msg.arg1 < 0) {
                    LogUtil.logMsg(this, "fail to update");
                    // This checks progressBuilder but dismisses kCameraProgressDialog.
                    if (progressBuilder != null) {
                        kCameraProgressDialog.dismiss();
                    }
                } else {
                    // The check result arg1 of 0 means no upgrade is needed. Any positive value
                    // asks the user to confirm.
                    checkUpgrade = msg.arg1;
                    if (checkUpgrade == 0) {
                        LogUtil.logMsg(this, "already");
                    } else {
                        showConfirmDialog();
                    }
                }
                break;
        }
        return 0;
    }

    private void hideTabs() {
        controltab.setVisibility(View.INVISIBLE);
        cruisetab.setVisibility(View.INVISIBLE);
    }

    private void showTabs() {
        controltab.setVisibility(View.VISIBLE);
        cruisetab.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("KCameraPlayer Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // Connecting is wrapped because client may not be built. Indexing failures must not
            // stop the activity from starting.
            client.connect();
            AppIndex.AppIndexApi.start(client, getIndexApiAction());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        try {
            // The end action is sent before disconnecting, because the API needs a connected
            // client.
            AppIndex.AppIndexApi.end(client, getIndexApiAction());
            client.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
