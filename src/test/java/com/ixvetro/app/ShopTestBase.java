/*
 * Gives every test a new ShopServer and sets OkHttpUtil.SERVER_PROPERTY to its address before the
 * test, then clears the property and stops the server after it. Tests share helpers that run the
 * main looper until a condition holds, take the next started activity, and set up the demo member
 * either in memory or saved through LoginDao.
 */
package com.ixvetro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixvetro.app.db.LoginDao;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.stub.ShopServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts a fresh shop server stand-in for each test and points the app at it with the
 * ixvetro.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

	protected ShopServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which getListeningPort then reports.
		server = new ShopServer(0);
		server.start();
		System.setProperty(OkHttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + server.getListeningPort());
	}

	@After
	public void stopServer() {
		// System properties live for the whole JVM, so clearing the property keeps the next test
		// from seeing this server's port.
		System.clearProperty(OkHttpUtil.SERVER_PROPERTY);
		server.stop();
	}

	/** Runs the main looper until the condition holds: the app's threads post their answers there. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 seconds; the condition is checked after each idle,
		// so a condition that already holds returns without sleeping.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out waiting");
	}

	/** The next activity the given one started, checked to be of the expected class. */
	protected static Intent nextStarted(Activity activity, Class<?> expected) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
		// following start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The member demo logged in as LoginActivity leaves it without "remember me". */
	protected static UserInfo loginDemo() {
		// Member id 1 is the id the cart queries use; this member is kept only in AppContext, not
		// saved through LoginDao.
		UserInfo info = new UserInfo();
		info.setUserId(1);
		info.setUserName("demo");
		info.setPwd("demo123");
		((AppContext) RuntimeEnvironment.getApplication()).setUserInfo(info);
		return info;
	}

	/** Saves the member demo with "remember me" as LoginActivity does. */
	protected static void remember(String md5) {
		UserInfo info = new UserInfo();
		info.setUserId(1);
		info.setUserName("demo");
		info.setPwd(md5);
		// Autologin 1 marks the member for automatic login, and the head image is left empty.
		info.setAutologin(1);
		info.setHeadImg("");
		new LoginDao(RuntimeEnvironment.getApplication()).save(info);
	}
}
