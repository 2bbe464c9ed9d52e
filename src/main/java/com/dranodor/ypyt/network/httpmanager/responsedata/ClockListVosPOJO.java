/*
 * Wraps the alarm list response: the BaseResult fields plus a list of ClockListVos entries, which
 * stays null until it is set.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

import java.util.List;

/**
 * 手表闹钟列表 (返回)
 */
public class ClockListVosPOJO extends BaseResult{

	List<ClockListVos> clockListVos;

	public List<ClockListVos> getClockListVos() {
		return clockListVos;
	}

	public void setClockListVos(List<ClockListVos> clockListVos) {
		this.clockListVos = clockListVos;
	}
	
}
