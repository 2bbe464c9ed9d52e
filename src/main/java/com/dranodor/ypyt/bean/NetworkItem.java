/*
 * Holds one scanned network. The name and bssid are fixed at construction; only the checked flag
 * changes, as the user picks a row.
 */
package com.dranodor.ypyt.bean;

/**
 * A Wi-Fi network in the pairing lists: its name and whether it is the row the user picked.
 */
public class NetworkItem {
    private final String bssid;
    private final String ssid;
    private boolean checked;

    public NetworkItem(String bssid, String ssid, boolean checked) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.checked = checked;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
