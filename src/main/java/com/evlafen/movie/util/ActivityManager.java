/*
 * Process-wide register of open activities. Screens add and remove themselves, and exit finishes
 * every one still registered and then empties the register.
 */
package com.evlafen.movie.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用程序Activity管理: every screen adds itself in onCreate and leaves in onDestroy, so exit can
 * close them all.
 */
public class ActivityManager {

	private static ActivityManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getAppManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		// The screen is removed first. finish is skipped for a screen that is already finishing,
		// such as one calling this from its own onDestroy.
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 退出应用程序: finishes every screen still open.
	 */
	public void exit(Context context) {
		// A copy: a finishing screen may leave the stack while this loops.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		// Cleared here as well, so no reference stays behind if a finishing screen has not yet
		// removed itself.
		activityStack.clear();
	}
}
