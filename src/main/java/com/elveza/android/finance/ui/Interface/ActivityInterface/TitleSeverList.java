/*
 * Requires only onRightButtonClick, the sole callback an implementer must supply.
 */
package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.RightButtonClickable;

public interface TitleSeverList extends RightButtonClickable {

}
