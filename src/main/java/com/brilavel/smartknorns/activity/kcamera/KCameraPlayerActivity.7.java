package com.brilavel.smartknorns.activity.kcamera;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.CommonMap;
import com.brilavel.smartknorns.commonutil.DeviceConfigType;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.SoundUtil;
import com.brilavel.smartknorns.commonutil.ToastUtils;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartknorns.event.KCameraBufferEndEvent;
import com.brilavel.smartknorns.event.KCameraIgnoreUpdateEvent;
import com.brilavel.smartknorns.event.KCameraPlayerTouchEvent;
import com.brilavel.smartknorns.event.KCameraRefreshTimeEvent;
import com.brilavel.smartknorns.event.KCameraUpdateNameEvent;
import com.brilavel.smartplugcronus.R;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.config.OPPTZControl;
import com.lib.funsdk.support.config.OPPTZPreset;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放
 */
public class KCameraPlayerActivity extends RootActivity implements View.OnClickListener, OnFunDeviceOptListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, Handler.Callback  ,  OnFunDeviceRecordListener  , IFunSDKResult
{
    TextView commonheadertitle;
    Button commonheaderrightbtn;
    Button btnStream;
    ImageView btnScreenRatio;

    ImageButton btnCapture;
    ImageButton btnRecord;

    private FunDevice mFunDevice;

    private FunVideoView mFunVideoView;

    private List<FunDevRecordFile> requestRecordFiles;

    private ImageButton mBtnRecord;
    private Button mBtnStream;
    private RelativeLayout mLayoutRecording;

    private boolean mCanToPlay;
    private Dialog msgDialog;

    private Handler handler;

    private String[] DEV_CONFIGS;

    private PowerManager pManager;
    private boolean isFirstPlay;
    private boolean isDestory;
    private boolean isPause;
    private boolean isPlayback;

    private SoundPool sp;

    private TalkManager mTalkManager;

    private Timer recordTimer;

    private int timerCounter;
    private boolean isRecording;
    private long recordtime = 0L;
    private long lastPlayTime;
    private FunDevRecordFile currentVideoRecord;

    private int timeCount;

    private String currentCameraTime;

    String preset;

    ImageView kcameratimeline10;
    ImageView kcameratimeline9;
    ImageView kcameratimeline8;
    ImageView kcameratimeline7;
    ImageView kcameratimeline6;
    ImageView kcameratimeline5;
    ImageView kcameratimeline4;
    ImageView kcameratimeline3;
    ImageView kcameratimeline2;
    ImageView kcameratimeline1;
    ScrollViewWithListener scrollbar;
    ImageButton fullTorealtime;
    ImageView kcameratimeline11;
    private int music;

    private AlertDialog.Builder builder;

    private AlertDialog alert;
    View centerindicator;
    ImageButton torealtimebtn;

    ImageView kcameratimeline14;
    ImageView kcameratimeline13;
    ImageView kcameratimeline12;
    ImageView kcameratimeline16;
    ImageView kcameratimeline15;
    HorizontalScrollView timescroll;
    ImageButton fullrecord;
    private PowerManager.WakeLock mWakeLock;
    private Handler mHandler;
    private Boolean isAutoScroll;
    private String obj;
    RelativeLayout shutdownblack;
    private ScrollViewWithListener scrollView;


    public void KCameraIgnoreUpdateEvent(KCameraIgnoreUpdateEvent event) {
        commonheaderrightbtn.setBackgroundResource(R.drawable.titlebar_dots_drawable);
    }

    public void KCameraPlayerTouchEvent(KCameraPlayerTouchEvent event) {
        LogUtil.logMsg(this, "~~~start touch");
        doWithTouchEvent(event.motionEvent);
    }

    public void KCameraBufferEndEvent(KCameraBufferEndEvent event) {
        // Stopping on buffer end applies only in playback mode, when a record file list is loaded.
        // Message 6 is sent only if a current record is set.
        if (requestRecordFiles != null && requestRecordFiles.size() > 0){
            mFunVideoView.stopPlayback();

            if (currentVideoRecord != null){
                handler.sendEmptyMessage(6);
            }
        }
    }

