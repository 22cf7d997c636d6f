/*
 * Fits a photo-frame template into a preview view, places a user photo inside the frame's window,
 * and renders the finished image at the template's full pixel size. A static table of four
 * templates holds each frame drawable, its pixel size and the inner rectangle the photo shows
 * through, and every method looks it up by templateId. getPldResLayoutParams fits the frame into
 * the view. getImageLayoutParams and getImageDisplayRegion scale template coordinates into that
 * fitted rectangle. createActualImage scales a stored placement back up to template pixels, draws
 * it and saves it. Decoded bitmaps go through the NativeImageLoader memory cache, keyed by file
 * path or by resource id.
 */
package com.ixvetro.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.ixvetro.app.R;
import com.ixvetro.app.custom.NativeImageLoader;
import com.ixvetro.app.pojo.PldSet;

import java.io.IOException;

public class PldHelper {

    /**
     * One template's frame drawable, its full pixel width and height, and imageRegion, the
     * rectangle in those same pixels where the photo shows through the frame.
     */
    public static class PldParam
    {
        public int width;
        public int height;
        public int drawable;
        public Rect imageRegion;
    }

    /**
     * Filled once by the static initializer and indexed by templateId 0 to 3. getParam,
     * getImageLayoutParams, getImageDisplayRegion and createActualImage do no range check, so an
     * id outside 0..3 throws ArrayIndexOutOfBoundsException; getPldResLayoutParams and getDrawable
     * reject only ids above 3.
     */
    private static final PldParam[] ps = new PldParam[4];

    public static int type = 0;

    private int layoutWidth;
    private int layoutHeight;
    private int imageWidth;
    private int imageHeight;

    public static int          PLD_MAX = 1024 * 1024;
    public static int          SCALE = 2;

