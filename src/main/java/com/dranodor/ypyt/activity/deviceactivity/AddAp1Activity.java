/*
 * Walks the user through confirming that a device is in access-point mode before the
 * network-selection step opens. onCreate loops a Wi-Fi animation, wires a tap-to-toggle
 * confirmation row that gates the next button, and wires a tip that shows or hides a guidance
 * panel inflated lazily from a ViewStub. It then asks for permissions and shows a dialog if no
 * location provider is on. It also registers a receiver that keeps the current SSID in a field.
 * onDestroy undoes the animation and, only if it happened, the receiver registration.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.ConnectDeviceActivity;
import com.dranodor.ypyt.activity.base.TaskActivity;

public class AddAp1Activity extends TaskActivity {


    private Button nextButton;
    private RelativeLayout selectLayout;
    private RelativeLayout guidanceLayout;
    private ImageView selectedIcon;
    private ImageView wifiPic;
    private TextView tipsText;
    private String ssid;
    private AlertDialog locationDialog;
    /**
     * Confirmation state flipped by each tap on the select row; the next button only reacts while
     * it is true.
     */
    private boolean selected = false;
    private ViewStub guidanceStub;
    /**
     * Tracks the panel's toggle state and flips on every tip tap, whatever the view calls do.
     */
    private boolean guidanceShown = false;
    private AnimationDrawable wifiAnimation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_add_ap1);
        setTitle(getResources().getString(R.string.add_devices));

        App.getInstence().reSubscribeMessage();
        nextButton = findViewById(R.id.btn_next);
        selectLayout = findViewById(R.id.select_line);
        selectedIcon = findViewById(R.id.iv_selected);
        wifiPic = findViewById(R.id.wifi_pic);
        tipsText = findViewById(R.id.add_tips2);
        guidanceStub = findViewById(R.id.share_guidance);
        wifiPic.setImageResource(R.drawable.animation_device_ap1);
        // The cast needs animation_device_ap1 to be an animation-list drawable; any other drawable
        // type throws ClassCastException here and onCreate fails.
        wifiAnimation = (AnimationDrawable) wifiPic.getDrawable();
        wifiAnimation.start();
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // White text on solid blue marks the button as usable and gray on a hollow outline
                // marks it unusable, but only the selected flag decides whether a tap moves on.
                if (!selected) {
                    selectedIcon.setSelected(true);
                    selected = true;
                    nextButton.setSelected(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setBackgroundResource(R.drawable.corner_blue_20_solid);
                } else {
                    selectedIcon.setSelected(false);
                    selected = false;
                    nextButton.setSelected(false);
                    nextButton.setTextColor(getResources().getColor(R.color.text_999999));
                    nextButton.setBackgroundResource(R.drawable.corner_gray_20_hollow);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while unconfirmed are ignored. When checkVistor() is false the next screen
                // opens and this one finishes, so Back skips it; otherwise a login dialog is shown
                // instead.
                if (selected) {
                    if (!App.getInstence().checkVistor()) {
                        Intent intent = new Intent();
                        intent.setClass(AddAp1Activity.this, AddAp2Activity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        showLoginDialogNew(true);
                    }


                }
            }
        });


        tipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ViewStub can be inflated only once, so a non-null guidanceLayout marks that
                // inflation already happened and later taps reuse that view.
                if (guidanceLayout == null) {
                    guidanceStub = findViewById(R.id.share_guidance);
                    guidanceLayout = (RelativeLayout) guidanceStub.inflate();
                }
                if (!guidanceShown) {
                    showView(guidanceLayout, true);
                    guidanceShown = true;
                } else {
                    hideView(guidanceLayout, true);
                    guidanceShown = false;
                }
            }
        });
        // Runs after all listeners are set: the broad permission request, then the
        // location-services check that may raise a dialog, then the coarse-location check that
        // decides whether the receiver is registered here.
        requestLocationPermissions();
        checkLocationEnabled();

        // Below API 23 permissions are granted at install, so the receiver is registered directly.
        // On newer systems, when coarse location is not yet granted, only the request with code 1
        // is issued and registration does not happen in this path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                // 权限已授予，注册WiFi状态监听器
                registerWifiReceiver();
            }
        } else {
            registerWifiReceiver();
        }
    }


    /**
     * Sent in one request with code 1000 by requestLocationPermissions on API 23 and later.
     */
    private String[] permissions = {
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE};


    /**
     * Uses GONE so the hidden panel takes no layout space; the boolean argument is not consulted.
     */
    private void hideView(View view, boolean show) {
        view.setVisibility(View.GONE);
    }

    private void showView(View view, boolean show) {

    }

    /**
     * The textbox layout is inflated on every call, but the dialog is built only the first time,
     * so later calls show the first layout again. The isShowing check prevents stacking a second
     * show. Confirm opens the system location settings with request code 1. Cancel also finishes
     * ConnectDeviceActivity through its static instance, which must be non-null at that moment or
     * the tap throws NullPointerException.
     */
    private void showLocationDialog() {

        LayoutInflater inflater = LayoutInflater.from(context);
        View textboxLayout = inflater.inflate(R.layout.textbox_layout, null);
        TextView textView = textboxLayout.findViewById(R.id.tv_sure);
        textView.setText(R.string.add_device_tip20);
        if (locationDialog == null) {
            locationDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm)
                    .setView(textboxLayout)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 1);
                            locationDialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            locationDialog.dismiss();
                            ConnectDeviceActivity.instance.finish();
                        }
                    })
                    .create();
        }
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }


    }

    /**
     * Location counts as enabled if either the GPS or the network provider is on. For example, GPS
     * off and network on raises no dialog. A null LocationManager counts as disabled, so the
     * dialog shows. runOnUiThread runs the runnable at once when, as from onCreate, the caller is
     * already on the UI thread.
     */
    private void checkLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean locationEnabled = false;
        if (locationManager != null) {
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                locationEnabled = true;
            }
        }
        if (!locationEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLocationDialog();
                }
            });
        }
    }

    private void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1000);
        }

    }

    /**
     * Adds PROVIDERS_CHANGED_ACTION to the receiver filter on API 28 and later, so switching
     * location on or off re-reads the SSID.
     */
    private boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * The SSID is used only when there is info, a network id other than -1, and a name other than
     * UNKNOWN_SSID; otherwise the field keeps its previous value. The platform reports names in
     * quotes, so "\"Home\"" is stored as Home.
     */
    private void updateSsid(WifiInfo connectionInfo) {
        boolean isSSIDVisible = !(connectionInfo == null || connectionInfo.getNetworkId() == -1 ||
                WifiManager.UNKNOWN_SSID.equals(connectionInfo.getSSID()));
        if (isSSIDVisible) {
            ssid = connectionInfo.getSSID();
            // Strip surrounding quotes from the SSID
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }

    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo connectionInfo;
                    // The WifiInfo carried by the broadcast is preferred; the manager is queried
                    // only when the extra is absent.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        connectionInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        connectionInfo = wifiMgr.getConnectionInfo();
                    }
                    updateSsid(connectionInfo);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    updateSsid(wifiMgr.getConnectionInfo());
                    // Return and break behave the same here because nothing follows the switch.
                    return;
            }
        }
    };

    /**
     * Guards the unregister in onDestroy, since unregistering a receiver that was never registered
     * throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wifiAnimation.stop();
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }

    }

    /**
     * The flag is set only after registerReceiver returns, so a throwing registration leaves
     * onDestroy from trying to unregister.
     */
    public void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isPieOrLater()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(wifiReceiver, filter);
        receiverRegistered = true;
    }
}
