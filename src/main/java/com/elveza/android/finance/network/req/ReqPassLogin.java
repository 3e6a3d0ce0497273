/*
 * Builds the two passport login requests as SpecialRequest objects on a shared host. Each request
 * is tagged with a msg_id so its reply can be told apart. Every user value placed in a URL or form
 * body first goes through encode.
 */
package com.elveza.android.finance.network.req;

import com.elveza.android.finance.network.http.RequestInterface;
import com.elveza.android.finance.network.http.SpecialRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 通行证登录的请求
 */
public class ReqPassLogin {
	public static final String HOST = "http://passport.finance.example/";

	/**
	 * 取账号的登录凭据；应答（msg_id 1088）由 SSO.validateStep1 对照密码核对
	 */
	public static RequestInterface queryValidCode(String user) {
		SpecialRequest request = new SpecialRequest(HOST + "login/step1?uname=" + encode(user));
		request.msg_id = 1088;
		return request;
	}

	/**
	 * 检查登录凭据是否有效；应答（msg_id 1089）为 {"rc":0} 时有效
	 */
	public static RequestInterface queryLoginValidate(String message) {
		SpecialRequest request = new SpecialRequest(HOST + "login/validate");
		request.postParams = "msg=" + encode(message);
		request.msg_id = 1089;
		return request;
	}

	/**
	 * URL-encodes the value as UTF-8 and maps null to an empty string, so a missing field gives
	 * "uname=" rather than the text null. Java platforms must support UTF-8, so the exception
	 * branch is not expected to run.
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
