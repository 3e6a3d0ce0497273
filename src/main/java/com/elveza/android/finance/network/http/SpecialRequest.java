package com.elveza.android.finance.network.http;

/**
 * 按 URL 取文本的请求；postParams 不为空时以 POST 发送
 */
public class SpecialRequest implements RequestInterface {
	public String url;
	public short msg_id;
	public String postParams;

	public SpecialRequest(String url) {
		this.url = url;
	}
}
