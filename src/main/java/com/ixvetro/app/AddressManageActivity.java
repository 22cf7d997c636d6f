/*
 * Shows the user's delivery addresses and lets them add, edit, delete or mark one as default.
 * Loading, deleting and setting the default each post to the server on a worker thread and parse
 * the reply with getAddrs(String) into a list. They then send handler either ADDR_OK carrying that
 * list or ADDR_FAIL. On the main thread, handler dismisses the current progressDialog and, on
 * success, stores the list in addrs and refreshes the ListView through updateListView. Adding and
 * editing open AddressInfoActivity, and because loading happens in onStart, the list is fetched
 * again whenever the screen comes back into view.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvetro.app.custom.AddressListAdapter;
import com.ixvetro.app.pojo.Address;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManageActivity extends BaseActivity{
	private static final int ADDR_OK = 1;
	private static final int ADDR_FAIL = 0 ;
	private ListView addrListView;
	private AddressListAdapter adapter;
	private List<Address> addrs;
	private UserInfo info;
	private ProgressDialog progressDialog;
	
	/**
	 * The list adapter calls these per row. Edit passes the chosen Address as the addr extra,
	 * which puts AddressInfoActivity in edit mode.
	 */
	private AddressListAdapter.AddressManager addressManager = new AddressListAdapter.AddressManager(){
		@Override
		public void editAddress(Address addr) {
			Intent intent = new Intent();
			intent.putExtra("addr", addr);
			intent.setClass(AddressManageActivity.this, AddressInfoActivity.class);
			startActivity(intent);
		}
		@Override
		public void delAddress(final long id) {
			// Each request replaces progressDialog, and handler dismisses whichever dialog the
			// field holds when the reply arrives.
			progressDialog = ProgressDialog.show(
					AddressManageActivity.this, null,
					"正在删除地址");
			
			new Thread(new Runnable(){
				@Override
				public void run() {
					Map<String, String> ps = HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());
					if( info.getAutologin() == 1){
						ps.put("auto", "1");
					}
					ps.put("type", "del");
					ps.put("addrId", id+"");
					String res;
					try {
						res = OkHttpUtil.post("https://www.shop.example:8080/phone/phone_addr_update.do", ps);
						// The delete reply is parsed as the full updated list, so the screen shows
						// what the server returns rather than removing the row locally.
						List<Address> addrs = getAddrs(res);
						Message msg = new Message();
						msg.what = addrs == null ? ADDR_FAIL : ADDR_OK;
						msg.obj = addrs;
						handler.sendMessage(msg);
					} catch (IOException e) {
						handler.sendEmptyMessage(ADDR_FAIL);
					}
					
				}}).start();
		}
		@Override
		public void setDefaultAddress(final long id) {
			progressDialog = ProgressDialog.show(
					AddressManageActivity.this, null,
					"正在更新地址");
			
			Log.i("addr manage","set default :" + id);
			new Thread(new Runnable(){
				@Override
				public void run() {
					Map<String, String> ps = HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());
					if( info.getAutologin() == 1){
						ps.put("auto", "1");
					}
					ps.put("type", "setDefault");
					ps.put("addrId", id+"");
					String res;
					try {
						res = OkHttpUtil.post("https://www.shop.example:8080/phone/phone_addr_update.do", ps);
						List<Address> addrs = getAddrs(res);
						Message msg = new Message();
						msg.what = addrs == null ? ADDR_FAIL : ADDR_OK;
						msg.obj = addrs;
						handler.sendMessage(msg);
					} catch (IOException e) {
						handler.sendEmptyMessage(ADDR_FAIL);
					}
					
				}}).start();
		}
	};

	/**
	 * Created with the activity on the main thread, so list and dialog updates run on the UI
	 * thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case ADDR_FAIL:
				progressDialog.dismiss();
				Toast.makeText(AddressManageActivity.this, "加载地址失败", 2000)
						.show();
				break;
			case ADDR_OK:
				progressDialog.dismiss();
				addrs = (List<Address>)msg.obj;
				updateListView();
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addrs);
		
		info = ((AppContext)getApplication()).getUserInfo();
		addrListView = (ListView)findViewById(R.id.user_addr_list);
		setTitle("收货管理");
		showRightButton(false);
	}

	@Override
	public void onStart(){
		super.onStart();
		// Reloading here rather than in onCreate refreshes the list after returning from the add
		// or edit screen.
		getAddrs();
	}
	
	private void getAddrs(){
		progressDialog = ProgressDialog.show(
				AddressManageActivity.this, null,
				"正在加载收货地址");

		
		new Thread(new Runnable(){
		
			@Override
			public void run() {
				// Credentials go into a fresh map under userName and pwd, not the base map that
				// the update requests use.
				Map<String, String> ps = new HashMap<String,String>();
				ps.put("userName", info.getUserName());
				ps.put("pwd",info.getPwd());
				if( info.getAutologin() == 1){
					ps.put("auto", "1");
				}
				String res;
				try {
					res = OkHttpUtil.post("https://www.shop.example:8080/phone/phone_addrs.do", ps);
					List<Address> addrs = getAddrs(res);
					Message msg = new Message();
					//解析失败或失败回复时按加载失败处理
					msg.what = addrs == null ? ADDR_FAIL : ADDR_OK;
					msg.obj = addrs;
					handler.sendMessage(msg);
				} catch (IOException e) {
					handler.sendEmptyMessage(ADDR_FAIL);
				}
				
			}}).start();
	}

	/**
	 * Returns the parsed list only when the reply's res field equals success, reading addrs as a
	 * JSON array string of Address. A reply whose res is anything else, or text that is not a JSON
	 * object, gives null, which the callers send as ADDR_FAIL.
	 */
	private List<Address> getAddrs(String s){
		JSONObject jo;
		List<Address> rs= null;
		try {
			jo = new JSONObject(s);
			if (jo.getString("res").equals("success")) {
				String liststr = jo.getString("addrs");
				rs = JSON.parseArray(liststr, Address.class);
			}
		} catch (JSONException e) {
			return null;
		}
		return rs;
	}
	
	public void addAddress(View v){
		Intent intent = new Intent();
		intent.setClass(this, AddressInfoActivity.class);
		startActivity(intent);
	}
	
	private void updateListView(){
		Log.i("addr manage","1111");
		// The adapter and its AddressManager are created once; later results swap the list in and
		// invalidate the view.
		if( adapter == null){
			Log.i("addr manage","2222");
			adapter = new AddressListAdapter(addrs,this);
			adapter.setAddressManager(addressManager);
			addrListView.setAdapter(adapter);
		}else{
			Log.i("addr manage","3333");
			adapter.setAddrs(addrs);
			adapter.notifyDataSetInvalidated();
		}
	}

}
