package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.finance.ui.Interface.BaseInterface.RightButtonClickable;

/**
 * 登录界面接口
 */
public interface TitleLogin extends LeftButtonClickable,RightButtonClickable{
}
