/*
 * Serializable stock value holding a market-prefixed code and a name. The name can be changed
 * later, but the code cannot.
 */
package com.elveza.android.finance.ui.Utils;

import android.content.Context;

import java.io.Serializable;

/**
 * 一只股票：带市场前缀的代码（如 SH600000）和名称，可放进 Intent 交给股吧界面
 */
public class Stock implements Serializable {
	private static final long serialVersionUID = 1L;

	private String stockNum;
	private String stockName;

	public Stock(String stockNum, String stockName) {
		this.stockNum = stockNum;
		this.stockName = stockName;
	}

	/**
	 * 从股票表查到的股票；context 不用保存
	 */
	public Stock(String stockNum, String stockName, Context context) {
		this(stockNum, stockName);
	}

	public String getStockNum() {
		return stockNum;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	/**
	 * 沪深两市（SH、SZ）的股票、基金和指数才有股吧
	 */
	public boolean checkHasFuncGuba() {
		// Throws NullPointerException for a null code. Lowercase prefixes such as "sh" return
		// false.
		return stockNum.startsWith("SH") || stockNum.startsWith("SZ");
	}
}
