/*
 * A paper option with an id, a name, a type code and a sort number.
 */
package com.ixvetro.app.pojo;

public class PhotoPaper {

	private long paperId;
	private String paperName;
	/**
	 * type is a bare int whose values this class does not define.
	 */
	private int type;
	private int orderNum;

	public long getPaperId() {
		return paperId;
	}

	public void setPaperId(long paperId) {
		this.paperId = paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
