/*
 * Converts between the app's timer text formats and clock time: "yyyy-MM-dd-HH:mm:ss" stamps,
 * "HH:mm" times, comma-separated weekday lists whose numbers follow Calendar.DAY_OF_WEEK (1 =
 * Sunday to 7 = Saturday), and seven-letter y/n masks. The main path runs through getMinTime and
 * getPlcTime. They split '#'-separated timer records, turn each enabled record into candidate open
 * and close stamps with getMiniRepeat and getNearDate, sort them, and label the earliest upcoming
 * one with getTime, dayForWeek and getWeek. Ordering and "already past" checks compare strings
 * rather than dates, which works because every stamp uses the same zero-padded, fixed-width
 * layout. Several methods read text through the static MainActivity.ma, so that reference must be
 * set before they run, and every formatter is created inside the method that uses it, in the
 * default locale and time zone.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.database.model.TimerModel;
import com.brilavel.smartknorns.database.model.TimerRepeatTempModel;
import com.brilavel.smartplugcronus.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The class keeps no fields; each method works from its arguments, the system clock and string
 * resources.
 */
public class TimerUtil {
    /**
     * Returns the "HH:mm" part of a stamp: splitting on "-" leaves a time such as "08:30:15" at
     * index 3, giving "08:30". A trailing "-y" or "-n" tag, as on getMinTime's candidates, lands
     * at index 4 and does not disturb this.
     */
    public static String getTime(String mDate) {
        String time = mDate;
        // Strings of ten characters or fewer, such as a bare "HH:mm", come back unchanged; a
        // longer string needs at least four "-" parts or the index throws.
        if (mDate.length() > 10) {
            String[] times = mDate.split("-")[3].split(":");
            if (times.length > 1) {
                time = times[0] + ":" + times[1];
            }
        }
        return time;
    }
    /**
     * Parses a stamp to epoch milliseconds in the default time zone; an unparseable string is
     * logged and yields 0, which callers cannot tell apart from the epoch itself.
     */
    public static long getTimeMillisByDateTime(String dateTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        try {
            Date mDate = format.parse(dateTime);
            if (null != mDate) {
                return mDate.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0L;
    }
    /**
     * Current local time of day, for example "14:05".
     */
    public static String getTime(){
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(date);
    }
    /**
     * Returns the stamp reached by adding an "HH:mm" span to now, so "01:30" gives the moment 90
     * minutes ahead.
     */
    public static String getDelayTimeDate(String setTime){
        long timeNow = System.currentTimeMillis();
        // getTimeSeconds returns seconds, so the factor of 1000 turns them into milliseconds.
        long timeSet = getTimeSeconds(setTime)*1000;
        Date mDate = new Date(timeNow+timeSet);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        return simpleDateFormat.format(mDate);
    }
    /**
     * Time left until a stamp as "hours:minutes", with minutes not zero-padded and seconds
     * dropped: 5,400,000 ms left gives hour 1 and min 5400 % 3600 / 60 = 30, so "1:30"; 125,000 ms
     * gives "0:2".
     */
    public static String getDelayTimeDuration(String sTime){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(sTime);
            long time = date.getTime() - System.currentTimeMillis();
            // A stamp at or before now yields "", the same result as a parse failure.
            if (time<=0)
                return "";
            // Hours are not wrapped into days, so 26 hours left prints as "26:0".
            final int hour = (int)(time/1000/60/60);
            final int min = (int)(time/1000%3600/60);
            return hour+":"+min;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * The span in seconds: "01:30" gives 3600 + 1800 = 5400. Both parts must be integers, or
     * parseInt throws.
     */
    private static long getTimeSeconds(String time) {
        return Integer.parseInt(time.split(":") [0])*60L*60+Integer.parseInt(time.split(":") [1])*60L;
    }
    /**
     * Maps the displayed repeat text back to a weekday list. Whole-text equality picks the two
     * fixed cases: repeat0 gives "0" and repeat1 gives all seven days. Otherwise each day label
     * found anywhere in the text adds its number in the fixed order 2 through 7 and then 1, so
     * text holding the repeat4 and repeat10 labels yields "2,1".
     */
    public static String getRepeat(String repeat, Context ctx) {
        if (ctx.getResources().getString(R.string.doorbell_alarm_repeat0).equals(repeat)) {
            return "0";
        }
        if (ctx.getResources().getString(R.string.doorbell_alarm_repeat1).equals(repeat)) {
            return "1,2,3,4,5,6,7";
        }
        StringBuffer sb = new StringBuffer();
        if (repeat.contains(ctx.getResources().getString(R.string.doorbell_alarm_repeat4))) {
            sb.append("2,");
        }
        if (repeat.contains(ctx.getResources().getString(R.string.doorbell_alarm_repeat5))) {
            sb.append("3,");
        }
        if (repeat.contains(ctx.getResources().getString(R.string.doorbell_alarm_repeat6))) {
            sb.append("4,");
        }
        if (repeat.contains(ctx.getResources().getString(R.string.doorbell_alarm_repeat7))) {
            sb.append("5,");
        }
        if (repeat.contains(ctx.getResources().getString(R.string.doorbell_alarm_repeat8))) {
            sb.append("6,");
        }
        if (repeat.contains(ctx.getResources().getString(R.string.doorbell_alarm_repeat9))) {
            sb.append("7,");
        }
        if (repeat.contains(ctx.getResources().getString(R.string.doorbell_alarm_repeat10))) {
            sb.append("1,");
        }
        // Drops the trailing comma. When no day label matched, sb is empty and substring(0, -1)
        // throws StringIndexOutOfBoundsException, so the text must hold at least one label.
        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Maps a weekday list to display text and an index string. The index is the weekday number
     * minus one, so "2,4" gives indexStr "1,3," with its trailing comma kept, while showText gets
     * the two day labels joined by commas. Special indexes are "8" for one-time and "9" for every
     * day. Matching uses contains on single characters, so a digit counts wherever it appears in
     * the string.
     */
    public static TimerRepeatTempModel getRepart(String repeat) {
        TimerRepeatTempModel timerRepeatTempModel = new TimerRepeatTempModel();
        String showText ="";
        String indexStr ="";
        // This default text survives only if no branch below matches. Its trailing space parts it
        // from the days appended after it; with no day, the final substring cuts off that space.
        showText = MainActivity.ma.getResources().getString(R.string.repeat_week_1494);
        // A list holding a 0 character, or the word "none", swaps the default text for the
        // one-time label. The day checks below still run and append to it.
        if (repeat.contains("0")){
            showText = (MainActivity.ma.getResources().getString(R.string.timer_repeat_date_onetime)+",");
            indexStr += "8";
            timerRepeatTempModel.setIndexStr(indexStr);
        }else if (repeat.contains("none")){
            showText = (MainActivity.ma.getResources().getString(R.string.timer_repeat_date_onetime)+",");
            indexStr += "8";
            timerRepeatTempModel.setIndexStr(indexStr);
        }
            // Each check is independent, so labels come out in digit order 1 to 7 whatever the
            // order of the input list.
            if (repeat.contains("1")){
                showText += (MainActivity.ma.getResources().getString(R.string.timer_repeat_date_7)+",");
                indexStr += "0,";
            }
            if (repeat.contains("2")){
                showText += (MainActivity.ma.getResources().getString(R.string.timer_repeat_date_1)+",");
                indexStr += "1,";
            }
            if (repeat.contains("3")){
                showText += (MainActivity.ma.getResources().getString(R.string.timer_repeat_date_2)+",");
                indexStr += "2,";
            }
            if (repeat.contains("4")){
                showText += (MainActivity.ma.getResources().getString(R.string.timer_repeat_date_3)+",");
                indexStr += "3,";
            }
            if (repeat.contains("5")){
                showText += (MainActivity.ma.getResources().getString(R.string.timer_repeat_date_4)+",");
                indexStr += "4,";
            }
            if (repeat.contains("6")){
                showText += (MainActivity.ma.getResources().getString(R.string.timer_repeat_date_5)+",");
                indexStr += "5,";
            }
            if (repeat.contains("7")){
                showText += (MainActivity.ma.getResources().getString(R.string.timer_repeat_date_6)+",");
                indexStr += "6,";
            }
            // Only the exact substring "1,2,3,4,5,6,7" switches to the every-day label and index
            // "9". All seven days in another order, such as getRepeat's "2,3,4,5,6,7,1", keep the
            // per-day text and indexes.
            showText = repeat.contains("1,2,3,4,5,6,7")?(MainActivity.ma.getResources().getString(R.string.timer_repeat_date_everyday)+","):showText;
            indexStr = repeat.contains("1,2,3,4,5,6,7")?"9":indexStr;
            timerRepeatTempModel.setIndexStr(indexStr);
            timerRepeatTempModel.setShowStr(showText.substring(0,showText.length()-1));
            return timerRepeatTempModel;
    }

    /**
     * Sets an "HH:mm" time on the caller's Calendar, mutating it, and returns it formatted as a
     * stamp; the seconds stay whatever mCalendar already held. indexStr 7 means "next occurrence":
     * today if that time has not yet passed, otherwise a day later. Any other value is a day
     * offset, so 2 with "07:05" gives two days after mCalendar's date at 07:05.
     */
    public static String getAddTime(int indexStr,String time,Calendar mCalendar){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        long timeNow = date.getTime();
        String SelectDate;
        // date serves only to test whether the time has passed today; mCalendar supplies the
        // returned date, so the test refers to today even when mCalendar holds another day.
        if (indexStr == 7){
            date.setHours(Integer.parseInt(getSetTime(time)[0]));
            date.setMinutes(Integer.parseInt(getSetTime(time)[1]));
            mCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt((getSetTime(time)[0])));
            mCalendar.set(Calendar.MINUTE,Integer.parseInt((getSetTime(time)[1])));
            // date keeps now's seconds and milliseconds, so a time in the current minute compares
            // equal to timeNow and stays today; only an earlier minute moves a day forward.
            if (timeNow>date.getTime()){
                mCalendar.add(Calendar.DATE, 1);
                SelectDate = simpleDateFormat.format(mCalendar.getTime());
            }else {
                SelectDate = simpleDateFormat.format(mCalendar.getTime());
            }
        }else {
            mCalendar.add(Calendar.DATE, indexStr);
            mCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt((getSetTime(time)[0])));
            mCalendar.set(Calendar.MINUTE,Integer.parseInt((getSetTime(time)[1])));
            SelectDate = simpleDateFormat.format(mCalendar.getTime());
        }
        return SelectDate;
    }

    /**
     * Builds a tagged stamp "#yyyy-MM-dd-HH:mm:00#y", or "#n" when statu is false, with hour and
     * minute zero-padded so "7:5" becomes "07:05". A time already past today moves to tomorrow's
     * date only when statu and isAddTomorrow are both true. A parse failure there falls through to
     * today's date.
     */
    public static String getDate(String time,boolean statu,boolean isAddTomorrow){
        String hour = time.split(":")[0];
        String min = time.split(":")[1];
        hour = (hour.length()==1)?"0"+hour:hour;
        min = (min.length()==1)?"0"+min:min;
        String timeStr = hour +":"+min;
        if (statu){
            if (isAddTomorrow){
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = simpleDateFormat.format(System.currentTimeMillis());
                dateStr = dateStr+"-"+timeStr;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm");
                try {
                    Date date = format.parse(dateStr);
                    // A time already past today is moved to tomorrow's date.
                    if (date.getTime()<System.currentTimeMillis()){
                        // '#' is not a pattern letter, so SimpleDateFormat copies it literally
                        // into the output.
                        SimpleDateFormat simpleTomorrowDateFormat = new SimpleDateFormat("#yyyy-MM-dd");
                        // 1000*60*60*24 is 86,400,000 ms, which fits in an int before it is added
                        // to the long time.
                        String addDateStr = simpleTomorrowDateFormat.format(date.getTime()+1000*60*60*24);
                        return addDateStr+"-"+timeStr+":00#y";
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("#yyyy-MM-dd");
            String dateStr = simpleDateFormat.format(System.currentTimeMillis());
            return dateStr + "-"+timeStr+":00#y";
        }else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("#yyyy-MM-dd");
            String dateStr = simpleDateFormat.format(System.currentTimeMillis());
            return dateStr + "-"+timeStr+":00#n";
        }
    }

    /**
     * Builds "yyyy-MM-dd-" plus the "HH:mm" time and ":00". With isToday, getNearDate supplies the
     * date of weekday indexStr (1 = Sunday) in the current week, which may be earlier than today.
     * Otherwise the date is today, or tomorrow when the time has passed.
     */
    public static String getDate(int indexStr,String time,boolean isToday){
        String SelectDate;
        if (isToday){
            String [] date = getNearDate(indexStr,"").split("-");
            SelectDate = date[0]+"-"+date[1]+"-"+date[2]+"-"+time +":00";
        }else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(date);
            String CalendarDate = simpleDateFormat.format(date);
            // Compares "HH:mm" with now's "HH:mm:ss" as strings: "08:30" is a prefix of "08:30:15"
            // and sorts lower, so a time in the current minute already counts as passed and goes
            // to tomorrow.
            if (time.compareTo(CalendarDate.split("-")[3])<0) {
                mCalendar.add(Calendar.DATE,1);
                String tomorrDate = simpleDateFormat.format(mCalendar.getTime());
                SelectDate = tomorrDate.split("-")[0]+"-"+tomorrDate.split("-")[1]+"-"+tomorrDate.split("-")[2]+"-"+time +":00";
            }else {
                SelectDate = CalendarDate.split("-")[0]+"-"+CalendarDate.split("-")[1]+"-"+CalendarDate.split("-")[2]+"-"+time +":00";
            }
        }
        return SelectDate;
    }
    /**
     * Every path joins today's date to the "HH:mm" time with ":00" seconds.
     */
    public static String getDateForLinkage(int indexStr,String time,boolean isToday){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        String CalendarDate = simpleDateFormat.format(date);
        String SelectDate;
        if (isToday){
            SelectDate = CalendarDate.split("-")[0]+"-"+CalendarDate.split("-")[1]+"-"+CalendarDate.split("-")[2]+"-"+time +":00";
        }else {
            if (time.compareTo(CalendarDate.split("-")[3])<0) {
                String tomorrDate = simpleDateFormat.format(mCalendar.getTime());
                SelectDate = tomorrDate.split("-")[0]+"-"+tomorrDate.split("-")[1]+"-"+tomorrDate.split("-")[2]+"-"+time +":00";
            }else {
                SelectDate = CalendarDate.split("-")[0]+"-"+CalendarDate.split("-")[1]+"-"+CalendarDate.split("-")[2]+"-"+time +":00";
            }
        }
        return SelectDate;
    }
    /**
     * Keeps the result from falling before afterTime, a full stamp. With isToday, today's stamp
     * moves to tomorrow when it sorts before afterTime. Otherwise today is kept only when time is
     * not before now's "HH:mm:ss" and not before afterTime's "HH:mm" from getTime, so afterTime at
     * 09:00 with time "08:45" goes to tomorrow.
     */
    public static String getDateForLinkageAfter(int indexStr,String time,boolean isToday,String afterTime){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(date);
        String CalendarDate = simpleDateFormat.format(date);
        String SelectDate;
        if (isToday){
            SelectDate = CalendarDate.split("-")[0]+"-"+CalendarDate.split("-")[1]+"-"+CalendarDate.split("-")[2]+"-"+time +":00";
            if (SelectDate.compareTo(afterTime)<0){
                mCalendar.add(Calendar.DATE,1);
                String tomorrDate = simpleDateFormat.format(mCalendar.getTime());
                SelectDate = tomorrDate.split("-")[0]+"-"+tomorrDate.split("-")[1]+"-"+tomorrDate.split("-")[2]+"-"+time +":00";
            }
        }else {
            // "08:30" against now at "08:30:15" sorts lower, so the current minute fails the first
            // test, while equality with afterTime's "HH:mm" passes the second.
            if ((time.compareTo(CalendarDate.split("-")[3])>=0)&&(time.compareTo(getTime(afterTime))>=0)) {
                SelectDate = CalendarDate.split("-")[0]+"-"+CalendarDate.split("-")[1]+"-"+CalendarDate.split("-")[2]+"-"+time +":00";
            }else {
                String tomorrDate;
                mCalendar.add(Calendar.DATE,1);
                tomorrDate = simpleDateFormat.format(mCalendar.getTime());
                SelectDate = tomorrDate.split("-")[0]+"-"+tomorrDate.split("-")[1]+"-"+tomorrDate.split("-")[2]+"-"+time +":00";
            }
        }
        return SelectDate;
    }

    /**
     * Produces the same stamp as the three-argument getDate for the same indexStr, time and
     * isToday.
     */
    public static String getDate(int indexStr,String time,boolean isToday,String endTime){
        String SelectDate;
        if (isToday){
            String [] date = getNearDate(indexStr,"").split("-");
            SelectDate = date[0]+"-"+date[1]+"-"+date[2]+"-"+time +":00";
        }else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Date date = new Date(System.currentTimeMillis());
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(date);
            String CalendarDate = simpleDateFormat.format(date);
            if (time.compareTo(CalendarDate.split("-")[3])<0) {
                mCalendar.add(Calendar.DATE,1);
                String tomorrDate = simpleDateFormat.format(mCalendar.getTime());
                SelectDate = tomorrDate.split("-")[0]+"-"+tomorrDate.split("-")[1]+"-"+tomorrDate.split("-")[2]+"-"+time +":00";
            }else {
                SelectDate = CalendarDate.split("-")[0]+"-"+CalendarDate.split("-")[1]+"-"+CalendarDate.split("-")[2]+"-"+time +":00";
            }
        }
        return SelectDate;
    }
    /**
     * Splits "HH:mm" on the colon. Callers parse parts 0 and 1 with Integer.parseInt, so padded
     * and unpadded numbers both work, but spaces or a missing colon throw.
     */
    private static String [] getSetTime(String time) {
        return time.split(":");
    }

    /**
     * Converts a seven-letter y/n mask to a weekday list. Positions 0 to 5 map to 2 to 7 and
     * position 6 maps to 1, which is checked first, so "ynynnny" gives "1,2,4". "nnnnnnn" gives
     * "0" for one-time, and a string with neither letter, such as an existing "1,3", is returned
     * as is.
     */
    public static String getMiniRepeat(String tempRrepeat) {
        // Any string containing y or n must have at least seven characters, or charAt throws.
        if (tempRrepeat.contains("y") || tempRrepeat.contains("n")) {
            String miniRrepeat = "";
            if ((""+tempRrepeat.charAt(6)).equals("y")) {
                miniRrepeat += "1,";
            }
            if ((""+tempRrepeat.charAt(0)).equals("y")) {
                miniRrepeat += "2,";
            }
            if ((""+tempRrepeat.charAt(1)).equals("y")) {
                miniRrepeat += "3,";
            }
            if ((""+tempRrepeat.charAt(2)).equals("y")) {
                miniRrepeat += "4,";
            }
            if ((""+tempRrepeat.charAt(3)).equals("y")) {
                miniRrepeat += "5,";
            }
            if ((""+tempRrepeat.charAt(4)).equals("y")) {
                miniRrepeat += "6,";
            }
            if ((""+tempRrepeat.charAt(5)).equals("y")) {
                miniRrepeat += "7,";
            }
            // This check must come before the trim: for the all-n mask miniRrepeat is still empty,
            // and substring(0, -1) would throw.
            if (tempRrepeat.equals("nnnnnnn")) {
                return "0";
            }
            miniRrepeat = miniRrepeat.substring(0,miniRrepeat.length()-1);
            return miniRrepeat;
        }
        return tempRrepeat;
    }
    /**
     * Finds the next upcoming timer event across all records. In each '#'-separated record, field
     * 2 "n" or field 1 "1023" skips it, fields 3 and 5 hold the open and close stamps, fields 4
     * and 6 mark each active with "y", and field 7 holds the repeat mask or list. Candidates are
     * tagged "-y" for open and "-n" for close, sorted, and the first later than now becomes a
     * TimerModel. Returns null when no candidate was collected.
     */
    public static TimerModel getMinTime(String[] infos) {
        TimerModel timerModel = null;
        try {

            List<String> dates = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            /**
             * 这里是当前时间 CalendarDate
             */
            Date currenttime = new Date();
            String CalendarDate = simpleDateFormat.format(currenttime);
            for(int i = 0; i < infos.length; i++) {
                // Null slots are skipped. A non-null record with fewer than eight '#' fields
                // throws and ends the whole search in the catch below.
                if (infos[i]!=null){
                    String[] tempInfo = infos[i].split("#");
                    /**
                     * 这里是开定时 open
                     */
                    String open = tempInfo[3];
                    /**
                     * 这里是关定时 close
                     */
                    String close = tempInfo[5];
                    if ((tempInfo[2].equals("n")) || tempInfo[1].equals("1023")) {
                        continue;
                    }
                    /**
                     * 这里是重复 date1
                     */
                    String date1 = TimerUtil.getMiniRepeat(tempInfo[7]);
                    // One-time records add each active stamp only while it is still in the future;
                    // past ones are dropped.
                    if (date1.equals("0")) {
                        if (tempInfo[4].equals("y")){
                            if (CalendarDate.compareTo(open)<0) {
                                    dates.add(open+"-"+"y");
                            }
                        }
                        if (tempInfo[6].equals("y")){
                            if (CalendarDate.compareTo(close)<0) {
                                    dates.add(close+"-"+"n");
                            }
                        }
                    }else {
                        // For a repeating record each listed weekday adds a candidate. A stored
                        // stamp still in the future is added once per listed day, and those
                        // duplicates only repeat the same sorted entry.
                        String[] weekRepeat = date1.split(",");
                        for (int j = 0; j < weekRepeat.length; j++) {
                            int week = Integer.parseInt(weekRepeat[j]);
                            if (tempInfo[4].equals("y")) {
                                if (CalendarDate.compareTo(open)<0) {
                                        dates.add(open+"-"+"y");
                                }else if (tempInfo[4].equals("y")) {
                                    // A past stamp moves to the listed weekday of the current
                                    // week, found by getNearDate. If that date is before the
                                    // stored stamp, or that date at the stored time is already
                                    // before now, it is pushed seven days ahead.
                                    date1 = TimerUtil.getNearDate(week, open);
                                    Date date = simpleDateFormat.parse(date1);
                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTime(date);
                                    // week1 carries a "-y" tag, so at the exact current second it
                                    // sorts above CalendarDate and is not pushed.
                                    String week1 = date1.split("-")[0]+"-"+date1.split("-")[1]+"-"+date1.split("-")[2]+"-" + open.split("-")[3]+"-"+"y";
                                    if (date1.compareTo(open)<0||week1.compareTo(CalendarDate)<0) {
                                        mCalendar.add(Calendar.DAY_OF_YEAR, 7);
                                        date1 = simpleDateFormat.format(mCalendar.getTime());
                                    }
                                    // Only the date comes from date1; the time of day is the
                                    // stored open time.
                                    String week2 = date1.split("-")[0]+"-"+date1.split("-")[1]+"-"+date1.split("-")[2]+"-" + open.split("-")[3]+"-"+"y";
                                    dates.add(week2);
                                }
                            }
                            if (tempInfo[6].equals("y")){
                                if (CalendarDate.compareTo(close)<0) {
                                        dates.add(close+"-"+"n");
                                }else if (tempInfo[6].equals("y"))
                                {date1 = TimerUtil.getNearDate(week, close);
                                    Date date = simpleDateFormat.parse(date1);
                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTime(date);
                                    String week1 =date1.split("-")[0]+"-"+date1.split("-")[1]+"-"+date1.split("-")[2]+"-" + close.split("-")[3]+"-"+"n";
                                    if (date1.compareTo(close)<0||week1.compareTo(CalendarDate)<0) {
                                        mCalendar.add(Calendar.DAY_OF_YEAR, 7);
                                        date1 = simpleDateFormat.format(mCalendar.getTime());
                                    }
                                    String week2 = date1.split("-")[0]+"-"+date1.split("-")[1]+"-"+date1.split("-")[2]+"-" + close.split("-")[3]+"-"+"n";
                                        dates.add(week2);
                                }
                            }
                        }
                    }
                }
            }
            // Lexical order matches time order because every candidate has the same zero-padded
            // layout; the tag only separates an open and a close at the same second.
            Collections.sort(dates);
            String min = "";
            for (int j = 0; j < dates.size(); j++) {
                // CalendarDate has no tag, so a candidate at the current second is longer, sorts
                // higher and still counts as later.
                if (CalendarDate.compareTo(dates.get(j))<0) {
                    min = dates.get(j);
                    break;
                }
            }
            if (dates.size()>0){
                timerModel = new TimerModel();
                timerModel.setDataTime(min);
                timerModel.setTime(TimerUtil.getTime(min));
                // The first ten characters are the "yyyy-MM-dd" date, mapped to a localized
                // weekday name.
                timerModel.setWeek(TimerUtil.dayForWeek(min.substring(0,10)));
                // The last character is the tag: "y" selects the open label and anything else the
                // close label.
                timerModel.setState(min.substring(min.length()-1).equals("y")?MainActivity.ma.getResources().getString(R.string.timerlist_open_text):MainActivity.ma.getResources().getString(R.string.timerlist_close_text));
                return timerModel;
            }else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timerModel;
    }
    /**
     * Collects and picks candidates exactly as getMinTime does, then may relabel the weekday for
     * one-time timers. It also reads the repeat field, stamps and flags of the first record; if
     * infos[0] is null, the exception is caught and null is returned. When that record's raw
     * repeat field is exactly "0", the weekday becomes blank if its active open or close time of
     * day is still ahead today, and otherwise the localized "tomorrow" text from ctx.
     */
    public static TimerModel getPlcTime(String[] infos, Context ctx) {
        TimerModel timerModel = null;
        try {
            List<String> dates = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            /**
             * 这里是当前时间 CalendarDate
             */
            Date currenttime = new Date();
            String CalendarDate = simpleDateFormat.format(currenttime);
            // These first-record values are used only after the choice, for the one-time weekday
            // label; the loop below still scans every record, the first included.
            String repeat = infos[0].split("#")[7];
            String open = infos[0].split("#")[3];
            String isopen = infos[0].split("#")[4];
            String close = infos[0].split("#")[5];
            String isclose = infos[0].split("#")[6];
            for(int i = 0; i < infos.length; i++) {
                if (infos[i]!=null){
                    String[] tempInfo = infos[i].split("#");
                    /**
                     * 这里是开定时 open
                     */
                    String open1 = tempInfo[3];
                    /**
                     * 这里是关定时 close
                     */
                    String close1 = tempInfo[5];
                    if ((tempInfo[2].equals("n")) || tempInfo[1].equals("1023")) {
                        continue;
                    }
                    /**
                     * 这里是重复 date1
                     */
                    String date1 = TimerUtil.getMiniRepeat(tempInfo[7]);
                    if (date1.equals("0")) {
                        if (tempInfo[4].equals("y")){
                            if (CalendarDate.compareTo(open1)<0) {
                                dates.add(open1+"-"+"y");
                            }
                        }
                        if (tempInfo[6].equals("y")){
                            if (CalendarDate.compareTo(close1)<0) {
                                dates.add(close1+"-"+"n");
                            }
                        }
                    }else {
                        String[] weekRepeat = date1.split(",");
                        for (int j = 0; j < weekRepeat.length; j++) {
                            int week = Integer.parseInt(weekRepeat[j]);
                            if (tempInfo[4].equals("y")) {
                                if (CalendarDate.compareTo(open1)<0) {
                                    dates.add(open1+"-"+"y");
                                }else if (tempInfo[4].equals("y")) {
                                    date1 = TimerUtil.getNearDate(week, open1);
                                    Date date = simpleDateFormat.parse(date1);
                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTime(date);
                                    String week1 = date1.split("-")[0]+"-"+date1.split("-")[1]+"-"+date1.split("-")[2]+"-" + open1.split("-")[3]+"-"+"y";
                                    if (date1.compareTo(open1)<0||week1.compareTo(CalendarDate)<0) {
                                        mCalendar.add(Calendar.DAY_OF_YEAR, 7);
                                        date1 = simpleDateFormat.format(mCalendar.getTime());
                                    }
                                    String week2 = date1.split("-")[0]+"-"+date1.split("-")[1]+"-"+date1.split("-")[2]+"-" + open1.split("-")[3]+"-"+"y";
                                    dates.add(week2);
                                }
                            }
                            if (tempInfo[6].equals("y")){
                                if (CalendarDate.compareTo(close1)<0) {
                                    dates.add(close1+"-"+"n");
                                }else if (tempInfo[6].equals("y"))
                                {date1 = TimerUtil.getNearDate(week, close1);
                                    Date date = simpleDateFormat.parse(date1);
                                    Calendar mCalendar = Calendar.getInstance();
                                    mCalendar.setTime(date);
                                    String week1 =date1.split("-")[0]+"-"+date1.split("-")[1]+"-"+date1.split("-")[2]+"-" + close1.split("-")[3]+"-"+"n";
                                    if (date1.compareTo(close1)<0||week1.compareTo(CalendarDate)<0) {
                                        mCalendar.add(Calendar.DAY_OF_YEAR, 7);
                                        date1 = simpleDateFormat.format(mCalendar.getTime());
                                    }
                                    String week2 = date1.split("-")[0]+"-"+date1.split("-")[1]+"-"+date1.split("-")[2]+"-" + close1.split("-")[3]+"-"+"n";
                                    dates.add(week2);
                                }
                            }
                        }
                    }
                }
            }
            Collections.sort(dates);
            String min = "";
            for (int j = 0; j < dates.size(); j++) {
                if (CalendarDate.compareTo(dates.get(j))<0) {
                    min = dates.get(j);
                    break;
                }
            }
            if (dates.size()>0){
                timerModel = new TimerModel();
                timerModel.setDataTime(min);
                timerModel.setTime(TimerUtil.getTime(min));
                timerModel.setWeek(TimerUtil.dayForWeek(min.substring(0,10)));
                // This compares the raw field, so a mask such as "nnnnnnn", which getMiniRepeat
                // also treats as one-time, does not take this path.
                if ("0".equals(repeat)) {
                    // substring(11) drops the eleven characters "yyyy-MM-dd-" and leaves
                    // "HH:mm:ss", so only times of day are compared, whatever date the first
                    // record's stamps carry.
                    String time = CalendarDate.substring(11);
                    if (isopen.equals("y") && open.substring(11).compareTo(time)>0) {
                        timerModel.setWeek("");
                    }else if (isclose.equals("y") && close.substring(11).compareTo(time)>0) {
                        timerModel.setWeek("");
                    } else {
                        timerModel.setWeek(ctx.getResources().getString(R.string.tomorrow));
                    }
                }
                timerModel.setState(min.substring(min.length()-1).equals("y")?MainActivity.ma.getResources().getString(R.string.timerlist_open_text):MainActivity.ma.getResources().getString(R.string.timerlist_close_text));
                return timerModel;
            }else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timerModel;
    }
    /**
     * Moves a Calendar holding now to the given Calendar weekday (1 = Sunday to 7 = Saturday)
     * within the current week and formats it. Which days make up that week follows the default
     * locale's first day of week. Callers take the first three '-' fields, the date, from the
     * result, and "" comes back if anything throws.
     */
    private static String getNearDate(int week,String setDate) {
        try {
            Calendar mCalendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss");
            int dayOfWeek = week;
            mCalendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            return simpleDateFormat.format(mCalendar.getTime());
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Parses "stamp----flag" and returns the milliseconds from now to the stamp, joined to the
     * flag with three dashes: a stamp 90 seconds ahead with flag "y" gives about "90000---y". Past
     * stamps give a negative count. Without the four-dash separator delayTime stays empty, the
     * parse fails, and the result is "0---n".
     */
    public static String getDelayTime(String time){
        long mTime = 0;
        String temp = "n";
        String delayTime = "";
        try {
            String[] result = time.split("----");
            if (result.length>1){
                delayTime = result[0];
                temp = result[1];
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Date mDate =simpleDateFormat.parse(delayTime);
            Date mCalendar = new Date();
            mTime = mDate.getTime() - mCalendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mTime+"---"+temp;
    }

    /**
     * 根据年月日，返回周
     * @param time yyyy-MM-dd
     */
    private static String dayForWeek(String time) {
        int index = 0 ;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // If parsing fails, c still holds the current time, so today's weekday name is
            // returned.
            c.setTime(simpleDateFormat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar numbers Sunday 1 through Saturday 7; this shifts to Monday 1 through Sunday 7,
        // the numbering getWeek expects.
        if (c.get(Calendar.DAY_OF_WEEK) == 1){
            index = 7;
        }else {
            index = c.get(Calendar.DAY_OF_WEEK) - 1;
        }
        String week = getWeek(index);
        return week;
    }

    /**
     * Maps 1 = Monday through 7 = Sunday to localized day names; any other number returns null.
     */
    private static String getWeek(int week) {
        switch(week){
            case 1:
                return MainActivity.ma.getResources().getString(R.string.Monday);
            case 2:
                return MainActivity.ma.getResources().getString(R.string.Tuesday);
            case 3:
                return MainActivity.ma.getResources().getString(R.string.Wednesday);
            case 4:
                return MainActivity.ma.getResources().getString(R.string.Thursday);
            case 5:
                return MainActivity.ma.getResources().getString(R.string.Friday);
            case 6:
                return MainActivity.ma.getResources().getString(R.string.Saturday);
            case 7:
                return MainActivity.ma.getResources().getString(R.string.Sunday);
        }
        return null;
    }

    /**
     * Parses dateStr with the given pattern, adds addTime[0] days, addTime[1] hours and addTime[2]
     * minutes (negative values subtract), and formats the result with the same pattern. Calendar
     * carries overflow, so adding 90 minutes to 23:00 gives 00:30 on the next day. A parse
     * failure, or an addTime shorter than three, is logged and returns "".
     */
    public static String addDate(String dateStr,String format,int[] addTime){
        try {
            Calendar mCalendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            mCalendar.setTime(simpleDateFormat.parse(dateStr));
            mCalendar.add(Calendar.DAY_OF_YEAR,addTime[0]);
            mCalendar.add(Calendar.HOUR_OF_DAY,addTime[1]);
            mCalendar.add(Calendar.MINUTE,addTime[2]);
            return simpleDateFormat.format(mCalendar.getTime());
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     *
     * @param diff 可以获取 天、小时、分钟、秒
     */
    public static String formatDuring(long diff) {
        // Splits milliseconds into "days:hours:minutes:seconds" without padding: 90,061,000 ms is
        // 1 day of 86,400,000 with 3,661,000 left, which is 1 hour, 1 minute and 1 second, giving
        // "1:1:1:1". Each constant fits in an int. A negative diff gives negative fields because %
        // keeps the sign of diff.
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (diff % (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (diff % (1000 * 60)) / 1000;
        return  days + ":" + hours + ":" + minutes + ":" + seconds;
    }

}
