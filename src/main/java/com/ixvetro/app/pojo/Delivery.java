/*
 * A delivery option with an id, a name and a price.
 */
package com.ixvetro.app.pojo;

import java.math.BigDecimal;

public class Delivery {

	private long id;
	private String name;
	private BigDecimal price;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}
}
