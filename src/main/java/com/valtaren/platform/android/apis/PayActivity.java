/*
 * Loads the list of payment categories from the server on a background thread, lets the user pick
 * one on a child screen, and then opens the item screen for the chosen category. onCreate reads
 * the month-card flag and pay info from the launching intent. initData posts the request, and the
 * handler copies the returned categories into list on the main thread; initView wires the buttons.
 * The chosen index is kept in the static payType1, which onActivityResult sets and which is reset
 * to 0 on create, on back and on the "closeClassifyAct" broadcast. That broadcast also finishes
 * the screen; its receiver is registered in onCreate and unregistered in onDestroy.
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

import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.pay.RkPayInfo;
import com.valtaren.platform.android.utils.AppConfig;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {
    private static final String TAG = PayActivity.class.getSimpleName();
    private Activity act;
    private TextView textviewPayType;
    private TextView tw_pay_classify_gameser;
    private TextView tw_pay_classify_uname;
    private TextView tw_points_card;
    private ImageView valtaren_comback_iv;
    private RelativeLayout tw_pay_isyk;
    private Button tw_pay_gash;
    private Button tw_valtaren_pay_bigclassify_pass;
    private List<NameValuePair> params;
    private List<String> list = new ArrayList<String>();
    private ProgressDialog dlg;
    private String result;
    private View view;
    /**
     * Index into list of the chosen category; it is static, so every instance of this screen
     * shares it, and it defaults to the first category.
     */
    private static int payType1 = 0;
    private TextView bigtypetitle;
    private RkPayInfo payinfo;
    private boolean isMonthCard;
    private String is_card;
    private String is_month_card;

    /**
     * Created with the no-argument constructor while the activity is being built, so it handles
     * messages on the main thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    dlg.dismiss();
                    String result = (String) msg.obj;
                    // When the request fails and the result is null or empty, the dialog still
                    // closes but list stays empty, so the next button does nothing.
                    if (result != null && !result.equals("")) {// 服务器连接成功
                        try {
                            JSONObject json = new JSONObject(result);
                            String rc = json.getString("rc");
                            // Only rc "0" fills the list. For example,
                            // {"rc":"0","content":["A","B"]} gives list [A, B]; any other rc still
                            // reaches initList with an empty list.
                            if ("0".equals(rc)) {
                                JSONArray content = json.getJSONArray("content");
                                for (int i = 0; i < content.length(); i++) {
                                    list.add(content.getString(i));
                                }
                            }
                            initList();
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

    /*
     * 收到關閉廣播時關閉本頁
     */
    private BroadcastReceiver closePayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("closeClassifyAct")) {
                // Resets the shared selection so the next instance starts at the first category.
                payType1 = 0;
                ((Activity) context).finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;
        payType1 = 0;
        view = LayoutInflater.from(this).inflate(FindViewByIdUtils.getLayout(this, "valtaren_pay_bigclassify_tw"), null);
        MyLog.v(TAG, "view==" + view);

        setContentView(view);
        // Read before initData because the request's ismonthcard parameter depends on it.
        isMonthCard = getIntent().getBooleanExtra("is_month_card", false);
        payinfo = (RkPayInfo) getIntent().getSerializableExtra("payinfo");

        // The response can only be handled after onCreate returns, so initView has already bound
        // the views that initList uses.
        initData();

        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("closeClassifyAct");
        registerReceiver(closePayReceiver, filter);
    }

    private void initView() {

        // Uses the same id as bigtypetitle, so both fields point to one TextView. In month-card
        // mode it first shows serverId and may then be overwritten by initList.
        textviewPayType = (TextView) view.findViewById(FindViewByIdUtils.getId(act, "bigtypetitle"));
        tw_pay_classify_gameser = (TextView) view.findViewById(FindViewByIdUtils.getId(act, "tw_pay_classify_gameser"));
        tw_pay_classify_uname = (TextView) view.findViewById(FindViewByIdUtils.getId(act, "tw_pay_classify_uname"));
        valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils.getId(act, "valtaren_comback_iv"));
        tw_pay_gash = (Button) view.findViewById(FindViewByIdUtils.getId(act, "tw_pay_gash"));
        tw_pay_isyk = (RelativeLayout) view.findViewById(FindViewByIdUtils.getId(act, "tw_pay_isyk"));
        tw_valtaren_pay_bigclassify_pass = (Button) view.findViewById(FindViewByIdUtils.getId(act,
                "tw_valtaren_pay_bigclassify_pass"));
        tw_points_card = (TextView) view.findViewById(FindViewByIdUtils.getId(act, "tw_points_card"));

        bigtypetitle = (TextView) view.findViewById(FindViewByIdUtils.getId(act, "bigtypetitle"));

        tw_pay_classify_gameser.setText(AppConfig.serverName);
        tw_pay_classify_uname.setText(CurrentUserData.currentUserData.getAccount());
        if (isMonthCard) {// 月卡

            bigtypetitle.setText(AppConfig.serverId);
            tw_pay_isyk.setVisibility(View.VISIBLE);

        }

        valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                payType1 = 0;
                finish();

            }
        });

        tw_pay_gash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(PayActivity.this, TWRKPayBigClassifySonActivity.class);
                // The cast holds because list is created as an ArrayList.
                intent.putStringArrayListExtra("bigtype", (ArrayList<String>) list);
                intent.putExtra("isMonthCard", isMonthCard);
                // The child's chosen index comes back in onActivityResult, which does not check
                // this request code.
                startActivityForResult(intent, 1);// requestCode=1

            }
        });

        tw_valtaren_pay_bigclassify_pass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Without this guard, list.get(payType1) would throw before the categories have
                // loaded.
                if (list.isEmpty()) {// 支付大類未加載
                    return;
                }
                Intent intent=new Intent(PayActivity.this,TWRKPayClassifyItemActivity.class);

                // The same category label is sent under two keys, together with its index.
                is_card=list.get(payType1);
                intent.putExtra("pay_big_list_item", is_card);
                intent.putExtra("is_card", is_card);
                intent.putExtra("ptype1", payType1);// int
                intent.putExtra("is_month_card", isMonthCard);// boolean
                intent.putExtra("payinfo", payinfo);

                startActivity(intent);
            }
        });

    }

    private void initList() {
        // Changes the title only when at least one category loaded and the screen is in month-card
        // mode.
        if (list.size() >= 1 && isMonthCard) {
            textviewPayType.setText(FindViewByIdUtils.getString(act, "tw_pay_yk"));
        }

    }

    private void initData() {


        params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("plisttype", "0"));
        // For example, a month-card launch sends ismonthcard=1 and a normal launch sends 0.
        params.add(new BasicNameValuePair("ismonthcard", isMonthCard ? "1" : "0"));

        // Indeterminate and cancelable; the handler dismisses it when the response message
        // arrives.
        dlg = ProgressDialog.show(PayActivity.this, null, "支付大類加載中...", true, true);

        new Thread() {

            public void run() {
                // A blocking call, so it runs off the main thread; its result goes to the handler
                // as message 100.
                result = HttpTool.post(HttpConstants.twPayBigUrl, params);

                Message msg = new Message();
                msg.what = 100;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();
    }

    protected void onResume() {
        super.onResume();

        isMonthCard = getIntent().getBooleanExtra("is_month_card", false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closePayReceiver);
        // Drops a pending message 100 so the handler does not update views after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        dlg.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // RESULT_OK takes the picked index from the "result" extra; any other result resets it to
        // 0. For example, a returned 2 shows list.get(2) on the choose button.
        if (resultCode == RESULT_OK) {
            payType1 = data.getExtras().getInt("result");

        } else {
            payType1 = 0;
        }

        // Skips the update while the categories are not loaded, so get cannot run on an empty
        // list.
        if (list.size() > 0) {
            tw_pay_gash.setText(list.get(payType1));
            is_card = list.get(payType1);

            // 點數卡與會員轉點時顯示點數卡提示
            if ("點數卡".equals(list.get(payType1)) || "會員轉點".equals(list.get(payType1))) {
                // Shown only for the "點數卡" and "會員轉點" categories and hidden for all others.
                tw_points_card.setVisibility(View.VISIBLE);
            } else {
                tw_points_card.setVisibility(View.GONE);
            }
        }

    }

}
