/*
 * Supplies product names as an array and takes back the picked one through onProductChose.
 */
package com.elveza.android.finance.ui.Interface.BaseInterface;

public interface MiddleTitleListExpandable {
	public String[] getProductList();
    public void onProductChose(int which);
}
