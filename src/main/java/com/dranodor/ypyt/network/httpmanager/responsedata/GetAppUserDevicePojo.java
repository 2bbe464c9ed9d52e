/*
 * Filled from the JSON answer; deviceToken is the only field added to what BaseResult holds.
 */
package com.dranodor.ypyt.network.httpmanager.responsedata;

import com.dranodor.ypyt.network.BaseResult;

/** The device service's answer naming the device bound to the user; deviceToken null until one is. */
public class GetAppUserDevicePojo extends BaseResult {

    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }
}
