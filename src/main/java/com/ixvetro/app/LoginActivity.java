/*
 * Runs the login and registration screen: two fragments share one container, and their buttons
 * call loginClick and regClick on this activity. Each of those reads the form fields and validates
 * them on the main thread. It shows a progress dialog, builds a parameter map with device data,
 * and posts it to the server from a new thread. The worker thread hands the outcome to the handler
 * as a message code (0/1 for login, 2/3 for registration). The handler then dismisses the dialog,
 * stores the user in AppContext and SPUtils, and either navigates or finishes.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvetro.app.db.LoginDao;
import com.ixvetro.app.fragment.LoginFragment;
import com.ixvetro.app.fragment.RegisterFragment;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.PassWordMD5;
import com.ixvetro.app.util.SPUtils;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener {
	private LoginFragment loginFragment;
	private RegisterFragment regFragment;
	private FragmentManager fragmentManager;
	private LoginDao loginDao;
	private AppContext appContext;
	private EditText accoutText;
	private EditText pwdText;
	private EditText nameText;
	private EditText pwd2Text;
	private EditText cpwdText;
	private EditText emailText;
	/**
	 * Set from the launching intent's "index" extra; after a successful login, true opens
	 * MainActivity with index 0 and false just finishes this activity.
	 */
	private boolean transfers = false;
	private ProgressDialog progressDialog;
	private CheckBox LoginCheckBox;
	private int autologin = 0; // 是否自动登录(0:not 1:yes)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		appContext = ((AppContext) getApplication());
		// fragmentManager must be assigned before switchToLogin runs, since that method begins its
		// transaction on it.
		fragmentManager = getSupportFragmentManager();
		// 初始化，显示登录页面
		switchToLogin();
		// A missing extra defaults to 1, so only an explicit index of 0 sets transfers.
		int index = this.getIntent().getIntExtra("index", 1);
		if (index == 0) {
			transfers = true;
		} else {
			transfers = false;
		}
		Button login = (Button) findViewById(R.id.login_top_login);
		Button reg = (Button) findViewById(R.id.login_top_reg);
		Button close = (Button) findViewById(R.id.login_close_btn);
		login.setOnClickListener(this);
		reg.setOnClickListener(this);
		close.setOnClickListener(this);
		emailText = (EditText) this.findViewById(R.id.reg_email);
		getSupportActionBar().hide();
	}
	
	/**
	 * 登录操作
	 * @param v
	 */
	public void loginClick(View v) {
		String szImei = "";
		// If reading the device ID throws, a toast is shown and the request still proceeds with
		// szImei at its initialised value.
		try {
			// 获得唯一标识
			TelephonyManager TelephonyMgr = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			szImei = TelephonyMgr.getDeviceId();// Returns the unique device ID,
												// for example, the IMEI for GSM
												// and the MEID or ESN for CDMA
												// phones
			Log.i("tag", "获得唯一标识：" + szImei);
		} catch (Exception e) {
			Toast.makeText(this, "设备不支持", Toast.LENGTH_LONG).show();
		}
		// 获取手机的型号
		final String phoneName = Build.MODEL; // 名字
		Log.i("tag", "获得设备名：" + phoneName);
		// 获取系统版本
		final String phoneVersion = Build.VERSION.RELEASE;
		// The dialog is shown before any check of the fields; every login handler branch (0 and 1)
		// dismisses it.
		progressDialog = ProgressDialog.show(this, "提示", "正在登陆");
		// accoutText and pwdText are kept as fields because handler case 0 reads them again when
		// the response arrives.
		accoutText = (EditText) findViewById(R.id.login_account);
		final String userName = accoutText.getText().toString().trim();
		pwdText = (EditText) findViewById(R.id.login_pwd);
		final String pwd = pwdText.getText().toString().trim();
		// The checkbox state is captured now into autologin, and handler case 0 uses it later to
		// choose whether to persist the user.
		LoginCheckBox = (CheckBox) this.findViewById(R.id.LoginCheckBox);
		if (LoginCheckBox.isChecked())
			autologin = 1;
		else
			autologin = 0;

		final Map<String, String> ps = HttpUtil.getBaseParamMap(userName, pwd);
		ps.put("szImei", szImei); // imei标识符
		ps.put("phoneName", phoneName); // 手机型号
		ps.put("phoneVersion", phoneVersion); // 安卓系统版本
		// The network call runs off the main thread, and the result goes back through handler,
		// whose handleMessage runs on the main thread where it was created.
		new Thread(new Runnable() {
			public void run() {
				try {
					String res = OkHttpUtil.post(
									"https://www.app.example:8080/phone/phone_login.do", ps);
					Log.i("tag", "用户登录：" + res);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = res;
					handler.sendMessage(msg);
				} catch (IOException e) {
					// Only IOException becomes code 1; the dialog is then dismissed by the
					// handler.
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	/**
	 * 注册操作
	 * @param v
	 */
	public void regClick(View v) {
		String szImei = "";
		try {
			// 获得唯一标识
			TelephonyManager TelephonyMgr = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			szImei = TelephonyMgr.getDeviceId();// Returns the unique device ID,
												// for example, the IMEI for GSM
												// and the MEID or ESN for CDMA
												// phones
			Log.i("tag", "获得唯一标识：" + szImei);
		} catch (Exception e) {
			Toast.makeText(this, "设备不支持", Toast.LENGTH_LONG).show();
		}
		// 获取手机的型号
		final String phoneName = Build.MODEL; // 名字
		Log.i("tag", "获得设备名：" + phoneName);
		nameText = (EditText) findViewById(R.id.reg_name);
		final String userName = nameText.getText().toString().trim();
		// 获取系统版本
		final String phoneVersion = Build.VERSION.RELEASE;
		// The emptiness test uses the trimmed text, but the pattern below is run on the raw text,
		// so " abcd" passes this check and then fails isUserName because of the leading space.
		if (userName == null || userName.isEmpty()) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
		} else {
			String userNames = nameText.getText().toString();
			boolean isUserName = isUserName(userNames);
			if (isUserName == false) {
				Toast.makeText(this, "用户名必须为4~20个字符,开头必须为字母,可以字母,数字,下划线组合", Toast.LENGTH_LONG)
						.show();
			} else {
				pwd2Text = (EditText) findViewById(R.id.reg_pwd);
				final String pwd = pwd2Text.getText().toString().trim();
				cpwdText = (EditText) findViewById(R.id.reg_cpwd);
				final String cpwd = cpwdText.getText().toString().trim();
				if (pwd == null || cpwd == null || pwd.isEmpty()
						|| cpwd.isEmpty()) {
					Toast.makeText(this, "请填写密码", Toast.LENGTH_LONG).show();
				} else {
					// Only a minimum of six characters is checked here: "abc12" (5) is rejected
					// and "abc123" (6) passes.
					if (pwd.length() < 6 || cpwd.length() < 6) {
						Toast.makeText(this, "密码必须为6~20个字符,可以用数字,字母,符号组合", Toast.LENGTH_LONG)
								.show();
					} else {
						// Length is checked before equality, so a short pair always gets the
						// length message even when the two differ.
						if (!pwd.equals(cpwd)) {
							Toast.makeText(this, "确认密码一密码不一致", Toast.LENGTH_LONG)
									.show();
						} else {
							emailText = (EditText) findViewById(R.id.reg_email);
							String email = emailText.getText().toString().trim();
							if (email == null || email.isEmpty()
									|| !isEmail(email)) {
								Toast.makeText(this, "请填写有效邮箱", Toast.LENGTH_LONG)
										.show();
							} else {
								// Reached only when every field has passed; the dialog is
								// dismissed by handler case 2 or 3.
								progressDialog = ProgressDialog.show(this,
										"提示", "正在注册");
								final Map<String, String> ps = HttpUtil
										.getBaseParamMap(userName, pwd);
								// These keys are added to whatever getBaseParamMap returned,
								// alongside the device fields below.
								ps.put("username", userName); // 用户名
								ps.put("pwd", pwd); // 密码
								ps.put("szImei", szImei); // imei标识符
								ps.put("phoneName", phoneName); // 手机型号
								ps.put("email", email); // 邮箱地址
								ps.put("phoneVersion", phoneVersion); // 安卓系统版本

								new Thread(new Runnable() {
									public void run() {
										try {
											String res = OkHttpUtil
													.post(
															"https://www.app.example:8080/phone/regist.do",
															ps);
											Message msg = new Message();
											msg.what = 2;
											msg.obj = res;
											handler.sendMessage(msg);
										} catch (IOException e) {
											// An IOException from the post becomes code 3, which
											// shows the network-error toast.
											handler.sendEmptyMessage(3);
										}
									}
								}).start();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 显示登录fragment
	 */
	public void switchToLogin() {
		FragmentTransaction ts = fragmentManager.beginTransaction();
		// The fragment is created once and reused, so toggling between tabs replaces the container
		// without building a new instance each time.
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
		}
		ts.replace(R.id.login_main, loginFragment);
		ts.commit();
	}

	/**
	 * 显示注册fragment
	 */
	public void switchToReg() {
		FragmentTransaction ts = fragmentManager.beginTransaction();
		if (regFragment == null) {
			regFragment = new RegisterFragment();
		}
		ts.replace(R.id.login_main, regFragment);
		ts.commit();
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three top buttons wired in onCreate; the close button ends the activity
		// without a result.
		int id = v.getId();
		if (id == R.id.login_top_login) {
			switchToLogin();
		} else if (id == R.id.login_top_reg) {
			switchToReg();
		} else if (id == R.id.login_close_btn) {
			finish();
		}
	}

	/**
	 * 找回密码
	 * @param v
	 */
	public void findPassword(View v) {
		Intent intent = new Intent();
		intent.setClass(this, FindPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 简单的邮箱正则
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email) {
		String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(emailRegex);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	/**
	 * 校验用户名
	 * @param username
	 * @return
	 */
	public boolean isUserName(String username) {
		// A letter followed by 3–19 word characters, so 4–20 in total. E.g. "a_12" matches, "abc"
		// is too short, and "1abc" fails on its first character.
		Pattern p = Pattern.compile("^[a-zA-Z]\\w{3,19}$");
		Matcher m = p.matcher(username);
		return m.matches();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, which
	 * lets the worker threads' results update the UI safely.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String res = null;
			switch (msg.what) {
			case 0:
				// Dismissed first so that every path through this case, including the early
				// breaks, clears the dialog.
				progressDialog.dismiss();
				res = msg.obj.toString();
				try {
					JSONObject jo = new JSONObject(res);
					if ("ok".equals(jo.getString("res"))) {
						// Reads the current field text rather than the values sent, and relies on
						// loginClick having assigned these fields.
						String userName = accoutText.getText().toString().trim();
						String pwd = pwdText.getText().toString().trim();
						long id = jo.getLong("memberId");
						// 将密码加密
						String md5pwd = PassWordMD5.createMD5PassWord(pwd);
						UserInfo info = new UserInfo();
						// With autologin on, the MD5 of the password is stored and the record is
						// saved through LoginDao. Otherwise the plain text stays only in memory
						// via AppContext, and LoginDao is not used.
						if (autologin == 1) {
							info.setPwd(md5pwd); // 加密密码
							info.setUserId(id);
							info.setUserName(userName);
							info.setAutologin(autologin);
							info.setHeadImg("");
							loginDao = new LoginDao(LoginActivity.this);
							loginDao.save(info);
						} else {
							info.setPwd(pwd);
							info.setUserId(id);
							info.setUserName(userName);
							info.setAutologin(autologin);
							info.setHeadImg("");
						}
						appContext.setUserInfo(info);
						SPUtils.put(LoginActivity.this, "userName", info.getUserName()); // 将用户名保存到sp中
					} else {
						Toast.makeText(LoginActivity.this, "用户名或者密码错误",
								Toast.LENGTH_LONG).show();
						// This break leaves the switch, so the navigation below runs only after a
						// successful "ok" response.
						break;
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
					break;
				}
				// Example: launched with index 0, a successful login starts MainActivity with
				// index 0; launched without the extra, it returns to the caller by finishing.
				if (transfers) {
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, MainActivity.class);
					intent.putExtra("index", 0);
					startActivity(intent);
				} else {
					finish();
				}
				break;
			case 1:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				progressDialog.dismiss();
				res = msg.obj.toString();
				try {
					JSONObject jo = new JSONObject(res);
					if ("ok".equals(jo.getString("res"))) {
						// Registration takes the name, password and id from the server's reply,
						// not from the form fields.
						String userName = jo.getString("name");
						String pwd = jo.getString("pwd");
						long id = jo.getLong("userId");
						UserInfo info = new UserInfo();
						info.setPwd(pwd);
						info.setUserId(id);
						info.setUserName(userName);
						appContext.setUserInfo(info); 
						SPUtils.put(LoginActivity.this, "userName", info.getUserName()); // 将用户名保存到sp中
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, MainActivity.class);
						intent.putExtra("index", 0);
						startActivity(intent);
					} else if ("failed".equals(jo.getString("res"))) {
						Toast.makeText(LoginActivity.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(LoginActivity.this, jo.getString("msg"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing "res", "name", "pwd" or "userId" key lands here,
					// and the activity stays on the form.
					e.printStackTrace();
					Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
				}
				break;
			case 3:
				progressDialog.dismiss();
				Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
}
