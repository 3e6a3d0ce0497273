/*
 * A Handler on the main looper with one daemon sender thread that takes requests from a queue and
 * runs them strictly one at a time, in order. RequestGroups are expanded recursively.
 * SpecialRequests are fetched as UTF-8 text, and every other request is treated as a CommonRequest
 * and retried on IOException. Each result or exception is posted back to the main thread and
 * handed to the activity unless stop() has been called.
 */
package com.elveza.android.finance.network.http;

import android.os.Handler;
import android.os.Looper;

import com.elveza.android.finance.base.RequestBaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 在自己的线程上依次发送请求，再回到主线程把应答（或异常）交给界面
 */
public class HttpHandler extends Handler {
	private final RequestBaseActivity activity;
	private final int timeout;
	private final Connector httpClient = new Connector();
	/**
	 * Unbounded, so sendRequest never blocks the caller.
	 */
	private final LinkedBlockingQueue<RequestInterface> queue = new LinkedBlockingQueue<RequestInterface>();
	private final Thread sender;
	private volatile boolean stopped;

	public HttpHandler(RequestBaseActivity activity) {
		this(activity, 10000);
	}

	/**
	 * @param timeout 连接与读取的超时（毫秒）
	 */
	public HttpHandler(RequestBaseActivity activity, int timeout) {
		// The main looper makes every Runnable posted by deliver run on the UI thread, whichever
		// thread created this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		this.timeout = timeout;
		sender = new Thread(new Runnable() {
			public void run() {
				try {
					// The stopped flag is checked between requests. A request already running
					// finishes, and deliver then drops its result.
					while (!stopped) {
						send(queue.take());
					}
				} catch (InterruptedException e) {
					// stop() 结束发送线程
				}
			}
		}, "HttpHandler");
		// A daemon thread does not keep the process alive.
		sender.setDaemon(true);
		sender.start();
	}

	public void sendRequest(RequestInterface request) {
		queue.add(request);
	}

	public void stop() {
		stopped = true;
		// The interrupt wakes the sender thread from queue.take().
		sender.interrupt();
	}

	public Connector getHttpClient() {
		return httpClient;
	}

	private void send(RequestInterface request) {
		if (request instanceof RequestGroup) {
			// Nested groups are flattened, each member gets its own delivery, and an empty group
			// delivers nothing.
			for (RequestInterface r : ((RequestGroup) request).requests) {
				send(r);
			}
			return;
		}
		try {
			// A failure is delivered per request, so one bad request in a group does not stop the
			// rest.
			deliver(request, execute(request), null);
		} catch (Exception e) {
			deliver(request, null, e);
		}
	}

	private ResponseInterface execute(RequestInterface request) throws IOException {
		if (request instanceof SpecialRequest) {
			SpecialRequest r = (SpecialRequest) request;
			String url = r.url.contains("://") ? r.url : "http://" + r.url;
			return new SpecialResponse(r.msg_id, new String(httpClient.request(url, r.postParams, timeout), "UTF-8"));
		}
		// Any other request type throws ClassCastException here, which send catches and delivers
		// as an exception.
		CommonRequest r = (CommonRequest) request;
		HashMap<String, String> headers = new HashMap<String, String>();
		if (r.gzip) {
			headers.put("Accept-Encoding", "gzip");
		}
		headers.put("Connection", r.keepAlive ? "keep-alive" : "close");
		// Makes retryTimes + 1 attempts, so retryTimes of 2 means up to 3 tries. Only IOException
		// is retried, including a malformed response body, and the body is rebuilt on each try.
		for (int i = 0;; i++) {
			try {
				return new CommonResponse(httpClient.execute(r.getUrl(), r.getBody(), timeout, headers));
			} catch (IOException e) {
				if (i >= r.retryTimes) {
					throw e;
				}
			}
		}
	}

	private void deliver(final RequestInterface request, final ResponseInterface response, final Exception e) {
		post(new Runnable() {
			public void run() {
				// Checked when the Runnable runs on the main thread, so a stop() that comes after
				// posting still drops the result.
				if (stopped) {
					return;
				}
				if (e != null) {
					activity.exception(e, HttpHandler.this);
				} else {
					activity.dispatchResponse(request, response);
				}
			}
		});
	}
}
