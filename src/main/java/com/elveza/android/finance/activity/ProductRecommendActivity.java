/*
 * Shows a titled list that is never filled, so only its empty view appears. Both title buttons do
 * nothing, and the back key leaves through MyApp.GoBack.
 */
package com.elveza.android.finance.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProductRecommandable;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

/**
 * 产品推荐：打开它的界面不交给它产品，列表为空
 */
public class ProductRecommendActivity extends BaseActivity implements ProductRecommandable {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_simple_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		TitleFactory.setTitle((GTitleBar) findViewById(R.id.TitleBar), TitleFactory.TITLE_TYPE_PRODUCTRECOMMAND, this);
		((ListView) findViewById(R.id.list)).setEmptyView(findViewById(R.id.empty));
	}

	/**
	 * No action on the left title button; the back key is the way out.
	 */
	@Override
	public void onLeftButtonClick() {
	}

	@Override
	public void onRightButtonClick() {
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
