/*
 * Reports whether the active network is connected, answering false rather than throwing when there
 * is no connectivity service or no active network.
 */
package com.valtaren.platform.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {

	/** 当前网络是否已连接 */
	public static boolean checkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