    public PldHelper(int layoutWidth , int layoutHeight , int imageWidth , int imageHeight)
    {
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Each window is inset from the frame edges; for example the first template is 750×1051 and
     * its window runs from 64,64 to 686,969, which is 622×905 template pixels.
     */
    static
    {
        //3c region
        Rect r1 = new Rect(64 , 64 , 686 , 969);
        ps[0] = new PldParam();
        ps[0].drawable = R.drawable.pld_3c;
        ps[0].width = 750;
        ps[0].height = 1051;
        ps[0].imageRegion = r1;

        //4c region
        Rect r2 = new Rect(65 , 65 , 832 , 1115);
        ps[1] = new PldParam();
        ps[1].drawable = R.drawable.pld_4c;
        ps[1].width = 897;
        ps[1].height = 1205;
        ps[1].imageRegion = r2;

        //5c region
        Rect r3 = new Rect(83 , 83 , 968 , 1263);
        ps[2] = new PldParam();
        ps[2].drawable = R.drawable.pld_5c;
        ps[2].width = 1052;
        ps[2].height = 1501;
        ps[2].imageRegion = r3;

        //6c region
        Rect r4 = new Rect(80 , 80 , 1125 , 1500);
        ps[3] = new PldParam();
        ps[3].drawable = R.drawable.pld_6c;
        ps[3].width = 1205;
        ps[3].height = 1796;
        ps[3].imageRegion = r4;
    }

    public static PldParam getParam(int templateId)
    {
        return ps[templateId];
    }

    /**
     * 得到预览时模板的几何信息，定位其在视图中的位置
     * @param templateId
     * @param viewWidth
     * @param viewHeight
     * @return
     */
    public static Rect getPldResLayoutParams(int templateId , int viewWidth , int viewHeight , int pading)
    {
        // Only ids above 3 are rejected here, with null; a negative id still reaches the array.
        if (templateId > 3)
            return null;

        float pldScale = 0;
        float viewScale = 0;
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        float left0 = 0;
        float top0 = 0;
        float width0 = 0;
        float height0 = 0;
        // Both values are width over height. For template 0, pldScale is 750/1051 ≈ 0.714; a
        // 1080×1920 view gives 0.5625, so the first branch is taken.
        viewScale = (float)viewWidth / viewHeight;
        pldScale = (float)ps[templateId].width / ps[templateId].height;

        //水平方向做padding
        if (pldScale > viewScale)
        {
            width0 = viewWidth - pading * 2;
            height0 = width0 / pldScale;
            top0 = (viewHeight - height0) / 2;

            left = pading;
            right = (int)(pading + width0);
            top = (int) top0;
            bottom = (int)(top + height0);
        }
        //上下方向做padding
        else
        {
            // The frame is relatively taller than the view, or has the same ratio, so it spans the
            // height less padding and is centred horizontally.
            height0 = viewHeight - pading * 2;
            width0 = height0 * pldScale;
            left0 = (viewWidth - width0) / 2;

            left = (int) left0;
            right = (int)(left + width0);
            top = pading;
            bottom = (int)(pading + height0);
        }

        Rect ret = new Rect(left , top , right , bottom);

        return ret;
    }


    /**
     * Returns, in view coordinates, the rectangle where the whole photo is drawn. It covers the
     * template window exactly in one dimension and runs past it in the other;
     * getImageDisplayRegion gives the visible window it is clipped to.
     */
    public static Rect getImageLayoutParams(int templateId , Rect pldRect , String imagePath, PldSet pldSet)
    {
        int currentWidth;
        int currentHeight;

        Rect ret = new Rect();
        /************************
         * 这里处理的依据是：
         * 1、如果模板的宽度 大于 照片的宽度，那么
         *   a.水平方向，图片铺满预览区域
         *   b.垂直方向 能放下多少放多少。这里是否需要对照片进行裁剪
         * 2、如果模板的宽度 小于 照片的宽度
         *   a.水平方向，图片铺满预览区域，垂直方向，能放下多少放多少
         */
        if (pldSet != null && pldSet.isEdited)//处理过的图片
        {
            float diffScale = 0;
            // A stored placement was measured against a frame pldSet.width wide, so it is rescaled
            // to the current frame: a stored width of 600 and a 900-wide pldRect give 1.5, and a
            // stored left of 40 becomes 60 plus pldRect.left.
            diffScale = ((float)pldRect.width()) / pldSet.width;
            currentWidth = Math.round(pldSet.imageWidth * diffScale);
            currentHeight =  Math.round(pldSet.imageHeight * diffScale);
            ret.left = Math.round(pldSet.left * diffScale) + pldRect.left;
            ret.top = Math.round(pldSet.top * diffScale) + pldRect.top;
            ret.right = ret.left + currentWidth;
            ret.bottom = ret.top + currentHeight;
        }
        else
        {
            Rect  imageRegion = (ps[templateId]).imageRegion;
            Point imageSize   = getImageBounds(imagePath);

            float imageRegionScale = ((float) imageRegion.width()) / imageRegion.height();
            float imageScale = ((float)imageSize.x) / imageSize.y;
            //单位相同,即图片铺满区域
            float diffScale = ((float) pldRect.width()) / ps[templateId].width;

            // A portrait or square photo is placed upright.
            if (imageScale <= 1) {
                // When the window is relatively wider than the photo, the photo takes the window's
                // width and runs past its bottom. Otherwise it takes the window's height and runs
                // past its right edge. Example: window 622×905 (ratio 0.687) and photo 3000×4000
                // (0.75) take the else branch; with diffScale 1040/750 the height is 1255 and the
                // width is round(1255×0.75) = 941, wider than the 862-pixel window.
                if (imageRegionScale > imageScale)//fill with horizontal parition
                {
                    currentWidth = Math.round(imageRegion.width() * diffScale);
                    currentHeight = Math.round(currentWidth / imageScale);
                    ret.left = Math.round(imageRegion.left * diffScale + pldRect.left);
                    ret.right = ret.left + currentWidth;
                    ret.top = Math.round(imageRegion.top * diffScale) + pldRect.top;
                    ret.bottom = ret.top + currentHeight;
                } else //fill with vertical partition
                {
                    currentHeight = Math.round(imageRegion.height() * diffScale);
                    currentWidth = Math.round(currentHeight * imageScale);
                    ret.left = Math.round(imageRegion.left * diffScale) + pldRect.left;
                    ret.top = Math.round(imageRegion.top * diffScale) + pldRect.top;
                    ret.bottom = ret.top + currentHeight;
                    ret.right = ret.left + currentWidth;
                }
            }
            else
            {
                // A landscape photo is placed as if turned a quarter turn, so its inverted ratio
                // is what gets compared. A null pldSet only gets the layout.
                if (pldSet != null)
                    pldSet.rotate = 90;
                // A 4000×3000 photo gives 0.75 here, the same ratio as the upright 3000×4000 photo
                // that loadImage produces by rotating it.
                imageScale = 1 / imageScale;
                if (imageRegionScale > imageScale)//fill with horizontal parition
                {
                    currentWidth = Math.round(imageRegion.width() * diffScale);
                    currentHeight = Math.round(currentWidth / imageScale);
                    ret.left = Math.round(imageRegion.left * diffScale + pldRect.left);
                    ret.right = ret.left + currentWidth;
                    ret.top = Math.round(imageRegion.top * diffScale) + pldRect.top;
                    ret.bottom = ret.top + currentHeight;
                } else //fill with vertical partition
                {
                    currentHeight = Math.round(imageRegion.height() * diffScale);
                    currentWidth = Math.round(currentHeight * imageScale);
                    ret.left = Math.round(imageRegion.left * diffScale) + pldRect.left;
                    ret.top = Math.round(imageRegion.top * diffScale) + pldRect.top;
                    ret.bottom = ret.top + currentHeight;
                    ret.right = ret.left + currentWidth;
                }
            }
        }

        return ret;
    }

    /**
     * The photo window scaled into the view with the same expressions getImageLayoutParams uses,
     * so its top-left corner matches where an unedited photo is placed.
     */
    public static Rect getImageDisplayRegion(int templateId , Rect pldRect)
    {
        Rect  imageRegion = (ps[templateId]).imageRegion;
        float diffScale = ((float)pldRect.width()) / ps[templateId].width;

        Rect ret = new Rect();

        int  currentWidth = Math.round(imageRegion.width() * diffScale);
        int  currentHeight = Math.round(imageRegion.height() * diffScale);

        ret.left = Math.round(imageRegion.left * diffScale + pldRect.left);
        ret.right = ret.left + currentWidth;
        ret.top  = Math.round(imageRegion.top * diffScale) + pldRect.top;
        ret.bottom = ret.top + currentHeight;

        return ret;
    }

    /**
     * 得到图片原始尺寸
     * @param imagePath
     * @return
     */
    public static Point getImageBounds(String imagePath)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixels are allocated; the decode returns no bitmap and
        // fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        Point sz = new Point(options.outWidth , options.outHeight);
        return sz;
    }

