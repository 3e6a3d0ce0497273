/*
 * Measures each host on a pooled thread and calls back with that host's map as soon as it
 * finishes. Callbacks therefore arrive in completion order and on background threads, not the main
 * thread. destroy stops the pool and suppresses any later writes and callbacks.
 */
package com.elveza.android.finance.activity.SeverList;

import com.elveza.android.finance.network.http.Connector;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 测速：在后台对表里每个 "主机[:端口]" 发 count 次请求，把平均用时（毫秒）写回它的表项再回调；
 * 连不上或服务器出错记为 Float.MAX_VALUE，还没测完的表项保持 0
 */
public class Pinger {

	public interface PingCallback {
		void pingOver(Map<String, ?> ip);
	}

	private final int count;
	private final int timeout;
	private ExecutorService executor;
	private volatile boolean destroyed;

	/**
	 * @param count 每个服务器请求几次
	 * @param timeout 每次请求的超时（秒）
	 */
	public Pinger(int count, int timeout) {
		this.count = count;
		this.timeout = timeout;
	}

	/**
	 * Each map must hold the host as its first key, and every map gets its own task. The pool is
	 * created on first use and reused by later calls.
	 */
	public synchronized void getPingAll(List<Map<String, Float>> list, final PingCallback callback) {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		for (final Map<String, Float> map : list) {
			executor.execute(new Runnable() {
				public void run() {
					String ip = map.keySet().iterator().next();
					float time = ping(ip);
					// Checked after the slow ping, so a result that finishes after destroy is
					// neither stored nor reported.
					if (!destroyed) {
						map.put(ip, time);
						callback.pingOver(map);
					}
				}
			});
		}
	}

	/**
	 * 请求经过与其他请求相同的连接设置（代理等）；有应答而不是 5xx 才算通
	 */
	private float ping(String ip) {
		long total = 0;
		for (int i = 0; i < count; i++) {
			Connector connector = new Connector();
			long start = System.nanoTime();
			try {
				connector.request("http://" + ip + "/", null, timeout * 1000);
			} catch (IOException e) {
				// One failed attempt ends the measurement without trying the remaining requests.
				return Float.MAX_VALUE;
			}
			if (connector.getResCode() >= 500) {
				return Float.MAX_VALUE;
			}
			total += System.nanoTime() - start;
		}
		// 保留一位小数，至少 0.1，0 留给还没测完的
		return Math.max(1, Math.round(total / 100000f / count)) / 10f;
	}

	public synchronized void destroy() {
		destroyed = true;
		if (executor != null) {
			// shutdownNow also interrupts tasks that are still running.
			executor.shutdownNow();
		}
	}
}
