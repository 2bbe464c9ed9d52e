/*
 * Holds a watch's two status codes, devstatus and onlinestatu. Both are ints that read as 0 when
 * unset, and DeviceStatusPOJO wraps this body.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.io.Serializable;

/**
 * 手表状态
 * 
 */
public class DeviceStatusBody implements Serializable {
	private int devstatus;
	private int onlinestatu;

	public int getDevstatus() {
		return devstatus;
	}

	public int getOnlinestatu() {
		return onlinestatu;
	}

	public void setDevstatus(int devstatus) {
		this.devstatus = devstatus;
	}

	public void setOnlinestatu(int onlinestatu) {
		this.onlinestatu = onlinestatu;
	}

}
