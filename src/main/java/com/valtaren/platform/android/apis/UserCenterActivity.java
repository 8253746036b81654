/*
 * Shows the user-center menu, a screen of buttons that each open another screen, with the pay and
 * activity buttons shown or removed by flags in AppConfig. On create it inflates the layout,
 * starts a background POST for an activity URL, binds the views and then wires the click handlers.
 * The POST result comes back to the main thread through the handler, which stores the returned
 * content in a field and in HttpConstants.twWocUrl when rc is "0". While resumed it listens for
 * the shared close broadcast, and on destroy it unregisters and passes the activity to the
 * application's createView.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.valtaren.exception.ExceptionApplacation;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 个人中心activity
 */
public class UserCenterActivity extends BaseActivity {
	private static final String TAG = "TWRKUserCenterActivity";
	private Activity act;
	private View view;

	private Button account_info;
	private Button pay_info;
	private Button act_info;
	private Button kefu_info;
	private ImageView valtaren_close_btn;
	private Button fb_info;

	/**
	 * Request body for the activity-URL POST; it is created empty and nothing is added, so the
	 * request carries no parameters.
	 */
	private List<NameValuePair> params;
	/**
	 * Raw response written by the worker thread; the handler reads its own copy from the message
	 * instead of this field.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		view = inflater.inflate(
				ResourceUtils.getLayout("valtaren_manager_center_tw", this), null);
		setContentView(view);
		// Runs before the views are bound, which works because the handler only writes fields and
		// never touches views.
		loadActUrl();
		initView();
		initData();
	}

	/**
	 * Binds the widgets by resource name and sets act, which the click handlers and onDestroy use,
	 * so this must run before either.
	 */
	private void initView() {
		act = this;
		account_info = (Button) findViewById(FindViewByIdUtils.getId(act,
				"account_info"));
		fb_info = (Button) findViewById(FindViewByIdUtils.getId(act, "fb_info"));
		kefu_info = (Button) findViewById(FindViewByIdUtils.getId(act,
				"kefu_info"));
		act_info = (Button) findViewById(FindViewByIdUtils.getId(act,
				"act_info"));
		pay_info = (Button) findViewById(FindViewByIdUtils.getId(act,
				"pay_info"));
		valtaren_close_btn = (ImageView) findViewById(FindViewByIdUtils.getId(act,
				"valtaren_close_btn"));
		// A flag of exactly 1 shows the button; any other value sets it GONE, so it takes no space
		// in the layout.
		if (AppConfig.ishelpershow == 1) {
			pay_info.setVisibility(View.VISIBLE);
		} else {
			pay_info.setVisibility(View.GONE);
		}
		if (AppConfig.ishelpershowact == 1) {
			act_info.setVisibility(View.VISIBLE);
		} else {
			act_info.setVisibility(View.GONE);
		}
	}

	private void loadActUrl() {
		params = new ArrayList<NameValuePair>();
		// The network call runs off the main thread, and its result is posted back with what = 100
		// so the handler parses it on the UI thread.
		new Thread() {
			@Override
			public void run() {
				result = HttpTool.post(HttpConstants.twActUrl, params);
				Message msg = new Message();
				msg.what = 100;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 100 is acted on; any other message is ignored.
			switch (msg.what) {
			case 100:
				String result = (String) msg.obj;
				// Null or empty bodies are skipped. A body that is not JSON, or lacks rc or
				// content, throws and is only printed, leaving the previous URL in place. Example:
				// {"rc":"0","content":"u"} sets both targets to "u".
				if (result != null && !result.equals("")) {
					try {
						JSONObject json = new JSONObject(result);
						String rc = json.getString("rc");
						if ("0".equals(rc)) {
							twActResultUrl = json.getString("content");
							HttpConstants.twWocUrl = twActResultUrl;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Last activity URL returned with rc "0"; it stays null until such a reply arrives.
	 */
	private String twActResultUrl;

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.BROADCAST_ACT_CLOSE);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// The application context must be an ExceptionApplacation or the cast throws
		// ClassCastException; act is non-null here because initView set it during onCreate.
		this.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
		((ExceptionApplacation) act.getApplicationContext()).createView(act);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every screen registered for BROADCAST_ACT_CLOSE finishes when that action is sent,
			// so one broadcast closes them together.
			if (intent.getAction().equals(Constants.BROADCAST_ACT_CLOSE)) {
				((Activity) context).finish();
			}
		}
	};

	private void initData() {
		valtaren_close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		account_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UserCenterActivity.this, UserInfoActivity.class);
				startActivity(intent);
			}
		});
		act_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The URL goes in the "gashmemberurl" extra, and the "act" extra tells
				// WebViewActivity to use the activity title and to skip the pay-cancel callback
				// when closed.
				String url = AppConfig.hotActUrl;
				Intent intent = new Intent(act, WebViewActivity.class);
				intent.putExtra("gashmemberurl", url);
				intent.putExtra("act", "act");
				act.startActivity(intent);
			}
		});

		fb_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserCenterActivity.this,
						TWRKFBWebViewActivity.class);
				startActivity(intent);
			}
		});
		kefu_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserCenterActivity.this, TWRKGMActivity.class);
				startActivity(intent);
			}
		});
		pay_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(act, TWRKPayGoogleActivity.class);
				startActivity(intent);

			}
		});
	}
}
