/*
 * Spinner adapter that shows each Region's name in a plain TextView built in code. Since
 * BaseAdapter's getDropDownView falls back to getView, dropdown rows use the same views.
 * setRegoins swaps the list and notifies the spinner to redraw.
 */
package com.ixvetro.app.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixvetro.app.pojo.Region;

import java.util.List;

public class RegionAdapter extends BaseAdapter implements SpinnerAdapter{

	private List<Region> rs;
	private Context context;
	
	public RegionAdapter(List<Region> rs, Context context){
		this.rs = rs;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return rs.size();
	}

	@Override
	public Object getItem(int position) {
		return rs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view;
		// Only newly built views get text size 15; recycled views keep it, and every recycled view
		// is cast to TextView, as this adapter only builds TextViews.
		if(convertView == null){
			TextView textView = new TextView(context);
			view = textView;
			textView.setText(rs.get(pos).getName());
			textView.setTextSize(15);
		}else{
			view = convertView;
			((TextView) view).setText(rs.get(pos).getName());
		}
		return view;
	}
	
	/**
	 * Notifying makes the spinner re-read count and names from the new list.
	 */
	public void setRegoins(List<Region> rs){
		this.rs = rs;
		this.notifyDataSetChanged();
	}

}
