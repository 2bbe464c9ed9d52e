/*
 * Shows a help screen whose only action, the OK button, closes it and returns to the screen that
 * opened it, such as ConnectYplinkActivity's setting link.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.BaseActivity;

public class AddYplinkTipActivity extends BaseActivity{
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_add_yplink_tip);
        setTitle(getString(R.string.rd_set));
        okButton = findViewById(R.id.ok_bt);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
