/*
 * ProgressDialog whose static show builds the dialog, sets the message, shows it and returns it so
 * the caller can dismiss it later.
 */
package com.valtaren.platform.android.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog show(Context context, String message) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}
}
