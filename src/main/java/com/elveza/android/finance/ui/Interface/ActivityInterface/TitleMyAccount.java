package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.finance.ui.Interface.BaseInterface.RightButtonClickable;

/**
 *我的账户界面接口
 */
public interface TitleMyAccount extends LeftButtonClickable,RightButtonClickable{

}
