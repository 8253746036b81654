/*
 * Hosts a web page loaded from the "gashmemberurl" extra and turns its pay-result navigations into
 * calls on the shared AppConfig.PayCallback. On create it reads the "isMonthCard" and "act" extras
 * to choose the title, then moves the pay callback registered under Constants.paycallbackId into
 * AppConfig.PayCallback. Each URL the page navigates to is checked for "pay/success": rc=0 reports
 * the oid as finished, any other result reports the decoded error, and the screen closes. The back
 * icon reports a cancel unless the page was opened in "act" mode, and the hardware back key steps
 * back through page history first.
 */
package com.valtaren.platform.android.apis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.platform.android.ActivityCallbackManager;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.ToastUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

	private final static String TAG = WebViewActivity.class.getSimpleName();
	private View view;
	private Activity act;
	private WebView tw_valtaren_paywv;
	private ImageView valtaren_comback_iv;
	private TextView title;
	private String wocact;
	private boolean isMonthCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		view = LayoutInflater.from(this).inflate(
				FindViewByIdUtils.getLayout(this, "valtaren_pay_webview_tw"),
				null);
		setContentView(view);
		isMonthCard = getIntent().getBooleanExtra("isMonthCard", false);
		initView();
		initData();
	}

	private void initView() {
		valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils
				.getId(act, "valtaren_comback_iv"));
		tw_valtaren_paywv = (WebView) view.findViewById(FindViewByIdUtils.getId(
				act, "tw_valtaren_paywv"));
		title = (TextView) findViewById(FindViewByIdUtils.getId(act, "title"));
		wocact = getIntent().getStringExtra("act");
		if ("act".equals(wocact)) {
			title.setText(FindViewByIdUtils.getString(act, "tw_manager_act"));
		}
		// When both the "act" extra and the month-card flag apply, the month-card title wins
		// because it is set last.
		if (isMonthCard) {
			title.setText(FindViewByIdUtils.getString(act, "tw_pay_yk"));
		}
		setPayCallback();
	}

	/**
	 * Removes the callback from ActivityCallbackManager as it installs it; if none is registered,
	 * AppConfig.PayCallback keeps whatever value it already had.
	 */
	private void setPayCallback() {
		boolean isExist = ActivityCallbackManager
				.isCallbackExist(Constants.paycallbackId);
		if (isExist) {
			AppConfig.PayCallback = ActivityCallbackManager
					.removeCallback(Constants.paycallbackId);
		}
	}

	private void initData() {
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In "act" mode, closing only resets the title and skips the pay callback;
				// otherwise it shows a failure toast and calls onCancel before finishing.
				if ("act".equals(wocact)) {
					title.setText(FindViewByIdUtils.getString(act,
							"tw_manager_act"));
				} else {
					ToastUtils.showToast("儲值失敗", act, 1);
					AppConfig.PayCallback.onCancel();
				}
				finish();
			}
		});
		String gashmemberurl = getIntent()
				.getStringExtra("gashmemberurl");
		MyLog.v(TAG, "http-gashmemberurl" + gashmemberurl);
		tw_valtaren_paywv.loadUrl(gashmemberurl);
		tw_valtaren_paywv.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "client url = " + url);
				// Any URL containing "pay/success" ends the flow, and whether it also contains
				// "rc=0" decides between success and error.
				if (url.contains("pay/success")) {
					if (url.contains("rc=0")) {
						Log.i(TAG, "client pay is ok ! ");
						ToastUtils.showToast("儲值成功", act, 1);
						// The query is split on '&', '=' and '|' and read as alternating keys and
						// values. Example: "…/pay/success?oid=A1&rc=0" gives [oid, A1, rc, 0], so
						// oid is "A1".
						String[] kvs = url.substring(url.indexOf("?") + 1)
								.split("[&|=]");
						Map<String, String> kvMap = new HashMap<String, String>();
						for (int i = 0; i < kvs.length; i = i + 2) {
							kvMap.put(kvs[i], kvs[i + 1]);
						}
						String oid = kvMap.get("oid");
						Log.i("xiaozhushou", "oid=" + oid);
						AppConfig.PayCallback.onFinished(oid);
						finish();
					} else {
						// Takes the text between "e=" and "&rc=" and URL-decodes it. Example:
						// "?e=Card%20declined&rc=2" gives "Card declined", which is reported as
						// "fail:Card declined".
						String errorcode = url.substring(
								url.indexOf("e=") + 2, url.indexOf("&rc="));
						String urlString = URLDecoder.decode(errorcode);
						AppConfig.PayCallback.onError("fail:" + urlString);
						ToastUtils.showToast(urlString, act, 1);
						Log.i(TAG, "client pay is fail! ");
						finish();
					}
					// Both result paths also broadcast these two close actions and finish the
					// activity.
					sendBroadcast(new Intent("closeClassifyAct"));
					sendBroadcast(new Intent("closeClassifyItemAct"));
					act.finish();
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		WebSettings webSettings = tw_valtaren_paywv.getSettings();
		// JavaScript is enabled for the pay page, and LOAD_NO_CACHE makes every load skip the
		// cache and fetch from the network.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		// 设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	/**
	 * 当点击back按键的时候webview返回到上一次载入的页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (tw_valtaren_paywv.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			tw_valtaren_paywv.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
