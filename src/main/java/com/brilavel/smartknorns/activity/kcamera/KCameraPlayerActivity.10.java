package com.brilavel.smartknorns.activity.kcamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.commonutil.LocalInfoUtil;
import com.brilavel.smartknorns.commonutil.LogUtil;
import com.brilavel.smartknorns.commonutil.NetUtil;
import com.brilavel.smartknorns.component.DeputyScaleView;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartplugcronus.R;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.config.SimplifyEncode;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevType;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;
import java.util.List;

public class KCameraPlayerActivity extends RootActivity implements
        View.OnClickListener, OnFunDeviceOptListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, Handler.Callback, OnFunDeviceRecordListener, IFunSDKResult {

    RelativeLayout rootView;
    private PopupWindow popMessageChange;

    private FunDevice mFunDevice;

    private FunVideoView mFunVideoView;
    private boolean isSoundOff;
    private Button mBtnStream;
    private TextView mTextVideoStat;
    private TalkManager mTalkManager;

    private Handler handler = new Handler();
    ImageView arrowLeft, arrowRight, arrowUp, arrowDown;
    private ScrollViewWithListener scrollView;
    HorizontalScrollView timescroll;
    View centerindicator;
    ImageButton mutebtn, torealtimebtn, fullmute;
    ImageView btnScreenRatio;
    private List<FunDevRecordFile> requestRecordFiles;
    private boolean isFirstIn;

    ScaleView playbackscrollbar;
    DeputyScaleView deputyplaybackscrollbar;
    RelativeLayout fullbtnrl;

    TextView playsts;
    private long currentTime;
    private float currentX;
    private float currentY;
    private float lastX;
    private float lastY;
    private long currentTouchTime;
    private boolean isPlayback;
    private String definition;
    private String mac;

    private Handler mHandler;

    /**
     * Handles touches on the video area to drive pan/tilt and toggle the overlay. It does nothing
     * in playback mode, so pan/tilt commands are only sent while watching live.
     */
    public void doWithTouchEvent(MotionEvent motionEvent) {
        if (isPlayback) {
            return;
        }
        // Action 1 is ACTION_UP. Releasing the finger sends the stop variant (second argument
        // true) for all four directions, whichever one was active, then hides every arrow.
        if (motionEvent.getAction() == 1) {
            onContrlPTZ1(1, true);
            onContrlPTZ1(0, true);
            onContrlPTZ1(2, true);
            onContrlPTZ1(3, true);
            arrowLeft.setVisibility(View.GONE);
            arrowRight.setVisibility(View.GONE);
            arrowDown.setVisibility(View.GONE);
            arrowUp.setVisibility(View.GONE);
            long currentTimeMillis = System.currentTimeMillis();
            // A release counts as a swipe when the finger moved more than 100 px on either axis
            // and the touch lasted longer than 300 ms. For example, down at x=400 and last sampled
            // move at x=250 gives 150 > 100, so the left arrow flashes for one second.
            // currentX/currentY are only refreshed by unthrottled move events, so they can hold
            // values from an earlier gesture.
            if ((this.lastX - this.currentX > 100.0f || this.lastX - this.currentX < -100.0f ||
                    this.lastY - this.currentY > 100.0f || this.lastY - this.currentY < -100.0f) &&
                    currentTimeMillis - this.currentTouchTime > 300) {
                // This only warns. The arrow feedback below is still shown when there is no
                // network.
                if (!NetUtil.isNetConnect()) {
                    Toast.makeText(this, R.string.kcamera_control_nolnan, Toast.LENGTH_SHORT).show();
                }
                // Horizontal movement is checked before vertical, so a diagonal swipe past both
                // thresholds shows only the left or right arrow.
                if (this.lastX - this.currentX > 100.0f) {
                    arrowRight.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrowLeft.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else if (this.lastX - this.currentX < -100.0f) {
                    arrowLeft.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowRight.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrowRight.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else if (this.lastY - this.currentY > 100.0f) {
                    arrowRight.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrowUp.setVisibility(View.GONE);
                        }
                    }, 1000);
                } else if (this.lastY - this.currentY < -100.0f) {
                    arrowRight.setVisibility(View.GONE);
                    arrowLeft.setVisibility(View.GONE);
                    arrowUp.setVisibility(View.GONE);
                    arrowDown.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            arrowDown.setVisibility(View.GONE);
                        }
                    }, 1000);
                }
            }
            LogUtil.logMsg(this, "~~~" + (currentTimeMillis - this.currentTouchTime));
            // A touch shorter than 300 ms counts as a tap and toggles the timeline overlay. This
            // is measured from ACTION_DOWN, so a fast swipe also toggles it.
            if (currentTimeMillis - this.currentTouchTime < 300) {

                // This can never be true here because the method already returned at the top in
                // playback mode.
                if (isPlayback) {
                    return;
                }

                // The two branches differ in how the other controls react. With direction 0 the
                // stream and ratio buttons come back when the timeline hides. Otherwise the ratio
                // button stays hidden and the full-screen button bar stays visible.
                if (getScreenDirection() == 0) {

                    if (this.scrollView.getVisibility() == View.VISIBLE) {
                        this.scrollView.setVisibility(View.GONE);
                        this.centerindicator.setVisibility(View.GONE);
                        this.timescroll.setVisibility(View.GONE);
                        this.torealtimebtn.setVisibility(View.GONE);
                        mBtnStream.setVisibility(View.VISIBLE);
                        btnScreenRatio.setVisibility(View.VISIBLE);
                        showTabs();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                centerindicator.setVisibility(View.GONE);
                            }
                        }, 3000);
                    } else {
                        this.scrollView.setVisibility(View.VISIBLE);
                        this.centerindicator.setVisibility(View.VISIBLE);
                        this.timescroll.setVisibility(View.VISIBLE);
                        this.torealtimebtn.setVisibility(View.VISIBLE);
                        mBtnStream.setVisibility(View.GONE);
                        btnScreenRatio.setVisibility(View.GONE);
                        hideTabs();

                        // Record data may still be missing on the first tap. In that case the
                        // scale views keep whatever they last drew.
                        if (this.requestRecordFiles != null) {
                            this.playbackscrollbar.setRecordDatas(this.requestRecordFiles);
                            this.playbackscrollbar.isDraw = true;
                            this.playbackscrollbar.invalidate();
                            this.deputyplaybackscrollbar.setRecordDatas(this.requestRecordFiles);
                            this.deputyplaybackscrollbar.isDraw = true;
                            this.deputyplaybackscrollbar.invalidate();
                        }
                        // The timeline jumps to the current time only the first time it is shown.
                        // Later taps keep the user's scroll position.
                        if (isFirstIn) {
                            isFirstIn = false;
                            scrollToNow();
                        }
                    }

                } else {

                    if (this.scrollView.getVisibility() == View.VISIBLE) {
                        // Uses INVISIBLE here but GONE in the other branch, so in this mode the
                        // scroll view keeps its layout space.
                        this.scrollView.setVisibility(View.INVISIBLE);
                        this.centerindicator.setVisibility(View.GONE);
                        this.timescroll.setVisibility(View.GONE);
                        this.torealtimebtn.setVisibility(View.GONE);
                        mBtnStream.setVisibility(View.VISIBLE);
                        btnScreenRatio.setVisibility(View.GONE);
                        fullbtnrl.setVisibility(View.VISIBLE);
                        showTabs();
                    } else {
                        this.scrollView.setVisibility(View.VISIBLE);
                        this.centerindicator.setVisibility(View.VISIBLE);
                        this.timescroll.setVisibility(View.VISIBLE);
                        this.torealtimebtn.setVisibility(View.VISIBLE);
                        mBtnStream.setVisibility(View.GONE);
                        btnScreenRatio.setVisibility(View.GONE);
                        fullbtnrl.setVisibility(View.VISIBLE);
                        hideTabs();
                    }
                    // Overrides the VISIBLE set just above, so in this mode the return-to-live
                    // button is always hidden.
                    torealtimebtn.setVisibility(View.GONE);
                }
            }
        } else if (motionEvent.getAction() == 0) {
            // Action 0 is ACTION_DOWN. It records the gesture origin and start time that the move
            // and release checks measure against.
            lastX = motionEvent.getX();
            lastY = motionEvent.getY();
            currentTouchTime = System.currentTimeMillis();
        } else if (motionEvent.getAction() == 2) {
            // Action 2 is ACTION_MOVE. Moves are ignored for 300 ms after the last pan/tilt
            // command. A new command for the same swipe is sent at most once every 4000 ms, while
            // the arrow stays lit.
            if (System.currentTimeMillis() - this.currentTime < 300)
                return;
            currentX = motionEvent.getX();
            currentY = motionEvent.getY();
            boolean fIsX = false;
            if (lastX - currentX > 100.0f) {
                fIsX = true;
                if (System.currentTimeMillis() - currentTime > 4000) {
                    currentTime = System.currentTimeMillis();
                    // Command codes pair with arrows: 2 left, 3 right, 0 up, 1 down. The release
                    // handler stops the same four codes.
                    onContrlPTZ1(2, false);
                }
                arrowLeft.setVisibility(View.VISIBLE);
            } else if (lastX - currentX < -100.0f) {
                fIsX = true;
                if (System.currentTimeMillis() - currentTime > 4000) {
                    currentTime = System.currentTimeMillis();
                    onContrlPTZ1(3, false);
                }
                arrowRight.setVisibility(View.VISIBLE);
            }
            // Vertical movement is only considered when no horizontal threshold was crossed.
            if (!fIsX) {
                if (lastY - currentY > 100.0f) {
                    if (System.currentTimeMillis() - currentTime > 4000) {
                        currentTime = System.currentTimeMillis();
                        onContrlPTZ1(0, false);
                    }
                    arrowUp.setVisibility(View.VISIBLE);
                } else if (lastY - currentY < -100.0f) {
                    if (System.currentTimeMillis() - currentTime > 4000) {
                        currentTime = System.currentTimeMillis();
                        onContrlPTZ1(1, false);
                    }
                    arrowDown.setVisibility(View.VISIBLE);
                }
            }

        }
    }


    private void loginDevice() {
        DeviceDao.getDeviceByMac(this, mFunDevice.getDevSn());
        FunSupport.getInstance().requestDeviceLogin(mFunDevice);
    }

    private void requestSystemInfo() {
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "SystemInfo");
    }

    private void requestPTZPreset() {
        FunSupport.getInstance().requestDeviceConfig(mFunDevice, "Uart.PTZPreset", 0);
    }

    private void startPictureList() {
        Intent intent = new Intent();
        intent.putExtra("FUN_DEVICE_ID", mFunDevice.getId());
        intent.putExtra("FILE_TYPE", "jpg");
        FunDevType devType = mFunDevice.devType;
        FunDevType type = FunDevType.EE_DEV_SPORTCAMERA;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void startRecordList() {
        Intent intent = new Intent();
        intent.putExtra("FUN_DEVICE_ID", mFunDevice.getId());
        intent.putExtra("FILE_TYPE", "h264;mp4");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns false when there is no active network, so being offline also triggers the
     * mobile-data warning.
     */
    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    private void playRealMedia() {
        // This is only a warning. Playback still starts on a non-Wi-Fi connection.
        if (!isWifi(this)) {
            Toast.makeText(this, R.string.kcamera_use_play_vedio, Toast.LENGTH_SHORT).show();
        }
        mFunVideoView.stopPlayback();
        mTextVideoStat.setText(R.string.media_player_opening);
        mTextVideoStat.setVisibility(View.VISIBLE);
        // The chosen quality is stored per device, keyed by its mac. Any value other than the four
        // known ones leaves the button label, stream type and resolution as they were.
        definition = LocalInfoUtil.getValueFromSP(this, "kcamera", "definition_" + mac);
        // The two higher qualities use the main stream and the two lower ones use the secondary
        // stream. This matches the tag order in switchMediaStream.
        if (definition.equals("chaoqing")) {
            mBtnStream.setText(getResources().getString(R.string.kcamera_chaoqing_text));
            mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
            changeResolution("1080P");
        } else if (definition.equals("gaoqing")) {
            mBtnStream.setText(getResources().getString(R.string.quality_hd));
            mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
            changeResolution("720P");
        } else if (definition.equals("biaoqing")) {
            mBtnStream.setText(getResources().getString(R.string.kacmera_biaoqing_text));
            mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
            changeResolution("D1");
        } else if (definition.equals("liuchang")) {
            mBtnStream.setText(getResources().getString(R.string.quality_flunet));
            mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
            changeResolution("CIF");
        }
        // The device is attached 300 ms after stopPlayback so the previous stream has time to stop
        // first. Anything that must follow stream start has to go inside this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeTalkChannelVoice();
                // Remote devices are addressed by serial number. Local ones are addressed through
                // the gateway IP of the current Wi-Fi.
                if (mFunDevice.isRemote)
                    mFunVideoView.setRealDevice(mFunDevice.getDevSn(), mFunDevice.CurrChannel);
                else {
                    String ip = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
                    mFunVideoView.setRealDevice(ip, mFunDevice.CurrChannel);
                }
                // Sound is off when the stored flag is "true" or unset. Only some other stored
                // value turns sound on, so a fresh install starts muted.
                String sound = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "mute");
                if (sound.equals("true")) {
                    mFunVideoView.setMediaSound(false);
                    mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
                    fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
                    isSoundOff = true;
                } else {
                    if (sound.equals("")) {
                        mFunVideoView.setMediaSound(false);
                        mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
                        fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
                        isSoundOff = true;
                    } else {
                        mFunVideoView.setMediaSound(true);
                        mutebtn.setImageResource(R.drawable.kcamera_mute_btn);
                        fullmute.setImageResource(R.drawable.kcamera_full_mute);
                        isSoundOff = false;
                    }
                }
                mFunVideoView.getStreamType();
            }
        }, 300);
        // The live label is set at once, before the delayed start runs.
        playsts.setText("直播中...");
    }

    /**
     * Same as playRealMedia, but without applying a stored quality or closing the talk channel's
     * sound.
     */
    private void playMedia() {
        if (!isWifi(this)) {
            Toast.makeText(this, R.string.kcamera_use_play_vedio, Toast.LENGTH_SHORT).show();
        }
        mFunVideoView.stopPlayback();
        mTextVideoStat.setText(R.string.media_player_opening);
        mTextVideoStat.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFunDevice.isRemote)
                    mFunVideoView.setRealDevice(mFunDevice.getDevSn(), mFunDevice.CurrChannel);
                else {
                    String ip = FunSupport.getInstance().getDeviceWifiManager().getGatewayIp();
                    mFunVideoView.setRealDevice(ip, mFunDevice.CurrChannel);
                }
                String sound = LocalInfoUtil.getValueFromSP(KCameraPlayerActivity.this, "kcamera", "mute");
                if (sound.equals("true")) {
                    mFunVideoView.setMediaSound(false);
                    mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
                    fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
                    isSoundOff = true;
                } else {
                    if (sound.equals("")) {
                        mFunVideoView.setMediaSound(false);
                        mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
                        fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
                        isSoundOff = true;
                    } else {
                        mFunVideoView.setMediaSound(true);
                        mutebtn.setImageResource(R.drawable.kcamera_mute_btn);
                        fullmute.setImageResource(R.drawable.kcamera_full_mute);
                        isSoundOff = false;
                    }
                }
                mFunVideoView.getStreamType();
            }
        }, 300);
    }

    private void stopMedia() {
        // Null checks allow these to be called before the view is created or after it is released.
        if (mFunVideoView != null) {
            mFunVideoView.stopPlayback();
            mFunVideoView.stopRecordVideo();
        }
    }

    private void pauseMedia() {
        if (mFunVideoView != null) {
            mFunVideoView.pause();
        }
    }

    private void resumeMedia() {
        if (mFunVideoView != null) {
            mFunVideoView.resume();
        }
    }

    private void initMessageChangePop() {
        View popMessageChangeView = getLayoutInflater().inflate(R.layout.pop_kcamera_message, null);
        Button share = (Button) popMessageChangeView.findViewById(R.id.text_got_it);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMsgPop();
            }
        });
        popMessageChange = new PopupWindow(popMessageChangeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so that outside touches and the back key can dismiss the
        // popup.
        popMessageChange.setBackgroundDrawable(new BitmapDrawable());
        popMessageChange.setOutsideTouchable(true);
        popMessageChange.setFocusable(true);
        popMessageChange.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Any dismissal, not just the button, records that the message has been seen.
                LocalInfoUtil.saveValue(KCameraPlayerActivity.this, "kcamera", "is_show_message_pop", false);
            }
        });
        // Shown after 400 ms so rootView has a window token. Calling showAtLocation earlier can
        // fail.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                popMessageChange.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            }
        }, 400);
    }

    /**
     * -1 means not computed yet. It is filled lazily on the first change of the extra-stream
     * resolution.
     */
    int _nMinSubRes = -1;

    private void changeExtraResolution(String res) {
        if (_nMinSubRes == -1) {
            InitMinSubRes();
        }
        // Assumes the Simplify.Encode config was fetched earlier and edits that object in place
        // before sending it back.
        SimplifyEncode config = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
        config.extraFormat.video.Resolution = res;
        FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, config);
    }

    /**
     * Tags 0 to 3 run from lowest to highest quality. Any other tag changes nothing.
     */
    private void switchMediaStream(int tag) {
        if (mFunVideoView != null) {
            switch (tag) {
                case 0:
                    mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                    changeResolution("CIF");
                    break;
                case 1:
                    mFunVideoView.setStreamType(FunStreamType.STREAM_SECONDARY);
                    changeResolution("D1");
                    break;
                case 2:
                    mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
                    changeResolution("720P");
                    break;
                case 3:
                    mFunVideoView.setStreamType(FunStreamType.STREAM_MAIN);
                    changeResolution("1080P");
                    break;
            }
        }
    }

    private void closeTalkChannelVoice() {
        if (mTalkManager != null) {
            mTalkManager.setTalkSound(false);
        }

    }

    private int _msgId;

    /**
     * Synchronized so concurrent callers do not overwrite each other's id. The previous id is
     * passed in, and the returned id replaces it.
     */
    public synchronized int GetId() {
        return _msgId = FunSDK.GetId(_msgId, this);
    }

    /**
     * 开启对讲
     */
    private void startTalk() {
        // Talking needs the talk manager, the handler and the video view. If any is missing,
        // nothing starts and the mute state is left alone.
        if (mTalkManager == null || mHandler == null || mFunVideoView == null) {
            return;
        }
        mTalkManager.onStartTalk();
        // Live audio is muted while talking, and the mute buttons show it.
        if (!isSoundOff) {
            mFunVideoView.setMediaSound(false);
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn_pressed);
            fullmute.setImageResource(R.drawable.kcamera_full_mute_pressed);
            isSoundOff = true;
        }
    }

    /**
     * 停止对讲
     */
    private void stopTalk(int key) {
        // Stops the talk thread and turns talk sound back on only when all three objects exist.
        if (mTalkManager != null && mHandler != null && mFunVideoView != null) {
            mTalkManager.onStopThread();
            mTalkManager.setTalkSound(true);
        }
        // This always unmutes the icons after talking, even if the user had muted before talking
        // started. The video view's sound is not turned back on here.
        if (isSoundOff) {
            mutebtn.setImageResource(R.drawable.kcamera_mute_btn);
            fullmute.setImageResource(R.drawable.kcamera_full_mute);
            isSoundOff = false;
        }
    }

}
