// Stand-in for the camera SDK's video view (XM FunSDK, com.lib.funsdk.support.widget): a surface
// that remembers which camera, channel and stream it was told to play. There is no camera to send
// a picture, so it never starts playing; a listed camera that refuses the SDK's password is
// reported to its error listener with that error code (extra).
package com.lib.funsdk.support.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

public class FunVideoView extends LinearLayout {

    public final SurfaceView mSufaceView;
    /** True while a recording to file is under way. */
    public boolean bRecord;

    private FunStreamType streamType = FunStreamType.STREAM_SECONDARY;
    private String devSn;
    private int channel;
    private int startTime;
    private int endTime;
    private boolean sound = true;
    private boolean fishEye;
    private String recordPath;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;

    public FunVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSufaceView = new SurfaceView(context);
        addView(mSufaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    /** Live video of the camera (serial number or IP address) on that channel. */
    public void setRealDevice(String devSnOrIp, int channel) {
        devSn = devSnOrIp;
        this.channel = channel;
        startTime = 0;
        endTime = 0;
        FunDevice device = FunSupport.getInstance().findDeviceBySn(devSnOrIp);
        final Integer error = device == null ? null : FunSupport.getInstance().loginError(device);
        if (error != null && error != 0 && errorListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, error);
                }
            });
        }
    }

    /** Recorded video of the camera between two times (seconds, see FunSDK.ToTimeType). */
    public void playRecordByTime(String devSn, int startTime, int endTime, int channel) {
        this.devSn = devSn;
        this.channel = channel;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** A recording file of the camera (as found by FunSupport.requestDeviceFileList). */
    public void playRecordByFile(String devSn, H264_DVR_FILE_DATA file, int channel) {
        this.devSn = devSn;
        this.channel = channel;
        startTime = 0;
        endTime = 0;
    }

    public void stopPlayback() {
        stopRecordVideo();
        devSn = null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /** The time shown now; with no picture it stays at the start. */
    public int getPosition() {
        return startTime;
    }

    public void setStreamType(FunStreamType type) {
        streamType = type;
    }

    public FunStreamType getStreamType() {
        return streamType;
    }

    public void setMediaSound(boolean on) {
        sound = on;
    }

    public void setFishEye(boolean fishEye) {
        this.fishEye = fishEye;
    }

    /** Saves the current picture to path; with no picture nothing is saved (null). */
    public String captureImage(String path) {
        return null;
    }

    public void startRecordVideo(String path) {
        recordPath = path;
        bRecord = true;
    }

    public void stopRecordVideo() {
        bRecord = false;
    }

    public String getFilePath() {
        return recordPath;
    }
}
