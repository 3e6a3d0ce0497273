/*
 * Keeps server time as static state. setServerTime stores the offset between the server clock and
 * the device clock and drops the cached midnight. getDayInMills lazily computes midnight of the
 * server-adjusted current time and caches it until clean or the next setServerTime.
 */
package com.elveza.android.finance.global;

import java.util.Calendar;

/**
 * 服务器时间：记下服务器与本机的时差，给出服务器上当天零点的毫秒数
 */
public class TimeManager {
	private static long offset;
	private static Long dayInMills;

	/**
	 * @param date yyyyMMdd
	 * @param time HHmmss
	 */
	public static void setServerTime(int date, int time) {
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based. For example, date 20130105 gives year 2013, month 0
		// (January) and day 5, and time 93015 gives 9:30:15, both in the device's time zone.
		c.set(date / 10000, date / 100 % 100 - 1, date % 100, time / 10000, time / 100 % 100, time % 100);
		c.set(Calendar.MILLISECOND, 0);
		// Positive when the server clock is ahead of the device, and 0 until the first call.
		offset = c.getTimeInMillis() - System.currentTimeMillis();
		dayInMills = null;
	}

	public static Long getDayInMills() {
		if (dayInMills == null) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis() + offset);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Cached, so every caller sees the same day even after midnight passes, until clean or
			// setServerTime clears it.
			dayInMills = c.getTimeInMillis();
		}
		return dayInMills;
	}

	/**
	 * 丢掉记下的当天，下次重新计算（界面离开时调用，回来时可能已过零点）
	 */
	public static void clean() {
		dayInMills = null;
	}
}
