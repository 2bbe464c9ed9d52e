/*
 * Hosts a WebView for one device, loads the URL passed in the Intent, and treats URLs the page
 * navigates to as toolbar commands for rename, password-protected share and unbind. Results go
 * back to the page by injecting javascript: calls, both from MQTT push broadcasts on the local
 * broadcast manager and from DeviceCtrlResponseEvent posts on the EventBus. Each request handler
 * rebuilds the shared params field right before calling the inherited post with a tag, and
 * parseData branches on that same tag. onCreate registers the receiver and the EventBus
 * subscription, and onDestroy undoes both.
 */
package com.dranodor.ypyt.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.base.TaskActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.DevManagerPOJO;
import com.dranodor.ypyt.receiver.DeviceCtrlResponseEvent;
import com.dranodor.ypyt.receiver.RefreshEvent;
import com.dranodor.ypyt.widget.MyInputCustom;
import com.dranodor.ypyt.widget.MyProgressDialog;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class WebviewNoTitleActivity extends TaskActivity {

    /**
     * Base page client. It closes the loading dialog when a page finishes and reads command
     * suffixes from each navigated URL. The client actually installed is its subclass
     * SslErrorWebViewClient.
     */
    class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // progressDialog is shown in onCreate before the first load, and this dismisses it
            // after every page finish, including later navigations.
            progressDialog.dismiss();
            refreshState();
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            Log.i("====", url);
            Uri uri = Uri.parse(url);
            // Every navigation overwrites dptId and seq, and their static copies, with this URL's
            // query values, or with null when a parameter is absent; for example ...?dptId=5&seq=2
            // stores "5" and "2".
            dptId = uri.getQueryParameter("dptId");
            seq = uri.getQueryParameter("seq");
            WebviewNoTitleActivity.sharedDptId = dptId;
            WebviewNoTitleActivity.sharedSeq = seq;
            // 点击分享
            if (url.endsWith("?rightBar1")) {
                showSharePasswordDialog();
            } else if (url.endsWith("?rightBar0")) {
                showRenameDialog();

            } else if (url.endsWith("?rightBar2"))
            {

            }
            // 点击解绑
            else if (url.endsWith("?rightBar3")) {
                // The dialog is shown first, then its window content is replaced with the custom
                // layout, and the ok and cancel views are looked up in that window.
                final AlertDialog dialog = new AlertDialog.Builder(
                        WebviewNoTitleActivity.this).create();
                dialog.show();
                dialog.getWindow().setContentView(R.layout.tv_dialog_jiebang);
                dialog.getWindow().findViewById(R.id.tv_ok)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // params is rebuilt right before post because every request
                                // handler in this class overwrites that shared field; the reply
                                // arrives in parseData under the removeDevice tag.
                                params = new HashMap<String, String>();
                                params.put("deviceid", deviceId + "");
                                post("removeDevice", true, false,
                                        BaseResult.class);
                                try {
                                    // The dialog is dismissed only while it is still showing, and
                                    // any exception from dismissing is ignored.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                }

                            }
                        });
                dialog.getWindow().findViewById(R.id.tv_cancel)
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } catch (Exception e) {
                                }

                            }
                        });
            }
            else if (url.endsWith("?rightBar4")) {

            } else {

                // 点击了返回键
                if (!TextUtils.isEmpty(dptId) && !TextUtils.isEmpty(seq)) {
                } else if (url.endsWith("?back")) {
                    finish();
                }
            }
            // The default WebViewClient returns false, so after the handling above the WebView
            // still loads every URL itself, command URLs included.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Builds the share dialog from a custom layout. Ok posts checkPwd, the set-password link opens
     * SettingPasswordActivity, and cancel just closes the dialog.
     */
    private void showSharePasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_share_devices, null);
        final AlertDialog dialog = builder.create();
        final EditText et = view.findViewById(R.id.edit_content);
        TextView setPassword = view.findViewById(R.id.set_pwd);
        TextView cancel = view.findViewById(R.id.cancel);
        TextView ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String password = et.getText().toString().trim();
                // Input made only of whitespace trims to empty, so it gets a prompt toast and the
                // dialog stays open.
                if (TextUtils.isEmpty(password)) {
                    Toast(getResources().getString(R.string.enter_password));
                    return;
                }
                // The loading dialog shown here is closed by hideLoadDialog in parseData when a
                // tagged reply is handled.
                showLoadDialog();
                params = new HashMap<String, String>();
                params.put("deviceid", deviceId + "");
                params.put("devicetoken", devToken);
                params.put("password", password);
                post("checkPwd", true, false, DevManagerPOJO.class);
                dialog.dismiss();
            }
        });
        setPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebviewNoTitleActivity.this,
                        SettingPasswordActivity.class);
                intent.putExtra("isFromshare", true);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Zero spacing on all four sides lets the custom layout fill the dialog frame.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The soft keyboard is requested from onShow, once the dialog window holding the
                // EditText exists.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);

            }
        });
        dialog.show();
    }


    private void showRenameDialog() {
        inputDialog = new MyInputCustom(this);
        final EditText editText = inputDialog.getEditText();

        inputDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                params = new HashMap<String, String>();
                params.put("deviceid", deviceId + "");
                params.put("devicetoken", devToken);
                params.put("devicename", editText.getText().toString());
                // The rename is sent under tag deviceRename, and the page title is updated at once
                // without waiting for the reply.
                post("deviceRename", false, false, BaseResult.class);
                String name = editText.getText().toString();
                // escape the name for the single-quoted JavaScript string literal
                name = name.replace("\\", "\\\\").replace("'", "\\'");
                // title is reused for the script text and replaces the title read from the Intent.
                title = "updateTitle('" + name + "')";
                webView.loadUrl("javascript:" + title);
                inputDialog.dismiss();
            }
        });

        inputDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });

        inputDialog.show();
    }

    private void refreshState() {

    }

    /**
     * Query values from the most recent navigation. The static copies are shared by all instances
     * and stay set after this activity is gone.
     */
    String dptId;
    String seq;
    public static String sharedDptId;
    public static String sharedSeq;
    private WebView webView;
    private int flag;
    // 从前面一个页面传过来的参数
    private String url;
    /**
     * Defaults to 1 when the Intent has no deviceid extra, and is sent as a decimal string in
     * every request.
     */
    private int deviceId;
    private MyInputCustom inputDialog;
    public MyProgressDialog progressDialog;
    private String title;
    public String uid;
    /**
     * Null if the Intent has no devToken extra; it is sent with the rename and share requests.
     */
    String devToken;

    /**
     * Created in the constructor, so it already exists when onCreate registers it.
     */
    public BroadcastReceiver receiver;

    public WebviewNoTitleActivity() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.ypyt.pushservice.mqtt.value")) {
                    String msg = intent.getStringExtra("msg");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                        }
                    });
                    // A message that contains "error" anywhere shows the failure toast. Any other
                    // message, including a null one, is passed to the page.
                    if (msg != null && msg.contains("error")) {
                        Toast("设置失败，请稍后再试");
                    } else {
                        // String.valueOf turns a null msg into the text null, which JSON.parse
                        // reads as null; toJsStringLiteral quotes any other text so it reaches
                        // JSON.parse as one string.
                        webView.loadUrl("javascript:updatePage(JSON.parse(" + toJsStringLiteral(String.valueOf(msg)) + "))");
                    }
                }
            }
        };
    }

    /**
     * Registering with LocalBroadcastManager limits delivery to broadcasts sent inside this app.
     */
    public void registerPushReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ypyt.pushservice.mqtt.value");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_web_view);
        registerPushReceiver();
        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 1);
        // 注册事件总线
        EventBus.getDefault().register(this);

        deviceId = intent.getIntExtra("deviceid", 1);
        devToken = intent.getStringExtra("devToken");
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        mValueDBService.findValue("token");
        uid = mValueDBService.findValue("uid");
        // parseInt throws NumberFormatException if the stored uid is null or not numeric, and that
        // ends onCreate at this point.
        int uId = Integer.parseInt(uid);
        // The progress dialog is shown before loadUrl so it covers the first load, and
        // PageWebViewClient.onPageFinished dismisses it.
        progressDialog = MyProgressDialog.creatDialog(context);
        progressDialog.show();
        webView = findViewById(R.id.webView);

        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setJavaScriptEnabled(true);


        webView.setWebChromeClient(new WebChromeClient()
        {

        });

        webView.setWebChromeClient(new WebChromeClient()
        {

        });

        // With this client, certificate errors cancel the load, while URL commands and
        // page-finished handling still come from PageWebViewClient.
        webView.setWebViewClient(new SslErrorWebViewClient(this));

        webView.loadUrl(url);

        // On key-down, the back key first steps back through WebView history. When there is no
        // history, returning false leaves the key to the activity's default handling.
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });


        WebSettings ws = webView.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(true);
        ws.setAppCacheEnabled(true);
        ws.setAllowUniversalAccessFromFileURLs(true);
        ws.setAppCachePath(context.getCacheDir().getAbsolutePath());
        ws.setDatabasePath(this.getCacheDir().getAbsolutePath());

        // This repeats the cache choice made above for API 19 and later, and adds LOAD_NO_CACHE
        // for older versions.
        if (Build.VERSION.SDK_INT >= 19) {
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDomStorageEnabled(true);
        ws.setDatabaseEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes, which is 8 MiB.
        ws.setAppCacheMaxSize(1024 * 1024 * 8);
        // getDir creates the app-private directory "database" if it is missing, and geolocation
        // data is stored there.
        String databaseDir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setBlockNetworkImage(false);
        ws.setGeolocationEnabled(true);
        ws.setGeolocationDatabasePath(databaseDir);
        webView.requestFocus();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try lets EventBus unregistration below still run even if removing the receiver
        // throws.
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers each posted DeviceCtrlResponseEvent here on the main thread, so the
     * WebView can be used directly. It applies the same error test and page update as the push
     * receiver.
     */
    public void onEventMainThread(DeviceCtrlResponseEvent event) {
        if (event != null) {
            String data = event.getMsg();
            if (data != null && data.contains("error")) {
                Toast("设置失败，请稍后再试");
            } else {
                webView.loadUrl("javascript:updatePage(JSON.parse(" + toJsStringLiteral(String.valueOf(data)) + "))");
            }
        }

    }

    private static String toJsStringLiteral(String value) {
        // Capacity covers the text plus its two quotes, and the builder grows as escapes add
        // characters.
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
        if (receiver == null) {
            registerPushReceiver();
        }
        App.getInstence().reSubscribeMessage();
    }

    @Override
    public void parseData(String tag, BaseResult result) {
        super.parseData(tag, result);
        hideLoadDialog();
        // After a successful unbind, it opens NewMainActivity, posts RefreshEvent(3) for
        // subscribers, shows a toast and closes this screen.
        if (tag.equals("removeDevice")) {
            Intent intent = new Intent();
            intent.setClass(this, NewMainActivity.class);
            startActivity(intent);
            // 发送解绑成功event
            EventBus.getDefault().post(new RefreshEvent(3));
            Toast("解绑成功");
            finish();
        } else if (tag.equals("checkPwd")) {
        }
    }
}
