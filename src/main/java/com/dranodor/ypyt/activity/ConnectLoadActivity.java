/*
 * Runs EspTouch provisioning, which sends the router SSID, BSSID and password to the device, then
 * waits for the device token from an MQTT binding broadcast or from polling the server with the
 * binding token. onCreate starts a 60-second progress animation and a 180-second timeout,
 * registers the local binding receiver and launches EsptouchAsyncTask. When EspTouch reports a
 * device, onEsptouchResult starts a 60-second poll that queries the server every 3 seconds. The
 * receivedResult flag lets only the first success path, broadcast or poll, open SuccessActivity. A
 * failed broadcast, a failed EspTouch result or the timeout leads to onBindingFailed, and
 * onDestroy stops the timers, the task and the receiver.
 */
package com.dranodor.ypyt.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.smartconfig.EsptouchResultListener;
import com.dranodor.ypyt.smartconfig.EsptouchResult;
import com.dranodor.ypyt.smartconfig.EsptouchTask;
import com.dranodor.ypyt.smartconfig.EsptouchTaskImpl;
import com.dranodor.ypyt.network.httpmanager.callback.ResponseCallback;
import com.dranodor.ypyt.network.httpmanager.responsedata.GetAppUserDevicePojo;
import com.dranodor.ypyt.utils.ApiManager;
import com.dranodor.ypyt.widget.CircleProgressView;

import java.util.List;

/**
 * 发送Wifi名|密码|token 进行绑定
 * */
public class ConnectLoadActivity extends TaskActivity {
    private CircleProgressView progressView;
    private String bindingToken;
    private String ssid;
    /**
     * YES or NO string passed as the fourth task argument; onCreate fixes it to NO.
     */
    private String ssidHidden;
    private String password;
    private Button connButton;
    /**
     * String form of the number of devices to wait for; onCreate fixes it to "1" and
     * doInBackground parses it.
     */
    private String expectedCount;
    /** 路由器mac **/
    private String apBssid;
    /**
     * Advanced by one on each ProgressTimer tick, about 60 times over the 60-second run.
     */
    private int progress;
    /** 轮询异步的操作 **/
    private PollTimer pollTimer;
    /**  带扫圈的 异步操作 **/
    private ProgressTimer progressTimer;
    /** 超时计时器 **/
    private TimeoutTimer timeoutTimer;
    /** 绑定异步操作 **/
    private EsptouchAsyncTask configTask;
    /** 正在绑定的状态图标 下面一条的状态 状态不同 图标不同**/
    private RelativeLayout pauseLayout;
    /** 防止客户端处理多次设备数据 **/
    private boolean receivedResult = false;

