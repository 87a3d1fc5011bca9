/*
 * Turns timer settings kept as strings into display labels and concrete trigger times for a plug
 * timer, all through static methods with no shared state. Date-times travel as fixed-width
 * "yyyy-MM-dd-HH:mm:ss" strings, so later-than tests are plain string comparisons and splitting on
 * "-" leaves the time of day at index 3. getMiniRepeat first rewrites seven-letter y/n repeat
 * masks into the day numbering used by getNearDate and getRepart. getMinTime then feeds each
 * timer's open and close times through getNearDate to build candidate moments and returns the
 * earliest one after now. It describes that moment through getTime and dayForWeek.
 */
package com.brilavel.smartplugcronus.util;

import com.brilavel.smartplugcronus.model.TimerModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TimerUtil {

	/**
	 * Inputs longer than 10 characters are taken as full date-times: "yyyy-MM-dd-08:30:00" yields
	 * "08:30", while shorter inputs such as "08:30" come back unchanged.
	 */
	public static  String getTime(String time){
		int length = time.length();
		if(length > 10){
			time = time.split("-")[3];
			String[]  times= time.split(":");
			if(times.length>1){
				time = times[0] + ":"+times[1];
			}
		}
		return time;
	}
	
	/**
	 * Digits 1 to 7 stand for Sunday to Saturday, matching Calendar.DAY_OF_WEEK. For example "2,3"
	 * builds "重复:周一,二," and the trailing comma is then cut off.
	 */
	public static String getRepart(String repart){
		String reparts = "重复:周";
		if(repart.contains("0")
				||repart.contains("none")){
			reparts="重复:仅一次:";
		}
		if(repart.contains("1")){
			reparts +="日,";
		}
		if(repart.contains("2")){
			reparts +="一,";
		}
		if(repart.contains("3")){
			reparts +="二,";
		}
		if(repart.contains("4")){
			reparts +="三,";
		}
		if(repart.contains("5")){
			reparts +="四,";
		}
		if(repart.contains("6")){
			reparts +="五,";
		}
		if(repart.contains("7")){
			reparts +="六,";
		}
		// Only the exact sequence "1,2,3,4,5,6,7" collapses to the every-day label, and that
		// branch skips the comma trim.
		if(repart.contains("1,2,3,4,5,6,7")){
			reparts = "重复:每天";
		}else{
			reparts = reparts.substring(0,reparts.length()-1);
		}
		return reparts;
	}
	
	/**
	 * The hour and minute come from time split on ":" and are written into the caller's Calendar,
	 * which is changed in place. Seconds in cal are left as they were.
	 */
	public static String getAddTime(int n,String time,Calendar cal){
		String onTimeStr = "";
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Date cur = new Date(System.currentTimeMillis());
		long curt = cur.getTime();
		// For n == 7 the time is set on today's Date as well, and cal moves ahead one day when
		// that moment today has already passed.
		if(n==7){
			cur.setHours(Integer.parseInt(TimerUtil.getSetTime(time)[0]));
			cur.setMinutes(Integer.parseInt(TimerUtil.getSetTime(time)[1]));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(TimerUtil.getSetTime(time)[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(TimerUtil.getSetTime(time)[1]));
			long onl = cur.getTime();
			if(curt>onl){
				cal.add(Calendar.DAY_OF_MONTH, 1);
				onTimeStr = fmt.format(cal.getTime());
			}else{
				onTimeStr =  fmt.format(cal.getTime());
			}
		}else{
			// For any other n, the calendar is moved ahead n days without checking whether the
			// time has passed.
			cal.add(Calendar.DATE, n); 
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(TimerUtil.getSetTime(time)[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(TimerUtil.getSetTime(time)[1]));
			onTimeStr = fmt.format(cal.getTime());
		}
		return onTimeStr;
	}


	// 24小时
	// 今天:n,isRepart=false;之后:n,isRepart=true;
	public static String getDate(int n, String time, boolean isRepart) {
		String resultDate = "";
		if (isRepart) {
			// Repeating timers take the date of weekday n in the current week from getNearDate and
			// keep its yyyy, MM and dd fields.
			String curDate = getNearDate(n, "");
			String[] rpDays = curDate.split("-");
			resultDate = rpDays[0] + "-" + rpDays[1] + "-" + 
					rpDays[2] + "-" + time + ":00";
		} else {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			Date nowDate = new Date(System.currentTimeMillis());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(nowDate);
			String nowDateStr = fmt.format(nowDate);
			String nowTimeStr = nowDateStr.split("-")[3];
			// "HH:mm" is compared with "HH:mm:ss" as strings. With time "08:30" at 09:00:00 the
			// result is tomorrow, and at exactly 08:30:00 the shorter prefix also sorts first, so
			// the timer also rolls to tomorrow.
			if (time.compareTo(nowTimeStr) < 0) {
				calendar.add(Calendar.DATE, 1);
				resultDate = fmt.format(calendar.getTime());
				resultDate = resultDate.split("-")[0] + "-"
						+ resultDate.split("-")[1] + "-"
						+ resultDate.split("-")[2] + "-" + time + ":00";
			} else {
				resultDate = nowDateStr.split("-")[0] + "-"
						+ nowDateStr.split("-")[1] + "-"
						+ nowDateStr.split("-")[2] + "-" + time + ":00";
			}
		}
		return resultDate;
	}
	
	//联动定时专用
	public static String getDateForLinkage(int n, String time, boolean isRepart) {
		// Neither branch here moves the calendar, so the date part is always the current day
		// whatever isRepart is.
		String resultDate = "";
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Date nowDate = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowDate);
		String nowDateStr = fmt.format(nowDate);
		if (isRepart) {
			String[] rpDays = nowDateStr.split("-");
			resultDate = rpDays[0] + "-" + rpDays[1] + "-" + 
					rpDays[2] + "-" + time + ":00";
		} else {
			String nowTimeStr = nowDateStr.split("-")[3];
			if (time.compareTo(nowTimeStr) < 0) {
				resultDate = fmt.format(calendar.getTime());
				resultDate = resultDate.split("-")[0] + "-"
						+ resultDate.split("-")[1] + "-"
						+ resultDate.split("-")[2] + "-" + time + ":00";
			} else {
				resultDate = nowDateStr.split("-")[0] + "-"
						+ nowDateStr.split("-")[1] + "-"
						+ nowDateStr.split("-")[2] + "-" + time + ":00";
			}
		}
		return resultDate;
	}
	
	// 联动定时专用
	public static String getDateForLinkageAfter(int n, String time, boolean isRepart,String openTime) {
		String resultDate = "";
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
		Date nowDate = new Date(System.currentTimeMillis());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowDate);
		String nowDateStr = fmt.format(nowDate);
		if (isRepart) {
			String[] rpDays = nowDateStr.split("-");
			resultDate = rpDays[0] + "-" + rpDays[1] + "-" + 
					rpDays[2] + "-" + time + ":00";
			// openTime must be a full date-time string so that it compares field by field with the
			// built result.
			if(resultDate.compareTo(openTime)<0){
				// 结束时间早于打开时间，顺延到下一天
				calendar.add(Calendar.DATE, 1);
				String[] nextDays = fmt.format(calendar.getTime()).split("-");
				resultDate = nextDays[0] + "-" + nextDays[1] + "-" + 
						nextDays[2] + "-" + time + ":00";
			}
		} else {
			String nowTimeStr = nowDateStr.split("-")[3];
			
			// getTime reduces openTime to "HH:mm", so a close time of "06:00" after an open time
			// ending "-22:00:00" rolls to tomorrow.
			if (time.compareTo(nowTimeStr) < 0 || time.compareTo(getTime(openTime))<0) {
				calendar.add(Calendar.DATE, 1);
				resultDate = fmt.format(calendar.getTime());
				resultDate = resultDate.split("-")[0] + "-"
						+ resultDate.split("-")[1] + "-"
						+ resultDate.split("-")[2] + "-" + time + ":00";
			} else {
				resultDate = nowDateStr.split("-")[0] + "-"
						+ nowDateStr.split("-")[1] + "-"
						+ nowDateStr.split("-")[2] + "-" + time + ":00";
			}
		}
		return resultDate;
	}
	
	// 24小时结束时间 openTime:打开的时间；若结束时间<打开时间，则结束时间递推一天
	// 今天:n,isRepart=false;之后:n,isRepart=true;
	public static String getDate(int n, String time, boolean isRepart, String openTime) {
		String resultDate = "";
		if (isRepart) {
			String curDate = getNearDate(n, "");
			String[] rpDays = curDate.split("-");
			resultDate = rpDays[0] + "-" + rpDays[1] + "-" + 
					rpDays[2] + "-" + time + ":00";
		} else {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			Date nowDate = new Date(System.currentTimeMillis());
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(nowDate);
			String nowDateStr = fmt.format(nowDate);
			String nowTimeStr = nowDateStr.split("-")[3];
			if (time.compareTo(nowTimeStr) < 0 || time.compareTo(getTime(openTime))<0) {
				calendar.add(Calendar.DATE, 1);
				resultDate = fmt.format(calendar.getTime());
				resultDate = resultDate.split("-")[0] + "-"
						+ resultDate.split("-")[1] + "-"
						+ resultDate.split("-")[2] + "-" + time + ":00";
			} else {
				resultDate = nowDateStr.split("-")[0] + "-"
						+ nowDateStr.split("-")[1] + "-"
						+ nowDateStr.split("-")[2] + "-" + time + ":00";
			}
		}
		return resultDate;
	}

	private static String[] getSetTime(String time) {
		String[] times = time.split(":");
		return times;
	}

	/**
	 * Input position 0 is Monday and position 6 is Sunday. The output renumbers them to 1 = Sunday
	 * through 7 = Saturday, so "yynnnny" becomes "1,2,3".
	 */
	public static String getMiniRepeat(String repeat) {
		// Strings without any y or n pass through untouched. Strings that do contain one must be
		// at least seven characters long, or charAt throws.
		if (repeat.contains("y") || repeat.contains("n")) {
			String repeats = "";
			if ((repeat.charAt(6) + "").equals("y")) {
				repeats += 1+",";
			}
			if ((repeat.charAt(0) + "").equals("y")) {
				repeats += 2+",";
			}
			if ((repeat.charAt(1) + "").equals("y")) {
				repeats += 3+",";
			}
			if ((repeat.charAt(2) + "").equals("y")) {
				repeats += 4+",";
			}
			if ((repeat.charAt(3) + "").equals("y")) {
				repeats += 5+",";
			}
			if ((repeat.charAt(4) + "").equals("y")) {
				repeats += 6+",";
			}
			if ((repeat.charAt(5) + "").equals("y")) {
				repeats += 7+",";
			}
			// An all-"n" mask becomes "0", the one-shot marker that getMinTime and getRepart test
			// for.
			if (repeat.equals("nnnnnnn")) {
				repeat = "0";
			} else {
				repeat = repeats.substring(0, repeats.length() - 1);
			}
		}
		return repeat;
	}

	// 当前时间最近定时时间
	public static TimerModel getMinTime(String[] timeList) {
		TimerModel tm = null;
		try {
			List<String> minTimeList = new ArrayList<String>();
			String mt = "";
			SimpleDateFormat fmt = new SimpleDateFormat(
					"yyyy-MM-dd-HH:mm:ss");
			Date nowDate = new Date();
			String nowTime = fmt.format(nowDate);
			for (int i = 0; i < timeList.length; i++) {
				if(timeList[i]!=null){
					String[] timeArray = timeList[i].split("#");
					String openTime=timeArray[3];
					String closeTime=timeArray[5];
					
					// Entries with field 2 equal to "n" or field 1 equal to "1023" add no
					// candidates.
					if(timeArray[2].equals("n") || timeArray[1].equals("1023")){
						continue;
					}
					
					String repart = timeArray[7];
					repart = getMiniRepeat(repart);
					if (repart.equals("0")) {
						if(timeArray[4].equals("y") && openTime.compareTo(nowTime)>0){
							// Candidates carry a "-y" (open) or "-n" (close) suffix, which is
							// later read back as the state.
							minTimeList.add(openTime+"-y");
						}
						if(timeArray[6].equals("y") && closeTime.compareTo(nowTime)>0){
							minTimeList.add(closeTime+"-n");
						}
						
					} else {
						String reparts[] = repart.split(",");
						for (int repartFlag = 0; repartFlag < reparts.length; repartFlag++) {
							int repartDay = Integer.parseInt(reparts[repartFlag]);
								if(timeArray[4].equals("y") && openTime.compareTo(nowTime)>0){
									minTimeList.add(openTime+"-y");
								}else if(timeArray[4].equals("y")){
									// When the stored open time has passed, the candidate is
									// rebuilt on weekday repartDay of this week with the stored
									// time of day. It is moved a week later if that date precedes
									// the stored open time or the result is already behind now.
									String repartWeekDay = getNearDate(repartDay, openTime);
									Date date1 = null;
									date1 = fmt.parse(repartWeekDay);
									Calendar calendar = Calendar.getInstance();
									calendar.setTime(date1);
									String[] rpDays = repartWeekDay.split("-");
									String nextOpenDay = rpDays[0] + "-" + rpDays[1]+"-"
											+rpDays[2]+"-"+openTime.split("-")[3]+"-y";
									if (repartWeekDay.compareTo(openTime)<0||
											nextOpenDay.compareTo(nowTime)<0) {
										calendar.add(Calendar.DAY_OF_YEAR, 7);
										repartWeekDay = fmt.format(calendar.getTime());
									}
									rpDays = repartWeekDay.split("-");
									nextOpenDay = rpDays[0] + "-" + rpDays[1]+"-"+rpDays[2]+"-"+openTime.split("-")[3]+"-y";
									minTimeList.add(nextOpenDay);
								}
								
								if(timeArray[6].equals("y") && closeTime.compareTo(nowTime)>0){
									minTimeList.add(closeTime+"-n");
								}else if(timeArray[6].equals("y")){
									String repartWeekDay = getNearDate(repartDay, closeTime);
									Date date1 = null;
									date1 = fmt.parse(repartWeekDay);
									Calendar calendar = Calendar.getInstance();
									calendar.setTime(date1);
										String[] rpDays = repartWeekDay.split("-");
										String nextCloseDay = rpDays[0] + "-" + rpDays[1]+"-"
												+rpDays[2]+"-"+closeTime.split("-")[3]+"-n";
										if (repartWeekDay.compareTo(closeTime)<0||
												nextCloseDay.compareTo(nowTime)<0) {
											calendar.add(Calendar.DAY_OF_YEAR, 7);
											repartWeekDay = fmt.format(calendar.getTime());
										}
										rpDays = repartWeekDay.split("-");
										nextCloseDay = rpDays[0] + "-" + rpDays[1]+"-"
												+rpDays[2]+"-"+closeTime.split("-")[3]+"-n";
										minTimeList.add(nextCloseDay);
								}
						}
					}
				}
			}
			// Every candidate has the same fixed-width layout, so sorting by string order is also
			// sorting by time, and the loop picks the first one after now.
			Collections.sort(minTimeList);
			for(int i=0;i<minTimeList.size();i++){
				if(nowTime.compareTo(minTimeList.get(i))<0){
					mt = minTimeList.get(i);
					break;
				}
			}
			if (minTimeList != null && minTimeList.size() > 0) {
				tm = new TimerModel();
				tm.setDataTime(mt);
				tm.setTime(TimerUtil.getTime(mt));
				// The first 10 characters are the "yyyy-MM-dd" date passed to dayForWeek.
				String week = mt.substring(0, 10);
				tm.setWeek(TimerUtil.dayForWeek(week));
				String state = mt.substring(mt.length() - 1);
				tm.setState((("y").equals(state) ? "开启" : "关闭"));
			}
			return tm;
		} catch (Exception e) {
			return tm;
		}
	}
	
	/**
	 * The date is the given Calendar weekday (1 = Sunday) within the current week, where the week
	 * boundary follows the default locale. The time part is the current time written with the
	 * 12-hour "hh" field.
	 */
	private static String getNearDate(int weekDay,String deviceTime) {
		String s = "";
		try {
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd-hh:mm:ss");
			c.set(Calendar.DAY_OF_WEEK, weekDay);
			s=df.format(c.getTime());
			
		} catch (Exception e) {
			
		}
		return s;
	}

	// 返回毫秒时间
	public static String getDelayTime(String timeList) {
		long dalayTime = 0;
		String dt = "";
		String delayState = "n";
		try {
			String ts[] = timeList.split("----");
			if (ts.length > 1) {
				dt = ts[0];
				delayState = ts[1];
			}
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd-HH:mm:ss");
			Date dtTime = sdf.parse(dt);
			Date date = new Date();
			dalayTime = dtTime.getTime() - date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dalayTime + "---" + delayState;
	}

	/**
	 * 根据日期得到星期
	 */
	private static String dayForWeek(String pTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int dayForWeek = 0;
		if (c.get(Calendar.DAY_OF_WEEK) == 1) {
			dayForWeek = 7;
		} else {
			dayForWeek = c.get(Calendar.DAY_OF_WEEK) - 1;
		}
		return getWeek(dayForWeek);
	}

	/**
	 * Values outside 1 to 7 return null.
	 */
	private static String getWeek(int w) {
		String s = null;
		switch (w) {
		case 1:
			s = "周一";
			break;
		case 2:
			s = "周二";
			break;
		case 3:
			s = "周三";
			break;
		case 4:
			s = "周四";
			break;
		case 5:
			s = "周五";
			break;
		case 6:
			s = "周六";
			break;
		case 7:
			s = "周日";
			break;

		}
		return s;

	}

	/**
	 * amount must hold at least three entries: days, hours and minutes, added in that order. With
	 * {0, 1, 30} the time moves 1h30m later, and any failure returns "".
	 */
	public static String addDate(String dateYMDHMS, String format, int[] amount) {
		String str = "";
		try {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			calendar.setTime(sdf.parse(dateYMDHMS));
			calendar.add(Calendar.DAY_OF_YEAR, amount[0]);
			calendar.add(Calendar.HOUR_OF_DAY, amount[1]);
			calendar.add(Calendar.MINUTE, amount[2]);
			Date date = calendar.getTime();
			str = sdf.format(date);
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 根据毫秒数算剩余时间
	 * 
	 * @param mss
	 * @return 天:时:分:秒
	 */
	public static String formatDuring(long mss) {

		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return days + ":" + hours + ":" + minutes + ":" + seconds;
	}

}
