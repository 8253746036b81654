/*
 * Builds the server endpoint addresses from a base host that is read from a system property when
 * the class initializes, with a fallback default when the property is absent. Most URL fields join
 * that base with a fixed path. The error-report URL uses a separate host with its own property,
 * and the feedback address is a fixed absolute URL. All URLs are computed once at class load, so
 * assigning a new base later leaves them unchanged. The fields are mutable statics, so any caller
 * can overwrite a single endpoint at runtime.
 */
package com.valtaren.platform.android.utils;

public class HttpConstants {
	//版本号
	public static String version = "2.0.1";
	/**
	 * Static initializers run in textual order, so every URL that appends base must be declared
	 * below this line.
	 */
	public static String base = System.getProperty("valtaren.server", "https://api.game.example");
	//注册
	public static String registerUrl = base + "/oauth/register";
	//绑定游客
	public static String bindGuestUrl = base + "/oauth/bind_guest";
	//绑定FB
	public static String bindFBUrl = base + "/oauth/bind_fb";
	//登录
	public static String loginUrl = base + "/oauth/login";
	//游客
	public static String guestUrl = base + "/oauth/guest/login";
	//FB登录
	public static String fbloginUrl = base + "/oauth/fb_login";
	//修改密码
	public static String changePwdUrl = base + "/oauth/change_pwd";
	//找回密码
	public static String findPwdUrl = base + "/oauth/find_pwd";
	//注销登录
	public static String logoutUrl = base + "/oauth/logout";
	//获取GM邮箱
	public static String getGmEmailUrl = base + "/oauth/get_service";
	//GASH充值
	public static String gashpayUrl = base + "/gps/pay";
	//MyCard充值
	public static String mycardpayUrl = base + "/mycard/pay";
	//台湾支付列表
	public static String twPayBigUrl = base + "/pay/list";

	/******************************* 渠道用登录 ************************************************/
	//渠道注册登录一体化
	public static String user_url = base + "/oauth2/generate";

	//渠道快速登录接口
	public static String fastloginurl = base + "/oauth2/fastlogin";

	//渠道重设密码接口
	public static String reseturl = base + "/find/pwd";

	//支付
	public static String payUrl = base + "/api/clientpay/sign";
	
	//支付回调
	public static String notify_url = base + "/api/clientpay/notify";
	
	//更新邮箱
	public static String update_email_url = base + "/oauth/update_profile";
	
	//重置密码
	public static String resetpwd_url = base + "/oauth2/change/pwd";
	
	//RKpay WEB版支付
	public static String alipayBaseUrl = base +"/api/wappay";
	
	//可不登录WEB版支付
	public static String rkpayBaseUrl = base +"/nouser/wappay";
	
	//异常记录
	public static String exceptionBase = System.getProperty("valtaren.log.server", "https://log.game.example");
	
	/**
	 * Built from exceptionBase rather than base, so error reports can go to a different host set
	 * by the valtaren.log.server property.
	 */
	public static String exceptionUrl = exceptionBase + "/error/content";
	
	/******************************* 台湾相关 ************************************************/
	//台湾支付WebView网址
	public static String twPayWebViewUrl = base + "/order/create";
	
	//台湾快速充值产品列表
	public static String twPayShopUrl = base + "/product/list";
	
	//台湾支付页面version
	public static String twHelperUrl = base + "/pay/version";
	
	//台湾公告
	public static String twActUrl = base + "/activity/url";
	
	//台湾意见回复
	public static String twWocUrl = "http://feedback.partner.example/";
}