    /** 绑定的异步广播 **/
    private BroadcastReceiver bindingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first broadcast claims the result even when it carries an error, so a later poll
            // response no longer opens SuccessActivity.
            if (receivedResult) {
                return;
            }
            receivedResult = true;
            // The msg extra holds the device token; an empty value or the literal "error" counts
            // as failure.
            if (intent.getAction().equals("com.ypyt.pushservice.mqtt.binding")) {
                String deviceToken = intent.getStringExtra("msg");
                if (!TextUtils.isEmpty(deviceToken) && !"error".equals(deviceToken)) {
                    Intent i = new Intent(ConnectLoadActivity.this, SuccessActivity.class);
                    i.putExtra("deviceToken", deviceToken);
                    progressTimer.cancel();
                    startActivity(i);
                    finish();
                } else {
                    onBindingFailed();
                }
            }
        }
    };

    /** 绑定成功返回数据**/
    private EsptouchResultListener resultListener = new EsptouchResultListener() {
        @Override
        public void onResultAdded(final EsptouchResult result) {
            onEsptouchResult(result);
        }
    };


    /** 点击返回按钮弹出对话框 点击确认效果**/
    private void showCancelDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.textbox_layout,null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context)
            .setTitle(R.string.confirm)
            .setView(v)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showLoadDialog();
                    finish();
                }
            });
        AlertDialog confirmDialog = alert.create();
        confirmDialog.show();
    }



    /**
     * Results arrive on the EspTouch worker thread, so the poll timer is started from the main
     * thread; polling needs the binding token, and a result that runs after onDestroy (which
     * clears the poll timer) is dropped.
     */
    private void onEsptouchResult(final EsptouchResult result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //绑定成功后
                if (bindingToken != null && pollTimer != null) {
                    pollTimer.start();
                }
            }

        });
    }
    /** 绑定失败时的操作 **/
    private void onBindingFailed() {
        // Reached from a failed broadcast, a failed EspTouch result or the timeout. It re-enables
        // the button, opens ErrorActivity and finishes the page.
        connButton.setEnabled(true);
        Toast(getResources().getString(R.string.device_binding_tips));
        Intent intent = new Intent(this, ErrorActivity.class);
        startActivity(intent);
        progressTimer.cancel();
        finish();
    }

    /**
     * 设备绑定操作任务（EspTouch配网）
     *
     */
    private class EsptouchAsyncTask extends AsyncTask<String, Void, List<EsptouchResult>> {
        /**
         * Created on the worker thread in doInBackground; cancelTask interrupts it from the main
         * thread while the page is being destroyed.
         */
        private EsptouchTask esptouchTask;

        /**
         * Disables the connect button while provisioning runs; a successful result or
         * onBindingFailed enables it again.
         */
        protected void onPreExecute() {
            connButton.setEnabled(false);
        }

        public void cancelTask() {
            if (esptouchTask != null) {
                try {
                    esptouchTask.interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected List<EsptouchResult> doInBackground(String... params) {
            // This order must match the execute call in onCreate: SSID, BSSID, password, hidden
            // flag, expected count.
            String apSsid = params[0];
            String apBssid = params[1];
            String apPassword = params[2];
            String isSsidHiddenStr = params[3];
            String taskResultCountStr = params[4];
            boolean isSsidHidden = false;
            // Any value other than exactly YES means the SSID is not hidden.
            if (isSsidHiddenStr.equals("YES")) {
                isSsidHidden = true;
            }
            int taskResultCount = Integer.parseInt(taskResultCountStr);
            List<EsptouchResult> resultList = null;
            // Any exception while building or running the task returns null, and onPostExecute
            // then ends up in its catch block.
            try {
                esptouchTask = new EsptouchTaskImpl(apSsid, apBssid, apPassword,isSsidHidden, ConnectLoadActivity.this);
                esptouchTask.setResultListener(resultListener);
                resultList = esptouchTask.executeForResults(taskResultCount);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return resultList;
        }

        @Override
        protected void onPostExecute(List<EsptouchResult> result) {
            boolean flag =false;
            try {
                // Only the first result decides whether the run was cancelled or succeeded.
                EsptouchResult firstResult = result.get(0);
                // check whether the task is cancelled and no results received
                if (!firstResult.isCancelled()) {
                    if(firstResult.isSuccess()){
                        int count = 0;
                        // max results to be displayed, if it is more than
                        // maxDisplayCount, just show the count of redundant ones
                        final int maxDisplayCount = 5;
                        StringBuilder sb = new StringBuilder();
                        for(EsptouchResult resultInList : result){
                            String message1 = "Esptouch success, bssid = "
                                + resultInList.getBssid()
                                + ","
                                + "InetAddress = "
                                + resultInList.getInetAddress().getHostAddress()
                                + "\n";
                            sb.append(message1);
                            count++;
                            if (count >= maxDisplayCount) {
                                break;
                            }
                        }
                        // For example, with 7 results the loop stops at count 5 and the note
                        // reports 2 more results.
                        if (count < result.size()) {
                            sb.append("\nthere's " + (result.size() - count)+ " more result(s) without showing\n");
                        }
                        // Success only re-enables the button; the page moves on when the token
                        // arrives by broadcast or by polling.
                        connButton.setEnabled(true);
                        flag = true;
                    }
                    if(!flag){
                        onBindingFailed();
                    }
                }
            } catch (Exception e) {
                // A null result list (from the caught exception in doInBackground) or an empty one
                // makes result.get(0) throw, which leads here.
                showCancelDialog();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Both the pause row and the connect button ask the user to confirm before leaving the
        // page.
        if(id == R.id.rel_text_pause || id == R.id.btn_conn){
            final AlertDialog dialog = new AlertDialog.Builder(ConnectLoadActivity.this).create();
            dialog.show();
            // The custom layout is set after show, when the dialog window exists and its buttons
            // can be found.
            dialog.getWindow().setContentView(R.layout.dialog_end_btn);
            dialog.getWindow().findViewById(R.id.confirmDel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLoadDialog();
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.getWindow().findViewById(R.id.cancelDel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }

    /** app从后模式切换为前台模式时 **/
    @Override
    protected void onResume() {
        super.onResume();
        // Renews the App's message subscription each time the page returns to the foreground.
        App.getInstence().reSubscribeMessage();
    }

    /** 页面销毁时 **/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must go through LocalBroadcastManager, because registerBindingReceiver registered the
        // receiver there.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bindingReceiver);
        cancelTimers();
        hideLoadDialog();
    }

    /** 绑定的广播注册 **/
    public void registerBindingReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.ypyt.pushservice.mqtt.binding");
        // App sends the MQTT pushes through LocalBroadcastManager
        LocalBroadcastManager.getInstance(this).registerReceiver(bindingReceiver, filter);
    }

    /**
     * 页面初始化的返回数据 并组网联网 注册绑定广播 初始化计时器
     * **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainContentView(R.layout.activity_connect_load);
        setTitle(R.string.binding);
        // The poll runs 60 s in 3 s steps, about 20 server queries, and is created now but started
        // only on the first EspTouch result. The progress timer runs 60 s in 1 s steps. The
        // timeout's 30 s ticks do nothing, and its finish after 180 s fails the binding.
        pollTimer = new PollTimer(60000, 3000);
        progressTimer = new ProgressTimer(60000, 1000);
        progressTimer.start();
        timeoutTimer = new TimeoutTimer(180000, 30000);
        timeoutTimer.start();
        // These extras come from ConnectDeviceActivity.startBinding. bindingToken is absent when
        // the token request returned none, and then polling never starts.
        Intent intent = getIntent();
        this.password = intent.getStringExtra("password");
        this.ssid = intent.getStringExtra("Ssid");
        this.bindingToken = intent.getStringExtra("bindingToken");
        this.apBssid = intent.getStringExtra("apBssid");

        // The password given to EspTouch carries a fixed suffix followed by uid.
        password +=  "u9i9d9" + uid;

        progressView = findViewById(R.id.connect_progress_view);
        // Draws 0 and leaves progress at 1 before the first timer tick.
        progressView.setProgress(progress++);
        pauseLayout = findViewById(R.id.rel_text_pause);
        // SSID是否隐藏
        this.ssidHidden = "NO";
        this.expectedCount = "1";
        connButton = findViewById(R.id.btn_conn);
        pauseLayout.setOnClickListener(this);
        connButton.setOnClickListener(this);
        //注册绑定的广播
        registerBindingReceiver();
        //初始化 wifi信息
        configTask = new EsptouchAsyncTask();
        // Strips the quotes Android puts around the system SSID; for example, the quoted HomeNet
        // becomes HomeNet.
        if (!TextUtils.isEmpty(ssid) && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length()-1);
        }
        try {
            // AsyncTask.execute throws IllegalStateException if run twice; the catch lets onCreate
            // finish either way.
            configTask.execute(ssid, apBssid, password, ssidHidden, expectedCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 取消所有计时器 **/
    private void cancelTimers() {
        // Setting pollTimer to null makes a late onEsptouchResult skip starting it.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // configTask stays set; cancelTask interrupts the EspTouch task if it has been created.
        if (configTask!=null) {
            configTask.cancelTask();
        }
        progressTimer.cancel();
    }
    /** 绑定流程超时 计时器 **/
    public class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
        }

        /**
         * 180 s without success ends in onBindingFailed, which opens ErrorActivity.
         */
        public void onFinish() {
            onBindingFailed();
        }
    }
    /** 轮询异步服务器处理流程 计时器 **/
    public class PollTimer extends CountDownTimer {
        public PollTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Each tick asks the server for a device tied to bindingToken. The first non-null device
         * token opens SuccessActivity, unless a broadcast has already claimed the result.
         */
        public void onTick(long millisUntilFinished) {
            ResponseCallback<GetAppUserDevicePojo> getAppUserDevice = new ResponseCallback<GetAppUserDevicePojo>() {
                @Override
                public void onResponse(int code, int info, GetAppUserDevicePojo responseData) {
                    if(!receivedResult && responseData!=null && responseData.getDeviceToken() !=null){
                        receivedResult = true;
                        Intent i = new Intent(ConnectLoadActivity.this, SuccessActivity.class );
                        i.putExtra("deviceToken",responseData.getDeviceToken());
                        startActivity(i);
                        finish();
                    }
                }
            };
            ApiManager.getAppUserDevice(getAppUserDevice, 0, ConnectLoadActivity.this, bindingToken);
        }
        /**
         * After 60 s of polling with no device token, the page closes without opening
         * ErrorActivity.
         */
        public void onFinish() {
            finish();
        }
    }
    /** 带有扫圈的计时器 **/
    public class ProgressTimer extends CountDownTimer {
        public ProgressTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            progressView.setProgress(progress++);
        }

        /**
         * Nothing happens when the animation ends; the page keeps waiting on the poll or the
         * timeout.
         */
        public void onFinish() {

        }
    }
}
