/*
 * Shows a web page in a WebView, using the URL that RkUtil.getStrMetaData returns for the key
 * "FbVermiclUrl". onCreate inflates the layout, binds the views, starts the load and then wires
 * the listeners. The progress bar is hidden and the WebView made visible whenever a page finishes
 * loading. Both the back icon and the hardware back key step back through the WebView history, and
 * close the activity only when there is nothing to go back to; the close icon always finishes.
 */
package com.valtaren.platform.android.apis;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.RkUtil;

@SuppressLint("SetJavaScriptEnabled")
public class TWRKFBWebViewActivity extends BaseActivity implements ViewTreeObserver.OnScrollChangedListener{
	private static final String TAG = TWRKFBWebViewActivity.class.getSimpleName();
	private Activity act;
	// 关闭按钮、返回按钮
	private ImageView tw_fbview_close, valtaren_comback_iv;
	private WebView wv;
	private View view;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		view = LayoutInflater.from(this).inflate(FindViewByIdUtils.getLayout(
				this, "valtaren_facebook_webview_tw"), null);
		setContentView(view);
		initView();
		// Must come after initView, because it uses wv and progressBar, which initView assigns.
		facebookWebView();
		initData();
	}

	private void initView() { //设置各个组件的方法
		// 界面可用对象
		tw_fbview_close = (ImageView) view.findViewById(FindViewByIdUtils.getId(
				act, "tw_fbview_close"));
		valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils
				.getId(act, "valtaren_comback_iv"));
		wv = (WebView) view.findViewById(FindViewByIdUtils.getId(act,
				"tw_facebook_web"));
		progressBar = (ProgressBar)view.findViewById(FindViewByIdUtils.getId(act, "progressBar"));
	}

	private void initData() { //设置监听事件的方法
		//返回按钮监听
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//叉叉按钮
		tw_fbview_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 回退按钮监听
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv.canGoBack())
					wv.goBack();
				else
					finish();
			}
		});
	}

	// 初始化webview
	// webView:与客户端有一定的交互
	private View facebookWebView() { //加载fb网站的方法
		String fbfsurl = RkUtil.getStrMetaData(act, "FbVermiclUrl");
		Log.i(TAG, "facebook getResponse url = " + fbfsurl);
		wv.loadUrl(fbfsurl);
		// 设置WebViewClient类
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The default implementation returns false, so the WebView itself loads the link
				// instead of handing it to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}

			// 页面加载完成后隐藏进度条并显示网页
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				MyLog.v(TAG, "xxoo : onPageFinished");
				// Runs after every finished page, so later navigations just set an already hidden
				// bar to GONE again.
				progressBar.setVisibility(View.GONE);
				wv.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				MyLog.v(TAG, "xxoo : onPageStarted");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				MyLog.v(TAG, "xxoo : onReceivedError");
			}
		});
		WebSettings websetting = wv.getSettings();
		// JavaScript is enabled; the @SuppressLint on the class silences the lint warning this
		// call triggers.
		websetting.setJavaScriptEnabled(true);
		websetting.setBuiltInZoomControls(true);
		websetting.setSupportZoom(true);
		// LOAD_NO_CACHE makes every load fetch from the network instead of using cached copies.
		websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭webview中缓存
		return wv;
	}

	// 设置回退
	// 覆写Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the activity stays open while there is history.
		// Otherwise default handling applies, which closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) { //是否按下返回键，是否可以返回上一步
			wv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScrollChanged() {
		// Only logs; no other scroll handling happens here.
		MyLog.v(TAG,"ss......");		
	}
	
}
