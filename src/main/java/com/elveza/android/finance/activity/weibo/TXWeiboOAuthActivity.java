/*
 * Watches page loads for the redirect address and takes code and openid from it. On a new thread
 * it exchanges the code for a token, then saves the token, openid and account name into WeiboUser.
 * The outcome is reported through showResult, which on success also returns to the previous
 * screen.
 */
package com.elveza.android.finance.activity.weibo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

/**
 * 腾讯微博授权：跳回的地址带着授权码与 openid，以授权码换得令牌与帐号名后保存绑定
 */
public class TXWeiboOAuthActivity extends WeiboOAuthActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleFactory.setTitle(gTB, TitleFactory.TITLE_TYEE_TXWEIBOBIND, this);
		webview.loadUrl(WeiboConstant.TX_OAUTH);
	}

	@Override
	public void pageStarted(WebView view, String url, Bitmap favicon) {
		if (url.startsWith(WeiboConstant.REDIRECT_URL)) {
			// Stopping here keeps the web view from loading the redirect page itself.
			view.stopLoading();

			final String code = getParam("code=", url, "&");
			final String openid = getParam("openid=", url, "&");
			// 令牌在另一个线程上换取，主线程不等网络；结果由 showResult 在主线程上提示
			new Thread() {
				@Override
				public void run() {
					// 应答是 access_token=...&expires_in=...&refresh_token=...&openid=...&name=...
					String result = HttpsUtil.HttpsPost(WeiboConstant.TX_ACCESS_TOKEN + code, "");
					// A null from a failed request and any reply not starting with access_token=
					// both count as failure.
					if (result != null && result.startsWith("access_token=")) {
						MyApp.getMyApp().weiboUser.bindTXWeibo(getParam("access_token=", result, "&"), openid,
								getParam("&name=", result, "&"));
						showResult("绑定成功", true);
					} else {
						showResult("绑定失败请再试一次", false);
					}
				}
			}.start();
		}
	}
}
