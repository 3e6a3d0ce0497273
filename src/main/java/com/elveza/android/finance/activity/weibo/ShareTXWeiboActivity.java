/*
 * Posts the edited text to Tencent Weibo with the stored TX token and openid. The right title-bar
 * button either sends or, with no binding, records this screen and opens TXWeiboOAuthActivity. The
 * reply for msg_id 1001 always goes to handleError, which decides from a numeric errcode. 0 leaves
 * the screen, 37 clears the binding and opens the bind screen, and any other value is shown as an
 * error.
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

public class ShareTXWeiboActivity extends ShareWeiboActivity {
	
	public void onCreate(Bundle bundle){
		super.onCreate(bundle);
		TitleFactory.setTitle(gTB, TitleFactory.TITLE_TYEE_TXWEIBOSHARE, this);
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
	
	@Override
	protected void onResume(){
		String temp = "未绑定";
		if(MyApp.getMyApp().weiboUser.isTxBind()){
			temp = MyApp.getMyApp().weiboUser.tx_name;
		}
		mTextBind.setText(temp);
		
		super.onResume();
	}
	
	private void sendRequest(String content){
		// Only the text goes in the body; the token, openid and a fixed clientip string go into
		// the URL.
		String httpBodyContent = WeiboConstant.sendWeiboDataTx(content);
		String token = MyApp.getMyApp().weiboUser.tx_token;
		String openid = MyApp.getMyApp().weiboUser.tx_openid;
		String clientip = "133.1.1.1";
		
		String url = WeiboConstant.sendWeiboUriTx(token, openid, clientip);
		SpecialRequest req = new SpecialRequest(url);
		req.postParams = httpBodyContent;
		req.msg_id = 1001;
		if(mHttpHandler == null){
			mHttpHandler = new HttpHandler(this, 1000);
		}
		mHttpHandler.sendRequest(req);
	}
	
	@Override
	protected void httpCompleted(ResponseInterface resp) {
		SpecialResponse res = (SpecialResponse )resp;
		if(res.msg_id == 1001){
			// The HTTP status does not decide the result here. Success and failure both come from
			// the body's errcode. The +9 skips "errcode" plus the quote and colon, so "errcode":0,
			// gives 0. A body without a readable errcode shows the HTTP status as the error.
			String content = res.content;
			int errcode;
			try {
				int i = content.indexOf("errcode") + 9;
				int temp = content.substring(i).indexOf(",");
				errcode = Integer.parseInt(content.substring(i,i+temp));
			} catch (RuntimeException e) {
				// With no readable errcode, the HTTP status takes its place. A body without one
				// and a 200 status therefore shows as error 200, not success.
				errcode = mHttpHandler.getHttpClient().getResCode();
			}
			handleError(errcode);
		}
	}
	
	private void handleError(int errcode){
		String errorStr = "";
		// errcode 0 means success. The screen goes back and finishes, with the message shown once.
		if(errcode == 0){
			errorStr = "发送成功";
			Message msg = new Message();
			msg.obj = errorStr;
			toastHandler.sendMessage(msg);
			MyApp.GoBack.goBack(this);
			finish();
			return;
		}else if(errcode == 37){
			errorStr = "token已过期,请重新绑定";
			MyApp.getMyApp().weiboUser.removeBindTX();
			onRightButtonClick();
		}else{
			errorStr = "错误" + errcode;
		}
		
		Message msg = new Message();
		msg.obj = errorStr;
		toastHandler.sendMessage(msg);
	}
	
	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}

	@Override
	public void onRightButtonClick() {
		if(MyApp.getMyApp().weiboUser.isTxBind()){
			sendRequest(getSendContent());
		}else{
			setGoBack();
			Intent intent = new Intent(this,TXWeiboOAuthActivity.class);
			startActivity(intent);
		}
	}

	
	/**
	 * Back is consumed and handled through the go-back stack instead of closing the activity
	 * directly.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			MyApp.GoBack.goBack(this);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
