package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

/**
 * 加载音乐的工具类,因为在不同sdk版本中，加载音乐的方式不同，所以抽取成工具类
 */

public class SoundUtil {

    /** 音乐播放的帮助类 */
    public static SoundPool mSoundPool;

    /** 加载音效
     * @return SoundPool 返回一个SoundPool对象
     * */
    public static SoundPool initSound() {
        // SoundPool.Builder and AudioAttributes exist only from Lollipop on; older devices use the
        // deprecated constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(4);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            return builder.build();
        } else {
            return new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        }
    }

    /**加载音效
     * @param context 上下文
     * @param id 资源id（getType为1时使用）
     * @param getType 类型（为1时加载资源id，其他值时加载assets下的文件）
     * @param assetsSoundName assets下音频名（getType为1时，传null即可）
     * @return 加载的音频id*/
    public static int initMusic(Context context, int id, int getType, String assetsSoundName) throws Exception {
        // The pool is built on the first call and reused afterwards, so every returned id
        // belongs to the pool held in mSoundPool.
        if (mSoundPool == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            //传入音频数量
            builder.setMaxStreams(2);
            //AudioAttributes是一个封装音频各种属性的方法
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            //设置音频流的合适的属性
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            //加载一个AudioAttributes
            builder.setAudioAttributes(attrBuilder.build());
            mSoundPool = builder.build();
        } else if (mSoundPool == null) {
            // On older devices this uses STREAM_MUSIC as well, like the branch above,
            // so volume follows the same control.
            mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
        }
        if (getType == 1) {
            return mSoundPool.load(context, id, 1);
        } else {
            // openFd throws on a missing asset or a compressed one, and a null name fails too;
            // callers must handle the declared Exception.
            AssetFileDescriptor afd = context.getAssets().openFd(assetsSoundName);
            try {
                return mSoundPool.load(afd, 1);
            } finally {
                afd.close();
            }
        }

    }

    /** 另一种加载音效的方式
     * @return 加载好的音频*/
    public static int loadSound(Context context, SoundPool mSoundPool, int soundId) {
        // The returned id is valid only for the mSoundPool passed in, not the static field.
        return mSoundPool.load(context, soundId, 1);
    }

    /** 播放指定的音频
     * @param context 上下文
     * @param mSoundPool 音频对象
     * @param id 指定的音频id*/
    public static void playSound(Context context, SoundPool mSoundPool, int id) {
        SharedPreferences sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Sound is on unless "hasMusic" is stored as false; both channels play at 0.1 volume, no
        // loop, normal rate.
        if (sp.getBoolean("hasMusic", true)) {
            mSoundPool.play(id, 0.1F, 0.1F, 0, 0, 1);
        }
    }
}
