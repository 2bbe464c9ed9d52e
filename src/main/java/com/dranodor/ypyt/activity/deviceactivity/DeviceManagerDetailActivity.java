/*
 * Shows a device's detail screen: onCreate reads the device values from the launching intent,
 * builds the views and requests the detail with the tag "deviceManagerDetail". parseData then
 * fills two lists from that reply: one from getDevManagerInfoBodyList and one from
 * getDevBandHistoryInfoBodyList. The control button passes the same intent values on to
 * DeviceWebViewActivity, but only when devMark is 1; otherwise it shows a toast saying the device
 * is offline. The intent extras are the screen's only input, so a caller supplies pt_name, flag,
 * deviceid, title, devToken, devMark and href.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.adapter.BundlingRecordAdapter;
import com.dranodor.ypyt.adapter.SetdevicesAdapter;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.DevManagerInfoBodyList;
import com.dranodor.ypyt.network.httpmanager.DeviceManagerDetailPOJO;
import com.dranodor.ypyt.network.httpmanager.responsedata.DevBandHistoryInfoBodyList;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.widget.MyListView;
import com.dranodor.ypyt.widget.MyScrollView;

import java.util.HashMap;
import java.util.List;

public class DeviceManagerDetailActivity extends TaskActivity {


    private TextView controlButton, titleText;
    private MyListView setDeviceList;
    private MyListView deviceNoteList;
    private SetdevicesAdapter setDevicesAdapter;
    private String ptName;
    ImageView backButton;

    private BundlingRecordAdapter bundlingRecordAdapter;
    public int deviceId;
    private MyScrollView scrollView;
    /**
     * Defaults to 1 when the extra is missing; passed on to the web page and to SetdevicesAdapter.
     */
    private int flag;
    String devToken;
    String href;
    String title;
    /**
     * Read with a default of 1, so a caller that omits the extra gets the control page rather than
     * the offline toast.
     */
    int devMark;

    private void initViews() {
        backButton = findViewById(R.id.activity_control_sugar_star_back);
        controlButton = findViewById(R.id.control_tv);
        titleText = findViewById(R.id.activity_control_sugar_star_title);
        deviceNoteList = findViewById(R.id.my_device_note_item);
        setDeviceList = findViewById(R.id.my_set_device_item);
        scrollView = findViewById(R.id.myscroll);
        scrollView.setTop(R.id.title_bar);
        deviceNoteList.setDivider(null);
        setDeviceList.setDivider(null);
        // ptName must already be read from the intent when initViews runs, because the title is
        // set only here.
        titleText.setText(ptName);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the fields at click time, so values assigned in onCreate
                // after initViews returns are still the ones forwarded.
                if (devMark == 1){
                    Intent intent = new Intent();
                    intent.putExtra("flag", flag);
                    intent.putExtra("devMark", devMark);
                    intent.putExtra("deviceid", deviceId);
                    intent.putExtra("devToken", devToken);
                    intent.putExtra("href", href);
                    intent.putExtra("title", title);
                    intent.setClass(DeviceManagerDetailActivity.this, DeviceWebViewActivity.class);
                    startActivity(intent);
                    // Re-subscription is requested right after the web page is launched; that page
                    // requests it again in its own onResume.
                    App.getInstence().reSubscribeMessage();
                }else{
                    Toast.makeText(context,"设备处于离线状态，暂时无法控制",Toast.LENGTH_SHORT).show();
                }



            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manager_detail);
        Intent intent = getIntent();
        ptName = intent.getStringExtra("pt_name");
        flag = intent.getIntExtra("flag", 1);
        initViews();
        // deviceId defaults to 1 and is sent to the server as a string.
        deviceId = intent.getIntExtra("deviceid", 1);
        title = intent.getStringExtra("title");
        devToken = intent.getStringExtra("devToken");
        devMark = intent.getIntExtra("devMark",1);
        href = intent.getStringExtra("href");
        params = new HashMap<>();
        params.put("deviceid", deviceId + "");
        params.put("devToken", devToken);
        get("deviceManagerDetail", true, true, DeviceManagerDetailPOJO.class);
        Const.setDeviceShareMsg(context, "-1");
    }

    @Override
    public void parseData(String tag, BaseResult result) {
        super.parseData(tag, result);
        // 设备详情数据返回
        if (tag.equals("deviceManagerDetail")) {
            DeviceManagerDetailPOJO deviceManagerDetailPOJO = (DeviceManagerDetailPOJO) result;
            List<DevBandHistoryInfoBodyList> devBandHistoryInfoBodyList = deviceManagerDetailPOJO.getDevBandHistoryInfoBodyList();
            List<DevManagerInfoBodyList> devManagerInfoBodyList = deviceManagerDetailPOJO.getDevManagerInfoBodyList();
            // Each adapter is created only from the first reply's lists; later replies reuse the
            // existing adapters.
            if (bundlingRecordAdapter == null) {
                bundlingRecordAdapter = new BundlingRecordAdapter(this, devBandHistoryInfoBodyList);
            }
            if (setDevicesAdapter == null) {
                setDevicesAdapter = new SetdevicesAdapter(this, devManagerInfoBodyList,flag,deviceId);
            }

            bundlingRecordAdapter.notifyDataSetChanged();
            setDevicesAdapter.notifyDataSetChanged();
            // The adapters are attached here after notifyDataSetChanged, so each list renders from
            // its adapter's current data.
            setDeviceList.setAdapter(setDevicesAdapter);
            deviceNoteList.setAdapter(bundlingRecordAdapter);

        }
    }
}
