package com.brilavel.smartknorns.commonutil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static String getNowDate(String formatTxt) {
		return new SimpleDateFormat(formatTxt).format(new Date(System.currentTimeMillis()));
	}

	public static String getNowDate() {
		return getNowDate("yyyy-MM-dd");
	}

	public static String getNowTime() {
		return getNowDate("HH:mm");
	}

	// The same day one year on, as yyyy-MM-dd.
	public static String getNextYearDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 1);
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	// Milliseconds since 1970.
	public static long getTimestamp() {
		return System.currentTimeMillis();
	}

	// A recording time is given as "HH:mm:ss"; these read its parts.
	public static int getHour(String time) {
		return Integer.parseInt(time.split(":")[0].trim());
	}

	public static int getMin(String time) {
		return Integer.parseInt(time.split(":")[1].trim());
	}

	public static int getSec(String time) {
		return Integer.parseInt(time.split(":")[2].trim());
	}
}
