/*
 * Shows the member's orders under four tabs: all, unpaid, paid but not received, and complete.
 * Each tab has its own button, XListView, adapter and page counter, and orderType records which
 * tab is selected. A pull-to-refresh runs ReFreshOrderTask, which resets that tab's page to 1,
 * fetches it and replaces the list. Load-more runs LoadOrderTask, which fetches the tab's current
 * page and appends it. Each task copies orderType when it is created, so its result and page
 * increment go to the tab that was active when the request was made, even if the user has switched
 * tabs since. A counter advances only on a "success" response, so a failed load asks for the same
 * page again.
 */
package com.ixvetro.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.ixvetro.app.custom.OrderItemAdapter;
import com.ixvetro.app.pojo.OrderItem;
import com.ixvetro.app.pojo.OrderResult;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.OkHttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.IXListViewLoadMore;
import me.maxwin.view.IXListViewRefreshListener;
import me.maxwin.view.XListView;

//我的订单

public class MyOrderActivity extends BaseActivity implements
		IXListViewRefreshListener, IXListViewLoadMore, View.OnClickListener 
{
	
	//订单类型
	public static final int ALL_ORDER=0;//所有订单
	/**
	 * These codes are sent to the server as the type parameter and also select the page counter,
	 * adapter and list for a tab.
	 */
	public static final int NO_PAY=1;//未付款
	public static final int NO_REC=2;//已付款但未收货
	public static final int COMPLETE=3;
	//当前订单类型
	private int orderType=0;
	//标签
	private Button allOrderButton;
	private Button noPayOrderButton;
	private Button noRecOrderButton;
	private Button completeOrderButton;
	
	/**
	 * The four lists share one screen; onClick keeps exactly one of them VISIBLE.
	 */
	private XListView allOrderListView;
	private XListView noPayOrderListView;
	private XListView noRecOrderListView;
	private XListView completeOrderListView;
	
	//当前页
	private int allPage=1;
	/**
	 * Each counter holds the next page to request: it starts at 1, refresh sets it back to 1, and
	 * each successful fetch adds one.
	 */
	private int noPayPage=1;
	private int noRecPage=1;
	private int completePage=1;
	
	private OrderItemAdapter allOrderAdapter;
	private OrderItemAdapter noPayOrderAdapter;
	private OrderItemAdapter noRecOrderAdapter;
	private OrderItemAdapter completeOrderAdapter;
	private UserInfo info;
	private List<OrderItem> items=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("memberorder", "start come into member_order.xml");
		
		setContentView(R.layout.my_order);
		setTitle("我的订单");
		
		showRightButton(false);
		
		info=((AppContext)getApplication()).getUserInfo();
		
		allOrderButton=(Button) findViewById(R.id.my_order_all);
		allOrderButton.setOnClickListener(this);
		allOrderAdapter=new OrderItemAdapter(this,new ArrayList<OrderItem>());
		allOrderListView=(XListView)findViewById(R.id.my_order_list);
		allOrderListView.setAdapter(allOrderAdapter);
		allOrderListView.setPullLoadEnable(this);
		allOrderListView.setPullRefreshEnable(this);
		// Only the all-orders list loads when the screen is created; the other tabs load when
		// their button is pressed.
		allOrderListView.startRefresh();
		
		noPayOrderButton=(Button) findViewById(R.id.my_order_nopay);
		noPayOrderButton.setOnClickListener(this);
		noPayOrderAdapter=new OrderItemAdapter(this, new ArrayList<OrderItem>());
		noPayOrderListView=(XListView)findViewById(R.id.nopay_order_list);
		noPayOrderListView.setAdapter(noPayOrderAdapter);
		noPayOrderListView.setPullLoadEnable(this);
		noPayOrderListView.setPullRefreshEnable(this);
		
		
		noRecOrderButton=(Button) findViewById(R.id.my_order_norec);
		noRecOrderButton.setOnClickListener(this);
		noRecOrderAdapter=new OrderItemAdapter(this, new ArrayList<OrderItem>());
		noRecOrderListView=(XListView)findViewById(R.id.norec_order_list);
		noRecOrderListView.setAdapter(noRecOrderAdapter);
		noRecOrderListView.setPullLoadEnable(this);
		noRecOrderListView.setPullRefreshEnable(this);
		
		
		completeOrderButton=(Button) findViewById(R.id.my_order_complete);
		completeOrderButton.setOnClickListener(this);
		completeOrderAdapter=new OrderItemAdapter(this, new ArrayList<OrderItem>());
		completeOrderListView=(XListView)findViewById(R.id.complete_order_list);
		completeOrderListView.setAdapter(completeOrderAdapter);
		completeOrderListView.setPullLoadEnable(this);
		completeOrderListView.setPullRefreshEnable(this);
		
	}

	@Override
	public void onLoadMore() {
		//加载更多内容
		items.clear();
		new LoadOrderTask().execute();
	}

	@Override
	public void onRefresh() {
		//刷新
		items.clear();
		new ReFreshOrderTask().execute();
		
	}
	
	@Override
	public void onClick(View v) {
		//切换请求的页面
		Log.e("my order","v:"+v.getId());
		if(v.getId()==R.id.my_order_all){
			Log.e("my order","v:"+v.getId());
			allOrderButton.setEnabled(false);
			noPayOrderButton.setEnabled(true);
			noRecOrderButton.setEnabled(true);
			completeOrderButton.setEnabled(true);
			//设置显示界面
			orderType=ALL_ORDER;
			allOrderListView.setVisibility(View.VISIBLE);
			noPayOrderListView.setVisibility(View.GONE);
			noRecOrderListView.setVisibility(View.GONE);
			completeOrderListView.setVisibility(View.GONE);
			
			allOrderListView.startRefresh();
		}else if(v.getId()==R.id.my_order_nopay){
			allOrderButton.setEnabled(true);
			noPayOrderButton.setEnabled(false);
			noRecOrderButton.setEnabled(true);
			completeOrderButton.setEnabled(true);
			
			orderType=NO_PAY;
			allOrderListView.setVisibility(View.GONE);
			noPayOrderListView.setVisibility(View.VISIBLE);
			noRecOrderListView.setVisibility(View.GONE);
			completeOrderListView.setVisibility(View.GONE);
			
			//直接启动拉动事件
			noPayOrderListView.startRefresh();
		}else if(v.getId()==R.id.my_order_norec){
			allOrderButton.setEnabled(true);
			noPayOrderButton.setEnabled(true);
			noRecOrderButton.setEnabled(false);
			completeOrderButton.setEnabled(true);
			
			orderType=NO_REC;
			allOrderListView.setVisibility(View.GONE);
			noPayOrderListView.setVisibility(View.GONE);
			noRecOrderListView.setVisibility(View.VISIBLE);
			completeOrderListView.setVisibility(View.GONE);
			
			noRecOrderListView.startRefresh();
		}else if(v.getId()==R.id.my_order_complete){
			allOrderButton.setEnabled(true);
			noPayOrderButton.setEnabled(true);
			noRecOrderButton.setEnabled(true);
			completeOrderButton.setEnabled(false);
			
			orderType=COMPLETE;
			allOrderListView.setVisibility(View.GONE);
			noPayOrderListView.setVisibility(View.GONE);
			noRecOrderListView.setVisibility(View.GONE);
			completeOrderListView.setVisibility(View.VISIBLE);
			
			completeOrderListView.startRefresh();
		}
		
	}
	class LoadOrderTask extends AsyncTask<Void, Void, Void>{
		//发起请求的标签：切换标签后结果仍回到这个标签
		private int type=orderType;
		/**
		 * Starts empty, so a failed or unsuccessful request appends nothing but still stops the
		 * load-more indicator.
		 */
		private List<OrderItem> items=new ArrayList<>();

		@Override
		protected Void doInBackground(Void... params) {
			Map<String, String> ps=new HashMap<>();
			ps.put("userId", info.getUserId()+"");
			ps.put("userName", info.getUserName());
			ps.put("pwd", info.getPwd());
			ps.put("type", type+"");
			// For example, after a refresh allPage is 2, so this asks for page 2, and a success
			// moves the counter to 3.
			ps.put("page", getCurrentPage(type)+"");
			if(info.getAutologin()==1){
				ps.put("auto", "1");
			}
				
			try {
				String res = OkHttpUtil.post("https://api.shop.example:8080/phone/phone_member_orders.do", ps);
				Log.e("my order", "res:"+res);
				OrderResult or=JSON.parseObject(res,OrderResult.class);
				// Comparing from the literal side also treats a null res as a failure.
				if("success".equals(or.getRes())){
					items=or.getInfo();
					// The page counters are changed here on a background thread and read again by
					// later tasks.
					addCurrentPage(type);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread and sends the items to the adapter and list of the captured
			// type, whichever tab is showing now.
			if(type==ALL_ORDER){
				allOrderAdapter.addAll(items);
				allOrderAdapter.notifyDataSetChanged();
				allOrderListView.stopLoadMore();
			}else if(type==NO_PAY){
				noPayOrderAdapter.addAll(items);
				noPayOrderAdapter.notifyDataSetChanged();
				noPayOrderListView.stopLoadMore();
			}else if(type==NO_REC){
				noRecOrderAdapter.addAll(items);
				noRecOrderAdapter.notifyDataSetChanged();
				noRecOrderListView.stopLoadMore();
			}else if(type==COMPLETE){
				completeOrderAdapter.addAll(items);
				completeOrderAdapter.notifyDataSetChanged();
				completeOrderListView.stopLoadMore();
			}
		}
		
	}
	
	class ReFreshOrderTask extends AsyncTask<Void, Void, Void>{
		//发起请求的标签：切换标签后结果仍回到这个标签
		private int type=orderType;
		private List<OrderItem> items=new ArrayList<>();

		@Override
		protected Void doInBackground(Void... params) {
			//刷新从第一页重新加载
			resetCurrentPage(type);
			// resetCurrentPage has just set this tab's page to 1, so this branch always runs.
			if(getCurrentPage(type)<=1){
				Map<String, String> ps=new HashMap<>();
				ps.put("userId", info.getUserId()+"");
				ps.put("userName", info.getUserName());
				ps.put("pwd", info.getPwd());
				ps.put("type", type+"");
				ps.put("page", getCurrentPage(type)+"");
				if(info.getAutologin()==1){
					ps.put("auto", "1");
				}
				try {
					String res = OkHttpUtil.post("https://api.shop.example:8080/phone/phone_member_orders.do", ps);
					Log.e("my order", "res:"+res);
					OrderResult or=JSON.parseObject(res,OrderResult.class);
					if("success".equals(or.getRes())){
						items=or.getInfo();
						// After a successful refresh the counter is 2, so the next load-more asks
						// for page 2.
						addCurrentPage(type);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if(type==ALL_ORDER){
				// The list is cleared before adding, so a refresh replaces its contents; if the
				// request failed, items is empty and the tab ends up empty.
				allOrderAdapter.clear();
				allOrderAdapter.addAll(items);
				allOrderAdapter.notifyDataSetChanged();
				allOrderListView.stopRefresh();
			}else if(type==NO_PAY){
				noPayOrderAdapter.clear();
				noPayOrderAdapter.addAll(items);
				noPayOrderAdapter.notifyDataSetChanged();
				noPayOrderListView.stopRefresh();
			}else if(type==NO_REC){
				noRecOrderAdapter.clear();
				noRecOrderAdapter.addAll(items);
				noRecOrderAdapter.notifyDataSetChanged();
				noRecOrderListView.stopRefresh();
			}else if(type==COMPLETE){
				completeOrderAdapter.clear();
				completeOrderAdapter.addAll(items);
				completeOrderAdapter.notifyDataSetChanged();
				completeOrderListView.stopRefresh();
			}
		}
		
	}
	
	/**
	 * An unknown type falls back to the all-orders counter.
	 */
	private int getCurrentPage(int type) {
		switch (type) {
		case ALL_ORDER:
			return allPage;
		case NO_PAY:
			return noPayPage;
		case NO_REC:
			return noRecPage;
		case COMPLETE:
			return completePage;
		}
		return allPage;
	}
	
	/**
	 * An unknown type changes no counter.
	 */
	private void addCurrentPage(int type){
		switch (type) {
		case ALL_ORDER:
			allPage++;
			break;
		case NO_PAY:
			noPayPage++;
			break;
		case NO_REC:
			noRecPage++;
			break;
		case COMPLETE:
			completePage++;
			break;
		}
	}
	
	/**
	 * Only the given tab's counter goes back to 1; the other tabs keep their pages.
	 */
	private void resetCurrentPage(int type){
		switch (type) {
		case ALL_ORDER:
			allPage=1;
			break;
		case NO_PAY:
			noPayPage=1;
			break;
		case NO_REC:
			noRecPage=1;
			break;
		case COMPLETE:
			completePage=1;
			break;
		}
	}
	
}
