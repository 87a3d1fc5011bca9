/*
 * Formats the current time with a caller-given SimpleDateFormat pattern, building a new formatter
 * on each call.
 */
package com.norvoro.smartconf;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    static String getFormatDate(String formatTxt){
        SimpleDateFormat format2 = new SimpleDateFormat(formatTxt);
        String timeText2 = format2.format(new Date(System.currentTimeMillis()));
        return timeText2;
    }
}
