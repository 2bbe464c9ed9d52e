/*
 * Asks the system for a Wi-Fi-only network matching the SSID, adding a WPA2 passphrase only for
 * the WPA type. It registers the NetworkCallback given at construction for that request, first
 * unregistering that callback's previous request. No success is reported here; the outcome flows
 * through the callback.
 */
package com.dranodor.ypyt.utils.wifilinker;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.dranodor.ypyt.utils.wifilinker.interfaces.OnWifiConnectStatusChangeListener;
import com.dranodor.ypyt.utils.wifilinker.util.WifiAutoConnectManager.WifiCipherType;

/**
 * Joins a Wi-Fi from Android 10 on, where an app may no longer add networks: it asks the system
 * for the network by a WifiNetworkSpecifier, with the NetworkCallback it was made with. That
 * callback hears the join (onAvailable) and acts on it; the listener of link hears only that the
 * request could not be made (-11).
 */
public class Wifi10Util {
    private final ConnectivityManager connectivityManager;
    private final ConnectivityManager.NetworkCallback networkCallback;

    public Wifi10Util(Activity activity, ConnectivityManager.NetworkCallback networkCallback, ConnectivityManager connectivityManager) {
        this.networkCallback = networkCallback;
        this.connectivityManager = connectivityManager;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void link(String ssid, String password, WifiCipherType type, OnWifiConnectStatusChangeListener listener) {
        // Any type other than WIFICIPHER_WPA gets no passphrase and so asks for an open network.
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            specifier.setWpa2Passphrase(password);
        }
        // The internet capability is removed because a default request requires it, and a hotspot
        // without internet access would then never match.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        try {
            // a callback serves one request at a time: a new link replaces the last one
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException notRequestedYet) {
            // nothing to replace
        }
        try {
            // After a successful registration, everything that happens, joined or not, reaches the
            // callback rather than the listener.
            connectivityManager.requestNetwork(request, networkCallback);
        } catch (RuntimeException e) {
            listener.onStatusChange(false, OnWifiConnectStatusChangeListener.FAILED);
        }
    }
}
