/*
 * Sends one request and waits for the reply body as UTF-8 text, running the network work on a new
 * thread while the caller blocks in join.
 */
package com.elveza.android.finance.activity.weibo;

import com.elveza.android.finance.network.http.Connector;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 授权界面用的同步请求：https:// 的地址以 HTTPS 连接，http:// 的经过与其他请求相同的连接设置
 */
public class HttpsUtil {
	private static final int TIMEOUT = 10000;

	/**
	 * body 为 null 时发 GET，否则发 POST。请求在另一个线程上发出（主线程上不许联网），这里等它结束
	 *
	 * @return 应答的内容；连不上或应答码不是 200 时为 null
	 */
	public static String HttpsPost(final String url, final String body) {
		// The one-slot array lets the worker thread hand back its result, and join makes that
		// write visible here.
		final String[] result = new String[1];
		Thread thread = new Thread() {
			@Override
			public void run() {
				result[0] = post(url, body);
			}
		};
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// If the waiting thread is interrupted, the call returns null while the worker keeps
			// running.
			return null;
		}
		return result[0];
	}

	private static String post(String url, String body) {
		try {
			Connector connector = new Connector();
			byte[] reply = connector.request(url, body, TIMEOUT);
			// Any status other than 200 yields null and discards the body.
			return connector.getResCode() == HttpURLConnection.HTTP_OK ? new String(reply, "UTF-8") : null;
		} catch (IOException e) {
			return null;
		}
	}
}
