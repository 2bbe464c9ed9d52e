/*
 * Collects the Wi-Fi name and password for device setup. When the phone is on a 2.4 GHz Wi-Fi
 * network, it fetches a binding token and opens ConnectLoadActivity with the SSID, password, token
 * and router BSSID. Connection state reaches updateWifiInfo from three places: onCreate, the
 * wifiReceiver broadcasts for network or location-provider changes, and the next button. It
 * refreshes the name field, the connected flag and the button style, and only the button path
 * (connect=true) can reach startBinding. On Android 9 and later, checkLocationEnabled asks the
 * user to turn location services on when both providers are off. The password field is prefilled
 * from PrefsHelper, and each startBinding call saves it again.
 */
package com.dranodor.ypyt.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.prefs.PrefsHelper;
import com.dranodor.ypyt.smartconfig.WifiDeviceHelper;
import com.dranodor.ypyt.smartconfig.util.WifiInfoUtil;
import com.dranodor.ypyt.smartconfig.util.WifiSsidUtil;
import com.dranodor.ypyt.network.httpmanager.callback.ResponseCallback;
import com.dranodor.ypyt.network.httpmanager.responsedata.GetBindingTokenPojo;
import com.dranodor.ypyt.receiver.NetBroadcastReceiver;
import com.dranodor.ypyt.utils.ApiManager;
import com.dranodor.ypyt.utils.NetUtil;
import com.dranodor.ypyt.utils.Utils;

/**
 * Wifi参数设置页
 *
 */
public class ConnectDeviceActivity extends TaskActivity implements View.OnClickListener, NetBroadcastReceiver.NetEvent {
    /**
     * Requested as a whole by requestLocationPermissions with request code 1000, only on Android 6
     * and later.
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
            Manifest.permission.ACCESS_WIFI_STATE,
    };

    /**
     * Last value read by NetUtil.getNetWorkState; refreshNetworkState writes it and isWifiState
     * tests it.
     */
    private int netState;
    /** Wifi名 **/
    private String ssid;
    /** Wifi密码 **/
    private String password;
    /** Wifi名view **/
    private TextView wifiNameView;
    /** Wifi密码edittext **/
    private EditText passwordEdit;
    /** Wifi密码点击eye 是是否显示密码 **/
    private ImageView eyeIcon;
    /** 下一步按钮 **/
    private Button nextButton;
    /** 点击是是否已联网状态 **/
    private boolean connected = false;
    /** 点击显示密码时 eyeState eye图标不一样 **/
    int eyeState;
    /** selectLine  selectIcon selectView 点击箭头时 Wifi状态条背景颜色边框颜色不一样**/
    private ImageView selectedIcon;
    /**
     * Tapping this row, selectedIcon or selectedView all go to toggleSelected, which flips
     * connected and the button style.
     */
    private RelativeLayout selectLine;
    private TextView selectedView;
    /**
     * Supplies the SSID shown in onResume and onNetChange, and the BSSID that startBinding passes
     * to the binding page.
     */
    private WifiDeviceHelper wifiHelper;
    /** 本地保存的参数（如Wifi密码）**/
    private PrefsHelper prefs;
    /**
     * Static reference to the most recently created page; the location dialog's cancel button
     * finishes the page through it.
     */
    public static ConnectDeviceActivity instance;
    /**
     * Set to this page in onCreate so network changes reach onNetChange, and cleared when it is
     * destroyed.
     */
    public static NetBroadcastReceiver.NetEvent netListener;
    /**
     * Built once on first need and then reused; the isShowing check keeps repeated location checks
     * from stacking dialogs.
     */
    private AlertDialog locationDialog;
    /**
     * Built once and reused; shown when the joined network is in the 5 GHz band.
     */
    private AlertDialog wifiDialog;

