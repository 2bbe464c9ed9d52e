/*
 * Drives the screen where the user names a newly bound device and the phone's location is reported
 * as that device's address. onCreate reads the "deviceToken" extra, strips its quotes, sets up the
 * name input with a clear button, posts a RefreshEvent(3) and starts a one-shot Baidu location
 * request. The first fix with a non-null address posts updMasterAddr with the address and
 * coordinates, then stops the client. Saving posts deviceRename. Its success toasts, posts
 * RefreshEvent(3) again, opens NewMainActivity and finishes.
 */
package com.dranodor.ypyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.receiver.RefreshEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 描述：录入设备名称
 */

public class SuccessActivity extends BDLocationActivity implements OnClickListener {
    private EditText nameInput;
    private Button modifyButton;//确定按钮
    private ImageView clearButton;
    private String newName;


    /**
     * Holds the latest text from onTextChanged so afterTextChanged can set the clear button's
     * visibility.
     */
    private CharSequence currentText; // 监听后的文本
    private BDLocation lastLocation;
    private LocationClient locationClient = null;
    /**
     * Set from the first location fix and checked before requesting one.
     */
    private String address;
    private String deviceToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_success);
        getRightView(context.getResources().getString(R.string.save)).setOnClickListener(this);
        setTitle(R.string.add_success);

        deviceToken = getIntent().getStringExtra("deviceToken");
        // Removes every double quote: the extra "\"ab12\"" becomes ab12.
        deviceToken = deviceToken.replaceAll("\"", "");

        initViews();
        initLocation();
    }

    public void initViews() {
        nameInput = findViewById(R.id.edt_phone);
        clearButton = findViewById(R.id.iv_clear);
        modifyButton = findViewById(R.id.btn_modify);

        nameInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                currentText = s;
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable arg0) {
                // Non-empty text shows the clear button; empty text hides it while keeping its
                // layout space.
                if (currentText.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }
                if (currentText.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);

        EventBus.getDefault().post(new RefreshEvent(3));
    }

    /**
     * 初始化定位
     */
    public void initLocation() {
        locationClient = new LocationClient(context);
        setLocationOptions();
        locationClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    lastLocation = location;
                    // A fix without an address sends nothing and does not stop the client here.
                    address = lastLocation.getAddress().address;
                    if (address != null) {
                        params = new HashMap<String, String>();
                        params.put("devicetoken", deviceToken);
                        params.put("addr", location.getAddress().address);
                        params.put("lat", location.getLatitude() + "");
                        params.put("lng", location.getLongitude() + "");
                        post("updMasterAddr", false, false, BaseResult.class);

                        // Stopping after the first posted address keeps it at one report per
                        // screen.
                        locationClient.stop();
                    }
                }
            }
        });

        if (locationClient == null) {
            return;
        }
        if (locationClient.isStarted()) {
            locationClient.stop();
        }

        // A fix is requested only while no address has been received.
        if (address == null) {

            requestLocationUpdate();
        }
    }

    /**
     * 执行定位
     */
    private void requestLocationUpdate() {
        if (locationClient != null) {
            // The client is started only if needed, then asked for a fix.
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            locationClient.requestLocation();
        }
    }

    /**
     * 初始化定位信息
     */
    private void setLocationOptions() {
        LocationClientOption option = new LocationClientOption();

        option.setOpenGps(true); // 打开gps
        // The lat and lng posted in the listener are in this bd09ll coordinate type.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setPriority(1); // 定位优先级
        // Address data must be requested for getAddress().address to be filled, and without it
        // nothing is posted.
        option.setIsNeedAddress(true);//logapi接口是否需要返回地址描述信息
        option.setIsNeedLocationDescribe(false);//是否需要返回位置描述
        option.setProdName("LocationDemo");//设置产品线名称

        // A span of 0 asks for a single fix rather than periodic updates.
        option.setScanSpan(0);//设定定时定位的时间间隔。单位ms
        option.setIgnoreKillProcess(false); // 设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false); // 设置是否收集CRASH信息

        locationClient.setLocOption(option);
    }

    /**
     * 更新操作
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The title bar save view and the modify button both submit the name.
        if (v.getId() == R.id.btn_modify || v.getId() == R.id.tv_right) {
            //读取设备名称
            newName = nameInput.getText().toString().trim();
            // An empty name shows an empty toast and sends nothing.
            if (TextUtils.isEmpty(newName)) {
                Toast("");
                return;
            }

            params = new HashMap<String, String>();
            params.put("devicename", newName);
            params.put("devicetoken", deviceToken);
            post("deviceRename", true, false, BaseResult.class);
            hideKeyBoard();
        } else if (v == clearButton) {
            // Clearing fires the text watcher, which hides the clear button.
            nameInput.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The client is stopped and dropped only if it is still running; any exception is
            // printed and swallowed.
            if (locationClient != null && locationClient.isStarted()) {
                locationClient.stop();
                locationClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void parseData(String url, BaseResult result) {
        super.parseData(url, result);
        // Only the rename response acts here; the updMasterAddr response gets no handling beyond
        // the base class.
        if (url.equals("deviceRename")) {
            Toast(context.getResources().getString(R.string.add_device_success));
            EventBus.getDefault().post(new RefreshEvent(3));
            startActivity(new Intent(SuccessActivity.this, NewMainActivity.class));
            this.finish();
        }
    }

    @Override
    protected void parseError(String url, BaseResult result) {
        super.parseError(url, result);
    }
}
