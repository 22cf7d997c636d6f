/*
 * Binds a list of Address items to addr_item rows showing the receiver, mobile number and full
 * address. Each row also has a default button, which is disabled and reads as the default when
 * isUsed is 1. Every row button carries either the address id or the Address itself as its tag.
 * One shared onClick passes these to the AddressManager, which must be set through
 * setAddressManager before any button is tapped.
 */
package com.ixvetro.app.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetro.app.R;
import com.ixvetro.app.pojo.Address;

import java.util.List;

public class AddressListAdapter extends BaseAdapter implements View.OnClickListener{
	private List<Address> addrs;
	private Context context;

	public AddressListAdapter(List<Address> addrs,Context context){
		this.addrs = addrs;
		this.context = context;
	}

	@Override
	public int getCount() {
		return addrs.size();
	}

	@Override
	public Object getItem(int position) {
		return addrs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = null;
		if(convertView == null){
			LayoutInflater factory = LayoutInflater.from(context);
			view = factory.inflate(R.layout.addr_item, null);
		}else{
			view = convertView;
		}
		
		Address addr = addrs.get(pos);

		TextView userName = (TextView)view.findViewById(R.id.addr_user_name);
		userName.setText(addr.getReciever());

		TextView mobile = (TextView)view.findViewById(R.id.addr_user_phone);
		mobile.setText(addr.getMobile());

		TextView address = (TextView)view.findViewById(R.id.addr_user_addr);
		address.setText(addr.getFullAddress());

		Button usedBtn = (Button)view.findViewById(R.id.addr_used);
		// Both branches set enabled, text and colour, so a reused row switches correctly either
		// way.
		if(addr.getIsUsed()==1){
			Log.i("address adapter","addr used:"+pos);
			usedBtn.setEnabled(false);
			usedBtn.setText("默认地址");
			usedBtn.setTextColor(Color.RED);
		}else{
			Log.i("address adapter","addr used:"+pos);
			usedBtn.setEnabled(true);
			usedBtn.setText("设为默认");
			usedBtn.setTextColor(Color.BLACK);
		}
		// Tagged as a boxed Long because onClick casts the tag back to Long.
		usedBtn.setTag(Long.valueOf(addr.getId()));
		usedBtn.setOnClickListener(this);

		Button editBtn = (Button)view.findViewById(R.id.addr_edit_btn);
		editBtn.setTag(addr);
		editBtn.setOnClickListener(this);
		
		Button delBtn = (Button)view.findViewById(R.id.addr_del_btn);
		delBtn.setTag(Long.valueOf(addr.getId()));
		delBtn.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.addr_del_btn){
			long addrId = (Long)v.getTag();
			addressManager.delAddress(addrId);
		}
		
		if(id==R.id.addr_edit_btn){
			Address addr = (Address)v.getTag();
			addressManager.editAddress(addr);
		}
		
		if(id==R.id.addr_used){
			long addrId = (Long)v.getTag();
			addressManager.setDefaultAddress(addrId);
		}
	}
	
	private AddressManager addressManager;

	public AddressManager getAddressManager() {
		return addressManager;
	}

	public void setAddressManager(AddressManager addressManager) {
		this.addressManager = addressManager;
	}


	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged.
	 */
	public void setAddrs(List<Address> addrs) {
		this.addrs = addrs;
	}


	/**
	 * Callbacks that the hosting screen implements to act on a row's buttons.
	 */
	public interface AddressManager{
		public void delAddress(long addrId);
		public void setDefaultAddress(long addrId);
		public void editAddress(Address addr);
	}
}
