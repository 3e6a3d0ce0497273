package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;

/**
 * 问题反馈界面接口
 */
public interface TitleFeedBack extends LeftButtonClickable{
}
