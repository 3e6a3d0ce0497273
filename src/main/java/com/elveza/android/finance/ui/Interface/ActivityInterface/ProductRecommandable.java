package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.finance.ui.Interface.BaseInterface.RightButtonClickable;

/**
 * 产品推荐界面接口
 */
public interface ProductRecommandable extends LeftButtonClickable, RightButtonClickable {

}
