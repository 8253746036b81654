/*
 * Runs the login screen: it prefills the last saved account, then signs in with typed credentials,
 * with a quick login that replays a stored type "1" account or falls back to a guest account, or
 * with Facebook once UiLifecycleHelper's session yields an access token. Each flow shows the
 * shared progress dialog and posts through LoopjHttpClient. On rc 0 it saves the login via the
 * base class's loginSuccess; otherwise it calls loginFail. Results, errors and cancels all go to
 * AppConfig.loginCallback, which onResume takes from ActivityCallbackManager by the intent's
 * callback_id. Guest logins and user type "1" logins may end in a once-a-day prompt to bind the
 * account.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.valtaren.analytics.MobclickAgent;
import com.valtaren.loopj.http.LoopjHttpClient;
import com.valtaren.platform.android.ActivityCallbackManager;
import com.valtaren.platform.android.Myhandler;
import com.valtaren.platform.android.RKErrorCode;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.data.SPDataCenter;
import com.valtaren.platform.android.ui.MyProgressDialog;
import com.valtaren.platform.android.ui.MyToast;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.NetUtils;
import com.valtaren.platform.android.utils.RSA;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;
import com.valtaren.platform.android.utils.StringUtils;
import com.valtaren.platform.android.utils.UriHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

	private static final String TAG = "xLoginActivity";
	
	/**
	 * Handler bound to this activity; each HTTP onFailure posts an ERROR_EXCEPT message to it
	 * after reporting "-1" to the login callback.
	 */
	private final Myhandler mHandler = new Myhandler(this);
	
	private Context ctx;
	private Activity act;
	
	private EditText usn, pwd;
	/**
	 * Typed password and username, copied from the fields on each login tap so checkInputValidity
	 * can read them without parameters.
	 */
	private String password;
	private String userName;
	
	private ImageView login_cancel;
	private TextView rk_forget_pwd;
	private Button login;
	private TextView rk_fast_login;
	private TextView regist_btn;
	
	/**
	 * Shared by all three login flows: showLoginDialog replaces it each time, and the response
	 * handlers cancel whichever dialog is current.
	 */
	private MyProgressDialog progressDialog;
	private View view;
	
	private LoginButton rk_facebook_login;
	/**
	 * Public static so other code can reach the Facebook session; set only when the status
	 * callback sees an opened session.
	 */
	public static Session fbSession;
	/**
	 * Filled by the status callback; onUserInfoFetched posts the Facebook login only when this is
	 * non-empty, so the token has to arrive before the user info does.
	 */
	private String access_token;
	private LinearLayout tw_login_linearlayout;
	

	private UiLifecycleHelper uiHelper;
	/**
	 * Called by UiLifecycleHelper on each session state change; only an opened session changes
	 * anything here.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			MyLog.v(TAG, "facebook :SessionState = "+state.toString() + "|| session.isOpened() = " + session.isOpened());
			
			if (session.isOpened()) {
				// Hides the linear layout once Facebook is open; initView made it visible.
				tw_login_linearlayout.setVisibility(View.INVISIBLE);
				LoginActivity.fbSession = session;
				access_token = session.getAccessToken();
				MyLog.v(TAG, "AccessToken已获取");
			}
		}
	};
	
	/**
	 * Lets other screens close this login screen by broadcasting BROADCAST_ACT_CLOSE; registered
	 * in onResume and unregistered in onDestroy.
	 */
	private BroadcastReceiver closeActivityReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constants.BROADCAST_ACT_CLOSE)) {
				((Activity) context).finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Creates uiHelper first, since onResume, onSaveInstanceState, onActivityResult and
		// onDestroy all forward to it.
		initFacebook(savedInstanceState);
		ctx = this;
		act = this;
	    // The layout is looked up by resource name at runtime rather than through a generated R
	    // constant.
	    view = LayoutInflater.from(this).inflate(FindViewByIdUtils.getLayout(this,"valtaren_login_tw"), null);
		setContentView(view);
		// initView must run before initData, which attaches listeners to the views it finds.
		initView();
		initData();
	}

	
	/** 初始化FACEBOOK */
	private void initFacebook(Bundle savedInstanceState) {
		
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		uiHelper.onResume();
		// Runs on every resume; if the id is not found, AppConfig.loginCallback keeps whatever
		// value it already held.
		setLoginCallback();
		registerReceiveCloseActivity();
	}

	/**
	 * 注册接收关闭登陆界面的广播接收器
	 */
	private void registerReceiveCloseActivity() {
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.BROADCAST_ACT_CLOSE);
		registerReceiver(closeActivityReceiver, filter);
	}

	/*
	 * 取出启动本界面时登记的登陆回调
	 */
	private void setLoginCallback() {
		
		// A missing extra gives id 0, which is then checked with isCallbackExist like any other
		// id.
		long callbackId = getIntent().getLongExtra("callback_id", 0);
		boolean isExist = ActivityCallbackManager.isCallbackExist(callbackId);
		if (isExist)
			AppConfig.loginCallback = ActivityCallbackManager.removeCallback(callbackId);
	}

	private void initView() {
		// The username field is resolved by name through getIdentifier; the remaining views go
		// through FindViewByIdUtils.
		usn = (EditText) view.findViewById(getResources().getIdentifier("edt_usn", "id", getPackageName()));
		usn.setSelectAllOnFocus(true);
		pwd = (EditText) view.findViewById(FindViewByIdUtils.getId(this, "e_pwd"));
		pwd.setSelectAllOnFocus(true);
		rk_forget_pwd = (TextView) view.findViewById(FindViewByIdUtils.getId(act, "rk_forget_pwd"));
		login_cancel = (ImageView)view.findViewById(FindViewByIdUtils.getId(this, "cancel_btn"));
		login = (Button)view.findViewById(FindViewByIdUtils.getId(this, "rk_login"));
		regist_btn = (TextView)view.findViewById(FindViewByIdUtils.getId(this, "rk_regist_btn"));
		rk_fast_login = (Button)view.findViewById(FindViewByIdUtils.getId(this, "rk_fast_login"));
		rk_facebook_login = (LoginButton)view.findViewById(FindViewByIdUtils.getId(this, "rk_facebook_login"));
		tw_login_linearlayout = (LinearLayout) view.findViewById(FindViewByIdUtils.getId(this, "tw_login_linearlayout"));
		// Starts visible; the Facebook status callback hides it once a session opens.
		tw_login_linearlayout.setVisibility(View.VISIBLE);
		
		// 显示上次登陆的用户信息
		showRecentUserInfo();
		
	}
	
	/**
	 * Prefills the form from the values SPDataCenter saved for the last login. Type "3" never
	 * prefills the username. The password is decrypted and filled only for types "1" and "2" with
	 * a non-empty stored value. E.g. type "2" with account "player01" fills both fields, while
	 * type "3" fills neither.
	 */
	private void showRecentUserInfo() {
		
		SPDataCenter data = new SPDataCenter(ctx);
		String account = data.get("account");
		String password = data.get("password");
		data.get("uid");
		String type = data.get("type");
		
		if (!TextUtils.isEmpty(account) && !"3".equals(type)) {
			usn.setText(account);
		}
		if (!"".equals(password) && ("1".equals(type) || "2".equals(type))) {
			pwd.setText(SPDataCenter.decryptPassword(password));
		}
	}


	/*
	 *  设置各按钮的点击事件
	 */
	private void initData() {
		/** 忘记密码 */
		rk_forget_pwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyLog.v(TAG,"xxoo 忘记密码方法...");
				// Opens password recovery only while UriHelper.isLogin is false; otherwise the tap
				// does nothing.
				if (!UriHelper.isLogin) {
					Intent intent = new Intent(LoginActivity.this,TWRKFindPasswordActivity.class);
					intent.putExtra("which", "register");
					startActivity(intent);
				}
			}
		});
		
		// 取消登陆按钮
		login_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// Cancel reports onCancel to the login callback before closing the screen.
					AppConfig.loginCallback.onCancel();
					LoginActivity.this.finish();
			}
		});
		
		// 注册
		regist_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyLog.v(TAG, "xxoo 注册方法...");
				Intent intent = new Intent();
				intent.setClass(act, RegisterActivity.class);
				intent.putExtra("which", "register");
				startActivity(intent);
				
				/** ====================================== 后台统计代码 ======================================*/
				Map<String, String> map = new HashMap<String, String>();
				// Records a registration analytics event keyed by the device MAC address, right
				// after the register screen is started.
				map.put("mac",RkUtil.getLocalMacAddress(ctx));
				MobclickAgent.onEvent(ctx, "RegisterNum",map);
			}
		});
		
		// 登陆
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 输入账号
				userName = usn.getText().toString();
				// 输入密码
				password = pwd.getText().toString();
				
				// 验证完全部条件后进行登陆
				if (checkInputValidity()) {
					// The network is checked only after validation passes; with a connection the
					// progress dialog opens and a normal login is posted with a null email.
					if (NetUtils.checkConnected(LoginActivity.this)) {
						showLoginDialog();
						rkLoopjPostLogin(userName, password, null);
					} else {
						MyToast.showNoNet(act,ResourceUtils.getString("reqserverror", act));
					}
				}
			}
		});
	  
		// 快速登陆
		rk_fast_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyLog.v(TAG, "xxoo 快速登录....");
				
				SPDataCenter data = new SPDataCenter(ctx);
				
				String account = data.get("account");
				String password = data.get("password");
				String type = data.get("type");
				
				// With a stored type "1" account, quick login replays it as a normal login using
				// the decrypted saved password. Any other stored state, including nothing saved,
				// falls back to a guest login.
				if (account != null && "1".equals(type)) {
					
					if (NetUtils.checkConnected(LoginActivity.this)) {
						showLoginDialog();
						rkLoopjPostLogin(account, SPDataCenter.decryptPassword(password),null);
					} else {
						MyToast.showNoNet(act,ResourceUtils.getString("reqserverror", act));
					}
				} else {
					if (NetUtils.checkConnected(LoginActivity.this)) {
						showLoginDialog();
						rkLoopjPostGuestLogin();
					} else {
						MyToast.showNoNet(act,ResourceUtils.getString("reqserverror", act));
					}
				}
				
				/** ====================================== 后台统计代码 ======================================*/
				Map<String, String> map = new HashMap<String, String>();
				// The quick-login event is logged on every tap, even when there is no network.
				map.put("mac",RkUtil.getLocalMacAddress(ctx));
				MobclickAgent.onEvent(ctx, "QuickloginNum",map);
				
			}
		});
		
		
		/** facebook */
		rk_facebook_login.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			
			@Override
			public void onUserInfoFetched(GraphUser user) {
				
				// Only a non-null user with an access token already captured starts the server
				// login.
				if (user != null) {
					//回调userid  account
					String fb_id = user.getId();
					String fb_account = user.getName();
					
					if (!TextUtils.isEmpty(access_token)) {
						showLoginDialog();
						rkLoopjPostFBLogin(fb_id, access_token, fb_account);
					} else {
						MyLog.v(TAG, "facebook ... 空");
					}
				}
				
				/** ====================================== 后台统计代码 ======================================*/
				Map<String, String> map = new HashMap<String, String>();
				// Logged on every user-info callback, including ones with a null user.
				map.put("mac",RkUtil.getLocalMacAddress(ctx));
				MobclickAgent.onEvent(ctx, "FBloginNum",map);
			}
		});
	}
	
	
	/** response:FB登陆 */
	private void rkLoopjPostFBLogin(String fb_id, String access_token, String fb_account) {
		// Posts the Facebook id and access token; fb_account is used only as the account name
		// handed to loginSuccess.
		MyLog.v(TAG, "xxoo FB登录方法...");
		try {
			
			String url = HttpConstants.fbloginUrl;
			RequestParams requestParams = UriHelper.getFBLoginUrl(fb_id, access_token);
			
			LoopjHttpClient.post(url, requestParams, new LoopjHttpClient.JsonResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					String result = response.toString();
					MyLog.i(TAG, "http-response:fb login // " + result);
					
					if (progressDialog != null)
						progressDialog.cancel();
					
					try {
						
						JSONObject json = new JSONObject(result);
						// rc 0 means success; any other value goes to loginFail, and the raw
						// response is then forwarded to the callback unchanged.
						int rc = json.getInt("rc");
						
						if (rc == 0) {
							JSONObject jsonObj = new JSONObject(result).getJSONObject("content");
							String account = "";
							// rkaccount is optional in this response, so account stays empty when
							// the server omits it.
							if (jsonObj.has("rkaccount")) {
								account = jsonObj.getString("rkaccount");
							}
							String password ="";
							String uid	 = jsonObj.getString("rkuid");
							String token = jsonObj.getString("token");
							String userType = jsonObj.getString("userType");
							
							// 保存本次登陆信息
							loginSuccess(act, fb_account, password, result, RKErrorCode.ERROR_LOGIN_OK);
							// Runs after loginSuccess has stored the Facebook name with an empty
							// password; finish does not stop this method, so the callback below
							// still runs.
							act.finish();
							AppConfig.isFaceBoook = true;
							// Replaces the raw response with the compact form from
							// getJsonUserData, so the callback sees only rc, account, uid, token
							// and userType.
							result = getJsonUserData(rc, account, uid, token, userType);
							
						} else {
							loginFail(act, result, RKErrorCode.ERROR_LOGIN_FAIL);
						}
						
						// Reached on both success and server-side failure; a JSON error skips it
						// and only cancels the dialog.
						AppConfig.loginCallback.onFinished(result);
							
					} catch (JSONException e) {
						if (progressDialog != null)
							progressDialog.cancel();
						e.printStackTrace();
						Log.i("RKLoginError", "trans-data from string to json error!");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					
					if (progressDialog != null)
						progressDialog.cancel();
					
					// Transport failures report "-1" to the callback, then post ERROR_EXCEPT to
					// mHandler.
					AppConfig.loginCallback.onError("-1");
					Message message = new Message();
					message.what = RKErrorCode.ERROR_EXCEPT;
					mHandler.sendMessage(message);
				}
				
			});
			
		} catch (Exception e) {
			// Catches exceptions thrown while this try block runs, such as from building the
			// request parameters.
			if (progressDialog != null)
				progressDialog.cancel();
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void showLoginDialog() {
		// Not cancelable, so it stays up until a response handler or an exception path cancels it.
		progressDialog = MyProgressDialog.show(LoginActivity.this, ResourceUtils.getString("loginwait", act));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/*
	 * 验证输入账号和密码的有效性
	 */
	private boolean checkInputValidity() {
		
		// Checks run in order, and only the first failure's toast appears: empty username, empty
		// password, username length outside 6–12, username rejected by StringUtils.isCharOrNumber,
		// then password length outside 6–12. E.g. "abc" with "123456" fails the username length
		// rule, and "abcdef" with "12345" fails the password length rule.
		if (TextUtils.isEmpty(userName)) {
			RkUtil.showToast(this, ResourceUtils.getString("loginpwdusertip", this));
		} else if (TextUtils.isEmpty(password)) {
			RkUtil.showToast(this, ResourceUtils.getString("loginpwdtip", this));
		} else if (userName.length() < 6 || userName.length() > 12) {
			RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_rule_input_user"));
		} else if (!StringUtils.isCharOrNumber(userName)) {
			RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_rule_input_user"));
		} else if (password.length() < 6 || password.length() > 12) {
			RkUtil.showToast(this, FindViewByIdUtils.getString(this, "tw_register_rule_input_pwd"));
		} else
			return true;
		
		return false;
	}

	/*
	 * response:normal login  
	 */
	private void rkLoopjPostLogin(final String account,final String password, final String email) {
		
		// Posts the account and password built by UriHelper.getNormalLoginUrl; both callers here
		// pass a null email.
		MyLog.v(TAG, "xxoo 登录方法...");
		try {
			
			String url = HttpConstants.loginUrl;
			RequestParams requestParams = UriHelper.getNormalLoginUrl(account, password,email);
			
			LoopjHttpClient.post(url, requestParams, new LoopjHttpClient.JsonResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					// 成功登陆
					String result = response.toString();
					MyLog.i(TAG, "http-response:login // " + result);
					
					progressDialog.cancel();
					
					try {
						JSONObject json = new JSONObject(result);
						int rc = json.getInt("rc");
						
						if (rc == 0) {
							
							// 保存本次登陆信息
							loginSuccess(act, account, password, result, RKErrorCode.ERROR_LOGIN_OK);
							
							// userType "1" leads to the bind prompt, which finishes the screen
							// itself; every other type finishes at once. Unlike the other two
							// flows, this one passes the raw server response to the callback.
							String userType = new JSONObject(result).getJSONObject("content").getString("userType");
							if ("1".equals(userType)) {
										showBindAccountDialog();
							} else {
								act.finish();
							}
							
						} else {
							loginFail(act, result, RKErrorCode.ERROR_LOGIN_FAIL);
						}
						
						// Cleared for both outcomes of a normal login before the callback runs.
						AppConfig.isFaceBoook = false;
						AppConfig.loginCallback.onFinished(result);
												
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("RKLoginError", "trans-data from string to json error!");
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					
					// 登陆失败 
					progressDialog.cancel();
					AppConfig.loginCallback.onError("-1");
					Message message = new Message();
					message.what = RKErrorCode.ERROR_EXCEPT;
					mHandler.sendMessage(message);
				}
			});
			
		} catch (Exception e) {
			if (progressDialog != null)
				progressDialog.cancel();
			e.printStackTrace();
		}
	}
	
	
	/*
	 * response:游客登陆
	 */
	private void rkLoopjPostGuestLogin() {
		
		MyLog.v(TAG, "xxoo 游客登录方法...");
		try {
			
			String url = HttpConstants.guestUrl;
			RequestParams requestParams = UriHelper.getGuestLoginUrl();
			
			LoopjHttpClient.post(url, requestParams, new LoopjHttpClient.JsonResponseHandler(){
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					
					// 成功登录
					String result = response.toString();
					MyLog.i(TAG, "http-response:guest login // " + result);
					
					progressDialog.cancel();
					
					try {
						JSONObject json = new JSONObject(result);
						int rc = json.getInt("rc");
						
						if (rc == 0) {
							
							JSONObject jsonObj = new JSONObject(result).getJSONObject("content");
							
							String account = jsonObj.getString("rkaccount");
							// The guest password arrives encrypted and goes through
							// RSA.decryptByPublic before loginSuccess stores it.
							String password = RSA.decryptByPublic(jsonObj.getString("rkpwd"));
							String uid = jsonObj.getString("rkuid");
							String token = jsonObj.getString("token");
							String userType = jsonObj.getString("userType");
							
							
							// 保存本次登陆信息
							loginSuccess(act, account, password, result, RKErrorCode.ERROR_LOGIN_OK);
							
							result = getJsonUserData(rc, account, uid, token, userType);
							
							// A successful guest login always goes through the bind prompt, which
							// either shows the dialog or finishes the screen.
							showBindAccountDialog();
							
						} else {
							loginFail(act, result, RKErrorCode.ERROR_LOGIN_FAIL);
						}
						
						AppConfig.isFaceBoook = false;
						AppConfig.loginCallback.onFinished(result);
												
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("RKLoginError", "trans-data from string to json error!");
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					
					// 登陆失败 
					progressDialog.cancel();
					AppConfig.loginCallback.onError("-1");
					Message message = new Message();
					message.what = RKErrorCode.ERROR_EXCEPT;
					mHandler.sendMessage(message);
				}
			});
			
		} catch (Exception e) {
			if (progressDialog != null)
				progressDialog.cancel();
			e.printStackTrace();
		}
	}

	
	
	/* 
	 * 显示游客登录提示绑定用户信息窗口
	 */
	private void showBindAccountDialog() {
		// 判断是否为第一次提示(一天只提示一次)
				if (isShowBindDialog()) {
					// isShowBindDialog also records today's date, so this dialog appears at most
					// once per local calendar day.
					showBindDialog(ctx,FindViewByIdUtils.getString(act,"tw_bind_title_dialog_msg"));
				} else {
					act.finish();
				}
	}

	/**
	 * 创建提示绑定账号 窗口
	 * 
	 * @param context
	 * @param tv_msg
	 */
	private void showBindDialog(Context context, String tv_msg) {
		// 创建Dialog
		final Dialog dlg = new Dialog(context, FindViewByIdUtils.getStyle(act,"MyDialogTheme"));
		dlg.show();
		// 由自定义发对话框的XML创建View
		Window window = dlg.getWindow();
		window.setContentView(FindViewByIdUtils.getLayout(act,"my_dialog_layout"));
		// 设置显示的内容
		TextView msg = (TextView) window.findViewById(FindViewByIdUtils.getId(act,"msg"));
		msg.setText(tv_msg);
		// 为Dialog按钮增加监听事件
		Button ok = (Button) window.findViewById(FindViewByIdUtils.getId(act, "ok_btn"));
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Accepting opens account binding with the "guest" extra and closes the login
				// screen; both buttons log an analytics event with the current uid.
				Intent intent = new Intent(act,UserBindingActivity.class);
				intent.putExtra("guest", "guest");
				startActivity(intent);
				act.finish();
				/** ====================================== 后台统计代码 ======================================*/
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid",CurrentUserData.currentUserData.getUid());
				MobclickAgent.onEvent(ctx, "QuickloginhintonNum",map);
			}
		});

		Button cancel = (Button) window.findViewById(FindViewByIdUtils.getId(act,"cancel_btn"));
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				act.finish();
				/** ====================================== 后台统计代码 ======================================*/
				  Map<String, String> map = new HashMap<String, String>();
				  map.put("uid",CurrentUserData.currentUserData.getUid());
				MobclickAgent.onEvent(ctx, "QucikloginhintoffNum",map);
			}
		});
	}

	
	/**
	 * Compares the saved "datestr" with today's yyyy-MM-dd string. Equal means the prompt was
	 * already shown today, so it returns false. An empty or different value is overwritten with
	 * today's and it returns true. The write happens before the dialog shows, so a prompt counts
	 * even if never answered.
	 */
	private boolean isShowBindDialog() {
		// 从SharedPreferences中获取上次提示的日期，这是一个String类型的数据。
		SPDataCenter date = new SPDataCenter(ctx);
		String saveDate = date.get("datestr");
		MyLog.v(TAG, "xxoo saveDate = " + saveDate);

		// 还没有保存过日期
		if (TextUtils.isEmpty(saveDate)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("datestr", getDateStr(System.currentTimeMillis()));
			date.add(map);
			// show Dialog
		} else {
			String curDate = getDateStr(System.currentTimeMillis());
			MyLog.v(TAG, "xxoo curDate = " + curDate);
			if (saveDate.equals(curDate)) {
				MyLog.v(TAG, "xxoo false");
				return false;
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("datestr", getDateStr(System.currentTimeMillis()));
				date.add(map);
			}
		}
		
		return true;
	}

	/* 获取日期信息 */
	private String getDateStr(long millins) {
		// Formats in the device's default time zone, so the day boundary follows local time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		MyLog.v(TAG, "xxoo data = " + sdf.format(new Date(millins)));
		return sdf.format(new Date(millins));
	}

	/* 得到用户信息 */
	private String getJsonUserData(int rc, String account, String uid,
			String token, String userType) {
		// Gson serializes the private fields by name, giving an object shaped like
		// {"content":{"rkaccount":"g1","rkuid":"42","rktoken":"t","userType":"0"},"rc":"0"}; rc
		// becomes a string through rc + "".
		UserInfo info = new UserInfo(account, uid, token, userType);
		UserData userData = new UserData(info, rc + "");
		return new Gson().toJson(userData);
	}

	// 拦截返回键的主要实现方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is consumed: the screen finishes and the
		// callback gets onCancel. Held or other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
			// 按下了后退键之后运行的代码，并返回TRUE
			finish();
			AppConfig.loginCallback.onCancel();
			return true;
			
		} else {
			
			// 如果不是按下退出键或者不是第一次响应，那么调用
			// android.app.Activity的onKeyDown方法
			return super.onKeyDown(keyCode, event);
		}
		
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		
		// Unregisters the close receiver before super.onDestroy, pairing with the registration in
		// onResume.
		unregisterReceiver(closeActivityReceiver);
		super.onDestroy();
		uiHelper.onDestroy();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Forwarded so the Facebook helper can keep its session state across recreation.
		uiHelper.onSaveInstanceState(outState);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so a Facebook login result returned to this activity reaches the session.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	
	/*============================================ 内部类 =====================================*/
	private class UserInfo {
		
		/**
		 * These field names become the JSON keys handed to the login callback, so renaming a field
		 * changes that output.
		 */
		private UserInfo(String account, String uid, String token, String userType) {
			this.rkaccount = account;
			this.rkuid = uid;
			this.rktoken = token;
			this.userType = userType;
		}
		@SuppressWarnings("unused")
		private String rkaccount;
		@SuppressWarnings("unused")
		private String rkuid;
		@SuppressWarnings("unused")
		private String rktoken;
		@SuppressWarnings("unused")
		private String userType;
	}
		
	/**
	 * Outer wrapper for getJsonUserData: the user fields nest under "content" beside the rc
	 * string.
	 */
	private class UserData {
		private UserData(UserInfo content, String rc) {
			this.content = content;
			this.rc = rc;
		} 
		
		@SuppressWarnings("unused")
		private UserInfo content;
		@SuppressWarnings("unused")
		private String rc;
	}


	/**
	 * Empty implementation of AdapterView.OnItemClickListener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}


	/**
	 * Empty implementation of PopupWindow.OnDismissListener.
	 */
	@Override
	public void onDismiss() {
		
	}
}
