package com.dranodor.ypyt.activity.deviceactivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.BDLocationActivity;
import com.dranodor.ypyt.activity.SuccessActivity;
import com.dranodor.ypyt.network.httpmanager.VolleyRequests;
import com.dranodor.ypyt.network.httpmanager.responsedata.GetAppUserDevicePojo;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.DateUtils;
import com.dranodor.ypyt.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Also serves as the single click listener for both rows, the next button and the setting link,
 * dispatching on view id.
 */
public class ConnectYplinkActivity extends BDLocationActivity implements View.OnClickListener {

    private Button nextButton;
    private RelativeLayout selectLine1, selectLine2;
    private ImageView selectIcon1, selectIcon2;
    /**
     * Both row flags must be true before the next button is styled as active and before a binding
     * request is sent.
     */
    private boolean lineOneChecked = false;
    private boolean lineTwoChecked = false;
    private TextView settingLink;
    /**
     * Set only on a successful binding response, right before moving to SuccessActivity.
     */
    private String deviceToken;
    private AlertDialog dialog;
    /**
     * Holds the current Wi-Fi name without quotes. It is written by checkWifiAndConnect() and by
     * the receiver.
     */
    private String ssid;
    private boolean receiverRegistered = false;
    /**
     * A countdown timer with zero duration and no tick or finish work. onDestroy cancels it if one
     * is set.
     */
    public class ConnectTimer extends CountDownTimer {

        protected ConnectTimer() {
            super(0, 0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
        }
    }
    private ConnectTimer timer;
    private BroadcastReceiver bindReceiver;

