package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;

/**
 * 理财计算器的更多按钮（是另一个弹出窗口）界面接口
 */
public interface TitleMoreCalc extends LeftButtonClickable{

}
