/*
 * Parses a device's timer reply into a DeviceInfoModel for display. Each of the four static
 * parsers takes the fourth '%'-separated section of the reply and splits it into '|'-separated
 * timer segments. Delay records (number 1023, and in the interface-filtered overload its
 * per-output siblings) are separated from ordinary timers, and one next-delay string is derived: a
 * time plus "----y" for the open part or "----n" for the close part. Ordinary timers keep the
 * index of their segment, and the delay string is dropped if it sorts before the current time.
 * Every parser resets the shared static allTimerLength, and any exception makes it return null.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.content.Intent;

import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.database.model.DelayModel;
import com.brilavel.smartknorns.database.model.DeviceInfoModel;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.event.XmppConnectionEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Smart2GetInfoUtil extends SuperBaseActivity {

	/**
	 * Counted only by the interface-filtered getSmart2Info and reset to 0 by every parser, so it
	 * holds the segment count of the last call; being static, it is shared by all callers and
	 * threads.
	 */
	public static int allTimerLength = 0;
	private static String backMsg = "";

	@Override
	public void doReceive(Intent arg1) {
		// Static, so the last message body received by any instance replaces the previous one.
		backMsg = arg1.getStringExtra("msgBody");
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent aEvent) {
	}

	@Override
	public void initHongMiHeader() {
	}

	public static DeviceInfoModel getSmart2Info(Context context, String resultStr, String show_timer, String flag_phone, 
			String slot, boolean isLan, DeviceModel deviceModel) {

		try {

			// This unnarrowed copy drives only the wan/check branch test below, while resultStr
			// itself is cut down to one section.
			String resultStrTemp = resultStr;

			String[] timerList = null;
			allTimerLength = 0;
			DeviceInfoModel deviceInfoModel = new DeviceInfoModel();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			Date curTime = new Date(System.currentTimeMillis());

			// Keeps the fourth '%'-separated section, e.g. "a%b%c%D" gives "D"; a reply with fewer
			// than four sections throws here and the method returns null.
			String[] resultArray = resultStr.split("%");
			resultStr = resultArray[3];

			// Only the copy changes, so this affects just the branch test: on LAN a reply starting
			// "wan_phone" becomes "lan_phone" and is parsed in the single-segment form instead of
			// the counted form.
			if (isLan)
				resultStrTemp = resultStrTemp.replace("wan_phone", "lan_phone");

			String[] timerStrArray = null;
			int timerCount;


			// Counted form: the first segment is "check#N" and N sizes the array. Each later
			// segment gets an "alart#" prefix so that field 1 after splitting on '#' is the timer
			// number, as in the single-segment form; e.g. "check#2|1023#y#...|5#..." gives
			// ["alart#1023#y#...", "alart#5#..."]. N must equal the number of later segments: more
			// overflow the array, fewer leave null slots that fail in the loop below, and either
			// way the method returns null.
			if (resultStrTemp.startsWith("wan") && resultStrTemp.contains("check#")) {
				String[] tempResultArray = resultStr.split("\\|");
				String[] check = tempResultArray[0].split("#");
				timerCount = Integer.parseInt(check[1]);
				timerStrArray = new String[timerCount];
				for (int i = 1; i < tempResultArray.length; i++) {
					timerStrArray[i - 1] = "alart#" + tempResultArray[i];
				}
			} else {
				// Single-segment form: the section must hold exactly one segment, already with its
				// timer number in field 1; a second '|' segment does not fit the one-slot array
				// and ends the method with null.
				String[] tempResultArray = resultStr.split("\\|");
				timerStrArray = new String[1];
				for (int i = 0; i < tempResultArray.length; i++) {
					timerStrArray[i] = "" + tempResultArray[i];
				}
				timerCount = 1;
			}

			// Indexed like timerStrArray, so each ordinary timer keeps its segment's position and
			// delay or skipped segments leave null holes.
			timerList = new String[timerCount];

			// Stays "" unless a delay segment sets it; with several delay segments the last one
			// processed wins.
			String delayTime = "";
			for (int i = 0; i < timerStrArray.length; i++) {

				String[] oneTimer = timerStrArray[i].split("#");

				// Field 1 is read next, so a segment without any '#' is skipped.
				if (oneTimer.length < 2) {
					continue;
				}
				try {
					// Numbers above 2000 are dropped entirely. A non-numeric field 1 only prints
					// the error and falls through, fails the 1023 test and is kept as an ordinary
					// timer.
					if (Integer.parseInt(oneTimer[1]) > 2000) {
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 1023是延时
				if (oneTimer[1].equals("1023")) {

					// 非网站版智能插座
					if (deviceModel.getVersion() == 1
							|| deviceModel.getVersion() == 2
							|| deviceModel.getVersion() == 5
							|| deviceModel.getVersion() == 9) {

						// 非网站版专用

						// 如果开-延时不是无，就显示开-延时
						if (oneTimer[2].equals("y")) {
							// Field 2 enables the delay, fields 4 and 6 flag the open and close
							// parts, fields 3 and 5 hold their times. The open part wins when both
							// are flagged; e.g. fields [alart, 1023, y, T1, n, T2, y] give
							// "T2----n", and with field 2 not "y" nothing is set.
							if (oneTimer[4].equals("y")) {
								delayTime = oneTimer[3] + "----y";
								deviceInfoModel.setShowMiniDelay("y");
							} else if (oneTimer[6].equals("y")) {
								delayTime = oneTimer[5] + "----n";
								deviceInfoModel.setShowMiniDelay("y");
							}

						}

					} else {

						//有网站的插座

						// 添加mini延时功能
						DelayModel delayModel = MiniUtil
								.getNearTime(timerStrArray[i]);

						// 开延时大于关延时，代表关是下次
						if (delayModel.getDelayOpenLongTime() > delayModel
								.getDelayCloseLongTime()) {
							// The tests from here on run in order and each may overwrite the
							// value, so the last matching test decides. A zero long time means
							// that part is absent; otherwise the smaller one is the next event.
							// Example: open 0, close 5 first picks the open time (0 > 5 fails),
							// then the open-is-zero test replaces it with the close time plus
							// "----n", and no later test changes it.
							delayTime = delayModel.getDelayCloseRealTime()
									+ "----n";
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						} else {
							delayTime = delayModel.getDelayOpenRealTime()
									+ "----y";
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						}

						// 开延时为0，代表没有开延时，下次是关
						if (delayModel.getDelayOpenLongTime() == 0) {
							delayTime = delayModel.getDelayCloseRealTime()
									+ "----n";
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						}

						// 关延时为0，代表没有关延时，下次是开
						if (delayModel.getDelayCloseLongTime() == 0) {
							delayTime = delayModel.getDelayOpenRealTime()
									+ "----y";
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						}

						// 开关都为0，代表没有延时，不显示延时
						if (delayModel.getDelayOpenLongTime() == 0
								&& delayModel.getDelayCloseLongTime() == 0) {
							// 设置为不显示mini延时
							deviceInfoModel.setShowMiniDelay("n");
							// Neither part present, so no delay string is shown.
							delayTime = "";
						} else {
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						}

						// 延时无效
						if (delayModel.getDelayState() == null || !"y".equals(delayModel.getDelayState())) {
							// 设置为不显示mini延时
							deviceInfoModel.setShowMiniDelay("n");
							// A state other than "y", including null, overrides every earlier
							// result with this marker; it begins with a letter, which sorts after
							// the leading digit of the current-time string, so the past-time check
							// below never clears it.
							delayTime = "allen_close";
						}


						// The raw delay segment is stored next to the derived string.
						deviceInfoModel.setMiniDelayStr(timerStrArray[i]);
					}

				} else {

					// Ordinary timer, stored at its own segment index.
					timerList[i] = timerStrArray[i];

				}
			}


			// The pattern is fixed-width and most-significant field first, so two such strings
			// compare as text in time order.
			String curdateTimeStr = dateFormat.format(curTime);

					deviceInfoModel.setDeviceTime(curdateTimeStr);

			// 硬件版本号
					deviceInfoModel.setHardV("");
			// 软件版本号
					deviceInfoModel.setSoftV("");
					deviceInfoModel.setTimerList(timerList);

			// 比较现在与下次的时间，如果小于0，就不显示延时时间了
					if (delayTime.compareTo(curdateTimeStr) < 0) {
						delayTime = "";
					}
					deviceInfoModel.setDelayTime(delayTime);
					// Header count N in the counted form or 1 otherwise, including delay and
					// skipped segments, not the number of non-null list slots.
					deviceInfoModel.setTimerListLength(timerCount);

					deviceInfoModel.setBrState("");

					return deviceInfoModel;

		} catch (Exception e) {

			e.printStackTrace();

			// Any failure during parsing yields null, so callers must check the result.
			return null;
		}

	}

	
	// 智能插座版
		public static DeviceInfoModel getMiniSmart2Info(String resultStr, boolean isLan, DeviceModel deviceModel) {

			// Same steps as the first getSmart2Info, except that versions outside 1, 2, 5 and 9
			// get their nearest open and close times from MiniUtil.getMiniNearTime rather than
			// getNearTime.
			try {

				String resultStrTemp = resultStr;

				String[] timerList = null;
				allTimerLength = 0;
				DeviceInfoModel deviceInfoModel = new DeviceInfoModel();
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
				Date curTime = new Date(System.currentTimeMillis());

				String[] resultArray = resultStr.split("%");
				// Fourth '%' section, as in getSmart2Info; a reply with fewer sections yields
				// null.
				resultStr = resultArray[3];

				if (isLan)
					resultStrTemp = resultStrTemp.replace("wan_phone", "lan_phone");

				String[] timerStrArray = null;
				int timerCount;


				// Counted and single-segment forms as in getSmart2Info; the counted form must list
				// exactly N segments after the header.
				if (resultStrTemp.startsWith("wan") && resultStrTemp.contains("check#")) {
					String[] tempResultArray = resultStr.split("\\|");
					String[] check = tempResultArray[0].split("#");
					timerCount = Integer.parseInt(check[1]);
					timerStrArray = new String[timerCount];
					for (int i = 1; i < tempResultArray.length; i++) {
						timerStrArray[i - 1] = "alart#" + tempResultArray[i];
					}
				} else {
					String[] tempResultArray = resultStr.split("\\|");
					timerStrArray = new String[1];
					for (int i = 0; i < tempResultArray.length; i++) {
						timerStrArray[i] = "" + tempResultArray[i];
					}
					timerCount = 1;
				}

				timerList = new String[timerCount];

				String delayTime = "";
				for (int i = 0; i < timerStrArray.length; i++) {

					String[] oneTimer = timerStrArray[i].split("#");

					// Guards the field-1 reads that follow.
					if (oneTimer.length < 2) {
						continue;
					}
					try {
						if (Integer.parseInt(oneTimer[1]) > 2000) {
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 1023是延时
					if (oneTimer[1].equals("1023")) {

						// 非网站版智能插座
						if (deviceModel.getVersion() == 1
								|| deviceModel.getVersion() == 2
								|| deviceModel.getVersion() == 5
								|| deviceModel.getVersion() == 9) {

							// 非网站版专用

							// 如果开-延时不是无，就显示开-延时
							if (oneTimer[2].equals("y")) {
								if (oneTimer[4].equals("y")) {
									delayTime = oneTimer[3] + "----y";
									deviceInfoModel.setShowMiniDelay("y");
								} else if (oneTimer[6].equals("y")) {
									delayTime = oneTimer[5] + "----n";
									deviceInfoModel.setShowMiniDelay("y");
								}

							}

						} else {

							//有网站的插座

							// 添加mini延时功能
							DelayModel delayModel = MiniUtil
									.getMiniNearTime(timerStrArray[i]);

							// 开延时大于关延时，代表关是下次
							if (delayModel.getDelayOpenLongTime() > delayModel
									.getDelayCloseLongTime()) {
								// Same overwrite order as getSmart2Info: zero means that part is
								// absent, the nearer non-zero time wins, and the later tests may
								// replace this value.
								delayTime = delayModel.getDelayCloseRealTime()
										+ "----n";
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							} else {
								delayTime = delayModel.getDelayOpenRealTime()
										+ "----y";
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							}

							// 开延时为0，代表没有开延时，下次是关
							if (delayModel.getDelayOpenLongTime() == 0) {
								delayTime = delayModel.getDelayCloseRealTime()
										+ "----n";
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							}

							// 关延时为0，代表没有关延时，下次是开
							if (delayModel.getDelayCloseLongTime() == 0) {
								delayTime = delayModel.getDelayOpenRealTime()
										+ "----y";
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							}

							// 开关都为0，代表没有延时，不显示延时
							if (delayModel.getDelayOpenLongTime() == 0
									&& delayModel.getDelayCloseLongTime() == 0) {
								// 设置为不显示mini延时
								deviceInfoModel.setShowMiniDelay("n");
								delayTime = "";
							} else {
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							}

							// 延时无效
							if (delayModel.getDelayState() == null || !"y".equals(delayModel.getDelayState())) {
								// 设置为不显示mini延时
								deviceInfoModel.setShowMiniDelay("n");
								// An invalid state replaces any time with the marker, which the
								// past-time check keeps.
								delayTime = "allen_close";
							}


							deviceInfoModel.setMiniDelayStr(timerStrArray[i]);
						}

					} else {

						timerList[i] = timerStrArray[i];

					}
				}


				String curdateTimeStr = dateFormat.format(curTime);

						deviceInfoModel.setDeviceTime(curdateTimeStr);

				// 硬件版本号
						deviceInfoModel.setHardV("");
				// 软件版本号
						deviceInfoModel.setSoftV("");
						deviceInfoModel.setTimerList(timerList);

				// 比较现在与下次的时间，如果小于0，就不显示延时时间了
						if (delayTime.compareTo(curdateTimeStr) < 0) {
							// Cleared when the delay time sorts before the current time as text.
							delayTime = "";
						}
						deviceInfoModel.setDelayTime(delayTime);
						// Header count or 1, whatever the list actually holds.
						deviceInfoModel.setTimerListLength(timerCount);

						deviceInfoModel.setBrState("");

						return deviceInfoModel;

			} catch (Exception e) {

				e.printStackTrace();

				return null;
			}

		}

	
	// 狐猴版
	public static DeviceInfoModel getFoxTimerInfo(Context context, String resultStr, String show_timer, String flag_phone, 
			String slot, boolean isLan, DeviceModel deviceModel,String deviceVersion) {

		// Variant in which only version 9 parses the delay fields itself, and only when field 8
		// matches deviceVersion: "usb" for "fox_usb", "foxlight" for "fox_light". Every other
		// version, including 1, 2 and 5, goes through MiniUtil.getNearTime.
		try {

			String resultStrTemp = resultStr;

			String[] timerList = null;
			allTimerLength = 0;
			DeviceInfoModel deviceInfoModel = new DeviceInfoModel();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			Date curTime = new Date(System.currentTimeMillis());

			String[] resultArray = resultStr.split("%");
			resultStr = resultArray[3];

			if (isLan)
				resultStrTemp = resultStrTemp.replace("wan_phone", "lan_phone");

			String[] timerStrArray = null;
			int timerCount;


			// Counted or single-segment form, under the same size rules as getSmart2Info.
			if (resultStrTemp.startsWith("wan") && resultStrTemp.contains("check#")) {
				String[] tempResultArray = resultStr.split("\\|");
				String[] check = tempResultArray[0].split("#");
				timerCount = Integer.parseInt(check[1]);
				timerStrArray = new String[timerCount];
				for (int i = 1; i < tempResultArray.length; i++) {
					timerStrArray[i - 1] = "alart#" + tempResultArray[i];
				}
			} else {
				String[] tempResultArray = resultStr.split("\\|");
				timerStrArray = new String[1];
				for (int i = 0; i < tempResultArray.length; i++) {
					timerStrArray[i] = "" + tempResultArray[i];
				}
				timerCount = 1;
			}

			timerList = new String[timerCount];

			String delayTime = "";


			for (int i = 0; i < timerStrArray.length; i++) {

				String[] oneTimer = timerStrArray[i].split("#");

				// Each segment must have a field 1: without one the read here throws and is only
				// printed, then the read in the 1023 test throws again outside this try and the
				// method returns null.
				try {
					if (Integer.parseInt(oneTimer[1]) > 2000) {
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 1023是延时
				if (oneTimer[1].equals("1023")) {

					// 非网站版智能插座
					if (deviceModel.getVersion() == 9) {

						// 非网站版专用

						
						if( ("fox_usb".equals(deviceVersion) && "usb".equals(oneTimer[8])) || ("fox_light".equals(deviceVersion) && "foxlight".equals(oneTimer[8])) ){
							
							// 如果开-延时不是无，就显示开-延时
							if (oneTimer[2].equals("y")) {
								// Reached only when field 8 matched the device kind; a mismatched
								// delay segment leaves delayTime as it was. Fields 2 to 6 have the
								// same meaning as in getSmart2Info, with the open part taking
								// precedence.
								if (oneTimer[4].equals("y")) {
									delayTime = oneTimer[3] + "----y";
									deviceInfoModel.setShowMiniDelay("y");
								} else if (oneTimer[6].equals("y")) {
									delayTime = oneTimer[5] + "----n";
									deviceInfoModel.setShowMiniDelay("y");
								}

							}

						}

					} else {

						// 添加mini延时功能
						DelayModel delayModel = MiniUtil
								.getNearTime(timerStrArray[i]);

						// 开延时大于关延时，代表关是下次
						if (delayModel.getDelayOpenLongTime() > delayModel
								.getDelayCloseLongTime()) {
							// Same overwrite order as getSmart2Info; the later tests can replace
							// this value.
							delayTime = delayModel.getDelayCloseRealTime()
									+ "----n";
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						} else {
							delayTime = delayModel.getDelayOpenRealTime()
									+ "----y";
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						}

						// 开延时为0，代表没有开延时，下次是关
						if (delayModel.getDelayOpenLongTime() == 0) {
							delayTime = delayModel.getDelayCloseRealTime()
									+ "----n";
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						}

						// 关延时为0，代表没有关延时，下次是开
						if (delayModel.getDelayCloseLongTime() == 0) {
							delayTime = delayModel.getDelayOpenRealTime()
									+ "----y";
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						}

						// 开关都为0，代表没有延时，不显示延时
						if (delayModel.getDelayOpenLongTime() == 0
								&& delayModel.getDelayCloseLongTime() == 0) {
							// 设置为不显示mini延时
							deviceInfoModel.setShowMiniDelay("n");
							delayTime = "";
						} else {
							// 设置为显示mini延时
							deviceInfoModel.setShowMiniDelay("y");
						}

						// 延时无效
						if (delayModel.getDelayState() == null || !"y".equals(delayModel.getDelayState())) {
							// 设置为不显示mini延时
							deviceInfoModel.setShowMiniDelay("n");
							// Marker for an invalid delay; the past-time check keeps it.
							delayTime = "allen_close";
						}


						deviceInfoModel.setMiniDelayStr(timerStrArray[i]);
					}

				} else {

					timerList[i] = timerStrArray[i];

				}
			}

			String curdateTimeStr = dateFormat.format(curTime);

			deviceInfoModel.setDeviceTime(curdateTimeStr);

			// 硬件版本号
			deviceInfoModel.setHardV("");
			// 软件版本号
			deviceInfoModel.setSoftV("");
			deviceInfoModel.setTimerList(timerList);

			// 比较现在与下次的时间，如果小于0，就不显示延时时间了
			if (delayTime.compareTo(curdateTimeStr) < 0) {
				delayTime = "";
			}
			deviceInfoModel.setDelayTime(delayTime);
			deviceInfoModel.setTimerListLength(timerCount);

			deviceInfoModel.setBrState("");

			return deviceInfoModel;

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}

	}

	
	/**
	 * Parses a reply for one output of a multi-output device, chosen by websiteInterfaceChoice
	 * (relay1 to relay4, usb1, usb2). Timer numbers are kept only inside that output's range for
	 * the device version: e.g. version 7 relay2 accepts 334 to 666, version 8 relay2 accepts 234
	 * to 466, and usb1 accepts 1334 to 1666 on any version. Delay records always go through
	 * MiniUtil.getNearTime. A choice that matches no branch, or a relay the version does not cover
	 * (relay4 needs version 8), keeps nothing and yields an empty list with no delay.
	 */
	public static DeviceInfoModel getSmart2Info(Context context, String resultStr, String show_timer, String flag_phone, 
			String slot, boolean isLan, DeviceModel deviceModel,String websiteInterfaceChoice) {

		try {
			String resultStrTemp = resultStr;
			allTimerLength = 0;
			DeviceInfoModel deviceInfoModel = new DeviceInfoModel();
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			Date curTime = new Date(System.currentTimeMillis());

			String[] resultArray = resultStr.split("%");
			resultStr = resultArray[3];

			if (isLan)
				resultStrTemp = resultStrTemp.replace("wan_phone", "lan_phone");

			String[] timerStrArray = null;
			int timerCount;

			if (resultStrTemp.startsWith("wan") && resultStrTemp.contains("check#")) {
				String[] tempResultArray = resultStr.split("\\|");
				String[] check = tempResultArray[0].split("#");
				timerCount = Integer.parseInt(check[1]);
				timerStrArray = new String[timerCount];
				for (int i = 1; i < tempResultArray.length; i++) {
					// Counts every segment after the header, matched or not; e.g. "check#3|a|b|c"
					// leaves allTimerLength at 3.
					allTimerLength++;
					// Here the timer number is the segment's first field, because the "alart#"
					// prefix is only added on a match. A non-numeric first field throws and the
					// method returns null.
					int timerInt = Integer.parseInt(tempResultArray[i].split("#")[0]);
					// 按接口筛选定时编号
					if ("relay1".equals(websiteInterfaceChoice)) {
					
						if (deviceModel.getVersion() == 7) {
							
							// Besides its range, relay1 owns 1023 and 1025; the other outputs use
							// the same numbers raised by 100 per output (1123/1125, 1223/1225,
							// 1323/1325), and the USB outputs use 1027/1029 and 1127/1129.
							if( (timerInt >= 0 && timerInt <= 333) || timerInt == 1023  || timerInt == 1025 ){
							
								// A segment that does not match leaves its slot null, and the main
								// loop skips null slots.
								timerStrArray[i - 1] = "alart#" + tempResultArray[i];
							}
							
						}else if (deviceModel.getVersion() == 8) {

							if( (timerInt >= 0 && timerInt <= 233) || timerInt == 1023  || timerInt == 1025 ){
								
								timerStrArray[i - 1] = "alart#" + tempResultArray[i];
								
							}
						
						}
					}else if ("relay2".equals(websiteInterfaceChoice)) {
						
						if (deviceModel.getVersion() == 7) {

							if( (timerInt > 333 && timerInt <= 666) || timerInt == 1123   || timerInt == 1125 ){
							
								timerStrArray[i - 1] = "alart#" + tempResultArray[i];
								
							}
						
						}else if (deviceModel.getVersion() == 8) {

							if( (timerInt > 233 && timerInt <= 466) || timerInt == 1123  || timerInt == 1125 ){
								
								timerStrArray[i - 1] = "alart#" + tempResultArray[i];
								
							}
							
						}
					}else if ("relay3".equals(websiteInterfaceChoice)) {

						if (deviceModel.getVersion() == 7) {

							if( (timerInt > 666 && timerInt <= 999) || timerInt == 1223  || timerInt == 1225 ){
							
								timerStrArray[i - 1] = "alart#" + tempResultArray[i];
								
							}
						
						}else if (deviceModel.getVersion() == 8) {

							if( (timerInt > 466 && timerInt <= 699) || timerInt == 1223   || timerInt == 1225 ){
								
								timerStrArray[i - 1] = "alart#" + tempResultArray[i];
								
							}
							
						}
					}else if ("relay4".equals(websiteInterfaceChoice)) {

						if (deviceModel.getVersion() == 8) {

							if( (timerInt > 699 && timerInt <= 999) || timerInt == 1323  || timerInt == 1325 ){
								
								timerStrArray[i - 1] = "alart#" + tempResultArray[i];
								
							}
							
						}
					}else if ("usb1".equals(websiteInterfaceChoice)) {

						// USB ranges do not depend on the device version.
						if( (timerInt > 1333 && timerInt <= 1666) || timerInt == 1027  || timerInt == 1029 ){
							
							timerStrArray[i - 1] = "alart#" + tempResultArray[i];
							
						}
						
						
					}else if ("usb2".equals(websiteInterfaceChoice)) {
						
						if( (timerInt > 1666 && timerInt <= 1999) || timerInt == 1127  || timerInt == 1129 ){
							
							timerStrArray[i - 1] = "alart#" + tempResultArray[i];
							
						}
						
						
					}
					
				}
			} else {
				String[] tempResultArray = resultStr.split("\\|");
				// One slot per segment; segments that do not match the filter stay null.
				timerStrArray = new String[tempResultArray.length];
				for (int i = 0; i < tempResultArray.length; i++) {
					allTimerLength++;
					// In this form the number is field 1; a segment without a numeric field 1 ends
					// the method with null.
					int timerInt = Integer.parseInt(tempResultArray[i].split("#")[1]);
					// 按接口筛选定时编号
					if ("relay1".equals(websiteInterfaceChoice)) {
						
						if (deviceModel.getVersion() == 7) {

							// Only the delay number itself (1023 and its per-output siblings)
							// passes here; the 1025-family numbers are accepted only in the
							// counted form.
							if( (timerInt >= 0 && timerInt <= 333) || timerInt == 1023 ){
								
								timerStrArray[i] = "" + tempResultArray[i];
								
							}
							
						}else if (deviceModel.getVersion() == 8) {

							if( (timerInt >= 0 && timerInt <= 233) || timerInt == 1023  ){
								
								timerStrArray[i] = "" + tempResultArray[i];
								
							}
							
						}
					}else if ("relay2".equals(websiteInterfaceChoice)) {
						
						if (deviceModel.getVersion() == 7) {

							if( (timerInt > 333 && timerInt <= 666) || timerInt == 1123  ){
								
								timerStrArray[i] = "" + tempResultArray[i];
								
							}
							
						}else if (deviceModel.getVersion() == 8) {

							if( (timerInt > 233 && timerInt <= 466) || timerInt == 1123  ){
								
								timerStrArray[i] = "" + tempResultArray[i];
								
							}
							
						}
					}else if ("relay3".equals(websiteInterfaceChoice)) {
						
						if (deviceModel.getVersion() == 7) {

							if( (timerInt > 666 && timerInt <= 999) || timerInt == 1223  ){
								
								timerStrArray[i] = "" + tempResultArray[i];
								
							}
							
						}else if (deviceModel.getVersion() == 8) {

							if( (timerInt > 466 && timerInt <= 699) || timerInt == 1223  ){
								
								timerStrArray[i] = "" + tempResultArray[i];
								
							}
							
						}
					}else if ("relay4".equals(websiteInterfaceChoice)) {

						if (deviceModel.getVersion() == 8) {

							if( (timerInt > 699 && timerInt <= 999) || timerInt == 1323  ){
								
								timerStrArray[i] = "" + tempResultArray[i];
								
							}
							
						}
					}else if ("usb1".equals(websiteInterfaceChoice)) {

						if( (timerInt > 1333 && timerInt <= 1666) || timerInt == 1027  ){
							
							timerStrArray[i] = "" + tempResultArray[i];
							
						}
						
						
					}else if ("usb2".equals(websiteInterfaceChoice)) {

						if( (timerInt > 1666 && timerInt <= 1999) || timerInt == 1127  ){
							
							timerStrArray[i] = "" + tempResultArray[i];
							
						}
							
					}
				}
				// Unlike the other parsers, the single-segment form here counts every segment, so
				// timerList has the same length as timerStrArray.
				timerCount = tempResultArray.length;
			}

			String[] timerList = new String[timerCount];

			String delayTime = "";
			for (int i = 0; i < timerStrArray.length; i++) {

				// 如果一个元素为空，就不做任何的操作
				if (timerStrArray[i] == null || "".equals(timerStrArray[i])) {
					continue;
				}

				String[] oneTimer = timerStrArray[i].split("#");

				try {
					if (Integer.parseInt(oneTimer[1]) > 2000) {
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 1023、1123、1223、1323、1027、1127是延时
				if (oneTimer[1].equals("1023") || oneTimer[1].equals("1123") || oneTimer[1].equals("1223") || oneTimer[1].equals("1323") || oneTimer[1].equals("1027") || oneTimer[1].equals("1127") ) {
					// Each delay number belongs to one output: 1023 relay1, 1123 relay2, 1223
					// relay3, 1323 relay4, 1027 usb1, 1127 usb2. A delay for any other output is
					// skipped so it cannot overwrite this output's delay.
					int interGer = Integer.parseInt(timerStrArray[i].split("#")[1]);
					// 只处理当前接口的延时
					if(interGer == 1023 && !websiteInterfaceChoice.equals("relay1")){
						continue;
					}else if(interGer == 1123 && !websiteInterfaceChoice.equals("relay2")){
						continue;
					}else if(interGer == 1223 && !websiteInterfaceChoice.equals("relay3")){
						continue;
					}else if(interGer == 1323 && !websiteInterfaceChoice.equals("relay4")){
						continue;
					}else if(interGer == 1027 && !websiteInterfaceChoice.equals("usb1")){
						continue;
					}else if(interGer == 1127 && !websiteInterfaceChoice.equals("usb2")){
						continue;
					}

							// 添加mini延时功能
							DelayModel delayModel = MiniUtil
									.getNearTime(timerStrArray[i]);

							// 开延时大于关延时，代表关是下次
							if (delayModel.getDelayOpenLongTime() > delayModel
									.getDelayCloseLongTime()) {
								// Same overwrite order as the other parsers: zero means absent,
								// the nearer non-zero time wins, and the tests below may replace
								// this value.
								delayTime = delayModel.getDelayCloseRealTime()
										+ "----n";
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							} else {
								delayTime = delayModel.getDelayOpenRealTime()
										+ "----y";
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							}

							// 开延时为0，代表没有开延时，下次是关
							if (delayModel.getDelayOpenLongTime() == 0) {
								delayTime = delayModel.getDelayCloseRealTime()
										+ "----n";
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							}

							// 关延时为0，代表没有关延时，下次是开
							if (delayModel.getDelayCloseLongTime() == 0) {
								delayTime = delayModel.getDelayOpenRealTime()
										+ "----y";
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							}

							// 开关都为0，代表没有延时，不显示延时
							if (delayModel.getDelayOpenLongTime() == 0
									&& delayModel.getDelayCloseLongTime() == 0) {
								// 设置为不显示mini延时
								deviceInfoModel.setShowMiniDelay("n");
								delayTime = "";
							} else {
								// 设置为显示mini延时
								deviceInfoModel.setShowMiniDelay("y");
							}
							
							// 延时无效
							if (delayModel.getDelayState() == null || !"y".equals(delayModel.getDelayState())) {
								// 设置为不显示mini延时
								deviceInfoModel.setShowMiniDelay("n");
								// Invalid state replaces any time with the marker, which the
								// past-time check keeps.
								delayTime = "allen_close";
							}

							deviceInfoModel.setMiniDelayStr(timerStrArray[i]);

				} else {

					// Ordinary timers, including 1025-family numbers admitted by the counted form,
					// keep their segment index.
					timerList[i] = timerStrArray[i];

				}
			}

			String curdateTimeStr = dateFormat.format(curTime);

			deviceInfoModel.setDeviceTime(curdateTimeStr);

			// 硬件版本号
			deviceInfoModel.setHardV("");
			// 软件版本号
			deviceInfoModel.setSoftV("");
			deviceInfoModel.setTimerList(timerList);

			// 比较现在与下次的时间，如果小于0，就不显示延时时间了
			if (delayTime.compareTo(curdateTimeStr) < 0) {
				delayTime = "";
			}
			deviceInfoModel.setDelayTime(delayTime);
			// Header count, or the total segment count in the single-segment form, no matter how
			// many segments passed the filter.
			deviceInfoModel.setTimerListLength(timerCount);

			deviceInfoModel.setBrState("");

			return deviceInfoModel;

		} catch (Exception e) {

			e.printStackTrace();

			return null;

		}
	}


}
