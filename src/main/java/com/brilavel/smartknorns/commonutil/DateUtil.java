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

	// A recording time is given in seconds from midnight; these split it into its parts.
	public static int getHour(String seconds) {
		return Integer.parseInt(seconds.trim()) / 3600;
	}

	public static int getMin(String seconds) {
		return Integer.parseInt(seconds.trim()) % 3600 / 60;
	}

	public static int getSec(String seconds) {
		return Integer.parseInt(seconds.trim()) % 60;
	}
}
