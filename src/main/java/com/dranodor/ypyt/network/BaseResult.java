/*
 * Common response envelope holding action, numeric code and message; payload types extend it, and
 * the helpers classify the code.
 */
package com.dranodor.ypyt.network;

import java.io.Serializable;

public class BaseResult implements Serializable{

	public static final int RESULT_SUCCESS = 2000;

	protected String action;
	protected int code;
	protected String message;

	public String getAction() {
		return action;
	}
	
	public int getCode() {
		return code;
	}
	
	public String getMessage() {
		return message;
	}
	
	public boolean isLogout() {
		return code == 101;
	}
	
	/**
	 * Uses integer division, so any code from 2000 to 2999 passes: 2404/1000 gives 2, while 1999
	 * gives 1.
	 */
	public boolean isResultSuccess() {
		return code/1000 == 2;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
