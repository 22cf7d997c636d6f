/*
 * Loads an order and lets the user pay for it either through AlipayActivity or from the account
 * balance. loadOrder posts the order id on a worker thread and passes the parsed Order to handler.
 * On the main thread, handler stores it in order and calls displayOrder, which builds one table
 * row per goods entry from goods cached in CartDao and shows the four totals. balancePay opens a
 * password dialog, and its confirm button starts doBalancePay. The server's reply to that request
 * comes back to handler, which then shows a toast, opens PayPwdSet or opens PaySuccessStatus.
 * cartDao stays open until onDestroy.
 */
package com.ixvetro.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvetro.app.db.CartDao;
import com.ixvetro.app.pay.AlipayActivity;
import com.ixvetro.app.pojo.Order;
import com.ixvetro.app.pojo.OrderGoodsItem;
import com.ixvetro.app.pojo.PhotoGoods;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.OkHttpUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 订单支付
 * 
 */
public class OrderPayActivity extends BaseActivity {

	public static final String EXTRA_ORDERID = "orderId";

	/**
	 * Message codes shared by the worker threads and handler. BALANCE_PAY_OK means only that the
	 * request got a reply; whether the payment went through is read from the reply's r field.
	 */
	private static final int ORDER_LOAD_OK = 0;
	private static final int ORDER_LOAD_ERR = 1;
	private static final int BALANCE_PAY_OK = 2;
	private static final int BALANCE_PAY_ERR = 3;

	private static final String TAG = "Order Pay";

	/**
	 * Values of the r field in the balance-payment reply, compared one by one in handler.
	 */
	private static final String RES_OK = "ok";
	private static final String RES_ERR_USER = "errUser";
	private static final String RES_ERR_NOPWD = "noPwd";
	private static final String RES_ERR_PAY = "errpayOrder";
	private static final String RES_ERR_PWD = "errPwd";

	private CartDao cartDao;
	private LayoutInflater inflater;
	private TableLayout orderContent;
	private TextView goodsPriceText;
	private TextView feePriceText;
	private TextView cheapPriceText;
	private TextView realPriceText;
	/**
	 * Built on the first balancePay call and reused after that, so the same password view, with
	 * any text typed into it, is shown again.
	 */
	private AlertDialog alertDialog;
	private long orderId;
	private ProgressDialog progressDialog;
	/**
	 * Null until the first ORDER_LOAD_OK message arrives; alipayBtnHandler refuses to go on while
	 * it is null.
	 */
	private Order order;
	/**
	 * Read from AppContext in onCreate; its user id is sent with the balance-payment request.
	 */
	private UserInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showRightButton(false);
		setTitle("照片冲印");

		setContentView(R.layout.order_pay);
		Intent intent = getIntent();
		orderId = intent.getLongExtra(EXTRA_ORDERID, 0);

		orderContent = (TableLayout) findViewById(R.id.order_content);

		goodsPriceText = (TextView) findViewById(R.id.order_pay_goodsprice);
		feePriceText = (TextView) findViewById(R.id.order_pay_feeprice);
		cheapPriceText = (TextView) findViewById(R.id.order_pay_cheapprice);
		realPriceText = (TextView) findViewById(R.id.order_pay_realprice);

