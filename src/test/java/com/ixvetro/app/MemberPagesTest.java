/*
 * Robolectric tests of the member pages: order lists with tabs, paging and refresh, order detail,
 * coupons, balance and recharge, addresses with region spinners, the price list, help articles and
 * customer service. Lists are XListViews whose footer row loads the next page, so the helpers
 * count rows without the footer and build rows straight from the adapter. Requests answer on
 * background threads, so the tests wait with waitFor or waitForTasks before reading views, and
 * check started activities with nextStarted.
 */
package com.ixvetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.ixvetro.app.pay.AlipayActivity;
import com.ixvetro.app.pojo.Address;
import com.ixvetro.app.pojo.OrderItem;
import com.ixvetro.app.pojo.Region;
import com.ixvetro.app.questions.Customer;
import com.ixvetro.app.questions.HelpDetails;
import com.ixvetro.app.questions.PriceDetail;
import com.ixvetro.app.questions.Question;
import com.ixvetro.app.util.OkHttpUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The member's pages reached from the my tab. */
public class MemberPagesTest extends ShopTestBase {

	/** Row i of a list as its adapter builds it (for an XListView, the last one is its footer). */
	private static View row(ListView list, int i) {
		// A fresh view with no recycled one is built, so it shows the adapter's current data even
		// if the list never laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View parent, int id) {
		// Throws when the id is missing under the parent or is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Rows in the list, the XListView footer left out. */
	private static int rows(ListView list) {
		// The adapter the list returns wraps the data and counts the footers. Header views, if
		// any, are not subtracted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Waits until the AsyncTasks started so far have run and posted their results back. */
	private static void waitForTasks() throws InterruptedException {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so the marker is done only after
		// every task queued before it. Tasks on other executors are not covered.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		waitFor(() -> true);
	}

	private static void drainStarted(Activity a) {
		// Empties the queue of started activities, so later nextStarted checks see only new
		// starts.
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	@Test
	public void myTabOpensLoginWhenLoggedOutAndMyOrdersWhenLoggedIn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("index", 2)).setup().get();
		drainStarted(main); // the my tab's start already opens the login screen (no remembered member)
		View myOrder = main.findViewById(R.id.my_order);
		// Logged out, the orders entry goes to login instead of the list.
		myOrder.performClick();
		nextStarted(main, LoginActivity.class);

		loginDemo();
		myOrder.performClick();
		nextStarted(main, MyOrderActivity.class);
	}

	@Test
	public void myOrdersListEachTabPageByPageWithPayAndDetailPerRow() throws Exception {
		loginDemo();
		MyOrderActivity orders = Robolectric.setupActivity(MyOrderActivity.class);
		ListView all = (ListView) orders.findViewById(R.id.my_order_list);
		// Page one holds five orders, newest first, so index 5 is the footer.
		waitFor(() -> rows(all) == 5);
		View newest = row(all, 0);
		assertEquals("P202408011008", text(newest, R.id.order_item_bill));
		assertEquals("未付款", text(newest, R.id.order_item_state));
		assertEquals("20.50", text(newest, R.id.order_item_price));
		assertEquals(1004, ((OrderItem) all.getItemAtPosition(4)).getId());
		// the all tab again: a refresh loads page 1 again in place of the list
		orders.findViewById(R.id.my_order_all).performClick();
		// The count is still five, not ten, so page one replaced the rows rather than being
		// appended.
		waitForTasks();
		assertEquals(5, rows(all));

		row(all, 5).performClick(); // the footer: load more
		// Page two adds three older orders, ending with 1001.
		waitFor(() -> rows(all) == 8);
		assertEquals(1001, ((OrderItem) all.getItemAtPosition(7)).getId());

		// Index 5 is now the first row of page two, since the footer moved to the end.
		assertEquals("已取消", text(row(all, 5), R.id.order_item_state));

		// Each pair is a tab button and the list that it shows, and the states are what each tab's
		// rows must read in order.
		int[][] tabs = { { R.id.my_order_nopay, R.id.nopay_order_list }, { R.id.my_order_norec, R.id.norec_order_list },
				{ R.id.my_order_complete, R.id.complete_order_list } };
		String[][] states = { { "未付款", "未付款", "未付款" }, { "已付款", "已发货" }, { "已完成", "已完成" } };
		for (int t = 0; t < 3; t++) {
			orders.findViewById(tabs[t][0]).performClick();
			ListView list = (ListView) orders.findViewById(tabs[t][1]);
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(View.GONE, all.getVisibility());
			String[] words = states[t];
			waitFor(() -> rows(list) == words.length);
			for (int i = 0; i < words.length; i++) {
				View r = row(list, i);
				assertEquals(words[i], text(r, R.id.order_item_state));
				// The pay button is visible only on the unpaid tab (t == 0).
				assertEquals(t == 0 ? View.VISIBLE : View.GONE, r.findViewById(R.id.order_item_operate).getVisibility());
			}
		}

		// Row 1 of the all list is order 1007, unpaid, so its pay button opens the pay screen for
		// that id.
		row(all, 1).findViewById(R.id.order_item_operate).performClick();
		assertEquals(1007, nextStarted(orders, OrderPayActivity.class).getLongExtra("orderId", 0));
		row(all, 4).findViewById(R.id.order_item_detail).performClick();
		assertEquals(1004, nextStarted(orders, OrderDetailActivity.class).getLongExtra("orderId", 0));
	}

	@Test
	public void myOrdersRefreshFetchesPageOneAgainAndReplacesTheList() throws Exception {
		loginDemo();
		MyOrderActivity orders = Robolectric.setupActivity(MyOrderActivity.class);
		ListView all = (ListView) orders.findViewById(R.id.my_order_list);
		waitFor(() -> rows(all) == 5);
		Map<String, String> ps = new HashMap<>();
		ps.put("userId", "1");
		ps.put("orderID", "1008");
		ps.put("payPwd", "123456");
		// Paying order 1008 directly on the server changes its state behind the list, so only a
		// real refetch can show it.
		assertTrue(OkHttpUtil.post("http://x/phone/pay_used_remaining.do", ps).contains("ok"));
		((XListView) all).startRefresh();
		waitFor(() -> text(row(all, 0), R.id.order_item_state).equals("已付款"));
		// Still five rows, so the refresh replaced page one instead of adding it again.
		assertEquals(5, rows(all));
	}

	@Test
	public void myOrdersTabsSwitchedMidRequestEachGetTheirOwnOrders() throws Exception {
		loginDemo();
		MyOrderActivity orders = Robolectric.setupActivity(MyOrderActivity.class);
		// Two tabs are clicked before any answer arrives. Each list must end with its own tab's
		// orders, not those of the tab that was clicked last.
		orders.findViewById(R.id.my_order_nopay).performClick();
		orders.findViewById(R.id.my_order_norec).performClick();
		ListView noPay = (ListView) orders.findViewById(R.id.nopay_order_list);
		ListView noRec = (ListView) orders.findViewById(R.id.norec_order_list);
		waitForTasks();
		assertEquals(5, rows((ListView) orders.findViewById(R.id.my_order_list)));
		assertEquals(3, rows(noPay));
		assertEquals(2, rows(noRec));
	}

	@Test
	public void orderDetailOfAnOrderTheServerLacksShowsTheErrorNotACrash() throws Exception {
		// No login is needed, and an unknown id must give the error toast rather than failing on
		// missing data.
		Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("orderId", 9999L)).setup();
		waitFor(() -> "网络访问出错".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void orderDetailShowsShippedOrderAndUnpaidOneNotYetSent() throws Exception {
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderId", 1004L)).setup().get();
		LinearLayout goods = (LinearLayout) detail.findViewById(R.id.order_detail_goodsinfo_layout);
		// Waiting on the goods lines means the whole answer has been bound before the header
		// fields are read.
		waitFor(() -> goods.getChildCount() == 1);
		assertEquals("P202406151004", text(detail, R.id.order_detail_bill));
		assertEquals("已发货", text(detail, R.id.order_detail_state));
		assertEquals("￥ 30.00", text(detail, R.id.order_detail_price));
		assertEquals("2024-06-15 18:40:00", text(detail, R.id.order_detail_ordertime));
		assertEquals("李四", text(detail, R.id.order_detail_username));
		assertEquals("浙江省杭州市西湖区文三路2号", text(detail, R.id.order_detail_addr));
		assertEquals("13900139000", text(detail, R.id.order_detail_tel));
		// A shipped order shows the carrier and tracking number, and the unpaid one below shows
		// fixed text instead.
		assertEquals("顺丰速运 运单号：SF1234567894", text(detail, R.id.order_detail_delivery_info));
		assertEquals("8寸光面冲印", text(goods.getChildAt(0), R.id.order_detail_goods_name));
		assertEquals("2张", text(goods.getChildAt(0), R.id.order_detail_goods_num));

		OrderDetailActivity unpaid = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("orderId", 1008L)).setup().get();
		LinearLayout lines = (LinearLayout) unpaid.findViewById(R.id.order_detail_goodsinfo_layout);
		waitFor(() -> lines.getChildCount() == 2);
		assertEquals("未付款", text(unpaid, R.id.order_detail_state));
		assertEquals("尚未发货", text(unpaid, R.id.order_detail_delivery_info));
		assertEquals("5寸光面塑封冲印", text(lines.getChildAt(1), R.id.order_detail_goods_name));
		assertEquals("5张", text(lines.getChildAt(1), R.id.order_detail_goods_num));
	}

	@Test
	public void myCouponsShowTotalAndLoadThePagesOnce() throws Exception {
		loginDemo();
		MyCouponsActivity coupons = Robolectric.setupActivity(MyCouponsActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupons_list);
		waitFor(() -> rows(list) == 2);
		// The total comes from the server as three although page one has two rows, and it stays
		// the same after page two loads.
		assertEquals("共3张优惠券", text(coupons, R.id.coupons_total));
		View first = row(list, 0);
		assertEquals("5元优惠券", text(first, R.id.couponitem_cpnsname));
		assertEquals("save5", text(first, R.id.couponitem_cpnsprefix));
		assertEquals("有效期：2024-01-01至2030-12-31", text(first, R.id.couponitem_usetime));
		// a refresh loads page 1 again in place of the list
		((XListView) list).startRefresh();
		// Still two rows, so the refresh did not add page one a second time.
		waitForTasks();
		assertEquals(2, rows(list));

		row(list, 2).performClick(); // the footer
		waitFor(() -> rows(list) == 3);
		// The coupon from page two is appended after page one's two.
		assertEquals("save20", text(row(list, 2), R.id.couponitem_cpnsprefix));
		assertEquals("共3张优惠券", text(coupons, R.id.coupons_total));
	}

	@Test
	public void myCouponsRefreshAfterMorePagesShowsPageOneAgain() throws Exception {
		loginDemo();
		MyCouponsActivity coupons = Robolectric.setupActivity(MyCouponsActivity.class);
		ListView list = (ListView) coupons.findViewById(R.id.coupons_list);
		waitFor(() -> rows(list) == 2);
		row(list, 2).performClick(); // the footer
		waitFor(() -> rows(list) == 3);
		((XListView) list).startRefresh();
		// After paging, a refresh must drop page two's row and go back to two.
		waitFor(() -> rows(list) == 2);
		assertEquals("save5", text(row(list, 0), R.id.couponitem_cpnsprefix));
	}

	@Test
	public void myMoneyShowsMemberAndRechargeChecksTheAmountThenGoesToAlipay() throws Exception {
		loginDemo();
		MyMoneyActivity money = Robolectric.setupActivity(MyMoneyActivity.class);
		waitFor(() -> text(money, R.id.member_name).equals("demo"));
		// The balance comes from the member answer and is shown with two decimals.
		assertEquals("余额:500.00元", text(money, R.id.member_money));
		android.widget.ImageView photo = (android.widget.ImageView) money.findViewById(R.id.cover_user_photo);
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64); // downloaded off the UI thread

		// Each pair is the amount typed and the toast expected: empty input is refused first, then
		// a value that is not a plain number.
		String[][] refused = { { "", "请输入充值金额" }, { "5元", "请输入正确的充值金额" } };
		for (String[] r : refused) {
			money.findViewById(R.id.member_add_money).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.recharge_dialog_money)).setText(r[0]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> r[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		// Neither refused amount started a payment.
		assertNull(shadowOf(money).getNextStartedActivity());

		money.findViewById(R.id.member_add_money).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.recharge_dialog_money)).setText("50.5");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(money).peekNextStartedActivity() != null);
		Intent pay = nextStarted(money, AlipayActivity.class);
		// The bill number is checked by pattern only: R, eight digits, then 0001.
		assertTrue(pay.getStringExtra("billId").matches("R\\d{8}0001"));
		assertEquals("用户充值", pay.getStringExtra("desc"));
		// BigDecimal.equals compares scale, so the typed 50.5 must arrive unchanged, because 50.50
		// would not match.
		assertEquals(new BigDecimal("50.5"), pay.getSerializableExtra("price"));
	}

	@Test
	public void addressListMarksTheDefaultAndSetsDefaultAndDeletesOnTheServer() throws Exception {
		loginDemo();
		AddressManageActivity manage = Robolectric.setupActivity(AddressManageActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.user_addr_list);
		// The adapter is set only once the address answer arrives, so it is checked for null
		// before the rows are counted.
		waitFor(() -> list.getAdapter() != null && rows(list) == 2);
		Button used = (Button) row(list, 0).findViewById(R.id.addr_used);
		assertEquals("默认地址", used.getText().toString());
		// The default address's button is disabled and labelled as the default, while other rows
		// offer to become the default.
		assertFalse(used.isEnabled());
		assertEquals("广东省广州市天河区天河路1号", text(row(list, 0), R.id.addr_user_addr));
		Button other = (Button) row(list, 1).findViewById(R.id.addr_used);
		assertEquals("设为默认", other.getText().toString());

		other.performClick();
		// After row 1 is made the default, its button disables and row 0's button enables again.
		waitFor(() -> !row(list, 1).findViewById(R.id.addr_used).isEnabled());
		assertTrue(row(list, 0).findViewById(R.id.addr_used).isEnabled());

		// Deleting row 0, the former default, leaves one address.
		row(list, 0).findViewById(R.id.addr_del_btn).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("李四", text(row(list, 0), R.id.addr_user_name));
	}

	@Test
	public void addAndEditAddressWithRegionSpinnersShowOnReturn() throws Exception {
		loginDemo();
		// The controller is kept so that the list screen can be stopped and restarted around each
		// edit, as when the user returns from the edit screen.
		ActivityController<AddressManageActivity> ctl = Robolectric.buildActivity(AddressManageActivity.class).setup();
		AddressManageActivity manage = ctl.get();
		ListView list = (ListView) manage.findViewById(R.id.user_addr_list);
		waitFor(() -> list.getAdapter() != null && rows(list) == 2);

		manage.addAddress(null);
		AddressInfoActivity add = Robolectric.buildActivity(AddressInfoActivity.class,
				nextStarted(manage, AddressInfoActivity.class)).setup().get();
		Spinner province = (Spinner) add.findViewById(R.id.addr_province_id);
		Spinner city = (Spinner) add.findViewById(R.id.addr_city_id);
		Spinner county = (Spinner) add.findViewById(R.id.addr_county_id);
		// The spinners start on the first province, city and county.
		assertEquals("东城区", ((Region) county.getSelectedItem()).getName());
		province.setSelection(1);
		// Picking province 1 reloads its cities off the main thread, and the counties follow for
		// that province's first city.
		waitFor(() -> city.getCount() == 2 && ((Region) city.getItemAtPosition(1)).getName().equals("深圳市"));
		assertEquals("越秀区", ((Region) county.getItemAtPosition(1)).getName());
		city.setSelection(1);
		waitFor(() -> ((Region) county.getItemAtPosition(0)).getName().equals("南山区"));
		county.setSelection(1);
		((EditText) add.findViewById(R.id.addr_username_id)).setText("王五");
		((EditText) add.findViewById(R.id.addr_address_id)).setText("深南大道3号");
		((EditText) add.findViewById(R.id.addr_mobile_id)).setText("13700137000");
		// The list screen is stopped while the edit screen saves, so its restart must fetch the
		// addresses again.
		ctl.pause().stop();
		add.saveAddr(null);
		waitFor(add::isFinishing);
		ctl.restart().resume();
		waitFor(() -> rows(list) == 3);
		View added = row(list, 2);
		assertEquals("广东省深圳市福田区深南大道3号", text(added, R.id.addr_user_addr));
		// A newly added address is not made the default.
		assertFalse(added.findViewById(R.id.addr_used).isEnabled());

		added.findViewById(R.id.addr_edit_btn).performClick();
		Intent editIntent = nextStarted(manage, AddressInfoActivity.class);
		assertEquals("王五", ((Address) editIntent.getSerializableExtra("addr")).getReciever());
		AddressInfoActivity edit = Robolectric.buildActivity(AddressInfoActivity.class, editIntent).setup().get();
		// A waitFor with an always-true condition gives posted work a chance to run before the
		// fields are read.
		waitFor(() -> true);
		assertEquals("王五", text(edit, R.id.addr_username_id));
		assertEquals("13700137000", text(edit, R.id.addr_mobile_id));
		String[] regions = { "广东省", "深圳市", "福田区" };
		int[] spinners = { R.id.addr_province_id, R.id.addr_city_id, R.id.addr_county_id };
		for (int i = 0; i < 3; i++) {
			assertEquals(regions[i], ((Region) ((Spinner) edit.findViewById(spinners[i])).getSelectedItem()).getName());
		}
		((EditText) edit.findViewById(R.id.addr_address_id)).setText("科技园5号");
		ctl.pause().stop();
		edit.saveAddr(null);
		waitFor(edit::isFinishing);
		ctl.restart().resume();
		// The edit changes the third row in place, and the count stays three.
		waitFor(() -> text(row(list, 2), R.id.addr_user_addr).endsWith("科技园5号"));
		assertEquals(3, rows(list));
	}

	@Test
	public void regionRowReusedInTheDropDownShowsItsOwnName() {
		AddressInfoActivity add = Robolectric.setupActivity(AddressInfoActivity.class);
		android.widget.SpinnerAdapter counties = ((Spinner) add.findViewById(R.id.addr_county_id)).getAdapter();
		// Row 0's view is passed back as convertView for row 1, so the reused view must be bound
		// again with its own name.
		View reused = counties.getDropDownView(0, null, null);
		assertEquals("西城区", ((TextView) counties.getDropDownView(1, reused, null)).getText().toString());
	}

	@Test
	public void priceListShowsEachSizeWithNoneWhereNoGoodsAndItsLinks() throws Exception {
		PriceDetail prices = Robolectric.setupActivity(PriceDetail.class);
		ListView list = (ListView) prices.findViewById(R.id.price_list);
		waitFor(() -> list.getAdapter() != null);
		// Nine sizes in all, and a size that lacks a goods type shows placeholder text instead of
		// a price.
		assertEquals(9, list.getAdapter().getCount());
		View six = row(list, 1);
		assertEquals("6寸", text(six, R.id.title));
		assertEquals("1.00元", text(six, R.id.glazeprice));
		assertEquals("1.10元", text(six, R.id.suedeprice));
		assertEquals("1.20元", text(six, R.id.fuzzingprice));
		View ten = row(list, 4);
		assertEquals("10寸", text(ten, R.id.title));
		assertEquals("8.10元", text(ten, R.id.suedeprice));
		assertEquals("暂无", text(ten, R.id.fuzzingprice));

		// Closing opens MainActivity and finishes this screen.
		prices.findViewById(R.id.priceclose).performClick();
		nextStarted(prices, MainActivity.class);
		assertTrue(prices.isFinishing());
		prices.findViewById(R.id.helpinfo).performClick();
		nextStarted(prices, Question.class);
	}

	@Test
	public void questionsListTheArticlesOpenOneInTheWebViewAndLinkToService() throws Exception {
		Question question = Robolectric.setupActivity(Question.class);
		ListView list = (ListView) question.findViewById(R.id.help_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View second = row(list, 1);
		assertEquals("运费与包邮", text(second, R.id.help_item_name));

		second.findViewById(R.id.help_item_name).performClick();
		HelpDetails details = Robolectric.buildActivity(HelpDetails.class,
				nextStarted(question, HelpDetails.class)).setup().get();
		WebView web = (WebView) details.findViewById(R.id.web_view);
		// The article's HTML is loaded as data with a base URL, not fetched by URL.
		assertEquals("<p>快递10元，EMS 20元；商品金额（扣除优惠后）满100元包邮。</p>",
				shadowOf(web).getLastLoadDataWithBaseURL().data);

		question.findViewById(R.id.consultservice).performClick();
		nextStarted(question, Customer.class);
	}

	@Test
	public void customerServiceCallsTheShownNumberAndLinksToQuestions() {
		Customer customer = Robolectric.setupActivity(Customer.class);
		customer.findViewById(R.id.call).performClick();
		// The call intent's tel: URI must be built from the number shown on screen.
		Intent call = shadowOf(customer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(customer, R.id.phonenumber), call.getDataString());

		customer.findViewById(R.id.questions).performClick();
		nextStarted(customer, Question.class);
		// Going to the questions page finishes the customer service screen.
		assertTrue(customer.isFinishing());
	}
}
