/*
 * Called once per distinct device, before executeForResults returns.
 */
package com.dranodor.ypyt.smartconfig;

/**
 * Told of each device as it answers, on the thread that runs executeForResults.
 */
public interface EsptouchResultListener {

    void onResultAdded(EsptouchResult result);
}
