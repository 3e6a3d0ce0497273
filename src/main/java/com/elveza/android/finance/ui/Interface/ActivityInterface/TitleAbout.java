package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;

/**
 * 关于界面接口
 */
public interface TitleAbout extends LeftButtonClickable {
}
