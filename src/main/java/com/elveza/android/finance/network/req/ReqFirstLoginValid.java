/*
 * Builds a structured request for packet 351 that carries a single string; RespFirstLoginValid
 * reads packet 351 back out of a reply.
 */
package com.elveza.android.finance.network.req;

import com.elveza.android.finance.network.http.StructRequest;

/**
 * 首次登录的权限查询（数据包 351）
 */
public class ReqFirstLoginValid {

	public static StructRequest queryFirstLoginValid(String ret0) {
		StructRequest request = new StructRequest(351);
		request.writeString(ret0);
		return request;
	}
}
