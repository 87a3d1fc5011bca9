package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock;

import android.provider.Settings;

import com.velvatec.xiaodi.biz.sdk.XiaodiSdkLibInit;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command.GlobalVariables;
import com.velvatec.xiaodi.biz.sdk.business.BusinessUtil;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Turns the values of a lock command into the bytes of its frame.
 */
public class LockDataUtil {

    /** 8 hex digits to 4 bytes, null when not that */
    public static byte[] channelToBytes(String channel) {
        if (channel == null || !channel.matches("[0-9a-fA-F]{" + GlobalVariables.LengthConstants.CHANNEL_LENGTH * 2 + "}")) {
            return null;
        }
        byte[] bytes = new byte[GlobalVariables.LengthConstants.CHANNEL_LENGTH];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(channel.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** 11 digits to 6 BCD bytes, the last half byte 0xF; null when not 11 digits */
    public static byte[] mobileToBytes(String mobile) {
        if (mobile == null || !mobile.matches("\\d{11}")) {
            return null;
        }
        String digits = mobile + "F";
        byte[] bytes = new byte[GlobalVariables.LengthConstants.MOBILE_LENGTH];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /** The phone's id, as the lock registers it */
    public static byte[] getUdidBytes() {
        String androidId = Settings.Secure.getString(XiaodiSdkLibInit.application.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
            byte[] udid = new byte[GlobalVariables.LengthConstants.UDID_LENGTH];
            System.arraycopy(md5, 0, udid, 0, udid.length);
            return udid;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean checkLoveAlarm(byte[] loveAlarm) {
        return loveAlarm != null && loveAlarm.length == 1;
    }

    public static boolean checkTimeSet(byte[] timeSet) {
        return timeSet != null && timeSet.length == 1;
    }

    /** The key a smart key opens the lock with: 8 random bytes, then the last 5 of the mobile */
    public static byte[] buildOpenSecretKey(String mobile) {
        byte[] mobileBytes = mobileToBytes(mobile);
        if (mobileBytes == null) {
            return null;
        }
        byte[] key = new byte[13];
        byte[] dynamic = new byte[8];
        new SecureRandom().nextBytes(dynamic);
        System.arraycopy(dynamic, 0, key, 0, dynamic.length);
        System.arraycopy(mobileBytes, mobileBytes.length - 5, key, dynamic.length, 5);
        return key;
    }

    /** The phone's time, as the lock takes it */
    public static byte[] buildTimeSyncData() {
        return BusinessUtil.parseTimeAsYearMonthDayWeekHourMinuteSecond();
    }

    /**
     * A frame for the lock's other BLE devices (smart key, door guard): head 0xFE, flag 0x01,
     * command, payload length (2 bytes), payload, checksum; the same layout LockCommand builds.
     */
    public static byte[] buildFrame(byte command, byte[] payload) {
        if (payload == null) {
            payload = new byte[0];
        }
        byte[] frame = new byte[payload.length + 7];
        frame[0] = (byte) 0xFE;
        frame[1] = 0x01;
        frame[2] = command;
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        byte[] crc = ChecksumCalculator.calculate(frame);
        System.arraycopy(crc, 0, frame, frame.length - 2, crc.length);
        return frame;
    }
}
