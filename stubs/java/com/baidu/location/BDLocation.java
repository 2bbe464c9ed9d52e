// Stand-in for the Baidu location SDK's BDLocation (the SDK is not served): one fix of Android's.
package com.baidu.location;

import android.location.Location;

/** A fix as LocationClient hands it on: Android's coordinates and, when found, its address. */
public class BDLocation {

    /** The address of a fix; address is null when none was found. */
    public static class Address {
        public final String address;

        Address(String address) {
            this.address = address;
        }
    }

    private final Location location;
    private final Address address;

    BDLocation(Location location, String address) {
        this.location = location;
        this.address = new Address(address);
    }

    /**
     * Baidu's SDK gives these coordinates in the coordinate type the option names, such as gcj02
     * or bd09ll, not Android's WGS-84 as here.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public Address getAddress() {
        return address;
    }

    public String getAddrStr() {
        return address.address;
    }

    /** Names the fix by its provider and time, e.g. "gps@1700000000000". */
    public String getLocationID() {
        return location.getProvider() + "@" + location.getTime();
    }
}
