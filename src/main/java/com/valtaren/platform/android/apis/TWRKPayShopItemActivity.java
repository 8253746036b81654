/*
 * Loads the exchangeable products for the pay types chosen earlier and opens a payment web page
 * for the one tapped. initList reads "ptype1" and "ptype2", posts uid, game id, server id and both
 * types to twPayShopUrl on a background thread, and hands the raw response to handler as message
 * 100. The handler parses the products into list and calls initData, which rebuilds the adapter. A
 * tap builds the pay URL from that product and starts WebViewActivity with it. closeShopReceiver
 * lets a "closeClassifyItemAct" broadcast finish this screen.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.RkUtil;
import com.valtaren.platform.android.utils.ToastUtils;
import com.valtaren.platform.android.utils.UriHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品兌換列表
 */
public class TWRKPayShopItemActivity extends BaseActivity{
	private static final String TAG = TWRKPayShopItemActivity.class.getSimpleName();
	private Activity act;
	private View view;

	private ListView pay_classify_list_lv;	
	private ImageView valtaren_comback_iv;
	
	//商品兌換
	private TextView shoplist; //商品兌換列表
	
	/**
	 * Filled only by the handler; the adapter that initData builds reads this same list and shows
	 * each entry through ProductInfo.toString.
	 */
	private List<ProductInfo> list =new ArrayList<ProductInfo>();
	private ProgressDialog dlg;
	private int payType1;
	private int payType2;
	private List<NameValuePair> params;
	private String result;
	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and handleMessage may touch the views and list.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// The dialog is dismissed before parsing, so it closes on success and on a parse
				// failure alike; a null or empty response shows nothing further.
				dlg.dismiss();
				String result = (String) msg.obj;
				Log.i("zhongerbing", "支付请求返回result="+result);
				try {
					if (result !=null && !result.equals("")) {
						JSONObject json = new JSONObject(result);
						String rc=json.getString("rc");
						// Only rc "0" adds products; any other rc still reaches initData and
						// leaves the list as it was. Each element needs "amount", "pdesc" and
						// "pid" strings; a missing key throws JSONException, which the catch turns
						// into the server-error toast.
						if ("0".equals(rc)) {
							JSONArray content = json.getJSONArray("content");
							for (int i = 0; i < content.length(); i++) {
								ProductInfo productinfo = new ProductInfo();
								productinfo.setAmount(content.getJSONObject(i).getString("amount"));
								productinfo.setName(content.getJSONObject(i).getString("pdesc"));
								productinfo.setPid(content.getJSONObject(i).getString("pid"));
								list.add(productinfo);
							}
						}
						// Each call creates a new adapter over the same list, replacing the one
						// set by onResume.
						initData();
					}
				} catch (Exception e) {
					ToastUtils.showToastCenter(act, FindViewByIdUtils.getString(act, "reqserverror"));
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		view = LayoutInflater.from(this).inflate(FindViewByIdUtils.getLayout(this, "valtaren_pay_classity_item_list_tw"), null);
		setContentView(view);
		initList();
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("closeClassifyItemAct");
		registerReceiver(closeShopReceiver, intentFilter);
	}
	private void initView() {
		valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils.getId(act, "valtaren_comback_iv"));
		pay_classify_list_lv= (ListView) view.findViewById(FindViewByIdUtils.getId(act, "pay_classify_list_lv"));
	}
	
	private void initData() {
		// Rows use the "simple_list_item_tw" layout; ArrayAdapter puts each item's toString, the
		// product name, into the row's text view.
		ArrayAdapter<ProductInfo> adapter=new ArrayAdapter<ProductInfo>(act, FindViewByIdUtils.getLayout(act, "simple_list_item_tw"), list);
		pay_classify_list_lv.setAdapter(adapter);
		pay_classify_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.v(TAG, "支付子类的值:"+list.get(position));
				AppConfig.channel = RkUtil.getStrMetaData(act,"VALTAREN_CHANNEL");
				ProductInfo productInfo = list.get(position);
				String pAmount  = productInfo.getAmount();
				String pName 	= productInfo.getName();
				String pid 	= productInfo.getPid();
				String sid = AppConfig.serverId;
				// The name and pid are each passed twice, and "0" is a fixed argument; payType1
				// and payType2 come from the launch extras.
				RequestParams requestParams = UriHelper.getNormalPayUrl(pAmount, pName, pid, pName, pid, sid, "0", String.valueOf(payType1), String.valueOf(payType2));
				// The string form of RequestParams is appended after "?" to make the full URL that
				// WebViewActivity receives as "gashmemberurl".
				String gashmemberUrl = HttpConstants.twPayWebViewUrl+"?"+requestParams;
				Intent intent = new Intent(act, WebViewActivity.class);
				intent.putExtra("gashmemberurl", gashmemberUrl);
				act.startActivity(intent);
			}
		});
		
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType2 = 0;
				finish();
			}
		});
	}
	private void initList() {
		payType1 = getIntent().getIntExtra("ptype1", 0);
		payType2 = getIntent().getIntExtra("ptype2", 0);
		// 參數須用list記錄
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", CurrentUserData.currentUserData.getUid()));
		params.add(new BasicNameValuePair("gid", AppConfig.gameid));
		params.add(new BasicNameValuePair("sid", AppConfig.serverId));
		params.add(new BasicNameValuePair("ptype1", String.valueOf(payType1)));
		params.add(new BasicNameValuePair("ptype2", String.valueOf(payType2)));
		// Cancelable is true, so the user may dismiss the dialog while the request is still
		// running; the handler still calls dismiss when the response arrives.
		dlg = ProgressDialog.show(this, null, "商品兌換列表加載中...", true, true);
		new Thread(){
			public void run() {
				// HttpTool.post blocks, hence the worker thread; the result goes back through
				// handler because views may only be changed on the main thread.
				result = HttpTool.post(HttpConstants.twPayShopUrl, params);
				Message msg = new Message();
				msg.what = 100;
				msg.obj = result;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeShopReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs right after onCreate, before the request returns, so this first pass binds
		// the still-empty list and sets the listeners; the handler's later call rebinds it with
		// the loaded products.
		initData();
	}
	
	public class ProductInfo {
        private String pid;
        private String amount;
        private String name; 

		public String getPid() {
			return pid;
		}

		public void setPid(String pid) {
			this.pid = pid;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		//重写父类方法,返回商品名称
		public String toString() {  
		    return name;  
		}  
    } 
	
	private BroadcastReceiver closeShopReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("closeClassifyItemAct")) {
				((Activity)context).finish();
			}
		}
	};
}
