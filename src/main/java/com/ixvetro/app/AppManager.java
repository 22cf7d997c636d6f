/*
 * Keeps one process-wide stack of activities. Activities register with addActivity, and
 * finishActivity both removes an activity from the stack and finishes it unless it is already
 * finishing.
 */
package com.ixvetro.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的 Activity 栈
 */
public class AppManager {

	/**
	 * Created lazily on the first getAppManager call.
	 */
	private static AppManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中移除并结束指定的 Activity
	 */
	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
}
