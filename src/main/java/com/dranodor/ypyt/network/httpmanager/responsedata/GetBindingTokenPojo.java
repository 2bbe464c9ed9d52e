/*
 * Response returning one binding token string beside the BaseResult fields; the token is null
 * until set.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

public class GetBindingTokenPojo extends BaseResult{

	private String bindingToken;

	public String getBindingToken() {
		return bindingToken;
	}

	public void setBindingToken(String bindingToken) {
		this.bindingToken = bindingToken;
	}
}
