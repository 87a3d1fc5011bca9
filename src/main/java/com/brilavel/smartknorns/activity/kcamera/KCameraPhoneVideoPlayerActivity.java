/*
 * Plays a video from the "url" intent extra on a SurfaceView, with a seek bar and elapsed and
 * total time labels, all counted in whole seconds. onResume waits three seconds, then prepares the
 * MediaPlayer on the main thread, sets the seek bar maximum to the duration in seconds and starts
 * a one-second timer. Each timer tick posts message 323 to the handler, and handleMessage advances
 * nowPostion by one and refreshes the label and seek bar until it equals sumPostion. Releasing the
 * seek bar resumes playback at the chosen second. onPause stops playback, pending posts and the
 * timer, and onDestroy releases the player.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.jaeger.library.StatusBarUtil;
import com.brilavel.smartplugcronus.R;

import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Handler.Callback so that the handler built with this delivers timer messages to
 * handleMessage on the main thread.
 */
public class KCameraPhoneVideoPlayerActivity extends Activity implements Handler.Callback {

    @InjectView(R.id.commonheaderrightbtn)
    Button commonheaderrightbtn;
    @InjectView(R.id.commonheadertitle)
    TextView commonheadertitle;
    @InjectView(R.id.commonheaderleftbtn)
    Button commonheaderleftbtn;
    @InjectView(R.id.cameraheader)
    RelativeLayout cameraheader;
    @InjectView(R.id.surface)
    SurfaceView surface;
    private SeekBar kcamera_timer_seekbar;
    private TextView kcamera_timer_now, kcamera_end_time;
    private MediaPlayer mediaPlayer;
    /**
     * Elapsed time in seconds as shown in the label and seek bar. Only the timer tick and the seek
     * bar change it; it is never read back from the player.
     */
    private int nowPostion;
    /**
     * Duration in whole seconds. It stays 0 until preparation finishes, so if a tick arrives while
     * it equals nowPostion, that tick stops the timer.
     */
    private int sumPostion = 0;
    private Handler handler;
    /**
     * The Formatter appends into this builder, so the builder is cleared with setLength(0) before
     * every format call; otherwise the label text would pile up.
     */
    StringBuilder mFormatBuilder;
    Formatter mFormatter;

    @OnClick(R.id.commonheaderleftbtn)
    public void doBack() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcamera_phonevideoplayer_pannel);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.bamboo_green),77);
        ButterKnife.inject(this);
        commonheaderrightbtn.setVisibility(View.GONE);
        // Created in onCreate, so it runs on the main looper, where the views may be touched.
        handler = new Handler(this);
        kcamera_timer_seekbar = (SeekBar) findViewById(R.id.kcamera_timer_seekbar);
        kcamera_end_time = (TextView) findViewById(R.id.kcamera_end_time);
        kcamera_timer_now = (TextView) findViewById(R.id.kcamera_timer_now);
        mediaPlayer = new MediaPlayer();
        kcamera_timer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {

                    mediaPlayer.start();
                    // Progress is in seconds because the seek bar maximum is the duration in
                    // seconds.
                    nowPostion = seekBar.getProgress();
                    // Does nothing if the timer is already running, so repeated drags never stack
                    // timers.
                    startCheckStateTimer();
                    play();
                    // Converts seconds to milliseconds, e.g. progress 75 becomes seekTo(75000).
                    mediaPlayer.seekTo(nowPostion * 1000);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        surface.getHolder().setKeepScreenOn(true);
        surface.getHolder().addCallback(new SurfaceViewLis());
        // Restarts the counter from zero each time the activity resumes and the video is prepared
        // again.
        nowPostion = 0;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        final String url = getIntent().getStringExtra("url");
        // Without the extra the activity ends before any playback is scheduled.
        if (url == null) {
            finish();
            return;
        }
        // Runs on the main thread after 3000 ms, so prepare() blocks the UI while it loads.
        // onPause removes this post if it has not run yet.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns the player to the idle state, which setDataSource requires even when
                    // a previous session already used the player.
                    mediaPlayer.reset();
                    // Audio plays on the media stream, so the media volume governs it.
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.setDisplay(surface.getHolder());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    sumPostion = mediaPlayer.getDuration();
                    // Milliseconds are truncated to seconds. For example, 3725400 ms becomes 3725
                    // s and shows as 1:02:05, while 95 s shows as 01:35.
                    sumPostion = sumPostion / 1000;
                    kcamera_timer_seekbar.setMax(sumPostion);
                    int all_hour = sumPostion / 3600;
                    int all_minute = (sumPostion % 3600) / 60;
                    int all_second = (sumPostion % 3600) % 60;
                    mFormatBuilder.setLength(0);
                    if (all_hour > 0) {
                        kcamera_end_time.setText(mFormatter.format("%d:%02d:%02d", all_hour, all_minute, all_second).toString());
                    } else {
                        kcamera_end_time.setText(mFormatter.format("%02d:%02d", all_minute, all_second).toString());
                    }
                    startCheckStateTimer();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 3000);

    }

    private Timer checkStateTimer;

    private void startCheckStateTimer() {
        if (checkStateTimer != null) {
            return;
        }
        TimerTask task = new TimerTask() {
            public void run() {
                // The timer runs on its own thread, so it hands work to the main thread through
                // the handler instead of touching views.
                Message msg = Message.obtain();
                msg.what = 323;
                handler.sendMessage(msg);
            }
        };
        checkStateTimer = new Timer();
        // The first tick fires at once, then one every 1000 ms.
        checkStateTimer.schedule(task, 0, 1000);
    }

    private void stopCheckStateTimer() {
        if (checkStateTimer != null) {
            checkStateTimer.cancel();
            checkStateTimer = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 323:
                // With sumPostion 95, ticks raise the counter up to 95, and the following tick
                // cancels the timer.
                if (nowPostion != sumPostion) {
                    nowPostion = nowPostion + 1;
                    int now_hour = nowPostion / 3600;
                    int now_minute = (nowPostion % 3600) / 60;
                    int now_second = (nowPostion % 3600) % 60;
                    mFormatBuilder.setLength(0);
                    if (now_hour > 0) {
                        String time = mFormatter.format("%d:%02d:%02d", now_hour, now_minute, now_second).toString();
                        kcamera_timer_now.setText(time);
                    } else {
                        String time = mFormatter.format("%02d:%02d", now_minute, now_second).toString();
                        kcamera_timer_now.setText(time);
                    }
                    kcamera_timer_seekbar.setProgress(nowPostion);
                } else {
                    stopCheckStateTimer();
                }
                break;

        }


        // Returning false lets the Handler also run its own handleMessage after this one.
        return false;
    }

    @Override
    protected void onPause() {
        // Clears both the delayed prepare Runnable and any queued 323 messages.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        stopCheckStateTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        // After release the player cannot be used again. This happens in onDestroy, after which
        // nothing else touches it.
        mediaPlayer.release();
        super.onDestroy();
    }

    public void play() throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {

    }

    private class SurfaceViewLis implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
                                   int arg3) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            try {
                // Once the surface exists, the player is moved to nowPostion seconds. Exceptions
                // are only logged.
                play();
                mediaPlayer.seekTo(nowPostion * 1000);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {

        }

    }

}
