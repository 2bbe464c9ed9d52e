/*
 * Hosts a bundled HTML device page from the app's assets and drives it through JavaScript calls.
 * onCreate configures the WebView and loads the page. On every onResume and after each page load,
 * refreshPage calls the page's initData and then clockUpdate. The page requests native actions by
 * navigating to URLs that end in markers such as "?rightBar1" or "?back", and DeviceWebViewClient
 * maps these to dialogs, other activities or server posts. Device messages from a local broadcast
 * and from EventBus are forwarded to the page's updatePage, and server replies arrive in parseData
 * by tag.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.activity.BDLocationActivity;
import com.dranodor.ypyt.activity.NewMainActivity;
import com.dranodor.ypyt.network.BaseResult;
import com.dranodor.ypyt.network.httpmanager.responsedata.ClockListVos;
import com.dranodor.ypyt.network.httpmanager.responsedata.DevManagerPOJO;
import com.dranodor.ypyt.receiver.DeviceCtrlResponseEvent;
import com.dranodor.ypyt.receiver.RefreshEvent;
import com.dranodor.ypyt.widget.MyInputCustom;
import com.dranodor.ypyt.widget.MyProgressDialog;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeviceWebViewActivity extends BDLocationActivity {
    private WebView webView;
    private String url;
    private MyInputCustom renameDialog;
    public MyProgressDialog loadingDialog;
    private int flag;
    private int deviceId;
    String devToken;
    String token;
    public String uid;
    /**
     * Parsed from uid in onCreate and again in every initPage, so Integer.parseInt throws there if
     * the stored uid is not numeric.
     */
    int uidValue;
    int devMark;
    private String title;
    /**
     * Set to 1 when the intent's flag is 1 and to 0 otherwise; sent as the fourth argument of
     * initData.
     */
    int flagState;
    String initScript;
    private String jsCall;
    private String titleScript;
    String dptId;
    String seq;
    /**
     * Rebuilt on every updateClock call from the first two entries of clockList.
     */
    List<ClockListVos> clockSubset = new ArrayList<>();
    /**
     * Static and public, so its contents outlive this activity instance; updateClock sends at most
     * its first two entries.
     */
    public static List<ClockListVos> clockList = new ArrayList<ClockListVos>();
    /**
     * Overwritten on every page navigation with the dptId and seq query parameters, or with null
     * when they are absent; updateClock uses them when clockList is empty.
     */
    public static String sharedDptId;
    public static String sharedSeq;

    /**
     * Turns a pushed message into a JavaScript expression for updatePage. JSON objects and arrays
     * keep their JSON text, strings become quoted literals, and numbers, booleans and null pass
     * through as text; only the first value is read. For example {"on":1} yields {"on":1}, 12
     * yields 12, and an unquoted word such as on is read as a string and yields "on". A
     * JSONException gives null, which both callers treat as nothing to send.
     */
    private static String toJsLiteral(String msg) {
        if (msg == null) {
            return "null";
        }
        try {
            Object value = new JSONTokener(msg).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            return String.valueOf(value);
        } catch (JSONException e) {
            return null;
        }
    }

    private void loadAddress() {

        if (location != null) {

            // Longitude and latitude are passed as single-quoted strings. The address goes through
            // JSONObject.quote, so a quote inside it cannot end the literal. Nothing is sent while
            // location is still null.
            jsCall = "getAddress(" + "'" + location.getLongitude() + "','" + location.getLatitude() + "'," + JSONObject.quote(location.getAddrStr()) + ")";
            webView.loadUrl("javascript:" + jsCall);
        }
    }


    /**
     * Sends at most two clocks to the page's clockUpdate, with dptId and seq taken from the first
     * clock. With three clocks the page gets the first two; with one clock it gets just that one.
     * When the list is empty, it falls back to the dptId and seq last seen in a page URL and sends
     * an empty array. If no seq has been seen, nothing is sent. The trailing 1 is a fixed last
     * argument.
     */
    private void updateClock() {
        Log.i("=======onResume", clockList.size() + "");
        clockSubset.clear();
        if (clockList.size() > 0 && clockList.size() < 2) {
            for (int i = 0; i < clockList.size(); i++) {
                clockSubset.add(clockList.get(i));
            }
            jsCall = "clockUpdate(" + "'" + clockList.get(0).getDptId() + "','" + clockList.get(0).getSeq() + "'," + new Gson().toJson(clockSubset) + "," + "1)";
            webView.loadUrl("javascript:" + jsCall);

        } else if (clockList.size() >= 2) {
            for (int i = 0; i < 2; i++) {
                clockSubset.add(clockList.get(i));
            }
            jsCall = "clockUpdate(" + "'" + clockList.get(0).getDptId() + "','" + clockList.get(0).getSeq() + "'," + new Gson().toJson(clockSubset) + "," + "1)";
            webView.loadUrl("javascript:" + jsCall);
        } else if (clockList.size() <= 0 && sharedSeq != null) {
            // Both shared values are parsed as integers here, so they must be numeric; only
            // sharedSeq is checked for null.
            jsCall = "clockUpdate(" + "'" + Integer.parseInt(sharedDptId) + "','" + Integer.parseInt(sharedSeq) + "'," + new Gson().toJson(clockList) + "," + "1)";
            webView.loadUrl("javascript:" + jsCall);
        }
    }

    /**
     * initData always reaches the page before clockUpdate. This runs from both onResume and
     * onPageFinished. On first launch, onResume may run while the page is still loading, so the
     * call after loading is the one that finds the page ready.
     */
    private void refreshPage() {
        initPage();
        updateClock();
    }

    /**
     * Re-reads token and uid from the stored values on every call, then calls initData with the
     * token, devToken, uid, flagState, devMark, title and a language tag.
     */
    private void initPage() {
        devToken = getIntent().getStringExtra("devToken");
        token = mValueDBService.findValue("token");
        uid = mValueDBService.findValue("uid");
        uidValue = Integer.parseInt(uid);
        Locale locale = Locale.getDefault();
        String lang = "zh-CN";
        // Locale.getLanguage() returns a lower-case code such as "zh", which is upper-cased and
        // matched by substring. Pages whose URL contains "hcho" map fewer languages: "ja" becomes
        // ja-JP for other pages but en-hk there. Any exception falls back to en-hk.
        try {
            if (url.contains("hcho")) {
                String language = locale.getLanguage();
                if (language.toUpperCase().contains("EN") || language.toUpperCase().contains("US")) {
                    lang = "en-hk";
                } else if (language.toUpperCase().contains("TW") || language.toUpperCase().contains("HK")) {
                    lang = "zh-hk";
                } else if (language.toUpperCase().contains("KO")) {
                    lang = "ko-CN";
                } else if (language.toUpperCase().contains("ZH")) {
                    lang = "zh-CN";
                } else {
                    lang = "en-hk";
                }
            } else {
                String language = locale.getLanguage();
                if (language.toUpperCase().contains("EN") || language.toUpperCase().contains("US")) {
                    lang = "en-hk";
                } else if (language.toUpperCase().contains("TW") || language.toUpperCase().contains("HK")) {
                    lang = "zh-hk";
                } else if (language.toUpperCase().contains("KO")) {
                    lang = "ko-CN";
                } else if (language.toUpperCase().contains("ZH")) {
                    lang = "zh-CN";
                } else if (language.toUpperCase().contains("JA")) {
                    lang = "ja-JP";
                } else if (language.toUpperCase().contains("DE")) {//德国
                    lang = "de-DE";
                } else if (language.toUpperCase().contains("NL")) {//荷兰
                    lang = "du";
                }else if (language.toUpperCase().contains("FR")) {
                    lang = "fr";
                } else {
                    lang = "en-hk";
                }
            }
        }catch (Exception e){
            lang = "en-hk";
        }
        // String arguments go through JSONObject.quote, while uid, flagState and devMark are
        // inserted as bare numbers. The last argument takes the form '1_zh-CN'.
        initScript = "initData(" + JSONObject.quote(token) + "," + JSONObject.quote(devToken) + "," + uidValue + "," + flagState
                + "," + devMark + "" + "," + JSONObject.quote(title) + "," + "'1" + "_" + lang + "'" + ")";
        webView.loadUrl("javascript:" + initScript);
    }

    /**
     * Posts the rename and updates the page title straight away, without waiting for the reply;
     * parseData has no "deviceRename" branch.
     */
    private void showRenameDialog() {
        renameDialog = new MyInputCustom(DeviceWebViewActivity.this);
        final EditText editText = renameDialog.getEditText();
        renameDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // params is a shared field that post reads, so it is replaced with a fresh map
                // before each request.
                params = new HashMap<>();
                params.put("deviceid", deviceId + "");
                params.put("devicetoken", devToken);
                params.put("devicename", editText.getText().toString());
                post("deviceRename", false, false, BaseResult.class);
                String name = editText.getText().toString();
                // 作为JS字符串字面量转义后传入
                titleScript = "updateTitle(" + JSONObject.quote(name) + ")";
                webView.loadUrl("javascript:" + titleScript);
                renameDialog.dismiss();
            }
        });
        renameDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });

        renameDialog.show();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_web_view);
        // pushReceiver is created by its field initializer, so it already exists when it is
        // registered here.
        registerPushReceiver();
        Intent intent = getIntent();
        flag = intent.getIntExtra("flag", 1);


        // 注册EventBus
        EventBus.getDefault().register(this);

        deviceId = intent.getIntExtra("deviceid", 1);
        devMark = intent.getIntExtra("devMark", 1);
        devToken = intent.getStringExtra("devToken");
        deviceToken = devToken;
        title = intent.getStringExtra("title");
        url = "file:///android_asset/H5_zip" + intent.getStringExtra("href");
        token = mValueDBService.findValue("token");
        uid = mValueDBService.findValue("uid");
        uidValue = Integer.parseInt(uid);
        // The dialog stays up until DeviceWebViewClient.onPageFinished dismisses it.
        loadingDialog = MyProgressDialog.creatDialog(context);
        loadingDialog.show();
        webView = findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= 19) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }


        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {

        });
        // flag and devMark are both normalised to 1 or 0 before being passed to initData.
        if (flag == 1) {
            flagState = 1;
        } else {
            flagState = 0;
        }
        if (devMark == 1) {
            devMark = 1;
        } else {
            devMark = 0;
        }
        // This WebChromeClient replaces the one set a few lines above.
        webView.setWebChromeClient(new WebChromeClient() {
        });


        // SslErrorWebViewClient adds the certificate-error dialog on top of DeviceWebViewClient's
        // URL handling.
        webView.setWebViewClient(new SslErrorWebViewClient(this));
        webView.loadUrl(url);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one back press goes back exactly one page. On the
                // first page it returns false, and the activity's normal back handling runs.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                }

                return false;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);  //  设置可以访问文件
        webSettings.setJavaScriptEnabled(true); //设置js可用
        webSettings.setSupportZoom(false);  // 设置是否支持变焦
        webSettings.setBuiltInZoomControls(true); //设置是否显示缩放图标
        webSettings.setAppCacheEnabled(true); //允许加载缓存
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        String appCachePath = context.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setDatabasePath(getCacheDir().getAbsolutePath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // This cache mode does not last: the calls at the end of onCreate override it.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);




        // 打开数据库缓存
        webSettings.setDatabaseEnabled(true);
        //设置appCache缓存文件的最大尺寸
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);

        // A private app directory, used below as the geolocation database path.
        String dir = this.getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();


        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setBlockNetworkImage(false);
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(dir);

        // These last two calls override the earlier app-cache and cache-mode settings, so the page
        // loads without the cache.
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus();


    }



    @Override
    protected void onDestroy() {
        // Unregisters the broadcast receiver and EventBus, pairing the registrations made in
        // onCreate and onResume.
        super.onDestroy();
        try {
            // 取消广播接收器的注册，防止内存泄漏
            LocalBroadcastManager.getInstance(context).unregisterReceiver(pushReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().unregister(this);



    }

    /**
     * EventBus delivers this on the main thread. Unlike pushReceiver, it does not compare device
     * tokens, so every event's message goes to the page.
     */
    public void onEventMainThread(DeviceCtrlResponseEvent event) {
        if (event != null) {
            String msg = event.getMsg();
            // A message containing "error" only shows the failure toast and is not forwarded.
            if (msg != null && msg.contains("error")) {
                Toast("设置失败，请稍后再试");
                return;
            }

            String literal = toJsLiteral(msg);
            if (literal != null) {
                webView.loadUrl("javascript:updatePage(" + literal + ")");
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshPage();
        // Registers the receiver again only when the field is null.
        if (pushReceiver == null) {
            registerPushReceiver();
        }
        App.getInstence().reSubscribeMessage();
    }

    @Override
    public void parseData(String tag, BaseResult result) {
        super.parseData(tag, result);
        // The loading dialog is hidden for every reply, whatever its tag.
        hideLoadDialog();
        if (tag.equals("removeDevice")) {
            Intent intent = new Intent();
            intent.setClass(this, NewMainActivity.class);// 返回首页
            startActivity(intent);
            // The refresh event is posted after NewMainActivity is started and before this screen
            // finishes.
            RefreshEvent re = new RefreshEvent(3);
            EventBus.getDefault().post(re);
            Toast("解绑成功");
            finish();
        } else if (tag.equals("checkPwd")) {
            DevManagerPOJO devManagerPOJO = (DevManagerPOJO) result;
            // The share screen opens only when the code equals RESULT_SUCCESS; any other code does
            // nothing here.
            if (devManagerPOJO.getCode() == BaseResult.RESULT_SUCCESS) {
                Intent intent = new Intent(DeviceWebViewActivity.this, ShareDevicesActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("DevManagerPOJO", devManagerPOJO);
                intent.putExtras(mBundle);
                intent.putExtra("deviceToken", devToken);
                intent.putExtra("uid", uidValue);
                intent.putExtra("deviceid", deviceId);
                startActivity(intent);
            }
        }

    }

    /**
     * A non-static inner class, so its callbacks can reach the activity's fields; any subclass has
     * to supply the enclosing activity.
     */
    class DeviceWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingDialog.dismiss();
            // Runs after every page load, so a freshly loaded page receives initData and
            // clockUpdate.
            refreshPage();
        }


        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

            Log.i("====", url);
            // Every navigation overwrites both values, including URLs without these parameters,
            // which resets sharedSeq to null.
            dptId = Uri.parse(url).getQueryParameter("dptId");
            seq = Uri.parse(url).getQueryParameter("seq");
            sharedDptId = dptId;
            sharedSeq = seq;
            Intent it = new Intent();
            // Actions are matched by URL suffix. A URL ending in "?rightBar0" opens the rename
            // dialog, while "?rightBar0&x=1" matches nothing.
            if (url.endsWith("?rightBar1")) {
//                分享
                Intent intent = new Intent(DeviceWebViewActivity.this, ShareDevicesActivity.class);
                intent.putExtra("deviceToken", devToken);
                intent.putExtra("uid", uidValue);
                intent.putExtra("deviceid", deviceId);
                startActivity(intent);

            } else if (url.endsWith("?getAddress")) {
                loadAddress();
            } else if (url.endsWith("?rightBar0")) {
//                    修改名称
                showRenameDialog();
            } else if (url.endsWith("?rightBar2")) {
//                挂失
                it.setClass(DeviceWebViewActivity.this, ReportLossActivity.class);
                it.putExtra("deviceid", deviceId);
                startActivity(it);
            } else if (url.endsWith("?rightBar3")) {
                final AlertDialog dialog = new AlertDialog.Builder(DeviceWebViewActivity.this).create();
                dialog.show();
                dialog.getWindow().setContentView(R.layout.tv_dialog_jiebang);
                dialog.getWindow().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        params = new HashMap<>();
                        params.put("deviceid", deviceId + "");
                        // The reply arrives in parseData under "removeDevice", which returns to
                        // NewMainActivity and finishes this screen.
                        post("removeDevice", true, false, BaseResult.class);
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }// 关闭dialog

                    }
                });

            } else if (url.endsWith("?rightBar4")) {
//               保修
                it.putExtra("deviceid", deviceId);
                it.setClass(DeviceWebViewActivity.this, GuaranteedActivity.class);
                startActivity(it);
            } else if (url.endsWith("?back")) {
                finish();
            }
            // The base WebViewClient returns false, so the WebView still loads every URL itself,
            // including the action URLs.
            return super.shouldOverrideUrlLoading(view, url);
        }


    }


    /**
     * Registered through LocalBroadcastManager, so only broadcasts sent inside this app with this
     * action arrive.
     */
    public void registerPushReceiver() {
        // 注册接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ypyt.pushservice.mqtt.value");
        LocalBroadcastManager.getInstance(context).registerReceiver(pushReceiver, filter);
    }

    public BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ypyt.pushservice.mqtt.value")) {
                String msg = intent.getStringExtra("msg");
                String deviceToken = intent.getStringExtra("deviceToken");
                String msgDeviceToken = intent.getStringExtra("msgDeviceToken");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
                // The error check comes before the token match, so an error message about any
                // device shows the toast.
                if (msg != null && msg.contains("error")) {
                    Toast("设置失败，请稍后再试");
                    return;
                }
                // && binds tighter than ||, so this requires a non-null devToken and then either
                // extra being non-empty and containing it. For example, devToken "A1" matches a
                // msgDeviceToken of "xA1y".
                if (devToken != null && (!TextUtils.isEmpty(deviceToken) && deviceToken.contains(devToken)
                        || !TextUtils.isEmpty(msgDeviceToken) && msgDeviceToken.contains(devToken))) {

                    String literal = toJsLiteral(msg);
                    if (literal != null) {
                        webView.loadUrl("javascript:updatePage(" + literal + ")");
                    }

                }
            }
        }

    };
}
