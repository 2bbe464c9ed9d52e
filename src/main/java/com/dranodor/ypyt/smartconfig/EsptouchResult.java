/*
 * Immutable value made by EsptouchTaskImpl. A device answer is a success with bssid and address
 * set and is never cancelled. The single end-of-task result is not a success, has bssid and
 * address null, and is cancelled only when interrupt ended the wait.
 */
package com.dranodor.ypyt.smartconfig;

import java.net.InetAddress;

/**
 * One device's answer (its bssid and the address it answered from), or the failed or cancelled
 * end of a task that no device answered.
 */
public class EsptouchResult {
    private final boolean success;
    private final boolean cancelled;
    private final String bssid;
    private final InetAddress inetAddress;

    public EsptouchResult(boolean success, boolean cancelled, String bssid, InetAddress inetAddress) {
        this.success = success;
        this.cancelled = cancelled;
        this.bssid = bssid;
        this.inetAddress = inetAddress;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getBssid() {
        return bssid;
    }

    public InetAddress getInetAddress() {
        return inetAddress;
    }
}
