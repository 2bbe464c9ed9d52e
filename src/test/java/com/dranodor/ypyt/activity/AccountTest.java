/*
 * Exercises sign-up, sign-in, password reset, the session check at launch and push delivery
 * against the Cloud that StandIns.start() returns. Each test drives real screens through Screens
 * and reads the outcome from toasts, the Cloud's records and KeyValueDBService. The Cloud is one
 * static object for the class, so each test uses its own email and records don't collide. Guest
 * tests reach the sign-in screen through the mine tab's login dialog, and the others use
 * Screens.signedIn.
 */
package com.dranodor.ypyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.mqtt.PushService;
import com.dranodor.ypyt.Screens;
import com.dranodor.ypyt.standin.Cloud;
import com.dranodor.ypyt.standin.StandIns;
import com.ixrelor.im.database.KeyValueDBService;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Started once when the class loads and shared by every test in it.
     */
    private static final Cloud CLOUD = StandIns.start();

    private static Activity mainScreen() {
        // No sign-in comes first, so the main screen opens as a guest.
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
    }

    /** A guest's way to the sign-in screen: the mine tab's login dialog. */
    private static Activity signInScreen(Activity main) {
        // As a guest, tapping the device-manager row brings up the login dialog; its OK starts the
        // sign-in screen, which next() returns.
        Screens.click(main, R.id.mine_tabview);
        Screens.click(main, R.id.rel_manager_device);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_ok).performClick();
        return Screens.next(main);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Asks for a code, then types the code the cloud mailed and the password twice. */
    private static void mailedCodeAndPassword(Activity screen, String email, String password) {
        Screens.click(screen, R.id.get_new_verify_code);
        // The code is read only after the success toast, because the Cloud makes it when it
        // answers the request.
        assertTrue(toasted(screen.getString(R.string.verify_code_success)));
        type(screen, R.id.edit_get_code, CLOUD.lastCode(email));
        type(screen, R.id.edt_phone_pwd, password);
        type(screen, R.id.re_edit_pwd, password);
    }

    private static boolean toasted(String text) {
        // Polls the latest toast instead of reading it once, because the Cloud's answer arrives
        // later.
        return Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signUpWithTheMailedCodeLeavesTheUserSignedIn() {
        Activity main = mainScreen();
        Activity login = signInScreen(main);
        Screens.click(login, R.id.signupbtn);
        type(login, R.id.tv_account_phone, "new.user@mail.example");
        mailedCodeAndPassword(login, "new.user@mail.example", "secret12");
        Screens.click(login, R.id.btn_sign);

        // The sign-in screen finishing marks the sign-up as done. next() then destroys it, and
        // after that it must no longer be registered on the EventBus.
        assertTrue(Screens.until(login::isFinishing));
        Screens.next(login);
        assertFalse(EventBus.getDefault().isRegistered(login));
        Cloud.Account account = CLOUD.account("new.user@mail.example");
        assertEquals(String.valueOf(account.uid), KeyValueDBService.getInstance().findValue("uid"));
        // back() resumes the main screen so it reloads the profile; the name shown is the part of
        // the email before the at sign.
        Screens.back(main);
        assertEquals("new.user", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void signUpRefusesABadEmailAnEmptyOrShortPasswordAndAWrongCode() {
        Activity login = signInScreen(mainScreen());
        Screens.click(login, R.id.signupbtn);
        // With no email typed, asking for a code is refused at once with the format error.
        Screens.click(login, R.id.get_new_verify_code);
        assertEquals(login.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.tv_account_phone, "late.user@mail.example");
        // A code is typed but no password, so the length check fires, and a five-letter password
        // fails it as well.
        type(login, R.id.edit_get_code, "000000");
        Screens.click(login, R.id.btn_sign);
        assertEquals(login.getString(R.string.Password_length_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_phone_pwd, "short");
        type(login, R.id.re_edit_pwd, "short");
        Screens.click(login, R.id.btn_sign);
        assertEquals(login.getString(R.string.Password_length_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edt_phone_pwd, "secret12");
        type(login, R.id.re_edit_pwd, "secret12");
        // With a valid password in place, an email with nothing after the at sign gets the format
        // error.
        type(login, R.id.tv_account_phone, "late.user@");
        Screens.click(login, R.id.btn_sign);
        assertEquals(login.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.tv_account_phone, "late.user@mail.example");
        Screens.click(login, R.id.get_new_verify_code);
        assertTrue(toasted(login.getString(R.string.verify_code_success)));
        // A code is mailed, but the typed one differs from it, so the Cloud's refusal shows and
        // neither an account nor a token is left behind.
        Screens.click(login, R.id.btn_sign);
        assertTrue(toasted("Wrong verification code"));
        assertNull(CLOUD.account("late.user@mail.example"));
        assertNull(KeyValueDBService.getInstance().findValue("token"));
    }

    @Test
    public void signInKeepsTheSessionAndProfileAndTheUsersPushesArrive() {
        Activity main = Screens.signedIn(CLOUD, "signin@mail.example");
        String uid = String.valueOf(CLOUD.account("signin@mail.example").uid);
        assertEquals(uid, KeyValueDBService.getInstance().findValue("uid"));
        Screens.click(main, R.id.mine_tabview);
        assertEquals("signin", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

        // the push service keeps App's MQTT client on the user's topic
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        String[] bound = new String[1];
        // The receiver records the msg extra of any binding broadcast sent through the local
        // broadcast manager.
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bound[0] = intent.getStringExtra("msg");
            }
        }, new IntentFilter("com.ypyt.pushservice.mqtt.binding"));
        // Each round pushes again and then gives a second of looper time, because the subscription
        // to the user's topic may not be in place when the first push goes out.
        assertTrue(Screens.until(() -> {
            CLOUD.push(uid, "B", "bound", "dev-1");
            Screens.idle(1000);
            return "bound".equals(bound[0]);
        }));
    }

    @Test
    public void signInRefusesAnEmptyEmailAndAWrongPassword() {
        CLOUD.register("wrong.pwd@mail.example", "secret12");
        // An empty email is refused on the screen with the email_cant_null toast.
        Screens.signIn("", "secret12");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.email_cant_null), ShadowToast.getTextOfLatestToast());

        Activity login = Screens.signIn("wrong.pwd@mail.example", "secret13");
        assertTrue(toasted("Wrong email or password"));
        // After the wrong-password refusal the sign-in screen stays open and no uid is stored.
        assertFalse(login.isFinishing());
        assertNull(KeyValueDBService.getInstance().findValue("uid"));
    }

    @Test
    public void forgotPasswordSetsANewOneAndTheOldIsRefused() {
        CLOUD.register("forgot@mail.example", "secret12");
        // The empty password doesn't matter here: only this screen's forgot-password link is used.
        Activity login = Screens.signIn("forgot@mail.example", "");
        Screens.click(login, R.id.tv_forget_pwd);
        Activity reset = Screens.next(login);
        type(reset, R.id.tv_account_phone, "forgot@mail.example");
        mailedCodeAndPassword(reset, "forgot@mail.example", "better34");
        Screens.click(reset, R.id.btn_sign);
        // Once the Cloud accepts the new password, both the reset screen and the sign-in screen
        // beneath it finish, and no password is kept locally.
        assertTrue(Screens.until(() -> reset.isFinishing() && login.isFinishing()));
        assertNull(KeyValueDBService.getInstance().findValue("password"));

        // Clearing the store drops the session, so the next sign-ins really go to the Cloud.
        KeyValueDBService.getInstance().delete();
        Screens.signIn("forgot@mail.example", "secret12");
        assertTrue(toasted("Wrong email or password"));
        // until() receives the new sign-in screen's isFinishing, so the new password must be the
        // one that finishes it.
        assertTrue(Screens.until(Screens.signIn("forgot@mail.example", "better34")::isFinishing));
    }

    @Test
    public void laterStartKeepsAKnownSessionAndSendsAnUnknownOneToSignIn() {
        // With no session stored, the first launch ends on the guide.
        assertTrue(Screens.launch() instanceof GuideActivity);
        Screens.signedIn(CLOUD, "later@mail.example");
        Activity main = Screens.launch();
        Screens.click(main, R.id.mine_tabview);
        assertEquals("later", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

        // Both token keys are overwritten with a value the Cloud never issued, so the session
        // check at the next launch fails.
        KeyValueDBService.getInstance().put("token", "a-session-the-cloud-never-gave");
        KeyValueDBService.getInstance().put("newToken", "a-session-the-cloud-never-gave");
        main = Screens.launch();
        // A copy is needed because main is reassigned, and a lambda may only capture an
        // effectively final local.
        Activity shown = main;
        assertTrue(Screens.until(() -> Screens.next(shown) instanceof NewLoginActivity));
        assertNull(KeyValueDBService.getInstance().findValue("uid"));
    }

    @Test
    public void agreementLinkOpensThePolicyPage() {
        Activity login = signInScreen(mainScreen());
        Screens.click(login, R.id.signupbtn);
        Screens.click(login, R.id.tv_web);
        Activity page = Screens.next(login);
        assertTrue(page instanceof WebviewActivity);
        assertTrue(Screens.texts(page.getWindow().getDecorView()).contains(page.getString(R.string.Privacy_Policy)));
    }

    @Test
    public void aDevicesPushesArriveAgainAfterSigningOutAndIn() {
        CLOUD.register("again@mail.example", "secret12");
        // The lamp is bound before sign-in, so the home tab lists it from the start.
        CLOUD.bind(CLOUD.online("again-lamp", "Lamp", "Lamp"), CLOUD.account("again@mail.example").uid);
        Activity main = Screens.signedIn("again@mail.example", "secret12");
        TextView online = main.findViewById(R.id.online);
        // Round 0 checks the first session. Round 1 signs out through the about screen, signs in
        // again on the sign-in screen that follows, returns to the home tab and repeats the same
        // checks.
        for (int round = 0; round < 2; round++) {
            if (round == 1) {
                // signing out drops the push connection; signing in again opens a new one
                Screens.click(main, R.id.mine_tabview);
                Screens.click(main, R.id.rel_about_ypyt);
                Activity about = Screens.next(main);
                Screens.click(about, R.id.tv_right);
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_quit_ok).performClick();
                Activity login = Screens.next(about);
                type(login, R.id.tv_account_num, "again@mail.example");
                type(login, R.id.edt_phone, "secret12");
                Screens.click(login, R.id.tv_sign_in);
                assertTrue(Screens.until(login::isFinishing));
                Screens.back(main);
                Screens.click(main, R.id.home_tabview);
            }
            // the home tab shows the lamp online, then offline once the cloud pushes its status
            assertTrue(Screens.until(() -> main.getString(R.string.Online).equals(online.getText().toString())));
            assertTrue(Screens.until(() -> {
                // The push is repeated until the status text changes, which covers the time the
                // push connection takes to subscribe.
                CLOUD.push("again-lamp", "C", "0", "again-lamp");
                Screens.idle(1000);
                return main.getString(R.string.Offline).equals(online.getText().toString());
            }));
        }
    }
}
