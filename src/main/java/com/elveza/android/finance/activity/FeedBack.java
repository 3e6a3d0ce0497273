/*
 * Sends trimmed feedback text through MyApp.dmsc's service with type 2 and reports the outcome
 * through sendHandler. Empty text is rejected with a toast and nothing is sent. A missing service
 * is fed into the same handler as a failure. On success the screen closes through MyApp.GoBack.
 */
package com.elveza.android.finance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleFeedBack;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

/**
 * 意见反馈：把输入的文字经由数据服务报给统计服务器（类型 2）；空的不发
 */
public class FeedBack extends BaseActivity implements TitleFeedBack {
	private EditText content;

	/**
	 * 数据服务发送完毕后的结果：0 成功，-1 失败
	 */
	private final Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(FeedBack.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
				MyApp.GoBack.goBack(FeedBack.this);
			} else {
				Toast.makeText(FeedBack.this, "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_feedback);
		TitleFactory.setTitle((GTitleBar) findViewById(R.id.TitleBar), TitleFactory.TITLE_TYEE_FEEDBACK, this);
		content = (EditText) findViewById(R.id.feedback_content);
		findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		// Trimming makes whitespace-only input count as empty.
		String text = content.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
		} else if (MyApp.dmsc == null || MyApp.dmsc.service() == null) {
			// Posting -1 reuses the handler's failure toast, so a missing service and a failed
			// send look the same to the user.
			sendHandler.sendEmptyMessage(-1);
		} else {
			MyApp.dmsc.service().sendFeedBackInfo(sendHandler, text, 2);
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

	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}
}
