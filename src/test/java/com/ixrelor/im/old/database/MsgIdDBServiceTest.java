/*
 * Drives MsgIdDBService for user "u1" on Robolectric's application context and checks that the
 * stored message id starts at 0 and never goes back.
 */
package com.ixrelor.im.old.database;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgIdDBServiceTest {

    @Test
    public void storedMessageIdOnlyMovesForwardAndOutlivesTheInstance() {
        Context context = RuntimeEnvironment.getApplication();
        MsgIdDBService service = MsgIdDBService.getInstance(context, "u1");
        assertEquals(0, service.getMsgId());

        service.update(100);
        // With 100 stored, neither the lower 90 nor a repeated 100 may change it, so the read
        // below must still give 100.
        service.update(90);
        service.update(100);
        assertEquals(100, service.getMsgId());

        // A second getInstance for the same user must read the same stored value.
        assertEquals(100, MsgIdDBService.getInstance(context, "u1").getMsgId());
    }
}
