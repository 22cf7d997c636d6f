/*
 * Shows the logged-in member's name, balance and avatar, and starts a balance top-up. Each onStart
 * shows a progress dialog and sends the stored credentials from a worker thread. The parsed Member
 * reaches the handler as MEMBER_OK or MEMBER_FAIL, followed by the avatar bitmap as HEAD_OK. The
 * recharge button opens a dialog that is built once and then reused; a valid amount goes to
 * doRecharge, which requests a bill id. On RECHARGE_OK the handler opens AlipayActivity with that
 * bill id and the stored amount. Worker threads only send messages, and all view updates happen in
 * the handler.
 */
package com.ixvetro.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixvetro.app.pay.AlipayActivity;
import com.ixvetro.app.pojo.Member;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.SPUtils;
import com.ixvetro.app.view.CircularImage;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账户
 */
public class MyMoneyActivity extends BaseActivity{
	
	private String Tag="myMoney";
	/**
	 * Taken from AppContext in onCreate, which runs before onStart, so both worker threads can
	 * read it.
	 */
	private UserInfo info;
	/**
	 * Reassigned by both onStart and doRecharge; the handler dismisses whichever dialog was shown
	 * last.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Message codes for the handler switch; only their distinctness matters, so RECHARGE_OK being
	 * 2 and RECHARGE_FAIL being 3 has no effect.
	 */
	private static final int MEMBER_FAIL=0;//获取用户信息失败
	private static final int MEMBER_OK=1;//获取用户信息成功
	private static final int RECHARGE_FAIL=3;//充值生成订单失败
	private static final int RECHARGE_OK=2;//充值生成订单成功
	private static final int HEAD_OK=4;//头像下载完成
	
