// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): string checks.
package com.lib.funsdk.support.utils;

public class StringUtils {

    /** True for null, empty, or the "<unknown ssid>" Android reports without permission. */
    public static boolean isStringNULL(String s) {
        return s == null || s.trim().length() == 0 || "<unknown ssid>".equals(s);
    }
}
