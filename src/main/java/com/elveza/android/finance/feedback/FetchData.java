/*
 * Collects device details for feedback reports. getPhoneInfo joins the device ID, model, OS
 * release, app version code and local IP address with "|".
 */
package com.elveza.android.finance.feedback;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 反馈用的手机信息
 */
public class FetchData {
	private final Context context;

	public FetchData(Context context) {
		this.context = context;
	}

	/**
	 * 设备号|机型|系统版本|应用版本号|本机地址
	 */
	public String getPhoneInfo() throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission. A null device ID appears as the text
		// "null", and a failed package lookup propagates as an exception.
		return tm.getDeviceId() + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|"
				+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "|"
				+ getLocalIpAddress();
	}

	/**
	 * 本机的第一个非回环地址；没有时为空串
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// Returns the first non-loopback address in the platform's enumeration order,
					// which may be an IPv6 address.
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached when enumeration throws or only loopback addresses exist.
		return "";
	}
}
