package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.io.Serializable;

/**
 * 操作日志
 * 
 */
public class DevBandHistoryInfoBodyList implements Serializable {

	/**
	 * 昵称
	 */
	private String nickname;
	/**
	 * 操作（1：颠倒，0：正常）
	 */
	private String operate;
	/**
	 * 操作时间
	 */
	private long operatetime;
	/**
	 * 用户id
	 */
	private int uid;

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @return the operate
	 */
	public String getOperate() {
		// Kept as a String, so compare it with "1" and "0" as text, not as numbers.
		return operate;
	}

	/**
	 * @return the operatetime
	 */
	public long getOperatetime() {
		return operatetime;
	}

	/**
	 * @return the uid
	 */
	public int getUid() {
		// A primitive int, so an entry without a uid reads as 0.
		return uid;
	}

	/**
	 * @param nickname
	 *            the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @param operate
	 *            the operate to set
	 */
	public void setOperate(String operate) {
		this.operate = operate;
	}

	/**
	 * @param operatetime
	 *            the operatetime to set
	 */
	public void setOperatetime(long operatetime) {
		this.operatetime = operatetime;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

}
