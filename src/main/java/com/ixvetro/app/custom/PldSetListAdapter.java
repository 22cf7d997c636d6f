/*
 * Backs a list of PldSet items, each drawn as a template overlay image with the set's photo placed
 * inside it, in square cells about half the screen wide. getView asks PldHelper for the overlay
 * rectangle of the set's template inside the cell, then for the photo rectangle inside that
 * overlay. Both become FrameLayout params anchored top-left. The photo geometry is also written
 * back into the PldSet, so it travels with the set in the intent to PldSetActivity. Overlay and
 * photo bitmaps are returned directly by PldHelper calls, with no callback, and the count of
 * low-dpi sets is taken once in the constructor.
 */
package com.ixvetro.app.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetro.app.PhotoSetActivity;
import com.ixvetro.app.PldSetActivity;
import com.ixvetro.app.R;
import com.ixvetro.app.pojo.PhotoSize;
import com.ixvetro.app.pojo.PldSet;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.PldHelper;

import java.util.List;

public class PldSetListAdapter extends BaseAdapter implements ImageAdapterOperator{
	protected LayoutInflater mInflater;
	private List<PldSet> sets;
	private PhotoSize size;
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	/**
	 * Counted over the list given to the constructor; setSets does not change it.
	 */
	private int dpiLowNum = 0;
	private int windowWidth; //屏幕宽度
	private int windowHeight; //屏幕高度
	private int width; //itemView的宽度
	private int height;
	
	private Context context;
	
	public PldSetListAdapter(Context context,List<PldSet> sets, PhotoSize size) {
		this.context = context;
		this.sets = sets;
		this.size = size;
		mInflater = LayoutInflater.from(context);
		for (PldSet imageSet : sets) {
			if(!GenericUtil.isImageDpiOk(imageSet.getPath(), size)){
				dpiLowNum++;
			}
		}
		
		WindowManager window=(WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowWidth = window.getDefaultDisplay().getWidth();
		windowHeight = window.getDefaultDisplay().getHeight();
		
		// For a 1080 px wide screen: (1080 - 50) / 2 = 515 px per cell, and height equals width,
		// so cells are 515 x 515.
		width = (windowWidth-50)/2; //计算每个itemView的宽度
		height = width; //计算每个itemView的高度
	}
	
	@Override
	public int getCount() {
		return sets.size();
	}

	@Override
	public Object getItem(int pos) {
		return sets.get(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		PldSetViewHolder holder = null;
		final PldSet set = sets.get(pos);
		
		if(convertView == null){
			
			//初始化convertView
			convertView = mInflater.inflate(R.layout.pld_set_item, null);
			// AbsListView.LayoutParams makes each new cell width x width, which fits only an
			// AbsListView parent.
			convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));
			holder = new PldSetViewHolder();
			holder.photo = (ImageView)convertView.findViewById(R.id.pld_item_photo);
			holder.numberTextView = (TextView) convertView
					.findViewById(R.id.pld_item_num_id);
			holder.ptImageView = (ImageView) convertView
					.findViewById(R.id.pld_item_pt_id);
			holder.res = (ImageView)convertView.findViewById(R.id.pld_item_res);
			holder.layout = (FrameLayout)convertView.findViewById(R.id.pld_item_image_layout);
			Log.e("pld set", PldHelper.getDrawable(set.templateId)+"");
			holder.setButton = (Button) convertView
					.findViewById(R.id.pld_item_btn_id);
			convertView.setTag(holder);
	
		}else{
			holder = (PldSetViewHolder)convertView.getTag();
			// Shows the placeholder so a recycled cell does not keep the previous set's photo
			// until the new one is set below.
			holder.photo.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		// 新建和复用的格子都要设置张数和dpi警告图标
		holder.numberTextView.setText(set.num + "");
		// Done for both new and reused cells, so the count and warning icon always match the
		// current set.
		holder.ptImageView.setVisibility(GenericUtil.isImageDpiOk(set.getPath(), size) ? View.GONE : View.VISIBLE);
		
		//加载叠加res
		final Rect r = PldHelper.getPldResLayoutParams(set.templateId, width, height, 0);
		Log.e("pld set", "rect:"+r.toString());
		ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(r.width(), r.height());
		param.setMargins(r.left, r.top, r.right, r.bottom);
		// The overlay drawable is decoded to the overlay rectangle's size.
		Bitmap resBitmap = PldHelper.loadPldResImage(context.getResources(), PldHelper.getDrawable(set.templateId), new Point(r.width(),r.height()));
		holder.res.setImageBitmap(resBitmap);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(param);
		// Top-left gravity makes the margins act as offsets from the cell's top-left corner.
		flp.gravity = Gravity.LEFT|Gravity.TOP;
		holder.layout.setLayoutParams(flp);
		
		//加载imageview
		Rect imageRect = PldHelper.getImageLayoutParams(set.templateId,new Rect(0, 0, r.width(), r.height()),set.getPath(),set);
		// Replaced on every bind, so it holds the photo size of the cell bound last.
		mPoint = new Point(imageRect.width(),imageRect.height());
		Log.e("pld set", "image rect:"+imageRect.toString());
		ViewGroup.MarginLayoutParams imageParam = new ViewGroup.MarginLayoutParams(imageRect.width(), imageRect.height());
		imageParam.setMargins(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
		// The geometry is stored on the set at bind time, so the set sent to PldSetActivity by the
		// button below carries the photo size and offset and the overlay size used in this cell.
		set.imageWidth = imageRect.width();
		set.imageHeight = imageRect.height();
		set.left = imageRect.left;
		set.top = imageRect.top;
		set.width = r.width();
		set.height = r.height();
		FrameLayout.LayoutParams flp2 = new FrameLayout.LayoutParams(imageParam);
		flp2.gravity = Gravity.LEFT|Gravity.TOP;
		holder.photo.setLayoutParams(flp2);
		
		
		holder.photo.setTag(set.path);
		
		// Re-set on every bind so the listener captures this position's set and index.
		holder.setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), PldSetActivity.class);
				intent.putExtra("set", set);
				intent.putExtra("pos", pos);
				intent.putExtra("size", size);
				((Activity) v.getContext()).startActivityForResult(intent, PhotoSetActivity.SINGLE_SET_REQ_CODE);
			}
		});

		// The photo is decoded to the photo rectangle's size and returned directly; null keeps the
		// placeholder.
		Bitmap bitmap = PldHelper.loadImage(set.getPath(), imageRect.width(), imageRect.height());
		if (bitmap != null) {
			holder.photo.setImageBitmap(bitmap);
		} else {
			holder.photo.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		return convertView;
	}
	class PldSetViewHolder{
		/**
		 * Found once per inflated cell and reached through the cell's tag on reuse.
		 */
		public ImageView photo;
		public ImageView res;
		public FrameLayout layout;
		public TextView numberTextView;
		public ImageView ptImageView;
		public Button setButton;
	}

	@Override
	public int getDpiLowCount() {
		return dpiLowNum;
	}

	@Override
	public void setSets(List sets) {
		this.sets = sets;
	}

}
