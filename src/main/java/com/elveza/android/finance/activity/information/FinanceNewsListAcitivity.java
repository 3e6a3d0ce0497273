/*
 * Shows the shared simple-list layout under a back title; no adapter is set on the ListView here,
 * so its attached empty view is what appears, and the intent hooks stay empty.
 */
package com.elveza.android.finance.activity.information;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.activity.MyApp;
import com.elveza.android.finance.base.BaseActivity;

/**
 * 理财资讯：打开它的界面不交给它资讯，列表为空
 */
public class FinanceNewsListAcitivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_simple_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		initBackTitle("理财资讯");
		((ListView) findViewById(R.id.list)).setEmptyView(findViewById(R.id.empty));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApp.GoBack.goBack(this);
			// Returning true consumes Back, so the activity's default back handling never runs.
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
