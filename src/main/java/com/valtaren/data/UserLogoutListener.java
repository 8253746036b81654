package com.valtaren.data;

/**
 * 初始化响应接口
 */
public interface UserLogoutListener {

	/**
	 * 返回初始化结果
	 * @param msg success成功
	 */
    public void onInit(String msg);

}
