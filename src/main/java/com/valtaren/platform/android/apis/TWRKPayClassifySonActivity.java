/*
 * Shows a list of payment sub-categories passed in by the caller and returns the user's pick.
 * onCreate inflates the layout and reads the "isMonthCard" and "sontype" extras; initView then
 * binds the views, and initData builds the list adapter and wires the clicks. Tapping a row sets
 * RESULT_OK with that row's index under "result" and finishes, so the caller, which starts this
 * screen for a result, maps the index back into its own list. The back button finishes without
 * setting a result.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 适用台湾版本
 *包月和虚拟币点击后的充值类别
 */
public class TWRKPayClassifySonActivity extends BaseActivity{
	private static final String TAG = TWRKPayClassifySonActivity.class.getSimpleName();
	
	private Activity act;
	private View view;
	private boolean isMonthCard;
	/**
	 * Replaced in onCreate by the "sontype" extra; initData calls size() on it, so that extra is
	 * required.
	 */
	private List<String> list=new ArrayList<String>();
	
	private TextView title; //标题
	private ImageView valtaren_comback_iv; //返回按钮
	private ListView pay_classify_list_lv;
	private String payclassifytype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		view = LayoutInflater.from(this).inflate(FindViewByIdUtils.getLayout(this, "valtaren_pay_classity_item_list_tw"), null);
		MyLog.v(TAG, "view=="+view);
		setContentView(view);
		isMonthCard = getIntent().getBooleanExtra("isMonthCard",false);
		list = getIntent().getStringArrayListExtra("sontype");
		initView();
		initData();
	}
	
	private void initView() {
		title=(TextView) findViewById(FindViewByIdUtils.getId(act, "title"));
		valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils.getId(act, "valtaren_comback_iv"));
		pay_classify_list_lv= (ListView) view.findViewById(FindViewByIdUtils.getId(act, "pay_classify_list_lv"));
		MyLog.v(TAG, "pay_classify_list_tv=="+pay_classify_list_lv);
		// Only the month-card case changes the title; otherwise the layout's own text stays.
		if (isMonthCard) {
			title.setText(FindViewByIdUtils.getString(act, "tw_pay_yk"));
		}
	}

	private void initData() {
		payclassifytype = (String) getIntent().getSerializableExtra("payclassifytype");
		MyLog.v(TAG, "list表中大类的支付方式："+payclassifytype);
		for (int i = 0; i < list.size(); i++) {
			MyLog.v(TAG, "listview==="+list.get(i));
		}
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(TWRKPayClassifySonActivity.this, android.R.layout.simple_list_item_1, list);
		pay_classify_list_lv.setAdapter(adapter);
		pay_classify_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MyLog.v(TAG, "支付子类的值:"
						+ list.get(position));
				Intent intent=new Intent();
				// The position is returned, not the label, so the order of "sontype" is what the
				// caller relies on to find the chosen entry.
				intent.putExtra("result", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
