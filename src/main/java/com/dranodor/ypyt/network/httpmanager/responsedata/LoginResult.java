/*
 * Login response carrying the register flag, device token, uid, server time, expiry time and safe
 * token beside the BaseResult fields; LoginPasswordPOJO holds the identical set.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

public class LoginResult extends BaseResult {

	/**
	 * Fixed so that Java serialization does not derive an id from the class shape; change it only
	 * when old serialized forms must be rejected.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 0不需要注册，1需要注册
	 */
	private String register;
	/**
	 * 用于设置手表连接云端服务器
	 */
	private String deviceToken;
	/**
	 * uid用户
	 */
	private int uid;
	/**
	 * 当前时间
	 */
	private long systime;
	/**
	 * 过期时间
	 */
	private long expireAt;
	/**
	 * nettoken
	 */
	private String safeToken;

	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * Comparing expireAt with systime from the same response, rather than with the device clock,
	 * keeps both values on one time base.
	 */
	public long getExpireAt() {
		return expireAt;
	}

	public String getRegister() {
		return register;
	}

	public String getSafeToken() {
		return safeToken;
	}

	public long getSystime() {
		return systime;
	}

	public int getUid() {
		return uid;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setExpireAt(long expireAt) {
		this.expireAt = expireAt;
	}

	public void setRegister(String register) {
		this.register = register;
	}

	public void setSafeToken(String safeToken) {
		this.safeToken = safeToken;
	}

	public void setSystime(long systime) {
		this.systime = systime;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
