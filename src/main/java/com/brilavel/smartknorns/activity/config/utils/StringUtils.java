package com.brilavel.smartknorns.activity.config.utils;

import com.brilavel.smartknorns.activity.config.model.devices.ColorLightDevice;
import com.brilavel.smartknorns.activity.config.model.devices.K2Device;
import com.brilavel.smartknorns.activity.config.model.devices.KLightDevice;

/**
 * 配网用到的字符串处理
 */
public class StringUtils {

    /**
     * 配网返回的结果中取出JSON对象部分(第一个 '{' 到最后一个 '}'), 没有则原样返回
     */
    public static String string2Json(String ret) {
        if (ret == null) {
            return null;
        }
        int start = ret.indexOf('{');
        int end = ret.lastIndexOf('}');
        return start >= 0 && end > start ? ret.substring(start, end + 1) : ret;
    }

    /**
     * 是否是设备自己的热点(AP配网时设备发出的Wi-Fi)
     */
    public static boolean containAPSSID(String ssid) {
        return ssid != null && (ssid.contains(K2Device.AP_SSID) || ssid.contains(KLightDevice.AP_SSID)
                || ssid.contains(ColorLightDevice.AP_SSID));
    }

    public static boolean isStringNULL(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }
}
