/*
 * Drives the app under Robolectric. start() builds an activity from an intent and keeps its
 * controller in SHOWN, then runs any services started meanwhile, one instance per class in
 * RUNNING. next() follows the intents that screens start and destroys the ones that finished.
 * until() and idle() advance the main looper, and until() also waits in real time so work on other
 * threads can answer. The maps and shownApp are static and are reset whenever a new application
 * appears, which marks a new test; texts() and describe() turn view trees into strings for
 * assertions and failure messages.
 */
package com.dranodor.ypyt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dranodor.ypyt.activity.NewLoginActivity;
import com.dranodor.ypyt.activity.NewMainActivity;
import com.dranodor.ypyt.standin.Cloud;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app's screens the way a user and the launcher do, for the start and the tests. */
public final class Screens {
    /**
     * Controllers of the activities start() built and not yet destroyed, so back() and next() can
     * drive their lifecycle.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> SHOWN = new HashMap<>();
    /**
     * One controller per service class name, so a second start of the same service reuses the
     * instance already created.
     */
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();
    /**
     * The application the maps were filled under; a different one means they hold another test's
     * objects.
     */
    private static Application shownApp;

    private Screens() {
    }

    /** Lets the main looper run while the stand-ins answer, until the condition holds (10 s at most). */
    public static boolean until(BooleanSupplier condition) {
        // The deadline is real time. Each pass idles the looper, tests the condition, then sleeps
        // 20 ms so other threads can progress; an interrupt ends the wait as a failure.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** The screen of that type, once the app, hearing from the stand-ins, has moved on to it from {@code from}. */
    public static <T extends Activity> T reach(Activity from, Class<T> type) {
        Activity[] shown = {from};
        // The one-element array lets the lambda update the screen it has followed so far. next()
        // is asked again on each pass because that screen may start another, and the failure
        // message describes the last screen reached.
        if (!until(() -> type.isInstance(shown[0] = next(shown[0])))) throw new AssertionError("no " + type.getSimpleName() + ": " + describe(shown[0]));
        return type.cast(shown[0]);
    }

    /** The account (made in the cloud if new, password "secret12") signs in on the sign-in screen; the main screen shows. */
    public static Activity signedIn(Cloud cloud, String email) {
        // The account is registered only if absent, so tests sharing one Cloud can call this again
        // for the same email.
        if (cloud.account(email) == null) cloud.register(email, "secret12");
        return signedIn(email, "secret12");
    }

    /** The account signs in on the sign-in screen with this password; the main screen shows. */
    public static Activity signedIn(String email, String password) {
        Activity login = signIn(email, password);
        // Sign-in counts as done once the sign-in screen finishes; the latest toast is put in the
        // failure message to show what the app reported instead.
        if (!until(login::isFinishing)) throw new AssertionError("not signed in: " + ShadowToast.getTextOfLatestToast());
        return start(new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
    }

    /** The sign-in screen, the email and password typed and Sign in tapped: the screen, still showing until the cloud answers. */
    public static Activity signIn(String email, String password) {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), NewLoginActivity.class).putExtra("forceLogin", true));
        ((EditText) login.findViewById(R.id.tv_account_num)).setText(email);
        ((EditText) login.findViewById(R.id.edt_phone)).setText(password);
        click(login, R.id.tv_sign_in);
        return login;
    }

    /** The user is back on a screen that others covered: it shows again. */
    public static Activity back(Activity activity) {
        // The chain replays the lifecycle of a screen coming back to the front. The activity must
        // have been built by start() since the last reset, or the lookup yields null.
        SHOWN.get(activity).pause().stop().restart().start().resume();
        idle(100);
        return activity;
    }

    /** Lets the main looper run for the given time, as the clock would. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the manifest's launcher activity the way the launcher does: the splash. */
    public static Activity splash() {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Starts the launcher activity and lets the splash run out: the screen it leads to. */
    public static Activity launch() {
        Activity splash = splash();
        // Two seconds of looper time let the splash's delayed work run before next() picks up the
        // screen it started.
        idle(2000);
        return next(splash);
    }

    /** The pager's current page (from 1) of its count, and its dots: o for the enabled one. */
    public static String pages(ViewPager pager, LinearLayout dots) {
        // getCurrentItem() counts from 0, so one is added. For example, item 1 of 3 with the
        // middle dot enabled gives "page 2 of 3, dots .o.", with " (hidden)" appended when the dot
        // row isn't shown.
        StringBuilder line = new StringBuilder("page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() + ", dots ");
        for (int i = 0; i < dots.getChildCount(); i++) line.append(dots.getChildAt(i).isEnabled() ? "o" : ".");
        return line.append(dots.isShown() ? "" : " (hidden)").toString();
    }

    /** Builds, starts and shows the activity the intent names. */
    public static Activity start(Intent intent) {
        // Robolectric gives each test a new application, so a change here means a new test has
        // begun.
        if (shownApp != RuntimeEnvironment.getApplication()) {
            // a new process: the buses that the last one's screens registered with start empty
            forget(EventBus.class, "defaultInstance");
            forget(LocalBroadcastManager.class, "mInstance");
            // The old controllers belong to the previous application and are dropped without being
            // destroyed.
            SHOWN.clear();
            RUNNING.clear();
            shownApp = RuntimeEnvironment.getApplication();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() carries the activity through create, start and resume to a visible state. It
            // is recorded before idling so that next() and back() can find it.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            SHOWN.put(controller.get(), controller);
            idle(100);
            // Services the new screen started are run before the screen is returned, so whatever
            // depends on them is already under way.
            runStartedServices();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The services the app started run as the system runs them: one instance each, a start command per start. */
    private static void runStartedServices() throws ClassNotFoundException {
        // Drains the queue of started-service intents. A service started by another service's
        // start command is picked up too, because the loop reads the queue again after each one.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> service = RUNNING.get(intent.getComponent().getClassName());
            if (service == null) {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // create() runs only on the first start of a class; every start then delivers its
                // intent through withIntent and startCommand, with flags 0 and start id 1.
                service = Robolectric.buildService(type, intent).create();
                RUNNING.put(intent.getComponent().getClassName(), service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        idle(100);
    }

    /**
     * Clears a static singleton field by reflection so the library builds a fresh instance on its
     * next use; a missing field becomes an IllegalStateException.
     */
    private static void forget(Class<?> type, String singleton) {
        try {
            Field field = type.getDeclaredField(singleton);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that {@code from} started last, now showing; {@code from} itself if it started none. */
    public static Activity next(Activity from) {
        // Queued intents are started in order, and intents that those screens start join the
        // queue, so the last screen built is returned. Intents with no component are skipped.
        // Afterwards only finishing screens are torn down: the controller chain returns the
        // controller, so the non-null test always holds and just lets the teardown run inside the
        // predicate.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity shown = from;
        while (intent != null) {
            // the system's permission prompt is no screen of the app's: the user allows
            if (intent.getComponent() != null) shown = start(intent);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // the system destroys the screens that finished
        SHOWN.entrySet().removeIf(screen -> screen.getKey().isFinishing() && screen.getValue().pause().stop().destroy() != null);
        return shown;
    }

    public static void click(Activity activity, int id) {
        // 100 ms of looper time after the click lets the work the click posted run before the
        // caller checks.
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** The texts a user sees in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that isn't VISIBLE stops the walk for its whole subtree. Empty TextViews add
        // nothing, and a parent's text comes before its children's, in index order.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** A line that names the screen and its visible texts, with a showing dialog's texts. */
    public static String describe(Activity activity) {
        String line = activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView());
        // Only the most recent dialog is checked, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            line += " | dialog: " + texts(dialog.getWindow().getDecorView());
        }
        return line;
    }
}
