/*
 * Requests a password-recovery email. When the send button is pressed, the username and email are
 * validated in a fixed order. Only when every check passes is a progress dialog shown and the
 * username and lowercased email posted to HttpConstants.findPwdUrl. In the response, an "rc" of 0
 * shows a success toast and closes the screen, while any other code shows the server's "msg" text.
 * Parse errors, HTTP failures or exceptions while posting show a generic error toast and leave the
 * screen open. The dialog field is set just before sendMsgToServer runs, and its callbacks and
 * catch block cancel it.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.valtaren.loopj.http.LoopjHttpClient;
import com.valtaren.platform.android.ui.MyProgressDialog;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.RkUtil;
import com.valtaren.platform.android.utils.StringUtils;
import com.valtaren.platform.android.utils.UriHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TWRKFindPasswordActivity extends BaseActivity{
	private static final String TAG = TWRKFindPasswordActivity.class.getSimpleName();
	private EditText rk_username,rk_email;
	private Activity act;
	private Context ctx;
	private ImageView valtaren_comback_iv;
	private Button rk_send; //发送按钮
	private View view;
	private MyProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		act = this;
		view = LayoutInflater.from(this).inflate(FindViewByIdUtils.getLayout(this, "valtaren_user_reset_password_tw"), null);
		setContentView(view);
		initView();
		initData();
	}

	private void initView() { //设置各个组件的方法
		// 初始化界面控件对象
		valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils.getId(act, "valtaren_comback_iv"));
		rk_username = (EditText) view.findViewById(FindViewByIdUtils.getId(act, "rk_username"));
		rk_email = (EditText) view.findViewById(FindViewByIdUtils.getId(act, "rk_email"));
		rk_send = (Button) view.findViewById(FindViewByIdUtils.getId(act, "rk_send"));
	}

	private void initData() { //设置监听事件的方法
		//返回按钮事件监听
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); //关闭当前activity
			}
		});
		
		//确定发送按钮
		rk_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.v(TAG, "xxoo 找回密码");
				String username = rk_username.getText().toString();
				String email = rk_email.getText().toString(); 
				
				// Checks are nested, so only the first failing rule shows a toast. Example:
				// username "abc" fails the length check (3 < 6), and the email is never looked at.
				if (StringUtils.isEmptyString(username)) {
					RkUtil.showToast(act,
							FindViewByIdUtils.getString(act, "rk_user_name_no_null"));
				} else {
					// Bounds are inclusive: usernames of 6 and 12 characters pass, while 5 and 13
					// are rejected.
					if((username.length() < 6) || (username.length() > 12)){ //是否在6-12位之间
						RkUtil.showToast(act,
								FindViewByIdUtils.getString(act, "tw_register_rule_input_user"));
					} else {
						if(!StringUtils.checkAccount(username)){ //是否符合账号规则
							RkUtil.showToast(act, FindViewByIdUtils.getString(act,  "tw_register_rule_input_user"));
						} else {
							if(StringUtils.isEmptyString(email)){
								RkUtil.showToast(act, FindViewByIdUtils.getString(act, "tw_register_rule_input_email_null"));
							} else if (!StringUtils.isEmail(email)) { //是否为有效email
								RkUtil.showToast(act, FindViewByIdUtils.getString(act, "tw_register_rule_input_email"));
							} else {
								// Assigned before the request so that every callback and the catch
								// in sendMsgToServer have a dialog to cancel.
								dialog = MyProgressDialog.show(ctx,FindViewByIdUtils.getString(act,  "tw_findpwd_email_running"));
								dialog.show();
								// Only the email is lowercased; the username is sent as typed.
								sendMsgToServer(username, email.toLowerCase()); //转换成小写
							}
						}
					}
				}
			}
		});
	}
	
	/***
	 * 将数据发送到服务器，与服务器交互
	 * 
	 * @param account
	 */
	private void sendMsgToServer(String account, String email) {
		// Every exit path cancels dialog, so this method must only be called after dialog has been
		// created.
		try {
			String posturlString = HttpConstants.findPwdUrl;
			RequestParams params = UriHelper.getFindPwdUrl(account, email);

			LoopjHttpClient.post(posturlString, params,
					new LoopjHttpClient.JsonResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							dialog.cancel();
							String jsonstrString = response.toString();
							MyLog.v(TAG, "http-response:register //" + jsonstrString);
							// 将获取到的字符串转为json数据
							try {
								JSONObject json = new JSONObject(jsonstrString);// trans-String-to-jsonObject
								// getInt throws JSONException when "rc" is missing, which ends in
								// the generic error toast below.
								int code = json.getInt("rc"); //返回码

								if (0 == code) { //发送成功
									RkUtil.showToast(act, FindViewByIdUtils.getString(act,  "tw_findpwd_send_ok"));
									// Only success closes the screen; on failure the entered
									// values stay so the user can retry.
									finish();
								} else { //发送失败
									// The error text comes from the server's "msg" field. If that
									// field is missing, getString throws and the catch shows the
									// generic error instead.
									String errorMsg = new JSONObject(jsonstrString)
											.getString("msg"); //返回数据中获取的错误信息
									RkUtil.showToast(act, errorMsg); //自己弹出错误信息内容
								}
							} catch (JSONException e) {
								e.printStackTrace();
								RkUtil.showToast(act, FindViewByIdUtils.getString(act,  "tw_findpwd_email_error"));
								Log.i("RKLoginError",
										"trans-data from string to json error!");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							dialog.cancel();
							// Unlike the success path, a failed request leaves the activity open.
							RkUtil.showToast(act, FindViewByIdUtils.getString(act,  "tw_findpwd_email_error"));
						}
					});
		} catch (Exception e) { // 抛出异常则返回
			dialog.cancel();
			RkUtil.showToast(act, FindViewByIdUtils.getString(act,  "tw_findpwd_email_error"));
			e.printStackTrace();
		}
	}

}
