/*
 * Finds open Wi-Fi access points whose names begin with "YPYT_AP_" and are exactly 12 characters
 * long, and lists them. The chosen one is passed on to AddAp3Activity under the extra "ypyt_ap".
 * Scans run once at start, on every tick of a CountDownTimer (5 s steps over 180 s), and whenever
 * the receiver sees a network-state or location-provider broadcast. Each scan merges new names
 * into the shared networkItems list, which the adapter also holds. All UI updates go through the
 * main-thread handler: message 3 swaps between the loading view and the list, message 2 offers a
 * retry after a fruitless countdown, and message 1 reacts to a connection.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.adapter.GuideNetAdapter;
import com.dranodor.ypyt.bean.NetworkItem;
import com.dranodor.ypyt.utils.WifiConnectorUtil;

import java.util.ArrayList;
import java.util.List;

public class AddAp2Activity extends TaskActivity {
    /**
     * Grows across scans with one entry per distinct SSID and is never cleared here, so an access
     * point that disappears stays listed. The adapter is given this same list object.
     */
    List<NetworkItem> networkItems;
    private Button nextButton;
    private LinearLayout loadingLayout;
    private ListView networkList;
    GuideNetAdapter adapter;
    /**
     * Stays null until a list item is tapped, which keeps the next button inert until then.
     */
    private String selectedSsid;
    WifiManager wifiManager;
    WifiConnectorUtil wifiConnector;
    AlertDialog failDialog;
    /**
     * Replaced with a fresh list on every scan, so it holds only results first added during the
     * latest scan.
     */
    List<ScanResult> scanResults;
    ScanTimer scanTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_add_ap2);
        setTitle(getResources().getString(R.string.select_wifi_ap));
        networkItems = new ArrayList<>();
        App.getInstence().reSubscribeMessage();
        nextButton = findViewById(R.id.btn_next);
        loadingLayout = findViewById(R.id.llt_load);
        networkList = findViewById(R.id.lv_net_work);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // Asks to switch Wi-Fi on whenever the state is anything other than enabled, including
        // while it is still enabling.
        if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            wifiManager.setWifiEnabled(true);
        }
        wifiConnector = new WifiConnectorUtil(wifiManager);
        // Lets WifiConnectorUtil post messages into the same handleMessage switch that this
        // activity uses.
        wifiConnector.mHandler = handler;
        // 180 s in 5 s steps gives roughly 36 scans; onFinish reports failure only if none of them
        // found an access point.
        scanTimer = new ScanTimer(180 * 1000, 5 * 1000);
        scanTimer.start();
        // Sent before the first scan so the loading view shows while the list is still empty.
        handler.sendEmptyMessage(3);
        scanWifiNetworks();
        networkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly the tapped item ends up checked and every other item is cleared. The
                // list is then pushed to the adapter through message 3. The button styling is
                // never reverted, since a selection cannot be removed.
                if (networkItems != null && networkItems.size() > 0) {
                    for (int i = 0; i < networkItems.size(); i++) {
                        NetworkItem ni = networkItems.get(i);
                        if (i == position) {//选中
                            networkItems.get(i).setChecked(true);
                            nextButton.setTextColor(getResources().getColor(R.color.white));
                            nextButton.setBackgroundResource(R.drawable.corner_blue_20_solid);
                            selectedSsid = ni.getSsid();
                        } else {
                            networkItems.get(i).setChecked(false);
                        }

                    }
                    handler.sendEmptyMessage(3);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getInstence().checkVistor()) {
                    // "YPYT_AP_" is 8 characters, so a length of 12 leaves 4 more. "YPYT_AP_A1B2"
                    // passes, while an 11-character name is silently ignored. Listed items already
                    // meet the startsWith and length filter, so any tapped item qualifies.
                    if (!TextUtils.isEmpty(selectedSsid) && selectedSsid.contains("YPYT_AP_") && selectedSsid.length() == 12) {
                        Intent intent = new Intent();
                        intent.setClass(AddAp2Activity.this, AddAp3Activity.class);
                        intent.putExtra("ypyt_ap", selectedSsid);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    showLoginDialogNew(true);
                }
            }
        });
        requestLocationPermissions();
        // Below API 23 the receiver is registered at once. Otherwise it is registered here only if
        // coarse location is already granted; when it is not, only the request with code 1 is
        // made.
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
     * Requested together with code 1000 on API 23 and later.
     */
    private String[] permissions = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.INTERNET, //网络
            Manifest.permission.CHANGE_NETWORK_STATE, //改变网络状态
            Manifest.permission.WRITE_SETTINGS,//写入权限
            Manifest.permission.ACCESS_WIFI_STATE};

    private void requestLocationPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1000);
        }
    }

    private boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread, so handleMessage can touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // getSSID returns the name wrapped in quotes, so contains is used instead of
                    // startsWith to match the prefix.
                    WifiInfo info = wifiManager.getConnectionInfo();
                    String ssid = info.getSSID();
                    if (ssid != null && ssid.contains("YPYT_AP_")) {
                        hideLoadDialog();
                        Toast("连接设备成功！");
                    }
                    break;
                case 2:
                    // A new dialog is built each time message 2 arrives and failDialog points to
                    // the newest. The custom layout is set after show(), once the dialog window
                    // exists, and replaces its default content.
                    failDialog = new AlertDialog.Builder(AddAp2Activity.this).create();
                    failDialog.show();
                    failDialog.getWindow().setContentView(R.layout.dialog_end_btn);
                    ((TextView) failDialog.getWindow().findViewById(R.id.tips)).setText(context.getResources().getString(R.string.select_wifi_fail));
                    failDialog.getWindow().findViewById(R.id.confirmDel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling and then starting restarts the full 180 s countdown from
                            // the beginning, and an immediate scan follows the dismissal.
                            try {
                                if (scanTimer != null) {
                                    scanTimer.cancel();
                                    scanTimer.start();
                                } else {
                                    scanTimer.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            failDialog.dismiss();
                            scanWifiNetworks();
                        }
                    });
                    failDialog.getWindow().findViewById(R.id.cancelDel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            failDialog.dismiss();
                        }
                    });
                    break;
                case 3:
                    if (networkItems != null && networkItems.size() > 0) {
                        loadingLayout.setVisibility(View.GONE);
                        networkList.setVisibility(View.VISIBLE);
                        // The adapter is created once over networkItems; later refreshes hand it
                        // the same list through setData.
                        if (adapter == null) {
                            adapter = new GuideNetAdapter(AddAp2Activity.this, networkItems);
                            networkList.setAdapter(adapter);
                        } else {
                            adapter.setData(networkItems);
                        }

                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                        networkList.setVisibility(View.GONE);
                    }

                    break;
            }
        }
    };

    public class ScanTimer extends CountDownTimer {
        int tickCount = 0;

        public ScanTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            scanWifiNetworks();
            tickCount++;

        }

        @Override
        public void onFinish() {
            // Only an empty list at the end of the whole countdown reports failure; finding even
            // one access point earlier suppresses the dialog.
            if (networkItems == null || networkItems.size() <= 0) {
                handler.sendEmptyMessage(2);
            }
        }
    }


    // 扫描Wi-Fi网络
    private void scanWifiNetworks() {
        wifiManager.startScan();
        // 获取扫描结果
        List<ScanResult> results = wifiManager.getScanResults();
        scanResults = new ArrayList<>();
        if (results != null) {
            for (ScanResult result : results) {
                if (result != null) {
                    String ssid = result.SSID;

                    if (!TextUtils.isEmpty(ssid)) {
                        // The length check of more than 2 ensures a real name remains between the
                        // quotes before they are stripped.
                        if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"')
                            ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    String capabilities = result.capabilities;
                    capabilities = capabilities.trim();
                    if (!TextUtils.isEmpty(ssid) && ssid.startsWith("YPYT_AP_") && ssid.length() == 12) {
                        // Only open networks pass: capabilities empty or exactly "[ESS]" after
                        // trimming. A secured entry such as "[WPA2-PSK-CCMP][ESS]" is skipped.
                        if (capabilities != null && (capabilities.equals("") || capabilities.equals("[ESS]"))) {
                            boolean isSameSsid = false;
                            // Matching by exact SSID against the growing list drops repeats from
                            // earlier scans, and also repeats within this scan, since each new
                            // name is added before the next result is checked.
                            if (networkItems != null && networkItems.size() > 0) {
                                for (NetworkItem ni : networkItems) {
                                    if (ni != null && ni.getSsid().equals(ssid)) {
                                        isSameSsid = true;
                                    }
                                }
                            }
                            if (!isSameSsid) {
                                networkItems.add(new NetworkItem(null, ssid, false));
                                scanResults.add(result);
                                // Without fine location this returns before sending message 3,
                                // so the item just added is not shown until a later scan
                                // refreshes the list.
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    this.requestLocationPermissions();
                                    return;
                                } else {
                                    List<WifiConfiguration> list = this.wifiManager.getConfiguredNetworks();
                                    if (list != null) {
                                        for (int i = 0; i < list.size(); i++) {
                                            WifiConfiguration wifiConfiguration = list.get(i);

                                        }
                                    }
                                }
                            }

                        }


                    }
                }
            }
            // Sent only when getScanResults returned a list; a null result leaves the view
            // unchanged.
            handler.sendEmptyMessage(3);
        }
    }

    private boolean receiverRegistered = false;
    /**
     * Any network-state or location-provider change triggers a rescan, so newly visible access
     * points appear without waiting for the next timer tick.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    scanWifiNetworks();
                    break;
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    scanWifiNetworks();
                    return;
            }
        }
    };

    public void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isPieOrLater()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(wifiReceiver, filter);
        receiverRegistered = true;
    }

    /**
     * Cancelling the timer stops further ticks and the onFinish call, which could otherwise post
     * message 2 and build a dialog after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
        if (scanTimer != null) {
            scanTimer.cancel();
        }
    }
}
