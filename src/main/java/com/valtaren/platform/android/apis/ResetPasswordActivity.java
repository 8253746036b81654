/*
 * Lets the signed-in user change their password. When the confirm button is pressed, the three
 * fields are checked in order by checkValidity. Only if every check passes is a blocking progress
 * dialog shown and a POST sent with the current user's uid and the old and new password. Each
 * outcome of the request cancels the dialog, shows a toast and finishes the activity. On an "rc"
 * of 0 it also sends a close broadcast and deletes the stored "password" entry. A receiver
 * registered in onCreate and unregistered in onDestroy finishes the activity when a
 * "CloseBroadcast" action arrives.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.valtaren.loopj.http.LoopjHttpClient;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.data.SPDataCenter;
import com.valtaren.platform.android.ui.MyProgressDialog;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.ResourceUtils;
import com.valtaren.platform.android.utils.RkUtil;
import com.valtaren.platform.android.utils.StringUtils;
import com.valtaren.platform.android.utils.ToastUtils;
import com.valtaren.platform.android.utils.UriHelper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChangePasswordActivity
 */
public class ResetPasswordActivity extends BaseActivity {
	private final String TAG = ResetPasswordActivity.class.getSimpleName();
	private Activity act; 
	private Context ctx;
	// 界面控件对象
	private EditText tw_old_pwd, tw_new_pwd, tw_new_pwd_again;
	private Button tw_sure;
	private ImageView valtaren_comback_iv;

