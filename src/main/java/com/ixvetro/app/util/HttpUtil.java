/*
 * Blocking network helpers. Each call submits its work to a shared cached thread pool and waits on
 * the Future, so the request runs on a pool thread while the caller simply receives the result.
 * They reuse OkHttpUtil's client and host rewriting. An IOException inside the task reaches the
 * caller wrapped in ExecutionException.
 */
package com.ixvetro.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 在线程池中执行请求并等待结果
 */
public class HttpUtil {

	/**
	 * The cached pool adds a thread for each concurrent call and reuses idle ones; nothing here
	 * ever shuts it down.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * 带用户名和密码的参数表
	 */
	public static Map<String, String> getBaseParamMap(String userName, String pwd) {
		// Base form for requests that carry the member's credentials; callers add further entries
		// to the returned mutable map.
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("userName", userName);
		ps.put("pwd", pwd);
		return ps;
	}

	public static String getRequest(final String url) throws InterruptedException,
			ExecutionException {
		return executor.submit(new Callable<String>() {
			@Override
			public String call() throws IOException {
				return OkHttpUtil.getStringFromServer(url);
			}
		}).get();
	}

	public static Bitmap getHttpImage(final String url) throws InterruptedException,
			ExecutionException {
		return executor.submit(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws IOException {
				Request request = new Request.Builder().url(OkHttpUtil.serverUrl(url)).build();
				try (Response response = OkHttpUtil.client.newCall(request).execute()) {
					// decodeStream yields null when the body is not a decodable image, so callers
					// get null rather than an exception. The response is closed after decoding.
					return BitmapFactory.decodeStream(response.body().byteStream());
				}
			}
		}).get();
	}

	/**
	 * 以 multipart 上传文件（表单名 file）和参数，返回响应内容
	 */
	public static String uploadFile(final String path, final String url,
			final Map<String, String> params) throws InterruptedException, ExecutionException {
		return executor.submit(new Callable<String>() {
			@Override
			public String call() throws IOException {
				// Text fields are added first, then the file part named file. That part is always
				// labelled image/jpeg, whatever the file's extension.
				MultipartBody.Builder body = new MultipartBody.Builder()
						.setType(MultipartBody.FORM);
				for (Map.Entry<String, String> param : params.entrySet()) {
					body.addFormDataPart(param.getKey(), param.getValue());
				}
				File file = new File(path);
				body.addFormDataPart("file", file.getName(),
						RequestBody.create(MediaType.parse("image/jpeg"), file));
				return OkHttpUtil.execute(new Request.Builder()
						.url(OkHttpUtil.serverUrl(url)).post(body.build()).build());
			}
		}).get();
	}
}
