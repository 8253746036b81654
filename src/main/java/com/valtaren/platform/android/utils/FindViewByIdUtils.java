/*
 * Resolves resource ids from a name and a resource type within the context's own package;
 * getString goes one step further and loads the text.
 */
package com.valtaren.platform.android.utils;

import android.content.Context;

/**
 * 按名字取资源id
 */
public class FindViewByIdUtils {

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayout(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getDrawable(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyle(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static String getString(Context context, String name) {
		return context.getResources().getString(getStringId(context, name));
	}

	/**
	 * getIdentifier returns 0 when no such resource exists, so callers get 0 rather than an
	 * exception, and getString would then throw Resources.NotFoundException.
	 */
	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
