/*
 * Shows the first add-device screen, which has an animated picture, a confirm toggle that enables
 * the next button, and a tip that shows or hides a guidance panel. Only when the toggle is on and
 * the user is not a visitor does the next button open ConnectYplinkActivity and close this screen.
 * Otherwise a login dialog is shown. A receiver tracks the current Wi-Fi name in ssid from
 * network-state broadcasts, and from location-provider broadcasts on Android 9 and later. It is
 * registered only once coarse location permission is held or not needed, and unregistered on
 * destroy only if it was registered.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;

public class AddYplinkActivity extends TaskActivity {

    private Button nextButton;
    private RelativeLayout selectLine;
    private ImageView selectedIcon;
    private ImageView wifiPic;
    private TextView addTips2;
    private AnimationDrawable wifiAnimation;
    /**
     * Single source of truth for the confirm toggle. The icon and the next button's look are set
     * to match it on every tap.
     */
    private boolean selected = false;
    /**
     * Tracks whether the guidance panel is currently meant to be visible. It flips on each tap of
     * addTips2.
     */
    private boolean guidanceShown = false;
    private ViewStub shareGuidanceStub;
    private RelativeLayout guidanceView;
    /**
     * Last known SSID with surrounding quotes removed. It keeps its old value when a broadcast
     * reports no connection.
     */
    private String ssid;
    /**
     * Set only by registerWifiReceiver(), so onDestroy does not unregister a receiver that was
     * never registered.
     */
    private boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_add_yplink);
        setTitle(getResources().getString(R.string.add_devices));
        App.getInstence().reSubscribeMessage();

        nextButton = findViewById(R.id.btn_next);
        selectLine = findViewById(R.id.select_line);
        selectedIcon = findViewById(R.id.iv_selected);
        wifiPic = findViewById(R.id.wifi_pic);
        addTips2 = findViewById(R.id.add_tips2);
        shareGuidanceStub = findViewById(R.id.share_guidance);
        wifiPic.setImageResource(R.drawable.animation_device_yplink);
        // The cast requires the animation_device_yplink resource to be an AnimationDrawable. It is
        // stopped again in onDestroy.
        wifiAnimation = (AnimationDrawable) wifiPic.getDrawable();
        wifiAnimation.start();
        selectLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggle: the first tap selects the icon and turns the button blue with white
                // text. The next tap restores the gray hollow style.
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
            public void onClick(View view) {
                // Taps on the next button do nothing while the toggle is off.
                if (selected) {
                    // If checkVistor() returns true, the user stays here and a login dialog is
                    // shown instead of continuing.
                    if (!App.getInstence().checkVistor()) {
                        Intent intent = new Intent();
                        intent.setClass(AddYplinkActivity.this, ConnectYplinkActivity.class);
                        startActivity(intent);

                        finish();
                    } else {
                        showLoginDialogNew(true);
                    }
                }
            }
        });

        addTips2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ViewStub can be inflated only once, so the inflated panel is cached in
                // guidanceView and reused on later taps.
                if (guidanceView == null) {//第一次点击
                    shareGuidanceStub = findViewById(R.id.share_guidance);
                    guidanceView = (RelativeLayout) shareGuidanceStub.inflate();
                }
                if (!guidanceShown) {
                    showView(guidanceView, true);
                    guidanceShown = true;
                } else {
                    hideView(guidanceView, true);
                    guidanceShown = false;
                }

            }
        });

        // Before Android 6 the permission is granted at install, so the receiver is registered
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1. When permission is not yet granted, this method does not
                // register the receiver.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {
                //注册
                registerWifiReceiver();
            }
        } else {
            registerWifiReceiver();
        }
    }

    private void showView(View view, boolean isAnim) {
    }

    /**
     * Hides with GONE, so the panel also gives up its layout space. isAnim is not used here.
     */
    private void hideView(View view, boolean isAnim) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wifiAnimation.stop();
        // Unregistering a receiver that was never registered throws, hence the flag check.
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
    }

    public void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // On Android 9 and later the SSID can change when the location switch is toggled, so that
        // broadcast also triggers a refresh.
        if (isPieOrLater()) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(wifiReceiver, intentFilter);
        receiverRegistered = true;
    }

    private void updateSsid(WifiInfo wifiInfo) {
        // Treated as not connected when there is no info, the network id is -1, or the platform's
        // unknown-SSID marker is reported. In that case ssid is left unchanged.
        boolean notConnected = wifiInfo == null || wifiInfo.getNetworkId() == -1 || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID());
        if (!notConnected) {
            ssid = wifiInfo.getSSID();
            // The platform wraps readable SSIDs in double quotes. For example, "\"HomeNet\""
            // becomes "HomeNet" after dropping the first and last characters.
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
    }

    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action are ignored before any lookup.
            if (action == null) {
                return;
            }
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo wifiInfo;
                    // Prefers the WifiInfo carried by the broadcast and falls back to asking
                    // WifiManager for the current connection.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                    updateSsid(wifiInfo);
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION: // location switch turned on / off, for Android 9 and later
                    updateSsid(wifiManager.getConnectionInfo());
                    break;
                default:
                    break;
            }
        }
    };

    private boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