    /**
     * Each ratio is rounded and the smaller one is kept, so the dimension that needs less
     * shrinking decides. The result is floored at 1 so the decoder never gets zero. Example:
     * 4000×3000 to 1000×750 gives 4 and 4, so 4.
     */
    private static int computeInSampleSize(int reqWidth , int reqHeight , int originalWidth , int originalHeight)
    {
        int widthSize = Math.round((float) originalWidth  / reqWidth);
        int heightSize = Math.round((float)originalHeight / reqHeight);

        int ratio = widthSize < heightSize ? widthSize : heightSize;

        if (ratio <= 1)
            ratio = 1;
        return ratio;
    }
    /**
     * 根据给定尺寸调整图片
     * imagePath
     * width
     * height
     */
    public static Bitmap loadImage(String imagePath , int width , int height)
    {
        //再次读取到实际并进行缩放处理
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        Bitmap bm = null;

        int  actualWidth = options.outWidth;
        int  actualHeight = options.outHeight;
        int      targetWidth = 0;
        int      targetHeight = 0;

        int      ratio = 1;

        //需要考虑旋转的情况
        if (actualWidth > actualHeight)
        {
            // A bitmap already rotated for this path is reused from the cache.
            bm = NativeImageLoader.getInstance().getRotateBitmapFromCache(imagePath);
            if (bm == null)
            {
                // The requested size is of the turned photo, so its height is the file's width.
                targetWidth = height;
                // The target height follows the file's aspect ratio from that width. It uses
                // integer maths, so 1000×3000/4000 is 750.
                targetHeight = targetWidth *  actualHeight / actualWidth;

                ratio = computeInSampleSize(targetWidth , targetHeight , actualWidth , actualHeight);

                options.inJustDecodeBounds = false;
                options.inSampleSize = ratio;

                bm = BitmapFactory.decodeFile(imagePath, options);
                Matrix m = new Matrix();
                // createBitmap with this matrix and filtering builds a new bitmap whose width and
                // height are swapped from the decoded one, so the landscape file comes out
                // portrait.
                m.postRotate(90 , targetWidth / 2 , targetHeight /2);
                bm = Bitmap.createBitmap(bm, 0 ,0, bm.getWidth(), bm.getHeight(), m, true);
                NativeImageLoader.getInstance().addBitmapToMemoryCache(imagePath, bm , 1);
            }
        }
        else
        {
            NativeImageLoader.getInstance().getBitmapFromMemCache(imagePath);
            targetWidth = width;
            // Only the requested width sets the size here; the height follows the file's aspect
            // ratio in integer maths.
            targetHeight = targetWidth * actualHeight / actualWidth;

            ratio = computeInSampleSize(targetWidth , targetHeight , actualWidth , actualHeight);

            options.inJustDecodeBounds = false;
            options.inSampleSize = ratio;

            bm = BitmapFactory.decodeFile(imagePath, options);
            NativeImageLoader.getInstance().addBitmapToMemoryCache(imagePath, bm , 0);
        }

        return bm;
    }
    public static int getDrawable(int templateId)
    {
        // Ids above 3 return 0 instead of a drawable id.
        if (templateId > 3)
            return 0;

        return ps[templateId].drawable;
    }
    /**
     * 加载预览用，模板资源图片
     * @param resId
     * @return
     */
    public static Bitmap loadPldResImage(android.content.res.Resources resources , int resId , Point size)
    {
        // The cache key is the resource id as text, so whatever size was decoded first for that
        // resource is returned on later calls, whatever size is passed.
        Bitmap pldRes = NativeImageLoader.getInstance().getBitmapFromMemCache(""+resId);

        if (pldRes == null)
        {
            // A null size passes 0, which computeScale treats as "do not downsample".
            pldRes = decodeDrawableThumbBitmapForFile(resources , resId , size == null ? 0 : size.x , size == null ? 0 : size.y);
            Log.e("load res" , " scaled width :" + pldRes.getWidth() + " scaled height:" + pldRes.getHeight());
            NativeImageLoader.getInstance().addBitmapToMemoryCache(""+resId, pldRes , 0);
        }

        return  pldRes;
    }

