package com.elveza.android.finance.network;

/**
 * 一次 HTTP 请求：应答的文本放在 response 里，随 Message.obj 交给界面的 Handler
 */
public class HttpRequest {
	public String response;
}
