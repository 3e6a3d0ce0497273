/*
 * Builds a ProductFilter from three radio groups and a multi-choice list of banks, then opens
 * FilterResultActivity with it and waits for a result. The bank list is a sorted snapshot of
 * MyApp.map's names, and each checked row is turned back into its issuer code through the same
 * map. Before launching, the screen pushes itself onto MyApp.GoBack's stack so the result screen
 * can return here. The count that comes back is shown as the number of products viewed last time.
 */
package com.elveza.android.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.BaseActivity;
import com.elveza.android.finance.util.ProductFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 高级筛选：销售状态、管理期、保本类型和发行银行，筛选结果由 FilterResultActivity 显示
 */
public class AdvanceFilterActivity extends BaseActivity {
	private static final int REQUEST_FILTER = 1;
	private RadioGroup rgSaleState;
	private RadioGroup rgPeriod;
	private RadioGroup rgGuarantee;
	private ListView lvBanks;
	private TextView tvLastNumber;
	/**
	 * Sorted copy of MyApp.map's keys. The adapter is built from this same list, so position i
	 * here is row i of lvBanks, and getFilter relies on that when it reads the checked rows.
	 */
	private List<String> banks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ui_advance_filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		initBackTitle("高级筛选");
		rgSaleState = (RadioGroup) findViewById(R.id.rgSaleState);
		rgPeriod = (RadioGroup) findViewById(R.id.rgPeriod);
		rgGuarantee = (RadioGroup) findViewById(R.id.rgGuarantee);
		tvLastNumber = (TextView) findViewById(R.id.tvLastNumber);
		lvBanks = (ListView) findViewById(R.id.lvBanks);
		banks = new ArrayList<String>(MyApp.map.keySet());
		Collections.sort(banks);
		lvBanks.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, banks));
		lvBanks.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.btnFilter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(AdvanceFilterActivity.this, FilterResultActivity.class);
				// The extra key "productFiler" is spelled as it stands; the reading side must use
				// the same key.
				intent.putExtra("productFiler", getFilter());
				// Pushed before starting, so a goBack from the result screen pops this entry and
				// returns here.
				setGoBack();
				startActivityForResult(intent, REQUEST_FILTER);
			}
		});
	}

	/**
	 * Each radio group maps its checked id to a code string, and null means no constraint.
	 * getCheckedRadioButtonId gives -1 when nothing is checked, which matches no id and so falls
	 * through to null.
	 */
	private ProductFilter getFilter() {
		ProductFilter filter = new ProductFilter();
		int saleState = rgSaleState.getCheckedRadioButtonId();
		filter.saleState = saleState == R.id.rbOnSale ? "1" : saleState == R.id.rbWillSale ? "2" : null;
		int period = rgPeriod.getCheckedRadioButtonId();
		// The 3-month button maps to the two codes "1,2"; each other period maps to a single code.
		filter.periods = period == R.id.rbPeriod3 ? "1,2" : period == R.id.rbPeriod6 ? "4"
				: period == R.id.rbPeriod12 ? "8" : period == R.id.rbPeriodYear ? "16" : null;
		filter.incomeTypes = rgGuarantee.getCheckedRadioButtonId() == R.id.rbGuaranteed ? "1,2" : null;
		// Codes of the checked banks are joined by commas in sorted-name order. For example,
		// checking rows 0 and 2 whose codes are A and C gives "A,C"; with no row checked,
		// IssueOrgs stays null.
		StringBuilder orgs = new StringBuilder();
		for (int i = 0; i < banks.size(); i++) {
			if (lvBanks.isItemChecked(i)) {
				orgs.append(orgs.length() == 0 ? "" : ",").append(MyApp.map.get(banks.get(i)));
			}
		}
		filter.IssueOrgs = orgs.length() == 0 ? null : orgs.toString();
		return filter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply that carries data updates the label; a missing "number" extra
		// shows 0.
		if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK && data != null) {
			tvLastNumber.setText("上次筛选看过" + data.getIntExtra("number", 0) + "个产品");
		}
	}

	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putBoolean("needClean", true);
		gobackBundle.putString("back2", AdvanceFilterActivity.class.getName());
		MyApp.GoBack.goBackStack.push(gobackBundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the shared return stack and is consumed, so the default handling does
		// not also run.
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
