/*
 * Drives the account screens under Robolectric and checks both the screen's reaction and the
 * server's state afterwards, calling server endpoints directly through OkHttpUtil. Every action
 * that reaches the network opens a progress dialog. awaitAnswer waits for that dialog to close,
 * and a form rejected on the device shows up as a toast with no dialog at all. The current member
 * is read from AppContext, the remembered login from LoginDao row 1, and the stored name from
 * SPUtils.
 */
package com.ixvetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvetro.app.db.LoginDao;
import com.ixvetro.app.fragment.RetrieveEmailFragment;
import com.ixvetro.app.fragment.RetrieveMoblileFragment;
import com.ixvetro.app.fragment.SetPasswordFragment;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.PassWordMD5;
import com.ixvetro.app.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, auto-login, log out, passwords, phone, pay password. */
public class AccountTest extends ShopTestBase {

	/**
	 * Value the tests expect to be stored and sent as the password of the demo account once
	 * auto-login is ticked; it is compared as text and never computed here.
	 */
	private static final String DEMO_MD5 = "62cc2d8b4bf2d8728120d052163a77df";

	private static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}

	/**
	 * Only the latest toast is visible, so each assertion must follow its action directly.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits until the progress dialog the last action opened is closed by the answer. */
	private static void awaitAnswer() throws InterruptedException {
		// The dialog is captured before waiting, so call this only right after an action known to
		// open one; otherwise d is null.
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor(() -> !d.isShowing());
	}

	/** A request to the stand-in as the app sends it; the host is replaced by the setting. */
	private static JSONObject post(String name, String... kv) throws Exception {
		Map<String, String> ps = new HashMap<>();
		// Arguments pair up as key, value, so an odd count fails on the last key.
		for (int i = 0; i < kv.length; i += 2) {
			ps.put(kv[i], kv[i + 1]);
		}
		return new JSONObject(OkHttpUtil.post("http://shop/phone/" + name + ".do", ps));
	}

	private static String login(String name, String pwd) throws Exception {
		// The res field holds ok for accepted credentials and failed for refused ones.
		return post("phone_login", "userName", name, "pwd", pwd).getString("res");
	}

	private static UserInfo remembered() {
		// Row 1 of LoginDao holds the remembered member, or null when there is none.
		return new LoginDao(app()).getUserinfo(1);
	}

	@Test
	public void registerChecksTheFormThenCreatesTheMemberAndRefusesTheTakenName() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.login_top_reg).performClick();
		waitFor(() -> login.findViewById(R.id.reg_name) != null);
		String[][] forms = { { "", "secret1", "secret1", "bob@example.com", "用户名不能为空" },
				{ "1bob", "secret1", "secret1", "bob@example.com", "用户名必须为4~20个字符,开头必须为字母,可以字母,数字,下划线组合" },
				{ "bob_1", "12345", "12345", "bob@example.com", "密码必须为6~20个字符,可以用数字,字母,符号组合" },
				{ "bob_1", "secret1", "secret2", "bob@example.com", "确认密码一密码不一致" },
				{ "bob_1", "secret1", "secret1", "bob@example", "请填写有效邮箱" },
				{ "bob_1", "secret1", "secret1", "bob@example.com", null } };
		for (String[] f : forms) {
			type(login, R.id.reg_name, f[0]);
			type(login, R.id.reg_pwd, f[1]);
			type(login, R.id.reg_cpwd, f[2]);
			type(login, R.id.reg_email, f[3]);
			login.regClick(null);
			if (f[4] != null) {
				assertEquals(f[4], toast());
				assertNull("nothing sent", ShadowDialog.getLatestDialog());
			}
		}
		awaitAnswer();
		// Registration continues to the main screen on its first tab, index 0.
		assertEquals(0, nextStarted(login, MainActivity.class).getIntExtra("index", -1));
		assertEquals("bob_1", app().getUserInfo().getUserName());
		assertEquals(3, app().getUserInfo().getUserId());
		assertEquals("bob_1", SPUtils.get(login, "userName", ""));
		// Checks on the server that the new account accepts its password.
		assertEquals("ok", login("bob_1", "secret1"));

		// Sends the same fields again, so the server now refuses the taken name.
		login.regClick(null);
		awaitAnswer();
		assertEquals("用户名已存在", toast());
	}

	@Test
	public void loginSetsTheMemberRemembersItWithMd5AndRefusesAWrongPassword() throws Exception {
		LoginActivity plain = Robolectric.setupActivity(LoginActivity.class);
		type(plain, R.id.login_account, "demo");
		type(plain, R.id.login_pwd, "demo123");
		plain.loginClick(null);
		awaitAnswer();
		assertEquals(1, app().getUserInfo().getUserId());
		assertEquals("demo123", app().getUserInfo().getPwd());
		assertEquals("demo", SPUtils.get(plain, "userName", ""));
		assertNull(remembered());
		assertTrue(plain.isFinishing());

		LoginActivity kept = Robolectric.setupActivity(LoginActivity.class);
		type(kept, R.id.login_account, "demo");
		type(kept, R.id.login_pwd, "demo123");
		((CheckBox) kept.findViewById(R.id.LoginCheckBox)).setChecked(true);
		kept.loginClick(null);
		awaitAnswer();
		UserInfo saved = remembered();
		assertEquals(1, saved.getUserId());
		assertEquals("demo", saved.getUserName());
		assertEquals(DEMO_MD5, saved.getPwd());
		assertEquals(DEMO_MD5, app().getUserInfo().getPwd());

		// Clears the session so that isLogin reflects only the wrong attempt.
		app().setUserInfo(null);
		LoginActivity wrong = Robolectric.setupActivity(LoginActivity.class);
		type(wrong, R.id.login_account, "demo");
		type(wrong, R.id.login_pwd, "demo124");
		wrong.loginClick(null);
		awaitAnswer();
		assertEquals("用户名或者密码错误", toast());
		assertFalse(app().isLogin());
		assertFalse("stays open for another try", wrong.isFinishing());
	}

	@Test
	public void loginRemembersTheNameAndPasswordAsSentWithoutTrailingSpaces() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_account, "demo ");
		type(login, R.id.login_pwd, "demo123 ");
		((CheckBox) login.findViewById(R.id.LoginCheckBox)).setChecked(true);
		login.loginClick(null);
		awaitAnswer();
		// Trailing spaces are dropped before hashing, since the stored digest equals that of the
		// untrimmed demo password.
		assertEquals("demo", remembered().getUserName());
		assertEquals(DEMO_MD5, remembered().getPwd());
	}

	@Test
	public void loginDaoStillWorksAfterSave() {
		LoginDao dao = new LoginDao(app());
		assertNull(dao.getUserinfo(1));
		UserInfo info = loginDemo();
		info.setAutologin(1);
		dao.save(info);
		assertEquals("demo", dao.getUserinfo(1).getUserName());
		dao.ClearUserInfo();
		assertNull(dao.getUserinfo(1));
	}

	@Test
	public void mainScreenWithIndexOneLogsTheRememberedMemberIn() throws Exception {
		remember(DEMO_MD5);
		// only created: the cart tab it opens on would log in by itself once shown
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 1)).create();
		waitFor(() -> app().isLogin());
		assertEquals("demo", app().getUserInfo().getUserName());
		assertEquals(1, app().getUserInfo().getUserId());
	}

	@Test
	public void myTabForgetsARememberedMemberTheServerRefuses() throws Exception {
		remember(PassWordMD5.createMD5PassWord("wrong"));
		assertNotNull(remembered());
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		waitFor(() -> remembered() == null);
		assertFalse(app().isLogin());
	}

	@Test
	public void logoutForgetsTheMemberAndOpensTheLoginScreen() {
		remember(DEMO_MD5);
		loginDemo();
		SPUtils.put(app(), "userName", "demo");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.logout(null);
		assertFalse(app().isLogin());
		assertNull(remembered());
		// The key was removed, so the default comes back.
		assertEquals("", SPUtils.get(main, "userName", ""));
		// Logout opens the login screen on index 0.
		assertEquals(0, nextStarted(main, LoginActivity.class).getIntExtra("index", -1));
	}

	@Test
	public void changePasswordChecksTheFormThenTheServerAcceptsOnlyTheNewPassword() throws Exception {
		UserInfo info = loginDemo();
		info.setPwd(DEMO_MD5);
		info.setAutologin(1);
		SafetyActivity safety = Robolectric.setupActivity(SafetyActivity.class);
		String[][] forms = { { "", "newpass1", "newpass1", "请输入旧密码" },
				{ "demo124", "newpass1", "newpass1", "密码错误" },
				{ "demo123", "", "newpass1", "请输入新密码和确认密码" },
				{ "demo123", "newpass1", "newpass2", "确认密码和新密码不相同" },
				{ "demo123", "newpass1", "newpass1", null } };
		for (String[] f : forms) {
			type(safety, R.id.safety_old_pwd, f[0]);
			type(safety, R.id.safety_new_pwd, f[1]);
			type(safety, R.id.safety_confirm_pwd, f[2]);
			safety.findViewById(R.id.safety_change_pwd).performClick();
			if (f[3] != null) {
				assertEquals(f[3], toast());
				assertNull(ShadowDialog.getLatestDialog());
			}
		}
		awaitAnswer();
		assertEquals("修改密码成功", toast());
		assertEquals("ok", login("demo", "newpass1"));
		// The old password is refused once the change succeeds.
		assertEquals("failed", login("demo", "demo123"));

		type(safety, R.id.safety_old_pwd, "newpass1");
		type(safety, R.id.safety_new_pwd, "newpass2");
		type(safety, R.id.safety_confirm_pwd, "newpass2");
		safety.findViewById(R.id.safety_change_pwd).performClick();
		awaitAnswer();
		assertEquals("修改密码成功", toast());
		assertEquals("ok", login("demo", "newpass2"));
		assertEquals(PassWordMD5.createMD5PassWord("newpass2"), remembered().getPwd());
	}

	@Test
	public void findPasswordSendsACodeToTheBoundPhoneChecksItAndSetsTheNewPassword() throws Exception {
		loginDemo();
		SafetyActivity safety = Robolectric.setupActivity(SafetyActivity.class);
		safety.findPassword(null);
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
				nextStarted(safety, FindPasswordActivity.class)).setup().get();
		assertEquals("demo", ((TextView) find.findViewById(R.id.fp_username)).getText().toString());
		type(find, R.id.fp_phone, "13900139000");
		find.getVerifyCode(null);
		awaitAnswer();
		assertEquals("您绑定的手机号不一致", toast());
		type(find, R.id.fp_phone, "13800138000");
		find.getVerifyCode(null);
		awaitAnswer();
		assertEquals("验证码已发送", toast());
		String code = server.lastCode("13800138000");
		// Adds 1 to the first digit modulo 10, so the code keeps its length but always differs:
		// 4821 becomes 5821, and 9821 becomes 0821.
		type(find, R.id.fp_verifycode, (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1));
		find.findPassword(null);
		awaitAnswer();
		assertEquals("验证码错误", toast());

		type(find, R.id.fp_verifycode, code);
		find.findPassword(null);
		awaitAnswer();
		waitFor(() -> find.getSupportFragmentManager().findFragmentById(R.id.find_pwd_main) instanceof SetPasswordFragment);
		type(find, R.id.set_new_pwd, "newpass1");
		type(find, R.id.set_confirm_pwd, "newpass1");
		find.setPassword(null);
		awaitAnswer();
		assertEquals("密码修改成功", toast());
		nextStarted(find, MainActivity.class);
		assertEquals("ok", login("demo", "newpass1"));
	}

	@Test
	public void findPasswordFromTheLoginScreenSendsNothingWhenNotLoggedIn() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findPassword(null);
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
				nextStarted(login, FindPasswordActivity.class)).setup().get();
		type(find, R.id.fp_phone, "13800138000");
		find.getVerifyCode(null);
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(server.lastCode("13800138000"));
	}

	@Test
	public void retrieveScreenSwitchesItsTabsAndCloses() throws Exception {
		RetrieveActivity retrieve = Robolectric.setupActivity(RetrieveActivity.class);
		retrieve.findViewById(R.id.retrieve_email).performClick();
		waitFor(() -> shown(retrieve, R.id.retriver_main) instanceof RetrieveEmailFragment);
		retrieve.findViewById(R.id.retrieve_mobile).performClick();
		waitFor(() -> shown(retrieve, R.id.retriver_main) instanceof RetrieveMoblileFragment);
		assertNotNull(retrieve.findViewById(R.id.retrieve_mobile_input));
		retrieve.findViewById(R.id.retrieve_close).performClick();
		assertTrue(retrieve.isFinishing());
	}

	private static Object shown(FragmentActivity a, int id) {
		return a.getSupportFragmentManager().findFragmentById(id);
	}

	@Test
	public void phoneVerificationBindsTheNumberSoThatSettlingNoLongerAsksForIt() throws Exception {
		UserInfo amy = new UserInfo();
		amy.setUserId(2);
		amy.setUserName("amy");
		amy.setPwd("amy12345");
		app().setUserInfo(amy);
		String[] settle = { "user", "amy", "pwd", "amy12345", "deliveryId", "1", "code", "", "carts",
				"[{\"goodsId\":201,\"num\":1}]" };
		assertEquals("需要验证手机", post("phone_order_settle", settle).getString("error"));

		SetPhoneChecked phone = Robolectric.setupActivity(SetPhoneChecked.class);
		// The second digit 2 fails the mobile format check.
		type(phone, R.id.phone_moblie, "12800138001");
		phone.findViewById(R.id.send_phone_code).performClick();
		assertEquals("手机号码格式不对", toast());
		type(phone, R.id.phone_moblie, "13900139001");
		phone.findViewById(R.id.check_phone).performClick();
		assertEquals("请输入验证码", toast());
		assertNull(ShadowDialog.getLatestDialog());

		// The number the demo account has already bound.
		type(phone, R.id.phone_moblie, "13800138000");
		phone.findViewById(R.id.send_phone_code).performClick();
		awaitAnswer();
		assertEquals("该手机号已被其他用户验证", toast());
		type(phone, R.id.phone_moblie, "13900139001");
		phone.findViewById(R.id.send_phone_code).performClick();
		awaitAnswer();
		assertEquals("验证码已发送", toast());
		type(phone, R.id.get_return_code, server.lastCode("13900139001"));
		phone.findViewById(R.id.check_phone).performClick();
		waitFor(() -> phone.isFinishing());
		assertEquals("验证成功", toast());
		// A successful check closes the screen and continues to order settlement.
		nextStarted(phone, OrderSetActivity.class);
		assertFalse(post("phone_order_settle", settle).has("error"));
	}

	@Test
	public void payPasswordChecksTheFormThenTheServerTakesTheNewOne() throws Exception {
		loginDemo();
		PayPwdSet set = Robolectric.setupActivity(PayPwdSet.class);
		String[][] forms = { { "654321", "654322", "两次密码不一致" }, { "54321", "54321", "请输入支付密码长度为6~20位" },
				{ "654321", "654321", null } };
		for (String[] f : forms) {
			type(set, R.id.set_new_pwd, f[0]);
			type(set, R.id.set_confirm_pwd, f[1]);
			set.findViewById(R.id.fp_find_pwd).performClick();
			if (f[2] != null) {
				assertEquals(f[2], toast());
				assertNull(ShadowDialog.getLatestDialog());
			}
		}
		awaitAnswer();
		assertEquals("支付密码修改成功", toast());
		assertTrue(set.isFinishing());
		assertEquals("errPwd", post("pay_used_remaining", "userId", "1", "orderID", "1007", "payPwd", "123456").getString("r"));
		assertEquals("ok", post("pay_used_remaining", "userId", "1", "orderID", "1007", "payPwd", "654321").getString("r"));
	}

	@Test
	public void payPasswordNetworkFailureClosesTheProgressDialog() throws Exception {
		loginDemo();
		System.setProperty(OkHttpUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
		PayPwdSet set = Robolectric.setupActivity(PayPwdSet.class);
		type(set, R.id.set_new_pwd, "654321");
		type(set, R.id.set_confirm_pwd, "654321");
		set.findViewById(R.id.fp_find_pwd).performClick();
		awaitAnswer();
		assertEquals("网络连接失败", toast());
	}

	@Test
	public void mobileNumbersHaveElevenDigitsAndStartWithOne() {
		assertTrue(GenericUtil.isMobile("19912345678"));
		assertFalse(GenericUtil.isMobile("23800138000"));
		assertFalse(GenericUtil.isMobile("1380013800"));
		assertFalse(GenericUtil.isMobile("138001380001"));
		assertFalse(GenericUtil.isMobile("1380013800a"));
	}
}
