/*
 * Base screen for weibo authorization. It hosts a JavaScript-enabled WebView and forwards every
 * onPageStarted to the subclass's pageStarted. It also provides getParam for pulling values out of
 * URLs and replies, and showResult for reporting from any thread. httpCompleted, initView and the
 * intent hooks are empty.
 */
package com.elveza.android.finance.activity.weibo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.ui.Interface.ActivityInterface.WeiboBindable;
import com.elveza.android.finance.ui.titlebar.GTitleBar;

/**
 * 微博授权界面：网页里打开授权页，每个页面开始加载时交给 pageStarted，子类在那里截下跳回的地址；左按钮关闭。
 * 授权用的请求在子类自己开的线程上由 HttpsUtil 发出，不经 httpCompleted
 */
public abstract class WeiboOAuthActivity extends RequestBaseActivity implements WeiboBindable {
	protected GTitleBar gTB;
	protected WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and fields are set before super.onCreate, so subclasses can use gTB and
		// webview right after calling super.
		setContentView(R.layout.ui_weibo_oauth);
		gTB = (GTitleBar) findViewById(R.id.TitleBar);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The subclass runs before the default handling, so it can stop the load first.
				pageStarted(view, url, favicon);
				super.onPageStarted(view, url, favicon);
			}
		});
		super.onCreate(savedInstanceState);
	}

	public abstract void pageStarted(WebView view, String url, Bitmap favicon);

	/**
	 * 在主线程上提示授权的结果；已绑定时先回到打开授权界面的地方
	 */
	protected void showResult(final String text, final boolean bound) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (bound) {
					// On success the screen goes back first and the toast shows afterwards, so the
					// message appears over the previous screen.
					MyApp.GoBack.goBack(WeiboOAuthActivity.this);
				}
				Toast.makeText(WeiboOAuthActivity.this, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * src 中 prefix 之后到下一个 end 之前的文字（没有 end 时到末尾）；src 为 null 或没有 prefix 时为 ""
	 */
	protected String getParam(String prefix, String src, String end) {
		// Example: prefix "code=", src "...?code=ab&openid=9" and end "&" give "ab"; prefix
		// "openid=" gives "9", since no & follows it.
		int i = src == null ? -1 : src.indexOf(prefix);
		if (i < 0) {
			return "";
		}
		i += prefix.length();
		// The search for end starts after the prefix, so an end string inside the prefix is not
		// matched.
		int j = src.indexOf(end, i);
		return src.substring(i, j < 0 ? src.length() : j);
	}

	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}
}
