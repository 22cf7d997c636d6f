/*
 * Base for the app's screens. Each instance registers with AppManager when created and is removed
 * when destroyed. Its action bar is replaced by the custom action_bar layout, which holds a title,
 * a left button that finishes the screen and a right button. Subclasses must call super.onCreate
 * before the helper methods, since they all read that custom view.
 */
package com.ixvetro.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public abstract class BaseActivity extends ActionBarActivity {

	private View leftButton;

	private Button rightButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		View viewTitleBar = getLayoutInflater().inflate(R.layout.action_bar,
				null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(viewTitleBar, lp);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// By default the left button closes the screen, and setLeftButtonClickListener replaces
		// that action.
		leftButton = getSupportActionBar().getCustomView().findViewById(
				R.id.left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BaseActivity.this.finish();
			}
		});

		rightButton = (Button) getSupportActionBar()
				.getCustomView().findViewById(R.id.right_btn);

	}

	protected void showLeftButton(boolean isShow) {
		// This only hides the button: passing true leaves it as it is, so a hidden button is never
		// shown again.
		if (!isShow) {
			getSupportActionBar().getCustomView().findViewById(R.id.left_btn)
					.setVisibility(View.GONE);
		}
	}

	protected void showRightButton(boolean isShow) {
		if (!isShow) {
			getSupportActionBar().getCustomView().findViewById(R.id.right_btn)
					.setVisibility(View.GONE);
		}
	}

	protected void setLeftButtonClickListener(View.OnClickListener listener) {
		getSupportActionBar().getCustomView().findViewById(R.id.left_btn)
				.setOnClickListener(listener);
	}

	protected void setRightButtonClickListener(View.OnClickListener listener) {
		getSupportActionBar().getCustomView().findViewById(R.id.right_btn)
				.setOnClickListener(listener);
	}

	/**
	 * For String arguments this overload is chosen over Activity.setTitle(CharSequence), and it
	 * writes to the custom bar's title view instead of the window title.
	 */
	protected void setTitle(String t) {
		TextView tv = (TextView) getSupportActionBar().getCustomView()
				.findViewById(android.R.id.title);
		tv.setText(t);
	}

	protected void setRightText(String t) {
		rightButton.setText(t);
	}

	protected void setRightOnClickListener(View.OnClickListener l) {
		rightButton.setOnClickListener(l);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
