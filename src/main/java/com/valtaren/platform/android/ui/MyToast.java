/*
 * Shows a short, vertically centred toast built from a custom layout holding an icon and a
 * message, with the icon chosen by the caller. Layout, view and drawable ids are looked up by name
 * at run time. One static Toast is created on first use and then reused, and it gets a newly
 * inflated view on every call.
 */
package com.valtaren.platform.android.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtaren.platform.android.utils.FindViewByIdUtils;

public class MyToast {

	/**
	 * Shared by every call; it stays null until the first message is shown.
	 */
	private static Toast toast = null;
	
	
	public static void showSuccess(Activity act,String textview){
		int image = FindViewByIdUtils.getDrawable(act, "toast_icon_duihao");
		setToastOptions(act,image,textview);
	}
	public static void showNoNet(Activity act,String textview){
		int image = FindViewByIdUtils.getDrawable(act, "toast_icon_tanhao");
		setToastOptions(act,image,textview);
	}
	
	
	private static void setToastOptions(Activity act,int image,String textview){
		LayoutInflater inflater = act.getLayoutInflater();
		// A new view is inflated each time, so the previous message's view is replaced rather than
		// edited.
		View layout = inflater.inflate(FindViewByIdUtils.getLayout(act,"my_toast_layout"), null);
		ImageView img = (ImageView) layout.findViewById(FindViewByIdUtils.getId(act, "img"));
		TextView msg = (TextView) layout.findViewById(FindViewByIdUtils.getId(act, "msg"));
		img.setImageDrawable(act.getResources().getDrawable(image));
		msg.setText(textview);
		if (toast != null) {
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		} else {
			toast = new Toast(act);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
			toast.show();
		}
	}
	

}
