/*
 * Pairs the returned text with the request's msg_id so one httpCompleted can tell several
 * SpecialRequests apart.
 */
package com.elveza.android.finance.network.http;

/**
 * SpecialRequest 的应答：带回请求的 msg_id 与返回的文本
 */
public class SpecialResponse implements ResponseInterface {
	public short msg_id;
	public String content;

	public SpecialResponse(short msg_id, String content) {
		this.msg_id = msg_id;
		this.content = content;
	}
}
