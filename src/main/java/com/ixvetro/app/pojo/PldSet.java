/*
 * A mutable, Serializable record with public fields that places one photo inside a template.
 * getPath falls back to originalPath, and num is changed through addNum and subNum.
 */
package com.ixvetro.app.pojo;

import java.io.Serializable;

/**
 * 拍立得照片在模板中的位置设置，坐标为预览视图中的像素
 */
public class PldSet implements Serializable {

	public int templateId;
	public int left;
	public int top;
	public String path;
	public String originalPath;
	public int rotate;
	public int width;
	public int height;
	public int imageWidth;
	public int imageHeight;
	/**
	 * Starts at 1, and subNum never lowers it below 1.
	 */
	public int num = 1;
	public boolean isEdited;

	/**
	 * 没有设置新路径时使用原始路径
	 */
	public String getPath() {
		return path == null ? originalPath : path;
	}

	public void addNum() {
		num++;
	}

	public void subNum() {
		if (num > 1) {
			num--;
		}
	}

	@Override
	public String toString() {
		// The reported path comes from getPath, so it shows originalPath when path is unset.
		return "PldSet[templateId=" + templateId + ", left=" + left + ", top=" + top + ", path="
				+ getPath() + ", rotate=" + rotate + ", width=" + width + ", height=" + height
				+ ", imageWidth=" + imageWidth + ", imageHeight=" + imageHeight + ", num=" + num
				+ ", isEdited=" + isEdited + "]";
	}
}
