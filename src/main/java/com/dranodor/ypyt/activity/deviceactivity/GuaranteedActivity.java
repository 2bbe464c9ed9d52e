/*
 * Shows warranty details for one device: onCreate reads the device id from the launching intent
 * and issues a getRepairInfo request, and parseData fills the activation, warranty-length and
 * clause text views when the matching reply arrives.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.BaoxiuInfoResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.RepairInfoPOJO;

import java.util.HashMap;

public class GuaranteedActivity extends TaskActivity{
    TextView activationText;
    TextView yearText;
    TextView clauseText;
    int deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainContentView(R.layout.activity_guaranteed);
        setTitle(R.string.warranty);
        activationText = findViewById(R.id.tv_jihuo);
        yearText = findViewById(R.id.tv_year);
        clauseText = findViewById(R.id.tv_tiaoli);

        Intent intent = getIntent();
        // Falls back to 1 when the launcher supplied no "deviceid" extra.
        deviceId = intent.getIntExtra("deviceid", 1);

        // The inherited params map is rebuilt right before the request is issued, so it carries
        // only this device id, sent as a string.
        params = new HashMap<>();
        params.put("deviceid", "" + deviceId);
        get("getRepairInfo", true, false, BaoxiuInfoResult.class);
    }

    @Override
    public void parseData(String tag, BaseResult result) {
        super.parseData(tag, result);

        if (tag.equals("getRepairInfo")) {
            BaoxiuInfoResult baoxiuInfoResult = (BaoxiuInfoResult) result;
            RepairInfoPOJO repairInfoPOJO = baoxiuInfoResult.getRepairInfoBody();
            // With no repair body the three text views keep their layout defaults. The activation
            // time is printed as the raw integer, and repairtime is shown as a month count, so 12
            // gives "Warranty12month".
            if (repairInfoPOJO != null) {
                String desc = repairInfoPOJO.getDesc();
                int repairtime = repairInfoPOJO.getRepairtime();
                int activetime = repairInfoPOJO.getActivetime();
                String contactphone = repairInfoPOJO.getContactphone();
                activationText.setText( "Device activation date：" + activetime);
                yearText.setText("Warranty" + repairtime + "month");
                clauseText.setText(desc);

            }
        }
    }
}
