/*
 * Validates Bluetooth device addresses in colon-separated hex form, one at a time or as a whole
 * list, and maps android.util.Log priority values to readable names; every method is static and
 * keeps no state.
 */
package com.base.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class BLEUtil {
    
    /**
     * 校验是否是一个合法的蓝牙地址
     */
    public static boolean checkAddress(String bluetoothAddress) {
        if (TextUtils.isEmpty(bluetoothAddress)) {
            return false;
        }
        // Splitting on colons must give exactly six groups, otherwise the result is false before
        // any character is examined.
        if (bluetoothAddress.split(":").length != 6) {
            return false;
        } else {
            String temp = bluetoothAddress.replace(":", "");
            char[] list = temp.toCharArray();
            for (char item : list) {
                // Only uppercase hex digits pass, so a lowercase letter makes the address invalid;
                // for "DC:B1:1F:80:69:05" the stripped text "DCB11F806905" passes and the result
                // is true.
                if (!"0123456789ABCDEF".contains(item + "")) {
                    return false;
                }
                continue;
            }
        }
        return true;
    }
    
    public static boolean checkTargetAddressList(List<String> address) {
        // A null or empty list counts as invalid; otherwise the first bad address returns false.
        if (address == null || address.size() == 0) {
            return false;
        } else {
            for (String item : address) {
                if (!BLEUtil.checkAddress(item)) {
                    return false;
                }
                continue;
            }
        }
        return true;
    }
    
    public static void main(String[] args) {
        System.out.println(BLEUtil.checkAddress("DC:B1:1F:80:69:05"));
    }
    
    public static String getLogTag(int priority) {
        if (priority == Log.ASSERT) {
            return "Log.ASSERT";
        } else if (priority == Log.ERROR) {
            return "Log.ERROR";
        } else if (priority == Log.WARN) {
            return "Log.WARN";
        } else if (priority == Log.INFO) {
            return "Log.INFO";
        } else if (priority == Log.DEBUG) {
            return "Log.DEBUG";
        } else if (priority == Log.VERBOSE) {
            return "Log.VERBOSE";
        } else {
            return "UNKNOWN LOG TAG";
        }
    }
}
