/*
 * Persists the floating view's x and y position and its side in the private preferences file
 * "float_view". Keys never written read back as 0 or false.
 */
package com.valtaren.platform.android.ui.floating;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 浮窗位置
 */
public class PreferebceManager {

	private SharedPreferences sp;

	public PreferebceManager(Context context) {
		sp = context.getSharedPreferences("float_view", Context.MODE_PRIVATE);
	}

	public boolean onlyDisplayOnHome() {
		return sp.getBoolean("only_display_on_home", false);
	}

	public float getFloatX() {
		return sp.getFloat("float_x", 0);
	}

	public void setFloatX(float x) {
		// commit() writes synchronously and returns only after the value is stored, unlike
		// apply().
		sp.edit().putFloat("float_x", x).commit();
	}

	public float getFloatY() {
		return sp.getFloat("float_y", 0);
	}

	public void setFloatY(float y) {
		sp.edit().putFloat("float_y", y).commit();
	}

	public boolean isDisplayRight() {
		return sp.getBoolean("display_right", false);
	}

	public void setDisplayRight(boolean right) {
		sp.edit().putBoolean("display_right", right).commit();
	}
}
