package com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.command;

/**
 * Field lengths of the lock's command frames, in bytes.
 */
public class GlobalVariables {

    public static class LengthConstants {
        public static final int CHANNEL_LENGTH = 4;          // channel password, 8 hex digits
        public static final int MOBILE_LENGTH = 6;           // mobile number, 11 digits as BCD
        public static final int UDID_LENGTH = 14;            // phone id
        public static final int REGISTER_INFO_LENGTH = CHANNEL_LENGTH + MOBILE_LENGTH + UDID_LENGTH;
        public static final int SECRET_KEY_LENGTH = 8;       // session key the lock hands out
        public static final int VERIFY_DATA_LENGTH = 7;      // yy MM dd week HH mm ss
        public static final int FINGER_ID_LENGTH = 1;
        public static final int USER_ID_LENGTH = 4;
        public static final int TIME_RANGE_LENGTH = 13;      // see BusinessUtil.parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek
        public static final int OPEN_PWD_LENGTH = 8;         // 6 digits + "88"
        public static final int MANAGE_PWD_LENGTH = 8;
        public static final int ALARM_PWD_LENGTH = 8;        // 6 digits + "88"
        public static final int WIFI_NAME_LENGTH = 33;
        public static final int WIFI_PASSWORD_LENGTH = 65;
        public static final int RECORD_ID_LENGTH = 1;
    }
}
