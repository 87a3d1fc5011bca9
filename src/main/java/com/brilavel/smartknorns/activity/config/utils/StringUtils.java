package com.brilavel.smartknorns.activity.config.utils;

import com.brilavel.smartknorns.activity.config.model.devices.ColorLightDevice;
import com.brilavel.smartknorns.activity.config.model.devices.K2Device;
import com.brilavel.smartknorns.activity.config.model.devices.KLightDevice;

/**
 * String helpers of the configuration flow.
 */
public class StringUtils {

    /**
     * The JSON object in a provisioning reply (first '{' to last '}'); the reply itself when
     * there is none.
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
     * Whether the network is a device's own hotspot (the one it opens for AP config).
     */
    public static boolean containAPSSID(String ssid) {
        return ssid != null && (ssid.contains(K2Device.AP_SSID) || ssid.contains(KLightDevice.AP_SSID)
                || ssid.contains(ColorLightDevice.AP_SSID));
    }

    public static boolean isStringNULL(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }
}
