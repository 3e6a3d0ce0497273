/*
 * Plain holder for a passport user. Its String fields start as "", so a fresh User returns empty
 * strings rather than null. LID and the three permission values have setters but no getters in
 * this class.
 */
package com.elveza.android.finance.bean;

/**
 * 通行证用户：用户名、密码、PI、昵称、个人账号与权限（状态、起止日期）
 */
public class User {
	/**
	 * Empty defaults let callers compare or concatenate these fields without null checks, unless a
	 * setter is given null.
	 */
	private String userName = "";
	private String userPswd = "";
	private String PI = "";
	private String nickName = "";
	private int LID;
	/**
	 * Permission status and start and end dates are kept as raw ints as received, with no date
	 * conversion here.
	 */
	private int permissionStatus;
	private int permissionStartDate;
	private int permissionEndDate;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPswd() {
		return userPswd;
	}

	public void setUserPswd(String userPswd) {
		this.userPswd = userPswd;
	}

	public String getPI() {
		return PI;
	}

	public void setPI(String pI) {
		PI = pI;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setLID(int lID) {
		LID = lID;
	}

	public void setPermissionStatus(int permissionStatus) {
		this.permissionStatus = permissionStatus;
	}

	public void setPermissionStartDate(int permissionStartDate) {
		this.permissionStartDate = permissionStartDate;
	}

	public void setPermissionEndDate(int permissionEndDate) {
		this.permissionEndDate = permissionEndDate;
	}
}
