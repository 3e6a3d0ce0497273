/*
 * Keeps the last refresh time for each name in a static map, so managers with the same name share
 * it. It schedules callBack.onOverTime on the main looper once REFRESH_TIME has passed. reStart
 * records now and restarts the timer, onResume either reports expiry or rearms the timer for the
 * time left, and onPause cancels it.
 */
package com.elveza.android.finance.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;

/**
 * 列表的自动刷新：距上次刷新超过 REFRESH_TIME 即为过期。界面显示时到期回调 onOverTime，
 * 回到界面时若已过期由 onResume 告知
 */
public class RefreshTimeManager {
	public static final long REFRESH_TIME = 5 * 60 * 1000L;
	private static final HashMap<String, Long> lastRefresh = new HashMap<String, Long>();

	private final OverTimeCallBack callBack;
	private final String name;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable overTime = new Runnable() {
		public void run() {
			callBack.onOverTime();
		}
	};

	public interface OverTimeCallBack {
		void onOverTime();
	}

	public RefreshTimeManager(OverTimeCallBack callBack, String name) {
		this.callBack = callBack;
		this.name = name;
	}

	/**
	 * 刚刚刷新过：重新计时
	 */
	public void reStart() {
		lastRefresh.put(name, SystemClock.uptimeMillis());
		handler.removeCallbacks(overTime);
		handler.postDelayed(overTime, REFRESH_TIME);
	}

	/**
	 * @return 已过期，需要刷新
	 */
	public boolean onResume() {
		Long last = lastRefresh.get(name);
		if (last == null) {
			// A name never refreshed is not reported as expired and gets no timer.
			return false;
		}
		// E.g. refreshed at 1,000,000 ms uptime and resumed at 1,120,000: left is 180,000, so the
		// callback runs three minutes later.
		long left = last + REFRESH_TIME - SystemClock.uptimeMillis();
		if (left <= 0) {
			return true;
		}
		handler.postDelayed(overTime, left);
		return false;
	}

	public void onPause() {
		handler.removeCallbacks(overTime);
	}
}
