/*
 * Detects whether the device runs MIUI, or its V6 version, by reading keys from the system
 * build.prop file. Each answer is cached in a tri-state static int. It also changes an Activity's
 * status bar through reflection on MiuiWindowManager$LayoutParams and the window's setExtraFlags
 * method. Every bar and top-view method skips activities whose class names were registered with
 * setThisActivityDisable, so registration must come before those calls to have an effect. All
 * public methods swallow exceptions, so where the reflective lookups fail, nothing beyond the
 * translucent-status flag is changed.
 */
package com.dranodor.ypyt.utils;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dranodor.ypyt.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MIUIUtil {
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    private static final String MIUI_V6 = "V6";

    /**
     * A value of -1 means not yet checked, 1 means true and 0 means false. The first call fixes
     * the value for the life of the process, including a 0 stored when build.prop can't be read.
     */
    private static int sIsMIUI = -1;
    private static int sIsMIUIV6 = -1;

    /**
     * The set is shared by all activities, and class names are only ever added, never removed.
     */
    private static HashSet<String> mDisableActivityNames = new HashSet<String>();

    public static boolean isMIUI() {
        if (sIsMIUI == 1) {
            return true;
        }
        if (sIsMIUI == 0) {
            return false;
        }

        try {
            final BuildProperties prop = BuildProperties.newInstance();
            // The presence of any one of the three keys is enough. The null default makes a
            // missing key compare equal to null.
            final boolean isMiui = prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;

            if (isMiui) {
                sIsMIUI = 1;
            } else {
                sIsMIUI = 0;
            }

            return isMiui;
        } catch (Exception e) {
            sIsMIUI = 0;
            return false;
        }
    }

    public static boolean isMIUIV6() {
        if (sIsMIUIV6 == 1) {
            return true;
        }
        if (sIsMIUIV6 == 0) {
            return false;
        }

        final BuildProperties prop;
        try {
            prop = BuildProperties.newInstance();

            // The name must match "V6" exactly. When the key is missing, getProperty returns null,
            // the equals call throws, and the catch stores 0.
            if (prop.getProperty(KEY_MIUI_VERSION_NAME, null).equals(MIUI_V6)) {
                sIsMIUIV6 = 1;
                return true;
            } else {
                sIsMIUIV6 = 0;
                return false;
            }
        } catch (Exception e) {
            sIsMIUIV6 = 0;
            return false;
        }
    }

    public static void setBarBlackText(final Activity activity) {
        try {
            String activityName = activity.getClass().getName();
            if (mDisableActivityNames.contains(activityName)) {
                return;
            }
            Window window = activity.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            // This flag is set through the standard window attributes before the reflective step,
            // so it stays applied even if the MIUI class lookup below throws.
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
            Class<?> layoutClass = window.getClass();
            Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The constant is static, so Field.getInt ignores the object passed to it.
            int darkModeFlag = field.getInt(layoutParamsClass);
            field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            Method extraFlagField = layoutClass.getMethod("setExtraFlags", int.class, int.class);
            // Passes the dark-mode flag as both arguments. setBarWhiteText differs only in passing
            // 0 as the first argument.
            extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
        } catch (Exception e) {
        }
    }

    public static void setBarWhiteText(final Activity activity) {
        try {
            String activityName = activity.getClass().getName();
            if (mDisableActivityNames.contains(activityName)) {
                return;
            }
            Window window = activity.getWindow();
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            window.setAttributes(winParams);
            Class<?> layoutClass = window.getClass();
            Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParamsClass);
            field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            Method extraFlagField = layoutClass.getMethod("setExtraFlags", int.class, int.class);
            // Uses the same lookup as setBarBlackText, but passes 0 as the first argument while
            // still passing the dark-mode flag as the second.
            extraFlagField.invoke(window, 0x00000000, darkModeFlag);
        } catch (Exception e) {
        }
    }

    public static void setMIUITopViewVisible(Activity activity) {
        try {
            String activityName = activity.getClass().getName();
            if (mDisableActivityNames.contains(activityName)) {
                return;
            }
            // Looks up R.id.miui_top in the activity's current content, so a call before
            // setContentView finds nothing. INVISIBLE hides the view but keeps its space in the
            // layout.
            View view = activity.findViewById(R.id.miui_top);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    public static void setNotificationBarBG(final Activity activity) {
        try {
            String activityName = activity.getClass().getName();
            if (mDisableActivityNames.contains(activityName)) {
                return;
            }
            Window window = activity.getWindow();
            Class<?> layoutClass = window.getClass();
            Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
            // Passes the transparent-status constant as both arguments. Unlike the bar-text
            // methods, this one does not set FLAG_TRANSLUCENT_STATUS.
            int transparentFlag = field.getInt(layoutParamsClass);
            field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            Method extraFlagField = layoutClass.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, transparentFlag, transparentFlag);
        } catch (Exception e) {
        }
    }

    public static void setThisActivityDisable(final Activity activity) {
        try {
            // Registration is keyed on the class name, so it covers every instance of that
            // Activity class. Adding the same name twice leaves the set unchanged.
            mDisableActivityNames.add(activity.getClass().getName());
        } catch (Exception e) {
        }
    }

    public static void setMIUITopViewVisible(final Activity activity, final View contentView) {
        try {
            String activityName = activity.getClass().getName();
            if (mDisableActivityNames.contains(activityName)) {
                return;
            }
            // Searches the given contentView instead of the activity. If R.id.miui_top is absent,
            // the null dereference is caught and nothing changes.
            contentView.findViewById(R.id.miui_top).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Wraps the Properties loaded from the system root's build.prop. A new instance, and so a new
     * file read, is created on each cache miss in isMIUI and isMIUIV6.
     */
    private static class BuildProperties {

        private Properties properties;

        private BuildProperties() throws IOException {
            properties = new Properties();
            // try-with-resources closes the stream even if load fails. Any IOException reaches the
            // callers of newInstance, which treat it as a negative answer.
            try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
                properties.load(in);
            }
        }

        public boolean containsKey(final Object key) {
            return properties.containsKey(key);
        }

        public boolean containsValue(final Object value) {
            return properties.containsValue(value);
        }

        public Set<Map.Entry<Object, Object>> entrySet() {
            return properties.entrySet();
        }

        public String getProperty(final String name) {
            return properties.getProperty(name);
        }

        public String getProperty(final String name, final String defaultValue) {
            return properties.getProperty(name, defaultValue);
        }

        public boolean isEmpty() {
            return properties.isEmpty();
        }

        public Set<Object> keySet() {
            return properties.keySet();
        }

        public Enumeration<Object> keys() {
            return properties.keys();
        }

        public int size() {
            return properties.size();
        }

        public Collection<Object> values() {
            return properties.values();
        }

        public static BuildProperties newInstance() throws IOException {
            return new BuildProperties();
        }
    }

}
