/*
 * Thin wrappers over FindViewByIdUtils that take the name first and the context second, returning
 * the same values.
 */
package com.valtaren.platform.android.utils;

import android.content.Context;

/**
 * 按名字取资源
 */
public class ResourceUtils {

	public static String getString(String name, Context context) {
		return FindViewByIdUtils.getString(context, name);
	}

	public static int getLayout(String name, Context context) {
		return FindViewByIdUtils.getLayout(context, name);
	}
}
