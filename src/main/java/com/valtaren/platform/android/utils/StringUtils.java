/*
 * Validates input strings with regular expressions; each check other than isEmptyString returns
 * false for null rather than throwing.
 */
package com.valtaren.platform.android.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class StringUtils {

	/** null或空串 */
	public static boolean isEmptyString(String str) {
		return str == null || "".equals(str);
	}

	/** 只由字母或数字组成 */
	public static boolean isCharOrNumber(String str) {
		return str != null && Pattern.matches("[A-Za-z0-9]+", str);
	}

	/** 6-12位字母和数字组成：只有字母和数字，且两者都有 */
	public static boolean isCharAndNumber(String str) {
		// Pattern.matches needs the whole string to match while find needs one hit, so "abc123"
		// passes and "abcdef" fails for lacking a digit.
		return isCharOrNumber(str) && Pattern.compile("[A-Za-z]").matcher(str).find()
				&& Pattern.compile("[0-9]").matcher(str).find();
	}

	/** 是否包含中文 */
	public static boolean checkPasswordZH(String str) {
		return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/** 是否为有效email */
	public static boolean isEmail(String str) {
		return str != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", str);
	}

	/** 账号规则：字母和数字 */
	public static boolean checkAccount(String str) {
		return isCharOrNumber(str);
	}
}
