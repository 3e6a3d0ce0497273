/*
 * Sets the static isScreenOn from each broadcast it receives: true for ACTION_SCREEN_ON, false for
 * any other action.
 */
package com.elveza.android.finance.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 记下屏幕是否点亮
 */
public class ScreenReceiver extends BroadcastReceiver {
	public static boolean isScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		isScreenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
	}
}
