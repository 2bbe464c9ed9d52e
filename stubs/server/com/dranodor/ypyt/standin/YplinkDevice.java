package com.dranodor.ypyt.standin;

import java.util.UUID;

/**
 * Stand-in for a Wi-Fi device paired by Yplink: it is on the user's Wi-Fi already and has reached
 * the cloud, where it waits, bound to nobody, until a user links it (link/fastLinkApp or
 * link/yplinkToken binds it to the calling user).
 */
public final class YplinkDevice {
    public final String token = "yp" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);

    public YplinkDevice(Cloud cloud) {
        synchronized (cloud) {
            cloud.linkable.add(cloud.online(token, "Yplink lamp", "YP-L1"));
        }
    }
}
