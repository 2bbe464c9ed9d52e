package com.dranodor.ypyt.network.httpmanager.responsedata;

public class GetBindingTokenPojo extends NetWorkResult{

	/**
	 * Null until the response sets it; check before use.
	 */
	private String bindingToken;

	public String getBindingToken() {
		return bindingToken;
	}

	public void setBindingToken(String bindingToken) {
		this.bindingToken = bindingToken;
	}
}
