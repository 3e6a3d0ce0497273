package com.elveza.android.finance.bean.product;

/**
 * 列表的分页情况：count 每页条数，myPage 已加载的页数，page 最近应答的页号，pages 总页数，size 总条数
 */
public class CountInfo {
	public int count = 20;
	public int myPage = 1;
	public int page = 1;
	public int pages = 1;
	public int size = 0;
}
