package com.valtaren.platform.android.utils;

import com.valtaren.platform.android.IDispatcherCallback;

/**
 * 配置
 */
public class AppConfig {
	/** 设置游戏平台横屏还是竖屏， 1---> 竖屏； 2 ---> 横屏； 默认竖屏 **/
	public static int isLandscape = 1;
	
	/** 设置游戏平台 ，副本是否显示， 0----->不显示；1-----> 显示 ，默认是不显示 **/
	public static int ishelpershow = 0;
	
	/** 设置游戏平台 ，活动弹出是显示在客服中心副本是否显示， 0----->不显示；1-----> 显示 ，默认是不显示 **/
	public static int ishelpershowact = 0;
	
	/** 设置游戏平台 , 是否启用月卡接口， 0----->不使用；1-----> 使用 ，默认是不使用 **/
	public static int monthcard = 0;
	
	/** 设置游戏平台 , 是否启用FaceBook接口， false----->不使用；true-----> 使用 ，默认是不使用 **/
	public static boolean isFaceBoook = false;
	
	/** 游戏当前区服**/
	public static String serverId = "unkown";
	
	/** 游戏当前区服名称**/
	public static String serverName = "unkown";
	
	/** 当前设备IMEI **/
	public static String imei = "unkown";
	
	/** 当前设备MAC **/
	public static String mac = "unkown";
	
	/** 渠道包 **/
	public static String channel = "unkown";
	
	/** 月卡名称 **/
	public static String MonthCardName = "月卡";
	
	/** 游戏名称**/
	public static String AppName = "游戏名称";
	
	/** 活动链接 **/
	public static String hotActUrl = "";
	
	/** 渠道 **/
	public static String channels = "valtaren";
	
	/** 游戏ID **/
	public static String gameid = "";
	
	/**
	 * Shared static callback for login results, held until another value is assigned.
	 */
	public static IDispatcherCallback loginCallback;
	
	/**
	 * Shared static callback for pay results, held until another value is assigned.
	 */
	public static IDispatcherCallback PayCallback;

	/**
	 * Returns the static field as is, so it reads "unkown" until a server id is assigned.
	 */
	public static String serverId() {
		return serverId;
	}
}
