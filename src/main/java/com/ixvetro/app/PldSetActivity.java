/*
 * Lets the user place one photo inside a template frame and set how many copies to print. onCreate
 * reads the PldSet, list position and PhotoSize from the intent, and reads the image's pixel size.
 * It then waits for the first pre-draw of the photo view to learn that view's size. processImage
 * asks PldHelper for the frame, image and display rectangles and loads both bitmaps; the handler
 * then lays out the photo and adds an ImageMaskView once. Dragging moves the photo but always
 * keeps displayRect covered. The right button writes the placement into the PldSet and returns it
 * with pos.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetro.app.custom.ImageMaskView;
import com.ixvetro.app.pojo.PhotoSize;
import com.ixvetro.app.pojo.PldSet;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.PldHelper;

public class PldSetActivity extends BaseActivity implements View.OnTouchListener {

	private LinearLayout maskLayout;
	private PldSet set;
	private PhotoSize size;
	private TextView numText;
	/**
	 * Returned unchanged, so the caller knows which list entry the edited set belongs to.
	 */
	private int pos;

	private Bitmap pld;
	private Bitmap bitmap;

	private ImageView ptImageView;

	private ImageMaskView maskView;

	/**
	 * targetRect is the template frame, imageRect the photo's starting bounds, and displayRect the
	 * area the photo must always cover; all come from PldHelper in view coordinates.
	 */
	private Rect imageRect;
	private Rect targetRect;
	private Rect displayRect;

	private ImageView userImage;

	private int width;
	private int height;

	private int imageWidth;

	private int imageHeight;

	private ProgressDialog progressDialog;
	
	public final static int OK = 0;
	public final static int ERROR = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pld_set);

		setTitle("照片设置");
		setRightText("设置完成 》");
		setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// saveEditData must run first so the set put into the result carries the new
				// placement. The incoming intent is reused, so its other extras go back as well.
				saveEditData();
				Intent intent = getIntent();
				intent.putExtra("set", set);
				intent.putExtra("pos", pos);
				setResult(PhotoSetActivity.PLD_SET_RES_CODE, intent);
				finish();
			}
		});
		Intent intent = getIntent();
		set = (PldSet) intent.getSerializableExtra("set");
		pos = intent.getIntExtra("pos", 0);
		size = (PhotoSize) intent.getSerializableExtra("size");

		numText = (TextView) findViewById(R.id.single_num_text);
		numText.setText(set.num + "");

		userImage = (ImageView) findViewById(R.id.single_set_image);
		userImage.setOnTouchListener(this);

		ptImageView = (ImageView) findViewById(R.id.single_set_pt);		

		// Dismissed by imageProcessHandler once the bitmaps have been applied.
		progressDialog = ProgressDialog.show(this, null, "正在处理图片");

		initImageSize(set.getPath());
		// ptImageView is hidden when GenericUtil.isImageDpiOk accepts the file for the chosen
		// size.
		if (GenericUtil.isImageDpiOk(set.getPath(), size)) {
			ptImageView.setVisibility(View.GONE);
		}

		ViewTreeObserver vto = userImage.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				// Measured sizes are only known once layout has run. The listener removes itself
				// so processImage runs only once, and returning true lets the draw go ahead.
				height = userImage.getMeasuredHeight();
				width = userImage.getMeasuredWidth();
				userImage.getViewTreeObserver().removeOnPreDrawListener(this);
				Log.i("debug", "imageView width and height:" + width + "_"
						+ height);
				processImage();
				return true;
			}
		});

	}

	public void subNum(View source) {
		set.subNum();
		numText.setText(set.num + "");
	}

	public void addNum(View source) {
		set.addNum();
		numText.setText(set.num + "");
	}

	private void initImageSize(String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the dimensions are read into options; no pixel buffer
		// is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		imageWidth = options.outWidth;
		imageHeight = options.outHeight;
	}

	private void processImage() {
		// The constructor is called only for its effect; the instance is not kept.
		new PldHelper(width, height, imageWidth, imageHeight);

		targetRect = PldHelper.getPldResLayoutParams(set.templateId,
				width, height, 60);
		imageRect = PldHelper.getImageLayoutParams(set.templateId,
				targetRect, set.getPath(), set);

		displayRect = PldHelper.getImageDisplayRegion(set.templateId,
				targetRect);
		
		Log.e("pld single set", "target:" + targetRect.toString());
		Log.e("pld single set", "image Rect :"+imageRect.toString());
		Log.e("Pld single set", "display Rect:"+displayRect);
		
		bitmap = PldHelper.loadImage(set.getPath(), imageRect.width(),
				imageRect.height());
		pld = PldHelper.loadPldResImage(getResources(),
				PldHelper.getDrawable(set.templateId), new Point(
						targetRect.width(), targetRect.height()));
		
		// The layout changes go through the handler, so they run after the current pre-draw pass
		// instead of inside it.
		imageProcessHandler.sendEmptyMessage(OK);
	}
	
	private Handler imageProcessHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);				
			switch (msg.what) {
			case OK:
				// With a fixed size and TOP|LEFT gravity, only the left and top margins position
				// the photo, at imageRect's corner.
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(imageRect.width(),imageRect.height());
				lp.setMargins(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lp);
				params.gravity = Gravity.TOP|Gravity.LEFT;
				userImage.setImageBitmap(bitmap);
				userImage.setLayoutParams(params);
				// Guarded so that a repeated OK message does not add a second mask.
				if (maskView == null) {
					maskView = new ImageMaskView(PldSetActivity.this, targetRect,
							width, height, pld, set.templateId);
					LinearLayout layout = (LinearLayout) findViewById(R.id.mask_layout);
					layout.addView(maskView);
				}
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				break;
			case ERROR:
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}			
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	int lastX, lastY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;

			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;
			
			// Each clamp stops an edge from moving inside displayRect. For example, with
			// displayRect.left = 50, view left = 40 and dx = +30, left would be 70, so it is set
			// back to 50 and right to 50 plus the width.
			if (left > displayRect.left) {
				left = displayRect.left;
				right = left + v.getWidth();
			}
			if (right < displayRect.right) {
				right = displayRect.right;
				left = right - v.getWidth();
			}

			if (top > displayRect.top) {
				top = displayRect.top;
				bottom = top + v.getHeight();
			}

			if (bottom < displayRect.bottom) {
				bottom = displayRect.bottom;
				top = bottom - v.getHeight();
			}

			v.layout(left, top, right, bottom);
			// The reference point is reset after every move so the next dx and dy are relative to
			// this event, not to the first touch.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();

			break;
		}
		Log.e("pld single set", "left:"+v.getLeft()+" top:"+v.getTop());
		// Returning true consumes ACTION_DOWN, which is what makes the later ACTION_MOVE events
		// arrive.
		return true;
	}

	private void saveEditData() {

		set.width = targetRect.width();
		set.height = targetRect.height();
		// Offsets are stored relative to the frame. For example, a photo at left 30 with the frame
		// at 50 saves left = -20.
		set.left = userImage.getLeft() - targetRect.left;
		set.top = userImage.getTop() - targetRect.top;
		set.imageWidth = userImage.getWidth();
		set.imageHeight = userImage.getHeight();
		set.isEdited = true;

	}

}
