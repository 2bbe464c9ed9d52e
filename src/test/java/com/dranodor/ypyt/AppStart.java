/*
 * Drives the app end to end as one Robolectric test method and prints what each screen shows. It
 * runs two starts in a row. The first goes through the splash, the guide pages and the main screen
 * as a guest, up to the login prompt. The second signs up with a verification code read back from
 * cloud, then adds a smart plug over Wi-Fi and names it. Each step waits with Screens.idle or
 * Screens.until before reading a screen, because timers, replies and new activities appear only as
 * time passes.
 */
package com.dranodor.ypyt;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dranodor.ypyt.activity.ConnectLoadActivity;
import com.dranodor.ypyt.activity.NewMainActivity;
import com.dranodor.ypyt.activity.SuccessActivity;
import com.dranodor.ypyt.standin.Cloud;
import com.dranodor.ypyt.standin.SmartconfigDevice;
import com.dranodor.ypyt.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The start (README): starts the app the way the launcher does under Robolectric, walks a fresh
 * start through the guide to the main screen, then a later start that signs up a new account and
 * pairs a smart plug by smartconfig, and prints each screen a user sees. The stand-ins (stubs/server) start first. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Every printed step starts with a == header line, so the output splits cleanly into screens.
     */
    private static void show(String step, Activity activity) {
        System.out.println("== " + step + "\n" + Screens.describe(activity));
    }

    @Test
    public void start() {
        // StandIns.start() runs before any screen, so the app's first requests find the cloud
        // already running.
        Cloud cloud = StandIns.start();
        Activity screen = Screens.splash();
        show("fresh start", screen);
        // Lets two seconds of scheduled work run, so the splash's timed move to the next screen
        // happens.
        Screens.idle(2000);
        screen = Screens.next(screen);
        show("the splash runs out", screen);
        ViewPager guide = screen.findViewById(R.id.view_pager);
        // Visits every guide page in turn, idling a second on each so its dots update before they
        // are printed.
        for (int page = 0; page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page);
            Screens.idle(1000);
            System.out.println("guide " + Screens.pages(guide, screen.findViewById(R.id.ll_dot)));
        }
        screen.findViewById(R.id.start_two_frag).performClick();
        screen = Screens.next(screen);
        show("the guide's last page: the main screen as a guest, home tab", screen);
        ViewPager banner = screen.findViewById(R.id.new_banner);
        // Three turns 4.5 seconds apart show whether the banner advances on its own.
        for (int turn = 0; turn < 3; turn++) {
            System.out.println("banner " + Screens.pages(banner, screen.findViewById(R.id.new_dot)));
            Screens.idle(4500);
        }

        Screens.click(screen, R.id.mine_tabview);
        show("the mine tab", screen);
        Screens.click(screen, R.id.rel_manager_device);
        show("a row that needs an account", screen);
        // The row opens a dialog; its OK button leads to the next screen, which is printed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_ok).performClick();
        Screens.idle(100);
        show("the login dialog's OK", Screens.next(screen));

        // A second splash start; this time the screen after the splash is used directly as the
        // main screen, without the guide.
        screen = Screens.splash();
        show("a later start", screen);
        Screens.idle(2000);
        screen = Screens.next(screen);
        show("the splash runs out", screen);

        Screens.click(screen, R.id.mine_tabview);
        Screens.click(screen, R.id.rel_manager_device);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_ok).performClick();
        Activity login = Screens.next(screen);
        Screens.click(login, R.id.signupbtn);
        ((EditText) login.findViewById(R.id.tv_account_phone)).setText("first.user@mail.example");
        Screens.click(login, R.id.get_new_verify_code);
        // The code is recorded asynchronously, so the test polls cloud until one exists for the
        // address.
        Screens.until(() -> cloud.lastCode("first.user@mail.example") != null);
        System.out.println("sign up as first.user@mail.example: the cloud mails code " + cloud.lastCode("first.user@mail.example"));
        ((EditText) login.findViewById(R.id.edit_get_code)).setText(cloud.lastCode("first.user@mail.example"));
        ((EditText) login.findViewById(R.id.edt_phone_pwd)).setText("secret12");
        ((EditText) login.findViewById(R.id.re_edit_pwd)).setText("secret12");
        Screens.click(login, R.id.btn_sign);
        // Sign-up counts as done once the login screen finishes; Screens.back then returns to the
        // screen below it.
        Screens.until(login::isFinishing);
        show("back on the main screen, signed in", Screens.back(screen));

        Phone.onWifi("Home");
        // try-with-resources closes the plug at the end, even if a step throws. Its IOException is
        // rethrown unchecked because start declares no exceptions.
        try (SmartconfigDevice plug = new SmartconfigDevice(cloud, "Home", "home-pass")) {
            System.out.println("the phone is on the Wi-Fi \"Home\"; a smart plug waits for it (smartconfig)");
            Screens.click(screen, R.id.home_tabview);
            // Each tap leads to the next screen of adding a device; layout1 appears twice because
            // two screens in a row use that id.
            for (int tap : new int[]{R.id.tv_add_device, R.id.layout1, R.id.layout1, R.id.select_line, R.id.btn_next}) {
                Screens.click(screen, tap);
                screen = Screens.next(screen);
                show("tap " + screen.getResources().getResourceEntryName(tap), screen);
            }
            ((EditText) screen.findViewById(R.id.et_pwd)).setText("home-pass");
            Screens.click(screen, R.id.btn_next_click);
            // Screens.reach is given the activity class to wait for, because pairing passes
            // through screens the test does not touch.
            screen = Screens.reach(screen, ConnectLoadActivity.class);
            show("the Wi-Fi password, next: the binding token, then smartconfig to the plug", screen);
            screen = Screens.reach(screen, SuccessActivity.class);
            show("the plug bound itself in the cloud", screen);
            ((EditText) screen.findViewById(R.id.edt_phone)).setText("Desk plug");
            Screens.click(screen, R.id.btn_modify);
            screen = Screens.reach(screen, NewMainActivity.class);
            Activity home = screen;
            // The name shows only after an update, so the test waits until the home tab's title
            // reads it.
            Screens.until(() -> "Desk plug".equals(((TextView) home.findViewById(R.id.tv_device_title)).getText().toString()));
            show("named \"Desk plug\": the home tab", screen);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The first Back only shows a toast; the second, as the printout says, closes the app.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("Back: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        System.out.println("Back again: the app closes");
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
