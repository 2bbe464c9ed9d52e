package com.dranodor.ypyt.network.httpmanager.responsedata;

import java.io.Serializable;

/**
 * 保修信息
 * 
 */
public class RepairInfoPOJO implements Serializable {

	/**
	 * 激活时间
	 */
	private int activetime;
	/**
	 * 联系电话
	 */
	private String contactphone;
	/**
	 * 描述
	 */
	private String desc;
	/**
	 * 维修时间
	 */
	private int repairtime;

	/**
	 * @return the activetime
	 */
	public int getActivetime() {
		// Activation time as an int; reads 0 when the response omits it.
		return activetime;
	}

	/**
	 * @return the contactphone
	 */
	public String getContactphone() {
		// Stored as text, so leading zeros and symbols in the number are kept.
		return contactphone;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @return the repairtime
	 */
	public int getRepairtime() {
		// An int like activetime, so it also reads 0 when absent.
		return repairtime;
	}

	/**
	 * @param activetime
	 *            the activetime to set
	 */
	public void setActivetime(int activetime) {
		this.activetime = activetime;
	}

	/**
	 * @param contactphone
	 *            the contactphone to set
	 */
	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * @param repairtime
	 *            the repairtime to set
	 */
	public void setRepairtime(int repairtime) {
		this.repairtime = repairtime;
	}

}
