/*
 * A plain test screen with a text box and two buttons. The login button opens
 * TXWeiboOAuthActivity. The send button posts the trimmed text to the URL built by sendWeiboUriTx
 * from the stored TX token and openid. Requests go through a lazily created HttpHandler and come
 * back in httpCompleted. That method reacts only to msg_id 1001 with a non-200 status, and passes
 * a parsed error_code to handleError.
 */
package com.elveza.android.finance.activity.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.network.http.SpecialResponse;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

public class SinaWeiBoActivity extends RequestBaseActivity {
	public Button login = null;
	public Button send = null;
	public EditText content = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_sina_test);
		
		content = (EditText) findViewById(R.id.content);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SinaWeiBoActivity.this,TXWeiboOAuthActivity.class);
				startActivity(intent);
			}
		});
		
		send = (Button) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String postcontent = content.getText().toString().trim();
				// The text is URL-encoded with the one-argument URLEncoder.encode, which uses the
				// platform default charset; the other form fields are fixed values.
				String ptcontent = "format=json&content=" + URLEncoder.encode(postcontent.trim()) + "&clientip=0&jing=0&wei=0&syncflag=0";
				String url = WeiboConstant.sendWeiboUriTx(MyApp.getMyApp().weiboUser.tx_token,MyApp.getMyApp().weiboUser.tx_openid,"133.1.1.1");
				sendWeiboRequest(url,ptcontent);
			}
		});
	}
	
	private void sendWeiboRequest(String url,String data){
		SpecialRequest req = new SpecialRequest( url );
		req.postParams = data;
		req.msg_id=  1001;
		
		// The handler is built on first send and then reused for each later request.
		if(mHttpHandler == null){
			mHttpHandler = new HttpHandler(this, 1000);
		}
		mHttpHandler.sendRequest(req);
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		SpecialResponse res = ( SpecialResponse ) resp;
		// A reply with status 200 does nothing here.
		if( res.msg_id == 1001 ){
			if( mHttpHandler.getHttpClient().getResCode() != HttpURLConnection.HTTP_OK ){
				String content = res.content;
				// The +12 skips "error_code" plus the quote and colon. A body holding
				// "error_code":21327, yields 21327, taken up to the next comma.
				int i = content.indexOf("error_code") +12;
				int temp = content.substring(i).indexOf(",");
				int error_code = Integer.parseInt(content.substring(i,i+temp));
				handleError(error_code);
			}
		}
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

	private void handleError(int errorcode){
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through the go-back stack.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			MyApp.GoBack.goBack(this);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

}
