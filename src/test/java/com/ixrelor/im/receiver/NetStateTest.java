/*
 * Checks that NetState is among the receivers Robolectric's application holds for connectivity
 * changes, then calls its onReceive directly while the shadowed ConnectivityManager loses first
 * its mobile and then its Wi-Fi network info.
 */
package com.ixrelor.im.receiver;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetStateTest {

    @Test
    public void connectivityChangeIsReadWithAndWithoutEachNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowOf(app).getReceiversForIntent(change).stream().anyMatch(r -> r instanceof NetState));

        ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
        // The arguments are state, type, subtype 0, available true and connected false, so mobile
        // reads as present but down.
        net.setNetworkInfo(TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, TYPE_MOBILE, 0, true, false));
        // Nothing is asserted after this point, so each step passes only because onReceive does
        // not throw.
        NetState receiver = new NetState();
        receiver.onReceive(app, change); // mobile down, Wi-Fi up
        // With null put in the shadow, getNetworkInfo for this type returns null, so the receiver
        // must cope with missing network info.
        net.setNetworkInfo(TYPE_WIFI, null);
        receiver.onReceive(app, change); // a phone without Wi-Fi
        net.setNetworkInfo(TYPE_MOBILE, null);
        receiver.onReceive(app, change); // nor mobile
    }
}
