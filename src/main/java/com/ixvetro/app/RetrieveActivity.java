/*
 * Account-retrieval screen with buttons that swap a mobile fragment or an email fragment into
 * R.id.retriver_main, and a close button that finishes the screen. It also holds a path that posts
 * a mobile number on a worker thread and reports the server's JSON reply through a main-thread
 * handler, plus regex checks for email addresses and user names.
 */
package com.ixvetro.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.fragment.RetrieveEmailFragment;
import com.ixvetro.app.fragment.RetrieveMoblileFragment;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveActivity extends ActionBarActivity implements
		View.OnClickListener {
	/**
	 * Message codes: a server reply carried in msg.obj, or a request that failed with IOException.
	 */
	private static final int RETRIEVE_CODE_STATUS = 0;
	private static final int RETRIEVE_CODE_ERR = 1;
	/**
	 * Compared against the reply's "result" field.
	 */
	private static final String RETRIEVE_GET_MOBILE_INFO = "OK";
	private static final String RETRIEVE_GET_MOBILE_INFO_ERR = "ERR";
	private EditText retrieve_mobile;
	private EditText retrieve_get_code;
	private TextView retrieve_date_info;
	private Button retrieve_commit;

	private RetrieveMoblileFragment MoblileFragment;
	private RetrieveEmailFragment EmailFragment;
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve);
		Button rmobile = (Button) findViewById(R.id.retrieve_mobile);
		Button remail = (Button) findViewById(R.id.retrieve_email);
		Button close = (Button) findViewById(R.id.retrieve_close);
		rmobile.setOnClickListener(this);
		remail.setOnClickListener(this);
		close.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.retrieve_mobile) {
			switchToMobile();
		} else if (id == R.id.retrieve_email) {
			switchToEmail();
		} else if (id == R.id.retrieve_close) {
			finish();
		}

	}

	/**
	 * Created on the main thread, so Toasts shown from handleMessage run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RETRIEVE_CODE_STATUS:
				String res = msg.obj.toString();
				try {
					// The reply must contain string fields "result" and "info". If either is
					// missing, a JSONException is thrown and the same network toast is shown.
					String r = new JSONObject(res).getString("result");
					String info = new JSONObject(res).getString("info");
					if (RETRIEVE_GET_MOBILE_INFO.equals(r)) {

					} else if (RETRIEVE_GET_MOBILE_INFO_ERR.equals(r)) {
						Toast.makeText(RetrieveActivity.this, info,
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(RetrieveActivity.this, "网络异常，请稍候尝试！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case RETRIEVE_CODE_ERR:
				Toast.makeText(RetrieveActivity.this, "网络异常，请稍候尝试！",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * 获取验证码
	 */
	private void retrieve_sent_code(View v) {
		retrieve_mobile = (EditText) findViewById(R.id.retrieve_mobile_input);
		// Trimmed before the checks, so input of only spaces counts as empty.
		String mobile = retrieve_mobile.getText().toString().trim();
		if (mobile.isEmpty() || mobile == null) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		} else if (!GenericUtil.isMobile(mobile)) {
			Toast.makeText(this, "手机号码格式不对", 2 * 1000).show();
		} else {
			// Declared final so the worker thread can capture it.
			final Map<String, String> ps = new HashMap<String, String>();
			ps.put("mobile", mobile);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String res = OkHttpUtil.post(
								"http://www.shop.example:8080/phone/retrieve_sent_code.do", ps);
						Message msg = new Message();
						msg.what = RETRIEVE_CODE_STATUS;
						msg.obj = res;
						handler.sendMessage(msg);
					} catch (IOException e) {
						handler.sendEmptyMessage(RETRIEVE_CODE_ERR);
					}
				}
			}).start();
		}
	}

	

	private void switchToEmail() {
		FragmentTransaction ts = fragmentManager.beginTransaction();
		// Each fragment is created lazily and then reused, so switching back re-attaches the same
		// instance.
		if (EmailFragment == null) {
			EmailFragment = new RetrieveEmailFragment();
		}
		ts.replace(R.id.retriver_main, EmailFragment);
		ts.commit();
	}

	private void switchToMobile() {
		FragmentTransaction ts = fragmentManager.beginTransaction();
		if (MoblileFragment == null) {
			MoblileFragment = new RetrieveMoblileFragment();
		}
		ts.replace(R.id.retriver_main, MoblileFragment);
		ts.commit();
	}

	public boolean isEmail(String email) {
		String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public boolean isUserName(String username) {
		// Requires a letter followed by 3–19 word characters (4–20 in total). For example, "a123"
		// passes and "1abc" fails.
		Pattern p = Pattern.compile("^[a-zA-Z]\\w{3,19}$");
		Matcher m = p.matcher(username);
		return m.matches();
	}

}
