// Stand-in for the camera SDK's video view (XM FunSDK, com.lib.funsdk.support.widget): a surface
// that plays a camera's picture, live or from its card. A listed camera that takes the SDK's
// password plays its one plain picture (its colour, no decoding): the view tells its prepared and
// info listeners, captures the picture as a JPEG and records it (one JPEG frame a second); a
// camera that refuses the password is reported to its error listener with that error code (extra).
// While a picture plays it posts the time of the picture shown once a second (EventBus,
// KCameraRefreshTimeEvent, "yyyy-MM-dd HH:mm:ss"): live, the camera's clock; from the card, the
// recording's start plus the seconds played.
package com.lib.funsdk.support.widget;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.brilavel.smartknorns.event.KCameraRefreshTimeEvent;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.models.FunStreamType;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.greenrobot.event.EventBus;

public class FunVideoView extends LinearLayout {

    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;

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
    /** The camera whose picture plays, null when none plays. */
    private FunSupport.Camera playing;
    private boolean paused;
    /** When the picture started to play and the recording to run (SystemClock.uptimeMillis). */
    private long playedSince;
    private long recordedSince;

    /** Posts the time of the picture shown, then again a second later while it plays. */
    private final Runnable timeOfPicture = new Runnable() {
        @Override
        public void run() {
            long time = endTime == 0 ? FunSDK.DeviceClock(devSn)
                    : (startTime + (SystemClock.uptimeMillis() - playedSince) / 1000) * 1000L;
            if (!paused) {
                EventBus.getDefault().post(new KCameraRefreshTimeEvent(
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time))));
            }
            postDelayed(this, 1000);
        }
    };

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
        play(devSnOrIp, channel, 0, 0);
    }

    /** Recorded video of the camera between two times (seconds, see FunSDK.ToTimeType). */
    public void playRecordByTime(String devSn, int startTime, int endTime, int channel) {
        play(devSn, channel, startTime, endTime);
    }

    /** A recording file of the camera (as found by FunSupport.requestDeviceFileList). */
    public void playRecordByFile(String devSn, H264_DVR_FILE_DATA file, int channel) {
        play(devSn, channel, FunSupport.seconds(file.st_3_beginTime), FunSupport.seconds(file.st_4_endTime));
    }

    /** The camera logs the SDK in; then its picture plays, or its error is reported. */
    private void play(final String devSnOrIp, int channel, int startTime, int endTime) {
        devSn = devSnOrIp;
        this.channel = channel;
        this.startTime = startTime;
        this.endTime = endTime;
        FunDevice device = FunSupport.getInstance().findDeviceBySn(devSnOrIp);
        final Integer error = device == null ? null : FunSupport.getInstance().loginError(device);
        if (error == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error != 0 && errorListener != null) {
                    errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, error);
                } else if (error == 0 && devSnOrIp.equals(devSn)) {
                    playing = FunSupport.getInstance().reachable(devSnOrIp);
                    playedSince = SystemClock.uptimeMillis();
                    mSufaceView.setBackgroundColor(playing.colour);
                    removeCallbacks(timeOfPicture);
                    post(timeOfPicture);
                    if (preparedListener != null) {
                        preparedListener.onPrepared(null);
                    }
                    if (infoListener != null) {
                        infoListener.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                    }
                }
            }
        });
    }

    public void stopPlayback() {
        stopRecordVideo();
        removeCallbacks(timeOfPicture);
        devSn = null;
        playing = null;
        paused = false;
        mSufaceView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(timeOfPicture);
        super.onDetachedFromWindow();
    }

    public void pause() {
        paused = playing != null;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPlaying() {
        return playing != null;
    }

    public boolean isPaused() {
        return paused;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /** The time shown now: a recording moves on from its start as it plays. */
    public int getPosition() {
        if (playing == null || endTime == 0) {
            return startTime;
        }
        return (int) Math.min(endTime, startTime + (SystemClock.uptimeMillis() - playedSince) / 1000);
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

    /** Saves the picture playing to path as a JPEG; null when nothing plays or it can't be written. */
    public String captureImage(String path) {
        if (playing == null) {
            return null;
        }
        try {
            FunSupport.writePicture(playing.colour, WIDTH, HEIGHT, 1, path);
            return path;
        } catch (IOException e) {
            return null;
        }
    }

    public void startRecordVideo(String path) {
        recordPath = path;
        bRecord = true;
        recordedSince = SystemClock.uptimeMillis();
    }

    /** Writes the recording: the picture once for each second it ran. */
    public void stopRecordVideo() {
        if (bRecord && playing != null) {
            try {
                FunSupport.writePicture(playing.colour, WIDTH, HEIGHT,
                        (int) Math.max(1, (SystemClock.uptimeMillis() - recordedSince) / 1000), recordPath);
            } catch (IOException e) {
                recordPath = null;
            }
        }
        bRecord = false;
    }

    public String getFilePath() {
        return recordPath;
    }
}
