/*
 * Hosts a three-tab screen whose tabs come from parallel arrays of labels, icons and fragment
 * classes, with the tab to show taken from the launching intent. When the device is online,
 * onCreate checks for updates, reports device details, and signs in again from stored credentials
 * if a non-zero tab index was passed. The click handlers open other activities, and the ones that
 * need a signed-in user first try to sign in again from the credentials stored in LoginDao. Each
 * sign-in request runs on its own thread and posts the reply to the shared handler, which then
 * sets or clears the user on AppContext.
 */
package com.ixvetro.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.db.LoginDao;
import com.ixvetro.app.fragment.CartFragment;
import com.ixvetro.app.fragment.HomeFragment;
import com.ixvetro.app.fragment.MyFragment;
import com.ixvetro.app.pojo.CartItem;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.questions.Customer;
import com.ixvetro.app.questions.PriceDetail;
import com.ixvetro.app.questions.Question;
import com.ixvetro.app.update.UpdateManager;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.NetUtils;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.SPUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements CartFragment.EditOrderClickListener,View.OnClickListener{

	private static final String LOGIN_RETURN_INFO = "ok";
	private static final int LOGIN_STATUS =0;
	private static final int LOGIN_ERR =1;
	
	/**
	 * These three arrays are parallel: entry i of each describes tab i, and the setup loop walks
	 * texts.length, so all three must keep the same length and order.
	 */
	private String[] texts = { "首页", "购物车", "我的" };
	private int[] imageButton = { R.drawable.toolbar_home, R.drawable.toolbar_cart,
			R.drawable.toolbar_my};
	private Class<?> fragmentArray[] = {HomeFragment.class,CartFragment.class, MyFragment.class };
	private AppContext appContext;
	private FragmentTabHost fragmentTabHost;
	private LoginDao loginDao;
	
	/**
	 * Built as a field on the main thread, so handleMessage runs on the UI thread; the worker
	 * threads below post sign-in replies here instead of touching AppContext or showing toasts
	 * themselves.
	 */
	private Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGIN_STATUS:
			        try {
			        	// msg.obj is the raw reply body; a null body or unparsable JSON throws and
			        	// falls into the catch below, which shows the network toast.
			        	String res = msg.obj.toString();
						JSONObject jObj = new JSONObject(res);
						String r = jObj.getString("res");
						// Only a reply whose "res" is "ok" loads the stored user (row 1) into
						// AppContext; any other value wipes the stored credentials, so the next
						// attempt goes to the login page.
						if(LOGIN_RETURN_INFO.equals(r)){
			        		
							loginDao = new LoginDao(MainActivity.this);
							UserInfo info = loginDao.getUserinfo(1);
							appContext.setUserInfo(info);
			        	}else{
			        		loginDao= new LoginDao(MainActivity.this);
						    loginDao.ClearUserInfo();
			        	}
					} catch (Exception e) {
						Toast.makeText(MainActivity.this, "网络连接异常", 2000).show();
					}
				break;
			case LOGIN_ERR:
				Toast.makeText(MainActivity.this, "网络连接异常", 2000).show();
				break;

			default:
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle("手机冲印");
		showLeftButton(false);
		showRightButton(false);
		appContext = (AppContext)getApplication();
		// Defaults to 0 when the extra is absent; a non-zero value also turns on auto sign-in
		// further down.
		int index =getIntent().getIntExtra("index", 0);
		fragmentTabHost =(FragmentTabHost)findViewById(android.R.id.tabhost);
		fragmentTabHost.setup(this, getSupportFragmentManager(), R.id.maincontent);
		
		for (int i = 0; i < texts.length; i++) {
			TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(texts[i]).setIndicator(getView(i));
			fragmentTabHost.addTab(tabSpec, fragmentArray[i], null);

			fragmentTabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.toolbar_selector);
			// Whichever tab this selects, the setCurrentTab(index) after the loop decides the tab
			// finally shown.
			fragmentTabHost.setCurrentTab(2);
		}
		fragmentTabHost.setCurrentTab(index);
		// The update check, device report and auto sign-in all need a connection, so none of them
		// run offline.
		if(NetUtils.isConnected(MainActivity.this)||NetUtils.isWifi(MainActivity.this)){
			UpdateManager manager = new UpdateManager(MainActivity.this);
			manager.checkUpdate();
			SendRegMessage();
			if(index != 0){  //根据登陆入口自动登陆
				AutoLogin();
			}
		}
	}
	
	/**
	 * Does nothing unless a user row 1 is stored; the request adds auto=1 to the base parameters,
	 * and on IOException no message reaches the handler, so nothing is shown.
	 */
	private void AutoLogin(){
		loginDao = new LoginDao(MainActivity.this);
		if(loginDao.getUserinfo(1) != null){
			final UserInfo info = loginDao.getUserinfo(1);
			final Map<String,String>ps = HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());
			ps.put("auto", "1");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String res= OkHttpUtil.post("https://www.photo-print.example:8080/phone/phone_login_encryption.do"
								, ps);
						Message ms = new Message();
						ms.what=LOGIN_STATUS;
						ms.obj=res;
						handler.sendMessage(ms);
					} catch (IOException e) {
					}
				}
			}).start();
		}
	}
	
	/**
	 * Inflates one tab indicator; i indexes the parallel icon and label arrays, so it must be
	 * below texts.length.
	 */
	private View getView(int i) {
		View view = View.inflate(this, R.layout.toolbar_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView textView = (TextView) view.findViewById(R.id.text);

		imageView.setImageResource(imageButton[i]);
		textView.setText(texts[i]);

		return view;
	}
	
	/**
	 * 点击照片冲印页面.
	 * @param Source
	 */
    public void printPhoto(View Source){
    	// Passes type 0; the two handlers below differ only in passing 1 and 2 to the same
    	// activity.
    	Intent intent = new Intent();
    	intent.setClass(MainActivity.this, PhotoTypeSelectActivity.class);
    	intent.putExtra("type", 0);
    	startActivity(intent);
    }
    
    public void contentclick(View v){
    	 Log.i("tag", "已经执行到打开页面");
    }
    
    /**
     * 点击写真照片.
     * @param v
     */
    public void printIndentPhoto(View v){
    	Intent intent = new Intent();
    	intent.setClass(MainActivity.this, PhotoTypeSelectActivity.class);
    	intent.putExtra("type", 1);
    	startActivity(intent);
    }
    
    public void printPolariod(View v){
    	Intent intent =new Intent();
    	intent.setClass(this, PhotoTypeSelectActivity.class);
    	intent.putExtra("type", 2);
    	startActivity(intent);
    }
    
    @Override
    public void onClick(View v) {
	}

	/**
	 * Called by CartFragment when an order is to be edited; the offline toast is shown only when
	 * both checks fail, and the method still goes on.
	 */
	@Override
	public void onClickEditOrder(final List<CartItem> carts) {
		int i = 1;
		if (!NetUtils.isConnected(MainActivity.this)) {
			if (!NetUtils.isWifi(MainActivity.this)) {
				Toast.makeText(MainActivity.this, "网络连接异常", 2000).show();
			}
		}
		// With a signed-in user, a null or empty cart sets i to -1, which skips opening the order
		// page.
		if (appContext.isLogin()) {
			if(carts == null||carts.size()==0){
				Log.i("MainActivity", " no carts");
				Toast.makeText(MainActivity.this, "您还没有选购任何商品", 2000).show();
				i=-1;
			}
			if(i ==1){
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, OrderSetActivity.class);
				startActivity(intent);
			}
		} else {
			// Without a signed-in user, stored credentials trigger a background sign-in whose
			// reply only updates AppContext through the handler; the order page is not opened, so
			// the user has to tap again. Without stored credentials, the login page opens.
			loginDao= new LoginDao(MainActivity.this);
			if(loginDao.getUserinfo(1) != null){
				final UserInfo info = loginDao.getUserinfo(1);
				final Map<String,String>ps = HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());
				ps.put("auto", "1");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String res=OkHttpUtil.post("https://www.photo-print.example:8080/phone/phone_login_encryption.do"
									, ps);
							Message msg = new Message();
							msg.what = LOGIN_STATUS;
							msg.obj = res;
							handler.sendMessage(msg);
						} catch (IOException e) {
							handler.sendEmptyMessage(LOGIN_ERR);
						}
					}
				}).start();
			}else{
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	/**
	 * 用户登出
	 * @param view
	 */
	public void logout(View view){
		Log.i("MainActivity", "logout");
		// Clears all three places the user lives: the in-memory AppContext user, the "userName"
		// preference, and the LoginDao record. Only then does it open the login page with index 0.
		appContext.setUserInfo(null);
		SPUtils.remove(this, "userName");
		loginDao= new LoginDao(MainActivity.this);
		loginDao.ClearUserInfo();
		loginDao =null;
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, LoginActivity.class);
		intent.putExtra("index", 0);
		startActivity(intent);
	}

	/**
	 * 收货地址管理
	 * @param v
	 */
	public void addrManage(View v){
		Log.i("MainActivity", "addr");
		Intent intent = new Intent();
		// Three outcomes: a signed-in user gets the address page, a stored user gets a background
		// sign-in with no page change, and no stored user gets the login page with index 0.
		if(!appContext.isLogin()){
			loginDao= new LoginDao(getBaseContext());
			if(loginDao.getUserinfo(1) != null){
				final UserInfo info = loginDao.getUserinfo(1);
				final Map<String,String>ps = HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());
				ps.put("auto", "1");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String res= OkHttpUtil.post("https://www.photo-print.example:8080/phone/phone_login_encryption.do"
									,ps);
							Message msg = new Message();
							msg.what=LOGIN_STATUS;
							msg.obj = res;
							handler.sendMessage(msg);
						} catch (IOException e) {
							handler.sendEmptyMessage(LOGIN_ERR);
						}
					}
				}).start();
			}else{
				intent.setClass(MainActivity.this,LoginActivity.class);
				intent.putExtra("index", 0);
			}
		}else{
			intent.setClass(MainActivity.this,AddressManageActivity.class);
		}
		// 自动登录时没有目标页面，不跳转
		if(intent.getComponent() != null){
			startActivity(intent);
		}
	}
	/**
	 * 价格详情
	 * @param view
	 */
	public void pricedetail(View view){
		Log.i("MainActivity", "pricedetail");
		Intent intent = new Intent();
		intent.setClass(MainActivity.this,PriceDetail.class);
		startActivity(intent);
	}

	public void Customer(View view){
		Log.i("MainActivity", "Customer");
		Intent intent = new Intent();
		intent.setClass(MainActivity.this,Customer.class);
		startActivity(intent);
	}
	/**
	 * 常见问题
	 * @param view
	 */
	public void question(View view){
		Log.i("MainActivity", "question");
		Intent intent = new Intent();
		intent.setClass(MainActivity.this,Question.class);
		startActivity(intent);
	}
	/**
	 * 安全设置
	 * @param v
	 */
	public void safetyManage(View v){
		Intent intent = new Intent();
		// Same three-way flow as addrManage, except that this sign-in request carries no auto
		// flag.
		if(!appContext.isLogin()){
			loginDao= new LoginDao(MainActivity.this);
			if(loginDao.getUserinfo(1) != null){
				final UserInfo info = loginDao.getUserinfo(1);
				final Map<String,String>ps = HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String res=OkHttpUtil.post("https://www.photo-print.example:8080/phone/phone_login_encryption.do"
									, ps);
							Message msg = new Message();
							msg.what = LOGIN_STATUS;
							msg.obj = res;
							handler.sendMessage(msg);
						} catch (IOException e) {
							handler.sendEmptyMessage(LOGIN_ERR);
						}
					}
				}).start();
			}else{
				intent.setClass(MainActivity.this, LoginActivity.class);
				intent.putExtra("index", 0);
			}
		}else{
			intent.setClass(MainActivity.this, SafetyActivity.class);
		}
		// 自动登录时没有目标页面，不跳转
		if(intent.getComponent() != null){
			startActivity(intent);
		}
	}

	private void SendRegMessage(){
		 // Both stay at their initial values if the telephony lookup throws, so the report below
		 // is still sent.
		 String szImei = "";  
	        String operator = "";  
	        try {  
	            TelephonyManager TelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);  
	            szImei = TelephonyMgr.getDeviceId();  
	            operator = TelephonyMgr.getNetworkOperatorName();  
	            Log.i("tag", "获得唯一标识："+szImei);
	        } catch (Exception e) {             
	        }  
		        //获取设备型号  
		        String phoneName = Build.MODEL;    
		        Log.i("tag", "获得设备名："+phoneName);  
		final Map<String,String> phone = new HashMap<String, String>();
		phone.put("szImei", szImei);
		phone.put("operator", operator);
		phone.put("phoneName", phoneName);
		// Sent on its own thread so the network call stays off the UI thread; the reply and any
		// IOException are ignored.
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					OkHttpUtil.post("http://www.photo-print.example:8080/phone/phone_user_enter.do",
							phone);
				} catch (IOException e) {
				}
				
			}
			
		}).start();
	}
}
