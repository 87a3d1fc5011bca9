// Stand-in for the camera SDK (XM FunSDK, com.lib.sdk.struct): a date and time as the camera sends
// it (st_3_wday is the day of the week).
package com.lib.sdk.struct;

public class SDK_SYSTEM_TIME {
    public int st_0_year;
    public int st_1_month;
    public int st_2_day;
    public int st_3_wday;
    public int st_4_hour;
    public int st_5_minute;
    public int st_6_second;
}
