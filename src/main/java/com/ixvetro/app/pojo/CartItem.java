/*
 * A shopping-cart line holding the goods id and name, a quantity, a price, a cart id and a text
 * detail.
 */
package com.ixvetro.app.pojo;

import java.math.BigDecimal;

public class CartItem {

	private long goodsId;
	private String goodsName;
	private int num;
	private BigDecimal price;
	/**
	 * cartId is an int, while goodsId is a long.
	 */
	private int cartId;
	private String detail;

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

	public int getCartId() {
		return cartId;
	}

	public void setCartId(int cartId) {
		this.cartId = cartId;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
