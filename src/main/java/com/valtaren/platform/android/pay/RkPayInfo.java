/*
 * Serializable pay request carrying the server zone and a pay type of 1 or 2, as the field comment
 * gives them.
 */
package com.valtaren.platform.android.pay;

import java.io.Serializable;

/**
 * 支付信息
 */
public class RkPayInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	// 区服
	private String project;
	// 1 月卡, 2 普通支付
	private int paytype;

	public void setProject(String project) {
		this.project = project;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}
}
