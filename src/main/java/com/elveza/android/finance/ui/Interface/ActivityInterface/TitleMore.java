package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.RightButtonClickable;

/**
 *行情更多（列表模式，是一个弹出窗口）界面
 */
public interface TitleMore extends RightButtonClickable{
}
