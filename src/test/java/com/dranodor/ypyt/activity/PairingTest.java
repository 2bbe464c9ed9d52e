package com.dranodor.ypyt.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PairingTest.PhoneGeocoder.class)
public class PairingTest {
    private static final Cloud CLOUD = StandIns.start();
    private static final String HOME = "Home";
    private static final String ADDRESS = "1 Harbour Road";

    /** The phone's geocoder service: the fix is at ADDRESS. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, ADDRESS);
            return Collections.singletonList(address);
        }
    }

    private static <T> T service(String name) {
        return (T) RuntimeEnvironment.getApplication().getSystemService(name);
    }

    /** The phone on the home Wi-Fi, whose DHCP gateway is 127.0.0.1 where the device stand-ins listen, with location allowed and known. */
    @Before
    public void phoneOnTheHomeWifi() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        network(ConnectivityManager.TYPE_WIFI);
        wifi(HOME);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.3);
        here.setLongitude(114.2);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) service(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static void network(int type) {
        shadowOf((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setNetworkId(1);
        shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** A Wi-Fi scan finds these networks: a device's hotspot open, the others with WPA2. */
    private static void scanFinds(String... ssids) {
        List<ScanResult> found = new ArrayList<>();
        for (String ssid : ssids) {
            found.add(ShadowScanResult.newInstance(ssid, "aa:bb:cc:dd:ee:0" + found.size(),
                    ssid.startsWith("YPYT_AP_") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        }
        shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setScanResults(found);
    }

    /** Taps each view in turn, each on the screen the last tap led to. */
    private static Activity through(Activity screen, int... taps) {
        for (int id : taps) {
            Screens.click(screen, id);
            screen = Screens.next(screen);
        }
        return screen;
    }

    /** The screen of that type, once the app, hearing from the stand-ins, has moved on to it from {@code from}. */
    private static <T extends Activity> T reach(Activity from, Class<T> type) {
        Activity[] shown = {from};
        assertTrue(Screens.until(() -> type.isInstance(shown[0] = Screens.next(shown[0]))));
        return type.cast(shown[0]);
    }

    /** Taps the network of that name in the screen's network list. */
    private static Activity pick(Activity screen, String ssid) {
        ListView list = screen.findViewById(R.id.lv_net_work);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (ssid.equals(((NetworkItem) list.getAdapter().getItem(i)).getSsid())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Screens.idle(100);
        return screen;
    }

    private static void type(Object screen, int id, String text) {
        View view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
        ((EditText) view).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Cloud.Device device(String token) {
        synchronized (CLOUD) {
            for (Cloud.Device device : CLOUD.devices) {
                if (device.token.equals(token)) return device;
            }
            return null;
        }
    }

    private static String uid(String email) {
        return String.valueOf(CLOUD.account(email).uid);
    }

    @Test
    public void addDeviceAsksAGuestToSignInAndOffersTheWaysOfTheChosenModel() {
        Activity guest = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NewMainActivity.class));
        Screens.click(guest, R.id.tv_add_device);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_login_ok).isShown());
        assertSame(guest, Screens.next(guest));

        Activity main = Screens.signedIn(CLOUD, "adddevice@mail.example");
        Screens.click(main, R.id.mine_tabview);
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
            Activity connect = through(main, R.id.tv_add_device, R.id.layout1, R.id.layout1, R.id.select_line, R.id.btn_next);
            assertEquals(HOME, text(connect, R.id.et_name));
            type(connect, R.id.et_pwd, "home-pass");
            Screens.click(connect, R.id.btn_next_click);
            Activity success = reach(connect, SuccessActivity.class);
            assertTrue(Screens.until(() -> device(plug.token) != null && ADDRESS.equals(device(plug.token).address)));

            type(success, R.id.edt_phone, "Desk plug");
            Screens.click(success, R.id.btn_modify);
            Activity home = reach(success, NewMainActivity.class);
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
            Activity load = reach(connect, ConnectLoadActivity.class);
            Screens.idle(180000);
            Activity error = reach(load, ErrorActivity.class);
            assertEquals("Binding failed, please try again", ShadowToast.getTextOfLatestToast());
            Activity add = through(error, R.id.select_line, R.id.btn_restart);
            assertTrue(add instanceof AddDeviceActivity);

            // without the Wi-Fi's DHCP gateway smartconfig reaches no device and fails at once
            shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setDhcpInfo(null);
            connect = through(add, R.id.select_line, R.id.btn_next);
            Screens.click(connect, R.id.btn_next_click);
            reach(connect, ErrorActivity.class);
            assertEquals(null, device(plug.token));
        }
    }

    @Test
    public void anEmptyWifiPasswordIsRefusedAndTheHotspotWayGoesOnWithTheNetworkChosen() {
        scanFinds("YPYT_AP_0001", HOME);
        Activity main = Screens.signedIn(CLOUD, "nopassword@mail.example");
        Activity connect = through(main, R.id.tv_add_device, R.id.layout1, R.id.layout1, R.id.select_line, R.id.btn_next);
        Screens.click(connect, R.id.btn_next_click);
        assertEquals("Enter the password", ShadowToast.getTextOfLatestToast());
        assertSame(connect, Screens.next(connect));

        Activity ap2 = through(main, R.id.tv_add_device, R.id.layout2, R.id.layout0, R.id.select_line, R.id.btn_next);
        Activity ap3 = through(pick(ap2, "YPYT_AP_0001"), R.id.btn_next);
        pick(ap3, HOME);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_YES).performClick();
        assertEquals("Enter the password", ShadowToast.getTextOfLatestToast());
        assertSame(ap3, Screens.next(ap3));
        // Next: on with the network chosen and the hotspot, and the password saved for the network
        Activity ap4 = through(ap3, R.id.btn_next);
        assertTrue(ap4 instanceof AddAp4Activity);
        assertEquals(Arrays.asList(HOME, "YPYT_AP_0001"),
                Arrays.asList(ap4.getIntent().getStringExtra("Ssid"), ap4.getIntent().getStringExtra("ypyt_ap")));
    }

    @Test
    public void hotspotPairingCarriesTheWifiOverTheDevicesOwnNetwork() throws Exception {
        try (HotspotDevice plug = new HotspotDevice(CLOUD, HOME, "home-pass")) {
            scanFinds(plug.name, HOME);
            Activity main = Screens.signedIn(CLOUD, "hotspot@mail.example");
            Screens.click(main, R.id.mine_tabview);
            Activity ap2 = through(main, R.id.rel_add_device, R.id.layout2, R.id.layout0, R.id.select_line, R.id.btn_next);
            Activity ap3 = through(pick(ap2, plug.name), R.id.btn_next);
            pick(ap3, HOME);
            Dialog password = ShadowDialog.getLatestDialog();
            type(password, R.id.editText, "home-pass");
            password.findViewById(R.id.txt_YES).performClick();
            Activity ap4 = Screens.next(ap3);

            // the system joins the hotspot AddAp4 asked for
            ConnectivityManager connectivity = service(Context.CONNECTIVITY_SERVICE);
            ConnectivityManager.NetworkCallback asked = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
            wifi(plug.name);
            Network hotspot = ShadowNetwork.newInstance(2);
            shadowOf(connectivity).setNetworkCapabilities(hotspot,
                    new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build());
            asked.onAvailable(hotspot);
            Screens.idle(1000);
            assertTrue(Screens.until(plug::onWifi));
            // the hotspot gone, the phone is back on the home Wi-Fi; AddAp4 binds at its next poll
            wifi(HOME);
            Screens.idle(3000);
            reach(ap4, SuccessActivity.class);
            assertEquals(uid("hotspot@mail.example"), String.valueOf(device(plug.token).owner));
        }
    }

    @Test
    public void withoutADeviceHotspotFoundTheScanOffersToScanAgain() {
        scanFinds(HOME);
        Activity ap2 = through(Screens.signedIn(CLOUD, "nohotspot@mail.example"),
                R.id.tv_add_device, R.id.layout2, R.id.layout0, R.id.select_line, R.id.btn_next);
        Screens.idle(180000);
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals("No network found. Scan again?", ((TextView) failed.findViewById(R.id.tips)).getText().toString());
        scanFinds("YPYT_AP_0002", HOME);
        failed.findViewById(R.id.confirmDel).performClick();
        Screens.idle(100);
        assertEquals("YPYT_AP_0002", ((NetworkItem) ((ListView) ap2.findViewById(R.id.lv_net_work)).getAdapter().getItem(0)).getSsid());
    }

    @Test
    public void yplinkLinksTheDeviceWaitingInTheCloudAfterTheHowToSetTips() {
        network(ConnectivityManager.TYPE_MOBILE);
        YplinkDevice lamp = new YplinkDevice(CLOUD);
        Activity link = through(Screens.signedIn(CLOUD, "yplink@mail.example"),
                R.id.tv_add_device, R.id.layout1, R.id.layout2, R.id.select_line, R.id.btn_next);
        Activity tips = through(link, R.id.setting);
        assertTrue(tips instanceof AddYplinkTipActivity);
        Screens.click(tips, R.id.ok_bt);
        assertTrue(tips.isFinishing());

        Screens.click(through(link, R.id.select_line1, R.id.select_line2), R.id.btn_next);
        reach(link, SuccessActivity.class);
        assertEquals(uid("yplink@mail.example"), String.valueOf(device(lamp.token).owner));
    }

    @Test
    public void anErrorBindingPushEndsYplinkOnItsErrorScreenWhoseRetryGoesToTheWifiSettings() {
        network(ConnectivityManager.TYPE_MOBILE);
        Activity link = through(Screens.signedIn(CLOUD, "yperror@mail.example"), R.id.tv_add_device, R.id.layout1,
                R.id.layout2, R.id.select_line, R.id.btn_next, R.id.select_line1, R.id.select_line2, R.id.btn_next);
        String uid = uid("yperror@mail.example");
        assertTrue(Screens.until(() -> CLOUD.listened(uid)));
        CLOUD.push(uid, "B", "error", "");
        Activity error = reach(link, YpErrorActivity.class);
        assertEquals("The device was not bound", ShadowToast.getTextOfLatestToast());
        assertTrue(through(error, R.id.select_line, R.id.btn_restart) instanceof ConnectDeviceActivity);
    }

    @Test
    public void pushesReachTheScreensThatListenAndAMalformedOneIsDropped() {
        Cloud.Account account = CLOUD.register("pushes@mail.example", "secret12");
        Cloud.Device plug = CLOUD.online("push-plug", "Plug", "YP-SC1");
        CLOUD.bind(plug, account.uid);
        Activity main = Screens.signedIn(CLOUD, "pushes@mail.example");
        assertTrue(Screens.until(() -> CLOUD.listened(plug.token) && CLOUD.listened(String.valueOf(account.uid))));
        List<String> heard = new ArrayList<>();
        IntentFilter pushes = new IntentFilter();
        for (String kind : new String[]{"value", "binding", "warn", "status"}) pushes.addAction("com.ypyt.pushservice.mqtt." + kind);
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction().substring(26) + " " + intent.getStringExtra("msg"));
            }
        }, pushes);

        CLOUD.publish(plug.token, "not json");
        CLOUD.push(plug.token, "C", "2", plug.token);
        assertTrue(Screens.until(() -> "Offline".equals(text(main, R.id.online))));
        synchronized (CLOUD) {
            plug.name = "Hall plug";
        }
        CLOUD.push(plug.token, "W", "overheated", plug.token);
        assertTrue(Screens.until(() -> "Hall plug".equals(text(main, R.id.tv_device_title))));
        CLOUD.push(plug.token, "V", "{\"power\":1}", plug.token);
        CLOUD.push(String.valueOf(account.uid), "B", plug.token, plug.token);
        assertTrue(Screens.until(() -> heard.size() == 4));
        assertEquals(Arrays.asList("status 2", "warn overheated", "value {\"power\":1}", "binding push-plug"), heard);
    }
}
