/*
 * Pairs a res string with a list of OrderItem entries. info is null until it is set.
 */
package com.ixvetro.app.pojo;

import java.util.List;

public class OrderResult {

	private String res;
	private List<OrderItem> info;

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}

	public List<OrderItem> getInfo() {
		return info;
	}

	public void setInfo(List<OrderItem> info) {
		this.info = info;
	}
}
