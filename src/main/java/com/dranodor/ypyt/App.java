/*
 * Application object that, when it starts, sets up shared objects (key-value store, preferences,
 * Volley queue, location service, crash handler), picks the HTML5 content folder, and keeps one
 * MQTT client subscribed to the user's topics. startReconnect builds a comma-separated topic list
 * from the stored mqttTopic plus uid. initMqtt creates the client, connect opens it on a worker
 * thread, and subscribe then registers each topic and records the list in topic. Each arriving
 * message is parsed from JSON and re-sent as a local broadcast chosen by its type. mApp is set in
 * onCreate, so static helpers that call getInstence work only after that.
 */
package com.dranodor.ypyt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonSyntaxException;
import com.ixrelor.im.database.KeyValueDBService;
import com.dranodor.ypyt.location.LocationService;
import com.dranodor.ypyt.mqtt.DeviceValueForApp;
import com.dranodor.ypyt.mqtt.PushService;
import com.dranodor.ypyt.utils.AssetsUtils;
import com.dranodor.ypyt.utils.BitmapUtil;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.CrashHandler;
import com.dranodor.ypyt.utils.ImageManager;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.litepal.LitePalApplication;

public class App extends LitePalApplication {

    /**
     * Set in onCreate; getInstence returns null until then.
     */
    private static App mApp;

    public static String topics = null;

    /**
     * Filled by initKeyValueDBService during onCreate or lazily by getKeyValueDBService;
     * resetUidAndToken reads it directly and needs it already set.
     */
    private static KeyValueDBService mValueDBService;

    public static String SHREF_NAME = "myapp";
    /**
     * Cached preferences file named SHREF_NAME; both onCreate and getSharedPreferences fill it.
     */
    public static SharedPreferences shref;

    private static RequestQueue requestQueue = null;

    /**
     * Flag kept in the Const.SharedPreferences_name file rather than the SHREF_NAME one;
     * isFirstLogin flips it to false on its first read.
     */
    private static String ISLOGIN_KEY = "isLogin";

    public static final String HTML_VERSION = "html5Version";
    public static String h5Path = null;

    /**
     * Starts as -1000, which checkVistor treats as a visitor; startReconnect appends it to the
     * topic list, so a visitor subscribes to the topic -1000.
     */
    private String uid = "-1000";

