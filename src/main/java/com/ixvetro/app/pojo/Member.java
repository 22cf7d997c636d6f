/*
 * A member's name, money amount as a BigDecimal, and head picture as a string.
 */
package com.ixvetro.app.pojo;

import java.math.BigDecimal;

public class Member {

	private String membername;
	private BigDecimal membermoney;
	private String memberHeadPic;

	public String getMembername() {
		return membername;
	}

	public void setMembername(String membername) {
		this.membername = membername;
	}

	public BigDecimal getMembermoney() {
		return membermoney;
	}

	public void setMembermoney(BigDecimal membermoney) {
		this.membermoney = membermoney;
	}

	public String getMemberHeadPic() {
		return memberHeadPic;
	}

	public void setMemberHeadPic(String memberHeadPic) {
		this.memberHeadPic = memberHeadPic;
	}
}
