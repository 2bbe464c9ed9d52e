/*
 * Plain bean carrying a device token, save token, timestamp and uid, with getters and setters and
 * no logic; the timestamp is a boxed Long, so it stays null until set.
 */
package com.dranodor.ypyt.network;

public class ShareTokenInfo {

	private String deviceToken;
	private String saveToken;
	private Long timestamp;
	private String uid;

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getSaveToken() {
		return saveToken;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public String getUid() {
		return uid;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setSaveToken(String saveToken) {
		this.saveToken = saveToken;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

}
