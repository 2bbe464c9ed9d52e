/*
 * Response type that extends BaseResult, so ApiClient can read its code and message. It adds two
 * lists of entry beans and a remark string as payload. Lists absent from the reply stay null
 * rather than empty, so readers must check before iterating.
 */
package com.dranodor.ypyt.network.httpmanager;

import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.DevBandHistoryInfoBodyList;

import java.util.List;

public class DeviceManagerDetailPOJO extends BaseResult {

	
/**
 * The lists are stored and returned as given, without copies, so edits made through a getter
 * change this object.
 */
private List<DevBandHistoryInfoBodyList>devBandHistoryInfoBodyList;
private List<DevManagerInfoBodyList>devManagerInfoBodyList;
private String deviceremark;

public List<DevBandHistoryInfoBodyList> getDevBandHistoryInfoBodyList() {
	return devBandHistoryInfoBodyList;
}
public List<DevManagerInfoBodyList> getDevManagerInfoBodyList() {
	return devManagerInfoBodyList;
}
public String getDeviceremark() {
	return deviceremark;
}
public void setDevBandHistoryInfoBodyList(
		List<DevBandHistoryInfoBodyList> devBandHistoryInfoBodyList) {
	this.devBandHistoryInfoBodyList = devBandHistoryInfoBodyList;
}
public void setDevManagerInfoBodyList(
		List<DevManagerInfoBodyList> devManagerInfoBodyList) {
	this.devManagerInfoBodyList = devManagerInfoBodyList;
}
public void setDeviceremark(String deviceremark) {
	this.deviceremark = deviceremark;
}




	
	

}
