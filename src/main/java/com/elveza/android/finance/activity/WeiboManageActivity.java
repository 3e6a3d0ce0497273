/*
 * Shows whether the Sina and Tencent weibo accounts are bound and lets the user bind or unbind
 * each. Each button's own text is both the display and the state check: the unbind text opens a
 * confirmation dialog that removes the binding, and any other text pushes a go-back entry and
 * opens that service's OAuth activity. onResume calls refreshBindState so the labels match MyApp's
 * weiboUser after returning from authorization. The back key and the title's left button both
 * return through MyApp.GoBack.
 */
package com.elveza.android.finance.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.weibo.SinaWeiboOAuthActivity;
import com.elveza.android.finance.activity.weibo.TXWeiboOAuthActivity;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.global.GoBackable;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleBack;
import com.elveza.android.finance.ui.bottomMenu.BottomMenu;
import com.elveza.android.finance.ui.bottomMenu.ButtomMenuFactory;
import com.elveza.android.finance.ui.more.MoreAppListAdatper;
import com.elveza.android.finance.ui.more.MoreListItemView;
import com.elveza.android.finance.ui.more.MyListView;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

public class WeiboManageActivity extends BaseActivity implements GoBackable,
		TitleBack {
	private String titleName = "更多";
	private GTitleBar gTitleBar;
	public static Handler mHandler;
	public static ProgressBar mProgressBar;
	/**
	 * Static, so shared by all instances; onDestroy sets it back to false.
	 */
	static public boolean clickedUpdate = false;
	private Button BTsinaWeibo;
	private Button BTtxWeibo;
	private SharedPreferences sp;

	/** 导航栏相关 */
	private BottomMenu mBottomMenu;
	private MyApp global = null;

	/**
	 * The four ids set the size of moreItems.
	 */
	private int[] moreItemIds = { R.id.more1_1, R.id.more1_2, R.id.more1_3,
			R.id.more1_4 };
	private MoreListItemView[] moreItems = new MoreListItemView[moreItemIds.length];
	private MoreAppListAdatper adapter;
	private MyListView listView;
	private boolean isLooked_More;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_weibomanage);

		global = (MyApp) this.getApplicationContext();
		initUI();
	}

	/**
	 * Must run after setContentView, since every view here is looked up by id.
	 */
	private void initUI() {
		initTitleBar();
		initBottomMenu();
		BTsinaWeibo = (Button) this.findViewById(R.id.new_tag1);
		BTtxWeibo = (Button) this.findViewById(R.id.new_tag2);
		BTsinaWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Compares the label rather than weiboUser, so it relies on refreshBindState
				// having set the text.
				if (BTsinaWeibo.getText().equals("取消绑定")) {
					new MyDialog(WeiboManageActivity.this).show(MyDialog.sina);
				} else {
					Intent i = new Intent();
					i.setClass(WeiboManageActivity.this,
							SinaWeiboOAuthActivity.class);
					// The go-back entry is pushed before starting the activity, so going back from
					// the OAuth screen can return here.
					setGoBack();
					startActivity(i);
					Toast.makeText(WeiboManageActivity.this, "跳转新浪微博授权页面",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		BTtxWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BTtxWeibo.getText().equals("取消绑定")) {
					new MyDialog(WeiboManageActivity.this).show(MyDialog.tx);
				} else {
					Intent i = new Intent();
					i.setClass(WeiboManageActivity.this,
							TXWeiboOAuthActivity.class);
					setGoBack();
					startActivity(i);
					Toast.makeText(WeiboManageActivity.this, "跳转腾讯微博授权页面",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * 初始化底部导航栏
	 */
	private void initBottomMenu() {
		mBottomMenu = (BottomMenu) this.findViewById(R.id.bottommenu);
		ButtomMenuFactory
				.setButtomMenu(this, mBottomMenu, 4);

	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		gTitleBar = (GTitleBar) this.findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYPE_WEIBOMANAGE,
				this);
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
	protected void onResume() {
		// Runs on every resume, including the first after onCreate, so the labels reflect bindings
		// made in the OAuth screens.
		refreshBindState();
		super.onResume();
	}

	/**
	 * The two services are checked independently; each button gets the unbind text when bound and
	 * the bind text otherwise.
	 */
	private void refreshBindState() {
		if (MyApp.getMyApp().weiboUser.isSinaBind())
			BTsinaWeibo.setText("取消绑定");
		else
			BTsinaWeibo.setText("绑定");

		if (MyApp.getMyApp().weiboUser.isTxBind())
			BTtxWeibo.setText("取消绑定");
		else
			BTtxWeibo.setText("绑定");

	}

	/**
	 * The bundle names this class as the return target and carries needClean true for the consumer
	 * of MyApp.GoBack's stack.
	 */
	@Override
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putBoolean("needClean", true);
		gobackBundle.putString("back2", this.getClass().getName());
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

	/**
	 * Returning true for the back key keeps the default back handling from running; MyApp.GoBack
	 * decides where to go.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MyApp.GoBack.goBack(WeiboManageActivity.this);
			returnValue = true;
			break;
		default:
			returnValue = super.onKeyDown(keyCode, event);
			break;
		}
		return returnValue;
	}

	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(WeiboManageActivity.this);
	}

	/**
	 * tx and sina select which binding the confirm button removes.
	 */
	private class MyDialog {
		final static int tx = 1;
		final static int sina = 2;
		private Activity mContext;

		public MyDialog(Activity context) {
			this.mContext = context;
		}

		public void show(final int type) {
			// The dialog appears only when mBottomMenu.dismiss() returns false; otherwise the tap
			// produces no dialog.
			if (!mBottomMenu.dismiss()) {
				new AlertDialog.Builder(mContext)
						.setIcon(mContext.getResources().getDrawable(
								R.drawable.alert_dialog_icon))
						.setTitle("取消微博帐号绑定")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int whichButton) {
										if (type == tx)
											MyApp.weiboUser
													.removeBindTX();
										else
											MyApp.weiboUser
													.removeBindSina();
										// Refreshes the labels so the next tap on that button
										// starts binding instead of unbinding.
										refreshBindState();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg,
											int whichButton) {
									}
								}).show();
			}
		}
	}
}
