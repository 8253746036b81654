package com.valtaren.data;

public interface SendMessageCallback {
	/**
	 * 发送信息调用接口
	 * @param msg
	 */
	public void onSuccess(String msg);
	
}
