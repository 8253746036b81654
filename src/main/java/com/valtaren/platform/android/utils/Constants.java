/*
 * Holds dialog type codes, a broadcast action name and public static fields that any code can read
 * and overwrite.
 */
package com.valtaren.platform.android.utils;

import com.valtaren.data.UserPayListener;

public class Constants {
	
	public static final int FAST_REGISTER_DIALOG = 0;
	public static final int EMAIL_REGISTER_DIALOG = 1;
	
	public static String is_card = "";
	
	public static final String BROADCAST_ACT_CLOSE = "activity_close";
	
	/**
	 * Holds -1 until code assigns an id.
	 */
	public static long paycallbackId = -1;
	
	public static UserPayListener userPayListener ;
}