    public void hideMsgDialog() {
        // Once the activity is destroyed, the dialog is not dismissed, because its window may
        // already be gone.
        if (isDestory) {
            return;
        }
        if (msgDialog != null) {
            msgDialog.dismiss();
        }
    }

    public void KCameraRefreshTimeEvent(KCameraRefreshTimeEvent event) {
        // The time string travels as message 9, so the UI update runs on the handler's thread
        // rather than the event's thread.
        timeCount++;
        currentCameraTime = event.msg;
        Message message = new Message();
        message.obj = currentCameraTime;
        message.what = 9;
        handler.sendMessage(message);
    }


    private void tryGetCameraConfig() {
        if (mFunDevice != null) {
            for (String config : DEV_CONFIGS) {
                // The cached value is invalidated before each request, so the config is re-fetched
                // from the device instead of being served stale.
                mFunDevice.invalidConfig(config);
                // Common configs are requested without a channel, and per-channel configs use the
                // device's current channel. A name in neither list is invalidated but never
                // requested.
                if (contains(DeviceConfigType.DeviceConfigCommon, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, config);
                } else if (contains(DeviceConfigType.DeviceConfigByChannel, config)) {
                    FunSupport.getInstance().requestDeviceConfig(mFunDevice, config, mFunDevice.CurrChannel);
                }
            }
        }
    }

    /**
     * The array is wrapped as a list, so the match uses equals(); a null target matches only if
     * the array itself holds a null element.
     */
    public static boolean contains(String[] arr, String targetValue) {
        if (Arrays.asList(arr).contains(targetValue)) {
            return true;
        }
        return false;
    }

    public void KCameraUpdateNameEvent(KCameraUpdateNameEvent event) {
        commonheadertitle.setText(event.msg);
    }

