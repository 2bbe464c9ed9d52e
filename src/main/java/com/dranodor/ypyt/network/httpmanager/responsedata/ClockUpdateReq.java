/*
 * Request body that sends one TimeValue alongside the ShareTokenInfo data; TimeSetPOJO carries the
 * same type back.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.ShareTokenInfo;

public class ClockUpdateReq extends ShareTokenInfo{

	private TimeValue timeValue;

	public TimeValue getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(TimeValue timeValue) {
		this.timeValue = timeValue;
	}

}
