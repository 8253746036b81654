/*
 * Shows the current account's uid, account name and type from the shared CurrentUserData, and
 * offers password reset or account binding depending on that type. onCreate inflates the layout
 * into a view, binds its widgets by resource name, sets button visibility, installs the view and
 * fills in the text, then wires the clicks. With no current user, visibility stays as the layout
 * defines it and both text fields show the status-hint string. While resumed it also listens for
 * the shared close broadcast.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;

/*
 * 账号详情页面
 */
public class UserInfoActivity extends BaseActivity {
	private final String TAG = UserInfoActivity.class.getSimpleName();
	private View view;

	private ImageView valtaren_comback_iv;

	private TextView tw_valtaren_uid;

	private TextView tw_valtaren_account;

	private TextView tw_valtaren_status;

	private TextView tw_valtaren_guest_hint;

	private Button tw_valtaren_bind;

	private Button tw_valtaren_reset_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = LayoutInflater.from(this).inflate(
				FindViewByIdUtils.getLayout(this, "valtaren_account_info_tw"),
				null);
		initView();
		initData();
	}

	/**
	 * Widgets are found through view rather than the activity, so the lookups work before
	 * setContentView installs that view.
	 */
	private void initView() {
		valtaren_comback_iv = (ImageView) view.findViewById(FindViewByIdUtils
				.getId(this, "valtaren_comback_iv"));
		tw_valtaren_uid = (TextView) view.findViewById(FindViewByIdUtils.getId(
				this, "tw_valtaren_uid"));
		tw_valtaren_account = (TextView) view.findViewById(FindViewByIdUtils.getId(
				this, "tw_valtaren_account"));
		tw_valtaren_status = (TextView) view.findViewById(FindViewByIdUtils.getId(
				this, "tw_valtaren_status"));
		tw_valtaren_guest_hint = (TextView) view.findViewById(FindViewByIdUtils
				.getId(this, "tw_valtaren_guest_hint"));
		tw_valtaren_bind = (Button) view.findViewById(FindViewByIdUtils.getId(
				this, "tw_valtaren_bind"));
		tw_valtaren_reset_pwd = (Button) view.findViewById(FindViewByIdUtils
				.getId(this, "tw_valtaren_reset_pwd"));
		checkUserType();
		setContentView(view);
		showUserInfo();
	}

	// "1" guest, "2" member account, "3" Facebook account
	private void checkUserType() {
		// With no current user, every widget keeps the visibility set in the layout.
		if (CurrentUserData.currentUserData == null) {
			return;
		}
		if ("1".equals(CurrentUserData.currentUserData.getType())) {
			this.tw_valtaren_guest_hint.setVisibility(View.VISIBLE);
			this.tw_valtaren_bind.setVisibility(View.VISIBLE);
			// INVISIBLE hides the reset button but keeps its space, unlike GONE.
			this.tw_valtaren_reset_pwd.setVisibility(View.INVISIBLE);
		} else if ("3".equals(CurrentUserData.currentUserData.getType())) {
			this.tw_valtaren_guest_hint.setVisibility(View.GONE);
			this.tw_valtaren_bind.setVisibility(View.GONE);
			this.tw_valtaren_reset_pwd.setVisibility(View.GONE);
		} else if ("2".equals(CurrentUserData.currentUserData.getType())) {
			this.tw_valtaren_guest_hint.setVisibility(View.GONE);
			this.tw_valtaren_bind.setVisibility(View.INVISIBLE);
		}
	}

	private void showUserInfo() {
		if (CurrentUserData.currentUserData != null) {
			this.tw_valtaren_uid.setText(CurrentUserData.currentUserData.getUid());
			this.tw_valtaren_account.setText(CurrentUserData.currentUserData
					.getAccount());
			this.tw_valtaren_status.setText(getUserType());
		} else {
			// Both fields fall back to the same hint string resource when no user is loaded.
			this.tw_valtaren_uid.setText(FindViewByIdUtils.getStringId(this,
					"tw_account_status_hint"));
			this.tw_valtaren_account.setText(FindViewByIdUtils.getStringId(this,
					"tw_account_status_hint"));
		}
	}

	/**
	 * Callers must make sure currentUserData is non-null, as showUserInfo does. Types "2" and "3"
	 * share the member label, and any other value, null included, gets the hint label.
	 */
	private String getUserType() {
		String user_type = CurrentUserData.currentUserData.getType();
		if ("1".equals(user_type)) {
			return FindViewByIdUtils.getString(this,
					"tw_account_status_guest");
		} else if ("2".equals(user_type)
				|| "3".equals(user_type)) {
			return FindViewByIdUtils.getString(this,
					"tw_account_status_members");
		} else {
			return FindViewByIdUtils.getString(this,
					"tw_account_status_hint");
		}
	}

	private void initData() {
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tw_valtaren_reset_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this,
						ResetPasswordActivity.class);
				startActivity(intent);
			}
		});
		tw_valtaren_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this,
						UserBindingActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.BROADCAST_ACT_CLOSE);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen on BROADCAST_ACT_CLOSE, the same action the user-center screen
			// listens for.
			if (intent.getAction().equals(Constants.BROADCAST_ACT_CLOSE)) {
				((Activity) context).finish();
			}
		}
	};
}
