/*
 * Base for screens that go online. It owns an HttpHandler, which runs requests off the main thread
 * and calls back on the main thread into dispatchResponse or exception. acceptResponse filters
 * responses before they reach httpCompleted, and requestSuccess holds the outcome of the last
 * accepted response or failure. The progress helpers drive the title bar and do nothing when the
 * layout has no GTitleBar.
 */
package com.elveza.android.finance.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.RequestInterface;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.ui.titlebar.GTitleBar;

/**
 * 需要联网的界面的基类：HttpHandler 把应答交给 httpCompleted，标题栏显示请求进度
 */
public abstract class RequestBaseActivity extends BaseActivity {
	protected HttpHandler mHttpHandler;
	protected boolean requestSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is created before super.onCreate because BaseActivity.onCreate runs
		// getIntentData and initView, which may already send requests.
		mHttpHandler = new HttpHandler(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHttpHandler != null) {
			// Stopping sets the handler's stopped flag, so results it posts afterwards are dropped
			// instead of reaching a destroyed activity.
			mHttpHandler.stop();
		}
	}

	protected abstract void httpCompleted(ResponseInterface response);

	/**
	 * 界面可以只接受最新的请求的应答
	 */
	public boolean acceptResponse(RequestInterface request) {
		// By default every response is accepted, and subclasses override this to ignore stale
		// requests.
		return true;
	}

	/**
	 * HttpHandler 在主线程上调用
	 */
	public void dispatchResponse(RequestInterface request, ResponseInterface response) {
		// A rejected response changes neither requestSuccess nor the screen.
		if (acceptResponse(request)) {
			requestSuccess = true;
			httpCompleted(response);
		}
	}

	public void exception(Exception e, HttpHandler handler) {
		Log.e(getClass().getSimpleName(), "request failed", e);
		requestSuccess = false;
		failProgress(e.getMessage());
	}

	protected GTitleBar getTitleBar() {
		View titleBar = findViewById(R.id.TitleBar);
		// Returns null when the view is absent or is not a GTitleBar, which is what the null
		// checks in the progress helpers rely on.
		return titleBar instanceof GTitleBar ? (GTitleBar) titleBar : null;
	}

	protected void startProgress() {
		if (getTitleBar() != null) {
			getTitleBar().startProgressbar();
		}
	}

	protected void closeProgress() {
		if (getTitleBar() != null) {
			getTitleBar().stopProgressbar();
		}
	}

	protected void closeProgressAndRightButton() {
		if (getTitleBar() != null) {
			getTitleBar().stopProgressbarAndHideRightButtons();
		}
	}

	protected void failProgress(String message) {
		closeProgress();
		Toast.makeText(this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
	}
}
