/*
 * Lets the user adjust one photo of a print set before ordering. The set, its position and a print
 * size come from the launching intent. The image is loaded only after the ImageView has been
 * measured, and a mask is laid over it to frame the target crop area. Dragging moves the image but
 * keeps its edges outside that target rectangle. Buttons switch the crop helper between modes 1, 2
 * and 0. The right title action writes a new file when the mode is not 0 and hands the set back to
 * the caller. cropHelper, targetRect and bitmap stay null until the first pre-draw, so the touch
 * and click handlers depend on it having run.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.custom.ImageMaskView;
import com.ixvetro.app.pojo.ImageSet;
import com.ixvetro.app.pojo.PhotoSize;
import com.ixvetro.app.util.FileUtils;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.ImageCropHelper;

public class SinglePhotoSetActivity extends BaseActivity implements View.OnTouchListener,View.OnClickListener {
	//裁剪的宽高（控件的宽高）
	private int width = 0;
	private int height = 0;
	
	//上传图片的宽高
	private int imageWidth = 0;
	private int imageHeight = 0;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Message codes for imageProcessHandler; OK shows the result, ERROR only closes the progress
	 * dialog.
	 */
	public static final int OK = 0;
	public static final int ERROR = 1;
	
	private TextView numText;
	
	/**
	 * Print size from the intent, used for the dpi check and to build the crop helper.
	 */
	private PhotoSize size;
	
	private ImageSet set;
	/**
	 * Index of the set in the caller's list, returned unchanged so the caller can replace that
	 * entry.
	 */
	private int pos;
	
	/**
	 * Rectangle in view coordinates that the crop keeps, taken from the helper; it bounds dragging
	 * and is drawn by the mask.
	 */
	private Rect targetRect;
	
	private ImageView imageView;
	
	//dpi不足警告图标
	private ImageView warnImageView;
	
	private ImageCropHelper cropHelper;
	
	private Button cropBtn;
	private Button unCropBtn;
	private Button recoverBtn;
	
	/**
	 * Image last loaded by the helper; it is displayed and later passed to cropBitmap.
	 */
	private Bitmap bitmap;
	
	private ImageMaskView maskView;
	
	//恢复时不立即删除的切图，提交时再删除
	private String recoveredPath;
	
    /**
     * Created on the main thread, so handleMessage also runs there; processImage posts OK so the
     * display work happens in a later message.
     */
    private Handler imageProcessHandler = new Handler() {  
        @Override  
         public void handleMessage(Message msg) {  
            super.handleMessage(msg);
            Log.i("photo load ","handle message:"+msg.what);
            switch(msg.what){
            case OK:
            	//显示图片
            	imageView.setImageBitmap(bitmap);
            	
            	//加载显示区到imageview
            	cropHelper.initActualImageView(imageView);
            	
            	//加载模板框
            	if(maskView==null){
                	maskView = new ImageMaskView(SinglePhotoSetActivity.this,targetRect,width,height);
                	LinearLayout layout = (LinearLayout)findViewById(R.id.mask_layout);
                	layout.addView(maskView);
            	}
            	if(progressDialog!=null&&progressDialog.isShowing()){
            		progressDialog.dismiss();
            	}
            	break;
            case ERROR:
            	if(progressDialog!=null&&progressDialog.isShowing()){
            		progressDialog.dismiss();
            	}
            	break;
            }
         }  
    };  

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_photo_set);
		
        //标题
        setTitle("照片冲印");
        setRightText("设置完成 》");
        // Commits the edit. If a new image was written, an image made by an earlier edit is
        // deleted (never the original photo) and the set points to the new file. An image left
        // by recover is deleted here too. The set and its position go back with
        // SINGLE_SET_RES_CODE.
        setRightOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Null when the mode is 0 or when writing fails, and in both cases the set keeps
				// its current path.
				String newPath = cropImage();
				//删除原来的图片
				if(newPath!=null){
					Log.e("single set","new path:"+newPath);
					if(!set.getPath().equals(set.getOriginalPath())) FileUtils.deleteFile(set.getPath());
					set.setPath(newPath);
				}
				if(recoveredPath!=null) FileUtils.deleteFile(recoveredPath);
				
				Intent intent =SinglePhotoSetActivity.this.getIntent();
				intent.putExtra("set", set);
				intent.putExtra("pos", pos);
				SinglePhotoSetActivity.this.setResult(PhotoSetActivity.SINGLE_SET_RES_CODE, intent);
				SinglePhotoSetActivity.this.finish();
			}
        });

		Intent intent = this.getIntent();
		// The set must be present, since its path is read straight away.
		set = (ImageSet)intent.getSerializableExtra("set");
		Log.i("single photopath",set.getPath());
		pos = intent.getIntExtra("pos", 0);
		
		size = (PhotoSize)intent.getSerializableExtra("size");
		numText = (TextView)findViewById(R.id.single_num_text);
		numText.setText(""+set.num);
		
		imageView = (ImageView)findViewById(R.id.single_set_image);
		imageView.setOnTouchListener(this);
		
		warnImageView = (ImageView)findViewById(R.id.single_set_pt);
		
		//如果dpi足够，隐藏掉警告图标
		if(GenericUtil.isImageDpiOk(set.getPath(), size)){
			warnImageView.setVisibility(View.GONE);
		}
		
		cropBtn = (Button)findViewById(R.id.single_set_crop);
		cropBtn.setOnClickListener(this);
		
		unCropBtn = (Button)findViewById(R.id.single_set_uncrop);
		unCropBtn.setOnClickListener(this);
		
		recoverBtn = (Button)findViewById(R.id.single_set_recover);
		recoverBtn.setOnClickListener(this);
		
		// Bounds are read before layout so the helper has them when the pre-draw listener fires.
		initImageSize(set.getPath());
		
		// Stays open until the handler gets OK or ERROR.
		progressDialog = ProgressDialog.show(SinglePhotoSetActivity.this, null, "正在处理图片");
		
		// The measured size is only known at pre-draw. The listener removes itself on its first
		// call, so this path loads the image once; later loads come from recover.
		ViewTreeObserver vto = imageView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				height = imageView.getMeasuredHeight();
				width = imageView.getMeasuredWidth();
				imageView.getViewTreeObserver().removeOnPreDrawListener(this);
				Log.i("debug","imageView width and height:"+width+"_"+height);
				
				//处理图片
				processImage();
				
				return true;
			}
			
		});
		
		Log.i("debug","image width and height:"+imageWidth+"_"+imageHeight);
	}
	
	/**
	 * Changes the copy count on the set and shows the new value.
	 */
	public void subNum(View v){
		set.subNum();
		numText.setText(""+set.num);
	}
	
	public void addNum(View v){
		set.addNum();
		numText.setText(""+set.num);
	}
	
	private void initImageSize(String path){
		// With inJustDecodeBounds only the dimensions are decoded and no pixel memory is
		// allocated; a file that can't be decoded leaves -1 in outWidth and outHeight.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(path, options);
		imageWidth = options.outWidth;
		imageHeight = options.outHeight;
	}
	
	/**
	 * Builds a fresh helper from the current view and image sizes, takes its target rectangle and
	 * bitmap, then posts OK.
	 */
	private void processImage(){
		cropHelper = new ImageCropHelper(width,height,imageWidth,imageHeight,size);
		targetRect = cropHelper.getTargetRect();
		bitmap = cropHelper.loadImage(set.getPath());
		
		Log.i("single set ","bitmap size:"+bitmap.getWidth()+" "+bitmap.getHeight());
		
		imageProcessHandler.sendEmptyMessage(OK);
        
	}

	int lastX;
	int lastY;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//不裁剪时不允许拖动图片
    	if(cropHelper.getProcType()==2){
    		// Returning false leaves the gesture unconsumed, so no MOVE events reach this listener
    		// in that mode.
    		return false;
    	}
    	
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because the view's own coordinates shift as it is
			// moved.
			lastX = (int)event.getRawX();
			lastY = (int)event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			
			int left = v.getLeft() + dx;
			int top = v.getTop() + dy;
			int right = v.getRight() + dx;
			int bottom = v.getBottom() + dy;

			//边界控制
			if(left>targetRect.left){
				left = targetRect.left;
				right = left+v.getWidth();
			}
			
			if(right<targetRect.right){
				right = targetRect.right;
				left = right - v.getWidth();
			}
			
			if(top>targetRect.top){
				top = targetRect.top;
				bottom = top + v.getHeight();
			}
			
			if(bottom<targetRect.bottom){
				bottom = targetRect.bottom;
				top = bottom - v.getHeight();
			}
			
			v.layout(left, top, right, bottom);
			// The last point is reset after each move, so the next delta is counted from here.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.single_set_crop){
			// Each mode button acts only when that mode isn't already set, then re-fits the view.
			// The button for the current mode is disabled.
			if(cropHelper.getProcType()!=1){
				cropHelper.setProcType(1);
				cropHelper.initActualImageView(imageView);
				
				cropBtn.setEnabled(false);
				unCropBtn.setEnabled(true);
				recoverBtn.setEnabled(true);
			}
		}else if(id==R.id.single_set_uncrop){
			if(cropHelper.getProcType()!=2){
				cropHelper.setProcType(2);
				cropHelper.initActualImageView(imageView);
				
				cropBtn.setEnabled(true);
				unCropBtn.setEnabled(false);
				recoverBtn.setEnabled(true);
			}
		}else if(id==R.id.single_set_recover){
			
			// Goes back to mode 0 and reloads from the original file, so a later commit writes no
			// new image. A file made by an earlier crop is deleted on commit: until then the
			// caller's set still points to it.
			cropHelper.setProcType(0);
			//恢复不切图，提交时删除切图新生成的图片
			if(!set.getPath().equals(set.getOriginalPath())){
				// After one recover the path equals the original, so a second recover leaves
				// recoveredPath as it is.
				recoveredPath = set.getPath();
				set.setPath(set.getOriginalPath());
			}
			
			// Reloads the bounds and the bitmap from the original file.
			initImageSize(set.getPath());
			processImage();
			
			cropBtn.setEnabled(true);
			unCropBtn.setEnabled(true);
			recoverBtn.setEnabled(false);
		}
	}
	
	private String cropImage(){
		// On success this dialog is left open; onDestroy closes it after the activity finishes.
		progressDialog = ProgressDialog.show(SinglePhotoSetActivity.this, null, "正在处理图片");
		String path = null;
		try{
			//有裁剪或不裁剪处理时才生成新图片
			if(cropHelper.getProcType()!=0){
				path = cropHelper.cropBitmap(bitmap, imageView);
			}
			Log.i("debug","save path:"+path);
		}catch(Exception e){
			progressDialog.dismiss();
			Toast.makeText(SinglePhotoSetActivity.this, "保存文件出错", 2000).show();
			e.printStackTrace();
		}
		return path;
	}
	
	
	/**
	 * 关闭时取消dialog
	 */
	@Override
	protected void onDestroy() {
		try{
			// Closes any dialog still showing when the activity goes away; any exception is caught
			// and printed.
			progressDialog.dismiss();
		}catch (Exception e) {
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}	
}
