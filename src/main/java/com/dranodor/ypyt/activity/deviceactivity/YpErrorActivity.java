/*
 * Failure screen for device setup. Tapping the confirmation row toggles a selected state shown on
 * its icon and on the restart button. While that state is on, the restart button opens
 * ConnectDeviceActivity and closes this screen.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.ConnectDeviceActivity;
import com.dranodor.ypyt.activity.base.BaseActivity;

public class YpErrorActivity extends BaseActivity {
    private RelativeLayout selectLineLayout;
    private Button restartButton;
    private ImageView selectedIcon;
    /**
     * Mirrors the selected state of the icon and the restart button; each row click flips all
     * three together.
     */
    private boolean selected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_yperror);
        setTitle(getString(R.string.rd_fail));
        selectLineLayout = findViewById(R.id.select_line);
        restartButton = findViewById(R.id.btn_restart);
        selectedIcon = findViewById(R.id.iv_selected);
        selectLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting gives the button the white text colour and the corner_blue_20_solid
                // background; deselecting restores text_999999 and corner_gray_20_hollow.
                if (!selected) {
                    selectedIcon.setSelected(true);
                    selected = true;
                    restartButton.setSelected(true);
                    restartButton.setTextColor(getResources().getColor(R.color.white));
                    restartButton.setBackgroundResource(R.drawable.corner_blue_20_solid);
                } else {
                    selectedIcon.setSelected(false);
                    selected = false;
                    restartButton.setSelected(false);
                    restartButton.setTextColor(getResources().getColor(R.color.text_999999));
                    restartButton.setBackgroundResource(R.drawable.corner_gray_20_hollow);
                }
            }
        });

        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the row has been selected, so the user must tick it
                // before retrying.
                if (selected) {
                    startActivity(new Intent(YpErrorActivity.this, ConnectDeviceActivity.class));
                    finish();
                }
            }
        });
    }
}
