/*
 * Describes one watch in the device list that DeviceManagerPOJO returns. It holds the watch's
 * names, ids, token, state codes and image links, and its getters and setters only copy fields.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.io.Serializable;

public class DeviceInfoList implements Serializable {

	/** 手表型号名字 */
	private String brandname;
	/** 手表管理表id */
	private String circleid;
	/** 唯一标识 */
	private String deviceToken;
	/** 手表设备id */
	private int deviceid;
	/** 用于手表电量信息 */
	private int devstatus;
	/**
	 * flag = 1 已经管理手表 flag = 2 正在连接手表 flag = 3 手表不在线 flag = 4 解除关联 flag =
	 * 5 等待关联 -1 关联操作被拒绝
	 */
	private int flag;
	/** 手表头像 */
	private String href;
	/** 手表id */
	private int id;
	/** 用于手表日志信息 */
	private int onlinestat;
	/** 手表logo */
	private String logo;
	/** 固化手表型号 例1486 1316 1321 */
	private String pt_model;
	/** 手表名字 */
	private String pt_name;
	/**
	 * An undocumented int kept apart from flag, devstatus and onlinestat; an unset value reads as
	 * 0.
	 */
	private int status;

	public String getBrandname() {
		return brandname;
	}

	public String getCircleid() {
		return circleid;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	/**
	 * deviceid and id are two separate int ids, while circleid is a String and needs equals, not
	 * ==, when compared.
	 */
	public int getDeviceid() {
		return deviceid;
	}

	public int getDevstatus() {
		return devstatus;
	}

	/**
	 * 0 is not among the documented flag values, and an entry with no flag set also reads as 0.
	 */
	public int getFlag() {
		return flag;
	}

	public String getHref() {
		return href;
	}

	public int getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public int getOnlinestat() {
		return onlinestat;
	}

	/**
	 * pt_model is a String, so model codes like those in the field doc are compared as text, not
	 * as numbers.
	 */
	public String getPt_model() {
		return pt_model;
	}

	public String getPt_name() {
		return pt_name;
	}

	public int getStatus() {
		return status;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public void setCircleid(String circleid) {
		this.circleid = circleid;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}

	public void setDevstatus(int devstatus) {
		this.devstatus = devstatus;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setOnlinestat(int onlinestat) {
		this.onlinestat = onlinestat;
	}

	public void setPt_model(String pt_model) {
		this.pt_model = pt_model;
	}

	public void setPt_name(String pt_name) {
		this.pt_name = pt_name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
