/*
 * Response holding the watch's managers and invited users as a list of DevManagerUserInfoList
 * entries, next to the BaseResult fields.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

import java.util.List;

/**
 * 手表管理者
 * 
 */
public class DevManagerPOJO extends BaseResult {

	private List<DevManagerUserInfoList> devManagerUserInfoList;

	/**
	 * Returns the stored list itself; it is null until set.
	 */
	public List<DevManagerUserInfoList> getDevManagerUserInfoList() {
		return devManagerUserInfoList;
	}

	public void setDevManagerUserInfoList(List<DevManagerUserInfoList> devManagerUserInfoList) {
		this.devManagerUserInfoList = devManagerUserInfoList;
	}

}
