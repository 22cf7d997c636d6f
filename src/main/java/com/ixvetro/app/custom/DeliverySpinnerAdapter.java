/*
 * Shows delivery options in a spinner as plain TextViews, each reading the name plus the price
 * formatted by GenericUtil, in both the closed and the drop-down view. Item ids are the
 * deliveries' own ids.
 */
package com.ixvetro.app.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixvetro.app.pojo.Delivery;
import com.ixvetro.app.util.GenericUtil;

import java.util.List;

public class DeliverySpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

	private List<Delivery> dls;
	
	private Context context;
	
	public DeliverySpinnerAdapter(List<Delivery> dls, Context context){
		this.dls = dls;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return dls.size();
	}

	@Override
	public Object getItem(int position) {
		return dls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The selected item's id is the delivery's id, not its position.
		return dls.get(position).getId();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view;
		// A TextView at 15sp is built in code when nothing can be reused; reused views are always
		// ones built here, so the cast below holds.
		if(convertView==null){
			TextView text = new TextView(context);
			text.setTextSize(15.0f);
			view = text;
		}else{
			view = convertView;
		}
		//复用的视图也要显示当前位置的配送方式
		((TextView)view).setText(dls.get(pos).getName()+" ￥"+ GenericUtil.formatBigDecimal(dls.get(pos).getPrice()));
		return view;
	}

	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		View view;
		if(convertView==null){
			TextView text = new TextView(context);
			text.setTextSize(15.0f);
			view = text;
		}else{
			view = convertView;
		}
		((TextView)view).setText(dls.get(pos).getName()+" ￥"+ GenericUtil.formatBigDecimal(dls.get(pos).getPrice())); 
		return view;
	}

}
