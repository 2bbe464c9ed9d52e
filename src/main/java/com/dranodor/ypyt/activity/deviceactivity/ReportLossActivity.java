/*
 * Lets the user report a device as lost. The confirm button posts a deviceReportLoss request with
 * the device id and the stored token. When parseData sees that tag, it shows a notice, opens
 * NewMainActivity and closes this screen.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.NewMainActivity;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.network.BaseResult;

import java.util.HashMap;

public class ReportLossActivity extends TaskActivity {
    Button confirmButton;
    TextView linkText;
    int deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.Report_stolen);
        setMainContentView(R.layout.activity_report_loss);
        linkText = findViewById(R.id.tv_web);

        Intent intent = getIntent();
        // Defaults to 1 when no "deviceid" extra was passed.
        deviceId = intent.getIntExtra("deviceid", 1);

        confirmButton = findViewById(R.id.btn_login);
        linkText.append(Html.fromHtml("<a href=\"haha\"></a> "));

        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params = new HashMap<>();
                // safeToken comes from the stored "token" key and is sent alongside the id, which
                // is sent as a string.
                String safeToken = mValueDBService.findValue("token");
                params.put("deviceid", deviceId + "");
                params.put("safeToken", safeToken);
                post("deviceReportLoss", true, false, BaseResult.class);
            }
        });
    }


    @Override
    public void parseData(String tag, BaseResult result) {
        super.parseData(tag, result);
        // The result itself is not inspected: reaching parseData with this tag is enough to leave
        // for the main screen, and finish removes this screen so Back does not return to it.
        if (tag.equals("deviceReportLoss")) {
            Toast(getResources().getString(R.string.Report_the_loss_tips));
            Intent intent = new Intent(ReportLossActivity.this, NewMainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
