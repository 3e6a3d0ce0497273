/*
 * Chooses a registration SMS number from the SIM's operator code.
 */
package com.elveza.android.finance.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 杂项工具
 */
public class Functions {

	/**
	 * 免费注册短信的号码，按 SIM 卡的运营商（MCC+MNC）：移动 10650000000001，联通 10650000000002，
	 * 电信 10650000000003；认不出的运营商按移动
	 */
	public static String getRegistNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The code is compared as text, e.g. 46009 matches the first test and gives the second
		// number; any code in neither list falls through to the default.
		String operator = tm.getSimOperator();
		if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
			return "10650000000002";
		}
		if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
			return "10650000000003";
		}
		return "10650000000001";
	}
}
