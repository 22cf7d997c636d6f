/*
 * Runs a password-recovery flow in three steps: send an SMS code to the user's phone, check that
 * code, then swap in a second fragment and submit a new password. Each step reads its inputs from
 * the views, shows the shared progress dialog, and posts to the server on a new thread. The result
 * comes back as a Message to one Handler, which dismisses the dialog, parses the JSON reply and
 * shows a toast or moves to the next step. The checked phone and code kept by the verify step are
 * what setPassword sends, so password setting depends on an earlier successful verification.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.fragment.FindPasswordFragment;
import com.ixvetro.app.fragment.SetPasswordFragment;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity{

	private FindPasswordFragment findpwdFragment;
	private SetPasswordFragment setpwdFragment;
	private FragmentManager fragmentManager;


	private ProgressDialog pregressDialog;
	private AppContext appContext;
	
	private String username;
	
	private EditText phoneText;
	
	private EditText verifyCodeText;
	private TextView sendCodeText;
	
	private TextView usernameText;
	
	// 已通过验证的手机号和验证码，设置新密码时一并提交
	private String checkedPhone;
	private String checkedCode;

	/**
	 * Message.what values that the handler switches on; MSG_SEND_REQ_ERR is shared by all three
	 * requests whenever the post throws IOException.
	 */
	public static final int MSG_SEND_CODE_OK=0;
	public static final int MSG_SEND_REQ_ERR=1;
	public static final int MSG_VERIFY_CODE_OK=2;
	public static final int MSG_SET_PWD_OK=3;
	
	/**
	 * Values compared against the "result" field of the send-code and verify replies; any other
	 * value falls through every branch and shows nothing.
	 */
	public static final String RES_OK="sendOK";
	public static final String RES_FAIL="sendFail";
	public static final String RES_CODEOK="codeOk";
	public static final String RES_CODEERR="codeError";
	public static final String RES_TIMEOUT="timeout";
	public static final String RES_NOT="not";
	public static final String RES_NODIFFERENCE="difference";
	public static final String RES_NOBIND="noBanding";
	public static final String RES_FORBID="forbid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("找回密码");
		showRightButton(false);
		setContentView(R.layout.find_pwd);
		
		
		appContext=(AppContext)getApplication();
		
		usernameText=(TextView)findViewById(R.id.fp_username);
		// The account name comes from the application's stored user info and is only displayed;
		// requests identify the user by userId instead.
		username=((AppContext)getApplication()).getUserInfo().getUserName();
		usernameText.setText(username);
		
		fragmentManager=getSupportFragmentManager();
		FragmentTransaction ts=fragmentManager.beginTransaction();
		findpwdFragment=new FindPasswordFragment();
		// The find-password fragment is added first; gotoSetPassword later replaces it in the same
		// container.
		ts.add(R.id.find_pwd_main, findpwdFragment).commit();
	}


	/**
	 * Sends an SMS code request for the typed phone number. The View argument is not used.
	 */
	public void getVerifyCode(View view) {
		final String phone=((TextView)findViewById(R.id.fp_phone)).getText().toString().trim();
		if(phone==null||phone.isEmpty()){
			Toast.makeText(FindPasswordActivity.this, "请填写手机号码", 2000).show();
			return;
		}
		if(!GenericUtil.isMobile(phone)){
			Toast.makeText(FindPasswordActivity.this, "手机号码格式不对", 2000).show();
			return;
		}
		// Returns with no message when there is no valid user id; the dialog has not been shown
		// yet, so nothing is left open.
		final long userId=appContext.getUserInfo().getUserId();
		if(userId<=0)
			return;
			
		// The dialog is shown before the thread starts, and every handler case dismisses it,
		// including the IOException path.
		pregressDialog=ProgressDialog.show(FindPasswordActivity.this, "提示", "正在发送验证码");
		// The post runs off the main thread, and its outcome goes back through handler so that the
		// toasts and views are touched only on the thread that created the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String,String>ps=new HashMap<String,String>();
				// The id is sent as text built by string concatenation, for example 42 becomes
				// "42".
				ps.put("userId", userId+"");
				ps.put("mobile", phone);
				try {
					String res=OkHttpUtil.post("http://www.app-server.example:8080/phone/phone_send_code.do", ps);
					Message msg=new Message();
					msg.what=MSG_SEND_CODE_OK;
					msg.obj=res;
					handler.sendMessage(msg);
				} catch (IOException e) {
					handler.sendEmptyMessage(MSG_SEND_REQ_ERR);
				}
				
			}
		}).start();
	}
	/**
	 * Checks the typed code against the server; on success the handler stores the phone and code
	 * and switches to the set-password fragment.
	 */
	public void findPassword(View view) {
		final String phone=((TextView)findViewById(R.id.fp_phone)).getText().toString().trim();
		final String code=((TextView)findViewById(R.id.fp_verifycode)).getText().toString().trim();
		
		if(phone==null||phone.isEmpty()){
			Toast.makeText(FindPasswordActivity.this, "请填写手机号码", 2000).show();
			return;
		}
		if(!GenericUtil.isMobile(phone)){
			Toast.makeText(FindPasswordActivity.this, "手机号码格式不对", 2000).show();
			return;
		}
		if(code==null||code.isEmpty()){
			Toast.makeText(FindPasswordActivity.this, "请填写验证码", 2000).show();
			return;
		}
		final long userId=appContext.getUserInfo().getUserId();
		if(userId<=0)
			return;
		
		pregressDialog=ProgressDialog.show(FindPasswordActivity.this, "提示", "正在验证验证码");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String,String>ps=new HashMap<String,String>();
				ps.put("userId", userId+"");
				ps.put("mobile", phone);
				ps.put("code", code);
				try {
					// The raw reply string is passed unparsed in msg.obj; parsing happens in the
					// handler.
					String res=OkHttpUtil.post("https://www.app-server.example:8080/phone/phone_find_pwd.do", ps);
					Message msg=new Message();
					msg.what=MSG_VERIFY_CODE_OK;
					msg.obj=res;
					handler.sendMessage(msg);
				} catch (IOException e) {
					handler.sendEmptyMessage(MSG_SEND_REQ_ERR);
				}
				
			}
		}).start();
	}
	/**
	 * Created when the activity is constructed, so handleMessage runs on that thread's looper, and
	 * codeRunable is scheduled on this same handler.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_CODE_OK:
				pregressDialog.dismiss();
				String res=(String)msg.obj;
				Log.e("find pwd", "res:"+res);
				try {
					JSONObject result=new JSONObject(res);
					// getString throws JSONException when the key is missing, which lands in the
					// catch below and shows the same toast as a network failure.
					String it=result.getString("result");
					Log.e("find pwd1", "res:"+it);
					if(RES_FORBID.equals(it))
						Toast.makeText(FindPasswordActivity.this, "发送请求太频繁了,稍后再试", 2000).show();
					else if(RES_NODIFFERENCE.equals(it))
						Toast.makeText(FindPasswordActivity.this, "您绑定的手机号不一致", 2000).show();
					else if(RES_NOT.equals(it))
						Toast.makeText(FindPasswordActivity.this, "您输入的手机号不存在，请先绑定！", 2000).show();
					else if (RES_NOBIND.equals(it))//未绑定
						Toast.makeText(FindPasswordActivity.this, "你还没有绑定手机号码", 2000).show();
					else if (RES_OK.equals(it)){//发送成功
						Toast.makeText(FindPasswordActivity.this, "验证码已发送", 2000).show();
						// Disables the send-code control, then re-enables it after 1000*60 = 60000
						// ms through codeRunable, which limits resending to once a minute on the
						// client.
						findpwdFragment.setSendCodeState(false);
						handler.postDelayed(codeRunable, 1000*60);
					}
					else if (RES_FAIL.equals(it))//发送失败
						Toast.makeText(FindPasswordActivity.this, "验证码发送失败", 2000).show();	
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FindPasswordActivity.this, "发送请求失败", 2000).show();
				}
				break;
			case MSG_SEND_REQ_ERR:
				pregressDialog.dismiss();
				Toast.makeText(FindPasswordActivity.this, "发送请求失败", 2000).show();
				break;
			case MSG_VERIFY_CODE_OK:
				pregressDialog.dismiss();
				// Reuses the res variable declared in the first case, since all cases share one
				// switch scope.
				res=(String)msg.obj;
				Log.e("find pwd", " find res:"+res);
				try {
					JSONObject result=new JSONObject(res);
					String it=result.getString("result");
					if(RES_FORBID.equals(it))
						Toast.makeText(FindPasswordActivity.this, "发送请求太频繁了,稍后再试", 2000).show();
					else if(RES_TIMEOUT.equals(it))
						Toast.makeText(FindPasswordActivity.this, "验证码已过期", 2000).show();
					else if (RES_CODEOK.equals(it)){
						// The phone and code are read again from the fields when the reply arrives
						// and kept in fields, because after the fragment is replaced those inputs
						// are no longer available to setPassword.
						checkedPhone=((TextView)findViewById(R.id.fp_phone)).getText().toString().trim();
						checkedCode=((TextView)findViewById(R.id.fp_verifycode)).getText().toString().trim();
						gotoSetPassword();
					}else if (RES_CODEERR.equals(it))
						Toast.makeText(FindPasswordActivity.this, "验证码错误", 2000).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FindPasswordActivity.this, "发送请求失败", 2000).show();
				}
				break;
			case MSG_SET_PWD_OK:
				pregressDialog.dismiss();
				res=(String)msg.obj;
				try {
					JSONObject result=new JSONObject(res);
					// This reply uses the key "res" with the value "ok", unlike the "result" key
					// of the other two replies.
					String it=result.getString("res");
					if("ok".equals(it)){
						Toast.makeText(FindPasswordActivity.this, "密码修改成功", 2000).show();
						Intent intent=new Intent();
						intent.setClass(FindPasswordActivity.this, MainActivity.class);
						// Opens MainActivity without finishing this activity.
						startActivity(intent);
					}else{
						Toast.makeText(FindPasswordActivity.this, "密码修改失败", 2000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(FindPasswordActivity.this, "密码修改失败", 2000).show();
				}
				break;
			}
			
			
		};
	};
	private Runnable codeRunable=new Runnable() {
		@Override
		public void run() {
			findpwdFragment.setSendCodeState(true);
		}
	};
	
	/**
	 * Reuses an existing SetPasswordFragment if there is one, so repeated successful verifications
	 * do not create new instances.
	 */
	private void gotoSetPassword(){
		FragmentTransaction tr=fragmentManager.beginTransaction();
		if(setpwdFragment==null)
			setpwdFragment=new SetPasswordFragment();
		tr.replace(R.id.find_pwd_main, setpwdFragment);
		tr.commit();
	}
	
	/**
	 * Submits the new password together with checkedPhone and checkedCode; both are set only in
	 * the RES_CODEOK branch and are null until then.
	 */
	public void setPassword(View view){
		final String newPwd=((TextView)findViewById(R.id.set_new_pwd)).getText().toString().trim();
		String confirmPwd=((TextView)findViewById(R.id.set_confirm_pwd)).getText().toString().trim();
		
		if(newPwd==null||newPwd.isEmpty()||confirmPwd==null||confirmPwd.isEmpty()){
			Toast.makeText(FindPasswordActivity.this, "请填写新密码和确认密码", 2000).show();
			return;
		}
		// Both fields must be non-empty and equal; for example "abc1" and "abc2" are rejected here
		// before any request is made.
		if(!newPwd.equals(confirmPwd)){
			Toast.makeText(FindPasswordActivity.this, "密码和确认密码不同", 2000).show();
			return;
		}
		final long userId=appContext.getUserInfo().getUserId();
		if(userId<=0)
			return;
		
		pregressDialog=ProgressDialog.show(FindPasswordActivity.this, "提示", "正在验证验证码");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String,String>ps=new HashMap<String,String>();
				ps.put("userId", userId+"");
				ps.put("pwd", newPwd);
				ps.put("mobile", checkedPhone);
				ps.put("code", checkedCode);
				try {
					String res=OkHttpUtil.post("https://www.app-server.example:8080/phone/phone_set_pwd.do", ps);
					//{'res':'ok'}
					Message msg=new Message();
					msg.what=MSG_SET_PWD_OK;
					msg.obj=res;
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_SEND_REQ_ERR);
				}
				
			}
		}).start();
	}
}
