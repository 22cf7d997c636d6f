/*
 * Robolectric tests of the checkout path: the settle screen loads address, deliveries and prices,
 * submit uploads each cart photo before posting the order, and the pay screen pays from the
 * balance or hands off to AlipayActivity. Each test sets a member on AppContext (login) or through
 * ShopTestBase's helpers, seeds the app's cart database with loadCatalogueAndCart, then drives
 * views and dialogs. Requests answer off the main thread, so the tests poll with waitFor. Results
 * are checked on screen and again by asking the server for the order detail.
 */
package com.ixvetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.ixvetro.app.db.CartDao;
import com.ixvetro.app.db.DataBaseHelper;
import com.ixvetro.app.pay.AlipayActivity;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.PassWordMD5;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settle the cart, submit it with its photos, pay an order from the balance or by Alipay. */
public class CheckoutTest extends ShopTestBase {

	@Test
	public void settleShowsTheDefaultAddressDeliveriesAndServerPricesAndAppliesACoupon() throws Exception {
		loginDemo();
		// Each row is a goods id followed by the copies of each photo: goods 201 gets photos of 30
		// and 20 copies, and goods 101 gets one photo of 65 copies.
		loadCatalogueAndCart(new int[] { 201, 30, 20 }, new int[] { 101, 65 }); // 50.00 + 52.00
		OrderSetActivity order = Robolectric.setupActivity(OrderSetActivity.class);
		// Waiting on the goods total means the server's price answer has been applied before the
		// other fields are read.
		waitFor(() -> text(order, R.id.order_goods_price).equals("102.00"));
		assertEquals("广东省广州市天河区天河路1号", text(order, R.id.order_addr));
		assertEquals("张三", text(order, R.id.order_buyer_name));
		assertEquals("13800138000", text(order, R.id.order_buyer_phone));
		Spinner deliveries = (Spinner) order.findViewById(R.id.order_delivery);
		assertEquals(2, deliveries.getCount());
		// Position 1 is the second delivery option, rendered by the spinner adapter's own getView
		// with its name and fee.
		assertEquals("EMS ￥20.00", ((TextView) deliveries.getAdapter().getView(1, null, deliveries)).getText());
		// With no coupon, the goods total of 102.00 earns free delivery, so the fee shows as text
		// and the fact price equals the goods total.
		assertEquals("包邮", text(order, R.id.order_delivery_price));
		assertEquals("0.00", text(order, R.id.order_pmt_price));
		assertEquals("102.00", text(order, R.id.order_fact_price));

		View useCode = order.findViewById(R.id.order_use_code);
		// With the code field still empty, the click stops at a toast before any request is made.
		useCode.performClick();
		assertEquals("请填写优惠代码", ShadowToast.getTextOfLatestToast());
		TextView code = (TextView) order.findViewById(R.id.order_code);
		code.setText("nosuch");
		useCode.performClick();
		waitFor(() -> "不存在或者你无权使用此优惠券".equals(ShadowToast.getTextOfLatestToast()));
		code.setText("save5");
		useCode.performClick();
		// The fact price is goods minus discount plus delivery: 102.00 - 5.00 + 10.00 = 107.00.
		waitFor(() -> text(order, R.id.order_pmt_price).equals("5.00"));
		assertEquals("10.00", text(order, R.id.order_delivery_price)); // 97.00 is under the free threshold
		assertEquals("107.00", text(order, R.id.order_fact_price));

		// Switching to the second delivery changes only the fee: 97.00 + 20.00 = 117.00, and the
		// 5.00 discount stays.
		deliveries.setSelection(1);
		waitFor(() -> text(order, R.id.order_fact_price).equals("117.00"));
		assertEquals("20.00", text(order, R.id.order_delivery_price));
		assertEquals("5.00", text(order, R.id.order_pmt_price));
	}

	@Test
	public void rememberedMemberIsLoggedInInTheBackgroundAndTheOrderSettled() throws Exception {
		// There is no login call here. The member comes only from the remembered hashed password,
		// so the buyer name appearing shows that the screen logged in on its own.
		remember(PassWordMD5.createMD5PassWord("demo123"));
		// Two copies at 1.00 each (50 copies priced 50.00 above) plus 10.00 delivery give the
		// 12.00 awaited below.
		loadCatalogueAndCart(new int[] { 201, 2 });
		OrderSetActivity order = Robolectric.setupActivity(OrderSetActivity.class);
		waitFor(() -> text(order, R.id.order_fact_price).equals("12.00"));
		assertEquals("张三", text(order, R.id.order_buyer_name));
	}

