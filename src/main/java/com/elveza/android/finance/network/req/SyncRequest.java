/*
 * Builds passport requests that delete, add or save the stock list of the current account. The
 * three public methods differ only in the action path segment.
 */
package com.elveza.android.finance.network.req;

import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.network.http.RequestInterface;
import com.elveza.android.finance.network.http.SpecialRequest;

/**
 * 通行证账号下自选股的同步：删除、添加、整体保存（codes 为代码串）
 */
public class SyncRequest {

	public static RequestInterface delStockList(String codes) {
		return request("del", codes);
	}

	public static RequestInterface addStockList(String codes) {
		return request("add", codes);
	}

	public static RequestInterface saveStockList(String codes) {
		return request("save", codes);
	}

	private static RequestInterface request(String action, String codes) {
		SpecialRequest request = new SpecialRequest(ReqPassLogin.HOST + "sync/" + action);
		// Reads the user name and PI from MyApp.mUser at call time, so mUser must be set before
		// any of these methods runs. Unlike the login requests, these requests set no msg_id.
		request.postParams = "uname=" + ReqPassLogin.encode(MyApp.mUser.getUserName()) + "&pi="
				+ ReqPassLogin.encode(MyApp.mUser.getPI()) + "&codes=" + ReqPassLogin.encode(codes);
		return request;
	}
}