    /**
     * 点击显示密码时 显示密码和隐藏密码
     * */
    private void togglePasswordVisible() {
        // eyeState 0 means the password is masked. The first tap shows plain text and sets it to
        // 1, and the next tap masks the text again and resets it to 0.
        if (eyeState == 0) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eyeIcon.setImageResource(R.drawable.eye);
            eyeState = 1;
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eyeIcon.setImageResource(R.drawable.eye_no);
            eyeState = 0;
        }
    }

    /** 点击下一页按钮根据是否判断状态做出相应的判断**/
    private void onNextClicked() {
        // connected is true after updateWifiInfo has seen a joined Wi-Fi network, but it also
        // flips whenever the user taps the selection row, because toggleSelected inverts it.
        if(!connected){
            Toast(getResources().getString(R.string.sure_24g));
            return;
        }
        // These are read from the fields, but updateWifiInfo below replaces ssid with the raw
        // system SSID before startBinding uses it.
        password = passwordEdit.getText().toString();
        ssid = wifiNameView.getText().toString();

        // Only type 4 from Utils.getNetWorkType lets the flow continue; any other value shows a
        // tip and stops.
        int type = Utils.getNetWorkType(context);
        if (type != 4) {
            Toast(getString(R.string.add_device_tip4));
            return;
        }
        // Reads the live connection so the SSID, band and BSSID checks run on current data;
        // passing true is what allows updateWifiInfo to start binding.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        updateWifiInfo(wifiInfo, true);
    }

    /** 点击修改wifi名 **/
    private void showRenameDialog() {
        // Changes only the displayed name. The SSID sent for binding comes from the system
        // WifiInfo, because updateWifiInfo overwrites ssid.
        View v = LayoutInflater.from(context).inflate(R.layout.editbox_layout, null);
        final EditText et = v.findViewById(R.id.editText);
        AlertDialog.Builder alert = new AlertDialog.Builder(context)
                .setTitle(R.string.Modify_wifi_name)
                .setView(v)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                wifiNameView.setText(et.getText().toString());
                            }
                        })
                .setNegativeButton(R.string.Cancel, null);
        AlertDialog confirmDialog = alert.create();
        confirmDialog.show();
    }

    /** 点击wifi信息 显示相应的对话框 **/
    private void showWifiSettingsDialog(boolean showTitle) {
        View v = LayoutInflater.from(context).inflate(R.layout.textbox_layout, null);
        // The negative button opens the system wireless settings so the user can join another
        // network.
        if (wifiDialog == null) {
            wifiDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm)
                    .setView(v)
                    .setNegativeButton(R.string.add_device_tip21,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                    startActivity(wifiSettingsIntent);
                                }
                            })
                    .setNeutralButton(R.string.Cancel, null)
                    .create();
        }
        if(!wifiDialog.isShowing())
            wifiDialog.show();
    }
    /**
     * Gates both the location-service checks and the PROVIDERS_CHANGED filter to Android 9 (API
     * 28) and later.
     */
    private boolean isApi28OrAbove(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /** 根据当前Wifi信息更新页面，connect为true时继续绑定流程 **/
    private void updateWifiInfo(WifiInfo wifiInfo, boolean connect) {
        // Stores the raw system SSID, which Android wraps in double quotes for UTF-8 names. This
        // quoted form is what startBinding sends, and ConnectLoadActivity strips the quotes.
        ssid = wifiInfo.getSSID();

        // A network id of -1 or the UNKNOWN_SSID placeholder both count as no usable Wi-Fi
        // association.
        boolean isWifiDisconnected = (
                wifiInfo == null ||
                        wifiInfo.getNetworkId() == -1 ||
                       WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())
        );

        // connected is set to the opposite of the intended value because toggleSelected inverts
        // it. Here true becomes false with a gray button, and in the else branch false becomes
        // true with a blue button.
        if (isWifiDisconnected) {
            connected = true;
            wifiNameView.setText("");
            passwordEdit.setText("");
            toggleSelected();

            // 检查位置服务状态
            if (isApi28OrAbove()) {
                checkLocationEnabled();
            }
        } else {
            connected = false;
            toggleSelected();

            String cleanSsid = wifiInfo.getSSID();
            // For example, the SSID reported as HomeNet wrapped in quote characters becomes plain
            // HomeNet, while an unquoted name is kept as it is.
            if (cleanSsid.startsWith("\"") && cleanSsid.endsWith("\"")) {
                cleanSsid = cleanSsid.substring(1, cleanSsid.length() - 1);
            }
            wifiNameView.setText(cleanSsid);
            wifiNameView.setTag(WifiSsidUtil.encodeSsid(cleanSsid));

            byte[] apBssidBytes = WifiInfoUtil.getBssidBytes(wifiInfo);
            wifiNameView.setTag(apBssidBytes);

            // getFrequency needs API 21. Below that version the band can't be checked, and the
            // flow goes straight to the binding checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int frequency = wifiInfo.getFrequency();
                // Frequency is in MHz. 5180 falls inside this 5 GHz window and opens the settings
                // dialog instead of binding, while 2437 (a 2.4 GHz channel) moves on to the name
                // checks.
                if (frequency > 4900 && frequency < 5900) {
                    Toast("5G Wifi");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWifiSettingsDialog(false);
                        }
                    });
                } else {
                    if (connect) {
                        // Rejects an empty name or one containing null in any letter case, such as
                        // NULL or <null>.
                        if (!TextUtils.isEmpty(cleanSsid) && !cleanSsid.toLowerCase().contains("null")) {
                            startBinding();
                        } else {
                            Toast(getString(R.string.add_device_tip8));
                        }
                    }
                }
            } else {
                if (connect) {
                    if (!TextUtils.isEmpty(cleanSsid) && !cleanSsid.toLowerCase().contains("null")) {
                        startBinding();
                    } else {
                        Toast(getString(R.string.add_device_tip8));
                    }
                }
            }
        }
    }


    /** 更改点击是是否已联网状态 执行相应的样式 **/
    private void toggleSelected() {
        // On the way to true, it marks the icon selected and gives a blue filled button with white
        // text. On the way to false, it gives a gray hollow button with gray text.
        if (!connected) {
            selectedIcon.setSelected(true);
            connected = true;
            nextButton.setSelected(true);
            nextButton.setTextColor(getResources().getColor(R.color.white));
            nextButton.setBackgroundResource(R.drawable.corner_blue_20_solid);
        } else {
            selectedIcon.setSelected(false);
            connected = false;
            nextButton.setSelected(false);
            nextButton.setTextColor(getResources().getColor(R.color.text_999999));
            nextButton.setBackgroundResource(R.drawable.corner_gray_20_hollow);
        }
    }

    /** 保存密码并获取绑定token，然后进入绑定页 **/
    private void startBinding() {
        // Returns before any network call when the password is empty, so an empty password is
        // never saved or sent.
        if (TextUtils.isEmpty(password)) {
            Toast(getResources().getString(R.string.enter_password));
            return;
        }
        showLoadDialog();
        // Saved before the token request, so onCreate can prefill it next time even if binding
        // later fails.
        prefs.putString("password", password);
        ApiManager.getBindingToken(new ResponseCallback<GetBindingTokenPojo>() {
            @Override
            public void onResponse(int code, int info, GetBindingTokenPojo responseData) {
                hideLoadDialog();
                Intent intent = new Intent();
                if (responseData != null && responseData.getBindingToken() != null) {
                    intent.putExtra("bindingToken", responseData.getBindingToken());
                }
                intent.putExtra("Ssid", ssid);
                intent.putExtra("password", password);
                // The BSSID comes from wifiHelper, not from the bytes stored as the name view's
                // tag.
                intent.putExtra("apBssid", wifiHelper.getBssid());
                intent.setClass(ConnectDeviceActivity.this, ConnectLoadActivity.class);
                startActivity(intent);
            }
        }, 0, this);
    }

    /** 判断连接wifi广播 有返回值 可以判断是否连接wifi wifi名是什么**/
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        // Both handled actions call updateWifiInfo with connect=false, so a broadcast only
        // refreshes the display and never starts binding.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            switch (action) {
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    WifiInfo wifiInfo;
                    // Prefers the WifiInfo carried by the broadcast and falls back to asking
                    // WifiManager.
                    if (intent.hasExtra(WifiManager.EXTRA_WIFI_INFO)) {
                        // extra service may not have Wifi information.
                        wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    } else {
                        wifiInfo = wifiManager.getConnectionInfo();
                    }
                    updateWifiInfo(wifiInfo, false);
                    break;

                // This action is only in the filter on Android 9 and later, and it re-reads the
                // current connection after the location providers change.
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    wifiInfo = wifiManager.getConnectionInfo();
                    updateWifiInfo(wifiInfo, false);

                    break;

                default:
                    break;
            }

        }
    };

    // 检查位置服务是否开启
    private void checkLocationEnabled() {
        // A null LocationManager leaves both flags false, so it counts as location being off and
        // the dialog is shown.
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gps = false;
        boolean network = false;
        if (lm != null) {
            gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        if (!gps && !network) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLocationDialog();
                }
            });
        }
    }

    private void showLocationDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.textbox_layout, null);
        TextView tv_sure = v.findViewById(R.id.tv_sure);
        tv_sure.setText(R.string.add_device_tip20);
        if (locationDialog == null) {
            locationDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm)
                    .setView(v)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Opens the system location settings; when the page comes
                                    // back, wifiReceiver and onResume refresh the Wi-Fi state.
                                    startActivityForResult(locationSettingsIntent, 1);
                                    locationDialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.Cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Declining to turn on location ends the setup page through
                                    // the static instance.
                                    locationDialog.dismiss();
                                    instance.finish();
                                }
                            }).create();
        }
        if (!locationDialog.isShowing()) {
            locationDialog.show();
        }
    }


    // 请求所需权限
    private void requestLocationPermissions() {
        // Below Android 6 there is no runtime permission request, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, 1000);
        }
    }

    /** 初始化视图以及全局变量 **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_connect_device);
        setTitle(R.string.account_setting);
        getRightImageView(R.drawable.next_click_blue).setOnClickListener(this);
        // Both statics point at this page; onDestroy clears netListener only if it still refers to
        // this instance.
        instance = this;
        netListener = this;
        selectedIcon = findViewById(R.id.iv_selected);
        wifiHelper = new WifiDeviceHelper(this);
        nextButton = findViewById(R.id.btn_next_click);
        prefs = PrefsHelper.getInstance(this);
        wifiNameView = findViewById(R.id.et_name);
        passwordEdit = findViewById(R.id.et_pwd);
        eyeIcon = findViewById(R.id.iv_eye);
        selectLine = findViewById(R.id.select_line);
        selectedView = findViewById(R.id.tv_selected);
        // Prefills only when an earlier startBinding saved a non-empty password.
        String pwd = prefs.getString("password");
        if(prefs.contains("password") && !TextUtils.isEmpty(pwd)){
            passwordEdit.setText(pwd);
        }
        eyeIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        wifiNameView.setOnClickListener(this);
        selectedIcon.setOnClickListener(this);
        selectLine.setOnClickListener(this);
        selectedView.setOnClickListener(this);

        // 初始化权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Each of these two blocks registers wifiReceiver when coarse location is already
            // granted or the version needs no runtime check; otherwise it requests permissions
            // with code 1.
            if (checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_WIFI_STATE
                }, 1);
            } else {
                registerWifiReceiver();
            }
        } else {
            registerWifiReceiver();
        }
        if (isApi28OrAbove()) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 1);
            } else {
                registerWifiReceiver();
            }
        } else {
            registerWifiReceiver();
        }

        // Startup order: request permissions, check location services, then show the current
        // connection without starting binding.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        requestLocationPermissions();
        // 检查位置服务状态
        checkLocationEnabled();

        // 初始化Wifi信息
        updateWifiInfo(wifiInfo, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compares identity so that a newer instance's listener is left in place.
        if (netListener == this) {
            netListener = null;
        }
        if (wifiReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered, which happens here when permission was missing at onCreate.
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public void registerWifiReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The provider-change action is added only on Android 9 and later, to match the location
        // check in updateWifiInfo.
        if (isApi28OrAbove()) {
            filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        }
        registerReceiver(wifiReceiver, filter);
    }

    /** 点击时给出相应的提示信息 **/
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The title-bar arrow and the next button share one path: check location services, then
        // validate and bind.
        switch (v.getId()) {
        case R.id.btn_next_click:
        case R.id.iv_right:
            checkLocationEnabled();
            onNextClicked();
            break;
        case R.id.et_name:
            showRenameDialog();
            break;
        case R.id.iv_eye:
            togglePasswordVisible();
            break;
        // These three views only flip the connected flag and the button style; they never read the
        // Wi-Fi state.
        case R.id.iv_selected:
        case R.id.select_line:
        case R.id.tv_selected:
            toggleSelected();
            break;
        }
    }


    @Override
    public void onNetChange(int netmobile) {
        // Reached through the static netListener. A non-Wi-Fi state clears the name field and
        // shows a warning.
        if (refreshNetworkState()) {
            // 网络发生改变
            String ssid = wifiHelper.getSsid();
            wifiNameView.setText(ssid);
        } else {
            wifiNameView.setText("");
            Toast("Mobile phones must be bound in the WiFi environment");
        }
    }

    /**
     * Updates netState before testing it, so isWifiState reflects the latest reading.
     */
    public boolean refreshNetworkState() {
        netState = NetUtil.getNetWorkState(this);
        return isWifiState();
    }

    /**
     * 获取当前网络状态是否是Wifi状态
     */
    public boolean isWifiState() {
        // Only NETWORK_WIFI gives true; NETWORK_NONE and every other state give false.
        if (netState == NetUtil.NETWORK_WIFI) {
            return true;
        } else if (netState == NetUtil.NETWORK_NONE) {
            // 无网络
            return false;
        }
        return false;
    }

    /** app从后模式切换为前台模式时 **/
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the name field when the page returns, for example from system settings. A null
        // SSID clears the field and shows the Wi-Fi tip.
        String ssid = wifiHelper.getSsid();
        if (ssid != null) {
            wifiNameView.setText(ssid);
        } else {
            wifiNameView.setText("");
            Toast(getString(R.string.add_device_tip4));
        }
    }

}
