/*
 * Builds the endpoint URLs and form bodies for the two weibo services: authorize pages,
 * token-exchange prefixes, user lookup and posting. The fixed addresses are built once at class
 * load. redirect_uri values and posted text go through encode, while tokens, ids and the client ip
 * are inserted as given.
 */
package com.elveza.android.finance.activity.weibo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 新浪、腾讯微博开放接口的地址与请求内容：授权页、以授权码换令牌、取用户名、发微博。
 * 每个地址都由 SINA_API、TX_API 拼出；HttpsUtil 与 HttpHandler 按地址的协议连接，写成 https:// 的地址走 HTTPS，
 * http:// 的与应用的其他请求一样经过同一连接设置（代理）
 */
public class WeiboConstant {
	/** 授权后跳回的地址，授权界面在页面开始加载时截下它 */
	public static final String REDIRECT_URL = "http://www.finance-app.example/phone";

	public static final String SINA_API = "http://api.weibo.example";
	public static final String SINA_APP_KEY = "3728150962";
	public static final String SINA_APP_SECRET = "sina_app_secret";
	/**
	 * Static fields initialize in textual order, and REDIRECT_URL and SINA_API are declared above,
	 * so they are set when this line runs.
	 */
	public static final String SINA_OAUTH = authorize(SINA_API + "/oauth2", SINA_APP_KEY) + "&display=mobile";
	/** 末尾接上授权码 */
	public static final String SINA_ACCESS_TOKEN = accessToken(SINA_API + "/oauth2", SINA_APP_KEY, SINA_APP_SECRET);

	public static final String TX_API = "http://open.tqq.example";
	public static final String TX_APP_KEY = "801284519";
	public static final String TX_APP_SECRET = "tx_app_secret";
	public static final String TX_OAUTH = authorize(TX_API + "/cgi-bin/oauth2", TX_APP_KEY) + "&wap=2";
	/** 末尾接上授权码 */
	public static final String TX_ACCESS_TOKEN = accessToken(TX_API + "/cgi-bin/oauth2", TX_APP_KEY, TX_APP_SECRET);

	private static String authorize(String oauth, String key) {
		// redirect_uri is URL-encoded so its : and / characters stay inside one query value.
		return oauth + "/authorize?client_id=" + key + "&response_type=code&redirect_uri=" + encode(REDIRECT_URL);
	}

	private static String accessToken(String oauth, String key, String secret) {
		// Ends with "&code=" so callers can append the authorization code directly.
		return oauth + "/access_token?client_id=" + key + "&client_secret=" + secret
				+ "&grant_type=authorization_code&redirect_uri=" + encode(REDIRECT_URL) + "&code=";
	}

	public static String getWeiboNameSina(String uid, String token) {
		return SINA_API + "/2/users/show.json?uid=" + uid + "&access_token=" + token;
	}

	public static String sendWeiboUriSina() {
		return SINA_API + "/2/statuses/update.json";
	}

	public static String sendWeiboDataSina(String token, String content) {
		// Only the status text is encoded; the token is inserted as it is.
		return "access_token=" + token + "&status=" + encode(content);
	}

	public static String sendWeiboUriTx(String token, String openid, String clientip) {
		return TX_API + "/api/t/add?oauth_consumer_key=" + TX_APP_KEY + "&access_token=" + token + "&openid="
				+ openid + "&clientip=" + clientip + "&oauth_version=2.a&scope=all";
	}

	public static String sendWeiboDataTx(String content) {
		return "format=json&content=" + encode(content);
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			throw new IllegalStateException(e);
		}
	}
}
