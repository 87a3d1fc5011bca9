package com.base.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.base.util.log.LogUtil;

/**
 * Plays one sound at a time from a uri; a new playMusic stops the one before it.
 */
public class MusicUtil {
    private static final String tag = MusicUtil.class.getSimpleName();
    private static MediaPlayer mediaPlayer;

    public static void playMusic(Context context, String uri) {
        stopMusic();
        mediaPlayer = MediaPlayer.create(context, Uri.parse(uri));
        // create gives null when the uri cannot be played, e.g. a missing raw resource.
        if (mediaPlayer == null) {
            LogUtil.e(tag, "playMusic: cannot play " + uri);
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopMusic();
            }
        });
        mediaPlayer.start();
    }

    public static void stopMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
