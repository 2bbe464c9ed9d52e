package com.dranodor.ypyt;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.dranodor.ypyt.standin.Cloud;
import com.dranodor.ypyt.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): starts the app the way the launcher does under Robolectric, walks a fresh
 * start through the guide to the main screen, then a later start that signs up a new account, and
 * prints each screen a user sees. The stand-ins (stubs/server) start first. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void show(String step, Activity activity) {
        System.out.println("== " + step + "\n" + Screens.describe(activity));
    }

    @Test
    public void start() {
        Cloud cloud = StandIns.start();
        Activity screen = Screens.splash();
        show("fresh start", screen);
        Screens.idle(2000);
        screen = Screens.next(screen);
        show("the splash runs out", screen);
        ViewPager guide = screen.findViewById(R.id.view_pager);
        for (int page = 0; page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page);
            Screens.idle(1000);
            System.out.println("guide " + Screens.pages(guide, screen.findViewById(R.id.ll_dot)));
        }
        screen.findViewById(R.id.start_two_frag).performClick();
        screen = Screens.next(screen);
        show("the guide's last page: the main screen as a guest, home tab", screen);
        ViewPager banner = screen.findViewById(R.id.new_banner);
        for (int turn = 0; turn < 3; turn++) {
            System.out.println("banner " + Screens.pages(banner, screen.findViewById(R.id.new_dot)));
            Screens.idle(4500);
        }

        Screens.click(screen, R.id.mine_tabview);
        show("the mine tab", screen);
        Screens.click(screen, R.id.rel_manager_device);
        show("a row that needs an account", screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_ok).performClick();
        Screens.idle(100);
        show("the login dialog's OK", Screens.next(screen));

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
        Screens.until(() -> cloud.lastCode("first.user@mail.example") != null);
        System.out.println("sign up as first.user@mail.example: the cloud mails code " + cloud.lastCode("first.user@mail.example"));
        ((EditText) login.findViewById(R.id.edit_get_code)).setText(cloud.lastCode("first.user@mail.example"));
        ((EditText) login.findViewById(R.id.edt_phone_pwd)).setText("secret12");
        ((EditText) login.findViewById(R.id.re_edit_pwd)).setText("secret12");
        Screens.click(login, R.id.btn_sign);
        Screens.until(login::isFinishing);
        show("back on the main screen, signed in", Screens.back(screen));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("Back: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        System.out.println("Back again: the app closes");
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
