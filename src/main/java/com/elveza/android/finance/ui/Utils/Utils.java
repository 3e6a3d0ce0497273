/*
 * Static helpers for converting dp to pixels and checking the SDK level.
 */
package com.elveza.android.finance.ui.Utils;

import android.content.Context;
import android.os.Build;

public class Utils {

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5 px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Android 1.5（SDK 3）上勾选框的状态改变后需要手动重画
	 */
	public static boolean isSDKVersion3() {
		return Build.VERSION.SDK_INT == 3;
	}
}
