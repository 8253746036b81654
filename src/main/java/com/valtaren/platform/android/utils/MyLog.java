package com.valtaren.platform.android.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class MyLog {

	/**
	 * Thin wrappers over android.util.Log, so all log output passes through one class.
	 */
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
