package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.util.List;

/**
 * 手表闹钟列表 (返回)
 */
public class ClockListVosPOJO extends NetWorkResult{

	/**
	 * Null, not empty, when the list was never set.
	 */
	List<ClockListVos> clockListVos;

	public List<ClockListVos> getClockListVos() {
		return clockListVos;
	}

	public void setClockListVos(List<ClockListVos> clockListVos) {
		this.clockListVos = clockListVos;
	}
	
}
