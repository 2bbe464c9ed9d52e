/*
 * Builds one location client for a single fix (scan span 0), with GPS allowed, bd09ll coordinates
 * and address lookup.
 */
package com.dranodor.ypyt.location;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** The app's handle on the location client, made once by App with the app's options. */
public class LocationService {

    /**
     * Configured once in the constructor; the options stay fixed for the client's life.
     */
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setScanSpan(0);
        client.setLocOption(option);
    }
}
