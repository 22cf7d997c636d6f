/*
 * Parses JSON text into the given class with fastjson. A parse failure is logged with its stack
 * trace and returned as null.
 */
package com.ixvetro.app.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class JSONUtils {

	/**
	 * json 转为对象，无法解析时返回 null
	 */
	public static <T> T json2Object(String json, Class<T> clazz) {
		try {
			return JSON.parseObject(json, clazz);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
