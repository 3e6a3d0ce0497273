/*
 * Posts a new forum thread. The title and body are checked, URL-encoded into a form body, sent
 * through the inherited mHttpHandler, and httpCompleted reads the reply text. The target board is
 * the stockId extra, or "licai" when none was passed. A progress indicator shows from sending
 * until the reply arrives. Success closes the screen through MyApp.GoBack; failure leaves the
 * typed text in place for another try.
 */
package com.elveza.android.finance.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProjArticleTitle;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

/**
 * 发表新帖：标题和内容发到股吧服务器，发在交来的股票的吧里，没有股票时发在理财吧
 */
public class GubaProjPostActivity extends RequestBaseActivity implements ProjArticleTitle {
	private EditText etTitle;
	private EditText etContent;
	/**
	 * Read in getIntentData; null means the post goes to the default board.
	 */
	private String stockId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gubaproj_post);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getIntentData() {
		stockId = getIntent().getStringExtra("stockId");
	}

	@Override
	protected void initView() {
		GTitleBar titleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(titleBar, TitleFactory.TITLE_TYPE_GUBAPROJARTICLE, this);
		titleBar.setTitleName("发表新帖");
		titleBar.setRightButtonVisibility(View.GONE);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String title = etTitle.getText().toString().trim();
		String text = etContent.getText().toString().trim();
		// Both fields must be non-empty after trimming; otherwise nothing is sent.
		if (title.length() == 0 || text.length() == 0) {
			Toast.makeText(this, "标题和内容都不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		SpecialRequest request = new SpecialRequest("guba.elveza.com/post_article.aspx");
		// Uri.encode escapes characters such as & and =, so user text cannot split the form
		// fields; for example, a title "a&b" is sent as "a%26b".
		request.postParams = "code=" + Uri.encode(stockId == null ? "licai" : stockId) + "&title=" + Uri.encode(title)
				+ "&text=" + Uri.encode(text);
		// Progress starts just before sending and is closed first thing in httpCompleted.
		startProgress();
		mHttpHandler.sendRequest(request);
	}

	@Override
	protected void httpCompleted(ResponseInterface response) {
		closeProgressAndRightButton();
		// Success is detected by the substring code="0" anywhere in the reply, without parsing it.
		// Any other reply shows the failure toast and keeps the screen open.
		if (((SpecialResponse) response).content.contains("code=\"0\"")) {
			Toast.makeText(this, "发表成功", Toast.LENGTH_SHORT).show();
			MyApp.GoBack.goBack(this);
		} else {
			Toast.makeText(this, "发表失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApp.GoBack.goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setIntentData() {
	}
}