	private MyProgressDialog progressDialog;
	private View view;
	/**
	 * The cast to Activity relies on the receiver having been registered by an activity, as
	 * onCreate does here.
	 */
	private BroadcastReceiver closeBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CloseBroadcast"))
				((Activity) context).finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 1.加载布局文件
		ctx = this;
		act = this;
		// The layout is resolved by its string name, and the inflated root is kept in view because
		// initView looks up every child through it.
		view = LayoutInflater.from(this).inflate(
				FindViewByIdUtils.getLayout(this,
						"valtaren_usercenter_change_password_tw"), null);
		setContentView(view);
		// 2.获取组件对象
		initView();
		// Must follow initView, since it attaches listeners to the fields initView fills; swapping
		// the two calls would dereference null views.
		initData();
		//初始化广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("CloseBroadcast");
		// Paired with unregisterReceiver in onDestroy; the two must stay matched, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		registerReceiver(closeBroadcastReceiver, filter);
	}

	private void initView() { //设置各个组件的方法
		// 初始化界面的对象
		valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils
				.getId(this, "valtaren_comback_iv"));
		tw_old_pwd = (EditText) view.findViewById(FindViewByIdUtils.getId(this,
				"tw_old_pwd"));
		tw_new_pwd = (EditText) view.findViewById(FindViewByIdUtils.getId(this,
				"tw_new_pwd"));
		tw_new_pwd_again = (EditText) view.findViewById(FindViewByIdUtils
				.getId(this, "tw_new_pwd_again"));
		tw_sure = (Button) view.findViewById(FindViewByIdUtils.getId(this,
				"tw_sure"));
	}

	private void initData() { //设置监听事件的方法
		// 返回按钮
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 确定修改密码按钮
		tw_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.v(TAG, "xxoo 修改密码...");
				// 获取oldpwd、newpwd、newpwd-again
				String oldpwd = tw_old_pwd.getText().toString();
				String newpwd = tw_new_pwd.getText().toString();
				String newpwdagain = tw_new_pwd_again.getText().toString();
				// 校验输入数据
				if (checkValidity(oldpwd, newpwd, newpwdagain)) {
					showDialog();
					// http-post修改密码
					rkLoopjPostResetPWDLogin(oldpwd, newpwd);
				}
			}
		});
	}

	/**
	 * Returns true only when all checks pass. Checks run top to bottom and only the first failing
	 * one shows a toast. Example: old "abc" fails the length check (3 < 6) and shows the
	 * password-rule toast. Example: new "abcdefg" and again "abcdefh" pass the length checks but
	 * fail the equality check, giving "passworddifferent".
	 */
	private boolean checkValidity(String oldpwd, String newpwd,
			String newpwdagain) {
		boolean flag = false;
		
		if (StringUtils.isEmptyString(oldpwd)) { // oldpwd是否为空
			RkUtil.showToast(act, FindViewByIdUtils.getString(act,
					"tw_resetpwd_oldpwd_null"));
		} else if (StringUtils.isEmptyString(newpwd)) { // newpwd是否为空
			RkUtil.showToast(act, FindViewByIdUtils.getString(act,
					"tw_resetpwd_newpwd_null"));
		} else if (StringUtils.isEmptyString(newpwdagain)) { // newpwdagain是否为空
			RkUtil.showToast(act, FindViewByIdUtils.getString(act,
					"tw_resetpwd_newPwdAgain_null"));
		} else if (oldpwd.length() < 6 || oldpwd.length() > 12) { //oldpwd是否包含6-12位
			RkUtil.showToast(act, FindViewByIdUtils.getString(act,
					"tw_register_rule_input_pwd"));
		} else if ((StringUtils.isEmptyString(newpwd))
				|| (StringUtils.isEmptyString(newpwdagain))) { //newpwd、newpwdagain是否为空
			RkUtil.showToast(act, FindViewByIdUtils.getString(act, "rk_user_password_no_null"));
		} else if (newpwd.length() < 6 || newpwd.length() > 12) { //newpwd是否包含6-12位
			RkUtil.showToast(act, FindViewByIdUtils.getString(act,
					"tw_register_rule_input_pwd"));
		} else if (!newpwd.equals(newpwdagain)) { //newpwd是否等于newpwdagain
			RkUtil.showToast(act, FindViewByIdUtils.getString(act,
					"passworddifferent"));
		} else if (newpwd.equals(oldpwd)) { //newpwd是否等于oldpwd(旧密码新密码不要一致)
			RkUtil.showToast(act, FindViewByIdUtils.getString(act,
					"tw_changepwd_rule_newandold_nosame"));
		} else if (StringUtils.checkPasswordZH(oldpwd)
				|| StringUtils.checkPasswordZH(newpwd)
				|| StringUtils.checkPasswordZH(newpwdagain)) { //是否包含中文
			RkUtil.showToast(act, FindViewByIdUtils.getString(act, "rk_user_password_nohave_zh"));
		} else {
			flag = true;
		}
		
		return flag;
	}

	private void showDialog() {
		// Not cancelable, so the dialog stays up until a callback or the catch block cancels it.
		// This must run before the request because those paths call progressDialog.cancel().
		progressDialog = MyProgressDialog.show(ctx,
				ResourceUtils.getString("loginwait", ctx));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	// 根据JsonObject.loopj框架http-post修改密码
	private void rkLoopjPostResetPWDLogin(String rk_user_oldpwd,
			String rk_user_newpwd) {
		MyLog.v(TAG, "xxoo 修改密码方法...");
		try {
			String posturlString = HttpConstants.changePwdUrl;
			// The uid comes from the shared CurrentUserData.currentUserData. Anything thrown
			// synchronously while building params or posting lands in the outer catch.
			RequestParams params = UriHelper.getChangePwdUrl(CurrentUserData.currentUserData.getUid(), rk_user_oldpwd, rk_user_newpwd);

			LoopjHttpClient.post(posturlString, params,
					new LoopjHttpClient.JsonResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							String jsonstrString = response.toString();
							MyLog.i(TAG, "http-response:change pwd // "
									+ jsonstrString);
							progressDialog.cancel(); // progressDialog取消
							try {
								// 将获取到的字符串转为json数据
								JSONObject json = new JSONObject(jsonstrString);
								// getInt throws JSONException when "rc" is absent, which leads to
								// the catch below. A value of 0 means success; any other value,
								// such as 1, shows the failure toast.
								int code = json.getInt("rc");
								// 如果code匹配，则代表修改密码成功
								if (0 == code) {
									ToastUtils
											.showToast(
													FindViewByIdUtils
															.getString(
																	act,
																	"tw_modify_pwd_ok"),
													ctx, 2);
									// 发送退出事件
									Intent closeintent = new Intent(
											Constants.BROADCAST_ACT_CLOSE);
									// After a successful change, a close broadcast is sent and the
									// saved "password" entry is removed so the old value is not
									// kept.
									act.sendBroadcast(closeintent);
									new SPDataCenter(ctx)
											.delete("password");
								} else { // 否则提示修改密码失败
									ToastUtils
											.showToast(
													FindViewByIdUtils
															.getString(
																	act,
																	"tw_modify_pwd_fail"),
													ctx, 2);
								}
								// Reached on both success and server-reported failure, so the
								// screen closes either way.
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils
										.showToast(
												FindViewByIdUtils
														.getString(
																act,
																"tw_modify_pwd_fail"),
												ctx, 2);
								finish();
								Log.i("rkLoopjPostResetPWDLoginError",
										"trans-data from string to json error!");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							// Covers HTTP or network failure; the dialog is cancelled and the
							// screen closed, just as on the success path.
							progressDialog.cancel();
							ToastUtils.showToast(
									FindViewByIdUtils.getString(
											ResetPasswordActivity.this,
											"tw_modify_pwd_fail"), ctx, 2);
							finish();
						}
					});
		} catch (Exception e) {// 抛出异常则修改密码失败
			// Only exceptions raised while building or sending the request reach here, not errors
			// inside the callbacks.
			progressDialog.cancel();
			ToastUtils.showToast(FindViewByIdUtils.getString(ResetPasswordActivity.this, "tw_modify_pwd_fail"), ctx, 2);
			finish();
			e.printStackTrace();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeBroadcastReceiver);
	}
}
