/*
 * Wraps RSA with PKCS#1 v1.5 padding around one embedded X.509 public key. encryptByPublic sends
 * UTF-8 text out as Base64, and decryptByPublic opens Base64 content encrypted with the matching
 * private key and returns it as text.
 */
package com.valtaren.platform.android.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加解密，与平台服务器交换密码使用
 */
public class RSA {
	// 平台公钥
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwqKdXoyl82bMtX7/GhJzWDI3TTjTAIOQppgRJp/9ztPf5y1PwekdhIcPke9aw1XHYq2eO2cMAkQgPsPlfLymRirCkpJoUtFiSNyGQTxCbQKK5Os0m++CCFhoVA0HhNyro4Rb1MvQXjQAblB3ZkxAvHGKPo2LiBeqcy8DmkN8HBQIDAQAB";

	private static final String ALGORITHM = "RSA/ECB/PKCS1Padding";

	/** 公钥加密，发往服务器的密码 */
	public static String encryptByPublic(String content) throws Exception {
		// PKCS#1 padding takes 11 bytes, so one doFinal holds at most the key's byte length minus
		// 11; longer content throws.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	/** 公钥解密，服务器用私钥加密的内容；失败时返回null */
	public static String decryptByPublic(String content) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, getPublicKey());
			return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The key is decoded and parsed again on every call.
	 */
	private static PublicKey getPublicKey() throws Exception {
		byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
	}
}
