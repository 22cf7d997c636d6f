/*
 * Lists MemberCoupons in my_coupons_item rows showing name, prefix, description and validity
 * period. Each inflated row keeps a CouponsHolder in its tag, so view lookups happen once per row
 * rather than on every bind. The list can be replaced or extended, but neither change notifies the
 * view, so callers must call notifyDataSetChanged.
 */
package com.ixvetro.app.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetro.app.R;
import com.ixvetro.app.pojo.MemberCoupons;

import java.util.List;

public class MyCouponsAdapter extends BaseAdapter implements View.OnClickListener{

	private List<MemberCoupons> couponsList;
	
	private Context context;
	
	public void setCouponsList(List<MemberCoupons> couponsList) {
		this.couponsList = couponsList;
	}
	
	public void addCoupons(List<MemberCoupons> cpns){
		// Appends to the list passed in, so that list must allow additions.
		this.couponsList.addAll(cpns);
	}
	
	
	public MyCouponsAdapter(List<MemberCoupons> couponsList,Context context){
		this.couponsList = couponsList;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return couponsList.size();
	}

	@Override
	public Object getItem(int position) {
		return couponsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = null;
		// Holds the four TextViews found when the row was inflated.
		CouponsHolder holder = null;
		if(convertView==null){
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.my_coupons_item, null);
			holder = new CouponsHolder();
			holder.name = (TextView)view.findViewById(R.id.couponitem_cpnsname);
			holder.code = (TextView)view.findViewById(R.id.couponitem_cpnsprefix);
			holder.desc = (TextView)view.findViewById(R.id.couponitem_pmtdescription);
			holder.time = (TextView)view.findViewById(R.id.couponitem_usetime);
			view.setTag(holder);
		}else{
			view = convertView;
			// A recycled row always carries the holder set when it was inflated.
			holder = (CouponsHolder)view.getTag();
		}
		
		MemberCoupons coupons = couponsList.get(pos);
		
		holder.name.setText(coupons.getCpnsname());
		holder.code.setText(coupons.getCpnsprefix());
		holder.desc.setText(coupons.getPmtdescription());
		// Start and end are joined exactly as the coupon returns them.
		holder.time.setText("有效期："+coupons.getStart()+"至"+coupons.getEnd());
		
		return view;
	}

	
	@Override
	public void onClick(View v) {
	}

	/**
	 * Cached row views, stored in the row's tag.
	 */
	class CouponsHolder{
		public TextView name;
		public TextView code;
		public TextView desc;
		public TextView time;
	}
}
