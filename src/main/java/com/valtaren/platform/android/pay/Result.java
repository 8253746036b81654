/*
 * Static holder whose getter returns the stored string, which starts empty.
 */
package com.valtaren.platform.android.pay;

/**
 * 最近一次支付结果
 */
public class Result {

	private static String result = "";

	public static String getResult() {
		return result;
	}
}
