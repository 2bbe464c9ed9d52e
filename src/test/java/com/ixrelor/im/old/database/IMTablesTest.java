package com.ixrelor.im.old.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixrelor.im.aidl.MessageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMTablesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The helpers keep static singletons bound to an earlier test's application. */
    @Before
    @After
    public void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{IMSQliteOpenHelper.class, MessageDBService.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static MessageItem message(long clientId, String content) {
        return new MessageItem(7, "ann", "bob", "info", content, clientId, 1700000000L, "Text", 0,
                "a.txt", "12", "10:00", 1, 0, 1, 0);
    }

    @Test
    public void storedMessageReadsBack() {
        MessageDBService messages = MessageDBService.getInstance(context, "u1");
        messages.insert(message(501, "hello"));

        List<MessageItem> all = messages.getAllMessage();
        assertEquals(1, all.size());
        MessageItem read = all.get(0);
        assertEquals("hello", read.getContent());
        assertEquals("ann", read.getFromLoginName());
        assertEquals("bob", read.getToLoginName());
        assertEquals(501, read.getClientMsgId());
        assertEquals("a.txt", messages.getMessageItem(message(501, null)).getFileName());
    }

    @Test
    public void sessionUnreadCountRisesWithEachMessageAndClearsOnRead() {
        SectionDBService sessions = SectionDBService.getInstance(context, "u1");
        sessions.insert("bob", message(1, "hi"));
        sessions.update("bob", message(2, "there"));
        sessions.update("bob", message(3, "again"));
        assertEquals(2, sessions.getUnreadCount("bob"));

        sessions.readMessage("bob");
        assertEquals(0, sessions.getUnreadCount("bob"));
    }
}
