/*
 * Reads the '#'-separated delay command strings that describe a timed open and close, turning them
 * into DelayNewModel or DelayModel values with the time left until the next open or close and the
 * repeats that remain. Each DelayModel builder splits the string, parses the "yyyy-MM-dd-HH:mm:ss"
 * set time as a base, and for a repeat of 9999 first moves that base forward by the periods
 * already elapsed. It then steps forward slot by slot until compare_date shows one is still ahead
 * of the clock. When both sides are enabled, the public getDelayInfo, getNearTime and
 * getMiniNearTime hand over to private builders that pair the two sides. Any parse failure is
 * caught and printed, so callers get a partly filled model. getTimeStr and getMiniRepeat build
 * display text from resources reached through MainActivity.ma, which must be set before they are
 * called.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;

import com.brilavel.smartknorns.MainActivity;
import com.brilavel.smartknorns.database.model.DelayModel;
import com.brilavel.smartknorns.database.model.DelayNewModel;
import com.brilavel.smartplugcronus.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MiniUtil {

    /**
     * Parses the newer layout, where field 1 is the enable flag, fields 2 to 5 are open minutes,
     * open flag, close minutes and close flag, and field 6 is "repeat,startTime". Returns null for
     * null input or fewer than seven fields.
     */
    public static DelayNewModel getDelayNewInfo(String orderInfo){
        DelayNewModel delayNewModel = null;
        // The length check guards indices 1 to 6. Field 0 is never read.
        if(orderInfo != null && orderInfo.split("#").length > 6){
            String[] orderInfos = orderInfo.split("#");
            delayNewModel=new DelayNewModel();
            // Only an exact lowercase "y" turns a flag on; any other text leaves it off.
            delayNewModel.setEnable("y".equals(orderInfos[1])?true:false);
            delayNewModel.setOpenTime(orderInfos[2]);
            delayNewModel.setOpenEnable("y".equals(orderInfos[3])?true:false);
            delayNewModel.setCloseTime(orderInfos[4]);
            delayNewModel.setCloseEnable("y".equals(orderInfos[5])?true:false);
            // Field 6 is split on a comma twice: the part before the comma becomes the repeat and
            // the part after it becomes the start time.
            delayNewModel.setRepeat(orderInfos[6].split(",")[0]);
            delayNewModel.setStartTime(orderInfos[6].split(",")[1]);
        }

        return delayNewModel;
    }

    /**
     * Decides whether a delay has run its course by comparing the seconds since its start time
     * with the enabled side's time. A null model, a disabled model, or a model with neither side
     * enabled all count as done.
     */
    public static boolean isDelayDone(DelayNewModel delayNewModel){
        if(delayNewModel != null && delayNewModel.isEnable() ){
            long startTime = TimerUtil.getTimeMillisByDateTime(delayNewModel.getStartTime());
            long now = System.currentTimeMillis();
            // Elapsed seconds are truncated to whole seconds. A start time in the future gives a
            // negative value, which keeps every check below false.
            int passeSeconds = (int)((now - startTime)/1000);
            // The stored times are minutes, so they are scaled to seconds to match passeSeconds.
            int openTime = Integer.parseInt(delayNewModel.getOpenTime())*60;
            int closeTime = Integer.parseInt(delayNewModel.getCloseTime())*60;
            // With both sides enabled, the delay waits for whichever side is longer. For example,
            // open 5 and close 10 minutes with a start 8 minutes ago give 480 seconds against 600,
            // so it is not done yet. Equal times take the else branch, which compares against the
            // same value.
            if(delayNewModel.isOpenEnable() && delayNewModel.isCloseEnable()){
                if( openTime < closeTime){
                    if(passeSeconds >= closeTime){
                        return true;
                    }
                    return false;
                }else {
                    if(passeSeconds >= openTime){
                        return true;
                    }
                    return false;
                }
            }else if(delayNewModel.isOpenEnable() && !delayNewModel.isCloseEnable()){
                if(passeSeconds >= openTime){
                    return true;
                }
                return false;
            }else if(!delayNewModel.isOpenEnable() && delayNewModel.isCloseEnable()){
                if(passeSeconds >= closeTime){
                    return true;
                }
                return false;
            }
        }
        // Reached for null or disabled models and for enabled models with neither side switched
        // on.
        return true;
    }

    /**
     * Builds a DelayModel from the older layout: field 2 is the device status, 3 and 4 are open
     * minutes and open flag, 5 and 6 are close minutes and close flag, and 7 is "repeat,setTime".
     * Unless modifyDelay is set, a delay with both sides on is handed to the two-sided private
     * builder. Otherwise the open side is scanned if it is enabled, or else the close side.
     */
    public static DelayModel getDelayInfo(Context context, String orderInfo, boolean modifyDelay){
        DelayModel delayModel = new DelayModel();
        try {
            // The pattern stops at seconds, so any parsed or formatted time here carries no
            // milliseconds.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Calendar rightNow = Calendar.getInstance();
            Date nowDate=new Date();

            String[] orderInfos = orderInfo.split("#");
            // The repeat is written to the model straight away, so even a failure further down
            // returns a model with the raw repeat set.
            int repeat = Integer.parseInt(orderInfos[7].split(",")[0]);
            delayModel.setDelayRepeat(""+repeat);

            String deviceStatus = orderInfos[2];
            String openEnable = orderInfos[4];
            String closeEnable = orderInfos[6];
            String openTime = orderInfos[3];
            String closeTime = orderInfos[5];
            int openTimeInt = Integer.parseInt(openTime);
            int closeTimeInt = Integer.parseInt(closeTime);
            String setTime = orderInfos[7].split(",")[1];
            Date now = sf.parse(setTime);
            // For repeat 9999 the base moves forward by whole periods. For example, a set time 35
            // minutes ago with open 10 and close 5 both enabled gives a period of 15 and 35/15
            // rounded up to 3, so the base moves 30 minutes to the cycle that has not yet
            // finished.
            if(repeat == 9999){
                long sub = MiniUtil.compare_date(new Date(),sf.parse(setTime));
                // Integer division truncates the elapsed milliseconds to whole minutes before the
                // BigDecimal is made, so 59 seconds count as 0 minutes.
                BigDecimal bg = new BigDecimal(sub / (1000 * 60));
                BigDecimal bg1 = null;
                if("y".equals(openEnable) && "y".equals(closeEnable)){
                    bg1 = new BigDecimal((openTimeInt+closeTimeInt));
                    // A period of zero minutes makes divide throw ArithmeticException. The catch
                    // below absorbs it and returns the model built so far.
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, (openTimeInt+closeTimeInt)*(result.intValue() - 1));
                }else if("y".equals(openEnable)){
                    bg1 = new BigDecimal(openTimeInt);
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, openTimeInt*(result.intValue() - 1));
                }else if("y".equals(closeEnable)){
                    bg1 = new BigDecimal(closeTimeInt);
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, closeTimeInt*(result.intValue() - 1));
                }
                // The format and parse round trip drops the milliseconds that Calendar arithmetic
                // kept, keeping the base on whole seconds.
                now = sf.parse(sf.format(rightNow.getTime()));//Calendar对象转换为字符串
            }
            delayModel.setDelayState(deviceStatus);
            delayModel.setDelayOpenState(openEnable);
            delayModel.setDelayCloseState(closeEnable);

            // The private overload parses the string again from scratch, so the 9999 shift made
            // above is not carried into its result.
            if(!modifyDelay && "y".equals(openEnable) && "y".equals(closeEnable)){
                 return MiniUtil.getDelayInfo(context, orderInfo);
            }
            // num is the last slot index scanned: repeat 3 gives 2 and scans three slots, while
            // repeat 1 and 0 stay as they are.
            int num = repeat>1?repeat-1:repeat;
            if("y".equals(openEnable)){
                int index=0;
                String timeStatus = "false";
                // Slot index sits openTime*(index+1) minutes after the base, and the first one
                // still ahead sets the open countdown. For example, open 10 with the base 25
                // minutes ago checks 10, 20 and 30 minutes, stops at index 2 and records 5 minutes
                // in milliseconds.
                for (index=0;index<=num;index++){
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(openTime)*(index+1));

                    long subTime = MiniUtil.compare_date(rightNow.getTime(),nowDate);
                    if(subTime > 0){
                        delayModel.setDelayOpenLongTime(subTime);
                        timeStatus = "nowDo";
                        break;
                    }
                }
                // no pending slot found: count from the start
                if(index > num){
                    index = 0;
                }
                // The status stays "false" when no slot lies ahead, and becomes "nowDo" when one
                // does.
                delayModel.setDelayHasOpenTimeState(timeStatus);

                if(repeat == 9999){
                    delayModel.setDelayRepeat("9999");
                    return delayModel;
                }else{
                    // Remaining runs are counted from the slot found. With repeat 3 and index 2
                    // this gives "1". When nothing was found, index is 0 and the count is num+1.
                    delayModel.setDelayRepeat(""+(num-index+1));
                }
            }else if("y".equals(closeEnable)){
                int index=0;
                String timeStatus = "false";
                for (index=0;index<=num;index++){
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(closeTime)*(index+1));
                    long subTime = MiniUtil.compare_date(rightNow.getTime(),nowDate);
                    if(subTime > 0){
                        delayModel.setDelayCloseLongTime(subTime);
                        timeStatus = "nowDo";
                        break;
                    }
                }
                // no pending slot found: count from the start
                if(index > num){
                    index = 0;
                }
                delayModel.setDelayHasCloseTimeState(timeStatus);

                if(repeat == 9999){
                    delayModel.setDelayRepeat("9999");
                    return delayModel;
                }else{
                    delayModel.setDelayRepeat(""+(num-index+1));
                }
            }

        } catch (Exception e) {
            // Parse, number and index failures from a malformed string all land here, and the
            // partly filled model is returned.
            e.printStackTrace();
        }
        return delayModel;
    }

    /**
     * Works out both the next open and the next close for a delay with both sides enabled. It
     * scans slots of the longer side, then places the shorter side inside the same cycle. It also
     * records each instant as formatted text next to its countdown.
     */
    private static DelayModel getNearDelay(String orderInfo){

        DelayModel delayModel = new DelayModel();
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String[] orderInfos = orderInfo.split("#");
            int repeat = Integer.parseInt(orderInfos[7].split(",")[0]);
            delayModel.setDelayRepeat(""+repeat);

            String deviceStatus = orderInfos[2];
            String openEnable = orderInfos[4];
            String closeEnable = orderInfos[6];
            String openTime = orderInfos[3];
            String closeTime = orderInfos[5];
            String setTime = orderInfos[7].split(",")[1];
            Date now = sf.parse(setTime);
            delayModel.setDelayState(deviceStatus);
            delayModel.setDelayOpenState(openEnable);
            delayModel.setDelayCloseState(closeEnable);

            Calendar rightNow = Calendar.getInstance();
            int openTimeInt = Integer.parseInt(openTime);
            int closeTimeInt = Integer.parseInt(closeTime);
            if(repeat == 9999){
                long sub = MiniUtil.compare_date(new Date(),sf.parse(setTime));
                // Elapsed time is converted to whole minutes, truncated as in the other builders.
                BigDecimal bg = new BigDecimal(sub / (1000 * 60));
                BigDecimal bg1 = null;
                if("y".equals(openEnable) && "y".equals(closeEnable)){
                    bg1 = new BigDecimal((openTimeInt+closeTimeInt));
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    // A cycle ends with the later side, so the base moves by whole cycles of the
                    // longer time.
                    rightNow.add(Calendar.MINUTE, Math.max(openTimeInt, closeTimeInt)*(result.intValue() - 1));
                }else if("y".equals(openEnable)){
                    bg1 = new BigDecimal(openTimeInt);
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, openTimeInt*(result.intValue() - 1));
                }else if("y".equals(closeEnable)){
                    bg1 = new BigDecimal(closeTimeInt);
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, (closeTimeInt-openTimeInt)*(result.intValue() - 1));
                }
                // The shifted base is kept as a formatted string and parsed again below, which
                // drops milliseconds.
                setTime = sf.format(rightNow.getTime());//Calendar对象转换为字符串
            }

            // num counts slot indices exactly as in getDelayInfo.
            int num = repeat>1?repeat-1:repeat;

            // When close is longer, cycles are close minutes long. Equal times fall to the else
            // branch.
            if(openTimeInt < closeTimeInt){
                int diff = closeTimeInt-openTimeInt;
                Date nowDate=new Date();
                Date now_=sf.parse(setTime);
                int index=0;
                // Each candidate close instant is close*(index+1) minutes after the base, and the
                // first one still ahead is recorded with its formatted time.
                for (index=0;index<=num;index++){

                    rightNow.setTime(now_);
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(closeTime)*(index+1));
                    Date thatTime = rightNow.getTime();
                    long subTime = MiniUtil.compare_date(thatTime,nowDate);

                    if(subTime > 0){
                        delayModel.setDelayCloseLongTime(subTime);
                        delayModel.setDelayCloseRealTime(sf.format(thatTime));
                        break;
                    }
                }
                // no pending slot found: count from the start
                if(index > num){
                    index = 0;
                }
                // The open instant is rebuilt from the base using the index found: diff*index +
                // open*(index+1) equals close*index + open. For example, open 5, close 15 and
                // index 2 put the open 35 minutes after the base, which is 10 minutes before that
                // cycle's close.
                rightNow.setTime(sf.parse(setTime));
                //排开index之前的关闭的设备
                if("y".equals(closeEnable)){
                    rightNow.add(Calendar.MINUTE, diff*index);
                }
                //再加上打开的时间
                rightNow.add(Calendar.MINUTE, Integer.parseInt(openTime)*(index+1));
                Date thatTime = rightNow.getTime();
                long subTime = MiniUtil.compare_date(thatTime,nowDate);

                // Once the open instant of this cycle has passed, only the close fields are
                // filled.
                if(subTime > 0){
                    delayModel.setDelayOpenLongTime(subTime);
                    delayModel.setDelayOpenRealTime(sf.format(thatTime));
                }
                // For repeat 9999 the count stays "9999". Otherwise it is num-index+1, as in
                // getDelayInfo.
                if(repeat == 9999){
                    delayModel.setDelayRepeat("9999");
                }else{
                    delayModel.setDelayRepeat(""+(num-index+1));
                }
            }else{
                // Here open is the longer side or both are equal, so cycles are open minutes long
                // and close is placed at open*index + close.
                int diff = openTimeInt-closeTimeInt;
                Date nowDate=new Date();
                Date now_=sf.parse(setTime);
                int index=0;
                // Scans the open slots the same way the other branch scans close slots.
                for (index=0;index<=num;index++){

                    rightNow.setTime(now_);
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(openTime)*(index+1));

                    Date thatTime = rightNow.getTime();
                    long subTime = MiniUtil.compare_date(thatTime,nowDate);

                    if(subTime > 0){
                        delayModel.setDelayOpenLongTime(subTime);
                        delayModel.setDelayOpenRealTime(sf.format(thatTime));
                        break;
                    }

                }
                // no pending slot found: count from the start
                if(index > num){
                    index = 0;
                }
                // With equal times diff is 0, so the close instant is close*(index+1), the same
                // moment as the open slot found.
                rightNow.setTime(sf.parse(setTime));
                //排开index之前的打开的设备
                if("y".equals(openEnable)){
                    rightNow.add(Calendar.MINUTE, diff*index);
                }
                //再加上关闭的时间
                rightNow.add(Calendar.MINUTE, Integer.parseInt(closeTime)*(index+1));
                Date thatTime = rightNow.getTime();
                long subTime = MiniUtil.compare_date(thatTime,nowDate);

                if(subTime > 0){
                    delayModel.setDelayCloseLongTime(subTime);
                    delayModel.setDelayCloseRealTime(sf.format(thatTime));
                }
                if(repeat == 9999){
                    delayModel.setDelayRepeat("9999");
                }else{
                    delayModel.setDelayRepeat(""+(num-index+1));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return delayModel;
    }

    /**
     * Follows the same slot search as getNearDelay. The difference is that for repeat 9999 with
     * both sides enabled, the elapsed cycles are counted by the longer time rather than by the
     * summed period.
     */
    private static DelayModel getMiniNearDelay(String orderInfo){
        DelayModel delayModel = new DelayModel();

        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String[] orderInfos = orderInfo.split("#");
            int repeat = Integer.parseInt(orderInfos[7].split(",")[0]);
            delayModel.setDelayRepeat(""+repeat);

            String deviceStatus = orderInfos[2];
            String openEnable = orderInfos[4];
            String closeEnable = orderInfos[6];
            String openTime = orderInfos[3];
            String closeTime = orderInfos[5];
            String setTime = orderInfos[7].split(",")[1];
            Date now = sf.parse(setTime);
            delayModel.setDelayState(deviceStatus);
            delayModel.setDelayOpenState(openEnable);
            delayModel.setDelayCloseState(closeEnable);

            Calendar rightNow = Calendar.getInstance();
            int openTimeInt = Integer.parseInt(openTime);
            int closeTimeInt = Integer.parseInt(closeTime);
            if(repeat == 9999){
                long sub = MiniUtil.compare_date(new Date(),sf.parse(setTime));
                BigDecimal bg = new BigDecimal(sub / (1000 * 60));
                BigDecimal bg1 = null;
                if("y".equals(openEnable) && "y".equals(closeEnable)){
                    bg1 = new BigDecimal(Math.max(openTimeInt, closeTimeInt));
                    // Rounding up mirrors the other parsers. For example, 35 elapsed minutes with
                    // a longer time of 15 give 3, and the base moves 30 minutes.
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, Math.max(openTimeInt, closeTimeInt)*(result.intValue() - 1));
                }else if("y".equals(openEnable)){
                    bg1 = new BigDecimal(openTimeInt);
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, openTimeInt*(result.intValue() - 1));
                }else if("y".equals(closeEnable)){
                    bg1 = new BigDecimal((closeTimeInt-openTimeInt));
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, (closeTimeInt-openTimeInt)*(result.intValue() - 1));
                }
                setTime = sf.format(rightNow.getTime());//Calendar对象转换为字符串
            }

            int num = repeat>1?repeat-1:repeat;

            // Both branches match getNearDelay's: the longer side picks the cycle index, and the
            // shorter side sits at longer*index + shorter.
            if(openTimeInt < closeTimeInt){
                int diff = closeTimeInt-openTimeInt;
                Date nowDate=new Date();
                Date now_=sf.parse(setTime);
                int index=0;
                for (index=0;index<=num;index++){

                    rightNow.setTime(now_);
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(closeTime)*(index+1));
                    Date thatTime = rightNow.getTime();
                    long subTime = MiniUtil.compare_date(thatTime,nowDate);

                    if(subTime > 0){
                        delayModel.setDelayCloseLongTime(subTime);
                        delayModel.setDelayCloseRealTime(sf.format(thatTime));
                        break;
                    }
                }
                // no pending slot found: count from the start
                if(index > num){
                    index = 0;
                }
                // Restarts from the shifted base so the open instant uses the index the close scan
                // found.
                rightNow.setTime(sf.parse(setTime));
                //排开index之前的关闭的设备
                if("y".equals(closeEnable)){
                    rightNow.add(Calendar.MINUTE, diff*index);
                }
                //再加上打开的时间
                rightNow.add(Calendar.MINUTE, Integer.parseInt(openTime)*(index+1));
                Date thatTime = rightNow.getTime();
                long subTime = MiniUtil.compare_date(thatTime,nowDate);

                if(subTime > 0){
                    delayModel.setDelayOpenLongTime(subTime);
                    delayModel.setDelayOpenRealTime(sf.format(thatTime));
                }

                if(repeat == 9999){
                    delayModel.setDelayRepeat("9999");
                }else{
                    delayModel.setDelayRepeat(""+(num-index+1));
                }
            }else{
                int diff = openTimeInt-closeTimeInt;
                Date nowDate=new Date();
                Date now_=sf.parse(setTime);
                int index=0;
                for (index=0;index<=num;index++){

                    rightNow.setTime(now_);
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(openTime)*(index+1));

                    Date thatTime = rightNow.getTime();
                    long subTime = MiniUtil.compare_date(thatTime,nowDate);

                    if(subTime > 0){
                        delayModel.setDelayOpenLongTime(subTime);
                        delayModel.setDelayOpenRealTime(sf.format(thatTime));
                        break;
                    }

                }
                // no pending slot found: count from the start
                if(index > num){
                    index = 0;
                }
                // Restarts from the shifted base so the close instant uses the index the open scan
                // found.
                rightNow.setTime(sf.parse(setTime));
                //排开index之前的打开的设备
                if("y".equals(openEnable)){
                    rightNow.add(Calendar.MINUTE, diff*index);
                }
                //再加上关闭的时间
                rightNow.add(Calendar.MINUTE, Integer.parseInt(closeTime)*(index+1));
                Date thatTime = rightNow.getTime();
                long subTime = MiniUtil.compare_date(thatTime,nowDate);

                if(subTime > 0){
                    delayModel.setDelayCloseLongTime(subTime);
                    delayModel.setDelayCloseRealTime(sf.format(thatTime));
                }
                if(repeat == 9999){
                    delayModel.setDelayRepeat("9999");
                }else{
                    delayModel.setDelayRepeat(""+(num-index+1));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return delayModel;
    }


    /**
     * Two-sided builder reached only from the public getDelayInfo when both flags are "y". Besides
     * the countdowns, it sets each side's state to "false", "nowDo", "waitDo" or "finishDo".
     */
    private static DelayModel getDelayInfo(Context context, String orderInfo){
        DelayModel delayModel = new DelayModel();
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            Calendar rightNow = Calendar.getInstance();
            Date nowDate=new Date();

            String[] orderInfos = orderInfo.split("#");
            int repeat = Integer.parseInt(orderInfos[7].split(",")[0]);
            delayModel.setDelayRepeat(""+repeat);

            String deviceStatus = orderInfos[2];
            String openEnable = orderInfos[4];
            String closeEnable = orderInfos[6];
            String openTime = orderInfos[3];
            String closeTime = orderInfos[5];
            String setTime = orderInfos[7].split(",")[1];
            Date now = sf.parse(setTime);
            int openTimeInt = Integer.parseInt(openTime);
            int closeTimeInt = Integer.parseInt(closeTime);
            if(repeat == 9999){
                long sub = MiniUtil.compare_date(new Date(),sf.parse(setTime));
                // As in the other parsers, the elapsed value is converted to minutes.
                BigDecimal bg = new BigDecimal(sub / (1000 * 60));
                BigDecimal bg1 = null;
                if("y".equals(openEnable) && "y".equals(closeEnable)){
                    bg1 = new BigDecimal((openTimeInt+closeTimeInt));
                }else if("y".equals(openEnable)){
                    bg1 = new BigDecimal(openTimeInt);
                }else if("y".equals(closeEnable)){
                    bg1 = new BigDecimal(closeTimeInt);
                }
                // All three period choices meet at one divide. With neither flag on, bg1 would
                // stay null, but the only caller passes both flags on.
                BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                rightNow.setTime(now);
                // The base moves back two steps of the longer time instead of one. For example, 35
                // elapsed minutes with open 5 and close 10 give a period of 15 and a result of 3,
                // so the base moves 10 minutes.
                rightNow.add(Calendar.MINUTE, Math.max(openTimeInt, closeTimeInt)*(result.intValue() -2));
                now = sf.parse(sf.format(rightNow.getTime()));//Calendar对象转换为字符串
            }
            delayModel.setDelayState(deviceStatus);
            delayModel.setDelayOpenState(openEnable);
            delayModel.setDelayCloseState(closeEnable);
            int num = repeat>1?repeat-1:repeat;
            // One status string is shared by both searches and is reassigned after each, so what a
            // side receives depends on where it is set below.
            String timeStatus = "false";
            // When close is longer, the close scan picks the cycle. Equal times use the else
            // branch.
            if(openTimeInt < closeTimeInt){
                int diff = closeTimeInt-openTimeInt;
                int index=0;
                for (index=0;index<=num;index++){
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(closeTime)*(index+1));
                    long subTime = MiniUtil.compare_date(rightNow.getTime(),nowDate);
                    if(subTime > 0){
                        delayModel.setDelayCloseLongTime(subTime);
                        timeStatus = "nowDo";
                        break;
                    }
                }
                // no pending slot found: count from the start
                if(index > num){
                    index = 0;
                }
                // Records whether the close scan found a slot ahead before the status is reused
                // for the open side.
                delayModel.setDelayHasCloseTimeState(timeStatus);
                // The open instant is rebuilt from the same base time using the index the
                // close search found.
                rightNow.setTime(now);
                //排开index之前的关闭的设备
                if("y".equals(closeEnable)){
                    rightNow.add(Calendar.MINUTE, diff*index);
                }
                //再加上打开的时间
                rightNow.add(Calendar.MINUTE, Integer.parseInt(openTime)*(index+1));
                // If the open of the chosen cycle is still ahead, open is "nowDo" and close
                // becomes "waitDo", with its countdown reset to the open-to-close gap. Otherwise
                // open is "finishDo" and its countdown shows the full open length.
                long subTime = MiniUtil.compare_date(rightNow.getTime(),nowDate);
                if(subTime > 0){
                    delayModel.setDelayOpenLongTime(subTime);
                    timeStatus = "nowDo";
                    delayModel.setDelayHasCloseTimeState("waitDo");
                    // The gap is turned into milliseconds with int arithmetic before widening, so
                    // it stays exact while diff is under 35,792 minutes.
                    delayModel.setDelayCloseLongTime(diff*60*1000);
                }else{
                    delayModel.setDelayOpenLongTime(Integer.parseInt(openTime)*60*1000);
                    timeStatus = "finishDo";
                }
                delayModel.setDelayHasOpenTimeState(timeStatus);

                if(repeat == 9999){
                    delayModel.setDelayRepeat("9999");
                    // Only the 9999 case returns here. The finite case falls through to the shared
                    // return below with the same model.
                    return delayModel;
                }else{
                    delayModel.setDelayRepeat(""+(num-index+1));
                }
            }else{
                // Mirror case for open longer or equal: the open scan picks the cycle and close is
                // placed at open*index + close.
                int diff = openTimeInt-closeTimeInt;
                int index=0;
                for (index=0;index<=num;index++){
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(openTime)*(index+1));

                    long subTime = MiniUtil.compare_date(rightNow.getTime(),nowDate);
                    if(subTime > 0){
                        delayModel.setDelayOpenLongTime(subTime);
                        timeStatus = "nowDo";
                        break;
                    }
                }
                // no pending slot found: count from the start
                if(index > num){
                    index = 0;
                }
                delayModel.setDelayHasOpenTimeState(timeStatus);
                rightNow.setTime(now);
                //排开index之前的打开的设备
                if("y".equals(openEnable)){
                    rightNow.add(Calendar.MINUTE, diff*index);
                }
                //再加上关闭的时间
                rightNow.add(Calendar.MINUTE, Integer.parseInt(closeTime)*(index+1));
                // If this close is still ahead, close is "nowDo" and open is rewritten to "waitDo"
                // with the gap as its countdown. Otherwise close is "finishDo" with its full
                // length.
                long subTime = MiniUtil.compare_date(rightNow.getTime(),nowDate);
                if(subTime > 0){
                    delayModel.setDelayCloseLongTime(subTime);
                    timeStatus = "nowDo";
                    delayModel.setDelayHasOpenTimeState("waitDo");
                    delayModel.setDelayOpenLongTime(diff*60*1000);
                }else{
                    delayModel.setDelayCloseLongTime(Integer.parseInt(closeTime)*60*1000);
                    timeStatus = "finishDo";
                }
                delayModel.setDelayHasCloseTimeState(timeStatus);

                if(repeat == 9999){
                    delayModel.setDelayRepeat("9999");
                }else{
                    delayModel.setDelayRepeat(""+(num-index+1));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return delayModel;
    }

    /**
     * Finds the next single event for a one-sided delay, recording the countdown and formatted
     * time. With both sides on, the whole result comes from getNearDelay.
     */
    public static DelayModel getNearTime(String orderInfo){

        DelayModel delayModel = new DelayModel();
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String[] orderInfos = orderInfo.split("#");
            int repeat = Integer.parseInt(orderInfos[7].split(",")[0]);
            delayModel.setDelayRepeat(""+repeat);

            String deviceStatus = orderInfos[2];
            String openEnable = orderInfos[4];
            String closeEnable = orderInfos[6];
            String openTime = orderInfos[3];
            String closeTime = orderInfos[5];
            String setTime = orderInfos[7].split(",")[1];
            Date now = sf.parse(setTime);
            delayModel.setDelayState(deviceStatus);
            delayModel.setDelayOpenState(openEnable);
            delayModel.setDelayCloseState(closeEnable);

            Calendar rightNow = Calendar.getInstance();
            int openTimeInt = Integer.parseInt(openTime);
            int closeTimeInt = Integer.parseInt(closeTime);
            if(repeat == 9999){
                // Elapsed milliseconds since the set time. If the set time is in the future this
                // is negative, and the rounded result can move the base backwards.
                long sub = MiniUtil.compare_date(new Date(),sf.parse(setTime));
                BigDecimal bg = new BigDecimal(sub / (1000 * 60));
                BigDecimal bg1 = null;
                if("y".equals(openEnable) && "y".equals(closeEnable)){
                    bg1 = new BigDecimal((openTimeInt+closeTimeInt));
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, (openTimeInt+closeTimeInt)*(result.intValue() - 1));
                }else if("y".equals(openEnable)){
                    bg1 = new BigDecimal(openTimeInt);
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, openTimeInt*(result.intValue() - 1));
                }else if("y".equals(closeEnable)){
                    bg1 = new BigDecimal(closeTimeInt);
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, closeTimeInt*(result.intValue() - 1));
                }
                setTime = sf.format(rightNow.getTime());//Calendar对象转换为字符串
            }
            // getNearDelay parses the string again, so the 9999 shift computed above only feeds
            // the one-sided scan below.
            if("y".equals(openEnable) && "y".equals(closeEnable)){
                return getNearDelay(orderInfo);
            }
            int num = repeat>1?repeat-1:repeat;
            Date nowDate=new Date();
            Date now_=sf.parse(setTime);
            // Each pass checks the open instant first and then adds the close minutes on top of
            // it. With only open enabled, the second check repeats the first time and never fires.
            for (int i=0;i<=num;i++){
                rightNow.setTime(now_);
                if("y".equals(openEnable)){
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(openTime)*(i+1));
                }
                // With only close enabled, the calendar is still at the base here, so this open
                // check fires only when the base itself lies ahead.
                Date date = rightNow.getTime();
                long subTime = MiniUtil.compare_date(date,nowDate);
                if(subTime > 0){
                    delayModel.setDelayOpenLongTime(subTime);
                    delayModel.setDelayOpenRealTime(sf.format(date));
                    break;
                }
                // The close offset grows with i, so in the close-only case slot i sits close*(i+1)
                // minutes after the base.
                if("y".equals(closeEnable)){
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(closeTime)*(i+1));
                }
                Date date1 = rightNow.getTime();
                long subTime1 = MiniUtil.compare_date(date1, nowDate);
                if(subTime1 > 0){
                    delayModel.setDelayCloseLongTime(subTime1);
                    delayModel.setDelayCloseRealTime(sf.format(date1));
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return delayModel;
    }

    /**
     * Same one-sided scan as getNearTime. The difference is that delays with both sides on go to
     * getMiniNearDelay, whose 9999 cycles use the longer time.
     */
    public static DelayModel getMiniNearTime(String orderInfo){

        DelayModel delayModel = new DelayModel();
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String[] orderInfos = orderInfo.split("#");
            int repeat = Integer.parseInt(orderInfos[7].split(",")[0]);
            delayModel.setDelayRepeat(""+repeat);

            String deviceStatus = orderInfos[2];
            String openEnable = orderInfos[4];
            String closeEnable = orderInfos[6];
            String openTime = orderInfos[3];
            String closeTime = orderInfos[5];
            String setTime = orderInfos[7].split(",")[1];
            Date now = sf.parse(setTime);
            delayModel.setDelayState(deviceStatus);
            delayModel.setDelayOpenState(openEnable);
            delayModel.setDelayCloseState(closeEnable);

            Calendar rightNow = Calendar.getInstance();
            int openTimeInt = Integer.parseInt(openTime);
            int closeTimeInt = Integer.parseInt(closeTime);
            if(repeat == 9999){
                long sub = MiniUtil.compare_date(new Date(),sf.parse(setTime));
                BigDecimal bg = new BigDecimal(sub / (1000 * 60));
                BigDecimal bg1 = null;
                if("y".equals(openEnable) && "y".equals(closeEnable)){
                    bg1 = new BigDecimal((openTimeInt+closeTimeInt));
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, (openTimeInt+closeTimeInt)*(result.intValue() - 1));
                }else if("y".equals(openEnable)){
                    bg1 = new BigDecimal(openTimeInt);
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, openTimeInt*(result.intValue() - 1));
                }else if("y".equals(closeEnable)){
                    bg1 = new BigDecimal(closeTimeInt);
                    BigDecimal result = bg.divide(bg1,0,BigDecimal.ROUND_UP);
                    rightNow.setTime(now);
                    rightNow.add(Calendar.MINUTE, closeTimeInt*(result.intValue() - 1));
                }
                setTime = sf.format(rightNow.getTime());//Calendar对象转换为字符串
            }

            if("y".equals(openEnable) && "y".equals(closeEnable)){
                // getMiniNearDelay parses the string again and applies its own 9999 shift.
                return getMiniNearDelay(orderInfo);
            }
            int num = repeat>1?repeat-1:repeat;
            Date nowDate=new Date();
            Date now_=sf.parse(setTime);
            for (int i=0;i<=num;i++){
                rightNow.setTime(now_);
                if("y".equals(openEnable)){
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(openTime)*(i+1));
                }
                Date date = rightNow.getTime();
                long subTime = MiniUtil.compare_date(date,nowDate);
                if(subTime > 0){
                    delayModel.setDelayOpenLongTime(subTime);
                    delayModel.setDelayOpenRealTime(sf.format(date));
                    break;
                }
                if("y".equals(closeEnable)){
                    rightNow.add(Calendar.MINUTE, Integer.parseInt(closeTime)*(i+1));
                }
                Date date1 = rightNow.getTime();
                long subTime1 = MiniUtil.compare_date(date1, nowDate);
                if(subTime1 > 0){
                    delayModel.setDelayCloseLongTime(subTime1);
                    delayModel.setDelayCloseRealTime(sf.format(date1));
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return delayModel;
    }


    /**
     * Returns the difference in milliseconds. It is positive when startTime is later than endTime,
     * and 0 when either argument makes getTime fail, such as a null.
     */
    public static long compare_date(Date startTime,Date endTime) {
        try {
            return startTime.getTime() - endTime.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Splits a millisecond count into days, hours, minutes and seconds, each followed by its
     * localized unit, and leaves out any part that is zero. Sub-second remainders are dropped.
     */
    public static String getTimeStr(long milliseconds,boolean isShowSec){
        // For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second. The day divisor
        // of 86,400,000 still fits in an int.
        long days = milliseconds/(1000*60*60*24);
        long hours = (milliseconds-days*(1000*60*60*24))/(1000*60*60);
        long minutes = (milliseconds-days*(1000*60*60*24)-hours*(1000*60*60))/(1000*60);
        long seconds = (milliseconds-days*(1000*60*60*24)-hours*(1000*60*60)-minutes*(1000*60))/1000;

        // Needs MainActivity.ma to hold a live activity, since every unit comes from its
        // resources.
        String str_day = days==0?"":days+ MainActivity.ma.getResources().getString(R.string.delay_day);//天
        String str_hour = hours==0?"":hours+MainActivity.ma.getResources().getString(xm.com.xmuilibrary.R.string.hour);//小时
        String str_minute = minutes==0?"":minutes+MainActivity.ma.getResources().getString(xm.com.xmuilibrary.R.string.minute);//分钟
        String str_second = seconds==0?"":seconds+MainActivity.ma.getResources().getString(xm.com.xmuilibrary.R.string.second);//秒

        // With seconds shown, an all-zero result falls back to a fixed literal instead of a
        // resource string.
        if(isShowSec){
            String timeStr = str_day+str_hour+str_minute+str_second;
            if("".equals(timeStr)){
                timeStr = "0秒";
            }
            return timeStr;
        }

        String timeStr = str_day+str_hour+str_minute;
        if("".equals(timeStr)){
            // Without seconds, anything under a minute counts as empty and returns the
            // zero-minutes resource.
            return MainActivity.ma.getResources().getString(R.string.zero_minutes_1145);
        }
        return timeStr;
    }

    /**
     * Only the first true flag matters: index 0 gives the "never" text, index 1 gives the
     * "unlimited" text, and any later index i gives i followed by the times unit. For example,
     * {false, false, true} yields "2" plus that unit.
     */
    public static String getMiniRepeat(boolean[] repeat){
        for (int i=0;i<repeat.length;i++){
            if(repeat[i]){
                if(i == 0){
                    return MainActivity.ma.getResources().getString(R.string.humidifier_never);
                }else if(i == 1){
                    return MainActivity.ma.getResources().getString(R.string.unlimited);
                }else{
                    return i+ MainActivity.ma.getResources().getString(R.string.time);
                }
            }
        }
        // An empty array, or one with no true flag, falls back to the same "never" text as index
        // 0.
        return MainActivity.ma.getResources().getString(R.string.humidifier_never);
    }
}
