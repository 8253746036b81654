/*
 * Small Android helpers: a short toast, a lookup of string meta-data from the manifest's
 * application entry, and the Wi-Fi MAC address.
 */
package com.valtaren.platform.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.widget.Toast;

public class RkUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 读取AndroidManifest.xml中application的meta-data，没有时返回null */
	public static String getStrMetaData(Context context, String key) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; a key that holds a non-string
			// value also yields null from getString.
			return appInfo.metaData == null ? null : appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** WIFI的MAC地址 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
