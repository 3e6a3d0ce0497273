/*
 * Shows MyApp.mUser's user name and nickname in two text views, and the left title button goes
 * back through MyApp.GoBack.
 */
package com.elveza.android.finance.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleAccountMananger;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

/**
 * 账户管理：显示已登录的通行证账号（用户名与昵称），左键返回
 */
public class CountManagerActivity extends BaseActivity implements TitleAccountMananger {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_countmanager);
		// All views are filled here in onCreate rather than in initView, which is left empty.
		// mUser is read once at creation, so a later change to it does not update these fields
		// while the screen is open.
		TitleFactory.setTitle((GTitleBar) findViewById(R.id.TitleBar), TitleFactory.TITLE_TYEE_ACCOUNTMANAGER, this);
		((TextView) findViewById(R.id.account_name)).setText(MyApp.mUser.getUserName());
		((TextView) findViewById(R.id.account_nickname)).setText(MyApp.mUser.getNickName());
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
