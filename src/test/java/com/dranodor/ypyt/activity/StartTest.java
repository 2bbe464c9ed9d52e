/*
 * Checks how the app starts and how its main screen behaves for a guest. The first launch passes
 * through the guide to NewMainActivity as a visitor, and later launches go straight there. The two
 * tabs swap which content is shown, and a recreated screen does not pile up fragments. Back needs
 * a second press, and a visitor's add-device tap leads to the sign-in screen. Each test starts its
 * own main screen, either directly by intent or through Screens.launch.
 */
package com.dranodor.ypyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Activity mainScreen() {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
    }

    @Test
    public void freshStartGoesThroughTheGuideToTheMainScreenAsAGuestAndLaterStartsSkipIt() {
        Activity guide = Screens.launch();
        assertTrue(guide instanceof GuideActivity);
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(2);
        Screens.idle(1000);
        guide.findViewById(R.id.start_two_frag).performClick();
        Activity main = Screens.next(guide);
        assertTrue(main instanceof NewMainActivity);
        // Leaving the guide signs nobody in, so the main screen shows the empty-device view of a
        // visitor.
        assertTrue(App.getInstence().checkVistor());
        assertTrue(main.findViewById(R.id.llt_device_none).isShown());

        // Once the guide has been seen, a second launch skips it.
        assertTrue(Screens.launch() instanceof NewMainActivity);
    }

    @Test
    public void tabsSwitchBetweenHomeAndMine() {
        Activity main = mainScreen();
        View home = main.findViewById(R.id.llt_device_none);
        Screens.click(main, R.id.mine_tabview);
        assertTrue(main.findViewById(R.id.mine_tabview).isSelected());
        assertTrue(main.findViewById(R.id.rel_manager_device).isShown());
        assertFalse(home.isShown());

        Screens.click(main, R.id.home_tabview);
        assertTrue(main.findViewById(R.id.home_tabview).isSelected());
        assertFalse(main.findViewById(R.id.rel_manager_device).isShown());
        assertTrue(home.isShown());
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentATab() {
        ActivityController<NewMainActivity> controller = Robolectric.buildActivity(NewMainActivity.class).setup();
        Screens.click(controller.get(), R.id.mine_tabview);
        // After recreation the home tab shows again even though mine was selected. Clicking mine
        // must then find two children in frag_home, one per tab, rather than extra copies restored
        // by the system.
        controller.recreate();
        Screens.idle(100);
        Activity main = controller.get();
        assertTrue(main.findViewById(R.id.llt_device_none).isShown());
        Screens.click(main, R.id.mine_tabview);
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.frag_home)).getChildCount());
        assertTrue(main.findViewById(R.id.rel_manager_device).isShown());
        assertFalse(main.findViewById(R.id.llt_device_none).isShown());
    }

    @Test
    public void firstBackOnTheMainScreenOnlyWarnsAndOtherKeysPassOn() {
        Activity main = mainScreen();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.Press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // dispatchKeyEvent returns false for keys other than back, so the main screen leaves them
        // to the system.
        assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void visitorTappingAddDeviceIsAskedToSignInAndOkOpensTheSignInScreen() {
        Activity main = mainScreen();
        Screens.click(main, R.id.tv_add_device);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_login_ok).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        // OK both starts the sign-in screen and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
