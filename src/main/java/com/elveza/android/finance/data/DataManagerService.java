/*
 * A bound service that hands itself to clients in the same process through LocalBinder.
 * sendFeedBackInfo posts the type and the URL-encoded info to the report path under
 * FeedBackManager.HOST on a new thread. It then reports the outcome to the caller's Handler.
 */
package com.elveza.android.finance.data;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.elveza.android.finance.feedback.FeedBackManager;
import com.elveza.android.finance.network.http.Connector;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * 应用的数据服务：把反馈信息连同类型报给统计服务器
 */
public class DataManagerService extends Service {
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public DataManagerService getService() {
			return DataManagerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 在另一线程上发送；发送完毕后 handler 收到 what 为 0（成功）或 -1（失败）的消息
	 */
	public void sendFeedBackInfo(final Handler handler, final String info, final int type) {
		new Thread(new Runnable() {
			public void run() {
				// Stays -1 on any exception or non-200 status, so only HTTP 200 reports success
				// (0).
				int result = -1;
				try {
					Connector connector = new Connector();
					connector.request(FeedBackManager.HOST + "report/android_feedback",
							"type=" + type + "&info=" + URLEncoder.encode(info, "UTF-8"), 0);
					if (connector.getResCode() == HttpURLConnection.HTTP_OK) {
						result = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is handled on the Handler's own looper thread, not on this worker
				// thread.
				handler.sendEmptyMessage(result);
			}
		}).start();
	}
}