    private String token = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // 添加以下代码支持main dex（适配5.0以下系统）
        MultiDex.install(this);
    }

    public static App getInstence() {
        return mApp;
    }

    /**
     * TextUtils.isEmpty also covers null and runs first, so a null uid from the store returns true
     * without reaching equals.
     */
    public boolean checkVistor() {
        return (TextUtils.isEmpty(uid) || uid.equals("-1000"));
    }

    private ScheduledExecutorService scheduler;
    /**
     * Only handed out by getMqttClientMap; nothing in this class adds to it.
     */
    private Map<String, MqttClient> mqttClientMap = new HashMap<String, MqttClient>();
    private String host = "tcp://203.0.113.10:55450";

    private String userName = "YOUR_MQTT_USERNAME";
    private String passWord = "YOUR_MQTT_PASSWORD";

    /**
     * Single shared client: null until initMqtt runs, and set back to null by stopMqtt so that
     * startReconnect builds a new one.
     */
    private static MqttClient client;
    /**
     * Built in initMqtt and reused by every connect call.
     */
    private MqttConnectOptions options;

    /**
     * Comma-joined list that was last subscribed in full. An empty value makes the next
     * startReconnect connect again; a value that differs from the new list makes it subscribe
     * again.
     */
    private String topic;
    public static String TAG = "==Mqtt==";
    public LocationService locationService;

    /**
     * Returns true exactly once per install: the first call reads the default true and stores
     * false, and later calls read false.
     */
    public static boolean isFirstLogin() {
        SharedPreferences shref = getInstence().getSharedPreferences(
                Const.SharedPreferences_name, MODE_PRIVATE);
        boolean isFirstLogin = shref.getBoolean(ISLOGIN_KEY, true);
        // apply writes to disk later, but the in-memory value changes at once, so a second call in
        // the same process already gets false.
        if (isFirstLogin)
            shref.edit().putBoolean(ISLOGIN_KEY, false).apply();
        return isFirstLogin;
    }



    /**
     * 连接MQTT服务器并订阅主题 subscribetopic 订阅主题
     */
    private void connect(final String subscribetopic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.connect(options);
                } catch (Exception e) {
                }
                // 订阅消息
                subscribe(subscribetopic);
            }
        }).start();
    }

    /** topic.split(",") **/
    private void subscribe(String subscribetopic) {
        if (client.isConnected() && !TextUtils.isEmpty(subscribetopic)) {
            String[] topics = subscribetopic.split(",");
            if(topics!=null&&topics.length>0){
                for(String topic:topics){
                    if(!TextUtils.isEmpty(topic) && !"null".equals(topic))
                        try {
                            client.subscribe(topic, 1);
                        } catch (MqttException e) {
                            // The first failing topic ends the loop before the list is stored, so
                            // topic keeps its old value and a later startReconnect on a connected
                            // client sees a mismatch and tries again.
                            return;
                        }
                }
                this.topic = subscribetopic;
            }
        }

    }


    /**
     * Creates the client, its options and its callback but does not connect; an exception is
     * printed, and if the constructor throws, client stays null.
     */
    private void initMqtt() {

        try {
            // The uid and the current time in milliseconds give each call its own id, e.g. uid 42
            // gives Android42_ followed by the millisecond count; a broker drops an older
            // connection that uses the same id.
            String clientId = "Android"+Const.getUid(this)+"_"+new Date().getTime();

            // MemoryPersistence keeps in-flight QoS 1 state only in memory, so that state is lost
            // when the process ends.
            client = new MqttClient(host, clientId, new MemoryPersistence());
            options = new MqttConnectOptions();

            // With a clean session the broker forgets subscriptions between connections, which is
            // why connect subscribes after every connect attempt.
            options.setCleanSession(true);
            options.setUserName(userName);
            options.setPassword(passWord.toCharArray());

            // 设置连接超时
            options.setConnectionTimeout(50);
            // 设置会话心跳时间
            options.setKeepAliveInterval(20);

            // Paho calls these methods on its own thread. The first parameter of messageArrived is
            // the topic the message came on, and it is forwarded under the deviceToken extra.
            client.setCallback(new MqttCallback() {

                @Override
                public void messageArrived(String deviceToken, MqttMessage message)
                        throws Exception {
                    // Only encoding and JSON errors are caught here; any other exception leaves
                    // messageArrived, and Paho then shuts the client down.
                    try {
                        byte[] data = message.getPayload();
                        if (data != null && data.length > 0) {
                            String json = new String(data, "UTF-8");
                            if (!TextUtils.isEmpty(json)) {
                                DeviceValueForApp deviceValueForApp = Const.GSON.fromJson(json, DeviceValueForApp.class);
                                if(null != deviceValueForApp){
                                    // Type V sends a value broadcast that also carries the
                                    // payload's own device token as msgDeviceToken; B, W and C
                                    // send binding, warn and status broadcasts; any other type,
                                    // null included, is dropped.
                                    String type = deviceValueForApp.getType();
                                    Intent intent;
                                    if("V".equals(type)){
                                        intent= new Intent("com.ypyt.pushservice.mqtt.value");
                                        intent.putExtra("msg",deviceValueForApp.getContent());
                                        intent.putExtra("msgDeviceToken",deviceValueForApp.getDeviceToken());
                                        intent.putExtra("deviceToken",deviceToken);
                                        // LocalBroadcastManager reaches only receivers in this
                                        // process and runs them on the main thread, not on Paho's
                                        // thread.
                                        LocalBroadcastManager.getInstance(App.getInstence()).sendBroadcast(intent);
                                    }
                                    else if("B".equals(type)){
                                        intent= new Intent("com.ypyt.pushservice.mqtt.binding");
                                        intent.putExtra("msg",deviceValueForApp.getContent());
                                        intent.putExtra("deviceToken",deviceToken);
                                        LocalBroadcastManager.getInstance(App.getInstence()).sendBroadcast(intent);
                                    }
                                    else if("W".equals(type)){
                                        intent = new Intent("com.ypyt.pushservice.mqtt.warn");
                                        intent.putExtra("msg",deviceValueForApp.getContent());
                                        intent.putExtra("deviceToken",deviceToken);
                                        LocalBroadcastManager.getInstance(App.getInstence()).sendBroadcast(intent);
                                    }
                                    else if("C".equals(type)){
                                        intent = new Intent("com.ypyt.pushservice.mqtt.status");
                                        intent.putExtra("msg",deviceValueForApp.getContent());
                                        intent.putExtra("deviceToken",deviceToken);
                                        LocalBroadcastManager.getInstance(App.getInstence()).sendBroadcast(intent);
                                    }

                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }

                // The options do not turn on automatic reconnect and nothing reconnects here, so
                // the client stays down until startReconnect is called again.
                @Override
                public void connectionLost(Throwable cause) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy, so callers that run before onCreate reaches its own assignment still get the file;
     * mApp must already be set.
     */
    public static SharedPreferences getSharedPreferences() {
        if (shref == null)
            shref = getInstence().getSharedPreferences(
                    SHREF_NAME, MODE_PRIVATE);
        return shref;
    }

    /* 初始化键值对数据库 */
    public void initKeyValueDBService() {
        // find may return null for either key; checkVistor and startReconnect treat a null uid
        // like an empty one.
        mValueDBService = KeyValueDBService.getInstance(getInstence());
        token = mValueDBService.find("token");
        uid = mValueDBService.find("uid");
    }

    public KeyValueDBService getKeyValueDBService() {
        if (mValueDBService == null) {
            mValueDBService = KeyValueDBService.getInstance(getInstence().getApplicationContext());
        }
        return mValueDBService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Const.initValues(this);
        // Set before ImageManager, the key-value store and the services are set up, since they
        // reach the app through mApp or getInstence.
        mApp = this;

        try {
            ImageManager.init(mApp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must come before startReconnect, which reads uid to choose the topics.
        initKeyValueDBService();

        // Opens MQTT from the application itself; subscribeMessage then restarts PushService.
        startReconnect();

        subscribeMessage();

        shref = getInstence().getSharedPreferences(
                SHREF_NAME, MODE_PRIVATE);
        AssetsUtils.init(mApp);
        /***
         * 初始化定位sdk，建议在Application中创建
         */
        locationService = new LocationService(getApplicationContext());

        // h5Path is the saved h5path when htmlUpdate is true; otherwise (or with none saved)
        // the default h5path, which is written.
        if (!Const.getSharedPreferences(getInstence()).getBoolean("htmlUpdate", false)) {
            // Example: with a cache dir of /c, h5Path becomes /c/files/html5.
            String path = BitmapUtil.getCacheDir(getInstence()) + "/" + "files/html5";
            Const.getSharedPreferences(getInstence()).edit().putString("h5path", path).apply();
            h5Path = path;
        } else {
            h5Path = Const.getSharedPreferences(getInstence()).getString("h5path", null);
            if (h5Path == null) {
                String path = BitmapUtil.getCacheDir(getInstence()) + "/" + "files/html5";
                Const.getSharedPreferences(getInstence()).edit().putString("h5path", path).apply();
                h5Path = path;
            }
        }

        initCrashHandler();
    }

    private void initCrashHandler(){
        CrashHandler.getInstance().init(getApplicationContext());
    }

    /* 获得Volley请求队列 */
    public RequestQueue getRequestQueue() {
        // Created once with the application context, so the queue can outlive any activity that
        // uses it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getInstence()
                    .getApplicationContext());
        }
        return requestQueue;
    }

    public String getCachePath() {
        // Uses the external cache dir when external storage is mounted or is not removable, and
        // the internal cache dir otherwise.
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = getApplicationContext().getExternalCacheDir().getPath();
        } else {
            cachePath = getApplicationContext().getCacheDir().getPath();
        }

        return cachePath;
    }

    /**
     * 保持长连接 订阅通知
     */
    public void subscribeMessage() {
        // Clearing topic makes the next startReconnect connect and subscribe again. The service is
        // stopped first so that it starts fresh; from Android 8 on, startForegroundService is
        // needed to start it from the background, and PushService must then call startForeground
        // in time.
        topic = "";
        Intent intent = new Intent(mApp, PushService.class);
        stopService(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }


    public void reSubscribeMessage() {
        // Starts PushService only when Const.isServiceWork reports that it is not running; an
        // exception from startService is ignored.
        if (!Const.isServiceWork(mApp, PushService.class.getName())) {
            topic = "";
            try {
                startService(new Intent(mApp, PushService.class));
            } catch (Exception e) {
            }
        }
    }

    public void resetUidAndToken(){
        // Rereads both values after the store has changed, as logout does; it uses mValueDBService
        // directly, which onCreate sets up.
        token = mValueDBService.find("token");
        uid = mValueDBService.find("uid");
    }

    /**
     * 提供一个方法供重连时候调用
     */
    public void startReconnect() {
        try {
            String routeTopic = "";
            if (!TextUtils.isEmpty(uid) && !uid.equals("-1000"))
                routeTopic = getKeyValueDBService().findValue(
                        "mqttTopic");
            else
                topic = "";

            if (client == null) {
                initMqtt();
            }
            routeTopic=routeTopic+","+uid;
            if (TextUtils.isEmpty(topic)){
                connect(routeTopic);
            }
            else{
                if (!client.isConnected()) {
                    connect(routeTopic);
                }else{
                    if (!topic.equals(routeTopic)) {
                        subscribe(routeTopic);
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    public void stopMqtt() {
        try {
            if (client != null) {
                // If disconnect throws, close and the reset to null are skipped and client stays
                // set.
                client.disconnect();
                client.close();
                // a closed client can't connect again: startReconnect makes a new one
                client = null;
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lazy guard; the field is already set when the object is constructed.
     */
    public Map<String, MqttClient> getMqttClientMap() {
        if (mqttClientMap == null) {
            mqttClientMap = new HashMap<String, MqttClient>();
        }
        return mqttClientMap;
    }
}
