/*
 * A member coupon with a name, prefix, description, start and end. All fields are kept as strings,
 * and nothing here parses or checks them.
 */
package com.ixvetro.app.pojo;

public class MemberCoupons {

	private String cpnsname;
	private String cpnsprefix;
	private String pmtdescription;
	private String start;
	private String end;

	public String getCpnsname() {
		return cpnsname;
	}

	public void setCpnsname(String cpnsname) {
		this.cpnsname = cpnsname;
	}

	public String getCpnsprefix() {
		return cpnsprefix;
	}

	public void setCpnsprefix(String cpnsprefix) {
		this.cpnsprefix = cpnsprefix;
	}

	public String getPmtdescription() {
		return pmtdescription;
	}

	public void setPmtdescription(String pmtdescription) {
		this.pmtdescription = pmtdescription;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
