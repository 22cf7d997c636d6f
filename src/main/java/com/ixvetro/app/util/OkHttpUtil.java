/*
 * Single entry point for HTTP. post and getStringFromServer build requests, and serverUrl rewrites
 * every address while the ixvetro.server property is set. execute runs the call on the shared
 * client and returns the body text. HttpUtil reuses client, execute and serverUrl.
 */
package com.ixvetro.app.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 与服务器的 HTTP 通信。设置了系统属性 ixvetro.server（如 http://127.0.0.1:8080）时，
 * 所有请求都发往该服务器，保留原地址的路径和参数；未设置时按原地址发送。
 */
public class OkHttpUtil {

	public static final String SERVER_PROPERTY = "ixvetro.server";

	/**
	 * Package-private and shared, so every request in the package uses one connection pool.
	 */
	static final OkHttpClient client = new OkHttpClient();

	/**
	 * 表单 POST，返回响应内容
	 */
	public static String post(String url, Map<String, String> params) throws IOException {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Null values are sent as empty strings.
			body.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
		}
		return execute(new Request.Builder().url(serverUrl(url)).post(body.build()).build());
	}

	/**
	 * GET，返回响应内容
	 */
	public static String getStringFromServer(String url) throws IOException {
		return execute(new Request.Builder().url(serverUrl(url)).build());
	}

	static String execute(Request request) throws IOException {
		try (Response response = client.newCall(request).execute()) {
			// The body is returned whatever the HTTP status, and the response is closed on exit.
			return response.body().string();
		}
	}

	static String serverUrl(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty()) {
			return url;
		}
		// The original address is parsed only when the property is set, so it must then be a valid
		// URL.
		HttpUrl httpUrl = HttpUrl.get(url);
		String query = httpUrl.encodedQuery();
		// Trailing slashes are stripped from the setting before the original path is appended. A
		// setting ending in '/' joined with the path '/phone/x.do' and query 'a=1' therefore has
		// exactly one slash between them and keeps the query.
		return server.replaceAll("/+$", "") + httpUrl.encodedPath()
				+ (query == null ? "" : "?" + query);
	}
}
