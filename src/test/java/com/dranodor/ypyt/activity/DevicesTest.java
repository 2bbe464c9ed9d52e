/*
 * Exercises the device screens against the shared Cloud: the home tab's pager, device management
 * and its detail, the web control page, sharing by QR code, loss report, warranty, FAQ and page
 * updates. Tests bind devices through device() and change Cloud records only while holding its
 * monitor. They then read outcomes from views, toasts, started intents and those records. Helpers
 * wait through Screens.until() for the app's asynchronous answers and find pager pages and list
 * rows by how they are laid out. frame() builds camera frames that carry a QR code, so the scanner
 * can be fed directly. A test that changes Cloud-wide state puts it back before it ends.
 */
package com.dranodor.ypyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dranodor.ypyt.App;
import com.dranodor.ypyt.Phone;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.Screens;
import com.dranodor.ypyt.activity.deviceactivity.DeviceManagerDetailActivity;
import com.dranodor.ypyt.activity.deviceactivity.DeviceWebViewActivity;
import com.dranodor.ypyt.activity.deviceactivity.GuaranteedActivity;
import com.dranodor.ypyt.activity.deviceactivity.MedicnManagerActivity;
import com.dranodor.ypyt.activity.deviceactivity.ReportLossActivity;
import com.dranodor.ypyt.activity.deviceactivity.ShareDevicesActivity;
import com.dranodor.ypyt.standin.Cloud;
import com.dranodor.ypyt.standin.StandIns;
import com.dranodor.ypyt.utils.Const;
import com.dranodor.ypyt.utils.HtmlUpdateUtil;
import com.dranodor.ypyt.widget.MyInputCustom;
import com.dranodor.ypyt.zxing.ZXingView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * One static Cloud for the class, so every test uses its own emails and device tokens.
     */
    private static final Cloud CLOUD = StandIns.start();

    /** A device of this name bound to the account (made if new), as a pairing leaves it in the cloud. */
    private static Cloud.Device device(String email, String token, String name) {
        // The owner is registered only if absent, so several devices can be bound to one account;
        // the name is passed for both of online()'s name arguments.
        if (CLOUD.account(email) == null) CLOUD.register(email, "secret12");
        Cloud.Device device = CLOUD.online(token, name, name);
        CLOUD.bind(device, CLOUD.account(email).uid);
        return device;
    }

    private static boolean toasted(String text) {
        return Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The home tab's device page at this position (pages lie side by side). */
    private static View page(ViewPager pager, int position) {
        // Child order needn't match page order, so the page is found by its offset. With pages 480
        // wide, position 1 is the child whose left edge is at 480.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + position);
    }

    /** The pager's scroll runs its course and the screen draws it (as the display does). */
    private static void scrolled(Activity screen) {
        // Half a second of looper time lets the scroll run. Drawing the whole tree into a bitmap
        // of its size then lets the pager settle the scroll, which it does while drawing.
        Screens.idle(500);
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The row at this position of a list on the screen, once the list shows it. */
    private static View row(Activity screen, int list, int position) {
        ListView view = screen.findViewById(list);
        // Rows appear only after the adapter is filled, so it waits for more children than the
        // position; position 1 needs two rows.
        assertTrue(Screens.until(() -> view.getChildCount() > position));
        return view.getChildAt(position);
    }

    /** The view showing this text in the tree, or null. */
    private static View withText(View root, String text) {
        // Depth-first, returning the first match in child order; contentEquals lets styled or
        // plain text match alike.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A camera frame (NV21, 288 by 288) with the QR code of this text in its framing square. */
    private static Message frame(String text) throws WriterException {
        // A 180-by-180 code sits centred in the 288-by-288 frame with a 54-pixel margin on each
        // side, since (288 - 180) / 2 = 54.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 180, 180);
        // NV21 is a full-size luminance plane followed by a half-size chroma plane, so the frame
        // takes 288 * 288 * 3 / 2 = 124416 bytes.
        byte[] nv21 = new byte[288 * 288 * 3 / 2];
        // Filling every byte with 0xff makes the whole luminance plane white before the dark
        // modules go in.
        Arrays.fill(nv21, (byte) 0xff);
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 180; x++) {
                // Only the luminance plane, the first 288 * 288 bytes, is written; a dark module
                // at (x, y) goes to row 54 + y, column 54 + x.
                if (code.get(x, y)) nv21[(54 + y) * 288 + 54 + x] = 0;
            }
        }
        // The message carries what 1, width and height as arg1 and arg2, and the frame bytes as
        // obj, and is passed straight to ZXingView.handleMessage.
        return Message.obtain(null, 1, 288, 288, nv21);
    }

    @Test
    public void homeTabPagesTheDevicesSharesAndUnbinds() {
        Activity first = Screens.signedIn(CLOUD, "home@mail.example");
        // A newly signed-in user with no devices sees the empty-state view.
        assertTrue(Screens.until(() -> first.findViewById(R.id.llt_device_none).isShown()));
        Cloud.Device lamp = device("home@mail.example", "home-lamp", "Lamp");
        Cloud.Device fan = device("home@mail.example", "home-fan", "Fan");
        // The fan's online state is changed under the Cloud's monitor; the assertions below show
        // the app displays it as Offline.
        synchronized (CLOUD) {
            fan.onlinestat = 2;
        }
        // A new main screen is started so that it loads both newly bound devices.
        Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
        ViewPager pager = main.findViewById(R.id.flipper);
        assertTrue(Screens.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        assertEquals("Lamp", text(main, R.id.tv_device_title));
        assertEquals("Online", text(main, R.id.online));

        Screens.click(main, R.id.img_right_arrow);
        scrolled(main);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Fan", text(main, R.id.tv_device_title));
        assertEquals("Offline", text(main, R.id.online));
        // Tapping an offline device's logo starts no screen and only shows the device_tip1 toast.
        page(pager, 1).findViewById(R.id.iv_device_logo).performClick();
        assertEquals(main, Screens.next(main));
        assertEquals(main.getString(R.string.device_tip1), ShadowToast.getTextOfLatestToast());

        Screens.click(main, R.id.img_left_arrow);
        scrolled(main);
        // The lamp goes offline in the Cloud after its page already showed Online, and the toast
        // is cleared so the next one can be told apart.
        synchronized (CLOUD) {
            lamp.onlinestat = 0;
        }
        ShadowToast.reset();
        page(pager, 0).findViewById(R.id.iv_device_logo).performClick();
        // The tap still opens the control screen. The toast and the Offline status that follow
        // show the app learned of the change.
        assertTrue(Screens.next(main) instanceof DeviceWebViewActivity);
        assertTrue(toasted(main.getString(R.string.device_tip1)));
        assertTrue(Screens.until(() -> "Offline".equals(text(main, R.id.online))));

        Screens.click(main, R.id.share);
        Activity share = Screens.next(main);
        assertTrue(share instanceof ShareDevicesActivity);
        // The share screen receives the token of the device on the current page.
        assertEquals("home-lamp", share.getIntent().getStringExtra("deviceToken"));

        // back() brings the main screen to the front again before the delete.
        Screens.back(main);
        Screens.click(main, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(toasted(main.getString(R.string.Delete_successfully)));
        assertTrue(Screens.until(() -> pager.getAdapter().getCount() == 1 && "Fan".equals(text(main, R.id.tv_device_title))));

        // the last of two devices unbound: share takes the one left
        device("home@mail.example", "home-heater", "Heater");
        // The warn broadcast with msg 1 makes the home tab reload its devices, which picks up the
        // newly bound heater.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.ypyt.pushservice.mqtt.warn").putExtra("msg", "1"));
        assertTrue(Screens.until(() -> pager.getAdapter().getCount() == 2));
        Screens.click(main, R.id.img_right_arrow);
        scrolled(main);
        assertEquals("Heater", text(main, R.id.tv_device_title));
        Screens.click(main, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // Deleting the heater on page 1 leaves the fan, and share then carries the fan's token.
        assertTrue(Screens.until(() -> pager.getAdapter().getCount() == 1 && "Fan".equals(text(main, R.id.tv_device_title))));
        Screens.click(main, R.id.share);
        assertEquals("home-fan", Screens.next(main).getIntent().getStringExtra("deviceToken"));

        // a status push after the first screen is gone reaches none of its receivers
        first.recreate();
        // The test passes as long as delivering this broadcast after recreate() throws nothing.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("com.ypyt.pushservice.mqtt.status")
                .putExtra("deviceToken", "home-fan").putExtra("msg", "1"));
        Screens.idle(100);
    }

    @Test
    public void deviceManagementRenamesTakesAShareAndUnbindsAUserInTheDetail() {
        Cloud.Device heater = device("manager@mail.example", "mgr-heater", "Heater");
        Cloud.Device kettle = device("friend.manager@mail.example", "mgr-kettle", "Kettle");
        Cloud.Account me = CLOUD.account("manager@mail.example");
        Cloud.Account friend = CLOUD.account("friend.manager@mail.example");
        // The friend is a user of the heater, and the kettle is offered to this user but not yet
        // taken.
        synchronized (CLOUD) {
            heater.users.add(friend.uid);
            kettle.offered.add(me.uid);
        }
        Activity main = Screens.signedIn(CLOUD, "manager@mail.example");
        Screens.click(main, R.id.mine_tabview);
        Screens.click(main, R.id.rel_manager_device);
        Activity manager = Screens.next(main);
        assertTrue(manager instanceof MedicnManagerActivity);

        // Tapping the name in the first owned-device row opens the rename dialog, and confirming
        // sends the new name to the Cloud.
        row(manager, R.id.my_device_item, 0).findViewById(R.id.devicev_nearby_list_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Hall heater");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toasted(main.getString(R.string.Modify_success)));
        synchronized (CLOUD) {
            assertEquals("Hall heater", heater.name);
        }

        // Accepting the offered kettle moves this user from its offered set into its users.
        row(manager, R.id.my_share_device_item, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Screens.until(() -> {
            synchronized (CLOUD) {
                return kettle.users.contains(me.uid) && kettle.offered.isEmpty();
            }
        }));

        row(manager, R.id.my_device_item, 0).performClick();
        // The request is taken from the manager's shadow before next() builds the detail screen,
        // so its request code and intent are kept for handing back the result.
        ShadowActivity.IntentForResult opened = shadowOf(manager).getNextStartedActivityForResult();
        Activity detail = Screens.next(manager);
        assertTrue(detail instanceof DeviceManagerDetailActivity);
        // Row 1 of the user list is the friend, named by the part of the email before the at sign.
        // The note row shows this user's name, two spaces and the binding text.
        assertEquals("friend.manager", ((TextView) row(detail, R.id.my_set_device_item, 1).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("manager  " + main.getString(R.string.binding),
                ((TextView) row(detail, R.id.my_device_note_item, 0).findViewById(android.R.id.text1)).getText().toString());
        // Unbinding the friend empties the heater's users and finishes the detail screen.
        row(detail, R.id.my_set_device_item, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Screens.until(detail::isFinishing));
        synchronized (CLOUD) {
            assertTrue(heater.users.isEmpty());
        }
        // the system hands the detail's result back only to a screen that asked for one
        assertTrue(opened.requestCode >= 0);
        // Android treats a negative request code as a plain start with no result, so the check
        // above shows a result was asked for. The detail's result code and intent are then handed
        // to the manager, which reports the deletion.
        shadowOf(manager).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(toasted(main.getString(R.string.Delete_successfully)));
    }

    @Test
    @Config(shadows = Phone.StreetGeocoder.class)
    public void controlPageAnswersItsLinksTheLocationAndPushedValues() throws Exception {
        Cloud.Device lamp = device("control@mail.example", "ctl-lamp", "Al's lamp");
        // The fix is set before sign-in so the control page can geocode it, through StreetGeocoder
        // by way of the test's Config.
        Phone.located();
        Activity main = Screens.signedIn(CLOUD, "control@mail.example");
        ViewPager pager = main.findViewById(R.id.flipper);
        assertTrue(Screens.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
        page(pager, 0).findViewById(R.id.iv_device_logo).performClick();
        Activity control = Screens.next(main);
        WebView web = control.findViewById(R.id.webView);
        String url = "file:///android_asset/H5_zip" + lamp.href;
        // Opening the asset shows that the page the device's href names is among the app's assets.
        control.getAssets().open("H5_zip" + lamp.href).close();
        WebViewClient page = shadowOf(web).getWebViewClient();
        // onPageFinished is called directly on the page's client, which answers by loading an
        // initData call into the web view.
        page.onPageFinished(web, url);
        String init = shadowOf(web).getLastLoadedUrl();
        assertTrue(init, init.startsWith("javascript:initData(") && init.endsWith(")"));
        // Wrapping the call's arguments in brackets parses them as a JSON array; for example
        // initData(1,"x") becomes [1,"x"].
        JSONArray args = new JSONArray("[" + init.substring("javascript:initData(".length(), init.length() - 1) + "]");
        assertEquals(7, args.length());
        assertTrue(args.getString(0).matches("\\w+"));
        assertEquals("ctl-lamp", args.getString(1));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(args.getInt(3), args.getInt(4)));
        // The apostrophe in the name checks that the argument survives quoting.
        assertEquals("Al's lamp", args.getString(5));
        assertTrue(args.getString(6).matches("1_\\w+-\\w+"));

        // a page with an invalid certificate is not loaded, whichever button the user taps
        String[] answered = {null};
        // The handler records which method the app calls; null is passed for the SslError.
        page.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answered[0] = "proceed";
            }

            @Override
            public void cancel() {
                answered[0] = "cancel";
            }
        }, null);
        // The positive button is tapped, yet the handler must have been cancelled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(100);
        assertEquals("cancel", answered[0]);

        // The page's links arrive as query strings on its own URL. getAddress is answered with
        // longitude, latitude and the geocoded street, and the street is also stored as the
        // device's address in the Cloud.
        page.shouldOverrideUrlLoading(web, url + "?getAddress");
        assertEquals("javascript:getAddress('114.2','22.3',\"" + Phone.StreetGeocoder.STREET + "\")", shadowOf(web).getLastLoadedUrl());
        assertTrue(Screens.until(() -> {
            synchronized (CLOUD) {
                return Phone.StreetGeocoder.STREET.equals(lamp.address);
            }
        }));

        page.shouldOverrideUrlLoading(web, url + "?rightBar0");
        // rightBar0 opens the rename dialog, and its confirm button is found by its text.
        MyInputCustom rename = (MyInputCustom) ShadowDialog.getLatestDialog();
        rename.getEditText().setText("Desk lamp");
        withText(rename.getWindow().getDecorView(), main.getString(R.string.confirm)).performClick();
        assertEquals("javascript:updateTitle(\"Desk lamp\")", shadowOf(web).getLastLoadedUrl());
        assertTrue(Screens.until(() -> {
            synchronized (CLOUD) {
                return "Desk lamp".equals(lamp.name);
            }
        }));

        // rightBar1, rightBar2 and rightBar4 each start a screen: one carrying the device token,
        // the loss report, and one carrying the device id.
        page.shouldOverrideUrlLoading(web, url + "?rightBar1");
        assertEquals("ctl-lamp", Screens.next(control).getIntent().getStringExtra("deviceToken"));
        page.shouldOverrideUrlLoading(web, url + "?rightBar2");
        assertTrue(Screens.next(control) instanceof ReportLossActivity);
        page.shouldOverrideUrlLoading(web, url + "?rightBar4");
        assertEquals(lamp.id, Screens.next(control).getIntent().getIntExtra("deviceid", 0));

        assertTrue(Screens.until(() -> {
            // The push is sent again each round until the page receives it as an updatePage call
            // carrying the pushed JSON.
            CLOUD.push("ctl-lamp", "V", "{\"power\":\"on\"}", "ctl-lamp");
            return "javascript:updatePage({\"power\":\"on\"})".equals(shadowOf(web).getLastLoadedUrl());
        }));

        page.shouldOverrideUrlLoading(web, url + "?back");
        assertTrue(control.isFinishing());
        page.shouldOverrideUrlLoading(web, url + "?rightBar3");
        // Confirming rightBar3 unbinds the lamp, which leaves its owner 0 in the Cloud, and the
        // app returns to the main screen; by then the control screen must have left the EventBus.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Screens.reach(control, NewMainActivity.class);
        synchronized (CLOUD) {
            assertEquals(0, lamp.owner);
        }
        assertFalse(EventBus.getDefault().isRegistered(control));
    }

    @Test
    public void shareShowsTheQrCodeOfTheDevicesShareLink() throws Exception {
        Activity share = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ShareDevicesActivity.class)
                .putExtra("deviceToken", "share-lamp"));
        // The QR bitmap is read back as ARGB pixels and decoded with ZXing's QR reader, so the
        // test checks what the code says rather than how it looks.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_zxing_pic)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap picture = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals("http://www.shareddevices.example/app/share/deviceShare.html?token=share-lamp",
                new QRCodeReader().decode(picture).getText());
    }

    @Test
    public void scanningAShareCodeAddsTheDeviceToTheScannersList() throws Exception {
        device("owner.scan@mail.example", "scan-fan", "Fan");
        Activity main = Screens.signedIn(CLOUD, "scanner@mail.example");
        Screens.click(main, R.id.mine_tabview);
        Screens.click(main, R.id.rel_zxing_control);
        Activity scan = Screens.next(main);
        ZXingView camera = scan.findViewById(R.id.zxingview);

        // A frame whose code isn't a share link brings up a dialog, and tapping its OK lets
        // scanning go on.
        camera.handleMessage(frame("not a share link"));
        Screens.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_ok).performClick();
        // A share link with the owner's device token adds the fan to the scanner's devices, which
        // shows as a toast, the success screen and the home tab's title.
        camera.handleMessage(frame("http://www.shareddevices.example/app/share/deviceShare.html?token=scan-fan"));
        assertTrue(toasted(main.getString(R.string.Share_success)));
        assertTrue(Screens.next(scan) instanceof SuccessActivity);
        Screens.click(main, R.id.home_tabview);
        assertTrue(Screens.until(() -> "Fan".equals(text(main, R.id.tv_device_title))));
    }

    @Test
    public void reportLossAndWarrantyShowTheCloudsData() {
        Cloud.Device lock = device("loss@mail.example", "loss-lock", "Lock");
        synchronized (CLOUD) {
            // Warranty fields are set on the Cloud's record under its monitor.
            lock.warranty.put("activetime", 20240101);
            lock.warranty.put("repairtime", 24);
            lock.warranty.put("contactphone", "+1 555 0100");
            lock.warranty.put("desc", "Parts and labour");
        }
        Screens.signedIn(CLOUD, "loss@mail.example");
        Application app = RuntimeEnvironment.getApplication();
        Activity warranty = Screens.start(new Intent(app, GuaranteedActivity.class).putExtra("deviceid", lock.id));
        assertTrue(Screens.until(() -> "Parts and labour".equals(text(warranty, R.id.tv_tiaoli))));
        // The repair time 24 appears between Warranty and month with no spaces.
        assertEquals("Warranty24month", text(warranty, R.id.tv_year));
        assertEquals("Device activation date：20240101", text(warranty, R.id.tv_jihuo));

        Activity loss = Screens.start(new Intent(app, ReportLossActivity.class).putExtra("deviceid", lock.id));
        // Reporting the loss shows the tips toast, returns to the main screen and marks the device
        // lost in the Cloud.
        Screens.click(loss, R.id.btn_login);
        assertTrue(toasted(app.getString(R.string.Report_the_loss_tips)));
        assertTrue(Screens.next(loss) instanceof NewMainActivity);
        synchronized (CLOUD) {
            assertTrue(lock.lost);
        }
    }

    @Test
    public void aNewerPageVersionIsDownloadedAndUnpackedWhereTheAppKeepsItsPages() throws Exception {
        // The Cloud offers page version 2 with one page. The finally block puts back version 1
        // with no pages, because other tests share this Cloud.
        synchronized (CLOUD) {
            CLOUD.h5Version = "2";
            CLOUD.h5Pages.put("device/index.html", "<p>version 2</p>");
        }
        try {
            Activity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
            // Starting the main screen triggers the version check, and the htmlUpdate preference
            // turns true once the update is done.
            assertTrue(Screens.until(() -> Const.getSharedPreferences(main).getBoolean("htmlUpdate", false)));
            // The page is unpacked under App.h5Path in H5_zip, and html_version.txt holds the new
            // version.
            assertEquals("<p>version 2</p>", new String(Files.readAllBytes(Paths.get(App.h5Path, "H5_zip/device/index.html")), StandardCharsets.UTF_8));
            assertEquals("2", new String(Files.readAllBytes(Paths.get(App.h5Path, "html_version.txt")), StandardCharsets.UTF_8));
            // a walk over the pages keeps each file as it is
            new HtmlUpdateUtil(main, null, null).walkFolder(new File(App.h5Path));
            assertEquals("<p>version 2</p>", new String(Files.readAllBytes(Paths.get(App.h5Path, "H5_zip/device/index.html")), StandardCharsets.UTF_8));
        } finally {
            synchronized (CLOUD) {
                CLOUD.h5Version = "1";
                CLOUD.h5Pages.clear();
            }
        }
    }

    @Test
    public void faqRowOpensTheFaqPageInTheUsersLanguage() throws Exception {
        Activity main = Screens.signedIn(CLOUD, "faq@mail.example");
        Screens.click(main, R.id.mine_tabview);
        Screens.click(main, R.id.rel_faq);
        Activity faq = Screens.next(main);
        // The FAQ page is loaded from the app's assets with lang=en, the language of the test's
        // default locale.
        assertEquals("file:///android_asset/bind_common_problem/problem_list.html?lang=en",
                shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening the asset shows that the FAQ page is among the app's assets.
        faq.getAssets().open("bind_common_problem/problem_list.html").close();
        // Finishing the screen and then calling next() destroys it, after which it must no longer
        // be registered on the EventBus.
        faq.finish();
        Screens.next(faq);
        assertFalse(EventBus.getDefault().isRegistered(faq));
    }
}
