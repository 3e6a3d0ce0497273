/*
 * Sort condition. The no-argument constructor leaves col at 0 and SortType false, which means
 * descending.
 */
package com.elveza.android.finance.bean.product;

/**
 * 排序条件：col 为排序列号，SortType 为 true 时升序
 */
public class SortBean {
	public int col;
	public boolean SortType;

	public SortBean() {
	}

	public SortBean(int col, boolean sortType) {
		this.col = col;
		this.SortType = sortType;
	}
}
