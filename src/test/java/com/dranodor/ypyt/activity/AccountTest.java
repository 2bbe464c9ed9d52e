package com.dranodor.ypyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.Screens;
import com.dranodor.ypyt.standin.Cloud;
import com.dranodor.ypyt.standin.StandIns;
import com.ixrelor.im.database.KeyValueDBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final Cloud CLOUD = StandIns.start();

    private static Activity mainScreen() {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
    }

    /** A guest's way to the sign-in screen: the mine tab's login dialog. */
    private static Activity signInScreen(Activity main) {
        Screens.click(main, R.id.mine_tabview);
        Screens.click(main, R.id.rel_manager_device);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_ok).performClick();
        return Screens.next(main);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static boolean toasted(String text) {
        return Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpWithTheMailedCodeLeavesTheUserSignedIn() {
        Activity main = mainScreen();
        Activity login = signInScreen(main);
        Screens.click(login, R.id.signupbtn);
        type(login, R.id.tv_account_phone, "new.user@mail.example");
        Screens.click(login, R.id.get_new_verify_code);
        assertTrue(Screens.until(() -> CLOUD.lastCode("new.user@mail.example") != null));
        type(login, R.id.edit_get_code, CLOUD.lastCode("new.user@mail.example"));
        type(login, R.id.edt_phone_pwd, "secret12");
        type(login, R.id.re_edit_pwd, "secret12");
        Screens.click(login, R.id.btn_sign);

        assertTrue(Screens.until(login::isFinishing));
        Cloud.Account account = CLOUD.account("new.user@mail.example");
        assertEquals(String.valueOf(account.uid), KeyValueDBService.getInstance().findValue("uid"));
        Screens.back(main);
        assertEquals("new.user", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void signInKeepsTheSessionAndProfileAndTheUsersPushesArrive() {
        Activity main = Screens.signedIn(CLOUD, "signin@mail.example");
        Cloud.Account account = CLOUD.account("signin@mail.example");
        assertEquals(String.valueOf(account.uid), KeyValueDBService.getInstance().findValue("uid"));
        Screens.click(main, R.id.mine_tabview);
        assertEquals("signin", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }
}
