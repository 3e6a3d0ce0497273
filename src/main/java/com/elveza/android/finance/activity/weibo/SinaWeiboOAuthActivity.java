package com.elveza.android.finance.activity.weibo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

/**
 * Loads the OAuth page and catches the redirect in pageStarted to trade the code for a token.
 */
public class SinaWeiboOAuthActivity extends WeiboOAuthActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleFactory.setTitle(gTB, TitleFactory.TITLE_TYEE_SINAWEIBOBIND, this);
		webview.loadUrl(WeiboConstant.SINA_OAUTH);
    }
	
	@Override
	public void pageStarted(WebView view, String url, Bitmap favicon) {
		// Loading stops at the callback prefix so the page never opens. Only the code query
		// parameter is used.
		if (url.startsWith(WeiboConstant.REDIRECT_URL)) {
			// 取消长按
			view.cancelLongPress();
			// 停止当前页的加载
			view.stopLoading();
			
			Uri uri = Uri.parse(url);
			final String code = uri.getQueryParameter("code");

			// The token and the name are fetched on a thread of their own, so the main thread does
			// not wait for the network; showResult tells the outcome on the main thread.
			new Thread() {
				@Override
				public void run() {
					String result = "";
					// Without a code, result stays empty. No token is saved and the failure is shown.
					if(code != null)
						result = HttpsUtil.HttpsPost(WeiboConstant.SINA_ACCESS_TOKEN + code, "" );
					
					String access_token = "";
					if( result != null && result.startsWith("{\"access_token\":")){
						int i = result.indexOf(":");
						int j = result.indexOf(",");
						// Assumes access_token is the first field. i is the first colon and j the
						// first comma, so +2 and -1 strip the quotes. {"access_token":"abc", gives
						// abc.
						access_token = result.substring(i+2, j-1);
						
						//has the token,get user's info now
						String uidKey = "\"uid\":\"";
						String uid = getParam(uidKey,result,"\"");
						String nameUrl = WeiboConstant.getWeiboNameSina(uid,access_token);
						
						// A second request uses the uid and token to fetch screen_name. That name is
						// stored with the binding.
						result = HttpsUtil.HttpsPost(nameUrl, null);
						String sinaName = getParam("\"screen_name\":\"", result, "\"");
						MyApp.getMyApp().weiboUser.bindSinaWeibo(access_token,0,sinaName);
						
						showResult("绑定成功", true);
					}else{
						showResult("绑定失败请再试一次", false);
					}
				}
			}.start();
		}
	}
	
	public void setGoBack(){
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		MyApp.GoBack.goBackStack.push(gobackBundle);
	}
	
	@Override
	protected void httpCompleted(ResponseInterface resp) {//这里不需要用
		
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
