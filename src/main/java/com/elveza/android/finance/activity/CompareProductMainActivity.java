/*
 * Shows a static list of products, one text row each with bank name, product name and formatted
 * maximum income rate. A caller sets the list through setList before opening the screen. Being
 * static, the list is shared by all instances until setList replaces it. The left button and the
 * back key both go through MyApp.GoBack; the right button does nothing.
 */
package com.elveza.android.finance.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.ui.Interface.ActivityInterface.ProductCompareMain;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加对比产品：列出调用者交来的产品
 */
public class CompareProductMainActivity extends BaseActivity implements ProductCompareMain {
	private static List<FinProductInfo> list = new ArrayList<FinProductInfo>();

	/**
	 * Copies into a new ArrayList, so later adds or removes on the caller's list do not change the
	 * rows; the product objects themselves are shared. A null argument throws from the ArrayList
	 * constructor.
	 */
	public static void setList(List<FinProductInfo> products) {
		list = new ArrayList<FinProductInfo>(products);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_simple_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		TitleFactory.setTitle((GTitleBar) findViewById(R.id.TitleBar), TitleFactory.TITLE_TYPE_PRODUCTCOMPAREMAIN, this);
		List<String> rows = new ArrayList<String>();
		for (FinProductInfo info : list) {
			rows.add(info.getBankName() + "  " + info.getProductName() + "  " + info.getMaxIncomeRateFormat());
		}
		ListView listView = (ListView) findViewById(R.id.list);
		// With no products the empty view is shown in place of the list.
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}

	/**
	 * 产品对比界面不在本应用中
	 */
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
