/*
 * Screens implementing this handle only the left button click.
 */
package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;

public interface TitleBuyBack extends LeftButtonClickable{
}
