/*
 * Drives the phone side of pairing a device through its own open access point. The screen joins
 * the device AP, sends the AP name over UDP, then sends the home Wi-Fi credentials and waits for
 * the device to report a pair key. It then returns to the home network and posts that key to the
 * server, which answers with a device token. Callbacks from Wi-Fi linking, the network callback,
 * the broadcast receiver and UDP replies all post integer codes to one Handler. A shared step
 * counter and the bindingInProgress flag decide which follow-up message each event may trigger.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.BDLocationActivity;
import com.dranodor.ypyt.activity.ConnectDeviceActivity;
import com.dranodor.ypyt.activity.ErrorActivity;
import com.dranodor.ypyt.activity.SuccessActivity;
import com.dranodor.ypyt.network.httpmanager.VolleyRequests;
import com.dranodor.ypyt.network.httpmanager.responsedata.GetAppUserDevicePojo;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.DateUtils;
import com.dranodor.ypyt.utils.WifiConnectorUtil;
import com.dranodor.ypyt.utils.wifilinker.UDPBuild;
import com.dranodor.ypyt.utils.wifilinker.WifiUtil;
import com.dranodor.ypyt.utils.wifilinker.interfaces.OnWifiConnectStatusChangeListener;
import com.dranodor.ypyt.utils.wifilinker.util.WifiAutoConnectManager;
import com.dranodor.ypyt.utils.wifilinker.util.YPYTWifiInfo;

import java.util.HashMap;
import java.util.Map;

public class AddAp4Activity extends BDLocationActivity {

    @BindView(R.id.btn_send)
    Button btn_send;
    /**
     * Created in onCreate with networkCallback and connectivityManager, so network availability on
     * newer Android arrives through that callback; closed in onDestroy.
     */
    private WifiUtil wifiUtil;
    WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * Set only after registerReceiver succeeds, so onDestroy unregisters only a receiver that was
     * really registered.
     */
    private boolean receiverRegistered = false;

    /**
     * Obtained in onCreate with the handler, and reply text is handled by case 2 of the handler;
     * its socket is stopped in onDestroy.
     */
    UDPBuild udpBuild;

    /**
     * Started in onCreate; each tick calls requestBinding, which does nothing until a pair key is
     * held and the phone is off the device AP.
     */
    PollTimer timer;

    @BindView(R.id.llt_load1)
    LinearLayout llt_load1;
    @BindView(R.id.llt_load2)
    LinearLayout llt_load2;
    @BindView(R.id.llt_load3)
    LinearLayout llt_load3;
    @BindView(R.id.llt_load4)
    LinearLayout llt_load4;

    /**
     * Credentials of the home network, sent to the device in onAppConnected and used to rejoin
     * that network in bindWifiNetwork.
     */
    private String password;
    /**
     * Name of the device access point, joined by connectToAp and sent over UDP as the first
     * message to the device.
     */
    private String apName;
    private String ssid;

    @BindView(R.id.tv_ok1)
    ProgressBar tv_ok1;
    @BindView(R.id.tv_ok1v)
    View tv_ok1v;
    @BindView(R.id.tv_ok2)
    ProgressBar tv_ok2;
    @BindView(R.id.tv_ok2v)
    View tv_ok2v;
    @BindView(R.id.tv_ok3)
    ProgressBar tv_ok3;
    @BindView(R.id.tv_ok3v)
    View tv_ok3v;
    @BindView(R.id.tv_ok4)
    ProgressBar tv_ok4;
    @BindView(R.id.tv_ok4v)
    View tv_ok4v;

    @BindView(R.id.tv_tip1)
    TextView tv_tip1;
    @BindView(R.id.tv_tip2)
    TextView tv_tip2;
    @BindView(R.id.tv_tip3)
    TextView tv_tip3;
    @BindView(R.id.tv_tip4)
    TextView tv_tip4;
    private AlertDialog dialog;
    /**
     * Progress marker: 0 at start, 1 once the app is connected, 2 after the SSID is accepted, 3
     * once a pair key is held, 4 on station-mode success. The receiver acts only when it is 3 or
     * more.
     */
    int step = 0;
    /**
     * Receives availability of networks requested through wifiUtil; only a network with Wi-Fi
     * transport is used, and other networks are ignored.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            Log.d("WifiUtil", "onAvailable 切换到指定wifi成功");
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            boolean wifi = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            if (wifi) {
                // Routes all of the process's sockets through this Wi-Fi network so UDP traffic
                // reaches the device even without internet; after a one-second pause, message 5
                // checks the SSID and greets the device.
                connectivityManager.bindProcessToNetwork(network);
                // 进行在指定网络下的接口访问
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(5);
                    }
                }, 1000);
            }

        }

        @Override
        public void onUnavailable() {
            Log.d("WifiUtil", "onUnavailable  ....");
        }
    };
    /**
     * True while the phone is switching back to the home network, so the receiver does not start
     * step 3 again; any status change from that link clears it.
     */
    private boolean bindingInProgress = false;
    /**
     * Central dispatcher; each code stands for one stage and exceptions in a stage are swallowed
     * so one failing stage leaves the handler running.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by the binding response once a device token is stored.
                case 12:
                    try {
                        goToSuccess();
                    } catch (Exception e) {

                    }
                    break;
                // Posted when the home network is joined; requestBinding then posts the pair key.
                case 1: //连接到指定wifi
                    try {
                        timer.setActive(true);
                        requestBinding();//请求绑定
                    } catch (Exception e) {

                    }
                    break;
                // Carries the device's reply text in obj; empty text is ignored.
                case 2: {
                    try {
                        String content = (String) msg.obj;
                        if (!TextUtils.isEmpty(content)) {
                            // The order matters: APP_CONNECTED and AP_SSID_SUCCESS are checked
                            // first, and any other text, including station-mode success, goes to
                            // handlePkey.
                            if (content.contains("APP_CONNECTED")) {
                                onAppConnected();
                            } else if (content.contains("AP_SSID_SUCCESS")) {
                                showSsidSuccess();

                            } else if (content.contains("SUCCESS_STATION_MODE")) {
                                handlePkey(content);
                            } else {
                                handlePkey(content);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                break;
                // Posted by the receiver or a retry once the phone leaves the device AP after the
                // key was received.
                case 3: {
                    try {
                        showStep3();

                    } catch (Exception e) {

                    }
                }
                break;
                // Posted after the device AP is joined; it reads the current connection and, if it
                // is a YPYT AP, sends the AP name over UDP.
                case 5: {
                    try {
                        Log.d("****  555555  ***", "连接到" + apName + "   ***  " + msg.what);
                        WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                        handleConnectionInfo(wifiInfo);
                    } catch (Exception e) {
                    }
                }
                break;
                // Starts or retries joining the device access point.
                case 8: {
                    try {
                        connectToAp();
                    } catch (Exception e) {

                    }
                }
            }
        }
    };
    /**
     * Filled from the binding response and handed to SuccessActivity.
     */
    private String deviceToken = "";


    /**
     * Marks the second row done and shows the third row.
     */
    private void showSsidSuccess() {
        tv_ok2.setVisibility(View.GONE);
        tv_ok2v.setVisibility(View.VISIBLE);
        tv_tip2.setText(context.getResources().getString(R.string.ap_tips21));
        llt_load3.setVisibility(View.VISIBLE);
        step = 2;
    }


    /**
     * Pair key taken from the device reply; requestBinding posts only while it is non-empty.
     */
    private String apKey;


    /**
     * Marks the second row done, then classifies the reply; only a non-empty reply changes step.
     */
    private void handlePkey(String content) {
        tv_ok2.setVisibility(View.GONE);
        tv_ok2v.setVisibility(View.VISIBLE);
        tv_tip2.setText(context.getResources().getString(R.string.ap_tips21));
        llt_load3.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(content)) {
            // Only the exact text gives step 4; any other reply is a key, so "SUCCESS_ab12" yields
            // apKey "ab12", an acknowledgement is sent and step becomes 3.
            if ("SUCCESS_STATION_MODE".equals(content)) {
                step = 4;

            } else {
                apKey = content.replace("SUCCESS_", "");
                sendUdpMessage("AP_PKEY_OK");//向设备发送ok,告诉设备App 接收到设备的pair KEY
                step = 3;
            }

        }
    }

    /**
     * Marks the third row done and raises bindingInProgress before rejoining the home network, so
     * receiver events during the switch do not repeat this step.
     */
    private void showStep3() {
        tv_ok3.setVisibility(View.GONE);
        tv_ok3v.setVisibility(View.VISIBLE);
        tv_tip3.setText(context.getResources().getString(R.string.ap_tips31));
        llt_load4.setVisibility(View.VISIBLE);
        bindingInProgress = true;
        bindWifiNetwork();//绑定wifi

    }

    /**
     * Marks the final row done, pauses one second, then opens the success screen with the token
     * and closes this one.
     */
    private void goToSuccess() {
        tv_ok4.setVisibility(View.GONE);
        tv_ok4v.setVisibility(View.VISIBLE);
        tv_tip4.setText(context.getResources().getString(R.string.ap_tips41));
        llt_load4.setVisibility(View.VISIBLE);
        timer.setActive(false);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent mIntent = new Intent(this, SuccessActivity.class);
        mIntent.putExtra("deviceToken", deviceToken);
        startActivity(mIntent);
        finish();
    }


    private boolean isAndroid9OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Decides from the current connection whether the phone is on a device AP before greeting the
     * device.
     */
    private void handleConnectionInfo(WifiInfo wifiInfo) {
        String currentSSID = wifiInfo.getSSID();
        // A network id of -1 or the unknown-SSID marker means the SSID cannot be read; on Android
        // 9 and later that happens when location is off, hence the location check.
        boolean ssidDoNotMatch = wifiInfo == null || wifiInfo.getNetworkId() == -1 || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID());
        if (ssidDoNotMatch) {
            // 安卓9.0及以上需要检查定位是否开启
            if (isAndroid9OrLater()) {
                checkLocationEnabled();
            }
        } else {
            // The platform quotes SSIDs, so "\"YPYT_AP_01\"" becomes YPYT_AP_01 before the prefix
            // test.
            String cleanedSSID = currentSSID.startsWith("\"") && currentSSID.endsWith("\"") ?
                    currentSSID.substring(1, currentSSID.length() - 1) :
                    currentSSID;

            if (cleanedSSID.contains("YPYT_AP_")) {
                sendUdpMessage(apName);
            }
        }

    }

    private void sendUdpMessage(String message) {
        udpBuild.sendMessage(message);
    }

    /**
     * Posts the pair key to the server only when the phone is on a readable network that is not a
     * device AP and a key is held; otherwise it logs and returns, so the poll timer can call it
     * repeatedly.
     */
    private void requestBinding() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String currentSSID = wifiInfo.getSSID();
        boolean ssidDoNotMatch = wifiInfo == null || wifiInfo.getNetworkId() == -1 || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID());
        boolean connectFlag = false;
        if (ssidDoNotMatch) {
            // 安卓9.0及以上需要检查定位是否开启
            if (isAndroid9OrLater()) {
                checkLocationEnabled();
            }
        } else {
            String cleanedSSID = currentSSID.startsWith("\"") && currentSSID.endsWith("\"") ?
                    currentSSID.substring(1, currentSSID.length() - 1) :
                    currentSSID;

            // Being off the device AP is taken as being back on a network that can reach the
            // server.
            if (!cleanedSSID.contains("YPYT_AP_")) {
                connectFlag = true;
            }
        }
        if (!TextUtils.isEmpty(apKey) && connectFlag) {
            Log.d("********", "WifiUtil : connectFlag = true , ********************** ");
            Map<String, String> mapParams = new HashMap<>();
            // token, uid and location come from the superclass; missing token or uid are sent as
            // "anonymous" and "-1000".
            mapParams.put("saveToken", token == null ? "anonymous" : token);
            mapParams.put("uid", uid == null ? "-1000" : uid);//用户ID
            mapParams.put("chr", Const.CHR);//渠道号
            mapParams.put("os", "0");//0：安卓
            mapParams.put("pkey", apKey);
            // Coordinates and address are added only when a location fix exists.
            if (location != null) {
                StringBuffer sb = new StringBuffer(256);
                sb.append(location.getLatitude());
                mapParams.put("lat", sb.toString());//纬度
                sb = new StringBuffer(256);
                sb.append(location.getLongitude());
                mapParams.put("lng", sb.toString());//经度
                mapParams.put("addr", location.getAddress().address);//地址
            }

            mapParams.put("timeZone", DateUtils.getCurrentTimeZone());

            // A null body or a reply without a device token is ignored, leaving the timer to
            // retry; a token closes the loading dialog and posts message 12.
            Response.Listener listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (response == null) {
                        return;
                    }
                    GetAppUserDevicePojo pojo = Const.GSON.fromJson(response, GetAppUserDevicePojo.class);
                    if (pojo != null) {
                        if (pojo == null || pojo.getDeviceToken() == null) {
                            return;
                        } else {
                            //请求后关闭对话框
                            hideLoadDialog();
                            deviceToken = pojo.getDeviceToken();
                            handler.sendEmptyMessage(12);
                        }
                    }
                }
            };
            // Posts the parameters as JSON to the binding endpoint; the reply goes to the listener
            // above.
            VolleyRequests.postJson(this, mapParams, "http://203.0.113.10:32413/device/AP/binding", listener);
        } else {
            Log.d("********", "WifiUtil : connectFlag = false");
        }
    }

    /**
     * Asks the user to enable location, which is needed to read the SSID.
     */
    private void showLocationDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.textbox_layout, null);
        TextView text = view.findViewById(R.id.tv_sure);
        text.setText(R.string.add_device_tip20);
        // Built once and reused, so repeated checks show the same dialog and never stack several.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm)
                    .setView(view)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Opens the system location settings with request code 1.
                            startActivityForResult(intent, 1);
                            AddAp4Activity.this.dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AddAp4Activity.this.dialog.dismiss();
                            // Cancelling also closes ConnectDeviceActivity through its static
                            // instance, leaving the pairing flow.
                            ConnectDeviceActivity.instance.finish();
                        }
                    })
                    .create();
        }
        if (!dialog.isShowing()) dialog.show();
    }


    /**
     * Location counts as enabled when either GPS or network location is on; the dialog is shown on
     * the UI thread because the caller may run elsewhere.
     */
    private void checkLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = false;
        if (locationManager != null) {
            boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            isEnabled = gpsProvider || networkProvider;
        }
        if (!isEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLocationDialog();
                }
            });

        }

    }

    private String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
    };


    /**
     * Runtime permissions exist only from Android 6.0, so older versions skip the request; request
     * code 1000.
     */
    private void requestAllPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1000);
        }
    }

    /**
     * Moves the phone off the device AP and back to the home network so the pair key can be
     * posted.
     */
    private void bindWifiNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //绑定后，把上次的wifi清理一下
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(networkCallback);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Before Android 10 the home network is joined with WPA and the saved password.
            wifiUtil.link(ssid, password, WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA, new OnWifiConnectStatusChangeListener() {
                @Override
                public void onConnect(YPYTWifiInfo wifiInfo) {
                    Log.d(">>>", "onConnect: " + wifiInfo);
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onStatusChange(boolean connected, int code) {
                    // Any status ends the binding attempt: TRY_AGAIN reruns step 3, JOINED
                    // requests binding, and FAILED shows a toast and moves to the error screen.
                    bindingInProgress = false;
                    switch (code) {
                        case OnWifiConnectStatusChangeListener.TRY_AGAIN:
                            handler.sendEmptyMessage(3);
                            break;
                        case OnWifiConnectStatusChangeListener.JOINED:
                            handler.sendEmptyMessage(1);
                            break;
                        case OnWifiConnectStatusChangeListener.FAILED:
                            Toast(getResources().getString(R.string.device_binding_tips));
                            Intent intent = new Intent(AddAp4Activity.this, ErrorActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                    }
                }
            });
        }

    }

    /**
     * Joins the device AP as an open network; TRY_AGAIN posts message 8 again, and JOINED posts
     * message 5 to greet the device.
     */
    private void connectToAp() {
        wifiUtil.link(apName, null, WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS, new OnWifiConnectStatusChangeListener() {
            @Override
            public void onConnect(YPYTWifiInfo wifiInfo) {
                Log.d(">>>", "onConnect: " + wifiInfo);
            }

            @Override
            public void onStatusChange(boolean connected, int code) {
                switch (code) {
                    case OnWifiConnectStatusChangeListener.TRY_AGAIN:
                        handler.sendEmptyMessage(8);
                        break;
                    case OnWifiConnectStatusChangeListener.JOINED:
                        handler.sendEmptyMessage(5);
                        break;
                }
            }
        });
    }

    /**
     * Marks the first row done and sends the home Wi-Fi credentials and user id to the device.
     */
    private void onAppConnected() {
        llt_load1.setVisibility(View.VISIBLE);
        tv_ok1.setVisibility(View.GONE);
        tv_ok1v.setVisibility(View.VISIBLE);
        llt_load2.setVisibility(View.VISIBLE);
        tv_tip1.setText(context.getResources().getString(R.string.ap_tips11));
        // Starts with FFFF and joins the SSID, password and uid with the literal u9i9d9 between
        // them.
        sendUdpMessage("FFFF" + ssid + "u9i9d9" + password + "u9i9d9" + uid);
        step = 1;
    }


    /**
     * Watches Wi-Fi changes to notice when the phone has left the device AP after the key arrived,
     * and then posts step 3.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);

            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
                    // The raw SSID is still quoted, so contains is used rather than equals.
                    if (wifiInfo.getSSID() == null || !wifiInfo.getSSID().contains(apName)) {
                        if (wifiInfo.getSSID() != null && wifiInfo.getSSID().contains(ssid)) { //配网成功
                            if (!WifiConnectorUtil.isNetworkConnected(context)) {
                                // On the home network step 3 starts only while there is no
                                // connectivity yet; on any other network it starts whenever step
                                // is at least 3 and no binding runs.
                                if (step >= 3 && !bindingInProgress) {
                                    handler.sendEmptyMessage(3);
                                }
                            }
                        } else {
                            if (step >= 3 && !bindingInProgress) {
                                handler.sendEmptyMessage(3);
                            }
                        }
                        Log.d("*************", "onReceive: *********** error  :   " + wifiInfo.getSSID());
                    } else if (WifiConnectorUtil.isNetworkConnected(context)) { //连接到Ap 并且有网络
                        if (step == 0) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            step = 1;
                        }
                    } else {
                        // On the device AP without connectivity, the check is repeated after 200
                        // ms before step 3 is considered.
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (!WifiConnectorUtil.isNetworkConnected(context)) {
                            if (step >= 3 && !bindingInProgress) {
                                handler.sendEmptyMessage(3);
                            }
                        }
                        Log.d("*************", "onReceive: *********** error");
                    }

                    break;
                // Location provider changes are received on Android 9 and later but need no
                // action.
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    break;
            }
        }
    };

    /**
     * Always listens for network state; provider changes are added only on Android 9 and later.
     */
    public void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isAndroid9OrLater()) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(wifiReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * Lets the user resend the AP name if the device did not answer.
     */
    @OnClick(R.id.btn_send)
    void btn_sendClick(View btn_send) {
        sendUdpMessage(apName);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the credentials, starts polling, registers the receiver and UDP, then joins the AP
        // or greets the device.
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_add_ap4);
        this.setTitle(getResources().getString(R.string.binding));
        App.getInstence().reSubscribeMessage();
        ButterKnife.bind(this);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

        // 使用网络访问对象初始化， 并且设置 网络请求变换响应对象（NetworkCallback对象） 和网络连接服务对象
        wifiUtil = new WifiUtil(this, networkCallback, connectivityManager);

        password = getIntent().getStringExtra("password");
        apName = getIntent().getStringExtra("ypyt_ap");
        // Missing credentials fall back to saved values; the SSID is restored first because the
        // saved password is keyed by it.
        ssid = getIntent().getStringExtra("Ssid");


        // Polls every 3000 ms for five minutes, which is about 100 binding attempts.
        timer = new PollTimer(5 * 60 * 1000, 3000);
        timer.start();

        if (TextUtils.isEmpty(ssid)) {
            ssid = Const.getObj(context, "ssid_save");
        }
        if (TextUtils.isEmpty(password)) {
            password = Const.getObj(context, "ssid_" + ssid);
        }
        requestAllPermissions();
        registerWifiReceiver();
        // UDP replies are delivered to the handler, so it must exist before the AP is joined.
        udpBuild = UDPBuild.getUdpBuild(handler);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        // If the phone is already on the named AP it greets the device directly; otherwise message
        // 8 starts joining.
        if (!TextUtils.isEmpty(ssid) && this.apName.equals(ssid)) {
            handleConnectionInfo(wifiManager.getConnectionInfo());
        } else {
            handler.sendEmptyMessage(8);
        }
        // Reset last so events handled during onCreate start the flow at step 0.
        step = 0;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering can throw when the callback was never registered, so it is guarded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectivityManager.bindProcessToNetwork(null);
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        udpBuild.stopUDPSocket();
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
        if (timer != null) {
            timer.cancel();
        }
        wifiUtil.close();
    }

    /**
     * Countdown that retries the binding request on each tick until it finishes or is cancelled in
     * onDestroy.
     */
    public class PollTimer extends CountDownTimer {
        int tickCount = 0;

        public PollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Counts ticks, then retries binding; the request is sent only once its conditions
            // hold.
            tickCount++;
            requestBinding();//请求绑定
        }

        @Override
        public void onFinish() {
        }

        public void setActive(boolean active) {

        }
    }
}
