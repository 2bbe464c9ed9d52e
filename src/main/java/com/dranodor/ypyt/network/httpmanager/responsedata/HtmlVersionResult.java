/*
 * Describes one versioned web resource: version, size, http, route, time, pid, type and os. It
 * extends BaseResult and overrides the code and action accessors, which only read and write the
 * inherited fields, so a nested instance also serves as a result of its own.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

public class HtmlVersionResult extends BaseResult {

	/**
	 * version : 1.0.1 size : 1.0M route : wt/env time : 234234423 pid : 23
	 * type : 0 os : 1
	 */
	private String version;
	private String size;
	private String http;
	private String route;
	/**
	 * time, pid, type and os are ints, so the values in the example comment above must fit in an
	 * int, and an absent value reads as 0.
	 */
	private int time;
	private int pid;
	private int type;
	private int os;

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public int getCode() {
		return code;
	}

	public String getHttp() {
		return http;
	}

	public int getOs() {
		return os;
	}

	public int getPid() {
		return pid;
	}

	public String getRoute() {
		return route;
	}

	public String getSize() {
		return size;
	}

	public int getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getVersion() {
		return version;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void setCode(int code) {
		this.code = code;
	}

	public void setHttp(String http) {
		this.http = http;
	}

	public void setOs(int os) {
		this.os = os;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
