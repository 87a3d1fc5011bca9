/*
 * Base activity for the KLight bulb screens. It holds shared constants for bulb modes, handler
 * message codes and timing. It also converts between a 0 to 100 percentage and a bulb color
 * temperature value. getBulbCtpRealValue and getBulbCtpValue map in opposite directions over 3189
 * to 5161, with 4000 at the middle, and getCtpString rounds specific reported temperature strings
 * to display values. The lifecycle overrides only call through, except onCreate, which clears
 * hasMusic, and onDestroy, which calls releaseSound before super.
 */
package com.brilavel.smartknorns.activity.k2light;

import android.content.Intent;
import android.os.Bundle;

import com.brilavel.smartknorns.base.RootActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;

/**
 * KLight等界面继承类
 */
public class K2LightRootActivity extends RootActivity {

    /**
     * Starts true, but onCreate sets it to false, so subclasses see false after super.onCreate.
     */
    protected boolean hasMusic = true;
    protected int music;

    protected static final int BULB_MODE_CUSTOM = 0;
    protected static final int BULB_MODE_CUSTOM_SAVE = 6;
    protected static final int BULB_MODE_BRIGHT = 1;
    protected static final int BULB_MODE_NIGHT = 2;
    protected static final int BULB_MODE_READING = 3;
    protected static final int BULB_MODE_RELAX = 4;
    protected static final int BULB_MODE_DEMO = 5;

    protected static final int MSG_DEVICE_RETRY = 4001;
    protected static final int MSG_SWITCH_BULB = 4002;
    protected static final int MSG_SET_BULB = 4003;
    protected static final int MSG_UPDATE_TIMER_SETTING = 4004;
    protected static final int MSG_SAVE_BULB_SETTING = 4005;


    /**
     * Five seconds in milliseconds; CHECK_TIME_INTERVAL below is three seconds.
     */
    protected static final int LOADING_TIME_INTERVAL = 5 * 1000;
    protected static final long CHECK_TIME_INTERVAL = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        hasMusic = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // releaseSound runs before super.onDestroy; its body is empty here.
        releaseSound();
        super.onDestroy();
    }

    /**
     * 根据百分比计算灯泡色温真实值
     */
    protected String getBulbCtpRealValue(float ctpValue) {
        // Clamps the input to 0..100 before mapping.
        if (ctpValue <= 0) {
            ctpValue = 0;
        }
        if (ctpValue >= 100) {
            ctpValue = 100;
        }
        String ctp = "";
        // Endpoints and the middle are fixed strings; below 50 the value falls from 5161 at 1
        // toward 4010 via (50 - v)*1151/49 + 4010, e.g. 49 gives 4033; from 51 up it falls from
        // 3992 at 51 to 3205 at 99 via (100 - v)*820/50 + 3189, each truncated by the int cast.
        if (ctpValue == 0) {
            ctp = "5161";//百分比转真实值
        } else if (ctpValue == 100) {
            ctp = "3189";//百分比转真实值
        } else if ((int) ctpValue == 50) {
            ctp = "4000";//百分比转真实值
        } else if (ctpValue < 50) {
            //百分比转真实值
            ctp = (int)((50 - ctpValue)*1151/49+4010)+"";
        } else {
            //百分比转真实值
            ctp = (int)((50 - (ctpValue - 50))*(820)/(50)+3189)+"";
        }
        return ctp;
    }

    /**
     * 根据三元色温真实值计算百分比
     */
    protected float getBulbCtpValue(float ctp) {
        // Clamps to 3189..5161; 5161 maps to 1 and 3189 to 100, so higher temperatures give lower
        // percentages.
        if(ctp <= 3189){
            ctp = 3189;
        }
        if(ctp >= 5161){
            ctp = 5161;
        }

        float ctpValue;
        // Above 4010 the percentage falls from 50 as ctp rises, e.g. 4500 gives 50 - 490*49/1151,
        // about 29.14; other values up to 4010 use 100 - (ctp - 3189)*50/820, e.g. 3600 gives
        // about 74.94 and 4005 about 50.24; the float is returned unrounded.
        if (ctp == 5161) {
            ctpValue = 1;
        } else if (ctp == 3189) {
            ctpValue = 100;
        } else if ((int)ctp == 4000) {
            ctpValue = 50;
        } else if (ctp > 4010) {
            //真实值转百分比
            ctpValue = 50 - (ctp-4010)*49 /1151;
        } else {
            //真实值转百分比
            ctpValue = 50 +(50 -(ctp-3189)*50/(820));
        }
        return ctpValue;
    }

    /**
     * 根据设备上报的实时ctp返回相应的值
     */
    protected String getCtpString(String ctp) {
        // Maps eight exact reported strings, such as "4005", to round values like "4000"; any
        // other string, including null, is returned unchanged.
        if ("6001".equals(ctp)) {
            ctp = "6000";
        } else if ("5502".equals(ctp)) {
            ctp = "5500";
        } else if ("5003".equals(ctp)) {
            ctp = "5000";
        } else if ("4504".equals(ctp)) {
            ctp = "4500";
        } else if ("4005".equals(ctp)) {
            ctp = "4000";
        } else if ("3506".equals(ctp)) {
            ctp = "3500";
        } else if ("3237".equals(ctp)) {
            ctp = "3200";
        } else if ("3007".equals(ctp)) {
            ctp = "3000";
        }
        return ctp;
    }

    private void initSound() {

    }

    private void releaseSound() {

    }

    @Override
    public void XmppConnectionEvent(com.brilavel.smartknorns.event.XmppConnectionEvent event) {

    }

    @Override
    public void doReceive(Intent intent) {

    }

    @Override
    public void initHongMiHeader() {

    }
}
