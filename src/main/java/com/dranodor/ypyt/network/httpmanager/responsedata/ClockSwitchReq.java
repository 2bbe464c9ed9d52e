/*
 * Request body for switching a watch alarm on or off. It carries cid, status and an extra flag
 * string on top of what ShareTokenInfo supplies.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.ShareTokenInfo;

public class ClockSwitchReq extends ShareTokenInfo{

	/**
	 * cid : 手表id
	 * status ：0：关闭,1:打开
	 */
	private String cid;
	private String flag;
	/**
	 * Boxed, so null means status was never set.
	 */
	private Integer status;
	public String getCid() {
		return cid;
	}
	public String getFlag() {
		return flag;
	}
	public Integer getStatus() {
		return status;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}

}
