// Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served).
package com.baidu.location;

/**
 * The settings LocationClient honours: GPS on or off, whether to look up the address, and the
 * span between fixes (below 1000 ms a single fix). The others are accepted and have no effect
 * here: coordinates stay as Android gives them (WGS-84).
 */
public class LocationClientOption {

    boolean openGps;
    boolean needAddress;
    int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /**
     * Baidu's SDK converts fixes to the type named here; this one ignores it.
     */
    public void setCoorType(String coorType) {
    }

    public void setPriority(int priority) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setProdName(String prodName) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }
}
