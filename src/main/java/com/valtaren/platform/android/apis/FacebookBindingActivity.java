/*
 * Lets a signed-in user link a Facebook account. The login button on this screen opens a Facebook
 * session, and the session's status callback stores the access token. When the button later
 * fetches the user's profile, the id, the name and that token are posted to the bind endpoint
 * while a blocking progress dialog is shown. A response with rc 0 broadcasts a close action, saves
 * the Facebook details as the current user data, deletes the locally stored user info and sets a
 * global Facebook flag. Any other rc shows the server's message instead.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.loopj.android.http.RequestParams;
import com.valtaren.loopj.http.LoopjHttpClient;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.data.SPDataCenter;
import com.valtaren.platform.android.ui.MyProgressDialog;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.ToastUtils;
import com.valtaren.platform.android.utils.UriHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定fb接口
 */
public class FacebookBindingActivity extends BaseActivity{

	private static final String TAG = FacebookBindingActivity.class.getSimpleName();
	private Activity act;
	private Context ctx;
	private View view;
	
	private ImageView valtaren_comback_iv;
	private LoginButton rk_facebook_login;
	private String access_token;
	private MyProgressDialog progressDialog;
	private UiLifecycleHelper uiHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ctx = this;
		act = this;
		
		// The layout is looked up by name at runtime, and the inflated view is kept because
		// initView finds its children through it.
		view = LayoutInflater.from(FacebookBindingActivity.this).inflate(FindViewByIdUtils.getLayout(act, "valtaren_bind_facebook_tw"), null);
		setContentView(view);
		// initView must run before initData, because initData attaches listeners to the views it
		// looks up.
		initFacebook(savedInstanceState);
		initView();
		initData();
	}
	
	private void initFacebook(Bundle savedInstanceState){
		// callback is a field initializer, so it is already assigned when onCreate builds the
		// helper here.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);
	}
	
	private void initView(){
    	rk_facebook_login = (LoginButton) view.findViewById(FindViewByIdUtils.getId(act, "rk_facebook_login"));
    	valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils.getId(act,
 	                      "valtaren_comback_iv"));
    }
	
	private void initData(){
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			//返回
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		valtaren_comback_iv.setOnClickListener(listener);
		
		rk_facebook_login.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			
			@Override
			public void onUserInfoFetched(GraphUser user) {
				if (user!=null) {
				    String fb_id = user.getId();
					String fb_account = user.getName();
					Log.v(TAG, "fb_id = " + fb_id+"fb_account = "+
							fb_account+",User = "+user.toString());
					// If the profile arrives before the session callback has stored a token, the
					// bind request is skipped for that fetch.
					if(!TextUtils.isEmpty(access_token)) {
						// The dialog must exist before the request is sent, because every response
						// path calls progressDialog.cancel().
						showBindDialog();
						rkLoopjPostFBBind(fb_id, access_token, fb_account);
					}
				}
			}
		});
	}
	
	/**
	 * 向服务器提交FB绑定请求
	 */
	private void rkLoopjPostFBBind(String fb_id, final String access_token, final String fb_account) {
		MyLog.v(TAG, "xxoo 绑定FB方法...");
		
		try {
			String url = HttpConstants.bindFBUrl;
			RequestParams params = UriHelper.getBindFBUrl(fb_id, access_token);
			LoopjHttpClient.post(url, params, new LoopjHttpClient.JsonResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);	
					String json = response.toString();
					MyLog.i(TAG, "http-response:bind fb login // " + json);
					progressDialog.cancel();
					try {
						// The response is parsed again from its string form. rc 0 means success,
						// and msg stays empty when the server omits it.
						int rc = new JSONObject(json).getInt("rc");
						String msg = "";
						if (new JSONObject(json).has("msg")) {
							msg = new JSONObject(json).getString("msg");
						}
						
						if (rc == 0) {
							Intent intent = new Intent(Constants.BROADCAST_ACT_CLOSE);
							act.sendBroadcast(intent);
							
							ToastUtils.showToast(ResourceUtils.getString("tw_bindaccount_success", act), ctx, 2);
							//保存当前玩家个人信息
							SaveCurrentUserData(fb_account,CurrentUserData.currentUserData.getUid(),"3",null,access_token);
							
							//绑定FB后去掉本地记录
							SPDataCenter.deleteUserInfo(ctx);
							AppConfig.isFaceBoook = true;
						} else {
							ToastUtils.showToast(msg, ctx, 2);
						}
						// The screen closes for both rc outcomes. After a JSON parse error it
						// stays open with the dialog dismissed.
						act.finish();
					} catch (JSONException e) {
						e.printStackTrace();
						progressDialog.cancel();
						Log.i("RKLoginError", "trans-data from string to json error!");
					}
				}

				@Override
				public void onFailure(int statusCode,
						Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// After an HTTP failure, a generic failure toast is shown and the screen stays
					// open for another attempt.
					progressDialog.cancel();
					ToastUtils.showToast(ResourceUtils.getString("tw_bindaccount_fail", act), ctx, 2);
				}
			});
		} catch (Exception e) {
			// Errors thrown while building or sending the request are only logged after the dialog
			// is dismissed.
			progressDialog.cancel();
			e.printStackTrace();
		}
	}
	
	private void showBindDialog() {
		progressDialog = MyProgressDialog.show(act, ResourceUtils.getString("tw_bindaccount_running", act));
		// The dialog is not cancelable, so only the response handlers can close it while the
		// request is pending.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	/**
	 * Facebook会话状态回调，会话打开时记录AccessToken
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
			// Only an opened session records a token. Other states leave any earlier token
			// unchanged, and the exception argument is ignored.
			if (session.isOpened()) {
				access_token = session.getAccessToken();	
				MyLog.v(TAG, "AccessToken已获取");
			}
        }
        
    };  
	
    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Every resume closes and clears the session held in LoginActivity's static field, and
        // onDestroy does the same again.
        if (LoginActivity.fbSession != null) {
        	LoginActivity.fbSession.closeAndClearTokenInformation();
		}
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        uiHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
        if (LoginActivity.fbSession != null) {
        	LoginActivity.fbSession.closeAndClearTokenInformation();
		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded so the login started by the button can finish and reach the
        // status callback.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }
}
