/*
 * Lets the signed-in user set a payment password. A button click reads two entry fields, checks
 * that they match and are at least six characters long, and then posts the user id and password on
 * a worker thread. The thread passes the raw reply, or a failure code, to the handler field, which
 * runs on the main thread. The handler dismisses the progress dialog and reads the reply's "res"
 * value to report success, closing the screen, or failure. The dialog field is shared between the
 * click and the handler, so the handler relies on the click having shown it first.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPwdSet extends BaseActivity 
{
	/**
	 * Message codes the worker thread sends to the handler: 0 carries the reply body in obj, and 1
	 * has no payload.
	 */
	public static final int MSG_SEND_CODE_OK		= 0;		//请求返回结果
	public static final int MSG_SEND_REQ_ERR		= 1;		//请求失败
	
	private Button fp_find_pwd;	
	private TextView username;
	private EditText set_new_pwd;
	private EditText set_confirm_pwd;
	private ProgressDialog pregressDialog;
	
	private UserInfo info;	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.paypwd_set);
		setTitle("设置支付密码");
		showLeftButton(true);
		showRightButton(false);
		
		// The user info comes from the application object, and both onCreate and the request read
		// it, so it must be set before this screen opens.
		info = ((AppContext)getApplication()).getUserInfo();

		username = (TextView) findViewById(R.id.username);
		username.setText(info.getUserName().toString());
		
		fp_find_pwd=(Button) findViewById(R.id.fp_find_pwd);
		fp_find_pwd.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{				
				// The entry fields are looked up on every click, so these fields stay null until
				// the first click.
				set_new_pwd = (EditText) findViewById(R.id.set_new_pwd);
				set_confirm_pwd = (EditText) findViewById(R.id.set_confirm_pwd);

				final String set_new_pwd_new=set_new_pwd.getText().toString().trim();
				final String set_confirm_pwd_new=set_confirm_pwd.getText().toString().trim();
				// A mismatch stops here with a toast; matching strings still have to pass the
				// length check below, e.g. "12345" entered twice gets the length toast.
				if (set_new_pwd_new==null||set_confirm_pwd_new==null||!(set_new_pwd_new.equals(set_confirm_pwd_new))) {
					Log.i("tag","pay passwords do not match");
					
					Toast.makeText(PayPwdSet.this, "两次密码不一致", Toast.LENGTH_LONG).show();
					return;
				}
				// Only the minimum length of six is enforced here.
				if ((set_new_pwd_new.length()>=6)) {
					
                pregressDialog = ProgressDialog.show(PayPwdSet.this,"提示","支付密码正在设置中");
				new Thread(new Runnable() {					
					@Override
					public void run() {
						
						// The request body holds userId as text plus the new password; the post
						// call blocks, which is why it runs off the main thread.
						Map<String,String> ps=new HashMap<String, String>();
						ps.put("userId", info.getUserId() + "");				
						ps.put("pwd", set_new_pwd_new);
						try {
							
							String res = OkHttpUtil.post("https://www.print-shop.example:8080/phone/phone_set_paypwd.do",ps);
							
							Message msg = new Message();
							msg.what = MSG_SEND_CODE_OK;
							msg.obj = res;					
							// Sending through the handler moves the reply back to the main thread,
							// where the dialog and toasts can be touched.
							handler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();												
							handler.sendEmptyMessage(MSG_SEND_REQ_ERR);
						}						
					}
				}).start();
			} else {
				Toast.makeText(PayPwdSet.this, "请输入支付密码长度为6~20位", Toast.LENGTH_LONG).show();
			}
			}
		});
	}		

    @SuppressWarnings("static-access")
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
               case MSG_SEND_CODE_OK:
            	pregressDialog.dismiss();   
            	String res = (String)msg.obj;
            	 try {
					// A reply that is not JSON or has no "res" key falls into the catch below and
					// is shown as a failure; a "res" other than "ok" or "fail" shows nothing and
					// leaves the screen open.
					JSONObject obj = new JSONObject(res);
					String r = obj.getString("res");
					if("ok".equals(r)){																	
						Toast.makeText(PayPwdSet.this, "支付密码修改成功", 2000).show();
						finish();//并关闭当前页面
					}
				 if("fail".equals(r)){												
					Toast.makeText(PayPwdSet.this, "支付密码修改失败", 2000).show(); 
				} 				
				} catch (JSONException e) {					
					e.printStackTrace();
					Toast.makeText(PayPwdSet.this, "支付密码修改失败", 2000).show();
				}            	 
                   break;                   
               case MSG_SEND_REQ_ERR:
            	   pregressDialog.dismiss();
            	   Toast.makeText(PayPwdSet.this, "网络连接失败", 2000).show();
                   break;
            }
        }
    };
}
