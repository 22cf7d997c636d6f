/*
 * Places a print frame over a photo preview and renders what lies inside it. getTargetRect
 * computes and caches the frame from the view size and the print proportions. initActualImageView
 * sizes the ImageView and centres it on that frame according to procType. cropBitmap reads the
 * ImageView's current bounds relative to the frame and redraws the bitmap onto a white canvas with
 * the frame's proportions, and saveBitmap writes that canvas out as JPEG. setProcType must be
 * called before initActualImageView to take effect.
 */
package com.ixvetro.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixvetro.app.pojo.PhotoSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 单张照片的裁剪：在视图中按冲印尺寸的比例放置冲印框，按处理方式摆放照片并生成新图片。
 * 处理方式 0 为原样、1 为裁剪（照片铺满冲印框），2 为不裁剪（整张照片放在冲印框内留白）。
 */
public class ImageCropHelper {

	/**
	 * Margin kept between the frame and each edge of the view, in view pixels.
	 */
	private static final int PADDING = 20;

	private int viewWidth;
	private int viewHeight;
	private int imageWidth;
	private int imageHeight;
	private PhotoSize size;
	private Rect targetRect;
	private int procType = 0;

	public ImageCropHelper(int viewWidth, int viewHeight, int imageWidth, int imageHeight,
			PhotoSize size) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.size = size;
	}

	/**
	 * 冲印框在视图中的位置：冲印尺寸的比例，方向随照片，居中
	 */
	public Rect getTargetRect() {
		// Computed once; later calls return the same rect, so all methods share one frame.
		if (targetRect == null) {
			float printWidth = size.getMinPixelWidth();
			float printHeight = size.getMinPixelHeight();
			// The print size is turned to match the photo: a portrait photo with a landscape size
			// of 1800x1200 uses 1200x1800. A square photo counts as portrait.
			if ((imageWidth > imageHeight) != (printWidth > printHeight)) {
				float t = printWidth;
				printWidth = printHeight;
				printHeight = t;
			}
			// Largest scale that fits inside the padded view. For example, 1200x1800 in a
			// 1080x1500 view gives min(1040/1200, 1460/1800)=0.811, which yields a 973x1460 frame
			// at left 53, top 20.
			float scale = Math.min((viewWidth - PADDING * 2) / printWidth,
					(viewHeight - PADDING * 2) / printHeight);
			int width = Math.round(printWidth * scale);
			int height = Math.round(printHeight * scale);
			int left = (viewWidth - width) / 2;
			int top = (viewHeight - height) / 2;
			targetRect = new Rect(left, top, left + width, top + height);
		}
		return targetRect;
	}

	/**
	 * 按视图大小缩小解码照片
	 */
	public Bitmap loadImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Integer ratio of photo to view on the tighter side, never below 1: a 4000x3000 photo in
		// a 1000x800 view gives min(4,3)=3. Both view sizes must be non-zero.
		options.inSampleSize = Math.max(1,
				Math.min(imageWidth / viewWidth, imageHeight / viewHeight));
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按处理方式设置照片控件的大小和位置（以冲印框为中心）
	 */
	public void initActualImageView(ImageView imageView) {
		Rect r = getTargetRect();
		float scaleX = (float) r.width() / imageWidth;
		float scaleY = (float) r.height() / imageHeight;
		int width;
		int height;
		// Type 2 fits the whole photo inside the frame. Every other type covers the frame and
		// rounds up, so no frame edge is left uncovered.
		if (procType == 2) {
			float scale = Math.min(scaleX, scaleY);
			width = Math.round(imageWidth * scale);
			height = Math.round(imageHeight * scale);
		} else {
			float scale = Math.max(scaleX, scaleY);
			width = (int) Math.ceil(imageWidth * scale);
			height = (int) Math.ceil(imageHeight * scale);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// The margins centre the view on the frame and go negative when the photo overflows it.
		// They assume the ImageView sits in the same FrameLayout coordinates as the frame.
		params.leftMargin = r.centerX() - width / 2;
		params.topMargin = r.centerY() - height / 2;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(params);
	}

	public int getProcType() {
		return procType;
	}

	public void setProcType(int procType) {
		this.procType = procType;
	}

	/**
	 * 生成冲印框内的图片：照片按控件当前的位置画在白底上，返回新图片的路径
	 */
	public String cropBitmap(Bitmap bitmap, ImageView imageView) throws IOException {
		Rect r = getTargetRect();
		// Ratio from view pixels to bitmap pixels, taken from the laid-out ImageView, so this must
		// run after layout.
		float scale = (float) bitmap.getWidth() / imageView.getWidth();
		Bitmap target = Bitmap.createBitmap(Math.round(r.width() * scale),
				Math.round(r.height() * scale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		canvas.drawColor(Color.WHITE);
		// The ImageView's bounds are shifted so the frame's corner becomes the origin, then scaled
		// into bitmap pixels. Parts outside the canvas are clipped, and uncovered parts stay
		// white.
		RectF dst = new RectF((imageView.getLeft() - r.left) * scale,
				(imageView.getTop() - r.top) * scale, (imageView.getRight() - r.left) * scale,
				(imageView.getBottom() - r.top) * scale);
		canvas.drawBitmap(bitmap, null, dst, null);
		return saveBitmap(target);
	}

	/**
	 * 以 JPEG 保存到外部存储的应用目录，返回文件路径
	 */
	public static String saveBitmap(Bitmap bitmap) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "ixvetro");
		dir.mkdirs();
		// The file name comes from the current millisecond, so two saves within the same
		// millisecond write to the same file.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}
}
