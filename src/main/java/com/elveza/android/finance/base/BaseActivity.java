/*
 * Base for every screen. onCreate reads intent data before building views, so subclasses set their
 * layout before calling super.onCreate and initView can already find its views. onResume records
 * this activity as MyApp.lastActivity and starts this screen's FeedBackManager timer, and onPause
 * stops that timer. initBackTitle sets up a shared title bar that has only a back action.
 */
package com.elveza.android.finance.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.feedback.FeedBackManager;
import com.elveza.android.finance.ui.titlebar.GTitleBar;

/**
 * 所有界面的基类。界面在调用 super.onCreate 之前设置自己的布局，这里不设布局
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Each activity owns one FeedBackManager, and onResume and onPause must call the same instance
	 * so the timer they start and stop belongs to one visit.
	 */
	private final FeedBackManager feedBackManager = new FeedBackManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getIntentData runs before initView so the views can be filled from the intent's extras.
		getIntentData();
		initView();
	}

	/**
	 * 记下当前界面，更新提示等弹框显示在它上面；开始计这个界面的停留时间
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MyApp.lastActivity = this;
		feedBackManager.onResume(this);
	}

	/**
	 * 停留时间记入 FeedBackManager.actionString，离开应用时报出
	 */
	@Override
	protected void onPause() {
		feedBackManager.onPause(this);
		super.onPause();
	}

	/**
	 * 标题栏只有标题和“返回”，返回到上一界面
	 */
	protected void initBackTitle(String title) {
		// The layout must contain R.id.TitleBar as a GTitleBar. If it is missing, the calls below
		// throw NullPointerException, and if it is another view type, the cast throws
		// ClassCastException.
		GTitleBar titleBar = (GTitleBar) findViewById(R.id.TitleBar);
		titleBar.setLogoInVisible();
		titleBar.setTitleName(title);
		titleBar.setRightButtonVisibility(View.GONE);
		titleBar.getLeftButton().setText("返回");
		titleBar.getLeftButton().setBackgroundResource(R.drawable.titlebar_rightbutton);
		titleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyApp.GoBack.goBack(BaseActivity.this);
			}
		});
	}

	protected abstract void initView();

	protected abstract void getIntentData();

	protected abstract void setIntentData();
}
