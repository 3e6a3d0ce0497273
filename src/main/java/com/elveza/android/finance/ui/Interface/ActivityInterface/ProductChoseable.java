/*
 * Combines left and right button clicks, a title click, and a product list shown from the title,
 * whose chosen entry comes back through onProductChose.
 */
package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.finance.ui.Interface.BaseInterface.MiddleTitleClickable;
import com.elveza.android.finance.ui.Interface.BaseInterface.MiddleTitleListExpandable;
import com.elveza.android.finance.ui.Interface.BaseInterface.RightButtonClickable;

public interface ProductChoseable extends LeftButtonClickable, RightButtonClickable,MiddleTitleClickable, MiddleTitleListExpandable {

}
