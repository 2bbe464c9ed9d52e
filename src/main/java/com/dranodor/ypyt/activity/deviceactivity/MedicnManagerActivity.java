/*
 * Lists the user's devices in two groups, owned and shared. onCreate prepares empty lists and
 * requests the deviceManager data. parseData checks for code 2000 and hands the list to
 * classifyDevices, which splits it into devices and sharedDevices and stores the comma-joined
 * device tokens as the MQTT topic; parseData then binds or refreshes the two adapters. The
 * adapters hold these same list objects, so the screen changes by clearing or adding to the lists
 * and calling notifyDataSetChanged. When a child screen returns result code 1, the lists are
 * emptied and the whole load runs again.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.adapter.DeviceManagerAdapter;
import com.dranodor.ypyt.adapter.GetShareAdapter;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.DeviceInfoList;
import com.dranodor.ypyt.network.httpmanager.responsedata.DeviceManagerPOJO;
import com.dranodor.ypyt.receiver.MyEventMsg;
import com.dranodor.ypyt.receiver.RefreshEvent;
import com.dranodor.ypyt.widget.MyListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MedicnManagerActivity extends TaskActivity {
    LinearLayout sharedLayout;
    private MyListView deviceListView;
    List<DeviceInfoList> sharedDevices;
    List<DeviceInfoList> devices;
    DeviceManagerAdapter deviceAdapter;
    GetShareAdapter shareAdapter;
    /**
     * Set in classifyDevices once a shared entry is seen; parseData uses it to decide whether the
     * shared section is bound or hidden.
     */
    boolean hasSharedDevice = false;

    private void loadDevices() {
        get("deviceManager", true, true, DeviceManagerPOJO.class);
    }

    /**
     * Only entries with devstatus 3 or 6 are kept. Each one is inserted at index 0, so both lists
     * end up in the reverse of the server order. Status 2 routes an entry to the shared list and
     * reveals the shared section.
     */
    public void classifyDevices(List<DeviceInfoList> deviceInfoList) {
        String topic = "";
        for (int i = 0; i < deviceInfoList.size(); i++) {
            DeviceInfoList item = deviceInfoList.get(i);
            int devstatus = item.getDevstatus();
            if (devstatus == 3 || devstatus == 6) {
                topic = topic + item.getDeviceToken() + ",";
                // 区分绑定和共享设备
                if (item.getStatus() == 2) {
                    sharedLayout.setVisibility(View.VISIBLE);
                    hasSharedDevice = true;
                    sharedDevices.add(0, item);
                    Log.i("======", "positon" + i);
                } else {
                    devices.add(0, item);
                }
            }
        }
        // Joining adds a comma after every token, so the last comma is trimmed: tokens "a" and "b"
        // give "a,b," and then "a,b".
        if (!TextUtils.isEmpty(topic)) {
            if (topic.endsWith(",")) {
                topic = topic.substring(0, topic.length() - 1);
            }
        }
        // When no entry qualified, nothing is written under "mqttTopic" and no reconnect is
        // started.
        if (!TextUtils.isEmpty(topic)) {

            App.getInstence().initKeyValueDBService();
            KeyValueDBService.getInstance(context).put("mqttTopic", topic);
            App.getInstence().startReconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 成功返回1 删除设备需要刷新
        if (resultCode == 1) {
            sharedDevices.clear();
            devices.clear();
            //需要清空当前界面所有的视图
            if (shareAdapter != null) {
                shareAdapter.notifyDataSetChanged();
            }
            deviceAdapter.notifyDataSetChanged();
            Toast(getResources().getString(R.string.Delete_successfully));
            // 重新获取设备列表
            loadDevices();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.device_management);
        setMainContentView(R.layout.activity_medicn_manager);

        sharedDevices = new ArrayList<>();
        devices = new ArrayList<>();
        sharedLayout = findViewById(R.id.my_share_device);
        deviceListView = findViewById(R.id.my_device_item);
        deviceListView.setDivider(null);
        loadDevices();
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(RefreshEvent event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

        @Override
        public void parseData(String method, BaseResult result) {
            super.parseData(method, result);
            if (result == null) {
                return;
            }
            // The code is compared as text against "2000"; any other code leaves the lists and
            // views as they were.
            DeviceManagerPOJO managerResult = (DeviceManagerPOJO) result;
            String status = "" + managerResult.getCode();
            if (status.equals("2000")) {
                // 获取设备集合
                List<DeviceInfoList> deviceInfoBodyList = managerResult.getDeviceInfoBodyList();
                classifyDevices(deviceInfoBodyList);
                EventBus.getDefault().post(new RefreshEvent(3));
                // The adapter is built only on the first successful load and reused afterwards,
                // since it already holds the devices list.
                if (deviceAdapter == null) {
                    deviceAdapter = new DeviceManagerAdapter(MedicnManagerActivity.this, devices);
                }
                deviceListView.setAdapter(deviceAdapter);
                deviceAdapter.notifyDataSetChanged();
                if (hasSharedDevice) {
                    if (shareAdapter == null && sharedDevices.size() > 0) {
                        shareAdapter = new GetShareAdapter(MedicnManagerActivity.this, sharedDevices);
                        ((MyListView) findViewById(R.id.my_share_device_item)).setAdapter(shareAdapter);
                    }
                    // With no shared adapter and an empty shared list, the section is hidden and
                    // MyEventMsg(2) is posted, the same event the no-shared branch sends.
                    if (shareAdapter == null && sharedDevices.size() <= 0) {
                        sharedLayout.setVisibility(View.GONE);
                        EventBus.getDefault().post(new MyEventMsg(2));
                    }
                    if (shareAdapter != null) {
                        shareAdapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        EventBus.getDefault().post(new MyEventMsg(2));
                        sharedLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
}