	@Test
	public void memberWithoutAnAddressIsAskedForOneInsteadOfSubmitting() throws Exception {
		loginDemo();
		Map<String, String> ps = HttpUtil.getBaseParamMap("demo", "demo123");
		ps.put("type", "del");
		// Deleting both of demo's addresses directly on the server leaves the settle screen with
		// no address to use.
		for (String id : new String[] { "1", "2" }) {
			ps.put("addrId", id);
			OkHttpUtil.post("http://www.photoprint.example:8080/phone/phone_addr_update.do", ps);
		}
		loadCatalogueAndCart(new int[] { 201, 2 });
		OrderSetActivity order = Robolectric.setupActivity(OrderSetActivity.class);
		waitFor(() -> text(order, R.id.order_fact_price).equals("12.00"));
		// Submit is refused at once with a toast, and the screen stays open.
		order.findViewById(R.id.order_submit).performClick();
		assertEquals("点击选择收货地址", ShadowToast.getTextOfLatestToast());
		assertFalse(order.isFinishing());
	}

	@Test
	public void memberWithoutVerifiedPhoneIsAskedToVerifyIt() throws Exception {
		// Member 2 is set without a verified phone, and the settle screen checks this as soon as
		// it starts.
		login(2, "amy", "amy12345");
		OrderSetActivity order = Robolectric.setupActivity(OrderSetActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("需要验证手机", ShadowToast.getTextOfLatestToast());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您是否要手机验证？", shadowOf(ask).getMessage().toString());
		// Confirming closes the settle screen and opens SetPhoneChecked.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(order::isFinishing);
		nextStarted(order, SetPhoneChecked.class);
	}

	@Test
	public void submitUploadsEveryPhotoCountingUpThenSubmitsEmptiesTheCartAndOpensPayment() throws Exception {
		loginDemo();
		// Three photo files, which the upload dialog counts: goods 201 with 2 + 1 copies and goods
		// 101 with 3 copies, so 3.00 + 2.40 + 10.00 delivery = 15.40.
		loadCatalogueAndCart(new int[] { 201, 2, 1 }, new int[] { 101, 3 });
		OrderSetActivity order = Robolectric.setupActivity(OrderSetActivity.class);
		waitFor(() -> text(order, R.id.order_fact_price).equals("15.40"));

		order.findViewById(R.id.order_submit).performClick();
		Dialog upload = ShadowDialog.getLatestDialog();
		assertEquals("总共3张", text(upload, R.id.upload_total_text));
		TextView current = (TextView) upload.findViewById(R.id.upload_current_text);
		assertEquals("已上传完成0张，马上就完成了", current.getText().toString());
		List<String> shown = new ArrayList<>();
		// The watcher is added after the first text is shown, so it records only the later
		// updates: one per uploaded photo, then the submit step.
		current.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		waitFor(order::isFinishing);
		assertEquals(Arrays.asList("已上传完成1张，马上就完成了", "已上传完成2张，马上就完成了", "已上传完成3张，马上就完成了",
				"已上传完成,正在提交订单"), shown);
		assertEquals("总共3张", text(upload, R.id.upload_total_text));
		assertFalse(upload.isShowing());
		// The pay screen receives the new order's id, 1009, the same order that is read back from
		// the server below.
		assertEquals(1009, nextStarted(order, OrderPayActivity.class).getLongExtra("orderId", 0));
		assertTrue(new CartDao(order).getCartItem(1).isEmpty());

		// The server's record keeps each goods id's total copies and replaces each local photo
		// path with an uploaded image id plus its copy count.
		com.alibaba.fastjson.JSONObject placed = orderDetail(1009);
		assertEquals(0, placed.getIntValue("state"));
		assertEquals("15.40", placed.getString("realPrice"));
		JSONObject detail = new JSONObject(placed.getString("detail"));
		assertEquals("{\"total\":3,\"state\":0,\"sel\":[{\"imgId\":5,\"num\":2},{\"imgId\":6,\"num\":1}]}",
				detail.getJSONObject("201").toString());
		assertEquals("{\"total\":3,\"state\":0,\"sel\":[{\"imgId\":7,\"num\":3}]}", detail.getJSONObject("101").toString());
	}

	@Test
	public void submitThatFailsIsShownAndCanBeTriedAgain() throws Exception {
		loginDemo();
		loadCatalogueAndCart(new int[] { 201, 2 });
		OrderSetActivity order = Robolectric.setupActivity(OrderSetActivity.class);
		waitFor(() -> text(order, R.id.order_fact_price).equals("12.00"));
		String up = System.getProperty(OkHttpUtil.SERVER_PROPERTY);
		// An array is used so the inner watcher class can read the value that the loop changes.
		String[] submitTo = { "http://127.0.0.1:1" }; // no server, then a page that is no answer
		order.findViewById(R.id.order_submit).performClick();
		// Only the order submit goes to the broken address: the watcher switches the property once
		// uploads finish, so the photos still reach the working server.
		Dialog upload = ShadowDialog.getLatestDialog();
		((TextView) upload.findViewById(R.id.upload_current_text)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("已上传完成,正在提交订单")) {
					System.setProperty(OkHttpUtil.SERVER_PROPERTY, submitTo[0]);
				}
			}
		});
		// There are two failed rounds, first the unreachable port and then a path that returns no
		// order answer, each ending with the dialog closed and the same toast. Before each retry
		// the property is restored for the uploads, and the third submit goes to the working
		// server.
		for (String next : new String[] { up + "/none", up }) {
			waitFor(() -> !upload.isShowing());
			assertEquals("网络数据错误", ShadowToast.getTextOfLatestToast());
			assertFalse(order.isFinishing());
			System.setProperty(OkHttpUtil.SERVER_PROPERTY, up);
			submitTo[0] = next;
			order.findViewById(R.id.order_submit).performClick();
		}
		waitFor(order::isFinishing);
		assertEquals(1009, nextStarted(order, OrderPayActivity.class).getLongExtra("orderId", 0));
	}

	@Test
	public void backDuringUploadAsksAndConfirmingStopsItWithoutAnOrder() throws Exception {
		loginDemo();
		loadCatalogueAndCart(new int[] { 201, 2 });
		OrderSetActivity order = Robolectric.setupActivity(OrderSetActivity.class);
		waitFor(() -> text(order, R.id.order_fact_price).equals("12.00"));

		synchronized (server) { // the stand-in holds the upload until the cancel is confirmed
			order.findViewById(R.id.order_submit).performClick();
			Dialog upload = ShadowDialog.getLatestDialog();
			upload.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("该文件正在上传确定要强制停止？", shadowOf(ask).getMessage().toString());
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs the work posted by the cancel, so its toast is the latest one.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("当前已取消您所上传的图片", ShadowToast.getTextOfLatestToast());
		}
		waitFor(order::isFinishing);
		// No payment screen was started, and the cart row below is kept.
		assertNull(shadowOf(order).getNextStartedActivity());
		assertEquals(1, new CartDao(order).getCartItem(1).size());
		// The server reports no order 1009, which shows that the cancelled submit created nothing.
		assertEquals("failed", orderDetail(1009).getString("res"));
	}

	@Test
	public void payScreenListsTheOrderAndPaysItFromTheBalance() throws Exception {
		loginDemo();
		loadCatalogueAndCart();
		// The first child of the table is not a goods line, so the two goods of order 1008 make
		// three children.
		OrderPayActivity pay = openPay(1008);
		ViewGroup rows = (ViewGroup) pay.findViewById(R.id.order_content);
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals(Arrays.asList("5寸光面冲印", "4.00", "5"), cells(rows.getChildAt(1)));
		assertEquals(Arrays.asList("5寸光面塑封冲印", "6.50", "5"), cells(rows.getChildAt(2)));
		assertEquals("10.50", text(pay, R.id.order_pay_goodsprice));
		assertEquals("10.00", text(pay, R.id.order_pay_feeprice));
		assertEquals("0.00", text(pay, R.id.order_pay_cheapprice));
		// Totals follow goods + delivery - discount: 10.50 + 10.00 - 0.00 = 20.50.
		assertEquals("20.50", text(pay, R.id.order_pay_realprice));

		payFromBalance(pay, "123456");
		waitFor(pay::isFinishing);
		Intent status = nextStarted(pay, PaySuccessStatus.class);
		assertEquals(1, status.getIntExtra("type", 0));
		assertEquals("支付成功", title(Robolectric.buildActivity(PaySuccessStatus.class, status).setup().get()));
		// On the server, state 1 follows the payment, where the test of submitting read 0 for a
		// new order.
		assertEquals(1, orderDetail(1008).getIntValue("state"));
	}

	@Test
	public void payScreenShowsTheTotalsOnADeviceThatNeverLoadedTheCatalogue() throws Exception {
		// No loadCatalogueAndCart here, so the totals must come from the order answer alone and
		// not from local catalogue data.
		loginDemo();
		OrderPayActivity pay = openPay(1008);
		assertEquals("20.50", text(pay, R.id.order_pay_realprice));
	}

	@Test
	public void payScreenWhoseOrderDidNotLoadRefusesAlipayButPaysFromTheBalance() throws Exception {
		loginDemo();
		String up = System.getProperty(OkHttpUtil.SERVER_PROPERTY);
		System.setProperty(OkHttpUtil.SERVER_PROPERTY, up + "/none"); // answers a page that is no order
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class);
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent.putExtra("orderId", 1008L))
				.setup().get();
		// The load failure shows a toast but leaves the screen open.
		waitFor(() -> "网络访问出错".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty(OkHttpUtil.SERVER_PROPERTY, up);
		// With no order loaded, the Alipay path refuses with a toast and starts nothing. Balance
		// pay needs only the order id from the intent and still succeeds.
		pay.alipayBtnHandler(null);
		assertEquals("订单数据错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		payFromBalance(pay, "123456");
		waitFor(pay::isFinishing);
		assertEquals(1, nextStarted(pay, PaySuccessStatus.class).getIntExtra("type", 0));
		assertEquals(1, orderDetail(1008).getIntValue("state"));

		Robolectric.buildActivity(OrderPayActivity.class, intent.putExtra("orderId", 1099L)).setup(); // no such order
		// Waiting for a third toast, rather than for its text, keeps the earlier identical error
		// toast from ending the wait too soon.
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("网络访问出错", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void balancePayRefusesEmptyAndWrongPasswordsAShortBalanceAndAMemberWithoutPayPassword()
			throws Exception {
		loginDemo();
		loadCatalogueAndCart();
		// Order 1006 costs more than demo's balance, so the correct password reaches the balance
		// check and is refused there.
		OrderPayActivity pay = openPay(1006);
		// An empty password is refused locally with a toast, before any request.
		payFromBalance(pay, "");
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		payFromBalance(pay, "654321");
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		payFromBalance(pay, "123456");
		waitFor(() -> "支付余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pay.isFinishing());
		assertEquals(0, orderDetail(1006).getIntValue("state"));

		// amy has no pay password: an order of her own (no photos needed) first
		Map<String, String> ps = HttpUtil.getBaseParamMap("amy", "amy12345");
		ps.put("type", "add");
		ps.put("addr", "{reciever:'艾米',provinceId:1,cityId:2,countyId:3,address:'长安街1号',mobile:'13700137000'}");
		OkHttpUtil.post("http://www.photoprint.example:8080/phone/phone_addr_update.do", ps);
		ps.put("addressId", "3");
		ps.put("deliveryId", "1");
		// A goods entry with no photos lets the order be submitted without any upload.
		ps.put("detail", "{\"201\":{\"total\":1,\"state\":0,\"sel\":[]}}");
		assertEquals(1009, JSON.parseObject(
				OkHttpUtil.post("http://www.photoprint.example:8080/phone/phone_order_submit.do", ps)).getLongValue("orderId"));
		login(2, "amy", "amy12345");
		OrderPayActivity amyPay = openPay(1009);
		// The password is not checked, because a member without a pay password is sent straight to
		// PayPwdSet.
		payFromBalance(amyPay, "123456");
		waitFor(amyPay::isFinishing);
		nextStarted(amyPay, PayPwdSet.class);
		assertEquals("你还没有设置支付密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipayGoesThroughAlipayActivityAndShowsFailureOrSuccessFromItsAnswer() throws Exception {
		loginDemo();
		loadCatalogueAndCart();
		OrderPayActivity pay = openPay(1007);
		pay.alipayBtnHandler(null);
		Intent alipay = nextStarted(pay, AlipayActivity.class);
		// The Alipay intent carries the order's amount as a BigDecimal and its bill number.
		assertEquals(new BigDecimal("20.00"), alipay.getSerializableExtra("price"));
		assertEquals("P202407201007", alipay.getStringExtra("billId"));

		// PayTask's result status is static shared state, and its value as left by other tests
		// leads to type 0, the failure screen with the wrong drawable.
		PaySuccessStatus failed = payByAlipay(alipay, 0);
		assertEquals("支付失败", title(failed));
		ImageView image = (ImageView) failed.findViewById(R.id.succ);
		assertEquals(R.drawable.wrong, shadowOf(image.getDrawable()).getCreatedFromResId());

		// The status is set only for the second payment and reset in finally, so the static value
		// does not leak into later tests.
		PayTask.setResultStatus("9000");
		try {
			assertEquals("支付成功", title(payByAlipay(alipay, 1)));
		} finally {
			PayTask.setResultStatus("6001");
		}
	}

	/**
	 * Sets the member straight on the application with no server round trip, and the screens read
	 * the current member from there.
	 */
	private static void login(long id, String name, String pwd) {
		UserInfo info = new UserInfo();
		info.setUserId(id);
		info.setUserName(name);
		info.setPwd(pwd);
		((AppContext) RuntimeEnvironment.getApplication()).setUserInfo(info);
	}

	/**
	 * Loads the catalogue as the type screen does, then puts rows in demo's cart as
	 * PhotoSetActivity.savePhoto2Cart does: goods id, then the copies of each photo (a real JPEG).
	 */
	private static void loadCatalogueAndCart(int[]... rows) throws Exception {
		// Waiting for the type screen's size buttons shows that the catalogue answer has arrived
		// before the cart rows are written.
		Intent type = new Intent(RuntimeEnvironment.getApplication(), PhotoTypeSelectActivity.class);
		Activity select = Robolectric.buildActivity(PhotoTypeSelectActivity.class, type.putExtra("type", 0)).setup().get();
		RadioGroup sizes = (RadioGroup) select.findViewById(R.id.size_radios);
		waitFor(() -> sizes.getChildCount() > 0);
		// Opens the app's own cart database file by name and writes the rows directly, bypassing
		// the photo screens.
		SQLiteDatabase db = new DataBaseHelper(select, "print.db", 2).getWritableDatabase();
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		for (int[] row : rows) {
			JSONArray detail = new JSONArray();
			int count = 0;
			for (int i = 1; i < row.length; i++) {
				File photo = new File(dir, "IMG_" + row[0] + "_" + i + ".jpg");
				// Each photo is a real 16 by 12 JPEG, so the upload sends an actual image file.
				ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", photo);
				detail.put(new JSONObject().put("path", photo.getPath()).put("num", row[i]));
				count += row[i];
			}
			// The count is the total copies over the row's photos, so {201, 30, 20} gives 50, and
			// the values follow the column order of INSERT_CART_SQL.
			db.execSQL(PhotoSetActivity.INSERT_CART_SQL, new Object[] { row[0], null, count, detail.toString(), 1 });
		}
		db.close();
	}

	private OrderPayActivity openPay(long orderId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class);
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, intent.putExtra("orderId", orderId))
				.setup().get();
		// The screen is ready once the real price text is non-empty, meaning the order answer has
		// been bound.
		waitFor(() -> text(pay, R.id.order_pay_realprice).length() > 0);
		return pay;
	}

	private static void payFromBalance(OrderPayActivity pay, String pwd) {
		// The click opens the password dialog, which is taken to be the latest alert shown.
		pay.balancePay(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.balance_pay_pwd)).setText(pwd);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted to the main thread, so an immediate toast is readable
		// right after this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PaySuccessStatus payByAlipay(Intent alipay, int type) throws Exception {
		// The started status activity must carry the expected type, and -1 is used as the default
		// so that a missing extra never matches 0 or 1.
		AlipayActivity activity = Robolectric.buildActivity(AlipayActivity.class, alipay).setup().get();
		waitFor(activity::isFinishing);
		Intent status = nextStarted(activity, PaySuccessStatus.class);
		assertEquals(type, status.getIntExtra("type", -1));
		return Robolectric.buildActivity(PaySuccessStatus.class, status).setup().get();
	}

	private static com.alibaba.fastjson.JSONObject orderDetail(long orderId) throws Exception {
		return JSON.parseObject(OkHttpUtil.post("http://www.photo-shop.example:8080/phone/phone_order_detail.do",
				Collections.singletonMap("orderId", orderId + "")));
	}

	/**
	 * Screen titles sit in the action bar's custom view under android.R.id.title.
	 */
	private static String title(BaseActivity activity) {
		return text(activity.getSupportActionBar().getCustomView(), android.R.id.title);
	}

	private static List<String> cells(View row) {
		return Arrays.asList(text(row, R.id.order_goods_name), text(row, R.id.order_goods_price),
				text(row, R.id.order_goods_num));
	}

	private static String text(Object holder, int id) {
		// The holder may be an activity, a dialog or a view, and anything else throws
		// ClassCastException.
		View view = holder instanceof Activity ? ((Activity) holder).findViewById(id)
				: holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((View) holder).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