    /**
     * 按视图或截图尺寸缩小解码模板资源图片
     *
     * @param resources
     * @param id
     * @param width     视图或截图宽度
     * @param height    视图或截图高度
     * @return
     */
    private static Bitmap decodeDrawableThumbBitmapForFile(android.content.res.Resources resources, int id, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the resource's dimensions, so computeScale can choose a
        // sample size before the pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, options);

        Log.e("load res" , " original width :" + options.outWidth + " orignal height:" + options.outHeight);

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = computeScale(options, width, height );

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeResource(resources, id, options);

        return bitmap;
    }

    /**
     * 计算预览图片或者实际图片缩放因子
     */
    private static int computeScale(BitmapFactory.Options options, int width, int height) {
        // 获取到实际图片的宽和高
        int scale = 1;
        // A zero width or height decodes at full size.
        if (width == 0 || height == 0) //参数错误，不缩放
            return scale;

        int w = options.outWidth;
        int h = options.outHeight;

        // The image is shrunk only if it exceeds the target in at least one dimension; then the
        // smaller rounded ratio is used. Example: 1205×1796 to 600×900 gives 2 and 2, so 2.
        if (w > width || h > height) {
            int widthScale = Math.round((float) w / width);
            int heightScale = Math.round((float) h / height);

            scale = widthScale < heightScale ? widthScale : heightScale;
        }

        return scale;
    }

    /**
     * Renders the final image at the template's own pixel size, using the placement stored in
     * pldSet, and saves it. Returns the saved file's path, or null if it could not be saved.
     */
    public static String createActualImage(android.content.res.Resources resources , PldSet pldSet)
    {
        Log.e("pld set" , "set data:" + pldSet.toString());
        int actualPldWidth = getParam(pldSet.templateId).width;
        int actualPldHeight = getParam(pldSet.templateId).height;

        // Template pixels per stored layout pixel. A 750-wide template with a stored frame width
        // of 600 gives 1.25, so a stored imageWidth of 480 is drawn 600 pixels wide.
        float diffScale = (float)actualPldWidth / pldSet.width;
        int bitmapWidth = 0;
        int bitmapHeight = 0;

        bitmapWidth = Math.round(pldSet.imageWidth * diffScale);
        bitmapHeight = Math.round(pldSet.imageHeight * diffScale);

        Bitmap bitmap = PldHelper.loadImage(pldSet.getPath() , bitmapWidth , bitmapHeight);
        Bitmap target = Bitmap.createBitmap(actualPldWidth, actualPldHeight, Bitmap.Config.ARGB_8888);
        // The frame is decoded at the stored preview size and then stretched to full template
        // size, sharing the cache entry with the preview.
        Bitmap img = PldHelper.loadPldResImage(resources , PldHelper.getDrawable(pldSet.templateId) , new Point(pldSet.width , pldSet.height));

        Canvas cv = new Canvas(target);
        // A semi-transparent white base shows where the photo leaves gaps.
        cv.drawARGB(100, 255, 255, 255);
        int  left = Math.round(pldSet.left * diffScale);
        int  top = Math.round(pldSet.top * diffScale);

        // The photo is drawn first, so the frame drawn over it covers any part of the photo that
        // runs outside the window.
        cv.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(left, top, left + bitmapWidth, top + bitmapHeight), null);
        cv.drawBitmap(img, new Rect(0, 0, img.getWidth(), img.getHeight()), new Rect(0, 0, actualPldWidth, actualPldHeight), null);
        try {
            return ImageCropHelper.saveBitmap(target);
        } catch (IOException e) {
            // A failed save is logged and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
