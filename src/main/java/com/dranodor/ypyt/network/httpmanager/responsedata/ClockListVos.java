/*
 * Carries one watch alarm entry from the alarm list. It is a plain bean whose getters and setters
 * only read and write fields, and ClockListVosPOJO holds a list of these entries.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.io.Serializable;

public class ClockListVos implements Serializable{

	/**
	 * ======================parameters
	 * =====id 
	 * =====dptId  
	 * =====deviceToken  
	 * =====ctime 
	 * =====updtime 
	 * =====type 
	 * =====stime  --提醒时间(闹钟小时以及分钟)
	 * =====repeat --周期(周日到周一)
	 * =====status --开关状态
	 * =====success 
	 * =====seq -- 排序
	 * ======================parameters
	 */
	private String id;
	/**
	 * dptId and seq are primitive ints, so an unset value reads as 0 rather than null.
	 */
	private int dptId;
	private String deviceToken;
	/**
	 * ctime and updtime are longs, unlike the int time fields in Diary, so values beyond the int
	 * range fit here.
	 */
	private long ctime;
	private long updtime;
	private String type;
	private String stime;
	private String repeat;
	/**
	 * status is a boxed Integer, so an absent value stays null and unboxing it into an int throws
	 * NullPointerException; check for null before comparing it.
	 */
	private Integer status;
	private String success;
	private int seq;

	public long getCtime() {
		return ctime;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public int getDptId() {
		return dptId;
	}

	public String getId() {
		return id;
	}

	public String getRepeat() {
		return repeat;
	}

	public int getSeq() {
		return seq;
	}

	public Integer getStatus() {
		return status;
	}

	public String getStime() {
		return stime;
	}

	public String getSuccess() {
		return success;
	}

	public String getType() {
		return type;
	}

	public long getUpdtime() {
		return updtime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setDptId(int dptId) {
		this.dptId = dptId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public void setSuccess(String success) {
		this.success = success;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUpdtime(long updtime) {
		this.updtime = updtime;
	}

}
