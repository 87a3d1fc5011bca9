/*
 * Converts time-limit strings and the current clock into byte arrays, checks whether now lies
 * inside a time-limit string, and answers model and firmware-version questions. Time-limit strings
 * have the form time-range#weekdays#date-range.
 * parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek turns one into 13 bytes, while
 * timeRangeInvalid reads the same format and uses initDateTiime to join its fields into plain
 * digit strings that it compares numerically with the device clock. Firmware versions are compared
 * by the integer after their first underscore. All methods are static and keep no state.
 */
package com.velvatec.xiaodi.biz.sdk.business;

import android.text.TextUtils;

import com.base.util.ByteUtil;
import com.base.util.log.LogUtil;
import com.velvatec.xiaodi.biz.sdk.blecore.xiaodilock.DesCryptoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BusinessUtil {

    private static final String TAG = "BusinessUtil";

    /**
     * 时效字符串格式: 时间段#周期段#日期段
     *
     * 例如 00:00:00-23:59:00#1-2-3#2015 12 15-2017 01 23
     * @param time 时效字符串
     * @return 13个字节的时效数据
     */
    public static byte[] parseTimeAsDoubleYearMonthDayHourMinuteSecondAndWeek(String time) {
        LogUtil.i(TAG, "转换前的时效字符串信息="+time);
        // A null or empty string, or one that does not split into exactly three '#' segments, is
        // replaced whole by the default. split drops trailing empty strings, so "a#b#" has only
        // two segments and is replaced too.
        if (TextUtils.isEmpty(time) || time.split("#").length != 3) {
            time = "00:00:00-23:59:00#1-2-3-4-5-6-7#2016 01 01-2099 12 31";
        }

        //年月日时分秒
        String[] timearray = new String[13];
        try {
            // Slots 0-5 take the start year, month, day, hour, minute and second, and slots 6-11
            // the matching end values. Each field is read on its own, so a missing piece falls
            // back to its own default without disturbing the others. substring(2) drops the first
            // two digits of a four-digit year.
            timearray[0] = time.split("#")[2].split("-")[0].split(" ")[0].substring(2); //年
        } catch (Exception e) {
            e.printStackTrace();
            timearray[0] = "16";
        }
        try {
            timearray[1] = time.split("#")[2].split("-")[0].split(" ")[1]; //月
        } catch (Exception e) {
            e.printStackTrace();
            timearray[1] = "01";
        }
        try {
            timearray[2] = time.split("#")[2].split("-")[0].split(" ")[2]; //日
        } catch (Exception e) {
            e.printStackTrace();
            timearray[2] = "01";
        }
        try {
            timearray[3] = time.split("#")[0].split("-")[0].split(":")[0];
        } catch (Exception e) {
            e.printStackTrace();
            timearray[3] = "00";
        }
        try {
            timearray[4] = time.split("#")[0].split("-")[0].split(":")[1];
        } catch (Exception e) {
            e.printStackTrace();
            timearray[4] = "00";
        }
        try {
            timearray[5] = time.split("#")[0].split("-")[0].split(":")[2];
        } catch (Exception e) {
            e.printStackTrace();
            timearray[5] = "00";
        }

        try {
            timearray[6] = time.split("#")[2].split("-")[1].split(" ")[0].substring(2); //年
        } catch (Exception e) {
            e.printStackTrace();
            timearray[6] = "99";
        }
        try {
            timearray[7] = time.split("#")[2].split("-")[1].split(" ")[1]; //月
        } catch (Exception e) {
            e.printStackTrace();
            timearray[7] = "12";
        }
        try {
            timearray[8] = time.split("#")[2].split("-")[1].split(" ")[2]; //日
        } catch (Exception e) {
            e.printStackTrace();
            timearray[8] = "31";
        }
        try {
            timearray[9] = time.split("#")[0].split("-")[1].split(":")[0];
        } catch (Exception e) {
            e.printStackTrace();
            timearray[9] = "23";
        }
        try {
            timearray[10] = time.split("#")[0].split("-")[1].split(":")[1];
        } catch (Exception e) {
            e.printStackTrace();
            timearray[10] = "59";
        }
        try {
            timearray[11] = time.split("#")[0].split("-")[1].split(":")[2];
        } catch (Exception e) {
            e.printStackTrace();
            timearray[11] = "00";
        }

        // Single-digit fields are left-padded, for example "8" becomes "08". The i<12 guard
        // matters because slot 12 is never filled and stays null, so calling length() on it would
        // throw.
        for (int i=0; i<13; i++) {
            LogUtil.i("timearray["+i+"]="+timearray[i]);
            if (i<12 && timearray[i].length() == 1) {
                timearray[i] = "0"+timearray[i];
            }
        }

        byte[] timebytes = new byte[13]; //一共13个字节,第13个字节代表星期
        for (int i=0; i<timearray.length-1; i++) { //前12个字节
            LogUtil.i(TAG, "i="+i);
            // Only the first 12 slots are converted here; byte 12 is built separately below.
            timebytes[i] = ByteUtil.parseTenDescToDescByte(timearray[i]);
        }

        //第13个字节代表星期
        if ("-".equals(time.split("#")[1])) {
            // A week segment of exactly "-" skips the per-day sum, and 0xFE is the same byte that
            // listing 1 through 7 produces below.
            timebytes[12] = (byte) 0xFE;
        } else {
            String weeks = time.split("#")[1]; //每周哪一天
            String[] weeksarray = weeks.split("-");
            for (String item:weeksarray) {
                // Day n adds 2^n, so "1-2-3" gives 2+4+8 = 14. The compound += narrows the sum
                // back to a byte after each step, so 1 through 7 totals 254, which is stored as
                // 0xFE. A repeated day is added twice. A non-numeric item throws
                // NumberFormatException out of this method.
                timebytes[12] += Math.pow(2, Integer.parseInt(item));
            }
        }
        LogUtil.i(TAG, "转换后的时效字节数据数组="+ByteUtil.bytesToHexString(timebytes));
        return timebytes;
    }

    /**
     * 检查时效
     * @param time 时效
     * @return 当前时间不在时效内时返回true
     */
    public static boolean timeRangeInvalid(String time) {
        // A null or empty string returns false, meaning not outside the limit. Wrong segment
        // counts, or a time or date segment without '-', return true.
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        //格式0000#0000#0000: 时间段#周期段#日期段
        String[] timeInfoArray = time.split("#");
        if (timeInfoArray.length != 3) {
            return true;
        }
        if (!timeInfoArray[0].contains("-") || !timeInfoArray[2].contains("-")) {
            return true;
        }
        int currentDayOfWeek = 7;
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday 1 through Saturday 7. The branches below remap this to Monday 1
        // through Sunday 7 to match the weekday numbers in the string, for example Wednesday (4)
        // becomes 3.
        int w = calendar.get(Calendar.DAY_OF_WEEK); //获取当前系统是周几
        // 天数一周从周日开始 ,但是国内的周习惯一周从周一开始，所以这里需要做一下转换 ，周日为七
        if (w == 1) {
            currentDayOfWeek =  7;
        } else if (w >= 2 && w <= 7) {
            currentDayOfWeek = w-1;
        } else {
            currentDayOfWeek = w;
        }

        final String startDateTime, endDateTime, startTime, endTime;
        StringBuilder startDateTimeBuilder = new StringBuilder();
        StringBuilder endDateTimeBuilder = new StringBuilder();
        StringBuilder startTimeBuilder = new StringBuilder();
        StringBuilder endTimeBuilder = new StringBuilder();

        String[] date_array = timeInfoArray[2].split("-");
        String[] time_array = timeInfoArray[0].split("-");

        // A week segment without '-' names a single day. An empty segment returns true; any other
        // value must parse as an integer equal to today, and a non-numeric value throws
        // NumberFormatException.
        if (!timeInfoArray[1].contains("-")) {
            if (TextUtils.isEmpty(timeInfoArray[1])) { //没有周期段
                return true;
            } else {
                if (Integer.parseInt(timeInfoArray[1]) != currentDayOfWeek) { //当前系统周几与时效周期段不对应
                    return true;
                }
                //20160101#0101#0101
                initDateTiime(startDateTimeBuilder, endDateTimeBuilder, startTimeBuilder, endTimeBuilder, date_array, time_array);
            }
        } else {
            // This branch is reached only when the segment contains '-', so it can't be empty
            // here. "-" alone accepts every weekday; anything else is a '-'-separated list in
            // which today must appear.
            if (TextUtils.isEmpty(timeInfoArray[1]) || "-".equals(timeInfoArray[1])) { //全部都有效
                //20160101#0101#0101
                initDateTiime(startDateTimeBuilder, endDateTimeBuilder, startTimeBuilder, endTimeBuilder, date_array, time_array);
            } else {
                //取得周期段数组
                String weeks = timeInfoArray[1]; //每周哪一天
                String[] weeksarray = weeks.split("-");

                //判断当前系统时间周几是否在时效段内
                boolean includesOfWeek = false;
                for (String week:weeksarray) {
                    if (Integer.parseInt(week) == currentDayOfWeek) {
                        includesOfWeek = true;
                        break;
                    }
                }
                if (!includesOfWeek) {
                    return true;
                }

                //20160101#0101#0101
                initDateTiime(startDateTimeBuilder, endDateTimeBuilder, startTimeBuilder, endTimeBuilder, date_array, time_array);
            }
        }

        startDateTime = startDateTimeBuilder.toString();
        endDateTime = endDateTimeBuilder.toString();
        startTime = startTimeBuilder.toString();
        endTime = endTimeBuilder.toString();

        // Each built string must be all digits or Long.parseLong throws. A bound such as
        // "08:30:00" becomes "083000" and parses to 83000, since the leading zero has no effect.
        long startDate = Long.parseLong(startDateTime);
        long endDate = Long.parseLong(endDateTime);
        long startTim = Long.parseLong(startTime);
        long endTim = Long.parseLong(endTime);


        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Both current values are formatted from the same Date, so date and time come from one
        // instant.
        long currentDate = Long.parseLong(sdf.format(date));
        sdf = new SimpleDateFormat("HHmmss", Locale.US);
        long currentTime = Long.parseLong(sdf.format(date));

        // Date and time of day are checked separately, so the time window applies on each day of
        // the date range, and all four bounds are inclusive. For example, 12:15:07 gives 121507,
        // which lies inside 83000..180000.
        boolean timeInvalid = currentDate < startDate || currentDate > endDate || currentTime < startTim || currentTime > endTim;
        return timeInvalid;
    }

    /**
     * Each date bound written as three space-separated parts Y M D becomes the digits YMD, and
     * each time bound H:M:S becomes HMS. Start and end appends are interleaved, but each builder
     * still receives its pieces in order. A missing piece appends "00" instead. For example, a
     * date segment ending in '-' has no end date, so the end becomes "000000", which parses to 0,
     * and every current date falls after it.
     */
    private static void initDateTiime(StringBuilder startDateTimeBuilder, StringBuilder endDateTimeBuilder, StringBuilder startTimeBuilder, StringBuilder endTimeBuilder, String[] date_array, String[] time_array) {
        try {
            startDateTimeBuilder.append(date_array[0].split(" ")[0]);
        } catch (Exception e) {
            e.printStackTrace();
            startDateTimeBuilder.append("00");
        }

        try {
            endDateTimeBuilder.append(date_array[1].split(" ")[0]);
        } catch (Exception e) {
            e.printStackTrace();
            endDateTimeBuilder.append("00");
        }

        try {
            startDateTimeBuilder.append(date_array[0].split(" ")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            startDateTimeBuilder.append("00");
        }

        try {
            endDateTimeBuilder.append(date_array[1].split(" ")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            endDateTimeBuilder.append("00");
        }

        try {
            startDateTimeBuilder.append(date_array[0].split(" ")[2]);
        } catch (Exception e) {
            e.printStackTrace();
            startDateTimeBuilder.append("00");
        }

        try {
            endDateTimeBuilder.append(date_array[1].split(" ")[2]);
        } catch (Exception e) {
            e.printStackTrace();
            endDateTimeBuilder.append("00");
        }

        try {
            startTimeBuilder.append(time_array[0].split(":")[0]);
        } catch (Exception e) {
            e.printStackTrace();
            startTimeBuilder.append("00");
        }
        try {
            endTimeBuilder.append(time_array[1].split(":")[0]);
        } catch (Exception e) {
            e.printStackTrace();
            endTimeBuilder.append("00");
        }

        try {
            startTimeBuilder.append(time_array[0].split(":")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            startTimeBuilder.append("00");
        }
        try {
            endTimeBuilder.append(time_array[1].split(":")[1]);
        } catch (Exception e) {
            e.printStackTrace();
            endTimeBuilder.append("00");
        }

        try {
            startTimeBuilder.append(time_array[0].split(":")[2]);
        } catch (Exception e) {
            e.printStackTrace();
            startTimeBuilder.append("00");
        }
        try {
            endTimeBuilder.append(time_array[1].split(":")[2]);
        } catch (Exception e) {
            e.printStackTrace();
            endTimeBuilder.append("00");
        }
    }

    /**
     * Returns the current time as 7 bytes: two-digit year, month, day, weekday (Monday 1 through
     * Sunday 7), 24-hour hour, minute and second. The format-then-parse round trip fills the
     * Calendar with a time cut to whole seconds, and a parse failure returns null.
     */
    public static byte[] parseTimeAsYearMonthDayWeekHourMinuteSecond() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date date = new Date(System.currentTimeMillis());
        String str_date = sdf.format(date);
        if (TextUtils.isEmpty(str_date)) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(str_date));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        //年月日周时分秒
        String[] timearray = new String[7]; //取一个7个字节字符串数组
        // The year is read from a fresh Calendar, and substring(2) keeps only its last two digits.
        String defaultYearValue = Calendar.getInstance().get(Calendar.YEAR)+"";
        timearray[0] = defaultYearValue.substring(2); //取年份的后两位

        String monthvalue = (calendar.get(Calendar.MONTH)+1)+"";
        timearray[1] = monthvalue;

        String dayvalue = calendar.get(Calendar.DAY_OF_MONTH)+""; //这个月的第几天的当前日期值
        timearray[2] = dayvalue;

        int dayofweeknumber = calendar.get(Calendar.DAY_OF_WEEK); //当前天是周几的标记值
        //1-周日;2周一...7周六
        String dayofweek;
        // Sunday (Calendar value 1) maps to 7 and every other day moves down by one, for example
        // Monday 2 becomes 1.
        if (dayofweeknumber == 1) {
            dayofweek = "7";
        } else {
            dayofweek = (calendar.get(Calendar.DAY_OF_WEEK)-1)+"";
        }
        timearray[3] = dayofweek;

        String currentHour = calendar.get(Calendar.HOUR_OF_DAY)+"";
        timearray[4] = currentHour;

        String currentMinute = calendar.get(Calendar.MINUTE)+"";
        timearray[5] = currentMinute;

        String currentSecond = calendar.get(Calendar.SECOND)+"";
        timearray[6] = currentSecond;

        // Every field is one or two digits, so padding a single digit, for example 5 to "05",
        // gives each field exactly two characters.
        for (int i=0; i<timearray.length; i++) {
            if (timearray[i].length() == 1) {
                timearray[i] = "0"+timearray[i];
            }
        }
        byte[] timebytes = new byte[timearray.length];
        for (int i=0; i<timebytes.length; i++) {
            timebytes[i] = ByteUtil.parseTenDescToDescByte(timearray[i]);
        }
        return timebytes;
    }

    /**
     * 版本日期>=2016.08.11
     * @param version 版本号
     * @return 是否支持
     */
    public static boolean supportNewFunctionAfter_20160811(String version) {
        return supportSpecifiedDateFunction(version, "20160811");
    }

    /**
     * 版本日期>=2016.12.01
     * @param version 版本号
     * @return 是否支持
     */
    public static boolean supportNewFunctionAfter_20161201(String version) {
        return supportSpecifiedDateFunction(version, "20161201");
    }

    /**
     * 从2016.10.20开始支持智能钥匙功能
     * @param version 版本号
     * @return 是否支持
     */
    public static boolean supportSmartKeyFunctionAfter_20161020(String version) {
        return supportSpecifiedDateFunction(version, "20161020");
    }

    /**
     * Takes the text after the first underscore, or the whole string when there is none because
     * indexOf returns -1, and compares it as an integer with the threshold; for example "ABC_123"
     * gives 123. A null version, text that isn't numeric, or a value too large for int is caught
     * and reported as false.
     */
    private static boolean supportSpecifiedDateFunction(String version, String specifiedDate) {
        boolean supportNew = false;
        try {
            String currentVersionDate = version.substring(version.indexOf("_")+1);
            if (Integer.valueOf(Integer.parseInt(currentVersionDate)) >= Integer.parseInt(specifiedDate)) {
                supportNew = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return  supportNew;
    }

    /**
     * 判断是否为版本日期为2016.11.24的T510或S800锁
     * @param model 锁型号
     * @param version 版本号
     * @return 是否匹配
     */
    public static boolean is_T510_S800_20161124(String model, String version) {
        // Both arguments must be non-empty, and the model must start with "S800" or "T510". The
        // suffix after the first underscore must equal the constant exactly, so later versions
        // don't match.
        if (TextUtils.isEmpty(model)) {
            return false;
        }
        boolean match_201611_version = false;
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        if (model.startsWith("S800") || model.startsWith("T510")) {
            try {
                //version Demo:H101MAC_20160701
                Integer version_android_20160701 = Integer.parseInt(version.substring(version.indexOf("_")+1));
                if (version_android_20160701 == 20161124) {
                    match_201611_version = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return match_201611_version;
    }

    /**
     * 获取锁最多指纹数量
     * @param model 锁型号
     * @return 最多指纹数量
     */
    public static int getMaxFingerNumber(String model) {
        // Any model containing "820", which includes every is_D820SE match, gets 60; null, empty
        // and all other models get 80.
        int maxfingernumber = 80;
        if (!TextUtils.isEmpty(model)) {
            if (model.contains("820")) {
                maxfingernumber = 60;
            }
        }
        return maxfingernumber;
    }

    /**
     * 判断指纹用户该条指纹权限是否被启动
     * @param openLockTimeSchoolTypeState 开锁类型状态
     * @return 是否启用
     */
    public static boolean checkUserFingerOpenTypeState(String openLockTimeSchoolTypeState) {
        // Matches only the exact strings "1", "3", "5" and "7"; null and every other value give
        // false.
        return "1".equalsIgnoreCase(openLockTimeSchoolTypeState) || "3".equalsIgnoreCase(openLockTimeSchoolTypeState) || "5".equalsIgnoreCase(openLockTimeSchoolTypeState) || "7".equalsIgnoreCase(openLockTimeSchoolTypeState);
    }

    /**
     * 判断是否D820SE锁型号
     * @param model 锁型号
     * @return 是否D820SE
     */
    public static boolean is_D820SE(String model) {
        // Matching is by substring and covers only the all-upper and all-lower spellings listed,
        // so a mixed-case model such as "D820se" does not match.
        boolean dvalue = false;
        if (!TextUtils.isEmpty(model)) {
            if (model.contains("D820SE")
                    || model.contains("d820se")
                    || model.contains("D820_2")
                    || model.contains("D820_3")
                    || model.contains("D820_4")
                    || model.contains("d820_2")
                    || model.contains("d820_3")
                    || model.contains("d820_4")) {
                dvalue = true;
            }
        }
        return dvalue;
    }

    /**
     * Decrypts sessionKey with deskey through DesCryptoUtil.decrypt3DesEcb, computes a MAC of data
     * under that result with macWithZeroIv, and parses the hex MAC into bytes. Returns null when
     * either key is empty or when any step throws; data itself is not checked here.
     */
    public static byte[] calculateOpenLockMac(String deskey, String sessionKey, String data) {
        System.out.println("lockChallenge = " + data);
        if (TextUtils.isEmpty(deskey) || TextUtils.isEmpty(sessionKey)) {
            return null;
        }
        String lockSessionKey;
        byte[] macBytes;
        try {
            //解密得到可用的锁会话密钥
            lockSessionKey = DesCryptoUtil.decrypt3DesEcb(deskey, sessionKey);
            //计算出MAC
            String macHex = DesCryptoUtil.macWithZeroIv(lockSessionKey, data);

            macBytes = ByteUtil.parseRadixStringToBytes(macHex, 16);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return macBytes;
    }
}
