package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.finance.ui.Interface.BaseInterface.RightButtonClickable;

/**
 * 产品比较界面接口
 */
public interface ProductCompareable extends LeftButtonClickable, RightButtonClickable {

}
