/*
 * A single callback, onTitleClick, for title clicks; ProductChoseable extends it.
 */
package com.elveza.android.finance.ui.Interface.BaseInterface;

/**
 * 如果需要进行标题点击事件处理的，一律需要事件实现
 * */
public interface MiddleTitleClickable {
	public void onTitleClick();
}
