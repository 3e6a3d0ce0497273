/*
 * Holds requests in insertion order for HttpHandler to send one by one, and may contain nested
 * groups. requests is package-private so HttpHandler can iterate it.
 */
package com.elveza.android.finance.network.http;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组请求，依次发送，每个应答分别交给界面
 */
public class RequestGroup implements RequestInterface {
	public byte type;
	List<RequestInterface> requests = new ArrayList<RequestInterface>();

	public RequestGroup(byte type) {
		this.type = type;
	}

	public void addRequest(RequestInterface request) {
		requests.add(request);
	}
}
