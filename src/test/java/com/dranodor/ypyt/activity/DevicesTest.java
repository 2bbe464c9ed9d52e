package com.dranodor.ypyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dranodor.ypyt.R;
import com.dranodor.ypyt.Screens;
import com.dranodor.ypyt.activity.deviceactivity.DeviceManagerDetailActivity;
import com.dranodor.ypyt.activity.deviceactivity.DeviceWebViewActivity;
import com.dranodor.ypyt.activity.deviceactivity.MedicnManagerActivity;
import com.dranodor.ypyt.activity.deviceactivity.ReportLossActivity;
import com.dranodor.ypyt.activity.deviceactivity.ShareDevicesActivity;
import com.dranodor.ypyt.standin.Cloud;
import com.dranodor.ypyt.standin.StandIns;
import com.dranodor.ypyt.widget.MyInputCustom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private static final Cloud CLOUD = StandIns.start();

    /** A device of this name bound to the account (made if new), as a pairing leaves it in the cloud. */
    private static Cloud.Device device(String email, String token, String name) {
        if (CLOUD.account(email) == null) CLOUD.register(email, "secret12");
        return CLOUD.bind(token, name, CLOUD.account(email));
    }

    private static boolean toasted(String text) {
        return Screens.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The home tab's device page at this position (pages lie side by side). */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + position);
    }

    /** The pager's scroll runs its course and the screen draws it (as the display does). */
    private static void scrolled(Activity screen) {
        Screens.idle(500);
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The row at this position of a list on the screen, once the list shows it. */
    private static View row(Activity screen, int list, int position) {
        ListView view = screen.findViewById(list);
        assertTrue(Screens.until(() -> view.getChildCount() > position));
        return view.getChildAt(position);
    }

    /** The phone's geocoder finds this street for any place. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main Street");
            return Collections.singletonList(address);
        }
    }

    /** Clicks the button with this text in the view tree. */
    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
        }
        Screens.idle(100);
    }

    @Test
    public void homeTabPagesTheDevicesSharesAndUnbinds() {
        Activity first = Screens.signedIn(CLOUD, "home@mail.example");
        assertTrue(Screens.until(() -> first.findViewById(R.id.llt_device_none).isShown()));
        Cloud.Device lamp = device("home@mail.example", "home-lamp", "Lamp");
        Cloud.Device fan = device("home@mail.example", "home-fan", "Fan");
        synchronized (CLOUD) {
            fan.onlinestat = 2;
        }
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
        page(pager, 1).findViewById(R.id.iv_device_logo).performClick();
        assertEquals(main, Screens.next(main));
        assertEquals(main.getString(R.string.device_tip1), ShadowToast.getTextOfLatestToast());

        Screens.click(main, R.id.img_left_arrow);
        scrolled(main);
        synchronized (CLOUD) {
            lamp.onlinestat = 0;
        }
        ShadowToast.reset();
        page(pager, 0).findViewById(R.id.iv_device_logo).performClick();
        assertTrue(Screens.next(main) instanceof DeviceWebViewActivity);
        assertTrue(toasted(main.getString(R.string.device_tip1)));

        Screens.click(main, R.id.share);
        Activity share = Screens.next(main);
        assertTrue(String.valueOf(share), share instanceof ShareDevicesActivity);
        assertEquals("home-lamp", share.getIntent().getStringExtra("deviceToken"));

        Screens.back(main);
        Screens.click(main, R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(toasted(main.getString(R.string.Delete_successfully)));
        assertTrue(Screens.until(() -> pager.getAdapter().getCount() == 1 && "Fan".equals(text(main, R.id.tv_device_title))));

        // a status push after the first screen is gone reaches none of its receivers
        first.recreate();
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
        synchronized (CLOUD) {
            heater.users.add(friend.uid);
            kettle.offered.add(me.uid);
        }
        Activity main = Screens.signedIn(CLOUD, "manager@mail.example");
        Screens.click(main, R.id.mine_tabview);
        Screens.click(main, R.id.rel_manager_device);
        Activity manager = Screens.next(main);
        assertTrue(manager instanceof MedicnManagerActivity);

        row(manager, R.id.my_device_item, 0).findViewById(R.id.devicev_nearby_list_name).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText)).setText("Hall heater");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(toasted(main.getString(R.string.Modify_success)));
        synchronized (CLOUD) {
            assertEquals("Hall heater", heater.name);
        }

        row(manager, R.id.my_share_device_item, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Screens.until(() -> {
            synchronized (CLOUD) {
                return kettle.users.contains(me.uid) && kettle.offered.isEmpty();
            }
        }));

        row(manager, R.id.my_device_item, 0).performClick();
        Activity detail = Screens.next(manager);
        assertTrue(detail instanceof DeviceManagerDetailActivity);
        assertEquals("friend.manager", ((TextView) row(detail, R.id.my_set_device_item, 1).findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("manager  " + main.getString(R.string.binding),
                ((TextView) row(detail, R.id.my_device_note_item, 0).findViewById(android.R.id.text1)).getText().toString());
        row(detail, R.id.my_set_device_item, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Screens.until(detail::isFinishing));
        synchronized (CLOUD) {
            assertTrue(heater.users.isEmpty());
        }
        shadowOf(manager).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertTrue(toasted(main.getString(R.string.Delete_successfully)));
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void controlPageAnswersItsLinksTheLocationAndPushedValues() throws Exception {
        Cloud.Device lamp = device("control@mail.example", "ctl-lamp", "Lamp");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(4.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Activity main = Screens.signedIn(CLOUD, "control@mail.example");
        ViewPager pager = main.findViewById(R.id.flipper);
        assertTrue(Screens.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1));
        page(pager, 0).findViewById(R.id.iv_device_logo).performClick();
        Activity control = Screens.next(main);
        WebView web = control.findViewById(R.id.webView);
        String url = "file:///android_asset/H5_zip" + lamp.href;
        control.getAssets().open("H5_zip" + lamp.href).close();
        WebViewClient page = shadowOf(web).getWebViewClient();
        page.onPageFinished(web, url);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().matches("javascript:initData\\('\\w+','ctl-lamp',\\d+,1,1,'Lamp','1_\\w+-\\w+'\\)"));

        page.shouldOverrideUrlLoading(web, url + "?getAddress");
        assertEquals("javascript:getAddress('4.5','52.5','1 Main Street')", shadowOf(web).getLastLoadedUrl());
        assertTrue(Screens.until(() -> {
            synchronized (CLOUD) {
                return "1 Main Street".equals(lamp.address);
            }
        }));

        page.shouldOverrideUrlLoading(web, url + "?rightBar0");
        MyInputCustom rename = (MyInputCustom) ShadowDialog.getLatestDialog();
        rename.getEditText().setText("Desk lamp");
        clickText(rename.getWindow().getDecorView(), main.getString(R.string.confirm));
        assertEquals("javascript:updateTitle(\"Desk lamp\")", shadowOf(web).getLastLoadedUrl());
        assertTrue(Screens.until(() -> {
            synchronized (CLOUD) {
                return "Desk lamp".equals(lamp.name);
            }
        }));

        page.shouldOverrideUrlLoading(web, url + "?rightBar1");
        assertEquals("ctl-lamp", Screens.next(control).getIntent().getStringExtra("deviceToken"));
        page.shouldOverrideUrlLoading(web, url + "?rightBar2");
        assertTrue(Screens.next(control) instanceof ReportLossActivity);
        page.shouldOverrideUrlLoading(web, url + "?rightBar4");
        assertEquals(lamp.id, Screens.next(control).getIntent().getIntExtra("deviceid", 0));

        assertTrue(Screens.until(() -> {
            CLOUD.push("ctl-lamp", "V", "{\"power\":\"on\"}", "ctl-lamp");
            return "javascript:updatePage({\"power\":\"on\"})".equals(shadowOf(web).getLastLoadedUrl());
        }));

        page.shouldOverrideUrlLoading(web, url + "?back");
        assertTrue(control.isFinishing());
        page.shouldOverrideUrlLoading(web, url + "?rightBar3");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(Screens.until(() -> {
            synchronized (CLOUD) {
                return lamp.owner == 0;
            }
        }));
        assertTrue(Screens.next(control) instanceof NewMainActivity);
    }
}
