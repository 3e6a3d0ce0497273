/*
 * Builds the form request that fetches a passport user's alias and PI, reusing the host and
 * encoder from ReqPassLogin.
 */
package com.elveza.android.finance.network.req;

import com.elveza.android.finance.network.http.RequestInterface;
import com.elveza.android.finance.network.http.SpecialRequest;

/**
 * 取通行证用户的昵称与 PI
 */
public class ReqUsrAliasPI {

	/**
	 * 应答（msg_id 2003）为 XML：GetAliasAndPIResult 是昵称（出错时为 101 至 104），pi 是用户的 PI
	 */
	public static RequestInterface queryUserAliasPI(String user, String password, String type, String pi) {
		SpecialRequest request = new SpecialRequest(ReqPassLogin.HOST + "user/aliaspi");
		// Each field is encoded separately, so an "&" or "=" inside a password cannot split the
		// form. Null fields are sent as empty values.
		request.postParams = "uname=" + ReqPassLogin.encode(user) + "&pswd=" + ReqPassLogin.encode(password) + "&type="
				+ ReqPassLogin.encode(type) + "&pi=" + ReqPassLogin.encode(pi);
		request.msg_id = 2003;
		return request;
	}
}
