/*
 * Adds a footer-height setter and a jump-to-top call to the pull-to-refresh list.
 */
package com.elveza.android.finance.ui.pullToRefreshListView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 股吧帖子列表：同 MyListView，下拉松开刷新第一页，点底部一行加载下一页；底部一行的高度可设
 */
public class NewsPullToRefreshListView extends MyListView {

	public NewsPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param height 底部一行的高度（像素）
	 */
	public void setFooterHeight(int height) {
		footer.setHeight(height);
	}

	/**
	 * 界面开始重新加载第一页：回到顶部，露出表头的刷新状态
	 */
	public void refresh() {
		// Only moves to the first row; it starts no refresh and leaves the header text unchanged.
		setSelection(0);
	}
}
