package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;

/**
 * 返回按钮接口
 */
public interface TitleBack extends LeftButtonClickable {
}
