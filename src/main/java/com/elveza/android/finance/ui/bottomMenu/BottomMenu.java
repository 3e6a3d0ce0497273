/*
 * Horizontal tab bar whose tabs are appended one by one through addItem.
 */
package com.elveza.android.finance.ui.bottomMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.finance.R;

/**
 * 底部菜单：一排标签，当前界面的标签高亮
 */
public class BottomMenu extends LinearLayout {

	public BottomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void addItem(String text, boolean selected, View.OnClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(text);
		item.setGravity(Gravity.CENTER);
		item.setTextColor(getResources().getColor(R.color.white));
		item.setBackgroundResource(selected ? R.color.bottom_tab_selected : R.color.bottom_tab_normal);
		// The selected tab gets no listener, so tapping the tab of the current screen does
		// nothing.
		item.setOnClickListener(selected ? null : listener);
		// A width of 0 with weight 1 splits the bar equally among all tabs.
		addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * 底部菜单不弹出任何窗口，没有可关闭的
	 *
	 * @return 是否关闭了弹出的窗口
	 */
	public boolean dismiss() {
		return false;
	}
}
