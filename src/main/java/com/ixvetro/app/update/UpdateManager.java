/*
 * Checks for a newer release of the app and offers it. checkUpdate fetches release JSON on a
 * background thread and compares its versionCode with the installed one. A newer release goes to
 * the handler, which shows a dialog on the thread that created this object. Choosing update opens
 * the release's apkUrl with an ACTION_VIEW intent; choosing later only closes the dialog.
 */
package com.ixvetro.app.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ixvetro.app.util.OkHttpUtil;

import org.json.JSONObject;

/**
 * 版本更新：向服务器查询最新版本，比本应用新时提示下载
 */
public class UpdateManager {

	private static final String VERSION_URL = "http://www.photo-print.example:8080/phone/phone_version.do";

	private Context context;

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, so construct this on
	 * the UI thread for the dialog to appear there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showNoticeDialog((JSONObject) msg.obj);
		}
	};

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject release = new JSONObject(OkHttpUtil.getStringFromServer(VERSION_URL));
					int versionCode = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode;
					// Only a strictly greater code triggers the dialog: server 12 against
					// installed 11 shows it, while 11 against 11 does nothing. Network, parse and
					// missing-field errors all fall to the catch and skip the dialog.
					if (release.getInt("versionCode") > versionCode) {
						handler.sendMessage(handler.obtainMessage(0, release));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showNoticeDialog(final JSONObject release) {
		new AlertDialog.Builder(context).setTitle("软件版本更新")
				.setMessage("发现新版本 " + release.optString("versionName") + "，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(release.optString("apkUrl"))));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
