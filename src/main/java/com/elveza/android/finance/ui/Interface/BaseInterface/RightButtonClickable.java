/*
 * A single callback for a right button click, extended by several screen interfaces.
 */
package com.elveza.android.finance.ui.Interface.BaseInterface;

/**
 * 如果需要进行右侧按钮事件处理的，一律需要事件实现
 * */
public interface RightButtonClickable {
	public void onRightButtonClick();
}
