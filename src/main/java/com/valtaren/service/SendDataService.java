package com.valtaren.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.valtaren.platform.android.utils.HttpConstants;
import com.valtaren.platform.android.utils.HttpTool;
import com.valtaren.platform.android.utils.MyLog;
import com.valtaren.utils.ValtarenUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 把统计日志文件中的记录发送到日志服务器，并删除已发送的记录
 */
public class SendDataService extends Service {
	private static final String TAG = "SendDataService";
	private static final String uploadUrl = HttpConstants.exceptionBase + "/data/upload";

	@Override
	public IBinder onBind(Intent intent) {
		// This service is start-only and cannot be bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Upload and file work run on their own thread, because onStartCommand is called on the
		// main thread.
		new Thread() {
			public void run() {
				// 一次只发送一份：读取、发送、删除都在同一把锁内
				synchronized (SendDataService.class) {
					sendData();
				}
			}
		}.start();
		// The system does not restart the service if it is killed. Unsent lines stay in the file
		// for the next start.
		return START_NOT_STICKY;
	}

	// 日志文件与MobclickAgent写入的是同一个
	private void sendData() {
		File logFile = new File(getFilesDir().getPath() + "/" + getPackageName(), ValtarenUtils.LOGDATA);
		try {
			if (!logFile.exists()) {
				return;
			}
			List<String> lines = readLines(logFile);
			if (lines.isEmpty()) {
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("data", TextUtils.join("\n", lines)));
			String result = HttpTool.post(uploadUrl, params);
			MyLog.i(TAG, "upload result=" + result);
			// Only rc 0 clears lines. An empty reply or any other rc keeps every line for a later
			// attempt.
			if (!"".equals(result) && new JSONObject(result).getInt("rc") == 0) {
				// 只删除已发送的行，发送期间新写入的保留
				List<String> now = readLines(logFile);
				FileWriter writer = new FileWriter(logFile, false);
				try {
					for (String line : now.subList(Math.min(lines.size(), now.size()), now.size())) {
						writer.write(line + System.getProperty("line.separator"));
					}
				} finally {
					writer.close();
				}
			}
		} catch (Exception e) {
			// A failed upload or an unparsable reply reaches here before the file is opened for
			// writing, so the file stays as it was.
			e.printStackTrace();
		}
	}

	private static List<String> readLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines;
	}
}
