// Stand-in for the camera SDK (XM FunSDK, com.lib.funsdk.support.utils): times as text.
package com.lib.funsdk.support.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String long2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /** Milliseconds of the text in that pattern, or 0 when it does not parse. */
    public static long string2Long(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
