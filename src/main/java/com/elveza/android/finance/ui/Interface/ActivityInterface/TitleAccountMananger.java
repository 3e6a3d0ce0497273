package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;

/**
 *账号管理界面接口
 */
public interface TitleAccountMananger extends LeftButtonClickable{

}
