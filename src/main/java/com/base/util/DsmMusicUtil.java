/*
 * Plays a door-open sound chosen by a type code and stops playback through MusicUtil, with play
 * and stop serialized on one shared lock. Each play request first cancels any pending stopRunnable
 * on the shared Handler, so an earlier delayed stop can't cut off the new sound.
 */
package com.base.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

public class DsmMusicUtil {
    private static final String tag = DsmMusicUtil.class.getSimpleName();
    private static final Object object = new Object();
    /**
     * new Handler() binds to the Looper of the thread that first loads this class, so that thread
     * needs a Looper.
     */
    private static Handler handler = new Handler();
    private static Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            stopMusic();
        }
    };
    
    public static void playOpenMusic(Context context, String type, String level) {
        synchronized (object) {
            // Cancellation happens before the type check, so even an invalid type clears a pending
            // stop.
            handler.removeCallbacks(stopRunnable);
            if (TextUtils.isEmpty(type)) {
                return;
            }
            int index = -1;
            // Only "1" to "5" map to an index; any other type leaves index at -1.
            switch (type) {
                case "1":
                    index = 0;
                    break;
                case "2":
                    index = 1;
                    break;
                case "3":
                    index = 2;
                    break;
                case "4":
                    index = 3;
                    break;
                case "5":
                    index = 4;
                    break;
            }
            if (index == 0 || index == 1 || index == 2 || index == 3 || index == 4) {
                MusicUtil.playMusic(context, String.format("android.resource://%s/raw/%s", context.getPackageName(), "opendoor_0" + type));;
            } else {
                return;
            }
        }
    }
    
    public static void stopMusic() {
        synchronized (object) {
            MusicUtil.stopMusic();
        }
    }
    
    private static final String pkg = "com.velvatec.secondlock";
}
