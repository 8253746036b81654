/*
 * Base for activities that hides the title bar, adds each instance to a shared activity stack on
 * create and removes it on destroy, and forces an orientation from a global setting. loginSuccess
 * parses a login response, posts its error code and account to a handler bound to the activity,
 * sets the login flag, saves the account and replaces the static current user. loginFail posts the
 * response's "msg" with the error code instead.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.valtaren.platform.android.Myhandler;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.data.SPDataCenter;
import com.valtaren.platform.android.utils.ActivityStackManager;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.UriHelper;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseActivity extends Activity {
	
	private static final String TAG = BaseActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content view is set, so subclasses call setContentView only
		// after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		// Only isLandscape 1 (portrait) or 2 (landscape) forces an orientation, and only when it
		// differs from the one already requested; any other value leaves the orientation
		// unchanged.
		ActivityStackManager.getAppManager().addActivity(this);
		//增加设置屏幕横竖屏参数的功能
		if(AppConfig.isLandscape == 1 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			Log.i("isLandscape", "isLandscape=" + AppConfig.isLandscape);
			//设置成竖屏  
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (AppConfig.isLandscape == 2 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			Log.i("isLandscape", "isLandscape=" + AppConfig.isLandscape);
			//设置成横屏  
	        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}
	
	@Override
	protected void onDestroy() {
		ActivityStackManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
	
	void loginSuccess(final Activity act, String account, String password, String result, int errorcode) throws JSONException {
		// Throws JSONException when result is not JSON or has no "content" object, before anything
		// is posted or saved.
		JSONObject json = new JSONObject(result);
		JSONObject obj = json.getJSONObject("content");
		// Each of the four fields falls back to "novalue" when absent; for example, a response
		// without "email" stores "novalue" as the email.
		String uid = "novalue";
		if(obj.has("rkuid")){
			uid = obj.getString("rkuid");
		}
		String type = "novalue";
		if(obj.has("userType")){
			type = obj.getString("userType");
		}
		String token = "novalue";
		if(obj.has("token")){
			token = obj.getString("token");
		}
		String email = "novalue";
		if(obj.has("email")){
			email = obj.getString("email");
		}
		Message message = new Message();
		message.what = errorcode;
		message.obj = account;
		new Myhandler(act).sendMessage(message);
		UriHelper.isLogin = true;
		MyLog.v(TAG, "xxoo 20141024  : pwd = ***");
		//再此处保存帐号信息
		SPDataCenter.saveUserInfo(act, account, password, uid, type);
		//保存当前玩家个人信息
		SaveCurrentUserData(account,uid,type,email,token);
	}
	
	//保存当前玩家个人信息
	void SaveCurrentUserData(String account,String uid,String userType,String email,String token) throws JSONException {
		CurrentUserData.currentUserData = new CurrentUserData(account,uid,userType,email,token);
	}
	
	void loginFail(final Activity act, String result, int errorcode) throws JSONException {
		Message message = new Message();
		JSONObject object = new JSONObject(result);
		// Throws if "msg" is missing, so no message is sent.
		String msg = object.getString("msg");
		message.what = errorcode;
		message.obj = msg;
		new Myhandler(act).sendMessage(message);
	}
}
