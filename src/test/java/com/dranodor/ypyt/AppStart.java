package com.dranodor.ypyt;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): starts the app the way the launcher does under Robolectric, walks a fresh
 * start through the guide to the main screen, then a later start, and prints each screen a user
 * sees. Not a test: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static void show(String step, Activity activity) {
        System.out.println("== " + step + "\n" + Screens.describe(activity));
    }

    @Test
    public void start() {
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
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("Back: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        System.out.println("Back again: the app closes");
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
