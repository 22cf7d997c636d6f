/*
 * One goods line within an order, holding the goods id and name, a quantity and a BigDecimal
 * price.
 */
package com.ixvetro.app.pojo;

import java.math.BigDecimal;

public class OrderGoodsItem {

	private long goodsId;
	private String goodsName;
	private int num;
	private BigDecimal price;

	public long getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(long goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}
}
