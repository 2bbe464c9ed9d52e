package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

/**
 * 验证验证码(新接口)
 */
public class NewVerifyCodePOJO extends BaseResult {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * An int, so a missing value reads as 0; its meaning is not set out here.
	 */
	private int registered;

	public int getRegistered() {
		return registered;
	}

	public void setRegistered(int registered) {
		this.registered = registered;
	}
	
}
