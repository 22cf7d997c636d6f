/*
 * Small checks used by the app: mainland phone-number format, two-decimal number text, and whether
 * a photo file has enough pixels for a print size.
 */
package com.ixvetro.app.util;

import android.graphics.BitmapFactory;

import com.ixvetro.app.pojo.PhotoSize;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GenericUtil {

	/**
	 * 大陆手机号：11 位，以 1 开头，第二位为 3~9
	 */
	public static boolean isMobile(String mobile) {
		return mobile.matches("^1[3-9][0-9]{9}$");
	}

	/**
	 * 保留两位小数
	 */
	public static String formatBigDecimal(BigDecimal value) {
		// HALF_UP rounding: 2.345 becomes 2.35, and 2 becomes 2.00.
		return value.setScale(2, RoundingMode.HALF_UP).toString();
	}

	/**
	 * 照片像素是否达到冲印尺寸的最低要求（长边对长边，短边对短边）
	 */
	public static boolean isImageDpiOk(String path, PhotoSize size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Only the bounds are decoded, so no pixel memory is used. An unreadable file leaves both
		// sizes at -1 and fails any positive minimum.
		BitmapFactory.decodeFile(path, options);
		int imageLong = Math.max(options.outWidth, options.outHeight);
		int imageShort = Math.min(options.outWidth, options.outHeight);
		int sizeLong = Math.max(size.getMinPixelWidth(), size.getMinPixelHeight());
		int sizeShort = Math.min(size.getMinPixelWidth(), size.getMinPixelHeight());
		// Orientation is ignored: a 3000x2000 photo passes a 1200x1800 minimum because 3000>=1800
		// and 2000>=1200.
		return imageLong >= sizeLong && imageShort >= sizeShort;
	}
}
