/*
 * Feeds a GridView of photo paths, where each cell shows a thumbnail loaded through
 * NativeImageLoader and a checkbox whose state is stored by position. Cells report their measured
 * size into a shared Point that sets the decode size. Thumbnails that arrive later are matched to
 * a cell by tagging its image view with the path. Each check change is reported to the optional
 * callback, and getSelectItemStrings turns the checked positions back into paths.
 */
package com.ixvetro.app.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvetro.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 相册中照片的网格，每格一张缩略图和一个选择框
 */
public class ChildAdapter extends BaseAdapter {

	/**
	 * Shared by all cells and overwritten on every measure. While it is still 0×0, the loader
	 * decodes without downscaling.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	/**
	 * Maps position to checked state. TreeMap iterates in ascending key order, so checking 5 and
	 * then 2 yields [2, 5]. Unchecked positions stay in the map as false.
	 */
	private Map<Integer, Boolean> mSelectMap = new TreeMap<Integer, Boolean>();
	private GridView mGridView;
	private List<String> list;
	protected LayoutInflater mInflater;
	private PhotoCheckCallBack callback;

	public ChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.list = list;
		this.mGridView = mGridView;
		mInflater = LayoutInflater.from(context);
	}

	public void setCallback(PhotoCheckCallBack callback) {
		this.callback = callback;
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
		final ViewHolder holder;
		String path = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.child_grid_item, null);
			holder = new ViewHolder();
			holder.mImageView = (MyImageView) convertView.findViewById(R.id.child_image);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
			holder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					mPoint.set(width, height);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 复用的格子先去掉旧的监听，再显示本位置的选择状态
		holder.mCheckBox.setOnCheckedChangeListener(null);
		// The old listener was removed first, so restoring a recycled checkbox does not write into
		// the previous position's entry. Positions never touched show as unchecked.
		holder.mCheckBox.setChecked(Boolean.TRUE.equals(mSelectMap.get(position)));
		holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSelectMap.put(position, isChecked);
				if (callback != null) {
					callback.onChecked();
				}
			}
		});

		// The async callback finds the view by this tag. If the cell has since been reused for
		// another path, the lookup returns null and the late bitmap is dropped.
		holder.mImageView.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			holder.mImageView.setImageBitmap(bitmap);
		} else {
			// A placeholder shows until the background decode calls back.
			holder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		return convertView;
	}

	/**
	 * 选中照片的位置
	 */
	public List<Integer> getSelectItems() {
		List<Integer> items = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
			// Only entries still true are returned.
			if (entry.getValue()) {
				items.add(entry.getKey());
			}
		}
		return items;
	}

	/**
	 * 选中照片的路径
	 */
	public ArrayList<String> getSelectItemStrings() {
		ArrayList<String> paths = new ArrayList<String>();
		for (int position : getSelectItems()) {
			paths.add(list.get(position));
		}
		return paths;
	}

	public interface PhotoCheckCallBack {
		void onChecked();
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public CheckBox mCheckBox;
	}
}
