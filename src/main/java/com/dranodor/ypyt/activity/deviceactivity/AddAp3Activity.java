/*
 * Lists nearby Wi-Fi networks, lets the user pick one and enter its password, then opens
 * AddAp4Activity with the network name, the password and the "ypyt_ap" value from the starting
 * intent. Scans run on each tick of a 60 s timer with 5 s steps, and whenever the registered
 * receiver sees a network or location provider change. Each scan merges new names into wifiItems.
 * List redraws, the no-network dialog and hiding the load dialog all go through the handler by
 * message number. On API 23 and later the receiver is registered only once coarse location is
 * granted.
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
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.adapter.GuideNetAdapter;
import com.dranodor.ypyt.bean.NetworkItem;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.WifiConnectorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描Wifi
 */
public class AddAp3Activity extends TaskActivity {
    /**
     * Assigned in onCreate from the application context; every scan goes through it, so
     * scanWifiNetworks must not run before that assignment.
     */
    WifiManager wifiManager;
    /**
     * Taken from the "ypyt_ap" extra of the starting intent and passed unchanged to
     * AddAp4Activity.
     */
    private String ypytAp;
    AlertDialog dialog;
    private ListView listView;
    /**
     * Accumulates each accepted SSID across scans; entries are only added, never removed, it is
     * given to the adapter on each redraw, and row clicks index into it by position.
     */
    List<NetworkItem> wifiItems;
    private LinearLayout loadingLayout;
    GuideNetAdapter adapter;
    /**
     * Set by a row click; until a row is clicked it stays null, and the next button then passes
     * null as the SSID.
     */
    private String selectedSsid;
    /**
     * Recreated only when the retry dialog finds it null; onDestroy cancels it.
     */
    WifiScanTimer scanTimer;
    private Button nextButton;
    WifiConnectorUtil wifiConnector;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message numbers: 3 redraws the list, 2 shows the retry dialog after a scan period
            // without results, and 1 and 10 both hide the load dialog.
            switch (msg.what) {
                case 1:

                    super.handleMessage(msg);
                    hideLoadDialog();

                    break;
                case 2:
                    // Built when the timer finishes with an empty wifiItems; confirming restarts
                    // scanning, while cancelling leaves the screen as it is with no timer running.
                    dialog = new AlertDialog.Builder(AddAp3Activity.this).create();
                    dialog.show();
                    dialog.getWindow().setContentView(R.layout.dialog_end_btn);
                    ((TextView) dialog.getWindow().findViewById(R.id.tips)).setText(
                            context.getResources().getString(R.string.select_wifi_fail));
                    dialog.getWindow().findViewById(R.id.confirmDel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // An existing timer is restarted, and a new 60 s timer starts when
                                // none exists. Either way, one immediate scan follows.
                                if (scanTimer != null) {
                                    scanTimer.cancel();
                                    scanTimer.start();
                                } else {
                                    scanTimer = new WifiScanTimer(60 * 1000, 5000);
                                    scanTimer.start();
                                }
                            } catch(Exception e) { e.printStackTrace(); }
                            dialog.dismiss();
                            scanWifiNetworks();
                        }
                    });
                    dialog.getWindow().findViewById(R.id.cancelDel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    break;
                case 3:


                    // An empty list keeps the loading layout shown; a non-empty one swaps to the
                    // list, creating the adapter once and afterwards only replacing its data.
                    if (wifiItems != null && wifiItems.size() > 0) {
                        loadingLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        if (adapter==null){
                            adapter = new GuideNetAdapter(AddAp3Activity.this, wifiItems);
                            listView.setAdapter(adapter);
                        }else {
                            adapter.setData(wifiItems);
                        }
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                    break;
                case 10:
                    super.handleMessage(msg);
                    hideLoadDialog();

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Guards onDestroy so unregisterReceiver is called only for a receiver that was registered,
     * since Android throws for one that was not.
     */
    private boolean receiverRegistered = false;

    /**
     * Both actions only trigger a rescan; nothing in the intent is read beyond its action.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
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
                    break;
            }
        }
    };


    /**
     * Requested together under request code 1000; onRequestPermissionsResult does not act on that
     * code.
     */
    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE
    };

    /**
     * Below API 23 permissions are granted at install, so nothing is requested.
     */
    private void requestAllPermissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions,1000);
        }
    }

    /**
     * Asks for the chosen network's password; a non-empty entry is saved and forwarded, and an
     * empty one closes the dialog with a hint.
     */
    private void showPasswordDialog(final String ssid) {
        View view = LayoutInflater.from(this).inflate(R.layout.editbox_layout_ap, null);
        final EditText passwordEdit = view.findViewById(R.id.editText);
        TextView title = view.findViewById(R.id.title);
        TextView txt_NO = view.findViewById(R.id.txt_NO);
        TextView txt_YES = view.findViewById(R.id.txt_YES);

        title.setText(context.getResources().getString(R.string.input) + "  " + ssid + "  " + context.getResources().getString(R.string.password));
        final AlertDialog inputDialog = new AlertDialog.Builder(this).setView(view).create();
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        passwordEdit.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) passwordEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(passwordEdit, 0);
        txt_YES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = passwordEdit.getText().toString();
                // Stores the chosen SSID under "ssid_save" and the password under "ssid_" plus the
                // SSID, e.g. "ssid_Home" for Home, then finishes so Back does not return to this
                // list.
                if (!TextUtils.isEmpty(pwd)) {

                    Intent intent=new Intent(AddAp3Activity.this,AddAp4Activity.class);
                    intent.putExtra("Ssid", ssid);
                    intent.putExtra("password", pwd);
                    intent.putExtra("ypyt_ap",ypytAp);
                    startActivity(intent);
                    //保存 连接的WiFi
                    Const.saveObj(context,"ssid_save",ssid);
                    Const.saveObj(context,"ssid_"+ssid,pwd);
                    inputDialog.dismiss();
                    finish();
                } else {
                    // The dialog closes on empty input, so the user has to tap the row again to
                    // retry.
                    inputDialog.dismiss();
                    Toast(context.getResources().getString(R.string.enter_password));
                }
            }
        });
        txt_NO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                inputDialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * True from API 28 on; decides whether location provider changes also trigger scans.
     */
    private boolean isAndroidPOrLater() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            return true;
        }

        return false;
    }

    /**
     * startScan only requests a scan, and getScanResults returns the latest results the system
     * already holds, so the results of this request show up on a later call from the timer or
     * receiver.
     */
    private void scanWifiNetworks() {
        wifiManager.startScan();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null && scanResults.size() > 0) {
            boolean isSameSsid = false;
            for (ScanResult result : scanResults) {
                if (result != null) {
                    String ssid = result.SSID;
                    isSameSsid = false;
                    // Strips one pair of surrounding quotes, e.g. "\"Home\"" of length 6 becomes
                    // Home via substring(1, 5); a value of just two quotes is left as is because
                    // the length must exceed 2.
                    if (!TextUtils.isEmpty(ssid) && ssid.length() > 2 && ssid.charAt(0) == '\"' &&
                            ssid.charAt(ssid.length() - 1) == '\"') {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    int frequency = result.frequency;

                    // 跳过 5G 网络、空名称以及设备自身的热点
                    if((frequency > 4900 && frequency < 5900) || TextUtils.isEmpty(ssid) || ssid.contains("YPYT_AP_")) continue;

                    // Linear search over all items, so an SSID already listed, such as one seen in
                    // an earlier scan, is not added again; items built below always carry a
                    // non-empty name for the equals call.
                    if(wifiItems != null && wifiItems.size() > 0){
                        for (NetworkItem item : wifiItems) {
                            if (item != null && item.getSsid().equals(ssid)){
                                isSameSsid = true;
                            }
                        }
                    }

                    if(!isSameSsid){
                        // New entries start unchecked, so an earlier selection stays only on its
                        // own item.
                        NetworkItem item = new NetworkItem(null, ssid, false);
                        wifiItems.add(item);
                    }
                    isSameSsid = false;
                }
            }

            // Sent only when the system returned results, even if none passed the filters; an
            // empty result leaves the display unchanged.
            handler.sendEmptyMessage(3);
        }
    }
    /**
     * NETWORK_STATE_CHANGED_ACTION is always watched, and on API 28 and later location provider
     * changes are added too; the flag set at the end lets onDestroy unregister.
     */
    public void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        //为了适配 android P及以上版本
        if (isAndroidPOrLater()) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(this.wifiReceiver, intentFilter);
        receiverRegistered = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_add_ap3);
        setTitle(getResources().getString(R.string.select_wifi));
        // Created before any scan or message 3, so scans and redraws never see a null list.
        wifiItems = new ArrayList<>();
        App.getInstence().reSubscribeMessage();
        nextButton = findViewById(R.id.btn_next);
        loadingLayout = findViewById(R.id.llt_load);
        listView = findViewById(R.id.lv_net_work);
        wifiConnector = new WifiConnectorUtil(wifiManager);
        wifiConnector.mHandler=handler;
        ypytAp=getIntent().getStringExtra("ypyt_ap");
        // 60 s at 5 s steps gives about 12 scans; ticks arrive as main-thread messages after
        // onCreate returns, by which time wifiManager has been assigned below.
        scanTimer = new WifiScanTimer(60 * 1000, 5000);
        scanTimer.start();
        // wifiItems is still empty here, so this shows the loading layout and hides the list.
        handler.sendEmptyMessage(3);
        wifiManager =
                (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        scanWifiNetworks();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Assumes row position i matches the index in wifiItems; only that item is checked
                // and all others are cleared, e.g. clicking row 2 of 4 leaves items 0, 1 and 3
                // unchecked.
                if (wifiItems != null && wifiItems.size() > 0) {
                    for (int j = 0; j < wifiItems.size(); j++) {
                        NetworkItem item = wifiItems.get(j);
                        if (j == i) {
                            wifiItems.get(j).setChecked(true);
                            // The next button is restyled as active on the first selection, and
                            // nothing here resets it.
                            nextButton.setTextColor(getResources().getColor(R.color.white));
                            nextButton.setBackgroundResource(R.drawable.corner_blue_20_solid);
                            selectedSsid = item.getSsid();
                        } else {
                            wifiItems.get(j).setChecked(false);
                        }
                    }
                    handler.sendEmptyMessage(3);
                    // The password dialog opens on every row click, independent of the next
                    // button.
                    showPasswordDialog(selectedSsid);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visitors get the login dialog. Others open AddAp4Activity with the chosen network
                // and the device hotspot; it takes the password saved for that network.
                if (!App.getInstence().checkVistor()) {
                    Intent intent = new Intent();
                    intent.setClass(AddAp3Activity.this, AddAp4Activity.class);
                    intent.putExtra("Ssid", selectedSsid);
                    intent.putExtra("ypyt_ap", ypytAp);
                    startActivity(intent);
                } else {
                    showLoginDialogNew(true);
                }
            }
        });



        // Asks for the full list under code 1000, then the separate coarse-location request below
        // under code 1.
        requestAllPermissions();


            // The receiver is registered here only when coarse location is already granted or the
            // API level is below 23. When the permission has to be requested, it is registered once
            // the user grants it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
                } else {
                    // 如果 Android 6.0 + 已经赋予权限，就直接注册
                    this.registerWifiReceiver();
                }
            } else {
                // Android 6.0 以下，注册监听系统状态改变的广播
                this.registerWifiReceiver();
            }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result of the code 1 request is checked, which is the single
        // coarse-location entry requested in onCreate.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            registerWifiReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.receiverRegistered) {
            unregisterReceiver(this.wifiReceiver);
        }
        // Cancelling stops further onTick scans and the onFinish retry dialog once the activity is
        // gone.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
    }

    /**
     * Scans on each tick and, when the period ends, posts message 2 only if no network was found.
     */
    public class WifiScanTimer extends CountDownTimer {


        /**
         * Incremented on each tick and not reset by cancel and start, so it counts ticks over
         * every period of this instance.
         */
        int tickCount = 0;

        public WifiScanTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            //扫描时间已用完

            if (wifiItems == null || wifiItems.size() <= 0) {
                handler.sendEmptyMessage(2);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            scanWifiNetworks();
            tickCount++;
        }



    }

}
