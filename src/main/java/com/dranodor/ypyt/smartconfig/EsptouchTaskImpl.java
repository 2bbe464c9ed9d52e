/*
 * The constructor builds the request datagram once. executeForResults opens a UDP socket, and
 * collect loops sending the datagram and reading answers, adding each new device to the results
 * and telling the listener. interrupt, called from another thread, sets a volatile flag and closes
 * the shared socket so that a blocked receive returns at once.
 */
package com.dranodor.ypyt.smartconfig;

import android.content.Context;
import android.util.Log;

import com.dranodor.ypyt.smartconfig.util.WifiInfoUtil;
import com.dranodor.ypyt.smartconfig.util.WifiSsidUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Smartconfig over UDP. The phone sends, to UDP port DEVICE_PORT of the address its Wi-Fi's DHCP
 * info names as gateway (WifiInfoUtil.getDeviceAddress; never a broadcast), every RESEND_MS
 * until the wait ends, this datagram:
 * <pre>
 *   "YPSC"        4 bytes, ASCII
 *   n             1 byte, then n bytes: the Wi-Fi name, UTF-8 (WifiSsidUtil.encodeSsid)
 *   m             1 byte, then m bytes: the password, UTF-8 (as given, uid marker included)
 *   bssid         6 bytes: the router's bssid (WifiInfoUtil.getBssidBytes), zeros when unknown
 *   hidden        1 byte: 1 when the Wi-Fi's name is hidden, else 0
 * </pre>
 * A device that took the Wi-Fi answers to the sender with the UTF-8 text "YPSC_OK " followed by
 * its own bssid; the address it answers from is its address. Other datagrams and repeated
 * answers of one bssid are passed over. The wait ends when expectCount devices have answered,
 * after TIMEOUT_MS, or on interrupt.
 */
public class EsptouchTaskImpl implements EsptouchTask {
    public static final int DEVICE_PORT = 48100;
    private static final byte[] MAGIC = "YPSC".getBytes(StandardCharsets.US_ASCII);
    private static final String ANSWER = "YPSC_OK ";
    private static final int TIMEOUT_MS = 60000, RESEND_MS = 500;
    private static final String TAG = "EsptouchTaskImpl";

    private final Context context;
    private final byte[] request;
    private EsptouchResultListener listener;
    /**
     * Both fields are volatile because interrupt runs on a different thread from collect.
     */
    private volatile boolean interrupted;
    private volatile DatagramSocket socket;

    public EsptouchTaskImpl(String ssid, String bssid, String password, boolean hidden, Context context) {
        this.context = context.getApplicationContext();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MAGIC, 0, MAGIC.length);
        // Each field is written as a length byte followed by its bytes. out.write keeps only the
        // low 8 bits of the length, so a field longer than 255 bytes does not fit the format. For
        // example, name "home" and password "12345678" make 4 + 1+4 + 1+8 + 6 + 1 = 25 bytes.
        for (byte[] field : new byte[][]{WifiSsidUtil.encodeSsid(ssid), password == null ? new byte[0] : password.getBytes(StandardCharsets.UTF_8)}) {
            out.write(field.length);
            out.write(field, 0, field.length);
        }
        byte[] bssidBytes = WifiInfoUtil.getBssidBytes(bssid);
        // Exactly six bytes are written; an unknown bssid becomes six zero bytes.
        out.write(bssidBytes == null ? new byte[6] : bssidBytes, 0, 6);
        out.write(hidden ? 1 : 0);
        request = out.toByteArray();
    }

    @Override
    public void setResultListener(EsptouchResultListener listener) {
        this.listener = listener;
    }

    @Override
    public List<EsptouchResult> executeForResults(int expectCount) {
        List<EsptouchResult> results = new ArrayList<>();
        InetAddress device = WifiInfoUtil.getDeviceAddress(context);
        // With no gateway address nothing is sent, and only the failed result is returned, at
        // once.
        if (device != null) {
            try (DatagramSocket s = new DatagramSocket()) {
                socket = s;
                collect(s, device, expectCount, results);
            } catch (IOException e) {
                // Closing the socket in interrupt makes receive throw, so that exception is
                // expected and not logged; devices found before it are still returned.
                if (!interrupted) {
                    Log.e(TAG, "smartconfig failed", e);
                }
            }
        }
        if (results.isEmpty()) {
            results.add(new EsptouchResult(false, interrupted, null, null));
        }
        return results;
    }

    private void collect(DatagramSocket s, InetAddress device, int expectCount, List<EsptouchResult> results) throws IOException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // Answers longer than 256 bytes are cut to the buffer size before they are read.
        byte[] buffer = new byte[256];
        long now;
        // Each round of the outer loop sends once, then listens until that round's resend time.
        // For example, a start at 0 gives end 60000, and a send at 59800 listens only until 60000,
        // not 60300.
        while (!interrupted && results.size() < expectCount && (now = System.currentTimeMillis()) < end) {
            s.send(new DatagramPacket(request, request.length, device, DEVICE_PORT));
            long resendAt = Math.min(now + RESEND_MS, end);
            while (!interrupted && results.size() < expectCount && (now = System.currentTimeMillis()) < resendAt) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                // The loop condition keeps this at 1 ms or more, because 0 would make receive wait
                // forever.
                s.setSoTimeout((int) (resendAt - now));
                try {
                    s.receive(packet);
                } catch (SocketTimeoutException e) {
                    // With no answer by the resend time, control returns to the outer loop, which
                    // sends again.
                    break;
                }
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // For example, "YPSC_OK 18fe34a1b2c3" gives the bssid "18fe34a1b2c3" with
                // surrounding spaces trimmed; text without the prefix is ignored.
                String bssid = text.startsWith(ANSWER) ? text.substring(ANSWER.length()).trim() : null;
                if (bssid != null && !answered(results, bssid)) {
                    EsptouchResult result = new EsptouchResult(true, false, bssid, packet.getAddress());
                    results.add(result);
                    if (listener != null) {
                        listener.onResultAdded(result);
                    }
                }
            }
        }
    }

    private static boolean answered(List<EsptouchResult> results, String bssid) {
        for (EsptouchResult result : results) {
            // Only successful results with a bssid are in the list at this point, so getBssid is
            // not null; the match is exact and case-sensitive.
            if (result.getBssid().equals(bssid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void interrupt() {
        interrupted = true;
        // The socket is read once into a local, so the check and the close act on the same socket.
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }
}
