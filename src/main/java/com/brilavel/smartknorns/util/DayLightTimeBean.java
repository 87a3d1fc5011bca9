/*
 * Plain mutable holder for a year, an on/off flag, and begin and end month, day, hour and minute
 * values, with no logic or checks.
 */
package com.brilavel.smartknorns.util;

public class DayLightTimeBean {

    public int year;
    public boolean useDLT;
    public int beginMonth;
    public int beginDay;
    public int beginHour;
    public int beginMinute;
    public int endMonth;
    public int endDay;
    public int endHour;
    public int endMinute;

}
