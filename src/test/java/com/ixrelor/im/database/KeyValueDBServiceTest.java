/*
 * Checks that the key-value store keeps the session in its table rather than in the instance.
 * Values written through one instance are read by a new one, and a later put of the same key
 * replaces the earlier value. delete followed by App.resetUidAndToken leaves a visitor.
 */
package com.ixrelor.im.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranodor.ypyt.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class KeyValueDBServiceTest {

    @Test
    public void sessionOutlivesTheInstanceAndSignOutLeavesAVisitor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyValueDBService store = KeyValueDBService.getInstance(context);
        store.put("token", "t1");
        store.put("uid", "42");
        store.put("token", "t2");

        // a new instance (as after a restart) reads the same table
        Field instance = KeyValueDBService.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clearing the static sInstance by reflection forces getInstance to build a new instance,
        // as happens after a restart.
        instance.set(null, null);
        KeyValueDBService reopened = KeyValueDBService.getInstance(context);
        assertEquals("t2", reopened.find("token"));
        // The no-argument getInstance returns the instance just rebuilt, and findValue reads the
        // same rows as find.
        assertEquals("42", KeyValueDBService.getInstance().findValue("uid"));

        reopened.delete();
        assertNull(reopened.find("token"));
        assertNull(reopened.findValue("uid"));
        // delete empties the table; App must then reset its own uid and token before it reports a
        // visitor.
        App.getInstence().resetUidAndToken();
        assertTrue(App.getInstence().checkVistor());
    }
}
