// Stand-in for the maker's sign-in library (com.elveza.android.util.SSO), which can't be had here; written from
// LoginActivity, its only caller, to go with the passport stand-in (stubs/server/stub/PassportServer.java).
package com.elveza.android.util;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;

public class SSO {

	/**
	 * Checks the passport's first-step reply ({"uname","ret0","cid","check"}) for the user and the MD5 of the
	 * password: the reply vouches for them when it names the user and check = MD5(ret0 + passwordMD5).
	 *
	 * @return {ret0, uname, cid}, or null when the reply does not vouch for them
	 */
	public static String[] validateStep1(String reply, String user, String passwordMD5) {
		try {
			JSONObject o = new JSONObject(reply);
			String ret0 = o.getString("ret0");
			String uname = o.getString("uname");
			String check = String.format("%032x", new BigInteger(1,
					MessageDigest.getInstance("MD5").digest((ret0 + passwordMD5).getBytes("UTF-8"))));
			if (uname.equalsIgnoreCase(user) && check.equals(o.getString("check"))) {
				return new String[] { ret0, uname, o.getString("cid") };
			}
		} catch (Exception e) {
			// not a first-step reply
		}
		return null;
	}
}
