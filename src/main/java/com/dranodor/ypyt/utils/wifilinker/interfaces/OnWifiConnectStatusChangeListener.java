/*
 * A join ends with onConnect carrying the joined network, then onStatusChange with a flag and one
 * of the codes.
 */
package com.dranodor.ypyt.utils.wifilinker.interfaces;

import com.dranodor.ypyt.utils.wifilinker.util.YPYTWifiInfo;

/**
 * Hears how a WifiUtil.link ends.
 */
public interface OnWifiConnectStatusChangeListener {
    /** The phone is on the network link asked for (2), -2 it is not yet (try again), -11 it cannot be. */
    int JOINED = 2, TRY_AGAIN = -2, FAILED = -11;

    void onConnect(YPYTWifiInfo wifiInfo);

    /**
     * In WifiUtil, connected is true only together with JOINED.
     */
    void onStatusChange(boolean connected, int code);
}
