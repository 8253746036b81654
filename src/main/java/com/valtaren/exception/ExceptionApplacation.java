/*
 * Application subclass that installs the crash handler at startup and owns one floating view shown
 * over the app through the window manager. createView and removeView toggle that view, and
 * isDisplay guards both so repeated calls do nothing. Tapping the view removes it and opens the
 * user center activity.
 */
package com.valtaren.exception;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.valtaren.platform.android.apis.UserCenterActivity;
import com.valtaren.platform.android.ui.floating.FloatView;

public class ExceptionApplacation  extends  Application {

	private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
	private FloatView floatView = null;
	/**
	 * Tracks whether floatView is currently attached to the window manager, so removeView only
	 * removes a view that was added.
	 */
	private boolean isDisplay = false;
	private Activity fActivity;
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
	}
	
	
	public WindowManager.LayoutParams getWindowParams(){
		return windowParams;
	}
	public void removeView(){
			if(isDisplay){
			   WindowManager mWindowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
			   mWindowManager.removeView(floatView);
			   isDisplay = false;
			}
	}
	 public void createView(final Activity activity){
		// Stored even when the view is already shown, so the click handler always starts the user
		// center from the most recent activity.
		fActivity = activity;
		if(!isDisplay){
			floatView = new FloatView(fActivity);
			floatView.setOnClickListener(floatViewClick);
			WindowManager mWindowManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
			mWindowManager.addView(floatView, windowParams);
			isDisplay = true;
		}
	}
	
	 
		private View.OnClickListener floatViewClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ExceptionApplacation)getApplicationContext()).removeView();
				Intent intent = new Intent();
		    	// Needed because startActivity is called on the Application, which is not an
		    	// activity context.
		    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	intent.setClass(fActivity,UserCenterActivity.class);
		    	startActivity(intent);
			}
		};
}
