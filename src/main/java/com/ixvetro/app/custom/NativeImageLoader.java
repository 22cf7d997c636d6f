/*
 * Serves thumbnails from an in-memory LRU cache. On a miss it decodes on a single background
 * thread and hands the result back on the main thread. Decoded thumbnails are cached under the
 * plain path, while entries stored with flag 1 get a separate key, so both versions of one path
 * can be cached together.
 */
package com.ixvetro.app.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：缩略图的内存缓存，缓存中没有时在后台线程按控件大小解码，再在主线程回调。
 * 缓存的 flag 为 1 时表示该路径旋转过的图片。
 */
public class NativeImageLoader {

	private static final NativeImageLoader instance = new NativeImageLoader();

	private final LruCache<String, Bitmap> memoryCache;

	private final ExecutorService threadPool = Executors.newFixedThreadPool(1);

	private NativeImageLoader() {
		// The budget is in bytes, matching sizeOf; a 256 MB heap gives a 32 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Bytes per row times the number of rows gives the bitmap's pixel memory.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/**
	 * 返回缓存中的图片；没有时返回 null，解码完成后调用 callBack
	 */
	public Bitmap loadNativeImage(final String path, final Point point,
			final NativeImageCallBack callBack) {
		Bitmap bitmap = getBitmapFromMemCache(path);
		if (bitmap == null) {
			// Bound to the main looper, so callbacks always run on the main thread whichever
			// thread called.
			final Handler handler = new Handler(Looper.getMainLooper());
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// point is read when the task runs rather than when it was queued, so a size
					// measured in between is used.
					final Bitmap thumb = decodeThumbBitmap(path, point.x, point.y);
					addBitmapToMemoryCache(path, thumb, 0);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Called even when decoding failed, in which case thumb is null.
							callBack.onImageLoader(thumb, path);
						}
					});
				}
			});
		}
		return bitmap;
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap, int flag) {
		if (bitmap != null) {
			memoryCache.put(cacheKey(key, flag), bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		// Looks up the raw key, so it finds only entries stored with flag 0.
		return memoryCache.get(key);
	}

	public Bitmap getRotateBitmapFromCache(String path) {
		return memoryCache.get(cacheKey(path, 1));
	}

	private String cacheKey(String key, int flag) {
		return flag == 1 ? key + "#rotate" : key;
	}

	/**
	 * 按控件大小缩小解码，宽或高为 0 时不缩小
	 */
	private Bitmap decodeThumbBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (width > 0 && height > 0) {
			// Taking the smaller ratio keeps both sides at least the view size. A 4000×3000 image
			// for a 200×200 view gives min(20, 15) = 15, decoding to about 266×200. An image
			// smaller than the view gives 0, which is raised to 1.
			options.inSampleSize = Math.max(1,
					Math.min(options.outWidth / width, options.outHeight / height));
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
