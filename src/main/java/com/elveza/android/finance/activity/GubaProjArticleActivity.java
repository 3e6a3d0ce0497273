/*
 * Shows one forum post from intent extras: the title in one view, and the author, time, reply
 * count and click count in a second multi-line view. The title bar hides its right button, and
 * both the left button and the back key go back through MyApp.GoBack.
 */
package com.elveza.android.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProjArticleTitle;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

/**
 * 理财吧的一个帖子：列表交来的标题、作者、时间、回复数和点击数
 */
public class GubaProjArticleActivity extends BaseActivity implements ProjArticleTitle {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.gubaproj_article);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		TitleFactory.setTitle((GTitleBar) findViewById(R.id.TitleBar), TitleFactory.TITLE_TYPE_GUBAPROJARTICLE, this);
		((GTitleBar) findViewById(R.id.TitleBar)).setRightButtonVisibility(View.GONE);
		Intent intent = getIntent();
		// Only author is given an empty-string default; a missing time, reply or click extra is
		// concatenated as the text "null".
		String author = intent.getStringExtra("author");
		((TextView) findViewById(R.id.article_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.article_info)).setText("作者：" + (author == null ? "" : author)
				+ "\n时间：" + intent.getStringExtra("time")
				+ "\n回复：" + intent.getStringExtra("reply") + "  点击：" + intent.getStringExtra("click"));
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
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}
}
