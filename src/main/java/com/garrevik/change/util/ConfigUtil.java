/*
 * Static helpers: one relays a map to a broadcast Intent, one formats the current UTC offset as
 * GMT±HHMM for APConfigUtil's command string, and the others turn the Wi-Fi IP integer into dotted
 * text.
 */
package com.garrevik.change.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * 配置工具类
 */
public class ConfigUtil {
    /**
     * Every value is stringified with val+"", so null becomes "null". A non-String key fails the
     * cast with ClassCastException.
     */
    public static void postMsgToService(Context context,Map<String,Object> mapValue,String action){
        Intent intent = new Intent();
        Iterator iter = mapValue.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object val = entry.getValue();
            intent.putExtra(key, val+"");
        }
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
    /**
     * 获取时区
     * @return  GMT+0800
     */
    public static String getTimezone(){
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int offset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // The offset includes DST. Example: UTC+5:30 is 19,800,000 ms, giving hour 5 and min 19800
        // % 3600 / 60 = 30, hence "GMT+0530". For −3:30, hour is −3 and min is −30, and the abs
        // calls produce "GMT-0330".
        int hour = (offset + dstOffset) / (3600 * 1000);
        int min = (offset + dstOffset) / 1000 % 3600 / 60;
        int sign = 0;
        if (hour >= 0) {
            sign = 1;
        } else {
            sign = 0;
        }
        String timeZone = "GMT";
        switch (sign) {
            case 0:
                timeZone += "-";
                break;
            case 1:
                timeZone += "+";
                break;
        }
        timeZone += (Math.abs(hour) < 10) ? ("0" + Math.abs(hour)) : (""
                + Math.abs(hour));
        timeZone += (Math.abs(min) < 10) ? ("0" + Math.abs(min)) : (""
                + Math.abs(min));
        return timeZone;
    }

    public static String getIp(Context context){
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return FormatIP(wm.getConnectionInfo().getIpAddress());
    }
    /**
     * Formatter.formatIpAddress also reads the low byte first, matching APConfigUtil.intToIp.
     */
    public static String FormatIP(int i) {
        return Formatter.formatIpAddress(i);
    }
}
