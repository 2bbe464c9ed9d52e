/*
 * Settings screen that shows the app version, a link to the user agreement and a log-out button in
 * the title bar. Confirming log-out in the dialog stops PushService and calls logout. logout
 * blanks the stored token, sets uid to -1000, makes App reread both values, posts a RefreshEvent,
 * opens NewLoginActivity and finishes. The log-out button is hidden when the stored uid is
 * negative.
 */
package com.dranodor.ypyt.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.mqtt.PushService;
import com.dranodor.ypyt.receiver.RefreshEvent;
import com.dranodor.ypyt.utils.Const;

import de.greenrobot.event.EventBus;

public class AboutYpytActivity extends TaskActivity {

    private TextView versionText;
    private RelativeLayout agreementLayout;
    private RelativeLayout shareLayout;

    private TextView logoutText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainContentView(R.layout.activity_about_ypyt);
        setTitle(R.string.title_ypyt);
        // The right-hand title view serves as the log-out button and opens a confirm dialog with a
        // custom layout.
        getRightView(context.getResources().getString(R.string.log_out)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(
                        AboutYpytActivity.this).create();
                dialog.show();
                // The custom layout is set after show, because an AlertDialog builds its own
                // content when first shown and would replace a view set earlier.
                dialog.getWindow().setContentView(R.layout.dialog_logout);
                dialog.getWindow()
                        .findViewById(R.id.tv_quit_ok)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        AboutYpytActivity.this,
                                        PushService.class);
                                // PushService is stopped before logout clears the stored
                                // credentials.
                                context.stopService(intent);
                                // Exceptions from logout are ignored, so the dialog is still
                                // dismissed and the screen still closes.
                                try {
                                    logout();
                                } catch (Exception e) {
                                }
                                dialog.dismiss();
                                finish();
                            }
                        });
                dialog.getWindow()
                        .findViewById(R.id.tv_quit_cancel)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
            }
        });
        versionText = findViewById(R.id.tv_version_id);
        agreementLayout = findViewById(R.id.rel_agreement);
        shareLayout = findViewById(R.id.rel_share);


        versionText.setText(Const.APP_VER);
        agreementLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        String str_uid=KeyValueDBService.getInstance(context).findValue("uid");
        // A missing uid counts as -1000, so the negative check below hides the log-out button.
        if(str_uid==null){
            str_uid="-1000";
        }
        int uid = Integer.parseInt(str_uid);
        if (uid < 0) {
            mTvRight.setVisibility(View.GONE);
        }
    }


    /**
     * 退出登录操作
     */
    public void logout() {
        // The progress dialog covers the log-out steps; an error from show is ignored.
        ProgressDialog dialog = new ProgressDialog(AboutYpytActivity.this);
        dialog.setMessage(getResources().getString(R.string.log_out));
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception e) {
        }
        Intent in = new Intent(AboutYpytActivity.this,
                NewLoginActivity.class);

        // The new values are written before delete runs and before App rereads the store.
        KeyValueDBService.getInstance(context).put("token", "");
        KeyValueDBService.getInstance(context).put("uid", "-1000");
        KeyValueDBService.getInstance(context).delete();
        // App's cached uid and token are reread so that checkVistor and startReconnect see the
        // log-out before RefreshEvent subscribers react.
        App.getInstence().resetUidAndToken();

        EventBus.getDefault().post(new RefreshEvent(5));

        startActivity(in);
        dialog.dismiss();
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent=null;
        super.onClick(v);
        if (v == agreementLayout) {
            // Opens the agreement page in WebviewActivity, passing its address in the url extra.
            intent = new Intent(AboutYpytActivity.this,WebviewActivity.class);
            intent.putExtra("url","http://www.vendor.example/app/agreement_en.html");
            startActivity(intent);

        } else if (v == shareLayout) {

        } else if (v == logoutText) {
            final AlertDialog dialog = new AlertDialog.Builder(
                    AboutYpytActivity.this).create();
            dialog.show();
            dialog.getWindow().setContentView(R.layout.dialog_logout);
            dialog.setButton(R.id.tv_quit_ok,"ok",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(AboutYpytActivity.this, PushService.class);
                    context.stopService(intent);
                    try {
                        logout();
                    } catch (Exception e) {
                    }
                    finish();
                }
            });
            dialog.getWindow().findViewById(R.id.tv_quit_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }

    }

}
