/*
 * Drives the profile screens end to end under Robolectric, against the Cloud that is started once
 * for the whole class. Every test signs in through the main screen's mine tab and opens the
 * profile from its avatar row. It then works through child screens whose results are handed back
 * by hand. The helpers chain in that order: mine feeds profile, and edit, cropped and changeEmail
 * each open a child with Screens.next and must end with returned to bring the profile back to the
 * front. Because CLOUD is static and shared, each test uses its own email and puts back any switch
 * it flips.
 */
package com.dranodor.ypyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.Screens;
import com.dranodor.ypyt.mqtt.PushService;
import com.dranodor.ypyt.standin.Cloud;
import com.dranodor.ypyt.standin.StandIns;
import com.ixrelor.im.database.KeyValueDBService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Shared by every test in the class, so accounts made here persist from test to test; this is
     * why no two tests sign in with the same email.
     */
    private static final Cloud CLOUD = StandIns.start();

    /** The signed-in user's main screen with the mine tab showing. */
    private static Activity mine(String email) {
        Activity main = Screens.signedIn(CLOUD, email);
        Screens.click(main, R.id.mine_tabview);
        return main;
    }

    /** The profile, from the mine tab's avatar row. */
    private static Activity profile(Activity main) {
        Screens.click(main, R.id.rll_mine_avatar);
        return Screens.next(main);
    }

    /** The screen finished with its result; the user is back on the screen that started it. */
    private static void returned(Activity to, Activity done) {
        // Robolectric does not deliver a finished child's result by itself, so the child's request
        // intent, result code and data are fed to the starter before stepping back to it. Skipping
        // this leaves the starter unaware of what the child saved.
        shadowOf(to).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        Screens.back(to);
    }

    /** A profile row's edit screen: the text typed and saved. */
    private static void edit(Activity profile, int row, String text) {
        Screens.click(profile, row);
        Activity edit = Screens.next(profile);
        // Every text row's edit screen uses the same field id, so the nickname, first-name and
        // last-name rows all type into edt_nickname.
        type(edit, R.id.edt_nickname, text);
        Screens.click(edit, R.id.tv_right);
        returned(profile, edit);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean toasted(String text) {
        // Polls until the newest toast has exactly this text, so an earlier toast with other words
        // does not satisfy it.
        return Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void profileShowsTheAvatarAndItsEditsAreKeptInTheCloudAndTheMineTabShowsTheNewNickname() {
        // Only the avatar is set by hand; the nickname asserted below is the part of the email
        // before the at sign.
        CLOUD.register("profile@mail.example", "secret12").avatar = "http://static.app-host.example/avatar/profile.png";
        Activity main = mine("profile@mail.example");
        Activity profile = profile(main);
        assertEquals("profile", text(profile, R.id.tv_nickname));
        assertEquals("profile@mail.example", text(profile, R.id.tv_email));
        // The image loader's key for a view is the avatar URL followed by an underscore and a
        // suffix, so only that prefix is compared.
        String avatar = ImageLoader.getInstance().getLoadingUriForView((ImageView) profile.findViewById(R.id.img_icon));
        assertTrue(avatar, avatar.startsWith("http://static.app-host.example/avatar/profile.png_"));
        edit(profile, R.id.person_nickName, "Pat");
        edit(profile, R.id.person_first_name, "Ann");
        edit(profile, R.id.person_last_name, "Lee");
        Screens.click(profile, R.id.person_sex);
        // The sex choice opens a popup window rather than a dialog, so its list is taken from the
        // application's latest popup; position 2 reads back from the account as sex 2.
        ListView sexes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sexes.performItemClick(null, 2, 2);
        Screens.click(profile, R.id.tv_right);

        assertTrue(Screens.until(profile::isFinishing));
        Cloud.Account account = CLOUD.account("profile@mail.example");
        assertEquals("Pat", account.nickname);
        // First and last names travel as one field joined by a comma, so Ann and Lee arrive as
        // "Ann,Lee"; the mobile, never edited, is sent as "-1".
        assertEquals("Ann,Lee", account.name);
        assertEquals(2, account.sex);
        assertEquals("-1", account.mobile);
        Screens.back(main);
        // Back on the main screen, the mine tab must show the saved nickname rather than the one
        // it loaded at sign-in.
        assertEquals("Pat", text(main, R.id.tv_name));
    }

    @Test
    public void anEmptyNicknameIsNotSentAndTheOldOneStays() {
        Activity profile = profile(mine("blank@mail.example"));
        // Saving an empty nickname still returns to the profile, and after the final save the
        // cloud must still hold the email's local part as the nickname.
        edit(profile, R.id.person_nickName, "");
        Screens.click(profile, R.id.tv_right);

        assertTrue(Screens.until(profile::isFinishing));
        assertEquals("blank", CLOUD.account("blank@mail.example").nickname);
    }

    @Test
    public void anAvatarFromTheAlbumOrCameraIsCroppedAndItsKeySavedWhateverTheUploadAnswers() throws IOException {
        Activity profile = profile(mine("avatar@mail.example"));
        // A real 64 by 48 PNG in the cache dir gives the crop screen a picture it can decode on
        // both routes.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Screens.click(profile, R.id.person_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The album route returns the chosen picture as the result's data URI.
        shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        cropped(profile);
        Screens.click(profile, R.id.person_pic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The camera route writes to the URI the profile put in EXTRA_OUTPUT and returns no data,
        // so the picture is moved to that path before a result with null data is delivered.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(picture.renameTo(new File(photo.getPath())));
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        cropped(profile);
        Screens.click(profile, R.id.tv_right);

        assertTrue(Screens.until(profile::isFinishing));
        Cloud.Account account = CLOUD.account("avatar@mail.example");
        // The saved key is the account's uid followed by 13 digits, whatever the upload itself
        // answered.
        assertTrue(account.avatar, account.avatar.matches(account.uid + "\\d{13}"));
    }

    /** The crop screen that the profile started: its square confirmed. */
    private static void cropped(Activity profile) {
        Activity crop = Screens.next(profile);
        Screens.click(crop, R.id.ok);
        returned(profile, crop);
    }

    @Test
    public void aNewEmailWithTheMailedCodeSignsInAfterwards() {
        Activity profile = profile(mine("old.mail@mail.example"));
        int uid = CLOUD.account("old.mail@mail.example").uid;
        Activity change = changeEmail(profile, "new.mail@mail.example");
        // The code is read from what the cloud last mailed to the new address, so it always
        // matches.
        type(change, R.id.edit_get_code, CLOUD.lastCode("new.mail@mail.example"));
        Screens.click(change, R.id.btn_sign);

        assertTrue(Screens.until(change::isFinishing));
        returned(profile, change);
        assertEquals("new.mail@mail.example", text(profile, R.id.tv_email));
        // The account moves rather than being copied: the old email no longer resolves, the uid
        // stays the same, and signing in with the new email and the old password works.
        assertNull(CLOUD.account("old.mail@mail.example"));
        assertEquals(uid, CLOUD.account("new.mail@mail.example").uid);
        Screens.signedIn("new.mail@mail.example", "secret12");
    }

    @Test
    public void aWrongCodeShowsTheCloudsMessageAndACloudOutOfReachLeavesTheScreenOpen() {
        Activity change = changeEmail(profile(mine("wrong.code@mail.example")), "other.mail@mail.example");
        // This code was never mailed, so the cloud's own message must be toasted and nothing
        // changed.
        type(change, R.id.edit_get_code, "0000000");
        Screens.click(change, R.id.btn_sign);

        assertTrue(toasted("Wrong verification code"));
        assertFalse(change.isFinishing());
        assertNull(CLOUD.account("other.mail@mail.example"));

        boolean[] failed = {false};
        // The flag is set only when the modifyEmail request finishes, failed or not, so the wait
        // below ends once that call has come back from the unreachable cloud.
        App.getInstence().getRequestQueue().addRequestFinishedListener(request -> failed[0] |= request.getUrl().endsWith("modifyEmail"));
        type(change, R.id.edit_get_code, CLOUD.lastCode("other.mail@mail.example"));
        // The switch is reset in finally because CLOUD is shared; a failure here would otherwise
        // leave every later test without a cloud.
        CLOUD.down = true;
        try {
            Screens.click(change, R.id.btn_sign);
            assertTrue(Screens.until(() -> failed[0]));
        } finally {
            CLOUD.down = false;
        }
        // Neither the refusal nor the unreachable cloud closes the screen, so the user can retry.
        assertFalse(change.isFinishing());
        assertNull(CLOUD.account("other.mail@mail.example"));
    }

    /** The profile's email row: the new email typed and its code mailed. */
    private static Activity changeEmail(Activity profile, String email) {
        Screens.click(profile, R.id.person_email);
        Activity change = Screens.next(profile);
        type(change, R.id.tv_account_phone, email);
        Screens.click(change, R.id.get_new_verify_code);
        // Waiting for the code-sent toast makes sure the code exists in the cloud before a caller
        // reads lastCode.
        assertTrue(toasted(change.getString(R.string.verify_code_success)));
        return change;
    }

    @Test
    public void afterANewPasswordOnlyItSignsIn() {
        Activity password = newPassword("password@mail.example", "secret34", "secret34");
        // The expected toast text uses non-breaking spaces, matching the app's string.
        assertTrue(toasted("Modify\u00a0password\u00a0successfully"));
        assertTrue(password.isFinishing());

        // Signing in with the old password fails inside Screens.signedIn with an AssertionError
        // that carries the cloud's message.
        AssertionError refused = assertThrows(AssertionError.class, () -> Screens.signedIn("password@mail.example", "secret12"));
        assertEquals("not signed in: Wrong email or password", refused.getMessage());
        Screens.signedIn("password@mail.example", "secret34");
    }

    @Test
    public void aNewPasswordOfAWrongLengthOrTypedTwoWaysIsNotSent() {
        // abc12 has five characters and is refused for its length before anything is sent.
        newPassword("short@mail.example", "abc12", "abc12");
        assertTrue(toasted("Password length is not correct"));
        Activity password = newPassword("twice@mail.example", "secret34", "secret56");
        assertTrue(toasted("The passwords you typed do not match. Type the same password in both text boxes."));
        assertFalse(password.isFinishing());
        // The account still holds the password it was registered with, so the mismatch never
        // reached the cloud.
        assertEquals("secret12", CLOUD.account("twice@mail.example").password);
    }

    /** The profile's password row: the new password typed twice and confirmed. */
    private static Activity newPassword(String email, String first, String second) {
        Activity profile = profile(mine(email));
        Screens.click(profile, R.id.person_phone_password);
        Activity password = Screens.next(profile);
        type(password, R.id.password_input1, first);
        type(password, R.id.password_input2, second);
        Screens.click(password, R.id.password_commit);
        return password;
    }

    @Test
    public void aboutShowsTheVersionAndAgreementAndSignsOutToAGuestsMainScreen() {
        Activity main = mine("about@mail.example");
        Screens.click(main, R.id.rel_about_ypyt);
        Activity about = Screens.next(main);
        assertEquals("1.0", text(about, R.id.tv_version_id));
        Screens.click(about, R.id.rel_agreement);
        WebView page = Screens.next(about).findViewById(R.id.mWebview);
        assertEquals("http://www.vendor.example/app/agreement_en.html", shadowOf(page).getLastLoadedUrl());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) ;
        // The empty loop above drains the services stopped earlier, so the next stopped service
        // checked after sign-out is the one that sign-out stopped.
        Screens.click(about, R.id.tv_right);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_quit_ok).performClick();

        assertTrue(about.isFinishing());
        assertEquals(PushService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Sign-out must clear the stored token and open the sign-in screen; back on the main
        // screen, the mine tab then shows the guest label.
        assertNull(KeyValueDBService.getInstance().findValue("token"));
        assertTrue(Screens.next(about) instanceof NewLoginActivity);
        Screens.back(main);
        assertEquals("Sign in/Register", text(main, R.id.tv_name));
    }
}
