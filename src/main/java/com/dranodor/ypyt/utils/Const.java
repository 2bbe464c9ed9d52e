/*
 * Holds app-wide constants plus thin helpers over two stores. saveObj, getObj and SpUtil use the
 * private SharedPreferences file named by SharedPreferences_name. The uid is read from
 * KeyValueDBService but written through UserSession.saveUid. initValues has to run before APP_VER
 * is read, or APP_VER stays empty.
 */
package com.dranodor.ypyt.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dranodor.ypyt.session.UserSession;
import com.google.gson.Gson;
import com.ixrelor.im.database.KeyValueDBService;

import java.util.List;

/**
 * App-wide constants and the small settings kept beside them. The user's uid lives in the
 * key-value store under "uid", where App.checkVistor reads it; "-1000" marks a visitor.
 */
public class Const {

    /**
     * Gson keeps no per-call state, so this one shared instance can serve every caller and thread.
     */
    public static final Gson GSON = new Gson();
    /** 渠道号 */
    public static final String CHR = "ypyt";
    /** Client OS sent with requests; 2 is Android, as TaskActivity's clientType. */
    public static final int OS = 2;
    public static final int MODIFYMOBILE = 1001;
    public static final String NET_CHECK_SHOW = "No network connection, please check your network settings";
    public static final String SharedPreferences_name = "ypyt_config";
    private static final String GUEST_UID = "-1000";
    /** The app's version name, set by initValues. */
    public static String APP_VER = "";

    public static void initValues(Context context) {
        APP_VER = getAppVer(context);
    }

    public static String getAppVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(SharedPreferences_name, Context.MODE_PRIVATE);
    }

    /** The signed-in user's uid, or the visitor's "-1000" when none is stored. */
    public static String getUid(Context context) {
        String uid = KeyValueDBService.getInstance(context).findValue("uid");
        // An empty stored uid counts as none, so both null and "" give the visitor uid.
        return uid == null || uid.isEmpty() ? GUEST_UID : uid;
    }

    public static void setUid(Context context, String uid) {
        UserSession.saveUid(context, uid);
    }

    public static void setUidToGuest(Context context) {
        setUid(context, GUEST_UID);
    }

    /** Milliseconds since the epoch, used to name files. */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static void saveObj(Context context, String key, String value) {
        // apply writes to disk in the background, but the in-memory map changes at once, so a
        // getObj right after this call already sees the new value.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getObj(Context context, String key) {
        // Null when the key was never saved.
        return getSharedPreferences(context).getString(key, null);
    }

    /** Keeps the device share message; "-1" stands for none. */
    public static void setDeviceShareMsg(Context context, String msg) {
        saveObj(context, "deviceShareMsg", msg);
    }

    /** True when a service of this class name is running in this app. */
    public static boolean isServiceWork(Context context, String serviceName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. On newer Android versions only the
        // app's own services are listed, which is all this check needs.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares fully qualified class names, so serviceName must be the full name, such as
            // the result of Service.class.getName().
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
