/*
 * A print size with a name, a type, minimum pixel width and height, and a sort number. It is
 * Serializable, so it can be passed in an Intent.
 */
package com.ixvetro.app.pojo;

import java.io.Serializable;

public class PhotoSize implements Serializable {

	private long sizeId;
	private String sizeName;
	private int sizeType;
	/**
	 * The minimum pixel values are only stored; this class never compares an image against them.
	 */
	private int minPixelWidth;
	private int minPixelHeight;
	/**
	 * orderNum is an int sort key, and nothing here sorts by it.
	 */
	private int orderNum;

	public long getSizeId() {
		return sizeId;
	}

	public void setSizeId(long sizeId) {
		this.sizeId = sizeId;
	}

	public String getSizeName() {
		return sizeName;
	}

	public void setSizeName(String sizeName) {
		this.sizeName = sizeName;
	}

	public int getSizeType() {
		return sizeType;
	}

	public void setSizeType(int sizeType) {
		this.sizeType = sizeType;
	}

	public int getMinPixelWidth() {
		return minPixelWidth;
	}

	public void setMinPixelWidth(int minPixelWidth) {
		this.minPixelWidth = minPixelWidth;
	}

	public int getMinPixelHeight() {
		return minPixelHeight;
	}

	public void setMinPixelHeight(int minPixelHeight) {
		this.minPixelHeight = minPixelHeight;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
