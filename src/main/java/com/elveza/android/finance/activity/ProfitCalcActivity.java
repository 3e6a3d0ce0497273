/*
 * Hosts the profit calculator screen, which computes with a product's base interest rate. On
 * creation it loads a product from the "productinfo" intent extra into the calculator view, hands
 * that view the HTTP handler and this activity, and makes taps on the background layouts hide the
 * keyboard. When a SpecialResponse arrives, httpCompleted keeps the first parsed product and posts
 * to setDataHandler, which recomputes on the main thread and closes the progress display. The
 * activity also implements StartProgress, whose only method starts the progress display.
 */
package com.elveza.android.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.elveza.android.finance.R;
import com.elveza.android.finance.base.RequestBaseActivity;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.SpecialResponse;
import com.elveza.android.finance.ui.Interface.ActivityInterface.TitleProfitCalcMore;
import com.elveza.android.finance.ui.calcview.CalcViewMore;
import com.elveza.android.finance.ui.titlebar.GTitleBar;
import com.elveza.android.finance.ui.titlebar.TitleFactory;
import com.elveza.android.finance.util.ProductApi;
import com.elveza.android.finance.util.i.StartProgress;

import java.util.List;

/**
 * 收益计算器ui
 */
public class ProfitCalcActivity extends RequestBaseActivity implements
		TitleProfitCalcMore ,StartProgress{

	private CalcViewMore mCalcView; // 计算器view

	private FinProductInfo finProductInfo = new FinProductInfo();

	private String timePeriod;

	private String periodType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The default product starts with an empty base rate, so if no extras replace it, the
		// later parse in setDataHandler throws and the calculator falls back to 3.5.
		finProductInfo.BaseInterestRate = "";
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more_profitcalc);
		mCalcView = (CalcViewMore) findViewById(R.id.CalcView);
		// The calculator view posts its requests through this handler, and onResume sets it again
		// each time the screen returns.
		mCalcView.setHandler(mHttpHandler);
		mCalcView.setActivity(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The extras object replaces the default product entirely, including its empty base
			// rate.
			finProductInfo = (FinProductInfo) bundle.getSerializable("productinfo");
			mCalcView.initFinProductInfo(finProductInfo);	
		}
		init();
	}

	private GTitleBar gTitleBar;

	private LinearLayout more_list_scrollView; // 父LinearLayout listener

	private LinearLayout rl_bg; // 父LinearLayout listener
	
	private void init() {
		initTitleBar();	
		more_list_scrollView = (LinearLayout) findViewById(R.id.more_list_scrollView);
		more_list_scrollView.setOnClickListener(hideListener);		
		rl_bg = (LinearLayout) findViewById(R.id.rl_profitcalc);
		rl_bg.setOnClickListener(hideListener);
	}

	/**
	 * 设置标题栏
	 */
	private void initTitleBar() {
		gTitleBar = (GTitleBar) findViewById(R.id.TitleBar);
		TitleFactory.setTitle(gTitleBar, TitleFactory.TITLE_TYEE_PROFITCALCMORE, this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mCalcView.setHandler(mHttpHandler);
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

	/**
	 * 监听Back事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the app-wide go-back helper, and returning true stops the default
			// back handling.
			MyApp.GoBack.goBack(this);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onLeftButtonClick() {
		MyApp.GoBack.goBack(this);
	}

	@Override
	public void onRightButtonClick() {
	}

	@Override
	protected void httpCompleted(ResponseInterface resp) {
		if (resp instanceof SpecialResponse) {
			List<FinProductInfo> l = ProductApi.parseProducts(resp);
			if (l != null) {
				// Only the first product in the parsed list is used.
				finProductInfo = l.get(0);
			}
			// The message is sent even when parsing returned null, so the calculation then reruns
			// with the product already held.
			setDataHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * 设置数据
	 */
	private Handler setDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared before computing, so the view no longer treats the rate as being
			// fetched.
			mCalcView.flagIsGettingRate = false;
			try {
				mCalcView.doCompute(Double.parseDouble(finProductInfo
						.getBaseInterestRate()));
			} catch (NumberFormatException e) {
				// Any base rate that does not parse as a double, for example "abc", falls back to
				// a fixed 3.5.
				mCalcView.doCompute(3.5);
				e.printStackTrace();
			}
			closeProgressAndRightButton();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 隐藏键盘
	 */
	View.OnClickListener hideListener = new View.OnClickListener() {
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Both background layouts sit in the same window, so rl_bg's window token is enough to
			// hide the keyboard for either tap.
			imm.hideSoftInputFromWindow(rl_bg.getWindowToken(), 0);
		}
	};

	@Override
	public void startProgressInProfitCalcActivity() {
		startProgress();
	}
}