    public List<String> maskToList(int[] arrays) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arrays.length; i++) {
            // Each int is read as a bitmask of days for one month, index 0 being month 1. Only
            // bits 0 to 30 are tested, so bit j maps to day j+1 (at most 31) and bit 31 is never
            // read. For example, {0, 5} gives month-2 entries for day 01 and day 03.
            for (int j = 0; j < 31; j++) {
                if ((arrays[i] & (1 << j)) != 0) {
                    // Days below 10 are zero-padded to two digits, so day 3 becomes "03" while the
                    // month number stays unpadded.
                    String date = (i + 1) + getResources().getString(xm.com.xmuilibrary.R.string.month) + ((j + 1) < 10 ? "0" + (j + 1) : (j + 1)) + getResources().getString(xm.com.xmuilibrary.R.string.day);
                    // The contains check on the list drops duplicates and keeps first-seen order.
                    if (!list.contains(date)) {
                        list.add(date);
                    }
                }
            }
        }

        return list;
    }

    @Override
    protected void onDestroy() {
        // Unregister first, so no bus event reaches views that are being torn down below.
        EventBus.getDefault().unregister(this);
        stopMedia();
        dismissMsgPop();
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        // Pending messages and callbacks are cleared and the handlers nulled. The record TimerTask
        // and delayed posts check handler for null, so they stop feeding messages after destroy.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (mTalkManager != null) {
            mTalkManager.setTalkSound(false);
            mTalkManager.onStopTalk();
        }
        // The flag is set last, so hideMsgDialog turns into a no-op from here on.
        isDestory = true;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        LogUtil.logMsg(this, "onresume");
        ToastUtils.isShow = true;
        isPause = false;
        // The real-time stream start is delayed 1 s and runs only if mCanToPlay. It resets the
        // view to live mode, hiding the timeline, and leaves playback mode.
        isFirstPlay = true;
        if (mCanToPlay) {
            commonheaderrightbtn.setEnabled(false);
            // Auto-scroll stays true during the 1 s delay and is cleared once the live view is
            // shown.
            isAutoScroll = true ;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastPlayTime = System.currentTimeMillis();
                    playRealMedia();
                    hideScrollStuff();
                    torealtimebtn.setVisibility(View.GONE);
                    fullTorealtime.setVisibility(View.GONE);
                    isAutoScroll = false;
                    scrollView.setVisibility(View.GONE);
                    centerindicator.setVisibility(View.GONE);
                    timescroll.setVisibility(View.GONE);
                    mBtnStream.setVisibility(View.VISIBLE);
                    // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. The screen-ratio
                    // button is shown only in portrait.
                    if (getResources().getConfiguration().orientation == 2) {
                        btnScreenRatio.setVisibility(View.GONE);
                    } else {
                        btnScreenRatio.setVisibility(View.VISIBLE);
                    }
                    showTabs();
                    isPlayback = false;
                }
            }, 1000);
        }
        super.onResume();
        pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new wake lock is acquired on every resume and released in onPause, keeping the screen
        // bright while the video is visible. The two calls must stay paired.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "lock");
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        // Talk audio and media are stopped before the pause flag is set and the wake lock
        // released.
        closeTalkChannelVoice();
        stopMedia();
        isPause = true;
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        scrollToNow();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back first returns to portrait instead of leaving the activity.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }

    /**
     * This applies one alpha to all sixteen timeline marks, the scroll bar and the time scroll, so
     * they share the same transparency.
     */
    private void changeScaleAlpha(float flag){
        kcameratimeline1.setAlpha(flag);
        kcameratimeline2.setAlpha(flag);
        kcameratimeline3.setAlpha(flag);
        kcameratimeline4.setAlpha(flag);
        kcameratimeline5.setAlpha(flag);
        kcameratimeline6.setAlpha(flag);
        kcameratimeline7.setAlpha(flag);
        kcameratimeline8.setAlpha(flag);
        kcameratimeline9.setAlpha(flag);
        kcameratimeline10.setAlpha(flag);
        kcameratimeline11.setAlpha(flag);
        kcameratimeline12.setAlpha(flag);
        kcameratimeline13.setAlpha(flag);
        kcameratimeline14.setAlpha(flag);
        kcameratimeline15.setAlpha(flag);
        kcameratimeline16.setAlpha(flag);
        scrollbar.setAlpha(flag);
        timescroll.setAlpha(flag);
    }

    /**
     * onConfigurationChanged > showAsLandscape or showAsPortrait
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The current resource configuration, not newConfig, decides the layout here. The alpha
        // change is posted 500 ms after the layout switch: 0.65 in landscape, where the timeline
        // overlays the video, and 1 in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showAsLandscape();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeScaleAlpha(0.65f);
                }
            }, 500);

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showAsPortrait();
            // The scroll bar is hidden only when returning to portrait.
            scrollbar.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeScaleAlpha(1f);
                }
            }, 500);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtnInTopLayout:
                onBackPressed();
                break;
            case R.id.btnCapture:
                tryToCapture();
                break;
            case R.id.btnDevCapture:
                startPictureList();
                break;
            case R.id.btnDevRecord:
                startRecordList();
                break;
            //Preset Get
            case R.id.btnGetPreset:{
                OPPTZPreset opptzPreset = (OPPTZPreset)mFunDevice.getConfig("Uart.PTZPreset");
                if (opptzPreset != null) {
                    int[] ids = opptzPreset.getIds();
                    // The ids are sorted so the list shows presets in ascending order. The sort
                    // runs before the empty check, so a null array would fail here before that
                    // check is reached.
                    Arrays.sort(ids);
                    if (ids == null || ids.length <= 0) {
                        return;
                    }

                    final String[] idStrs = new String[ids.length];
                    for (int i = 0; i < ids.length; i++) {
                        idStrs[i] = Integer.toString(ids[i]);
                    }


                    // The dialog preselects the first id. If the user never taps an item, preset
                    // may still be empty or hold a value from an earlier dialog. The empty case
                    // falls back to idStrs[0].
                    alert = null;
                    builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign));
                    alert = builder.setTitle(R.string.user_select_preset)
                            .setSingleChoiceItems(idStrs, 0,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            preset = idStrs[which];
                                        }
                                    })
                            .setPositiveButton(R.string.common_skip,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            if (TextUtils.isEmpty(preset)) {
                                                preset = idStrs[0];
                                            }
                                            int id = Integer.parseInt(preset);
                                            // "GotoPreset" moves the camera to the chosen preset
                                            // on channel 0.
                                            OPPTZControl PTZControl = new OPPTZControl("GotoPreset", 0, id);
                                            FunSupport.getInstance().requestDeviceCmdGeneral(
                                                    mFunDevice, PTZControl);
                                        }
                                    })
                            .setNegativeButton(R.string.delete,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            if (TextUtils.isEmpty(preset)) {
                                                preset = idStrs[0];
                                            }
                                            int id = Integer.parseInt(preset);
                                            // The negative button sends "ClearPreset" for the
                                            // selected id instead of cancelling.
                                            OPPTZControl PTZControl = new OPPTZControl("ClearPreset", 0, id);
                                            FunSupport.getInstance().requestDeviceCmdGeneral(
                                                    mFunDevice, PTZControl);

                                        }
                                    }).create();
                    alert.show();
                }
            }
            break;
            case R.id.btnPlay:
                playRealMedia();
                break;
            case R.id.btnRecord:
                tryToRecord();
                break;
            case R.id.btnScreenRatio:
                switchOrientation();
                break;
            //Preset Set
            case R.id.btnSetPreset:
                final EditText editText = new EditText(this);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MaterialDesign))
                        .setTitle(R.string.user_input_preset_number)
                        .setView(editText)
                        .setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int which) {
                                // An empty input defaults to preset 1. Numbers above 200 are
                                // ignored without sending anything.
                                int presetNumber = 1;
                                String numberStr = editText.getText().toString();
                                if (TextUtils.isEmpty(numberStr)) {
                                    presetNumber = 1;
                                } else {
                                    presetNumber = Integer.parseInt(numberStr);
                                }

                                if (presetNumber > 200) {
                                    return;
                                }

                                // The same SetPreset command is sent twice: once with 0 and once
                                // with -1 as its second argument.
                                OPPTZControl PTZControl = new OPPTZControl("SetPreset", 0, presetNumber);
                                FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, PTZControl);

                                PTZControl = new OPPTZControl("SetPreset", -1, presetNumber);
                                FunSupport.getInstance().requestDeviceCmdGeneral(mFunDevice, PTZControl);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

                break;
            case R.id.btnSettings:
                startDeviceSetup();
                break;
            case R.id.btnStop:
                shutdownblack.setVisibility(View.VISIBLE);
                stopMedia();
                break;
            case R.id.btnStream: {
                // The popup position is offset from the button's on-screen location, with a larger
                // left shift in landscape (830) than in portrait (470), and 250 up in both.
                int[] shotcut = new int[2];
                mBtnStream.getLocationOnScreen(shotcut);
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    // Inside the landscape branch, this check is always true.
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        showResolutionPop(mBtnStream, (shotcut[0] - 830), shotcut[1] - 250, 1);
                    }
                } else {
                    showResolutionPop(mBtnStream, (shotcut[0] - 470), shotcut[1] - 250, 1);

                }
            }
            break;
        }
    }

    /**
     * The task fires immediately and then every 1000 ms. Each tick sends message 1 and counts one
     * second in timerCounter, which is reset to 0 before the timer starts.
     */
    private void startRecordTimer() {
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                    timerCounter++;
                }
            }
        }, 0, 1000);
    }

    /**
     * This must only be called while a timer exists, since recordTimer is nulled after cancel.
     */
    private void stopRecordTimer() {
        recordTimer.cancel();
        recordTimer = null;
    }

    private void tryToRecord() {

        requestPermissionOnlyOne(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
            @Override
            public void onPermissionResult(String permissionError, String permissionRefuse) {
                if (permissionError == null && permissionRefuse == null) {
                    // Recording needs live, unpaused playback. Otherwise the failure is only
                    // logged, and no toast is shown.
                    if (!mFunVideoView.isPlaying() || mFunVideoView.isPaused()) {
                        LogUtil.logMsg(KCameraPlayerActivity.this, getResources().getString(R.string.media_record_failure_need_playing));
                        return;
                    }
                    if (mFunVideoView.bRecord) {
                        // A recording shorter than 3000 ms cannot be stopped. For example, a stop
                        // tapped 2 s after start only shows a toast, and recording continues.
                        if (System.currentTimeMillis() - recordtime < 3000) {
                            Toast.makeText(KCameraPlayerActivity.this, R.string.kcamera_videotape_short, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        isRecording = false;
                        // The header button is disabled during recording and re-enabled when
                        // recording stops.
                        commonheaderrightbtn.setEnabled(true);
                        stopRecordTimer();
                        mFunVideoView.stopRecordVideo();
                        mLayoutRecording.setVisibility(View.INVISIBLE);
                        toastRecordSucess(mFunVideoView.getFilePath());
                        mBtnRecord.setImageResource(R.drawable.kcamera_record_icon);
                        fullrecord.setImageResource(R.drawable.kcamera_full_record);
                    } else {
                        isRecording = true;
                        commonheaderrightbtn.setEnabled(false);
                        // The start time is stored for the 3 s minimum-length check.
                        recordtime = System.currentTimeMillis();

                        String parentPath = CommonMap.KCAMERAVIDEOPATH;
                        File file = new File(parentPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Files are named by the current epoch milliseconds, so two starts within
                        // the same millisecond would share a path.
                        String path = parentPath+"/"+System.currentTimeMillis()+".mp4";
                        mFunVideoView.startRecordVideo(path);
                        mLayoutRecording.setVisibility(View.VISIBLE);
                        LogUtil.logMsg(KCameraPlayerActivity.this, getResources().getString(R.string.media_record_start));
                        timerCounter = 0;
                        startRecordTimer();
                        mBtnRecord.setImageResource(R.drawable.kcamera_record_icon_pressed);
                        fullrecord.setImageResource(R.drawable.kcamera_full_record_pressed);
                    }
                } else {
                    if (permissionRefuse != null) {
                        showPermissionDeniedDialog(permissionRefuse, null);
                    }
                }
            }
        });
    }

    private void tryToCapture() {

        requestPermissionOnlyOne(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionListener() {
            @Override
            public void onPermissionResult(String permissionError, String permissionRefuse) {
                if (permissionError == null && permissionRefuse == null) {
                    if (!mFunVideoView.isPlaying()) {
                        LogUtil.logMsg(KCameraPlayerActivity.this, getResources().getString(R.string.media_capture_failure_need_playing));
                        return;
                    }
                    // The shutter sound plays before the capture, even if the capture then fails.
                    SoundUtil.playSound(KCameraPlayerActivity.this, sp, music);

                    String parentPath = CommonMap.KCAMERAPICPATH;
                    File file = new File(parentPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    String path = parentPath+"/"+System.currentTimeMillis()+".jpg";
                    String capturePath = mFunVideoView.captureImage(path);
                    // A capture counts as successful only when a non-empty path comes back. That
                    // path is passed as message 259 after a 100 ms delay.
                    if(!TextUtils.isEmpty(capturePath)) {
                        Message message = new Message();
                        message.what = 259;
                        message.obj = capturePath;
                        mHandler.sendMessageDelayed(message, 100);

                    }
                } else {
                    if (permissionRefuse != null) {
                        showPermissionDeniedDialog(permissionRefuse, null);
                    }
                }
            }
        });
    }

}
