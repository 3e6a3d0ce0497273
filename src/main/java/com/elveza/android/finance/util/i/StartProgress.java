/*
 * A single callback through which the rate lookup tells the screen that holds it to start showing
 * progress.
 */
package com.elveza.android.finance.util.i;

/**
 * 计算器取基准利率时，由所在界面显示进度
 */
public interface StartProgress {
	void startProgressInProfitCalcActivity();
}
