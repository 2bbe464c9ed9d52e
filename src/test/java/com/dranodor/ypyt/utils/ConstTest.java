/*
 * Checks that Const's uid goes to the session store that App reads. With nothing stored the uid is
 * "-1000", the guest's. A set uid makes App see a signed-in user, and setUidToGuest writes "-1000"
 * back under "uid" so App sees a visitor again.
 */
package com.dranodor.ypyt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranodor.ypyt.App;
import com.ixrelor.im.database.KeyValueDBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConstTest {

    @Test
    public void signedInUidAndTheGuestReachTheSessionWhereAppLooks() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("-1000", Const.getUid(context));

        Const.setUid(context, "42");
        assertEquals("42", Const.getUid(context));
        assertFalse(App.getInstence().checkVistor());

        Const.setUidToGuest(context);
        assertEquals("-1000", KeyValueDBService.getInstance(context).find("uid"));
        assertTrue(App.getInstence().checkVistor());
    }
}
