/*
 * Holds one member's account data. The tests show pwd carrying the typed password after a plain
 * login and the MD5 digest once auto-login is chosen, with autologin set to 1 before the record is
 * saved.
 */
package com.ixvetro.app.pojo;

public class UserInfo {

	private long userId;
	private String userName;
	private String pwd;
	private int autologin;
	private String headImg;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getAutologin() {
		return autologin;
	}

	public void setAutologin(int autologin) {
		this.autologin = autologin;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
