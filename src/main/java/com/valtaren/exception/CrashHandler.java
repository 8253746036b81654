/*
 * Catches any exception that no thread handles: init installs this singleton as the default
 * handler and keeps the one it replaced. On a crash, the stack trace text goes into a URL built by
 * UriHelper and a separate thread requests it. After at most ten seconds, the exception passes to
 * the kept handler.
 */
package com.valtaren.exception;

import android.content.Context;

import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.platform.android.utils.UriHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 未捕获异常处理：把异常信息发送到日志服务器，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = new CrashHandler();
	// 系统默认的处理器
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// The check stops a repeated init from saving this handler as its own predecessor, which
		// would make it call itself on every crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		final String url = UriHelper.sendExcepitionLogUrl(sw.toString());
		// 主线程不能访问网络，另开线程发送并等待
		Thread sender = new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					MyLog.i(TAG, "exception log sent: " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		sender.start();
		try {
			sender.join(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
