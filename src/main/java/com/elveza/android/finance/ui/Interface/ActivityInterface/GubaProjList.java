/*
 * Combines left and right button click callbacks into one type that a screen implements for both
 * buttons.
 */
package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;
import com.elveza.android.finance.ui.Interface.BaseInterface.RightButtonClickable;

public interface GubaProjList extends LeftButtonClickable, RightButtonClickable{
}
