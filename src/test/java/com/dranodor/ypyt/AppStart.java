package com.dranodor.ypyt;


import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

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
        Activity screen = Screens.launch();
        show("fresh start: the splash runs out", screen);
        ViewPager pager = screen.findViewById(R.id.view_pager);
        LinearLayout dots = screen.findViewById(R.id.ll_dot);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            Screens.idle(100);
            StringBuilder line = new StringBuilder("guide page " + (page + 1) + " of " + pager.getAdapter().getCount() + ", dots ");
            for (int i = 0; i < dots.getChildCount(); i++) line.append(dots.getChildAt(i).isEnabled() ? "o" : ".");
            System.out.println(line.append(dots.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        screen.findViewById(R.id.start_two_frag).performClick();
        screen = Screens.next(screen);
        show("the guide's last page: the main screen as a guest, home tab", screen);

        Screens.click(screen, R.id.mine_tabview);
        show("the mine tab", screen);
        screen.findViewById(R.id.rel_manager_device).performClick();
        Screens.idle(100);
        show("a row that needs an account", screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_ok).performClick();
        Screens.idle(100);
        show("the login dialog's OK", Screens.next(screen));

        Screens.click(screen, R.id.home_tabview);
        screen = Screens.launch();
        show("a later start: the splash runs out", screen);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("Back: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        System.out.println("Back again: the app closes");
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
