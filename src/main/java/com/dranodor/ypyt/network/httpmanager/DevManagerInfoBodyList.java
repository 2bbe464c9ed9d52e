/*
 * Serializable bean for one entry of DeviceManagerDetailPOJO's manager list, holding device id,
 * flag, nickname and uid as plain fields; the int fields read 0 until set.
 */
package com.dranodor.ypyt.network.httpmanager;

import java.io.Serializable;

public class DevManagerInfoBodyList  implements Serializable{
	private int deviceId;
	private int flag;
	private String nickname;
	private int uid;
	public int getDeviceId() {
		return deviceId;
	}
	public int getFlag() {
		return flag;
	}
	public String getNickname() {
		return nickname;
	}
	public int getUid() {
		return uid;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	
	
	
}
