/*
 * One user entry in the watch manager list: id, avatar, nickname and the flag that separates the
 * manager from invited users.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.io.Serializable;

/**
 * 用户信息
 * 
 */
public class DevManagerUserInfoList implements Serializable {

	/**
	 * Primitive int, so an entry with no id set reads as 0.
	 */
	private int appUserId;
	/**
	 * 头像
	 */
	private String avatar;
	/**
	 * 标识 -1：表示管理者，0：表示未邀请用户，1：表示确认邀请用户， 2：表示拒绝邀请用户，3：示等待邀请用户
	 */
	private int flag;
	/**
	 * 昵称
	 */
	private String nickname;

	public int getAppUserId() {
		return appUserId;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getFlag() {
		return flag;
	}

	public String getNickname() {
		return nickname;
	}

	public void setAppUserId(int appUserId) {
		this.appUserId = appUserId;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * An unset flag reads as 0, which the flag doc lists as an uninvited user.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

}
