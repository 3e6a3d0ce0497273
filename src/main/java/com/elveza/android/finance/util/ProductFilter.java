package com.elveza.android.finance.util;

import java.io.Serializable;

/**
 * 产品筛选条件，为 null 的条件不限。saleState：1 在售，2 将售；periods：管理期类别（1 一个月内，
 * 2 一到三个月，4 三到六个月，8 六到十二个月，16 一年以上）以逗号分隔；incomeTypes：收益类型
 * （1 保本固定，2 保本浮动，3 非保本浮动）；IssueOrgs：发行机构代码
 */
public class ProductFilter implements Serializable {
	private static final long serialVersionUID = 1L;
	public String saleState;
	public String periods;
	public String incomeTypes;
	public String IssueOrgs;
}
