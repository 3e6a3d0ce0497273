/*
 * Static wrappers over android.util.Log that drop every message unless BuildConfig.DEBUG is true.
 * d logs under the fixed tag, while i and v append the caller's tag to it.
 */
package com.elveza.android.finance.util.log;

import android.util.Log;

import com.elveza.android.finance.BuildConfig;

/**
 * 调试日志，只在 DEBUG 版本输出
 */
public class Logger {
	private static final String TAG = "finance";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG + tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(TAG + tag, msg);
		}
	}
}
