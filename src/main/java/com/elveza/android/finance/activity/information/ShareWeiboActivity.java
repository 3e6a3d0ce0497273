/*
 * Gives the weibo share screens a common editor: it fills an EditText from the "mContent" extra,
 * shows a live count against a limit of 120, and appends the "mUrl" extra when the post is built.
 * Subclasses set the title bar and the button actions. They call getSendContent to build the post,
 * setGoBack before leaving for another screen, and send a Message with a String obj to
 * toastHandler to show text. The views are looked up in onCreate before anything writes to them.
 */
package com.elveza.android.finance.activity.information;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.global.GoBackable;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.ui.Interface.ActivityInterface.WeiboShareable;
import com.elveza.android.finance.ui.titlebar.GTitleBar;

public class ShareWeiboActivity extends RequestBaseActivity implements WeiboShareable,GoBackable{
	protected GTitleBar gTB;
	
	protected EditText mEditText;
	protected TextView mTextNum;

	protected TextView mTextBind;
	
	/**
	 * Limit in counted words as computed by setRemainWord, not in chars; one CJK character uses a
	 * whole word and anything else half.
	 */
	protected final int WEIBO_MAX_LENGTH = 120;
	
	protected String mContent;
	protected String mUrl;
	
	/**
	 * Bound to the thread that creates the activity, so a toast sent from a network callback still
	 * shows there; msg.obj must be a String or the cast fails.
	 */
	protected Handler toastHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(ShareWeiboActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
			super.handleMessage(msg);
		}
	};
	
	public void onCreate(Bundle bundle){
		setContentView(R.layout.ui_share_weibo);
		mEditText = (EditText) findViewById(R.id.edtContent);
		mTextNum = (TextView) findViewById(R.id.maxNumberWord);
		mTextBind = (TextView) findViewById(R.id.isWeiboBing);
		gTB = (GTitleBar) findViewById(R.id.share_weibo_title);
		
		initBundle();
		mEditText.setText(mContent);
		// The watcher is attached only after setText, so the starting count has to be worked out
		// here.
		setRemainWord();
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setRemainWord();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Runs after the views are set, so subclasses that call super.onCreate first can use gTB
		// right away.
		super.onCreate(bundle);
	}
	
	private void initBundle(){
		Intent intent = getIntent();
		mContent = intent.getStringExtra("mContent");
		mUrl = intent.getStringExtra("mUrl");
	}
	
	// CJK characters count as one word, all other characters as half a word
	private void setRemainWord(){
		String mText = mEditText.getText().toString();
		int length = mText.length();
		
		double tempLen = 0;
		char temp[] = mText.toCharArray();
		for(int i = 0;i<temp.length;i++){
			if(temp[i]>=19968 && temp[i]<40623){
				tempLen += 1;
			}else{
				tempLen += 0.5;
			}
		}
		// The cast drops a trailing half: "中a" gives 1 + 0.5 = 1.5, which counts as 1.
		length = (int)tempLen;
		
		// Exactly 120 counted words shows 0 left in white; 121 shows 1 over in red.
		if(length<=WEIBO_MAX_LENGTH){
			length = WEIBO_MAX_LENGTH - length;
			mTextNum.setText("还可输入" + String.valueOf(length) + "字");
			mTextNum.setTextColor(Color.WHITE);
		}else{
			length = length - WEIBO_MAX_LENGTH;
			mTextNum.setTextColor(Color.RED);
			mTextNum.setText("已超出" + String.valueOf(length) + "字");
		}
	}
	
	
	protected void httpCompleted(ResponseInterface resp) {
	}

	protected void initView() {
	}

	protected void getIntentData() {
	}

	protected void setIntentData() {
	}

	@Override
	public void setGoBack(){
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		MyApp.GoBack.goBackStack.push(gobackBundle);
	}
	
	@Override
	public void onLeftButtonClick() {
		
	}

	@Override
	public void onRightButtonClick() {
		
	}

	protected String getSendContent(){
		// Only the typed text is trimmed; mUrl is appended as it came in the intent.
		return mEditText.getText().toString().trim() + mUrl;
	}
}
