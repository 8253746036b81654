/*
 * Holds the logged-in player's account, uid, type, email and token, set only through the
 * constructor, with the static field serving as the shared current instance.
 */
package com.valtaren.platform.android.data;

/**
 * 当前登录的玩家
 */
public class CurrentUserData {

	public static CurrentUserData currentUserData;

	private String account;
	private String uid;
	private String userType;
	private String email;
	private String token;

	public CurrentUserData(String account, String uid, String userType, String email, String token) {
		this.account = account;
		this.uid = uid;
		this.userType = userType;
		this.email = email;
		this.token = token;
	}

	public String getAccount() {
		return account;
	}

	public String getUid() {
		return uid;
	}

	public String getType() {
		return userType;
	}

	public String getToken() {
		return token;
	}
}
