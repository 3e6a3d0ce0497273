/*
 * Profit calculator view. A click validates the three inputs; doCompute then computes the expected
 * profit and a deposit comparison. The base rate is cached together with the day count it belongs
 * to, in rateDays. When the entered days match, the cached rate is used at once. Otherwise a
 * request goes out through the handler and flagIsGettingRate blocks further clicks. setHandler and
 * setActivity must be called before a click needs a rate. Nothing in this class clears the flag,
 * so clicks stay ignored until the host resets it.
 */
package com.elveza.android.finance.ui.calcview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.finance.R;
import com.elveza.android.finance.bean.product.FinProductInfo;
import com.elveza.android.finance.network.http.HttpHandler;
import com.elveza.android.finance.network.http.SpecialRequest;
import com.elveza.android.finance.util.ProductApi;
import com.elveza.android.finance.util.i.StartProgress;

import java.util.Locale;

/**
 * 收益计算器：输入金额、年化收益率和期限（天），算出预期收益，并与同期存款（基准利率）比较。
 * 该期限的基准利率未知时先向服务器查询，应答由所在界面交给 doCompute
 */
public class CalcViewMore extends LinearLayout {
	public boolean flagIsGettingRate;

	private HttpHandler handler;
	private StartProgress activity;
	private final EditText etAmount;
	private final EditText etRate;
	private final EditText etDays;
	private final TextView tvProfit;
	private final TextView tvDeposit;
	/**
	 * -1 means no base rate is cached, so a click with a normal day count sends a query.
	 */
	private int rateDays = -1;
	private double baseRate;

	public CalcViewMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.calcview_more, this);
		etAmount = (EditText) findViewById(R.id.etCalcAmount);
		etRate = (EditText) findViewById(R.id.etCalcRate);
		etDays = (EditText) findViewById(R.id.etCalcDays);
		tvProfit = (TextView) findViewById(R.id.tvCalcProfit);
		tvDeposit = (TextView) findViewById(R.id.tvCalcDeposit);
		findViewById(R.id.btnCalc).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				compute();
			}
		});
	}

	public void setHandler(HttpHandler handler) {
		this.handler = handler;
	}

	public void setActivity(StartProgress activity) {
		this.activity = activity;
	}

	/**
	 * 用产品的收益率、起售金额和管理期填入计算条件
	 */
	public void initFinProductInfo(FinProductInfo info) {
		etAmount.setText(info.getMinSaleAmount());
		etRate.setText(info.getMaxIncomeRate());
		// For example, "6个月" becomes 180 days. An unknown period leaves the days field empty.
		int days = days(info.getCommissionPeriod());
		etDays.setText(days > 0 ? String.valueOf(days) : "");
		try {
			// If the product's base rate parses, it is cached for this day count. Otherwise the
			// cache is cleared, so the next click queries the server.
			baseRate = Double.parseDouble(info.getBaseInterestRate());
			rateDays = days;
		} catch (Exception e) {
			rateDays = -1;
		}
	}

	/**
	 * 管理期的天数：“91天”、“6个月”、“1年”；无法识别时为 -1
	 */
	private static int days(String period) {
		try {
			if (period.endsWith("天")) {
				return Integer.parseInt(period.substring(0, period.length() - 1));
			} else if (period.endsWith("个月")) {
				// Months count as 30 days and years as 365, so "6个月" gives 180 and "1年" gives 365.
				// A null period throws inside the try block and also ends at -1.
				return Integer.parseInt(period.substring(0, period.length() - 2)) * 30;
			} else if (period.endsWith("年")) {
				return Integer.parseInt(period.substring(0, period.length() - 1)) * 365;
			}
		} catch (Exception e) {
			// 无法识别
		}
		return -1;
	}

	private void compute() {
		if (flagIsGettingRate) {
			return;
		}
		int days;
		try {
			// Amount and rate are parsed here only to validate them; doCompute parses them again.
			Double.parseDouble(etAmount.getText().toString());
			Double.parseDouble(etRate.getText().toString());
			days = Integer.parseInt(etDays.getText().toString());
		} catch (NumberFormatException e) {
			Toast.makeText(getContext(), "请输入金额、年化收益率和期限", Toast.LENGTH_SHORT).show();
			return;
		}
		// The cached rate is reused only when it was fetched or seeded for exactly this day count.
		if (days == rateDays) {
			doCompute(baseRate);
		} else {
			// The flag is set before sending, so a second click while the reply is pending returns
			// early.
			flagIsGettingRate = true;
			activity.startProgressInProfitCalcActivity();
			handler.sendRequest(new SpecialRequest(ProductApi.getBaseRateUrl(days)));
		}
	}

	/**
	 * 以基准利率 rate（年化 %）计算并显示
	 */
	public void doCompute(double rate) {
		double amount = Double.parseDouble(etAmount.getText().toString());
		// Dividing by 365.0 keeps the fraction; with integer division, any term under a year would
		// give zero. The fields are read again here, so they must still hold valid numbers when
		// this method is called.
		double years = Integer.parseInt(etDays.getText().toString()) / 365.0;
		baseRate = rate;
		// Caching the rate with its days lets a later click with the same days skip the request.
		rateDays = Integer.parseInt(etDays.getText().toString());
		// For example, 10000 at 4.5% for 180 days gives 10000×4.5/100×180/365 ≈ 221.92.
		double profit = amount * Double.parseDouble(etRate.getText().toString()) / 100 * years;
		tvProfit.setText(String.format(Locale.CHINA, "预期收益：%.2f元", profit));
		tvDeposit.setText(String.format(Locale.CHINA, "同期存款收益：%.2f元（基准利率%.2f%%）", amount * rate / 100 * years, rate));
	}
}
