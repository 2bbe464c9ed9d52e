package com.dranodor.ypyt.network.httpmanager.responsedata;

public class TimeSetPOJO extends NetWorkResult{

	/**
	 * The same TimeValue type that ClockUpdateReq sends; null until set.
	 */
	private TimeValue timeValue;

	public TimeValue getTimeValue() {
		return timeValue;
	}

	public void setTimeValue(TimeValue timeValue) {
		this.timeValue = timeValue;
	}
}
