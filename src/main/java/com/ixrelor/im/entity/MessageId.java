/*
 * Stores a message id number and a uid string as a record through LitePal's DataSupport base
 * class.
 */
package com.ixrelor.im.entity;

import org.litepal.crud.DataSupport;

public class MessageId extends DataSupport {

	private long msgId;
	private String uid;
	
	public long getMsgId() {
		return msgId;
	}
	public String getUid() {
		return uid;
	}
	
	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
}
