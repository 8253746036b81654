/*
 * Singleton stack of SDK-opened activities: addActivity pushes one, and finishActivity removes it
 * and finishes it unless it is already finishing; a null activity is ignored.
 */
package com.valtaren.platform.android.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * SDK打开的Activity栈
 */
public class ActivityStackManager {

	private static ActivityStackManager instance = new ActivityStackManager();
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static ActivityStackManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束并移出栈 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
