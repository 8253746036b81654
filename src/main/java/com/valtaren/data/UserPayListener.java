package com.valtaren.data;

/**
 * 支付响应接口
 */

public interface UserPayListener {
	/**
	 * 支付成功
	 * @param msg 支付成功后返回的信息
	 */
	public void onFinished(String msg);
	
	/**
	 *支付错误
	 */
	public void onError(String msg);
	
	/**
	 * 取消了支付时回调的接口
	 */
	public void onCancel();
	
}
