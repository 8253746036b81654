/*
 * Offers two purchase buttons and forwards each tap to RKPlatformManager.rkPay, relaying the
 * outcome to the shared Constants.userPayListener. initView binds the views, hides the monthly
 * block unless AppConfig.monthcard is 1, and wires the buttons; the two buy handlers build the
 * same request except for pay type, 2 or 1. onCreate registers closePayReceiver for the
 * "closeClassifyAct" action so another screen can close this one by broadcast, and onDestroy
 * unregisters it.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtaren.platform.android.IDispatcherCallback;
import com.valtaren.platform.android.RKPlatformManager;
import com.valtaren.platform.android.pay.RkPayInfo;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;

/**
 * 台服Google支付
 */
public class TWRKPayGoogleActivity extends BaseActivity {
	private static final String TAG = TWRKPayGoogleActivity.class.getSimpleName();

	private Activity act;
	private View view;
	private ImageView tw_pay_google_fs;
	private ImageView tw_pay_google_yk;
	private ImageView valtaren_comback_iv;	
	private LinearLayout tw_gw_yk;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		view = LayoutInflater.from(this).inflate(FindViewByIdUtils.getLayout(this, "valtaren_pay_google_classify_tw"), null);
		setContentView(view);
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("closeClassifyAct");
		registerReceiver(closePayReceiver, intentFilter);		
	}

	private void initView() {
		tw_pay_google_fs = (ImageView) findViewById(FindViewByIdUtils.getId(act, "tw_pay_google_fs"));
		tw_pay_google_yk = (ImageView) findViewById(FindViewByIdUtils.getId(act, "tw_pay_google_yk"));
		valtaren_comback_iv = (ImageView) findViewById(FindViewByIdUtils.getId(act, "valtaren_comback_iv"));
		tw_gw_yk = (LinearLayout) findViewById(FindViewByIdUtils.getId(act, "tw_gw_yk"));
		
		// Any value other than 1 hides the monthly-card row, so its button can't be reached.
		if (AppConfig.monthcard==1) {
			tw_gw_yk.setVisibility(View.VISIBLE);
		}else{
			tw_gw_yk.setVisibility(View.GONE);
		}
		
		tw_pay_google_fs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RkPayInfo payinfo = new RkPayInfo();
				// AppConfig.serverId is read at click time, so the request uses whatever server is
				// current when the button is tapped.
				payinfo.setProject(AppConfig.serverId);
				// Pay type 2 here versus 1 in the monthly handler is the only difference between
				// the two requests.
				payinfo.setPaytype(2);
				RKPlatformManager.getInstance().rkPay(act,payinfo,
						new IDispatcherCallback() {
							@Override
							public void onFinished(String result) {
								Log.i("TAG", "pay is success ~ result : "
										+ result);
								// Constants.userPayListener must be set before a purchase starts,
								// since every callback calls it directly.
								Constants.userPayListener.onFinished(result);
							}

							@Override
							public void onError(String errorCode) {
								Log.i("TAG",
										"pay is fail ~ errorCode : " + errorCode);
								// The error code is passed on with a "fail:" prefix, so a code "x"
								// reaches the listener as "fail:x".
								Constants.userPayListener.onError("fail:"+ errorCode);
							}

							@Override
							public void onCancel() {
								Log.i("TAG", "user click cancel button");
								Constants.userPayListener.onCancel();
							}
						});
			}
		});
		
		tw_pay_google_yk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RkPayInfo payinfo = new RkPayInfo();
				payinfo.setProject(AppConfig.serverId);
				payinfo.setPaytype(1);
				RKPlatformManager.getInstance().rkPay(act,payinfo,
						new IDispatcherCallback() {
							@Override
							public void onFinished(String result) {
								Log.i("TAG", "pay is success ~ result : "
										+ result);
								Constants.userPayListener.onFinished(result);
							}

							@Override
							public void onError(String errorCode) {
								Log.i("TAG",
										"pay is fail ~ errorCode : " + errorCode);
								// This handler reports the plain string "fail" to the listener,
								// without the error code.
								Constants.userPayListener.onError("fail");
							}

							@Override
							public void onCancel() {
								Log.i("TAG", "user click cancel button");
								Constants.userPayListener.onCancel();
							}
						});
			}
		});
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered, so the two calls must stay matched.
		unregisterReceiver(closePayReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	private BroadcastReceiver closePayReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Closing uses the context handed to the receiver, cast to Activity, rather than
			// calling this activity's finish().
			if (intent.getAction().equals("closeClassifyAct")) {
				((Activity)context).finish();
			}
		}
	};
}
