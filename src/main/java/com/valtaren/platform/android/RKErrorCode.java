/*
 * Integer codes for login, registration, payment, logout and account-binding outcomes, sent as
 * Message.what values that Myhandler maps to toasts. Each operation uses its own numeric range,
 * and every value must stay distinct for that switch to compile.
 */
package com.valtaren.platform.android;

public class RKErrorCode {
    /**
     * 登陆响应
     */
    public static final int ERROR_EXCEPT = -1;
    public static final int ERROR_LOGIN_OK = 0;
    public static final int ERROR_LOGIN_FAIL = 1;

    /**
     * 注册响应
     */
    public static final int ERROR_REGIST_FAIL = 2;
    public static final int ERROR_REGISTER_OK = 3;

    /**
     * 支付响应
     */
    public static final int ERROR_PAY_OK = 10;
    public static final int ERROR_PAY_DEFAULT = 11;
    public static final int ERROR_NOT_OPEN = 12;

    /**
     * 退出响应
     */
    public static final int ERROR_LOGOUT_OK = 31;
    public static final int ERROR_LOGOUT_FAIL = 32;

    /**
     * 帐号绑定响应
     */
    public static final int ERROR_BIND_OK = 101;
    public static final int ERROR_BIND_FAIL = 102;
}
