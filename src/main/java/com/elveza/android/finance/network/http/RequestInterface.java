package com.elveza.android.finance.network.http;

/**
 * 发往服务器的请求，由 HttpHandler 发送
 */
public interface RequestInterface {
}
