/*
 * Posts the edited text to Sina Weibo. The right title-bar button sends when an account is bound.
 * Otherwise it records this screen with setGoBack and opens SinaWeiboOAuthActivity, and onResume
 * then shows the bound name or an unbound label when the user returns. The reply comes back in
 * httpCompleted under msg_id 1001. Success shows a toast and leaves. Errors go to handleError,
 * which may clear an expired binding and re-enter the button path.
 */
package com.elveza.android.finance.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.activity.information.ShareWeiboActivity;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

import java.net.HttpURLConnection;

public class ShareSinaWeiboActivity extends ShareWeiboActivity{
	
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		TitleFactory.setTitle(gTB, TitleFactory.TITLE_TYEE_SINAWEIBOSHARE, this);
	}
	
	protected void initView() {
	}

	protected void getIntentData() {
	}

	protected void setIntentData() {
	}
	
	
	private void sendRequest(String content){
		// The stored sina_token goes in the POST body along with the text; the URL is fixed.
		String httpBodyContent = WeiboConstant.sendWeiboDataSina(MyApp.getMyApp().weiboUser.sina_token, content);
		String url = WeiboConstant.sendWeiboUriSina();
		SpecialRequest req = new SpecialRequest(url);
		req.postParams = httpBodyContent;
		req.msg_id=  1001;
		// One HttpHandler is created on first send and reused for later sends.
		if(mHttpHandler == null){
			mHttpHandler = new HttpHandler(this, 1000);
		}
		mHttpHandler.sendRequest(req);
		
	}
	
	@Override
	protected void httpCompleted(ResponseInterface resp) {
		SpecialResponse res = ( SpecialResponse ) resp;
		if( res.msg_id == 1001 ){
			// Any status other than 200 is read as an error with an "error_code" field in the
			// body. The +12 skips the key plus the closing quote and colon, so "error_code":20019,
			// gives 20019. If the key is missing or no comma follows, the HTTP status is shown as
			// the error instead.
			if( mHttpHandler.getHttpClient().getResCode() != HttpURLConnection.HTTP_OK ){
				String content = res.content;
				int error_code;
				try {
					int i = content.indexOf("error_code") +12;
					int temp = content.substring(i).indexOf(",");
					error_code = Integer.parseInt(content.substring(i,i+temp));
				} catch (RuntimeException e) {
					error_code = mHttpHandler.getHttpClient().getResCode();
				}
				handleError(error_code);
			}else{
				Message msg = new Message();
				msg.obj = "发送成功";
				toastHandler.sendMessage(msg);
				// goBack runs before finish, so the next screen is chosen while this activity
				// still exists.
				MyApp.GoBack.goBack(this);
				finish();
			}
		}
	}

	private void handleError(int errorcode){
		/*
		 * sina: 21315,21327 token无效
		 * 20019重复提交
		 * 
		 * */
		Message msg = new Message();
		if(errorcode == 20019){//重复输入
			msg.obj = "重复提交";
		}else if(errorcode == 21315 || errorcode == 21327){
			msg.obj = "token已过期,请重新绑定";
			// With the binding removed, onRightButtonClick finds no account and opens the OAuth
			// screen instead of sending again.
			MyApp.getMyApp().weiboUser.removeBindSina();
			onRightButtonClick();
		}else{
			msg.obj = "错误" + errorcode;
		}
		
		toastHandler.sendMessage(msg);
	}
	
	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}

	@Override
	public void onRightButtonClick() {
		if(  MyApp.getMyApp().weiboUser.isSinaBind() ){
			sendRequest(getSendContent());
		}else{
			setGoBack();
			Intent intent = new Intent(this,SinaWeiboOAuthActivity.class);
			startActivity(intent);
		}
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through the go-back stack rather than the default
		// finish.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			MyApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume(){
		String temp = "未绑定";
		// Refreshed on every resume, so the name shows up after a binding made in the OAuth
		// screen.
		if(MyApp.getMyApp().weiboUser.isSinaBind()){
			temp = MyApp.getMyApp().weiboUser.sina_name;
		}
		mTextBind.setText(temp);
		super.onResume();
	}
}
