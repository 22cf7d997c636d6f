/*
 * Draws a frame over the photo: a red outline 3px wide around rectangle r, and four translucent
 * black bands over the rest of a WIDTH by HEIGHT area. When a bitmap is given, it is also drawn
 * scaled into r. r is the same Rect object the caller passes in.
 */
package com.ixvetro.app.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ImageMaskView extends View {
    private Rect r;
    
    private Bitmap bmp;
    private Rect src;
    
    private int WIDTH = 0;
    private int HEIGHT = 0;
    
    //模板id
    private int templateId;
    
    private Paint rectPaint;
    private Paint maskPaint;
    private Paint bitmapPaint;
    
    public ImageMaskView(Context context,Rect r,int w,int h){
    	// The form without a bitmap and with template id 0.
    	this(context,r,w,h,null,0);
    }
    
    public ImageMaskView(Context context,Rect r,int w,int h,Bitmap bmp,int id) {  
        super(context);
        this.r = r;
        
        WIDTH = w;
        HEIGHT = h;
        
        this.bmp = bmp;
        if(this.bmp!=null){
        	// src covers the whole bitmap, so drawBitmap scales all of it into r.
        	src = new Rect(0,0,bmp.getWidth(),bmp.getHeight());
        }
        
        this.templateId = id;
        
        rectPaint = new Paint(); 
        maskPaint = new Paint();
        bitmapPaint = new Paint();
    }
    
	@Override
	protected void onDraw(Canvas canvas) {
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeMiter(6f);  
        rectPaint.setStrokeWidth(3.0f);
        rectPaint.setColor(Color.RED); 
        canvas.drawRect(r,rectPaint); 
        
        maskPaint.setColor(Color.BLACK);
        // Alpha 100 of 255, roughly 40% opaque.
        maskPaint.setAlpha(100);
        
        //top
        canvas.drawRect(0,0,WIDTH,r.top,maskPaint); 
        
        //left
        canvas.drawRect(0,r.top,r.left,HEIGHT,maskPaint);
        
        //bottom
        canvas.drawRect(r.left,r.bottom,WIDTH,HEIGHT,maskPaint);
        
        //right
        canvas.drawRect(r.right,r.top,WIDTH,r.bottom,maskPaint);
        
        if(bmp!=null){
            canvas.drawBitmap(bmp, src, r, bitmapPaint);
        }
	}
}
