/*
 * Drives the app's pairing flows end to end under Robolectric. Each test starts from a guest or
 * signed-in screen, taps through the add-device screens with through and pick, then checks which
 * screen the flow ends on and what the shared Cloud recorded. CLOUD is one static instance for
 * every test, so each test signs in with its own email and finds devices by token rather than
 * assuming an empty cloud. Devices opened in try-with-resources are closed when the test ends,
 * whether it passes or fails.
 */
package com.dranodor.ypyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dranodor.ypyt.Phone;
import com.dranodor.ypyt.R;
import com.dranodor.ypyt.Screens;
import com.dranodor.ypyt.activity.deviceactivity.AddAp4Activity;
import com.dranodor.ypyt.activity.deviceactivity.AddYplinkTipActivity;
import com.dranodor.ypyt.activity.deviceactivity.YpErrorActivity;
import com.dranodor.ypyt.bean.NetworkItem;
import com.dranodor.ypyt.standin.Cloud;
import com.dranodor.ypyt.standin.HotspotDevice;
import com.dranodor.ypyt.standin.SmartconfigDevice;
import com.dranodor.ypyt.standin.StandIns;
import com.dranodor.ypyt.standin.YplinkDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shadow is Phone.StreetGeocoder, whose STREET the smartconfig test expects as the bound
 * device's address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.StreetGeocoder.class)
public class PairingTest {
    /**
     * Built once when the class loads and shared by all tests, so accounts and devices from
     * earlier tests stay in it.
     */
    private static final Cloud CLOUD = StandIns.start();
    private static final String HOME = "Home";

    /**
     * Runs before every test, so a test that moves the phone to mobile data or to a hotspot leaves
     * the next one on the Home Wi-Fi.
     */
    @Before
    public void phoneOnTheHomeWifi() {
        Phone.onWifi(HOME);
    }

    /** Taps each view in turn, each on the screen the last tap led to. */
    private static Activity through(Activity screen, int... taps) {
        // Each id must exist on the screen reached by the taps before it, so a caller's id list
        // follows the screen order; with no ids the given screen comes back unchanged.
        for (int id : taps) {
            Screens.click(screen, id);
            screen = Screens.next(screen);
        }
        return screen;
    }

    /** Taps the network of that name in the screen's network list. */
    private static Activity pick(Activity screen, String ssid) {
        ListView list = screen.findViewById(R.id.lv_net_work);
        // Every row whose SSID matches is clicked, not only the first; with no match nothing is
        // clicked and the same screen still comes back.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ssid.equals(((NetworkItem) list.getAdapter().getItem(i)).getSsid())) {
                // A row view is built with getView(i, null, list) so performItemClick has a view
                // to pass; the position doubles as the row id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // Lets the work the click posts run before the caller inspects the screen or its dialog.
        Screens.idle(100);
        return screen;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Searches under the CLOUD lock, the same lock the push test takes when it renames a device;
     * returns null when no device has that token, as the timeout test asserts.
     */
    private static Cloud.Device device(String token) {
        synchronized (CLOUD) {
            for (Cloud.Device device : CLOUD.devices) {
                if (device.token.equals(token)) return device;
            }
            return null;
        }
    }

    /**
     * Owners are compared as strings, so both the uid and device(...).owner go through
     * String.valueOf.
     */
    private static String uid(String email) {
        return String.valueOf(CLOUD.account(email).uid);
    }

    @Test
    public void addDeviceAsksAGuestToSignInAndOffersTheWaysOfTheChosenModel() {
        // Started without signing in, so the add-device tap shows the login dialog, and next
        // returns the same activity because no screen opened.
        Activity guest = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
        Screens.click(guest, R.id.tv_add_device);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_ok).isShown());
        assertSame(guest, Screens.next(guest));

