/*
 * Routes the app launch: it reads the "first" preference, which is true when unset, opens Guider
 * or MainActivity, then finishes so that Back does not return here.
 */
package com.ixvetro.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvetro.app.util.SPUtils;

/**
 * 启动入口：第一次启动显示引导页，以后直接进入主界面
 */
public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean first = (Boolean) SPUtils.get(this, "first", true);
		Intent intent = new Intent();
		intent.setClass(this, first ? Guider.class : MainActivity.class);
		startActivity(intent);
		finish();
	}
}
