/*
 * Shows toasts, mapping the code 2 to a long duration and any other value to short, or centring a
 * short toast on screen.
 */
package com.valtaren.platform.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * @param duration 1 短时间, 2 长时间
	 */
	public static void showToast(String msg, Context context, int duration) {
		Toast.makeText(context, msg, duration == 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** 居中显示 */
	public static void showToastCenter(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
