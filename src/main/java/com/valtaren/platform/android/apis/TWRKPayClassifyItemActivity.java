/*
 * Payment-details screen for a chosen payment category: it shows the account and server, loads the
 * category's sub-types from the server, and sends the user on to payment. onCreate reads the
 * category index, the month-card flag, payinfo and the card flag from the intent, then starts a
 * background POST whose reply the handler turns into sonlist. The sub-type button opens
 * TWRKPayClassifySonActivity with sonlist. The index it returns is stored in payType2 by
 * onActivityResult. The pass button uses payType1 and payType2 to open either a payment web page
 * or the shop item screen. A "closeClassifyAct" broadcast resets payType2 and closes the screen.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.pay.RkPayInfo;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.RkUtil;
import com.valtaren.platform.android.utils.ToastUtils;
import com.valtaren.platform.android.utils.UriHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TWRKPayClassifyItemActivity extends BaseActivity {

	private static final String TAG = TWRKPayClassifyItemActivity.class
			.getSimpleName();
	private Activity act;
	private View view;
	private ImageView valtaren_comback_iv;
	private Button tw_pay_classify_item_pass;
	private Button tw_pay_classifyitem_type;
	private Button tw_pay_classify_type;
	private TextView tw_pay_classify_uname;
	private TextView tw_pay_classify_gameser;
	private TextView yk_title;
	private RelativeLayout tw_pay_isyk;
	private String result;
	private ProgressDialog dlg;
	private List<NameValuePair> params;
	private String payclassifytype;
	/**
	 * "no" is a sentinel for no selection; onResume overwrites the sub-type button text only when
	 * the value differs. Static, so all instances share it.
	 */
	private static String pay_list_item = "no"; // 支付列表中中值
	/**
	 * Filled from the server reply in server order; payType2 is an index into this list.
	 */
	private List<String> sonlist = new ArrayList<String>();
	private RkPayInfo payinfo;
	/**
	 * Category index from the caller's "ptype1" extra, default 0; it is sent as plistindex and
	 * passed on into the payment request.
	 */
	private int payType1;
	/**
	 * Index into sonlist picked in the sub-type picker; 0 means the first entry, which is also
	 * what initData shows by default.
	 */
	private int payType2;
	private boolean isMonthCard;
	private int paytype;
	private String is_card ;
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * update views; what 100 is the only message acted on.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Dismissed before the reply is checked, so the dialog closes even when the reply
				// is null or unparseable.
				dlg.dismiss();
				String result = (String) msg.obj;
				// A null or empty reply skips initData, leaving sonlist empty and the button with
				// its layout text.
				if (result != null && !result.equals("")) {
					try {
						JSONObject json = new JSONObject(result);
						String rc = json.getString("rc");
						// rc is compared as a string; a non-"0" rc still reaches initData, which
						// changes nothing while sonlist is empty.
						if ("0".equals(rc)) {
							JSONArray content = json.getJSONArray("content");
							for (int i = 0; i < content.length(); i++) {
								// Entry i here is the item shown at picker position i, so a
								// returned position indexes straight back into this list.
								sonlist.add(content.getString(i));
							}
						}
						initData();
					} catch (Exception e) {
						ToastUtils.showToastCenter(act, FindViewByIdUtils.getString(act, "reqserverror"));
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		view = LayoutInflater.from(this).inflate(
				FindViewByIdUtils.getLayout(this, "valtaren_pay_classity_item_tw"),
				null);
		setContentView(view);
		Intent intent = getIntent();
		payType1 = getIntent().getIntExtra("ptype1", 0);
		isMonthCard = intent.getBooleanExtra("is_month_card", false);
		// The payinfo extra must be present, since getPaytype is called on it right away.
		payinfo = (RkPayInfo) getIntent().getSerializableExtra("payinfo");
		payclassifytype = getIntent().getStringExtra("pay_big_list_item");
		paytype = payinfo.getPaytype();
		is_card = getIntent().getStringExtra("is_card");
		// Copied into a shared static so that code outside this activity sees the same card flag.
		Constants.is_card = is_card;
		// The request starts before the views are bound. The reply can still be handled safely,
		// because the handler's message runs on the main thread only after onCreate returns.
		initList();
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction("closeClassifyAct");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(closeItemReceiver, filter);
	}

	private void initView() {

		valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils
				.getId(act, "valtaren_comback_iv"));
		tw_pay_classify_item_pass = (Button) view
				.findViewById(FindViewByIdUtils.getId(act,
						"tw_pay_classify_item_pass"));
		tw_pay_classify_type = (Button) view.findViewById(FindViewByIdUtils
				.getId(act, "tw_pay_classify_type"));
		tw_pay_classifyitem_type = (Button) view
				.findViewById(FindViewByIdUtils.getId(act,
						"tw_pay_classifyitem_type"));
		tw_pay_classify_uname = (TextView) view
				.findViewById(FindViewByIdUtils.getId(act,
						"tw_pay_classify_uname"));
		tw_pay_classify_gameser = (TextView) view
				.findViewById(FindViewByIdUtils.getId(act,
						"tw_pay_classify_gameser"));
		yk_title = (TextView) view.findViewById(FindViewByIdUtils.getId(act,
				"yk_title"));
		tw_pay_isyk = (RelativeLayout) view.findViewById(FindViewByIdUtils
				.getId(act, "tw_pay_isyk"));
		tw_pay_classify_uname.setText(CurrentUserData.currentUserData
				.getAccount());
		tw_pay_classify_gameser.setText(AppConfig.serverName);
		// 月卡时显示月卡标题
		if (isMonthCard) {
			yk_title.setText(FindViewByIdUtils.getString(act, "tw_pay_yk"));
			tw_pay_isyk.setVisibility(View.VISIBLE);
		}

		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    finish();
				
			}
		});

		// 子类跳转
		tw_pay_classifyitem_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(act, TWRKPayClassifySonActivity.class);
				// The cast holds because sonlist is created as an ArrayList and is only ever
				// appended to.
				intent.putStringArrayListExtra("sontype",
						(ArrayList<String>) sonlist);
				intent.putExtra("isMonthCard", isMonthCard);
				// Request code 0; onActivityResult does not check it and treats any RESULT_OK as a
				// sub-type pick.
				startActivityForResult(intent, 0);
			}
		});

		tw_pay_classify_item_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The month-card purchase passes fixed arguments and the true flag to
				// getNormalPayUrl, and WebViewActivity also receives isMonthCard.
				if (isMonthCard) {
					String lid = AppConfig.serverId;
					String channelCustom = "0";
					// The channel is re-read into the shared AppConfig.channel before each URL is
					// built.
					AppConfig.channel = RkUtil.getStrMetaData(act,
							"VALTAREN_CHANNEL");
					
					RequestParams req = UriHelper.getNormalPayUrl("300", AppConfig.MonthCardName, "0",
							lid, AppConfig.channel, "", channelCustom, String.valueOf(payType1),String.valueOf(payType2),true);
					// RequestParams' string form is its URL-encoded query, which is appended after
					// "?".
					String url = HttpConstants.twPayWebViewUrl+"?"+req;
					Intent intent = new Intent(act, WebViewActivity.class);
					intent.putExtra("gashmemberurl", url);
					intent.putExtra("isMonthCard", isMonthCard);
					act.startActivity(intent);
				} else {

					String lid = AppConfig.serverId;

					// Only a card flag equal to this literal goes to the payment web page with the
					// game id, server and uid. Every other value opens the shop item screen with
					// both indexes.
					if("點數卡".equals(is_card)){
						AppConfig.channel = RkUtil.getStrMetaData(act,
								"VALTAREN_CHANNEL");
						RequestParams req = UriHelper.getNormalPayUrl(AppConfig.gameid,
								lid, CurrentUserData.currentUserData.getUid(),
								"0", AppConfig.channel, "", "0", String.valueOf(payType1),String.valueOf(payType2),false);
						String url = HttpConstants.twPayWebViewUrl+"?"+req;
						Intent intent = new Intent(act, WebViewActivity.class);
						intent.putExtra("gashmemberurl", url);
						act.startActivity(intent);
					}else{
					    Intent intent =new Intent(TWRKPayClassifyItemActivity.this,TWRKPayShopItemActivity.class);
                        intent.putExtra("ptype1", payType1);
                        intent.putExtra("ptype2", payType2);
                        startActivity(intent);
					}
				}
			}
		});

	}

	private void initData() {
		// Guards against an empty list after a failed request or a non-"0" rc.
		if (sonlist.size() >= 1) {
			tw_pay_classifyitem_type.setText(sonlist.get(0));
		}
	}

	private void initList() {
		params = new ArrayList<NameValuePair>();
		// The body carries the list type, the category index from payType1, ptype, and the
		// month-card flag as "1" or "0".
		params.add(new BasicNameValuePair("plisttype", "1"));
		params.add(new BasicNameValuePair("plistindex", String.valueOf(payType1)));
		params.add(new BasicNameValuePair("ptype", "1"));
		params.add(new BasicNameValuePair("ismonthcard", isMonthCard?"1":"0"));
		// An indeterminate, cancelable dialog. Cancelling it does not stop the thread, so the
		// reply is still processed when it arrives.
		dlg = ProgressDialog.show(this, null, "支付子類加載中...", true, true);
		// HttpTool.post runs on a plain thread and hands its result back through the handler,
		// since views may only be touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				result = HttpTool.post(HttpConstants.twPayBigUrl, params);
				Message msg = new Message();
				msg.what = 100;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Resets the sub-type choice and finishes; the cast relies on the receiver being registered on
	 * this activity in onCreate.
	 */
	private BroadcastReceiver closeItemReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("closeClassifyAct")) {
				if (payType2 != 0) {
					payType2 = 0;
				}
				((Activity) context).finish();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the category label each time the screen returns to the front.
		tw_pay_classify_type.setText(payclassifytype);
		if (!"no".equals(pay_list_item)) {
			tw_pay_classifyitem_type.setText(pay_list_item);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeItemReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		tw_pay_classify_type.setText(payclassifytype);
		tw_pay_classify_uname.setText(CurrentUserData.currentUserData
				.getAccount());
		if (resultCode == RESULT_OK) {
		    // RESULT_OK carries the picked position under "result"; anything else, such as the
		    // picker's back icon, resets to 0, the first entry.
		    payType2 = data.getExtras().getInt("result");
		} else {
		    payType2 = 0;
		}
		if (sonlist.size() > 0) {
			// Picking row 2, for example, sets payType2 to 2, shows sonlist.get(2), and later
			// sends 2 as the second pay type.
			tw_pay_classifyitem_type.setText(sonlist.get(payType2));
		}
	}

}
