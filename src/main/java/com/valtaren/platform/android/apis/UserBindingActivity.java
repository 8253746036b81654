/*
 * Lets a signed-in user link the account to a member account or to a social login. onCreate
 * inflates the layout and passes the "guest" extra to initView, which binds the views and, when
 * guest is non-empty, replaces the back arrow with a close icon; initData then wires the clicks.
 * The two bind buttons start RegisterActivity with which="binduser" or FacebookBindingActivity,
 * and each logs an analytics event carrying the current uid. The close icon broadcasts
 * Constants.BROADCAST_ACT_CLOSE, which the receiver registered in onResume also catches.
 */
package com.valtaren.platform.android.apis;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.valtaren.analytics.MobclickAgent;
import com.valtaren.platform.android.data.CurrentUserData;
import com.valtaren.platform.android.utils.Constants;
import com.valtaren.platform.android.utils.FindViewByIdUtils;
import com.valtaren.platform.android.utils.MyLog;

import java.util.HashMap;
import java.util.Map;

/**
 * @category 用戶綁定賬號
 */
public class UserBindingActivity extends BaseActivity {
	private final String TAG = UserBindingActivity.class.getSimpleName();
	
	private Activity act;
	private View view;
	private Context ctx;
	private ImageView valtaren_comback_iv; //返回
	private ImageView tw_close;
	
	private Button tw_valtaren_bind_rekoouser;//綁定會員賬戶
	private Button tw_valtaren_bind_fb; //綁定FB帳戶
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ctx = this;
		act = this;
        view = LayoutInflater.from(this).inflate(FindViewByIdUtils.getLayout(this, "valtaren_account_banduser_tw"), null);
        setContentView(view);
        //获取游客登录的参数
        String guest=getIntent().getStringExtra("guest");
        //判断从哪里过来
        initView(guest);
        initData();

	}
	
	//根据浮窗点击来的判断
	private void initView(String guest) {
		valtaren_comback_iv=(ImageView) view.findViewById(FindViewByIdUtils.getId(this, "valtaren_comback_iv"));
		tw_close=(ImageView) view.findViewById(FindViewByIdUtils.getId(this, "tw_close"));
		tw_valtaren_bind_rekoouser=(Button) view.findViewById(FindViewByIdUtils.getId(this, "tw_valtaren_bind_rekoouser"));
		tw_valtaren_bind_fb=(Button) view.findViewById(FindViewByIdUtils.getId(this, "tw_valtaren_bind_fb"));
        
        judgeGuestLoginOrFloatWindow(guest);
	}

	private void judgeGuestLoginOrFloatWindow(String guest) {
		// A null or empty "guest" extra keeps the layout's default visibility; any non-empty value
		// marks the guest-login path.
		if (!TextUtils.isEmpty(guest)) {
			valtaren_comback_iv.setVisibility(View.GONE);
			tw_close.setVisibility(View.VISIBLE);
		} 
	}
	
	private void initData() {
		valtaren_comback_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}	
		});
		
		tw_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish only schedules the close, so the broadcast after it still goes out, and
				// every other screen listening for BROADCAST_ACT_CLOSE closes as well.
				finish();
				act.sendBroadcast(new Intent(Constants.BROADCAST_ACT_CLOSE));
			}
		});
		
		//綁定會員賬戶
		tw_valtaren_bind_rekoouser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.v(TAG, "xxoo 绑定会员账户...");
				//進去註冊/登入界面
				Intent intent=new Intent();
				intent.setClass(UserBindingActivity.this, RegisterActivity.class);
				// The "which" extra set to "binduser" is how this screen marks its request to
				// RegisterActivity.
				intent.putExtra("which","binduser");//绑定会员账户标识
				startActivity(intent);
				//统计 tools_RegisterNum
				Map<String, String> map = new HashMap<String, String>();
				// CurrentUserData.currentUserData must already hold a user here, because getUid is
				// called on it to build the event map.
				map.put("uid", CurrentUserData.currentUserData.getUid());
				// Logs event id "tools_RegisterNum" with the uid; the other button records
				// "tools_FBloginNum" the same way.
				MobclickAgent.onEvent(ctx, "tools_RegisterNum", map);
			}	
		});
		//FB登入
		tw_valtaren_bind_fb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.v(TAG, "xxoo 绑定FB账户...");
				Intent intent=new Intent();
				intent.setClass(UserBindingActivity.this,FacebookBindingActivity.class);
				startActivity(intent);
				//统计 fb登录
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", CurrentUserData.currentUserData.getUid());
				MobclickAgent.onEvent(ctx, "tools_FBloginNum", map);
			}	
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume, so the receiver is active once the screen first resumes and
		// stays until onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.BROADCAST_ACT_CLOSE);
		registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Finishes the context it receives, cast to Activity; this also closes this screen
			// when its own close icon sends the broadcast.
			if (intent.getAction().equals(Constants.BROADCAST_ACT_CLOSE)) {
				((Activity)context).finish();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, matching the registration made in onResume.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

}
