/*
 * Shows OrderItem rows with bill id, creation time, goods name, formatted price and a state text
 * from OrderUtil. The operate button is shown only when OrderUtil.getOperate returns non-null, and
 * it opens OrderPayActivity. The detail button always opens OrderDetailActivity. Both buttons pass
 * the order's id as "orderId". Pages are appended with addAll, and a refresh clears the list
 * first; callers notify after either change.
 */
package com.ixvetro.app.custom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvetro.app.OrderDetailActivity;
import com.ixvetro.app.OrderPayActivity;
import com.ixvetro.app.R;
import com.ixvetro.app.pojo.OrderItem;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.OrderUtil;

import java.util.List;

public class OrderItemAdapter extends BaseAdapter{

	private List<OrderItem> orders;
	private LayoutInflater inflater; 
	private Context context;

	public OrderItemAdapter(Context context,List<OrderItem> orders){
		this.context = context;
		this.orders = orders;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the orders' own ids rather than positions.
		return orders.get(position).getId();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		// Row views are found once at inflation and kept in a ViewHolder in the tag.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.order_item, null);
			holder = new ViewHolder();
			holder.bill = (TextView)convertView.findViewById(R.id.order_item_bill);
			holder.time = (TextView)convertView.findViewById(R.id.order_item_time);
			holder.goodsName = (TextView)convertView.findViewById(R.id.order_item_goodsname);
			holder.price = (TextView)convertView.findViewById(R.id.order_item_price);
			
			holder.state = (TextView)convertView.findViewById(R.id.order_item_state);
			holder.operate = (Button)convertView.findViewById(R.id.order_item_operate);
			holder.detail = (Button)convertView.findViewById(R.id.order_item_detail);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		OrderItem item = orders.get(pos);
		holder.bill.setText(item.getBillId());
		holder.time.setText(item.getCreateTime());
		holder.goodsName.setText(item.getGoodsName());
		holder.price.setText(GenericUtil.formatBigDecimal(item.getPrice()));
		
		holder.state.setText(OrderUtil.getState(item));
		
		String operate = OrderUtil.getOperate(item);
		// Visibility is set in both branches, so a recycled row whose button was hidden shows it
		// again when needed.
		if(operate==null){
			holder.operate.setVisibility(View.GONE);
		}else{
			holder.operate.setVisibility(View.VISIBLE);
			// The listener reads the order from the tag at click time, so a recycled row always
			// opens the order it currently shows.
			holder.operate.setTag(item);
			
			holder.operate.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					OrderItem tag = (OrderItem)v.getTag();
					Intent intent = new Intent();
					intent.setClass(context, OrderPayActivity.class);
					intent.putExtra("orderId", tag.getId());
					context.startActivity(intent);
				}
			});
		}
		
		// Rebound on every call, with the current order as its tag.
		holder.detail.setTag(item);
		holder.detail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				OrderItem tag = (OrderItem)v.getTag();
				Intent intent = new Intent();
				intent.setClass(context, OrderDetailActivity.class);
				intent.putExtra("orderId", tag.getId());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	
	public void addAll(List<OrderItem> items){
		// Appends to the list passed to the constructor, so that list must allow additions.
		orders.addAll(items);
	}
	
	/**
	 * Empties the current list, as a refresh does before adding page one again.
	 */
	public void clear(){
		orders.clear();
	}

	private final class ViewHolder{
		public TextView bill;
		public TextView num;
		public TextView time;
		public TextView goodsName;
		public TextView price;
		public TextView state;
		
		public Button   operate;
		public Button   detail;
	}
}