	private Button rechargeButton;
	private AlertDialog dialog;
	private String memberHeadPic;
	private BigDecimal membermoney;
	/**
	 * Amount last passed to doRecharge, kept so RECHARGE_OK can turn it into the price extra after
	 * the worker thread finishes.
	 */
	private String money;
	/**
	 * Built with the no-argument constructor on the main thread, so it is bound to that looper and
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MEMBER_FAIL:
				progressDialog.dismiss();
				Toast.makeText(MyMoneyActivity.this,"加载用户信息出错，请联系客服", 2*1000).show();
				break;
			case MEMBER_OK:
				progressDialog.dismiss();
				
				Log.i(Tag, msg.obj.toString());
				// MEMBER_OK is only sent with a non-null Member, so this cast and the toString
				// above are reached only with a real object.
				Member m=(Member)msg.obj;
				
				//头像
				SPUtils.put(MyMoneyActivity.this, "headImg", m.getMemberHeadPic());
				//头像图片在后台线程下载，见HEAD_OK
			    
				//用户名
				TextView membername=(TextView)findViewById(R.id.member_name);
				membername.setText(m.getMembername());
				//余额
				TextView memberMoney=(TextView)findViewById(R.id.member_money);
				memberMoney.setText("余额:"+m.getMembermoney()+"元");
				break;
			case HEAD_OK:
				CircularImage cover_user_photo = (CircularImage)findViewById(R.id.cover_user_photo);  
				cover_user_photo.setImageBitmap((Bitmap)msg.obj);
				break;
			case RECHARGE_FAIL:
				progressDialog.dismiss();
				Toast.makeText(MyMoneyActivity.this, "生成充值单号出错，请稍后重试",Toast.LENGTH_LONG).show();
				break;
			case RECHARGE_OK:
				progressDialog.dismiss();
				String billId=msg.obj.toString();
				String desc="用户充值";
				Intent intent=new Intent();
				intent.setClass(MyMoneyActivity.this, AlipayActivity.class);
				intent.putExtra("billId",billId);
				intent.putExtra("desc",desc);
				// The amount already passed isNumeric, so it parses; for example "12.50" becomes
				// 12.50 with scale 2.
				intent.putExtra("price", new BigDecimal(money));
				startActivity(intent);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_money);
		setTitle("账户余额");
		
		showRightButton(false);
		
		info=((AppContext)getApplication()).getUserInfo();
		
		rechargeButton=(Button)findViewById(R.id.member_add_money);
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				recharge();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the balance reloads each time the screen comes back, such as
		// after returning from AlipayActivity.
		progressDialog=ProgressDialog.show(this, null, "正在加载信息，请稍后");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> ps=new HashMap<>();
				ps.put("userName", info.getUserName());
				ps.put("pwd", info.getPwd());
				// The auto flag is sent only when autologin is 1, and then its value is "1".
				if(info.getAutologin()==1){
					ps.put("auto", info.getAutologin()+"");
				}
				String res;
				try {
					res = OkHttpUtil.post("https://api.shop.example:8080/phone/phone_member_money.do", ps);
					Log.e("money", "res:"+res);
					Member m=getMember(res);
					Message msg=new Message();
					//解析失败时按加载失败处理
					msg.what=m==null?MEMBER_FAIL:MEMBER_OK;
					msg.obj=m;
					// Sent before the avatar download starts, so name and balance show first; one
					// handler delivers messages in the order they were sent.
					handler.sendMessage(msg);
					if(m!=null){
						Message head=new Message();
						head.what=HEAD_OK;
						// The image download blocks this worker thread, and its result always
						// arrives after MEMBER_OK.
						head.obj=HttpUtil.getHttpImage(m.getMemberHeadPic());
						handler.sendMessage(head);
					}
				} catch (IOException e) {
					handler.sendEmptyMessage(MEMBER_FAIL);
				} catch (InterruptedException | ExecutionException e) {
					e.printStackTrace();
				}
				
			}

		}).start();
	}
	
	/**
	 * Returns a Member only when the body is JSON with res equal to "success"; the info field is
	 * read as a string and mapped by fastjson. A missing key or bad JSON throws JSONException,
	 * which is caught here, so the result is null.
	 */
	private Member getMember(String s){
		Member member=null;
		try {
			
			JSONObject jo=new JSONObject(s);
			if(jo.getString("res").equals("success")){
				String info=jo.getString("info");
				member=JSON.parseObject(info,Member.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return member;
	}
	
	/**
	 * Builds the dialog only on the first call and reuses it afterwards, so the inflated input
	 * keeps the text entered last time.
	 */
	private void recharge(){
		if(dialog==null){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);  
			final View v=LayoutInflater.from(this).inflate(R.layout.dialog_recharge,null);
			builder.setIcon(R.drawable.ic_launcher1);  
			builder.setView(v);  
			builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog,int button) {
					TextView view=(TextView)v.findViewById(R.id.recharge_dialog_money);
					String money=view.getText().toString().trim();
					if(money==null||money.isEmpty()){
						Toast.makeText(MyMoneyActivity.this, "请输入充值金额", Toast.LENGTH_LONG).show();
					}else if(!isNumeric(money)){
						Toast.makeText(MyMoneyActivity.this, "请输入正确的充值金额",Toast.LENGTH_LONG).show();
					}else{
						// Reached only for non-empty input that passes isNumeric.
						doRecharge(money);
						dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int button) {
					dialog.dismiss();
				}
			});

			dialog=builder.create();
		}
		dialog.show();
	}
	private void doRecharge(final String money){
		this.money=money;
		progressDialog=ProgressDialog.show(this, "请稍等", "正在生成订单");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> ps=new HashMap<>(6);
				// This request carries only the user id and amount, with no credentials.
				ps.put("userId", info.getUserId()+"");
				ps.put("money", money);
				String res;
				try {
					res = OkHttpUtil.post("http://api.shop.example:8080/phone/phone_recharge.do", ps);
					JSONObject jo=new JSONObject(res);
					// A missing billId throws JSONException, which ends up as RECHARGE_FAIL.
					String billId=jo.getString("billId");
					Message msg=new Message();
					msg.obj=billId;
					msg.what=RECHARGE_OK;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RECHARGE_FAIL);
				} catch (JSONException e) {
					handler.sendEmptyMessage(RECHARGE_FAIL);
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	/**
	 * 判断字符串是否是数
	 * @param value
	 * @return
	 */
	public boolean isNumeric(String value) {
		// Whole-string match of digits with an optional fractional part: "12" and "12.5" pass, but
		// ".5", "12.", "-3" and "1e3" fail.
		Pattern pattern = Pattern.compile("[0-9]+(\\.[0-9]+)?");
		Matcher isNum = pattern.matcher(value);
		return isNum.matches();
	}
}
