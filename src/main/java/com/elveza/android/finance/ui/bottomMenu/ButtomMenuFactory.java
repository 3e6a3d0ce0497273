package com.elveza.android.finance.ui.bottomMenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elveza.android.finance.activity.MoreListActivity;
import com.elveza.android.finance.activity.ProductMainActivity;

/**
 * 底部菜单的标签：0 理财产品，2 我的账户，4 更多。点一个标签打开它的界面并关闭当前界面
 */
public class ButtomMenuFactory {
	private static final String[] NAMES = { "理财产品", null, "我的账户", null, "更多" };
	private static final Class<?>[] SCREENS = { ProductMainActivity.class, null, null, null, MoreListActivity.class };

	public static void setButtomMenu(final Activity activity, BottomMenu menu, int selected) {
		menu.removeAllViews();
		for (int i = 0; i < SCREENS.length; i++) {
			if (SCREENS[i] != null) {
				final Class<?> screen = SCREENS[i];
				menu.addItem(NAMES[i], i == selected, new View.OnClickListener() {
					public void onClick(View v) {
						activity.startActivity(new Intent(activity, screen));
						activity.finish();
					}
				});
			}
		}
	}
}
