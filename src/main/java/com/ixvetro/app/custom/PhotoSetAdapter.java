/*
 * Backs a GridView of image sets: each cell shows a thumbnail, the set's picture count, a warning
 * icon when the set's image fails GenericUtil.isImageDpiOk for the chosen PhotoSize, and a button
 * that opens SinglePhotoSetActivity for a result. Thumbnails come from NativeImageLoader. A bitmap
 * it returns at once is shown directly. Otherwise a placeholder stays until the loader's callback
 * finds the cell's ImageView by its path tag inside the grid. mPoint is shared by all cells:
 * MyImageView measurements write to it, and every load request reads it as the wanted size.
 */
package com.ixvetro.app.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetro.app.PhotoSetActivity;
import com.ixvetro.app.R;
import com.ixvetro.app.SinglePhotoSetActivity;
import com.ixvetro.app.pojo.ImageSet;
import com.ixvetro.app.pojo.PhotoSize;
import com.ixvetro.app.util.GenericUtil;

import java.util.List;

public class PhotoSetAdapter extends BaseAdapter implements
		ImageAdapterOperator {
	private List<ImageSet> list;
	private GridView mGridView;
	protected LayoutInflater mInflater;
	private PhotoSize size;
	/**
	 * Shared by every cell and overwritten by each MyImageView measure, so it holds the last
	 * measured size; it stays (0,0) until the first measure arrives.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	/**
	 * Counted once in the constructor over the list given there, so a later setSets does not
	 * change the value getDpiLowCount reports.
	 */
	private int dpiLowNum = 0;

	public PhotoSetAdapter(Context context, List<ImageSet> list,
                           GridView mGridView, PhotoSize size) {
		this.list = list;
		this.mGridView = mGridView;
		this.size = size;
		mInflater = LayoutInflater.from(context);

		// For example, with three sets of which one fails the dpi check, dpiLowNum ends at 1.
		for (ImageSet imageSet : list) {
			if(!GenericUtil.isImageDpiOk(imageSet.getPath(), size)){
				dpiLowNum++;
			}
		}
	}

	@Override
	public void setSets(List sets) {
		this.list = sets;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PhotoSetViewHolder holder = null;
		final ImageSet set = list.get(position);
		// 判断是否有缓存
		if (convertView == null) {
			// Holder views are looked up once here and kept in the view's tag, so recycled cells
			// skip findViewById.
			convertView = mInflater.inflate(R.layout.set_child_item, null);
			holder = new PhotoSetViewHolder();
			holder.mImageView = (MyImageView) convertView
					.findViewById(R.id.set_child_image);
			holder.numberTextView = (TextView) convertView
					.findViewById(R.id.set_child_num_id);
			holder.ptImageView = (ImageView) convertView
					.findViewById(R.id.set_child_pt_id);
			holder.setButton = (Button) convertView
					.findViewById(R.id.set_child_btn_id);
			// Each measure overwrites the shared mPoint, so loads started after it ask for the
			// newest cell size.
			holder.mImageView
					.setOnMeasureListener(new MyImageView.OnMeasureListener() {
						@Override
						public void onMeasureSize(int width, int height) {
							mPoint.set(width, height);
						}
					});

			convertView.setTag(holder);
		} else {
			holder = (PhotoSetViewHolder) convertView.getTag();
			// Shows the placeholder at once so a recycled cell does not keep showing the previous
			// set's thumbnail while this one loads.
			holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		// 新建和复用的格子都要设置张数和dpi警告图标
		holder.numberTextView.setText(set.num+"");
		holder.ptImageView.setVisibility(GenericUtil.isImageDpiOk(set.getPath(), size) ? View.GONE : View.VISIBLE);
		
		
		// The async callback looks the ImageView up by this path; when a cell is recycled it gets
		// the new path, so a late result for the old path no longer finds it.
		holder.mImageView.setTag(set.getPath());
		// Re-set on every bind so the listener captures this position's set and index, not those
		// of the cell's earlier use.
		holder.setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), SinglePhotoSetActivity.class);
				// The set, its position and the size go to SinglePhotoSetActivity, started for a
				// result with SINGLE_SET_REQ_CODE.
				intent.putExtra("set", set);
				intent.putExtra("pos", position);
				intent.putExtra("size", size);
				((Activity) v.getContext()).startActivityForResult(intent,
						PhotoSetActivity.SINGLE_SET_REQ_CODE);
			}
		});

		// Returns a bitmap it can give at once, otherwise null, with the callback delivering the
		// image later.
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
				set.getPath(), mPoint, new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// The search covers the whole grid. If no visible cell carries this path
						// any more, mImageView is null and the bitmap is not shown.
						ImageView mImageView = (ImageView) mGridView
								.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		} else {
			holder.mImageView
					.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		return convertView;

	}

	/***
	 * 用来重用的ViewHolder
	 */
	public static class PhotoSetViewHolder {
		/**
		 * Filled once when a cell is inflated and reached through the cell's tag on reuse.
		 */
		public MyImageView mImageView;
		public TextView numberTextView;
		public ImageView ptImageView;
		public Button setButton;
	}

	@Override
	public int getDpiLowCount() {
		return dpiLowNum;
	}

}
