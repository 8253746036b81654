package com.valtaren.data;

public interface ISTouristCallback {

	/**
	 * 游客登陆接口
	 * @param flag "1"是游客登陆，"0"不是游客登陆！
	 */
	public void onTourist(String flag);

}
