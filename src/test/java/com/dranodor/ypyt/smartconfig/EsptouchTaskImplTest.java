package com.dranodor.ypyt.smartconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EsptouchTaskImplTest {
    private Context context;
    private WifiManager wifiManager;

    @Before
    public void deviceOnLoopback() {
        context = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
    }

    @Test
    public void sendsTheWifiAndCollectsEachAnsweringDeviceOnceUntilTheCount() throws Exception {
        // A one-slot array lets the answering thread hand the received request back to the test.
        final byte[][] request = new byte[1][];
        try (final DatagramSocket device = new DatagramSocket(EsptouchTaskImpl.DEVICE_PORT, InetAddress.getByName("127.0.0.1"))) {
            Thread answers = new Thread(() -> {
                try {
                    DatagramPacket in = new DatagramPacket(new byte[256], 256);
                    device.receive(in);
                    request[0] = Arrays.copyOf(in.getData(), in.getLength());
                    // hello lacks the YPSC_OK prefix and is ignored, and the repeated id is
                    // reported only once. The second distinct id reaches the count of 2 and ends
                    // the task.
                    for (String text : new String[]{"hello", "YPSC_OK 18fe34000001", "YPSC_OK 18fe34000001", "YPSC_OK 18fe34000002"}) {
                        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
                        device.send(new DatagramPacket(bytes, bytes.length, in.getSocketAddress()));
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            answers.start();
            EsptouchTask task = new EsptouchTaskImpl("Home", "aa:bb:cc:dd:ee:ff", "secret", false, context);
            final List<String> heard = new ArrayList<>();
            task.setResultListener(result -> heard.add(result.getBssid()));

            // Blocks until two distinct devices have answered; the listener hears each in the
            // order it arrived.
            List<EsptouchResult> results = task.executeForResults(2);
            answers.join();

            assertEquals(Arrays.asList("18fe34000001", "18fe34000002"), heard);
            assertEquals(2, results.size());
            for (EsptouchResult result : results) {
                assertTrue(result.isSuccess());
                assertEquals("127.0.0.1", result.getInetAddress().getHostAddress());
            }
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            // Request layout: the prefix, the SSID's length (4) then the SSID, the password's
            // length (6) then the password, then the six BSSID bytes and one zero byte.
            expected.write("YPSC\4Home\6secret".getBytes(StandardCharsets.US_ASCII));
            expected.write(new byte[]{(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd, (byte) 0xee, (byte) 0xff, 0});
            assertArrayEquals(expected.toByteArray(), request[0]);
        }
    }

    @Test
    public void withoutAnAnswerItEndsCancelledOnInterruptAndFailedWithoutWifi() throws Exception {
        final EsptouchTask task = new EsptouchTaskImpl("Home", null, "secret", false, context);
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            // Interrupting after 300 ms ends the waiting task with a single cancelled result.
            task.interrupt();
        }).start();
        List<EsptouchResult> results = task.executeForResults(1);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isCancelled());
        assertFalse(results.get(0).isSuccess());

        // Without DHCP info there is no gateway to send to, so the task gives one result that is
        // neither cancelled nor successful.
        shadowOf(wifiManager).setDhcpInfo(null);
        results = new EsptouchTaskImpl("Home", null, "secret", false, context).executeForResults(1);
        assertEquals(1, results.size());
        assertFalse(results.get(0).isCancelled());
        assertFalse(results.get(0).isSuccess());
    }
}
