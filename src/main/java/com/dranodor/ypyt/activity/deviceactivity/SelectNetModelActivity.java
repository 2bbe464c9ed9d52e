/*
 * Shows the network setup choices for the device model picked earlier and hides the option that
 * does not apply. Each choice forwards to AddDeviceActivity, AddYplinkActivity or AddAp1Activity
 * and finishes this screen.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.AddDeviceActivity;
import com.dranodor.ypyt.activity.base.BaseActivity;

public class SelectNetModelActivity extends BaseActivity {
    private LinearLayout addDeviceLayout;
    private LinearLayout ap1Layout;
    private LinearLayout yplinkLayout;
    private String netModel = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_select_net_model);
        setTitle(getResources().getString(R.string.add_devices));
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, which replaces the "1"
            // default; the isEmpty checks below handle that null.
            netModel = intent.getStringExtra("model");
        }
        ap1Layout = findViewById(R.id.layout0);
        addDeviceLayout = findViewById(R.id.layout1);
        yplinkLayout = findViewById(R.id.layout2);
        // Model "1" hides the AP option and "2" hides the plain add option. The yplink option
        // stays for both, and a missing or other value leaves all three visible.
        if (!TextUtils.isEmpty(netModel) && netModel.equals("1")) {
            ap1Layout.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(netModel) && netModel.equals("2")) {
            addDeviceLayout.setVisibility(View.GONE);
        }
        addDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddDeviceActivity.class);
                startActivity(intent);
                finish();
            }
        });
        yplinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AddYplinkActivity.class));
                finish();
            }
        });
        ap1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddAp1Activity.class);
                startActivity(intent);
                finish();
            }
        });
    }

}
