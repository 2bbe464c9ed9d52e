/*
 * Response wrapping one HtmlVersionResult, not a list. The payload therefore carries its own code
 * and action besides this wrapper's.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

/**
 * 控制访问路由
 */
public class HtmlBodyListPOJO extends BaseResult {

	private static final long serialVersionUID = 1L;
	private HtmlVersionResult htmlVersionBodyList;

	public HtmlVersionResult getHtmlVersionBodyList() {
		return htmlVersionBodyList;
	}

	public void setHtmlVersionBodyList(HtmlVersionResult htmlVersionBodyList) {
		this.htmlVersionBodyList = htmlVersionBodyList;
	}

}
