/*
 * Triple-DES in CBC mode with PKCS5 padding, keyed and seeded from the fixed strings below. encode
 * turns UTF-8 text into Base64 without line breaks, and decode reverses that.
 */
package com.valtaren.platform.android.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密，保存在本地的密码使用
 */
public class Des3 {
	// 密钥
	private final static String secretKey = "valtaren#platform@sdk2014";
	// 向量
	private final static String iv = "01234567";
	// 加解密统一使用的编码方式
	private final static String encoding = "utf-8";

	public static String encode(String plainText) throws Exception {
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(encoding));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decode(String encryptText) throws Exception {
		byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encryptText, Base64.NO_WRAP));
		return new String(data, encoding);
	}

	/**
	 * A new Cipher is built per call, so encode and decode share no state; DESedeKeySpec takes the
	 * first 24 key bytes and throws if there are fewer, and the IV must be exactly 8 bytes, the
	 * DES block size.
	 */
	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("desede");
		Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
		cipher.init(mode, keyfactory.generateSecret(new DESedeKeySpec(secretKey.getBytes(encoding))),
				new IvParameterSpec(iv.getBytes(encoding)));
		return cipher;
	}
}
