/*
 * Robolectric tests of the app's entry flow: StartActivity sends a first launch through Guider to
 * MainActivity, and MainActivity's tabs, device report and update offer are checked against the
 * test server from ShopTestBase. The second StartActivity in the first test relies on what the run
 * through Guider left behind, so those steps must stay in their order.
 */
package com.ixvetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, the guide, the main screen with its update check and device report. */
public class StartTest extends ShopTestBase {

	@Test
	public void firstStartShowsGuideThenLaterStartsGoStraightToMain() {
		Activity start = Robolectric.setupActivity(StartActivity.class);
		Intent guide = nextStarted(start, Guider.class);

		Guider guider = Robolectric.buildActivity(Guider.class, guide).setup().get();
		// startPrint runs with a null view, as a click handler would be called, and must move on
		// to MainActivity.
		guider.startPrint(null);
		nextStarted(guider, MainActivity.class);
		// Guider finishes itself, so it leaves the back stack once MainActivity opens.
		assertTrue(guider.isFinishing());

		Activity again = Robolectric.setupActivity(StartActivity.class);
		nextStarted(again, MainActivity.class);
	}

	@Test
	public void mainScreenHasThreeTabsReportsTheDeviceAndOffersNoUpdateForTheSameRelease()
			throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
		assertEquals(3, tabs.getTabCount());
		String[] names = { "首页", "购物车", "我的" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.text)).getText());
		}
		waitFor(() -> server.devices().size() == 1);
		// The fixed pause gives the version check time to answer before the no-dialog assertion;
		// without it, a late dialog could go unseen.
		Thread.sleep(300);
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		main.printPolariod(null);
		// Type 2 matches the server's seeded sizes of type 2.
		assertEquals(2, nextStarted(main, PhotoTypeSelectActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void newerReleaseOnTheServerIsOfferedAndOpensItsApk() throws Exception {
		// versionCode 2 is above the seeded release's 1, which makes the app offer it. It is set
		// before MainActivity starts because the check runs at start-up.
		server.setRelease(2, "1.1", "http://www.shop.example:8080/phone/app-1.1.apk");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The peek leaves the intent queued for getNextStartedActivity below.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.shop.example:8080/phone/app-1.1.apk", view.getDataString());
	}
}
