package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

/**
 * 获取保修信息返回数据
 * 
 */
public class BaoxiuInfoResult extends BaseResult {

	/**
	 * 保修信息
	 */
	private RepairInfoPOJO repairInfoBody;

	/**
	 * @return the repairInfoBody
	 */
	public RepairInfoPOJO getRepairInfoBody() {
		// Null until set, for example when the response carries no repair info body.
		return repairInfoBody;
	}

	/**
	 * @param repairInfoBody
	 *            the repairInfoBody to set
	 */
	public void setRepairInfoBody(RepairInfoPOJO repairInfoBody) {
		this.repairInfoBody = repairInfoBody;
	}
}
