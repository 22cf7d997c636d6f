/*
 * Shows the signed-in user's coupons in a paged list with pull-to-refresh and load-more. Refresh
 * resets to page 1, fetches that page and the total count, and replaces the adapter contents.
 * Load-more fetches currentPage and appends to it. Both background tasks share the cpns and
 * currentPage fields: doInBackground writes them, and onPostExecute reads cpns on the UI thread.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixvetro.app.custom.MyCouponsAdapter;
import com.ixvetro.app.pojo.MemberCoupons;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponsActivity extends BaseActivity implements IXListViewRefreshListener,IXListViewLoadMore{
	
	private String Tag="MyCoupons";
	private TextView totalCouponsNumText,usableCouponsNumText,unusableCouponsNumText;
	private UserInfo info;
	private static final int COUPONS_TITLE_OK =1;   //标题请求完成
	private static final int COUPONS_ITEM_OK = 2;   //优惠卷详情请求完成
	private static final int COUPONS_FAIL =3;       //请求失败
    
	/**
	 * Kept between refreshes: a failed refresh leaves the last known total on screen.
	 */
	private int totalNumberOfEntries=0;
	/**
	 * Next page to request; it advances only when a page comes back with items.
	 */
	private int currentPage =1;
	private XListView listView;
	
	private MyCouponsAdapter couponsAdapter;
	private ProgressDialog progressDialog;
	
	/**
	 * cpns holds the page most recently fetched; each successful parse replaces the list object
	 * itself.
	 */
	private List<MemberCoupons> memberCouponsList,cpns=new ArrayList<MemberCoupons>();
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupons);
		setTitle("我的优惠券");
		showRightButton(false);
		info = ((AppContext)getApplication()).getUserInfo();
		listView =(XListView)findViewById(R.id.coupons_list);
		totalCouponsNumText=(TextView)findViewById(R.id.coupons_total);
		couponsAdapter = new MyCouponsAdapter(new ArrayList<MemberCoupons>(), MyCouponsActivity.this);
		listView.setAdapter(couponsAdapter);
		listView.setPullLoadEnable(MyCouponsActivity.this);
		listView.setPullRefreshEnable(MyCouponsActivity.this);
		listView.startRefresh();
	}
    
	
	/**
	 * Reads totalNumberOfEntries from the given object into the field and the header; a missing
	 * key is caught and leaves both unchanged.
	 */
	private void setTitleInfo(JSONObject info){
		try {
			this.totalNumberOfEntries = info.getInt("totalNumberOfEntries");
			totalCouponsNumText.setText("共" + totalNumberOfEntries + "张优惠券");
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns info.valueListInfo from a reply whose "res" is "success"; it returns null for any
	 * other reply or for malformed JSON.
	 */
	private JSONObject getTitle(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			if (jo.getString("res").equals("success")) {
				JSONObject info = jo.getJSONObject("info");
				return info.getJSONObject("valueListInfo");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Parses info.list into coupon objects under the same success rule; it returns null otherwise.
	 */
	private List<MemberCoupons> getMemberCoupons(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			if (jo.getString("res").equals("success")) {
				String list =jo.getJSONObject("info").getString("list");
				return JSON.parseArray(list, MemberCoupons.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void onLoadMore() {
		// Clearing first means a failed or unsuccessful request leaves cpns empty, so
		// onPostExecute appends nothing.
		cpns.clear();
		new LoadCouponsTask().execute();
	}


	@Override
	public void onRefresh() {
		cpns.clear();
		new ReFreshCouponsTask().execute();
	}
	
	class LoadCouponsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {

			Map<String, String> ps = new HashMap<String, String>();
			ps.put("userId", info.getUserId() + "");
			ps.put("userName", info.getUserName());
			ps.put("pwd", info.getPwd());
			// Example: once a refresh returns items, currentPage is 2, so the first load-more asks
			// for page 2; if that page is empty, the counter stays at 2 and the next load-more
			// asks for page 2 again.
			ps.put("pagingPage", currentPage + "");
			Log.e("cpn","pagingPage:"+currentPage);
			// The auto flag is sent only when the stored user's autologin value is exactly 1.
			if (info.getAutologin() == 1) {
				ps.put("auto", "1");
			}

			try {
				String res = OkHttpUtil.post("https://www.photo-print.example:8080/phone/phone_member_coupons.do", ps);
				Log.e("cpns", "res:" + res);
				if (res != null) {
					JSONObject jo = new JSONObject(res);
					if ("success".equals(jo.getString("res"))){
						String list = jo.getJSONObject("info").getString("list");
						cpns = JSON.parseArray(list, MemberCoupons.class);
						if (cpns.size() > 0) {
							currentPage += 1;
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Appends rather than replaces, so earlier pages stay visible.
			couponsAdapter.addCoupons(cpns);
			couponsAdapter.notifyDataSetChanged();
			listView.stopLoadMore();
		}
	}
	
	class ReFreshCouponsTask extends AsyncTask<Void, Void, Void> {
		
		
		@Override
		protected Void doInBackground(Void... arg0) {
			//刷新从第一页重新加载
			currentPage = 1;
			// Always true right after the reset, so the first-page request always runs.
			if (currentPage <= 1) {
				Map<String, String> ps = new HashMap<String, String>();
				ps.put("userId", info.getUserId() + "");
				ps.put("userName", info.getUserName());
				ps.put("pwd", info.getPwd());
				ps.put("pagingPage", currentPage + "");
				if (info.getAutologin() == 1) {
					ps.put("auto", "1");
				}

				try {
					String res = OkHttpUtil.post("https://www.photo-print.example:8080/phone/phone_member_coupons.do", ps);
					Log.e("cpns", "res:" + res);
					if (res != null) {
						JSONObject jo = new JSONObject(res);
						if ("success".equals(jo.getString("res"))) {
							JSONObject info = jo.getJSONObject("info");
							String list = info.getString("list");
							JSONObject listInfo = info.getJSONObject("valueListInfo");
							
							// The total comes from valueListInfo in the same reply that carries
							// the list, so the header and the first page match.
							totalNumberOfEntries = listInfo.getInt("totalNumberOfEntries");
							cpns = JSON.parseArray(list, MemberCoupons.class);
							if (cpns.size() > 0) {
								currentPage += 1;
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			totalCouponsNumText.setText("共"
					+ totalNumberOfEntries + "张优惠券");
			//第一页替换原有列表
			couponsAdapter.setCouponsList(new ArrayList<MemberCoupons>());
			// Adds the first page to the fresh empty list, so earlier pages are dropped.
			couponsAdapter.addCoupons(cpns);
			couponsAdapter.notifyDataSetChanged();
			listView.stopRefresh();
		}
	}
}
