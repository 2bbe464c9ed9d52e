/*
 * Sets up the simulated phone's system services through Robolectric shadows, so the app finds a
 * connected network, a joined Wi-Fi, scan results and a GPS fix. Each setter fetches the current
 * application's system service through service() and writes to that service's shadow, so it only
 * affects the running test. onWifi() calls network(), wifi(), sets a DHCP gateway and then calls
 * located(), in that order, and tests that need only part of this call the pieces alone.
 * StreetGeocoder does nothing by itself: a test turns it on with a Robolectric shadow config.
 */
package com.dranodor.ypyt;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The phone's network, Wi-Fi and location, set through Robolectric's shadows as the system would
 * have them. On a Wi-Fi the DHCP gateway is 127.0.0.1, where the device stand-ins listen.
 */
public final class Phone {
    private Phone() {
    }

    /**
     * The cast is unchecked, so the caller's target type decides T, and asking under the wrong
     * type fails with a ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public static <T> T service(String name) {
        return (T) RuntimeEnvironment.getApplication().getSystemService(name);
    }

    /** On the Wi-Fi of that name, with the location permission the screens ask for and a fix known. */
    public static void onWifi(String ssid) {
        network(ConnectivityManager.TYPE_WIFI);
        wifi(ssid);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps an address as an int with the first octet in the low byte, so this value
        // reads back as the gateway the class comment names.
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        located();
    }

    /** The location permission the screens ask for, and a fix the phone knows; its geocoder is StreetGeocoder. */
    public static void located() {
        // Both location permissions are granted on the shadow application, so permission checks
        // pass without a prompt; the fix carries the current wall-clock time, and the GPS provider
        // is also enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.3);
        here.setLongitude(114.2);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = service(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** The phone's geocoder (a test's shadow): every place is on STREET. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        public static final String STREET = "1 Harbour Road";

        /**
         * Reporting a geocoder present lets code that checks Geocoder.isPresent() go on to call
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Coordinates and max are ignored: every lookup yields exactly one US-locale address whose
         * first line is STREET.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, STREET);
            return Collections.singletonList(address);
        }
    }

    /** The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE, connected. */
    public static void network(int type) {
        // Builds a CONNECTED NetworkInfo of the given type, with subtype 0 and marked available.
        shadowOf((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The Wi-Fi the phone is joined to. */
    public static void wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // BSSID and network id are fixed, so only the SSID varies between calls, and a later call
        // replaces the earlier connection info.
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setNetworkId(1);
        shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A Wi-Fi scan finds these networks: a device's hotspot open, the others with WPA2. */
    public static void scanFinds(String... ssids) {
        List<ScanResult> found = new ArrayList<>();
        for (String ssid : ssids) {
            // Each BSSID ends in the result's index, so the first SSID gets ending 00 and the
            // second 01. A YPYT_AP_ SSID reports only [ESS], so it shows as open, and the others
            // show WPA2, all at -50 dBm on 2412 MHz.
            found.add(ShadowScanResult.newInstance(ssid, "aa:bb:cc:dd:ee:0" + found.size(),
                    ssid.startsWith("YPYT_AP_") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        }
        shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setScanResults(found);
    }
}