		// Opened here and closed in onDestroy; displayOrder looks up local goods data through it.
		cartDao = new CartDao(this);
		inflater = getLayoutInflater();
		AppContext appContext = (AppContext) getApplication();
		info = appContext.getUserInfo();
		loadOrder();
	}

	private void loadOrder() {
		if (orderId <= 0) {
			Toast.makeText(this, "订单数据错误", 2000).show();
		} else {
			progressDialog = ProgressDialog.show(this, "请稍等", "正在加载订单数据");
			new Thread(new Runnable() {
				public void run() {
					Map<String, String> ps = new HashMap<String, String>();
					ps.put("orderId", orderId + "");

					try {
						String res = OkHttpUtil.post(
								"http://www.photo-shop.example:8080/phone/phone_order_detail.do",
								ps);
						Log.i("order detail", "res:" + res);
						Order order = JSON.parseObject(res, Order.class);

						Message msg = new Message();
						msg.obj = order;
						// A reply counts as loaded only when it carries a detail string, because
						// displayOrder parses that string as JSON.
						msg.what = order == null || order.getDetail() == null ? ORDER_LOAD_ERR : ORDER_LOAD_OK;
						handler.sendMessage(msg);
					} catch (IOException | com.alibaba.fastjson.JSONException e) {
						handler.sendEmptyMessage(ORDER_LOAD_ERR);
						e.printStackTrace();
					}

				}
			}).start();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ORDER_LOAD_OK:
				progressDialog.dismiss();
				order = (Order) msg.obj;
				displayOrder(order);

				break;
			case ORDER_LOAD_ERR:
				progressDialog.dismiss();
				Toast.makeText(OrderPayActivity.this, "网络访问出错",
						Toast.LENGTH_LONG).show();
				break;
			case BALANCE_PAY_OK:
				progressDialog.dismiss();
				// msg.obj is the raw reply text. A reply that is not JSON, or whose r value
				// matches none of the constants, keeps the default 支付失败 text.
				String res = msg.obj.toString();
				String shows = "支付失败";
				try {
					JSONObject resp = new JSONObject(res);
					String r = resp.getString("r");
					if (RES_ERR_USER.equals(r)) {
						shows = "用户数据错误";
					} else if (RES_ERR_NOPWD.equals(r)) {
						shows = "你还没有设置支付密码";
						// SetPayPwd starts PayPwdSet and finishes this activity, but the toast
						// below is still shown.
						SetPayPwd();
					} else if (RES_ERR_PAY.equals(r)) {
						shows = "支付余额不足";
					} else if (RES_ERR_PWD.equals(r)) {
						shows = "支付密码错误";
					} else if (RES_OK.equals(r)) {
						shows = "支付成功";
						// paysucc(1) opens PaySuccessStatus and finishes this activity. The break
						// here leaves the switch, so no toast follows.
						paysucc(1);
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Only the unchanged default text leads to paysucc(0), which opens
				// PaySuccessStatus with type 0. Every recognised error code is shown as a toast
				// instead.
				if (shows.equals("支付失败")) {
					paysucc(0);
				} else {
					Toast.makeText(OrderPayActivity.this, shows,
							Toast.LENGTH_LONG).show();
				}

				break;
			case BALANCE_PAY_ERR:
				progressDialog.dismiss();
				Toast.makeText(OrderPayActivity.this, "网络访问出错",
						Toast.LENGTH_LONG).show();
				break;
			}
		};

		private void SetPayPwd() {
			Intent intent = new Intent();
			intent.setClass(OrderPayActivity.this, PayPwdSet.class);
			startActivity(intent);
			OrderPayActivity.this.finish();
		}

		private void paysucc(int type) {
			Intent intent = new Intent();
			intent.setClass(OrderPayActivity.this, PaySuccessStatus.class);
			intent.putExtra("type", type);
			startActivity(intent);
			OrderPayActivity.this.finish();
		}
	};

	private void displayOrder(Order order) {
		// 订单详情
		try {
			List<OrderGoodsItem> items = new ArrayList<OrderGoodsItem>();
			JSONObject detail = new JSONObject(order.getDetail());
			// detail is a JSON object keyed by goods id, and each value holds a total count. For
			// example, {"12":{"total":3}} with goods 12 priced 1.50 locally gives a row priced
			// 1.50 × 3 = 4.50 with count 3.
			Iterator it = detail.keys();
			while (it.hasNext()) {
				String goodsId = it.next().toString();
				PhotoGoods goods = cartDao
						.getPhotoGoods(Long.parseLong(goodsId));
				if (goods == null) {
					continue; // 本地还没有该商品的数据（未加载过商品目录）
				}
				int num = detail.getJSONObject(goodsId).getInt("total");
				OrderGoodsItem item = new OrderGoodsItem();
				item.setGoodsId(goods.getGoodsId());
				item.setGoodsName(goods.getGoodsName());
				item.setNum(num);
				item.setPrice(goods.getPrice()
						.multiply(BigDecimal.valueOf(num)));

				items.add(item);
			}

			// Rows are inflated only after the whole detail object has been read, so a parse error
			// leaves the table without new rows.
			for (OrderGoodsItem i : items) {
				TableRow row = (TableRow) inflater.inflate(
						R.layout.order_goods_item, null);
				TextView goodsname = (TextView) row
						.findViewById(R.id.order_goods_name);
				goodsname.setText(i.getGoodsName());

				TextView price = (TextView) row
						.findViewById(R.id.order_goods_price);
				price.setText(GenericUtil.formatBigDecimal(i.getPrice()));

				TextView num = (TextView) row
						.findViewById(R.id.order_goods_num);
				num.setText(i.getNum() + "");

				orderContent.addView(row);
			}

			// The totals come straight from the server's order rather than from the row prices
			// above, so goods skipped for lack of local data do not change them.
			goodsPriceText.setText(GenericUtil.formatBigDecimal(order
					.getTotalPrice()));
			feePriceText
					.setText(GenericUtil.formatBigDecimal(order.getFee()));
			cheapPriceText.setText(GenericUtil.formatBigDecimal(order
					.getCheapPrice()));
			realPriceText.setText(GenericUtil.formatBigDecimal(order
					.getRealPrice()));

		} catch (JSONException e) {
			// Because JSON errors can only arise in the first loop, reaching this point means
			// neither rows nor totals were shown.
			Toast.makeText(this, "订单数据有误", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/*
	 * 使用支付宝支付
	 */
	public void alipayBtnHandler(View v) {
		if (order == null) {
			Toast.makeText(this, "订单数据错误", 2000).show();
			return;
		}
		Intent intent = new Intent(this, AlipayActivity.class);
		// Hands the real price, the bill id and a fixed description to AlipayActivity as extras.
		intent.putExtra("price", order.getRealPrice());
		intent.putExtra("billId", order.getBillId());
		intent.putExtra("desc", "照片冲印");
		startActivity(intent);
	}

	/*
	 * 使用余额支付
	 */
	public void balancePay(View v) {
		if (null == alertDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View content = inflater.inflate(R.layout.dialog_balance_pay,
					null);
			builder.setTitle("是否确定使用余额充值");
			builder.setView(content);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					TextView pwdText = (TextView) content
							.findViewById(R.id.balance_pay_pwd);
					String pwd = pwdText.getText().toString().trim();
					// An empty password returns before dismiss is called. The builder's standard
					// buttons still close the dialog, and the toast asks for the password.
					if (pwd == null || pwd.isEmpty()) {
						Toast.makeText(OrderPayActivity.this, "请输入支付密码",
								Toast.LENGTH_LONG).show();
						return;
					}

					// doBalancePay opens its progress dialog before this confirm dialog is
					// dismissed; handler closes that progress dialog when the reply arrives.
					doBalancePay(pwd);
					alertDialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					alertDialog.dismiss();
				}
			});
			alertDialog = builder.create();
		}

		alertDialog.show();
	}

	private void doBalancePay(final String pwd) {
		// Replaces the progressDialog field, which handler dismisses for both balance-payment
		// messages.
		progressDialog = ProgressDialog.show(this, null, "正在支付...");
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> ps = new HashMap<String, String>();
				ps.put("userId", info.getUserId() + "");
				// The key is orderID here, while loadOrder sends orderId.
				ps.put("orderID", orderId + "");
				ps.put("payPwd", pwd);
				try {
					String res = OkHttpUtil
							.post("https://www.photo-shop.example:8080/phone/pay_used_remaining.do",
									ps);
					Log.e(TAG, "balancepay res :" + res);
					Message msg = new Message();
					msg.what = BALANCE_PAY_OK;
					msg.obj = res;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(BALANCE_PAY_ERR);
				}

			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the CartDao opened in onCreate.
		cartDao.close();
	}
}
