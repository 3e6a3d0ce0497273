package com.elveza.android.finance.ui.Interface.ActivityInterface;

import com.elveza.android.finance.ui.Interface.BaseInterface.LeftButtonClickable;

/**
 * 更改密码界面接口
 */
public interface TitleModifyPassword extends LeftButtonClickable{
}
