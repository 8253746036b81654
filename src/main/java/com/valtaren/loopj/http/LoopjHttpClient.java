package com.valtaren.loopj.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 共用的loopj客户端
 */
public class LoopjHttpClient {

	/**
	 * One client is shared by every caller, so its settings and connection pool apply to all
	 * requests.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}

	/** JSON应答：带JSON内容的失败应答也交给 onFailure(int, Header[], String, Throwable) */
	public static class JsonResponseHandler extends JsonHttpResponseHandler {
		/**
		 * Callers then only need to override the String variant. A null errorResponse arrives
		 * there as the text "null".
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
		}
	}
}
