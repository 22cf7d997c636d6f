/*
 * A summary row for an order list, holding an id, bill id, creation time, goods name, price and
 * numeric state.
 */
package com.ixvetro.app.pojo;

import java.math.BigDecimal;

public class OrderItem {

	private long id;
	private String billId;
	private String createTime;
	private String goodsName;
	/**
	 * price is a BigDecimal, while createTime stays a plain string.
	 */
	private BigDecimal price;
	private int state;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getBillId() {
		return billId;
	}

	public void setBillId(String billId) {
		this.billId = billId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
