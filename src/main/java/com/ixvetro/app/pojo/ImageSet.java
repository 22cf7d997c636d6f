/*
 * The constructor sets path and originalPath to the same value, so later setPath calls leave the
 * original available.
 */
package com.ixvetro.app.pojo;

import java.io.Serializable;

/**
 * 一张待冲印照片的设置：当前路径（裁剪后为新图片）、原始路径和张数
 */
public class ImageSet implements Serializable {

	public int num;
	private String path;
	private String originalPath;

	public ImageSet(String path, int num) {
		this.path = path;
		this.originalPath = path;
		this.num = num;
	}

	public void addNum() {
		num++;
	}

	/**
	 * Stops at 1, so this method never takes the count below one.
	 */
	public void subNum() {
		if (num > 1) {
			num--;
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}
