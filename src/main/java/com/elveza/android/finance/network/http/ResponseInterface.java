package com.elveza.android.finance.network.http;

/**
 * 服务器的应答，由 HttpHandler 交给界面的 httpCompleted
 */
public interface ResponseInterface {
}
