/*
 * Keeps the token and name for each of the two weibo accounts, plus the Sina expiry time and the
 * TX openid. The constructor loads them from the private "weibo_user" preferences, and each bind
 * writes fields and preferences together, so both stay in step. Removing a binding is a bind with
 * nulls.
 */
package com.elveza.android.finance.activity.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 绑定的新浪、腾讯微博帐号（令牌、openid 与名字），存在 SharedPreferences 里，下次启动仍在
 */
public class WeiboUser {
	public String sina_token;
	public String sina_name;
	private long sina_expires;
	public String tx_token;
	public String tx_openid;
	public String tx_name;

	private final SharedPreferences sp;

	/**
	 * Missing keys load as null or 0, so a fresh install starts unbound.
	 */
	public WeiboUser(Context context) {
		sp = context.getSharedPreferences("weibo_user", Context.MODE_PRIVATE);
		sina_token = sp.getString("sina_token", null);
		sina_name = sp.getString("sina_name", null);
		sina_expires = sp.getLong("sina_expires", 0);
		tx_token = sp.getString("tx_token", null);
		tx_openid = sp.getString("tx_openid", null);
		tx_name = sp.getString("tx_name", null);
	}

	/**
	 * 有令牌且未过期（过期时刻为 0 表示不知道何时过期）
	 */
	public boolean isSinaBind() {
		// For example, a token with expires 0 counts as bound indefinitely.
		return !TextUtils.isEmpty(sina_token) && (sina_expires == 0 || sina_expires > System.currentTimeMillis());
	}

	public boolean isTxBind() {
		// No expiry is kept for this account; a non-empty token alone counts as bound.
		return !TextUtils.isEmpty(tx_token);
	}

	/**
	 * @param expires 令牌过期的时刻（毫秒），0 为不知道
	 */
	public void bindSinaWeibo(String token, long expires, String name) {
		sina_token = token;
		sina_expires = expires;
		sina_name = name;
		// commit writes synchronously before returning.
		sp.edit().putString("sina_token", token).putLong("sina_expires", expires).putString("sina_name", name)
				.commit();
	}

	public void bindTXWeibo(String token, String openid, String name) {
		tx_token = token;
		tx_openid = openid;
		tx_name = name;
		sp.edit().putString("tx_token", token).putString("tx_openid", openid).putString("tx_name", name).commit();
	}

	public void removeBindSina() {
		// Passing nulls clears the fields, and putString with a null value removes that key from
		// the preferences.
		bindSinaWeibo(null, 0, null);
	}

	public void removeBindTX() {
		bindTXWeibo(null, null, null);
	}
}
