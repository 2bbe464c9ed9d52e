/*
 * Offers two ways of adding a device. Each option opens SelectNetModelActivity with the "model"
 * extra set to "1" or "2" and closes this screen, so Back from the next screen does not return
 * here.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;

public class SelectDeviceActivity extends BaseActivity {
    private LinearLayout option1Layout;
    private LinearLayout option2Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainContentView(R.layout.activity_select_device);
        setTitle(getResources().getString(R.string.add_devices));
        option1Layout = findViewById(R.id.layout1);
        option2Layout = findViewById(R.id.layout2);
        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectNetModelActivity.class);
                // SelectNetModelActivity hides the AP option for "1" and the direct add option for
                // "2".
                intent.putExtra("model", "1");
                startActivity(intent);
                finish();
            }
        });
        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectNetModelActivity.class);
                intent.putExtra("model", "2");
                startActivity(intent);
                finish();
            }
        });
    }
}