        Activity main = Screens.signedIn(CLOUD, "adddevice@mail.example");
        Screens.click(main, R.id.mine_tabview);
        // Model layout1 shows ways 1 and 2 and hides way 0; model layout2 shows ways 0 and 2 and
        // hides way 1, as the expected lists give.
        for (int model : new int[]{R.id.layout1, R.id.layout2}) {
            Activity ways = through(main, R.id.rel_add_device, model);
            List<Integer> shown = Arrays.asList(ways.findViewById(R.id.layout0).getVisibility(),
                    ways.findViewById(R.id.layout1).getVisibility(), ways.findViewById(R.id.layout2).getVisibility());
            assertEquals(model == R.id.layout1 ? Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE)
                    : Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE), shown);
        }
    }

    @Test
    public void smartconfigBindsTheDeviceWhichIsNamedPlacedAndShownOnTheHomeTab() throws Exception {
        try (SmartconfigDevice plug = new SmartconfigDevice(CLOUD, HOME, "home-pass")) {
            Activity main = Screens.signedIn(CLOUD, "smartconfig@mail.example");
            // Add device, model layout1, way layout1, then select_line and btn_next, which reach
            // the screen whose name field holds the current Wi-Fi.
            Activity connect = through(main, R.id.tv_add_device, R.id.layout1, R.id.layout1, R.id.select_line, R.id.btn_next);
            assertEquals(HOME, text(connect, R.id.et_name));
            type(connect, R.id.et_pwd, "home-pass");
            Screens.click(connect, R.id.btn_next_click);
            Activity success = Screens.reach(connect, SuccessActivity.class);
            // Binding runs in the background, so the test polls until the cloud has the device and
            // its address equals the geocoder's street.
            assertTrue(Screens.until(() -> device(plug.token) != null && Phone.StreetGeocoder.STREET.equals(device(plug.token).address)));

            type(success, R.id.edt_phone, "Desk plug");
            Screens.click(success, R.id.btn_modify);
            Activity home = Screens.reach(success, NewMainActivity.class);
            assertTrue(Screens.until(() -> "Desk plug".equals(text(home, R.id.tv_device_title))));
            assertEquals(uid("smartconfig@mail.example"), String.valueOf(device(plug.token).owner));
        }
    }

    @Test
    public void aBindingThatTimesOutOrASmartconfigThatFailsEndsOnTheErrorScreenWhoseRetryAddsAgain() throws Exception {
        try (SmartconfigDevice plug = new SmartconfigDevice(CLOUD, HOME, "home-pass")) {
            Activity connect = through(Screens.signedIn(CLOUD, "timeout@mail.example"),
                    R.id.tv_add_device, R.id.layout1, R.id.layout1, R.id.select_line, R.id.btn_next);
            // a wrong password: the device cannot join the Wi-Fi, so it neither answers nor binds
            type(connect, R.id.et_pwd, "wrong-pass");
            Screens.click(connect, R.id.btn_next_click);
            Activity load = Screens.reach(connect, ConnectLoadActivity.class);
            // Three minutes of idle time let the binding run out without an answer from the plug.
            Screens.idle(180000);
            Activity error = Screens.reach(load, ErrorActivity.class);
            assertEquals("Binding failed, please try again", ShadowToast.getTextOfLatestToast());
            Activity add = through(error, R.id.select_line, R.id.btn_restart);
            assertTrue(add instanceof AddDeviceActivity);

            // without the Wi-Fi's DHCP gateway smartconfig reaches no device and fails at once
            shadowOf((WifiManager) Phone.service(Context.WIFI_SERVICE)).setDhcpInfo(null);
            // From the add screen, select_line and btn_next lead straight back to the connect
            // screen.
            connect = through(add, R.id.select_line, R.id.btn_next);
            Screens.click(connect, R.id.btn_next_click);
            Screens.reach(connect, ErrorActivity.class);
            // Neither attempt bound the plug, so the cloud still has no device with its token.
            assertNull(device(plug.token));
        }
    }

    @Test
    public void aSmartconfigAnswerThatComesAsTheUserLeavesTheBindingIsDropped() throws Exception {
        Activity connect = through(Screens.signedIn(CLOUD, "leaving@mail.example"),
                R.id.tv_add_device, R.id.layout1, R.id.layout1, R.id.select_line, R.id.btn_next);
        type(connect, R.id.et_pwd, "home-pass");
        Screens.click(connect, R.id.btn_next_click);
        Activity load = Screens.reach(connect, ConnectLoadActivity.class);
        // btn_conn asks to leave, and confirmDel in the dialog it shows confirms that.
        Screens.click(load, R.id.btn_conn);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmDel).performClick();
        Screens.idle(100);
        // the plug is switched on as the user leaves: its answer waits on the main thread
        try (SmartconfigDevice plug = new SmartconfigDevice(CLOUD, HOME, "home-pass")) {
            // Polls in real time, for up to ten seconds, until the main looper has queued work,
            // that is until the plug's answer has been posted.
            long end = System.currentTimeMillis() + 10000;
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(20);
            // the system destroys the screen the user left; then the answer runs, and opens nothing
            assertSame(load, Screens.next(load));
            // Even after a further three seconds the answer has opened no screen.
            Screens.idle(3000);
            assertSame(load, Screens.next(load));
        }
    }

    @Test
    public void anEmptyWifiPasswordIsRefusedAndTheHotspotWayGoesOnWithTheNetworkChosen() {
        // The scan sees one device hotspot and the Home network.
        Phone.scanFinds("YPYT_AP_0001", HOME);
        Activity main = Screens.signedIn(CLOUD, "nopassword@mail.example");
        Activity connect = through(main, R.id.tv_add_device, R.id.layout1, R.id.layout1, R.id.select_line, R.id.btn_next);
        // The password field was left empty, so the toast appears and the screen stays.
        Screens.click(connect, R.id.btn_next_click);
        assertEquals("Enter the password", ShadowToast.getTextOfLatestToast());
        assertSame(connect, Screens.next(connect));

        // Model layout2 with way layout0 is the hotspot way; ap2 lists the hotspots the scan
        // found.
        Activity ap2 = through(main, R.id.tv_add_device, R.id.layout2, R.id.layout0, R.id.select_line, R.id.btn_next);
        Activity ap3 = through(pick(ap2, "YPYT_AP_0001"), R.id.btn_next);
        pick(ap3, HOME);
        // Confirming the dialog with its password field empty gives the same toast and leaves ap3
        // in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_YES).performClick();
        assertEquals("Enter the password", ShadowToast.getTextOfLatestToast());
        assertSame(ap3, Screens.next(ap3));
        // Next: on with the network chosen and the hotspot, and the password saved for the network
        Activity ap4 = through(ap3, R.id.btn_next);
        assertTrue(ap4 instanceof AddAp4Activity);
        // AddAp4 gets the chosen network in the Ssid extra and the hotspot in the ypyt_ap extra.
        assertEquals(Arrays.asList(HOME, "YPYT_AP_0001"),
                Arrays.asList(ap4.getIntent().getStringExtra("Ssid"), ap4.getIntent().getStringExtra("ypyt_ap")));
    }

    @Test
    public void hotspotPairingCarriesTheWifiOverTheDevicesOwnNetwork() throws Exception {
        try (HotspotDevice plug = new HotspotDevice(CLOUD, HOME, "home-pass")) {
            Phone.scanFinds(plug.name, HOME);
            Activity main = Screens.signedIn(CLOUD, "hotspot@mail.example");
            Screens.click(main, R.id.mine_tabview);
            Activity ap2 = through(main, R.id.rel_add_device, R.id.layout2, R.id.layout0, R.id.select_line, R.id.btn_next);
            Activity ap3 = through(pick(ap2, plug.name), R.id.btn_next);
            pick(ap3, HOME);
            // Picking Home opens this dialog; its password is what the plug later needs to join
            // that network.
            Dialog password = ShadowDialog.getLatestDialog();
            ((EditText) password.findViewById(R.id.editText)).setText("home-pass");
            password.findViewById(R.id.txt_YES).performClick();
            Activity ap4 = Screens.next(ap3);

            // the system joins the hotspot AddAp4 asked for
            ConnectivityManager connectivity = Phone.service(Context.CONNECTIVITY_SERVICE);
            // Takes the first callback the connectivity service holds, the request AddAp4 made for
            // the hotspot.
            ConnectivityManager.NetworkCallback asked = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
            Phone.wifi(plug.name);
            // A Network with netId 2, given Wi-Fi transport so it counts as a Wi-Fi network once
            // onAvailable delivers it.
            Network hotspot = ShadowNetwork.newInstance(2);
            shadowOf(connectivity).setNetworkCapabilities(hotspot,
                    new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build());
            asked.onAvailable(hotspot);
            Screens.idle(1000);
            // Waits until the plug reports being on Wi-Fi, which it can reach only with the
            // credentials sent over the hotspot.
            assertTrue(Screens.until(plug::onWifi));
            // the hotspot gone, the phone is back on the home Wi-Fi; AddAp4 binds at its next poll
            Phone.wifi(HOME);
            Screens.idle(3000);
            Screens.reach(ap4, SuccessActivity.class);
            assertEquals(uid("hotspot@mail.example"), String.valueOf(device(plug.token).owner));
        }
    }

    @Test
    public void withoutADeviceHotspotFoundTheScanOffersToScanAgain() {
        Phone.scanFinds(HOME);
        Activity ap2 = through(Screens.signedIn(CLOUD, "nohotspot@mail.example"),
                R.id.tv_add_device, R.id.layout2, R.id.layout0, R.id.select_line, R.id.btn_next);
        // Three minutes of idle time let the scan give up and show its retry dialog.
        Screens.idle(180000);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("No network found. Scan again?", ((TextView) failed.findViewById(R.id.tips)).getText().toString());
        Phone.scanFinds("YPYT_AP_0002", HOME);
        failed.findViewById(R.id.confirmDel).performClick();
        Screens.idle(100);
        // After the retry the first row is the device hotspot, not Home.
        assertEquals("YPYT_AP_0002", ((NetworkItem) ((ListView) ap2.findViewById(R.id.lv_net_work)).getAdapter().getItem(0)).getSsid());
        // the scan goes on: a hotspot switched on after the retry shows at a later scan
        Phone.scanFinds("YPYT_AP_0002", "YPYT_AP_0003", HOME);
        Screens.idle(5000);
        // Three scan results give two rows: only the two hotspots are listed.
        assertEquals(2, ((ListView) ap2.findViewById(R.id.lv_net_work)).getAdapter().getCount());
    }

    @Test
    public void yplinkLinksTheDeviceWaitingInTheCloudAfterTheHowToSetTips() {
        // Yplink is tested on mobile data, so no Wi-Fi is involved.
        Phone.network(ConnectivityManager.TYPE_MOBILE);
        // Puts a device in the cloud waiting to be linked.
        YplinkDevice lamp = new YplinkDevice(CLOUD);
        Activity link = through(Screens.signedIn(CLOUD, "yplink@mail.example"),
                R.id.tv_add_device, R.id.layout1, R.id.layout2, R.id.select_line, R.id.btn_next);
        Activity tips = through(link, R.id.setting);
        assertTrue(tips instanceof AddYplinkTipActivity);
        Screens.click(tips, R.id.ok_bt);
        // ok_bt finishes the tips screen, which returns the user to the link screen.
        assertTrue(tips.isFinishing());

        // Back on the link screen, select_line1 and select_line2 are ticked before btn_next starts
        // the link.
        Screens.click(through(link, R.id.select_line1, R.id.select_line2), R.id.btn_next);
        Screens.reach(link, SuccessActivity.class);
        assertEquals(uid("yplink@mail.example"), String.valueOf(device(lamp.token).owner));
    }

    @Test
    public void anErrorBindingPushEndsYplinkOnItsErrorScreenWhoseRetryGoesToTheWifiSettings() {
        Phone.network(ConnectivityManager.TYPE_MOBILE);
        Activity link = through(Screens.signedIn(CLOUD, "yperror@mail.example"), R.id.tv_add_device, R.id.layout1,
                R.id.layout2, R.id.select_line, R.id.btn_next, R.id.select_line1, R.id.select_line2, R.id.btn_next);
        // no device waits in the cloud: the app says so and stops its spinner
        assertTrue(Screens.until(() -> "No device waiting to link".equals(ShadowToast.getTextOfLatestToast())));
        // The waiting dialog has been dismissed, not left spinning.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String uid = uid("yperror@mail.example");
        // Waits until the app listens on the user's uid, so the push is not sent before it can
        // arrive.
        assertTrue(Screens.until(() -> CLOUD.listened(uid)));
        // A binding push of kind "B" whose message is "error" leads to the yplink error screen.
        CLOUD.push(uid, "B", "error", "");
        Activity error = Screens.reach(link, YpErrorActivity.class);
        assertEquals("The device was not bound", ShadowToast.getTextOfLatestToast());
        assertTrue(through(error, R.id.select_line, R.id.btn_restart) instanceof ConnectDeviceActivity);
    }

    @Test
    public void pushesReachTheScreensThatListenAndAMalformedOneIsDropped() {
        // Account, online device and binding are set up before sign-in, so the home tab opens
        // already showing the plug.
        Cloud.Account account = CLOUD.register("pushes@mail.example", "secret12");
        Cloud.Device plug = CLOUD.online("push-plug", "Plug", "YP-SC1");
        CLOUD.bind(plug, account.uid);
        Activity main = Screens.signedIn(CLOUD, "pushes@mail.example");
        // Pushes are sent only after the app listens both on the plug's token and on the user's
        // uid.
        assertTrue(Screens.until(() -> CLOUD.listened(plug.token) && CLOUD.listened(String.valueOf(account.uid))));
        List<String> heard = new ArrayList<>();
        IntentFilter pushes = new IntentFilter();
        // One receiver hears all four kinds of push broadcast.
        for (String kind : new String[]{"value", "binding", "warn", "status"}) pushes.addAction("com.ypyt.pushservice.mqtt." + kind);
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The prefix "com.ypyt.pushservice.mqtt." has 26 characters, so
                // "com.ypyt.pushservice.mqtt.status" with msg "2" is recorded as "status 2".
                heard.add(intent.getAction().substring(26) + " " + intent.getStringExtra("msg"));
            }
        }, pushes);

        // A payload that is not JSON must produce no broadcast, so heard ends with four entries
        // for the four well-formed pushes.
        CLOUD.publish(plug.token, "not json");
        // Status push "C" with value "2"; the home tab then shows the plug as Offline.
        CLOUD.push(plug.token, "C", "2", plug.token);
        assertTrue(Screens.until(() -> "Offline".equals(text(main, R.id.online))));
        // The rename is made under the CLOUD lock, which device() also holds while it reads.
        synchronized (CLOUD) {
            plug.name = "Hall plug";
        }
        // After this warn push the home tab fetches the plug again and shows the new name.
        CLOUD.push(plug.token, "W", "overheated", plug.token);
        assertTrue(Screens.until(() -> "Hall plug".equals(text(main, R.id.tv_device_title))));
        CLOUD.push(plug.token, "V", "{\"power\":1}", plug.token);
        // The binding push goes to the uid topic; its broadcast msg is the third argument, here
        // the plug's token "push-plug".
        CLOUD.push(String.valueOf(account.uid), "B", plug.token, plug.token);
        assertTrue(Screens.until(() -> heard.size() == 4));
        // The entries follow the order the pushes were sent, with the malformed one absent.
        assertEquals(Arrays.asList("status 2", "warn overheated", "value {\"power\":1}", "binding push-plug"), heard);
    }
}
