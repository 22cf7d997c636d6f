/*
 * Drives the app end to end under Robolectric and prints each screen's visible texts. It opens the
 * launch intent's activity, then the activity that one starts, calls startPrint on it as a Guider,
 * opens the next started activity and idles the main looper before printing. Without a server
 * property it starts a local ShopServer on a free port, names it in the property, and clears both
 * afterwards.
 */
package com.ixvetro.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app in Robolectric, its host here (README: "Run the app"): starts the manifest's
 * launcher activity as a new user would, follows it to the guide, taps "start printing" and
 * prints the visible texts of each screen opened. The app talks to the server named by
 * -Dixvetro.server, or to an in-process stand-in when none is given.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		ShopServer local = null;
		if (System.getProperty(OkHttpUtil.SERVER_PROPERTY) == null) {
			local = new ShopServer(0);
			local.start();
			System.setProperty(OkHttpUtil.SERVER_PROPERTY, "http://127.0.0.1:" + local.getListeningPort());
		}
		System.out.println("server: " + System.getProperty(OkHttpUtil.SERVER_PROPERTY));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = open(launch);
		// The launcher must start another activity at once, because that activity is cast to
		// Guider below.
		activity = open(shadowOf(activity).getNextStartedActivity());
		show(activity);
		((Guider) activity).startPrint(null);
		activity = open(shadowOf(activity).getNextStartedActivity());
		// The sleep lets background requests answer, and idling then runs the callbacks they
		// posted to the main thread, so the screen prints with its data.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		show(activity);
		if (local != null) {
			System.clearProperty(OkHttpUtil.SERVER_PROPERTY);
			local.stop();
		}
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * A view that is not shown cuts off its whole subtree, so hidden texts never print.
	 */
	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
