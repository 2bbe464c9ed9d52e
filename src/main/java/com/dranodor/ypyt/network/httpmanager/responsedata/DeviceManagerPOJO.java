/*
 * Response wrapping the list of watches, each a DeviceInfoList, beside the BaseResult fields.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

import java.util.List;

/**
 * 手表管理
 * 
 */
public class DeviceManagerPOJO extends BaseResult {

	/**
	 * 手表信息的list
	 */
	private List<DeviceInfoList> deviceInfoBodyList;

	/**
	 * @return the deviceInfoBodyList
	 */
	public List<DeviceInfoList> getDeviceInfoBodyList() {
		// Returns the stored list itself, not a copy, so a caller's changes show in this object;
		// it is null until set.
		return deviceInfoBodyList;
	}

	/**
	 * @param deviceInfoBodyList
	 *            the deviceInfoBodyList to set
	 */
	public void setDeviceInfoBodyList(List<DeviceInfoList> deviceInfoBodyList) {
		this.deviceInfoBodyList = deviceInfoBodyList;
	}

}
