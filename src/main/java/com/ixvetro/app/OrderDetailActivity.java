/*
 * Shows the details of one order. onCreate reads the orderId extra and binds the views, then
 * initOrderData posts that id to the server on a worker thread and parses the reply into an Order
 * with fastjson. The worker never touches views. It passes the Order, or a failure, to handler as
 * message 0 or 1. handler runs on the main thread, closes the progress dialog and either shows an
 * error toast or calls displayOrder. displayOrder fills the text fields and then appends one
 * inflated row for each goods entry in the order's detail JSON array.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvetro.app.pojo.Order;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.OrderUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 订单详情
 * 
 */
public class OrderDetailActivity extends BaseActivity {

	private TextView billId;
	private TextView state;
	private TextView price;
	private TextView time;
	private TextView shipName;
	private TextView address;
	private TextView phone;
	private TextView shipTime;
	private TextView deliveryInfo;
	private LinearLayout goodsInfoLayout;

	/**
	 * Stays 0 when the launching Intent has no orderId extra. initOrderData treats any value of 0
	 * or less as bad data and sends no request.
	 */
	private long orderId = 0l;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("订单详情");
		showRightButton(false);

		setContentView(R.layout.order_detail);
		Intent intent = getIntent();
		orderId = intent.getLongExtra("orderId", 0);

		billId = (TextView) findViewById(R.id.order_detail_bill);
		price = (TextView) findViewById(R.id.order_detail_price);
		state = (TextView) findViewById(R.id.order_detail_state);
		time = (TextView) findViewById(R.id.order_detail_ordertime);
		shipName = (TextView) findViewById(R.id.order_detail_username);
		address = (TextView) findViewById(R.id.order_detail_addr);
		phone = (TextView) findViewById(R.id.order_detail_tel);
		shipTime = (TextView) findViewById(R.id.order_detail_deltime);
		deliveryInfo = (TextView) findViewById(R.id.order_detail_delivery_info);
		goodsInfoLayout = (LinearLayout) findViewById(R.id.order_detail_goodsinfo_layout);

		// Must run after all the views above are bound, because handler's displayOrder writes into
		// them.
		initOrderData();
	}

	private void initOrderData() {
		if (orderId <= 0) {
			Toast.makeText(this, "订单数据错误", Toast.LENGTH_LONG).show();
		} else {
			// Kept in a field so that handler can dismiss it on both the success path and the
			// error path.
			progressDialog = ProgressDialog.show(this, "请稍等", "正在加载订单数据");
			new Thread(new Runnable() {
				public void run() {
					Map<String, String> ps = new HashMap<String, String>();
					ps.put("orderId", orderId + "");
					ps.put("detail", "1");

					try {
						String res = OkHttpUtil.post(
								"http://www.photo-shop.example:8080/phone/phone_order_detail.do",
								ps);
						Log.i("order detail", "res:" + res);
						Order order = JSON.parseObject(res, Order.class);

						Message msg = new Message();
						msg.obj = order;
						// 空回复或失败回复（没有订单号）按出错处理
						msg.what = order == null || order.getOrderId() == 0 ? 1 : 0;
						handler.sendMessage(msg);
					} catch (IOException | com.alibaba.fastjson.JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}

				}
			}).start();
		}
	}

	/**
	 * Built as a field of the activity, so it is tied to the main thread's looper and
	 * handleMessage may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				Order order = (Order) msg.obj;
				displayOrder(order);

				break;
			case 1:
				progressDialog.dismiss();
				Toast.makeText(OrderDetailActivity.this, "网络访问出错",
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	private void displayOrder(Order order) {
		// 订单号 订单状态 价格 下单时间
		billId.setText(order.getBillId());
		state.setText(OrderUtil.getState(order));
		price.setText("￥ " + GenericUtil.formatBigDecimal(order.getRealPrice()));
		time.setText(order.getCreateTime());
		// 姓名 收货地址 手机 送货时间
		shipName.setText(order.getShipname());
		address.setText(OrderUtil.getAddress(order));
		phone.setText(order.getMobilePhone());
		shipTime.setText("最佳收货时间：" + order.getDeliveryTime());

		deliveryInfo.setText(OrderUtil.getDeliveryInfo(order));

		displayOrderDetail(order);
	}

	private void displayOrderDetail(Order order) {
		LayoutInflater inflater = getLayoutInflater();
		// 订单详情
		try {
			// The detail string must be a JSON array of objects, each with a name and an integer
			// num. For example, [{"name":"A","num":3}] gives one row showing A and 3张.
			JSONArray detail = new JSONArray(order.getDetail());
			int len = detail.length();
			for (int i = 0; i < len; ++i) {
				JSONObject jo = detail.getJSONObject(i);

				View view = inflater.inflate(R.layout.order_detail_goods_info,
						null);
				TextView goodsName = (TextView) view
						.findViewById(R.id.order_detail_goods_name);
				TextView num = (TextView) view
						.findViewById(R.id.order_detail_goods_num);
				goodsName.setText(jo.getString("name"));
				num.setText(jo.getInt("num") + "张");

				// The layout is never cleared first, so each call adds rows after whatever rows
				// are already there.
				goodsInfoLayout.addView(view);
			}

		} catch (JSONException e) {
			// A malformed entry stops the loop, rows added before it stay visible, and the user
			// sees no message.
			e.printStackTrace();
		}
	}
}