    @Override
    public void onClick(View view) {
        // The base activity gets the click first, then this class handles its own ids.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.select_line1:
            case R.id.iv_selected1:
                if (!lineOneChecked) {
                    selectIcon1.setSelected(true);
                    lineOneChecked = true;
                } else {
                    selectIcon1.setSelected(false);
                    lineOneChecked = false;
                }

                // The next button looks active only when both rows are checked. For example,
                // tapping row 1 gives (true, false), which stays gray. Tapping row 2 then gives
                // (true, true), which turns it blue. Tapping row 1 again drops it back to gray.
                if (lineTwoChecked && lineOneChecked) {
                    nextButton.setSelected(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setBackgroundResource(R.drawable.corner_blue_20_solid);
                } else {
                    nextButton.setSelected(false);
                    nextButton.setTextColor(getResources().getColor(R.color.text_999999));
                    nextButton.setBackgroundResource(R.drawable.corner_gray_20_hollow);
                }
                break;
            case R.id.select_line2:
            case R.id.iv_selected2:
                if (!lineTwoChecked) {
                    selectIcon2.setSelected(true);
                    lineTwoChecked = true;
                } else {
                    selectIcon2.setSelected(false);
                    lineTwoChecked = false;
                }
                if (lineTwoChecked && lineOneChecked) {
                    nextButton.setSelected(true);
                    nextButton.setTextColor(getResources().getColor(R.color.white));
                    nextButton.setBackgroundResource(R.drawable.corner_blue_20_solid);
                } else {
                    nextButton.setSelected(false);
                    nextButton.setTextColor(getResources().getColor(R.color.text_999999));
                    nextButton.setBackgroundResource(R.drawable.corner_gray_20_hollow);
                }
                break;
            // Opens the help screen without finishing this one, so returning from it comes back
            // here.
            case R.id.setting:
                Intent intent = new Intent(ConnectYplinkActivity.this, AddYplinkTipActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_next:
                if (lineOneChecked && lineTwoChecked) {
                    // The load dialog is shown before the Wi-Fi check because that check hides it
                    // again when it shows the settings dialog.
                    showLoadDialog();
                    // true means the settings dialog was shown, so no binding request is sent on
                    // this tap.
                    if (checkWifiAndConnect()) {
                        return;
                    }
                    requestBinding();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns true only when the network type reported by Utils is 4 and the current SSID, with
     * quotes removed, is not "aaa". In that case it shows the Wi-Fi settings dialog and hides the
     * load dialog. Any other network type returns false without reading the SSID.
     */
    private boolean checkWifiAndConnect() {
        if (Utils.getNetWorkType(context) == 4) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            if (!"aaa".equals(ssid)) {
                showWifiSettingsDialog();
                hideLoadDialog();
                return true;
            }
        }
        return false;
    }

    private void initBindReceiver() {
        // The receiver is built once and reused, so registerReceivers() can call this again
        // without replacing the instance.
        if (bindReceiver == null) {
            bindReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Binding results are ignored once the activity is finishing, so a late
                    // message cannot start a second result screen.
                    if (action.equals("com.ypyt.pushservice.mqtt.binding") && !isFinishing()) {
                        String deviceId = intent.getStringExtra("msg");
                        // An empty message or the literal "error" counts as failure: a toast, then
                        // YpErrorActivity. Any other value is treated as the device id and passed
                        // to SuccessActivity as "deviceToken".
                        if (TextUtils.isEmpty(deviceId) || "error".equals(deviceId)) {
                            Toast(getResources().getString(R.string.bing_read));
                            Intent errorIntent = new Intent(ConnectYplinkActivity.this, YpErrorActivity.class);
                            startActivity(errorIntent);
                            finish();
                        } else {
                            Intent successIntent = new Intent(ConnectYplinkActivity.this, SuccessActivity.class);
                            successIntent.putExtra("deviceToken", deviceId);
                            startActivity(successIntent);
                            finish();
                        }
                    } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
                        WifiInfo wifiInfo;
                        if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                            wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        } else {
                            wifiInfo = wifiManager.getConnectionInfo();
                        }
                        updateSsid(wifiInfo);
                    } else if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
                        updateSsid(wifiManager.getConnectionInfo());
                    }
                }
            };
        }
    }

    private boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private void updateSsid(WifiInfo wifiInfo) {
        boolean notConnected = wifiInfo == null || wifiInfo.getNetworkId() == -1 || WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID());
        if (!notConnected) {
            ssid = wifiInfo.getSSID();
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
    }

    /**
     * The dialog is built once and reused. The view inflated on later calls is not attached to
     * anything.
     */
    private void showWifiSettingsDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.textbox_layout, null);
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm)
                    .setView(view)
                    .setNegativeButton(R.string.add_device_tip21, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .setNeutralButton(R.string.Cancel, null)
                    .create();
        }
        // Prevents showing the same dialog twice when the next button is tapped while it is
        // already open.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void requestBinding() {
        Map<String, String> map = new HashMap<>();
        // token and uid come from the base activity. When they are null, "anonymous" and "-1000"
        // are sent instead.
        map.put("saveToken", token == null ? "anonymous" : token);
        map.put("uid", uid == null ? "-1000" : uid);
        map.put("chr", Const.CHR);
        map.put("os", "0");
        // If reading the location throws, the keys already added stay in the map and the request
        // still goes out. For example, a failing address lookup leaves lat and lng in place but no
        // addr.
        try {
            if (location != null) {
                // Coordinates are sent as decimal strings, for example 31.5 becomes "31.5".
                map.put("lat", "" + location.getLatitude());
                map.put("lng", "" + location.getLongitude());
                map.put("addr", location.getAddress().address);
            }
        } catch (Exception e) {
        }
        String timeZone = DateUtils.getCurrentTimeZone();
        map.put("timeZone", timeZone);
        // Only a success listener is passed here. The handling below covers a null body, an
        // unparsable body and a missing device token.
        VolleyRequests.sendGet(ConnectYplinkActivity.this, map, "http://203.0.113.10:32413/link/fastLinkApp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean result = false;
                String content = getResources().getString(R.string.network_error);
                if (response != null) {
                    GetAppUserDevicePojo pojo = Const.GSON.fromJson(response, GetAppUserDevicePojo.class);
                    if (pojo != null) {
                        // Success means only a non-null device token. A server message, when
                        // present, replaces the default network-error text for the toast.
                        result = pojo.getDeviceToken() != null;
                        if (!result && !TextUtils.isEmpty(pojo.getMessage())) {
                            content = pojo.getMessage();
                        }
                        if (pojo != null) {
                            // If the activity is already finishing, a token response sets result
                            // to true but neither navigates nor toasts.
                            if (pojo.getDeviceToken() != null && !isFinishing()) {
                                hideLoadDialog();
                                deviceToken = pojo.getDeviceToken();
                                Intent successIntent = new Intent(ConnectYplinkActivity.this, SuccessActivity.class);
                                successIntent.putExtra("deviceToken", pojo.getDeviceToken());
                                startActivity(successIntent);
                                finish();
                            }
                        }
                    }
                }
                // On any failure the load dialog is hidden and the toast shows either the server
                // message or the network-error string. For example, a response with a null
                // deviceToken and message "x" shows "x".
                if (!result) {
                    hideLoadDialog();
                    Toast(content);
                }
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_connect_yplink);
        setTitle(getResources().getString(R.string.acount_set));

        nextButton = findViewById(R.id.btn_next);
        selectLine1 = findViewById(R.id.select_line1);
        selectIcon1 = findViewById(R.id.iv_selected1);
        selectLine2 = findViewById(R.id.select_line2);
        selectIcon2 = findViewById(R.id.iv_selected2);
        settingLink = findViewById(R.id.setting);
        // Underlines the how-to-set text and appends a full-width question mark so it reads as a
        // link.
        settingLink.setText(Html.fromHtml("<u>" + getResources().getString(R.string.how_set) + "？" + "</u>"));

        selectLine1.setOnClickListener(this);
        selectLine2.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        settingLink.setOnClickListener(this);
        // The return value is ignored here, so the settings dialog may appear as soon as the
        // screen opens.
        checkWifiAndConnect();
        // The receiver is registered with LocalBroadcastManager, so it only gets intents sent
        // through that manager in this process.
        registerReceivers();
    }

    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ypyt.pushservice.mqtt.binding");
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (isPieOrLater()) {
            intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        initBindReceiver();
        LocalBroadcastManager.getInstance(context).registerReceiver(bindReceiver, intentFilter);
        receiverRegistered = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any load dialog still open from a pending binding request before the activity goes
        // away.
        hideLoadDialog();
        //取消倒计时
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Unregisters only if registration happened. Any exception is caught and printed so
        // onDestroy always completes.
        if (receiverRegistered) {
            if (bindReceiver != null) {
                try {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(bindReceiver);
                    bindReceiver = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
