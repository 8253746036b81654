/*
 * Sends form-encoded POST requests and returns the response body as a string. Each call builds its
 * own client with 10-second connect and read timeouts and attaches device identifiers from
 * AppConfig as headers. It shuts the client's connection manager down before returning.
 */
package com.valtaren.platform.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class HttpTool {
	
	/**
	 * post 请求服务器返回字符串
	 * @param uri 请求的地址
	 * @param params 请求参数
	 * @return 响应内容，失败时为空串
	 */
	public static String post(String uri,List<NameValuePair> params){
		StringBuffer sb =null;
		// Stays empty unless a 200 response was read, so callers cannot tell a network failure
		// from a non-200 status or an empty body.
		String result = "";
		BufferedReader reader = null;
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		HttpPost request = new HttpPost(uri);
		try {
			// A header is added only for a non-null, non-empty value, and the default value
			// "unkown" passes this check and is sent.
			if(!"".equals(AppConfig.imei) && AppConfig.imei != null){
				request.addHeader("imei", AppConfig.imei);
			}
			if(!"".equals(AppConfig.mac) && AppConfig.mac != null){
				request.addHeader("mac", AppConfig.mac);
			}
			HttpEntity entity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				// The body is decoded with the platform default charset, not UTF-8, and line
				// breaks are dropped when lines are joined.
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				sb =new StringBuffer();
				String line = null;
				while((line = reader.readLine()) != null){
					sb.append(line);
				}
		}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path and releases the connections of this call's client.
			client.getConnectionManager().shutdown();
		}
		if(sb !=null){
			result = sb.toString();
		}
		return result;
		
	}

}
