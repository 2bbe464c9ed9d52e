/*
 * Sends the listener's three callbacks through a Binder as another process would. The Proxy writes
 * each argument to a Parcel, and the Stub reads it back before it reaches the implementation. The
 * items received are compared by their parcelled bytes, built with IMTablesTest's helpers, since
 * the items define no equality.
 */
package com.ixrelor.im.listener;

import static com.ixrelor.im.old.database.IMTablesTest.bytes;
import static com.ixrelor.im.old.database.IMTablesTest.message;
import static com.ixrelor.im.old.database.IMTablesTest.session;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixrelor.im.aidl.MessageItem;
import com.ixrelor.im.aidl.SessionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnIMMessageListenerTest {

    @Test
    public void statusMessagesAndSessionsReachTheListenerAcrossABinder() throws RemoteException {
        // Collects every call in order: the status as one string, then the mode followed by the
        // messages, then the sessions.
        List<Object> got = new ArrayList<>();
        OnIMMessageListener.Stub listener = new OnIMMessageListener.Stub() {
            public void onStatusChanged(int status, String msg) { got.add(status + " " + msg); }
            public void onMessage(List<MessageItem> items, int mode) { got.add(mode); got.addAll(items); }
            public void onSession(List<SessionItem> items) { got.addAll(items); }
        };
        // as another process holds it: no local interface, so asInterface gives a Proxy
        OnIMMessageListener remote = OnIMMessageListener.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return listener.transact(code, data, reply, flags);
            }
        });
        MessageItem sent = message(501, 1, "bob", "Text", "hello", 1);
        SessionItem session = session("bob", 501, "hello", 3);

        remote.onStatusChanged(2, "connected");
        remote.onMessage(Collections.singletonList(sent), 1);
        remote.onSession(Collections.singletonList(session));
        // Expected order: "2 connected", then mode 1, then the message at index 2 and the session
        // at index 3.
        assertEquals(Arrays.asList("2 connected", 1), got.subList(0, 2));
        assertArrayEquals(bytes(sent), bytes((MessageItem) got.get(2)));
        assertArrayEquals(bytes(session), bytes((SessionItem) got.get(3)));
    }
}
