/*
 * One static helper for MD5 signatures.
 */
package com.valtaren.platform.android.utils;

import java.security.MessageDigest;

/**
 * MD5签名
 */
public class MD5 {

	/** 返回UTF-8字节的小写十六进制MD5 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns the signed byte into 0 to 255, so -1 becomes 255 and prints as ff;
				// %02x pads 10 to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
