/*
 * Immutable values from data packet 351: account, permission start and end dates, and permission.
 * They are set once in the constructor and exposed through getters, with no parsing here.
 */
package com.elveza.android.finance.network.bean;

/**
 * 数据包 351：账号、权限的起止日期（yyyyMMdd）与权限
 */
public class Package351 {
	private final int LID;
	private final int validStartTime;
	private final int validEndTime;
	private final int userPermmision;

	public Package351(int LID, int validStartTime, int validEndTime, int userPermmision) {
		this.LID = LID;
		this.validStartTime = validStartTime;
		this.validEndTime = validEndTime;
		this.userPermmision = userPermmision;
	}

	public int getLID() {
		return LID;
	}

	public int getValidStartTime() {
		return validStartTime;
	}

	public int getValidEndTime() {
		return validEndTime;
	}

	public int getUserPermmision() {
		return userPermmision;
	}
}
