/*
 * A printable product that combines a size and a paper, with a print id and a price. It is
 * Serializable, so it can be passed between screens as an Intent extra.
 */
package com.ixvetro.app.pojo;

import java.io.Serializable;
import java.math.BigDecimal;

public class PhotoGoods implements Serializable {

	private long goodsId;
	private String goodsName;
	/**
	 * The size and the paper are each held as an id plus a name, matching the id/name pairs in
	 * PhotoSize and PhotoPaper.
	 */
	private long sizeId;
	private long paperId;
	private long printId;
	private BigDecimal price;
	private String sizeName;
	private String paperName;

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

	public long getSizeId() {
		return sizeId;
	}

	public void setSizeId(long sizeId) {
		this.sizeId = sizeId;
	}

	public long getPaperId() {
		return paperId;
	}

	public void setPaperId(long paperId) {
		this.paperId = paperId;
	}

	public long getPrintId() {
		return printId;
	}

	public void setPrintId(long printId) {
		this.printId = printId;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public String getSizeName() {
		return sizeName;
	}

	public void setSizeName(String sizeName) {
		this.sizeName = sizeName;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}
}
