/*
 * Builds an order string from the "price", "billId" and "desc" extras and runs the Alipay PayTask
 * on a worker thread. When the result reaches the main thread, it opens PaySuccessStatus with type
 * 1 for success or 0 otherwise, then finishes.
 */
package com.ixvetro.app.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.ixvetro.app.BaseActivity;
import com.ixvetro.app.PaySuccessStatus;
import com.ixvetro.app.util.GenericUtil;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付：由金额、单号和描述生成订单信息交给支付宝 SDK，按结果打开支付状态页
 */
public class AlipayActivity extends BaseActivity {

	private static final String PAY_OK = "9000";

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A result containing resultStatus={9000} gives type 1; any other code, or no match at
			// all, gives 0.
			Matcher m = Pattern.compile("resultStatus=\\{(\\d+)\\}").matcher((String) msg.obj);
			Intent intent = new Intent();
			intent.setClass(AlipayActivity.this, PaySuccessStatus.class);
			intent.putExtra("type", m.find() && PAY_OK.equals(m.group(1)) ? 1 : 0);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("支付宝支付");
		showRightButton(false);

		Intent intent = getIntent();
		BigDecimal price = (BigDecimal) intent.getSerializableExtra("price");
		String billId = intent.getStringExtra("billId");
		String desc = intent.getStringExtra("desc");
		final String orderInfo = "out_trade_no=\"" + billId + "\"&subject=\"" + desc
				+ "\"&body=\"" + desc + "\"&total_fee=\"" + GenericUtil.formatBigDecimal(price)
				+ "\"";

		// pay waits until the payment flow ends, so it runs off the main thread and posts its
		// result back through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(AlipayActivity.this).pay(orderInfo, true);
				handler.sendMessage(handler.obtainMessage(0, result));
			}
		}).start();
	}
}
