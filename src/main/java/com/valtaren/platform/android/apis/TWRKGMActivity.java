/*
 * A contact-support screen whose one question button starts a network lookup of the support
 * mailbox and then hands a prefilled message to the device's mail app. Tapping the button shows a
 * blocking progress dialog, then getGMEmail posts the app id and waits for the reply. On a zero
 * rc, the reply's msg value becomes the recipient and sendEmail runs. sendEmail builds the subject
 * and a body of labelled account and device details through getEmailContent. Any other outcome
 * closes the dialog and shows a toast instead.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.valtaren.loopj.http.LoopjHttpClient;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.ui.MyProgressDialog;
import com.valtaren.platform.android.utils.AppConfig;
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
 * GM 客服联系页面
 * 
 */
public class TWRKGMActivity extends BaseActivity {
	
	private static final String TAG = TWRKGMActivity.class.getSimpleName();
	private Context ctx;
	private Activity act;
	private View view;
	private ImageView valtaren_comback_iv;
	private Button rk_gm_question;
	/**
	 * Request code passed to startActivityForResult in sendEmail and compared in onActivityResult,
	 * which only logs it.
	 */
	private final int SENT_MAIL = 1; //发送邮件的请求码
	private MyProgressDialog progressDialog;
	/**
	 * Static, so the address fetched in getGMEmail replaces this default for every later instance
	 * in the same process, not only for this screen.
	 */
	private static String EMAIL = "support@helpdesk.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		act = this;
		// The layout and view ids are looked up by resource name through FindViewByIdUtils rather
		// than through generated R constants.
		view = LayoutInflater.from(this).inflate(FindViewByIdUtils
				.getLayout(this, "valtaren_gm_kefu_tw"),null);
		setContentView(view);
		initView();
		initData();
	}

	private void initView() {
		rk_gm_question = (Button) view.findViewById(FindViewByIdUtils
				.getId(act, "rk_gm_question"));
		valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils.getId(act, "valtaren_comback_iv"));
	}

	private void initData() {
		
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		rk_gm_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.v(TAG, "xxoo GM提问...");
				// The dialog is shown before the request so that it covers the network wait; the
				// success, error-code, parse-failure and request-failure branches below each
				// cancel it.
				showSendDialog();
				getGMEmail();
			}
		});
	}
	
	private void showSendDialog() {
		progressDialog = MyProgressDialog.show(ctx,ResourceUtils.getString("tw_send_gm", this));
		// Not cancelable, so the user cannot dismiss it while the address request is still
		// pending.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	private void sendEmail() {
		String appName = AppConfig.AppName;
		String title =  appName + FindViewByIdUtils.getString(act, "tw_gm_title");
		
		// Starts from the hint string and is replaced only when AppConfig.serverId is non-empty,
		// so the body always has some value in the server slot.
		String serverId = FindViewByIdUtils.getString(act, "tw_account_status_hint");
		if(!TextUtils.isEmpty(AppConfig.serverId)){
			serverId = AppConfig.serverId;
		}
		String content = getEmailContent(appName, serverId, CurrentUserData.currentUserData.getUid(), 
					UriHelper.phone_model, Build.VERSION.RELEASE);
		
		// ACTION_SENDTO with a mailto: URI limits the handlers to mail apps; the subject and body
		// travel as extras.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("mailto:" + EMAIL));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		startActivityForResult(sendIntent, SENT_MAIL);
		
	}
	/**
	 * Sends the app id as "gid". Only rc 0 leads to sendEmail, so a failed lookup never opens a
	 * mail app, even with the static default address set.
	 */
	private void getGMEmail() {
		String baseUrl = HttpConstants.getGmEmailUrl;
		MyLog.i(TAG, "http-request:get gm email url:// " + baseUrl);
		RequestParams rp = new RequestParams();
		rp.add("gid", UriHelper.appId+"");
		LoopjHttpClient.post(baseUrl, rp, new LoopjHttpClient.JsonResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The reply is re-parsed from its string form; a missing rc or msg key throws
				// JSONException, which the catch below turns into the same toast as a failure.
				String result = response.toString();
				MyLog.i(TAG, "http-response:get gm email // "+result);
				try {
					int rc = new JSONObject(result).getInt("rc");
					// Cancelled before rc is checked, so the dialog closes on both the zero and
					// the non-zero outcome.
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					if(rc == 0){
						String gm = new JSONObject(result).getString("msg");
						// Overwrites the static address before sendEmail reads it, so the mail
						// goes to the server-supplied recipient.
						EMAIL = gm; 
						sendEmail();
					}else{
						ToastUtils.showToastCenter(act, "網絡故障，請稍後再試");
					}
				} catch (JSONException e) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					ToastUtils.showToastCenter(act, "網絡故障，請稍後再試");
					e.printStackTrace();
				}
				

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				ToastUtils.showToastCenter(act, "網絡故障，請稍後再試");
			}

		});
	}

	/**
	 * Pairs each label resource with its value in a fixed order: game name, server id, uid,
	 * device, Android version, giving label1 value1 label2 value2 and so on, with no separators
	 * added here.
	 */
	private String getEmailContent(String gameName, String serverId, 
									String uid, String device, String androidVersion) {
		return FindViewByIdUtils.getString(act, "tw_gm_email_gamename")
						+ gameName
						+ FindViewByIdUtils.getString(act, "tw_gm_email_serverid")
						+ serverId
						+ FindViewByIdUtils.getString(act, "tw_gm_email_uid")
						+ uid
						+ FindViewByIdUtils.getString(act, "tw_gm_email_device")
						+ device
						+ FindViewByIdUtils.getString(act, "tw_gm_email_androidversion")
						+ androidVersion;
	}
	
	/**
	 * resultCode and data are ignored and only the request code is logged, so coming back from the
	 * mail app changes no state.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MyLog.v(TAG, "email send finish ..." + requestCode);
		if (requestCode == SENT_MAIL) {
			MyLog.v(TAG, "email send finish ...");
		}
	}
	
}
