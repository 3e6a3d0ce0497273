/*
 * Shows a menu with two entries, About and Feedback, each opening its own screen after a return
 * record is pushed onto MyApp.GoBack.goBackStack. onCreate sets the layout and looks up the
 * entries through initUI, using the ids in moreItemIds, and this activity handles their clicks.
 * onResume records this screen as MyApp.lastActivity. The Back key and the title bar's left button
 * both leave through MyApp.GoBack.goBack, so navigation follows that shared stack rather than the
 * default finish.
 */
package com.elveza.android.finance.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleBack;
import com.elveza.android.finance.ui.bottomMenu.BottomMenu;
import com.elveza.android.finance.ui.more.MoreAppListAdatper;
import com.elveza.android.finance.ui.more.MoreListItemView;
import com.elveza.android.finance.ui.more.MyListView;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

/**
 * 关于与意见反馈入口页面
 */
public class FeedBackAndAboutActivity extends BaseActivity implements TitleBack,
		View.OnClickListener {

	/**
	 * Static, so it is shared by every instance, and onDestroy resets it to false.
	 */
	public static boolean clickedUpdate = false;//是否已经点击过软件更新

	public static ProgressBar mProgressBar;
	private GTitleBar gTitleBar;
	public static Handler mHandler;
	private String titleName = "更多";
	private MoreListItemView[] moreItems;
	private boolean tag = true;
	private boolean existUpdate = false;
	private boolean isNormalScreen = true;
	private boolean isLooked_More = false;
	private boolean isLookedCountManager = false;
	private boolean isLookedUserGuide = false;
	private boolean isLookedVersionCheck = false;
	private BottomMenu mBottomMenu;
	private MyListView listView;
	private SharedPreferences sp;
	private MyApp global = null;
	/**
	 * The order of these ids fixes each entry's index in moreItems, and their count sizes that
	 * array in onCreate.
	 */
	private int[] moreItemIds = new int[] { R.id.more_about,
			R.id.more_feedback };
	private MoreAppListAdatper adapter;

	@Override
	protected void initView() {

	}
	
	protected void getIntentData() {
		
	}
	
	protected void setIntentData() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_feedbackandabout);
		global = (MyApp) this.getApplicationContext();
		// The array must exist before initUI, which fills it by index.
		moreItems = new MoreListItemView[moreItemIds.length];
		initUI();

	}

	private void initUI() {
		initTitleBar();
		for (int i = 0; i < moreItemIds.length; i++) {
			// An id that is not in the layout gives null here, and the next line then throws.
			moreItems[i] = (MoreListItemView) findViewById(moreItemIds[i]);
			moreItems[i].setOnClickListener(this);
		}
	}

	private void initTitleBar() {
		gTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYPE_ABOUTANDFEEDBACK, this);
	}

	@Override
	protected void onResume() {

		MyApp.lastActivity = this;
		// Build.VERSION.SDK holds the API level as a string, and only on level "3" does each entry
		// get full width and a fixed height of 50 pixels.
		if (Build.VERSION.SDK.equals("3")) {
			for (int i = 0; i < moreItems.length; i++) {
				moreItems[i].setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 50));
			}
		}
		super.onResume();
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.more_about:
			// The return record is pushed before startActivity so the opened screen can go back to
			// this one.
			setGoBack();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.more_feedback:
			setGoBack();
			intent.setClass(this, FeedBack.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 判断屏幕尺寸是否合适
	 */
	private boolean isNormalScreen() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenHeight = dm.heightPixels;
		float screenWidth = dm.widthPixels;

		// Only the exact portrait sizes 240x320 and 320x480 return false; a 320x240 display does
		// not match and returns true.
		if (screenWidth == 240f && screenHeight == 320f
				|| screenWidth == 320f && screenHeight == 480f) {
			return false;
		}
		return true;
	}
	
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putBoolean("needClean", true);
		// getClass() records the runtime class, so a subclass records its own name.
		gobackBundle.putString("back2", getClass().getName());
		MyApp.GoBack.goBackStack.push(gobackBundle);
	}

	@Override
	protected void onDestroy() {

		clickedUpdate = false;
		super.onDestroy();
	}

	public ProgressBar getProgressBar() {

		return mProgressBar;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true; leaving goes through the shared stack instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApp.GoBack.goBack(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}
}
