/*
 * Formats the current system time with the given SimpleDateFormat pattern, using the default
 * locale and time zone.
 */
package com.norvoro.smartconf;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    static String getFormatDate(String formatTxt){
        SimpleDateFormat format = new SimpleDateFormat(formatTxt);
        return format.format(new Date(System.currentTimeMillis()));
    }
}
