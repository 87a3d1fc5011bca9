/*
 * Computes countdowns for a repeating open/close delay schedule carried in a '#'-separated
 * message, and formats durations and repeat choices as display text. Each schedule method splits
 * the message, reads the enable flags, the open and close minutes and a 'repeat,start' pair, and
 * for a repeat of 9999 first moves the start forward by whole cycles toward now. It then steps
 * through candidate times from the start and records, in a new DelayModel, the milliseconds until
 * the first one still in the future. Both public entry points hand schedules with open and close
 * both enabled to private methods that re-parse the message themselves. compare_date supplies
 * every millisecond difference used in these tests.
 */
package com.brilavel.smartplugcronus.util;

import android.content.Context;

import com.brilavel.smartplugcronus.model.DelayModel;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds only static methods with no shared state; each call builds its own formatter, calendar and
 * model.
 */
public class MiniUtil {
	/**
	 * Expects the fields after splitting on '#' at indexes 2 to 7: index 2 is the overall flag, 3
	 * and 5 are the open and close minutes, 4 and 6 are their 'y' flags, and 7 is a
	 * 'repeat,yyyy-MM-dd-HH:mm:ss' pair. A parse or index failure is printed, and the partly
	 * filled model is returned, so the caller sees only the fields set before the failure.
	 */
	public static DelayModel getDelayInfo(Context context, String msg, boolean needAdd) {
		DelayModel dm = new DelayModel();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

			Calendar cal = Calendar.getInstance();
			Date nowData = new Date();

			String[] details = msg.split("#");

			int repeat = Integer.parseInt(details[7].split(",")[0]);
			int setRepeat = 0;
			setRepeat = repeat;
			// Set early so that a later failure still leaves the raw repeat value in the model.
			dm.setDelayRepeat(repeat + "");
			String allEn = details[2];
			String openEn = details[4];
			String closeEn = details[6];
			String openTime = details[3];
			String closeTime = details[5];
			int opentime = Integer.parseInt(openTime);
			int closetime = Integer.parseInt(closeTime);
			String setTime = details[7].split(",")[1];
			Date setDate = sdf.parse(setTime);
			// For 9999 the start moves forward by one fewer than the whole cycles elapsed.
			// Example: open 10 and close 20 both enabled, 95 minutes since the start: 95 / 30
			// rounds down to 3, so the start moves 30 × 2 = 60 minutes. A cycle length of 0 makes
			// the division throw, which ends the method through the catch.
			if (repeat == 9999) {
				long compareTime = compare_date(new Date(), sdf.parse(setTime));
				BigDecimal b1 = new BigDecimal(compareTime / 60000);// 时间差
				BigDecimal b2 = null;
				BigDecimal b3 = null;
				// Only the first matching branch runs. With neither flag 'y', cal was never set
				// from setDate and still holds the moment of getInstance, so the start becomes the
				// current time.
				if ("y".equals(openEn) && "y".equals(closeEn)) {
					b2 = new BigDecimal(opentime+ closetime);
					// 轮回次数
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, (opentime + closetime)* (b3.intValue() -1));

				} else if ("y".equals(openEn)) {
					b2 = new BigDecimal(opentime);
					// 轮回次数
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE,
							(b3.intValue() - 1) * opentime);
				} else if ("y".equals(closeEn)) {
					b2 = new BigDecimal(closetime);
					// 轮回次数
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, (b3.intValue() - 1)* closetime);
				}
				// setTime and setDate both move here, and the loops below count from setDate.
				setTime = sdf.format(cal.getTime());
				setDate = sdf.parse(setTime);
			}
			dm.setDelayState(allEn);
			dm.setDelayOpenState(openEn);
			dm.setDelayCloseState(closeEn);
			// 开和关都启用且不需累加时交给 getDelayInfo(context, msg) 处理
			if (needAdd || !("y".equals(openEn) && "y".equals(closeEn))) {
				// 如果重复大于一次则减去一次
				if (repeat > 1) {
					repeat = repeat - 1;
				}
				// Open candidates are start + openTime × (i + 1) for i from 0 to repeat, and the
				// first one strictly after now sets the countdown. Example: start 12:00, openTime
				// 10, now 12:15: i = 0 gives 12:10, which has passed; i = 1 gives 12:20, so the
				// countdown is 300000 ms and tempTimeI is 1.
				if ("y".equals(openEn)) {
					String hasOpenTime = "false";
					int tempTimeI = 0;
					for (int i = 0; i <= repeat; i++) {
						cal.setTime(setDate);
						cal.add(Calendar.MINUTE, Integer.parseInt(openTime)	* (i + 1));
						Date setOpenDate = cal.getTime();
						long openCompareTime = compare_date(setOpenDate, nowData);
						if (openCompareTime > 0) {
							tempTimeI = i;
							dm.setDelayOpenLongTime(openCompareTime);
							hasOpenTime = "nowDo";
							break;
						}
					}
					dm.setDelayHasOpenTimeState(hasOpenTime);
					// 9999 is written back as is because repeat was reduced to 9998 above.
					if (setRepeat == 9999) {
						dm.setDelayRepeat(9999 + "");
					} else {

						// With repeat 3 reduced to 2 and index 1 this gives 2. If no candidate
						// lies ahead, the index stays 0 and the result is repeat + 1.
						dm.setDelayRepeat(repeat - tempTimeI + 1 + "");
					}

				} else if ("y".equals(closeEn)) {
					// Runs only when open is not 'y'. It repeats the search in steps of closeTime
					// and records the close countdown instead.
					int tempTimeI = 0;
					String hasCloseTime = "false";
					for (int i = tempTimeI; i <= repeat; i++) {
						cal.setTime(setDate);
						cal.add(Calendar.MINUTE, Integer.parseInt(closeTime)* (i + 1));
						Date setCloseDate = cal.getTime();
						long compareTime = compare_date(setCloseDate, nowData);
						if (compareTime > 0) {
							dm.setDelayCloseLongTime(compareTime);
							hasCloseTime = "nowDo";
							tempTimeI = i;
							break;
						}
					}
					dm.setDelayHasCloseTimeState(hasCloseTime);
					if (setRepeat == 9999) {
						dm.setDelayRepeat(9999 + "");
					} else {
						dm.setDelayRepeat(repeat - tempTimeI + 1 + "");
					}

				}
			} else {
				// The overload re-parses msg, so the start shift and the model built above are
				// discarded.
				dm = getDelayInfo(context, msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dm;
	}

	/*
	 * 开和关都启用时，计算最近的开启和关闭时间
	 */
	private static DelayModel getNearDelay(String msg) {
		// Unlike the other schedule methods, the 9999 shift here uses the full count of elapsed
		// cycles. It moves only setTime, and setDate is re-parsed from setTime before each search.
		DelayModel dm = new DelayModel();
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

			int tempTimeI = 0;// 临时存放次数
			int subTime = 0;// 时间差

			String[] details = msg.split("#");

			int repeat = Integer.parseInt(details[7].split(",")[0]);
			int setRepeat = 0;
			setRepeat = repeat;
			dm.setDelayRepeat(repeat + "");
			String allEn = details[2];
			String openEn = details[4];
			String closeEn = details[6];
			String openTime = details[3];
			String closeTime = details[5];
			String setTime = details[7].split(",")[1];
			Date setDate = sdf.parse(setTime);
			dm.setDelayState(allEn);
			dm.setDelayOpenState(openEn);
			dm.setDelayCloseState(closeEn);
			Calendar cal = Calendar.getInstance();
			int opentime = Integer.parseInt(openTime);
			int closetime = Integer.parseInt(closeTime);
			if (repeat == 9999) {
				long compareTime = MiniUtil.compare_date(new Date(),
						sdf.parse(setTime));
				BigDecimal b1 = new BigDecimal(compareTime / 1000 / 60);// 时间差
				BigDecimal b2 = null;
				BigDecimal b3 = null;// 轮回次数
				if ("y".equals(openEn) && "y".equals(closeEn)) {
					b2 = new BigDecimal(opentime + closetime);
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, (opentime + closetime)
							* (b3.intValue()));
				} else if ("y".equals(openEn)) {
					b2 = new BigDecimal(opentime);
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, b3.intValue() * (opentime));
				} else if ("y".equals(closeEn)) {
					b2 = new BigDecimal(closetime);
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, b3.intValue() * (closetime));
				}
				setTime = sdf.format(cal.getTime());
			}

			if (repeat > 1) {
				repeat = repeat - 1;
			}
			// 开启时间小于关闭时间则先取关闭时间
			if (opentime < closetime) {
				// When close is the longer time, close candidates are start + closeTime × (i + 1).
				// For the found index t, the open candidate works out to start + closeTime × t +
				// openTime. Example: open 10, close 30, t = 2: close at +90 minutes, open at +20 ×
				// 2 + 10 × 3 = +70 minutes.
				subTime = closetime - opentime;
				Date nowData = new Date();

				setDate = sdf.parse(setTime);
				// 遍历所有循环关闭时间
				for (int i = tempTimeI; i <= repeat; i++) {
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, Integer.parseInt(closeTime)
							* (i + 1));
					Date setCloseDate = cal.getTime();
					long compareTime = compare_date(setCloseDate, nowData);

					if (compareTime > 0) {
						tempTimeI = i;
						dm.setDelayCloseLongTime(compareTime);
						dm.setDelayCloseRealTime(sdf.format(setCloseDate));

						break;
					}
				}
				// 比较开启时间
				setDate = sdf.parse(setTime);
				cal.setTime(setDate);
				// Without close 'y' the subTime term is skipped, and the open candidate is start +
				// openTime × (t + 1).
				if ("y".equals(closeEn)) {
					cal.add(Calendar.MINUTE, subTime * (tempTimeI));
				}
				cal.add(Calendar.MINUTE, Integer.parseInt(openTime)
						* (tempTimeI + 1));

				Date setOpenDate = cal.getTime();
				long openCompareTime = compare_date(setOpenDate, nowData);

				// The open fields stay unset when that open time has already passed, which leaves
				// only the close countdown.
				if (openCompareTime > 0) {
					dm.setDelayOpenLongTime(openCompareTime);
					dm.setDelayOpenRealTime(sdf.format(setOpenDate));
				}
				if (setRepeat == 9999) {
					dm.setDelayRepeat("9999");
				} else {

					dm.setDelayRepeat(repeat - tempTimeI + 1 + "");
				}

			} else {// 否则先取打开时间
				// Mirror case for open at least as long as close, including equal times where
				// subTime is 0. Open candidates step by openTime, and the close candidate is start
				// + openTime × t + closeTime.
				subTime = opentime - closetime;
				Date nowData = new Date();

				setDate = sdf.parse(setTime);
				// 遍历所有循环打开时间
				for (int i = tempTimeI; i <= repeat; i++) {
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, Integer.parseInt(openTime)
							* (i + 1));
					Date setOpenDate = cal.getTime();
					long openCompareTime = compare_date(setOpenDate, nowData);
					if (openCompareTime > 0) {
						tempTimeI = i;
						dm.setDelayOpenLongTime(openCompareTime);
						dm.setDelayOpenRealTime(sdf.format(setOpenDate));
						break;
					}
				}
				// 比较关闭时间
				setDate = sdf.parse(setTime);
				cal.setTime(setDate);
				if ("y".equals(openEn)) {
					cal.add(Calendar.MINUTE, subTime * (tempTimeI));
				}
				cal.add(Calendar.MINUTE, Integer.parseInt(closeTime)
						* (tempTimeI + 1));

				Date setCloseDate = cal.getTime();
				long compareTime = compare_date(setCloseDate, nowData);

				if (compareTime > 0) {
					dm.setDelayCloseLongTime(compareTime);
					dm.setDelayCloseRealTime(sdf.format(setCloseDate));
				}
				if (setRepeat == 9999) {
					dm.setDelayRepeat("9999");
				} else {

					dm.setDelayRepeat(repeat - tempTimeI + 1 + "");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dm;
	}

	/**
	 * Reached only from the public overload, when both flags are 'y' and needAdd is false. Besides
	 * the countdowns it labels each side: "nowDo" for the next event, "waitDo" for the one that
	 * follows it, and "finishDo" when the shorter side's time in the current cycle has passed.
	 */
	private static DelayModel getDelayInfo(Context context, String msg) {
		DelayModel dm = new DelayModel();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

			Calendar cal = Calendar.getInstance();
			Date nowData = new Date();

			String[] details = msg.split("#");

			int repeat = Integer.parseInt(details[7].split(",")[0]);
			int setRepeat = 0;
			setRepeat = repeat;
			dm.setDelayRepeat(repeat + "");
			String allEn = details[2];
			String openEn = details[4];
			String closeEn = details[6];
			String openTime = details[3];
			String closeTime = details[5];
			String setTime = details[7].split(",")[1];
			Date setDate = sdf.parse(setTime);
			int opentime = Integer.parseInt(openTime);
			int closetime = Integer.parseInt(closeTime);
			if (repeat == 9999) {
				long compareTime = compare_date(new Date(), sdf.parse(setTime));
				// As in the other methods, elapsed milliseconds are truncated to whole minutes
				// before the cycle count is taken.
				BigDecimal b1 = new BigDecimal(compareTime / 60000);
				BigDecimal b2 = null;
				BigDecimal b3 = null;
				if ("y".equals(openEn) && "y".equals(closeEn)) {
					b2 = new BigDecimal(opentime + closetime);
					// 轮回次数
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);

				} else if ("y".equals(openEn)) {
					b2 = new BigDecimal(opentime);
					// 轮回次数
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
				} else if ("y".equals(closeEn)) {
					b2 = new BigDecimal(closetime);
					// 轮回次数
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
				}
				// Example: open 10 and close 20, 95 minutes elapsed: b3 is 95 / 30 = 3, so the
				// start moves 20 × (3 − 2) = 20 minutes.
				cal.setTime(setDate);
				// The shift moves by whole cycles of the longer time, the step of the searches
				// below, and subtracts 2. If neither flag is "y", b3 is null and the exception is
				// swallowed.
				cal.add(Calendar.MINUTE, Math.max(opentime, closetime)
						* (b3.intValue() - 2));
				setTime = sdf.format(cal.getTime());
				setDate = sdf.parse(setTime);
			}
			dm.setDelayState(allEn);
			dm.setDelayOpenState(openEn);
			dm.setDelayCloseState(closeEn);

			// 如果重复大于一次则减去一次
			if (repeat > 1) {
				repeat = repeat - 1;
			}
			// When close is longer, the first future close candidate sets the close countdown and
			// the index t. The open candidate then lies at start + closeTime × t + openTime.
			if (opentime < closetime) {
				int subTime = closetime - opentime;
				String hasCloseTime = "false";
				int tempTimeI = 0;
				for (int i = 0; i <= repeat; i++) {
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, Integer.parseInt(closeTime)
							* (i + 1));
					Date setCloseDate = cal.getTime();
					long compareTime = compare_date(setCloseDate, nowData);
					if (compareTime > 0) {

						tempTimeI = i;
						dm.setDelayCloseLongTime(compareTime);
						hasCloseTime = "nowDo";
						break;
					}
				}
				// Stays "false" when no close candidate lies ahead. The open candidate is then
				// still built from index 0.
				dm.setDelayHasCloseTimeState(hasCloseTime);
				cal.setTime(setDate);
				if ("y".equals(closeEn)) {
					cal.add(Calendar.MINUTE, subTime * (tempTimeI));
				}
				cal.add(Calendar.MINUTE, Integer.parseInt(openTime)
						* (tempTimeI + 1));
				Date setOpenDate = cal.getTime();
				long openCompareTime = compare_date(setOpenDate, nowData);
				String hasOpenTime;
				// If that open is still ahead, it becomes the next event. The close then waits
				// subTime minutes after it, the gap between the two candidates, and this replaces
				// the close countdown found above. Example: open 10 and close 30 give 1200000 ms.
				if (openCompareTime > 0) {
					dm.setDelayOpenLongTime(openCompareTime);
					hasOpenTime = "nowDo";
					hasCloseTime = "waitDo";
					dm.setDelayHasCloseTimeState(hasCloseTime);
					dm.setDelayCloseLongTime(subTime * 60 * 1000);
				} else {
					// The open time in this cycle has passed. The open countdown becomes a full
					// openTime in ms, and the close state and countdown from the search are kept.
					hasOpenTime = "finishDo";
					dm.setDelayOpenLongTime(Integer.parseInt(openTime) * 60
							* 1000);
				}
				dm.setDelayHasOpenTimeState(hasOpenTime);

				if (setRepeat == 9999) {
					dm.setDelayRepeat("9999");
				} else {

					dm.setDelayRepeat(repeat - tempTimeI + 1 + "");
				}

			} else {// 否则先取打开时间
				// Mirror case for open at least as long as close. Open candidates step by
				// openTime, and when the close candidate is still ahead, the open waits subTime
				// minutes after it.
				int subTime = opentime - closetime;
				String hasOpenTime = "false";
				int tempTimeI = 0;

				for (int i = 0; i <= repeat; i++) {
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, Integer.parseInt(openTime)
							* (i + 1));
					Date setOpenDate = cal.getTime();
					long openCompareTime = compare_date(setOpenDate, nowData);
					if (openCompareTime > 0) {
						tempTimeI = i;
						dm.setDelayOpenLongTime(openCompareTime);
						hasOpenTime = "nowDo";
						break;
					}
				}
				dm.setDelayHasOpenTimeState(hasOpenTime);

				cal.setTime(setDate);
				if ("y".equals(openEn)) {
					cal.add(Calendar.MINUTE, subTime * (tempTimeI));
				}
				cal.add(Calendar.MINUTE, Integer.parseInt(closeTime)
						* (tempTimeI + 1));

				Date setCloseDate = cal.getTime();
				long compareTime = compare_date(setCloseDate, nowData);
				String hasCloseTime;
				if (compareTime > 0) {
					dm.setDelayCloseLongTime(compareTime);
					hasCloseTime = "nowDo";
					hasOpenTime = "waitDo";
					dm.setDelayHasOpenTimeState(hasOpenTime);
					dm.setDelayOpenLongTime(subTime * 60 * 1000);
				} else {
					hasCloseTime = "finishDo";
					dm.setDelayCloseLongTime(Integer.parseInt(closeTime) * 60
							* 1000);
				}
				dm.setDelayHasCloseTimeState(hasCloseTime);
				if (setRepeat == 9999) {
					dm.setDelayRepeat("9999");
				} else {

					dm.setDelayRepeat(repeat - tempTimeI + 1 + "");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return dm;
	}

	/**
	 * Finds the next open or close moment and returns both its countdown and its formatted time.
	 * Schedules with both flags 'y' go to getNearDelay, which re-parses msg, so the 9999 shift
	 * computed here is used only on the single-flag path. On that path the result is always stored
	 * in the close fields, whether the moment found is an open or a close.
	 */
	public static DelayModel getNearTime(String msg) {
		DelayModel dm = new DelayModel();
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

			Calendar cal = Calendar.getInstance();

			String[] details = msg.split("#");

			int repeat = Integer.parseInt(details[7].split(",")[0]);
			dm.setDelayRepeat(repeat + "");
			String allEn = details[2];
			String openEn = details[4];
			String closeEn = details[6];
			String openTime = details[3];
			String closeTime = details[5];
			String setTime = details[7].split(",")[1];
			Date setDate = sdf.parse(setTime);
			dm.setDelayState(allEn);
			dm.setDelayOpenState(openEn);
			dm.setDelayCloseState(closeEn);

			int opentime = Integer.parseInt(openTime);
			int closetime = Integer.parseInt(closeTime);
			if (repeat == 9999) {
				long compareTime = MiniUtil.compare_date(new Date(),
						sdf.parse(setTime));
				BigDecimal b1 = new BigDecimal(compareTime / 60000);// 时间差
				BigDecimal b2 = null;
				BigDecimal b3 = null;// 轮回次数
				if ("y".equals(openEn) && "y".equals(closeEn)) {
					b2 = new BigDecimal(opentime + closetime);
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, (opentime + closetime)
							* (b3.intValue() - 1));
				} else if ("y".equals(openEn)) {
					b2 = new BigDecimal(opentime);
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, (b3.intValue() - 1) * (opentime));
				} else if ("y".equals(closeEn)) {
					b2 = new BigDecimal(closetime);
					b3 = b1.divide(b2, 0, BigDecimal.ROUND_DOWN);
					cal.setTime(setDate);
					cal.add(Calendar.MINUTE, (b3.intValue() - 1) * (closetime));
				}
				setTime = sdf.format(cal.getTime());
			}

			if ("y".equals(openEn) && "y".equals(closeEn)) {
				dm = getNearDelay(msg);
			} else {
				// 如果重复大于一次则减去一次
				if (repeat > 1) {
					repeat = repeat - 1;
				}
				Date nowData = new Date();

				setDate = sdf.parse(setTime);

				// Only the enabled side's minutes are added, so each pass tests start + minutes ×
				// (i + 1). With only close 'y', the unshifted start is tested first on every pass.
				// With only open 'y', the second test repeats the first. With neither flag, both
				// tests use the start itself.
				for (int i = 0; i <= repeat; i++) {
					cal.setTime(setDate);

					if ("y".equals(openEn))
						cal.add(Calendar.MINUTE, Integer.parseInt(openTime)
								* (i + 1));

					Date setOpenDate = cal.getTime();
					long compareTime = compare_date(setOpenDate, nowData);

					if (compareTime > 0) {

						dm.setDelayCloseLongTime(compareTime);
						dm.setDelayCloseRealTime(sdf.format(setOpenDate));
						break;
					}
					if ("y".equals(closeEn))
						cal.add(Calendar.MINUTE, Integer.parseInt(closeTime)
								* (i + 1));
					Date setCloseDate = cal.getTime();
					long compareCloseTime = compare_date(setCloseDate, nowData);

					if (compareCloseTime > 0) {

						dm.setDelayCloseLongTime(compareCloseTime);
						dm.setDelayCloseRealTime(sdf.format(setCloseDate));
						break;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dm;
	}

	/**
	 * Returns dt1 minus dt2 in milliseconds, which is positive when dt1 is later, so the callers'
	 * "> 0" tests mean strictly in the future. A null argument throws inside the try, and 0 is
	 * returned, which those tests treat as not ahead.
	 */
	public static long compare_date(Date dt1, Date dt2) {
		long l = 0;
		try {
			l = dt1.getTime() - dt2.getTime();

		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return l;
	}

	/*
	 * 毫秒转天时分秒
	 */

	public static String getTimeStr(long time, boolean needSecond) {
		// Splits time in milliseconds into days, hours, minutes and seconds and drops any part
		// that is zero. Example: 90061000 ms gives "1天1小时1分钟1秒", or "1天1小时1分钟" without seconds.
		// Leftover milliseconds are cut off, so 59999 ms without seconds gives "0分钟".
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		// Long division truncates toward zero, so negative input gives negative parts that print
		// with their signs. For example, -61000 ms gives "-1分钟-1秒".
		long day = time / dd;
		long hour = (time - day * dd) / hh;
		long minute = (time - day * dd - hour * hh) / mi;
		long second = (time - day * dd - hour * hh - minute * mi) / ss;

		String strDay = day == 0 ? "" : day + "天";
		String strHour = hour == 0 ? "" : hour + "小时";
		String strMinute = minute == 0 ? "" : minute + "分钟";
		String strSecond = second == 0 ? "" : second + "秒";

		String timeStr = "";
		if (needSecond) {
			timeStr = strDay + strHour + strMinute + strSecond;
			if ("".equals(timeStr)) {
				timeStr = "0秒";
			}
		} else {
			timeStr = strDay + strHour + strMinute;
			if ("".equals(timeStr)) {
				timeStr = "0分钟";
			}
		}

		return timeStr;
	}

	// 重复次数的显示文字
	public static String getMiniRepeat(boolean[] isCheck) {

		// The first checked index decides the text: 0 gives "永不", 1 gives "无限", and any higher
		// index i gives i followed by "次", so index 3 gives "3次". With nothing checked, or with an
		// empty array, the default stays.
		String repeat = "永不";
		repeat:
		for (int i = 0; i < isCheck.length; i++) {
			if (isCheck[i]) {

				if (i == 0)
					repeat = "永不";
				else if(i==1)
					repeat = "无限";
				else 
					repeat =	i + "次";
				// The labelled break leaves the loop at the first match, so any later checked
				// entries are ignored.
				break repeat;
			}
		}
		return repeat;
	}
}
