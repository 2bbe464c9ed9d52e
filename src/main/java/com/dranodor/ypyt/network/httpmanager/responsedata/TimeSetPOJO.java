/*
 * Response returning one TimeValue beside the BaseResult fields; ClockUpdateReq sends the same
 * type.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

public class TimeSetPOJO extends BaseResult{

	private TimeValue timeValue;

	public TimeValue getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(TimeValue timeValue) {
		this.timeValue = timeValue;
	}
}
