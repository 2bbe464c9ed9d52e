/*
 * Response carrying a single DeviceStatusBody beside the BaseResult fields; the body stays null
 * until it is set.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

/**
 * 手表状态
 * 
 */
public class DeviceStatusPOJO extends BaseResult {

	private DeviceStatusBody deviceStatusBody;

	public DeviceStatusBody getDeviceStatusBody() {
		return deviceStatusBody;
	}

	public void setDeviceStatusBody(DeviceStatusBody deviceStatusBody) {
		this.deviceStatusBody = deviceStatusBody;
	}

}
