/*
 * Exercises the per-user message and session tables. MessageDBService saves, finds, updates and
 * deletes messages by client id, server id, type and failure. SectionDBService keeps one session
 * per contact with its unread count and last message. Both are keyed by a user name, so each
 * user's data stays apart. The helpers build messages whose flags all follow one state value and
 * turn a row into a short string, or a Parcelable into bytes, so each check is one comparison;
 * static singletons are reset around every test.
 */
package com.ixrelor.im.old.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixrelor.im.aidl.MessageItem;
import com.ixrelor.im.aidl.SessionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IMTablesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The helpers keep static singletons bound to an earlier test's application. */
    @Before
    @After
    public void forgetSingletons() throws Exception {
        // Both classes cache their instance in a static sInstance; without nulling it, a test
        // would reuse a helper opened for an earlier test's application.
        for (Class<?> c : new Class<?>[]{IMSQliteOpenHelper.class, MessageDBService.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** From ann; state is the send action, the read and sent flags and the file name's digit. */
    public static MessageItem message(long msgId, long clientId, String to, String type, String content, int state) {
        // The sender is always ann and the timestamp is fixed, so two messages differ only in the
        // fields given.
        return new MessageItem(msgId, "ann", to, "info", content, clientId, 1700000000L, type, 0,
                "f" + state, "12", "10:00", state, state, state, 0);
    }

    /** What a Parcelable carries, to compare items that have no getters. */
    public static byte[] bytes(Parcelable item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // marshall yields the exact bytes written, so two items compare equal when every field
        // they parcel matches.
        return parcel.marshall();
    }

    private static String contents(List<MessageItem> items) {
        StringBuilder s = new StringBuilder();
        for (MessageItem item : items) s.append(item.getContent()).append(' ');
        return s.toString().trim();
    }

    /** The row found by client id: to, file, send action, sent, read, marked answered, server id. */
    private static String row(MessageDBService messages, long clientId) {
        // The lookup carries the client id and nulls elsewhere, so the row is found by client id;
        // a miss gives null.
        MessageItem m = messages.getMessageItem(message(0, clientId, null, null, null, 0));
        // The four flag digits run together as send action, sent, read, answered; for example
        // "1100" is send action 1, sent 1, read 0, answered 0.
        return m == null ? null : m.getToLoginName() + " " + m.getFileName() + " " + m.getActionSend()
                + m.getSent() + m.getIsRead() + m.getIsResp() + " " + m.getMsgId();
    }

    @Test
    public void savedMessagesAreFoundByIdTypeAndFailure() {
        MessageDBService messages = MessageDBService.getInstance(context, "u1");
        messages.insert(message(501, 1, "bob", "1", "hello", 1));
        messages.insertMsgItems(Arrays.asList(message(502, 2, "bob", "1", "two", 1),
                message(503, 3, "cat", "2", "three", 1)));
        messages.insert(message(0, 4, "bob", "1", "unsent", 0));

        // Ids saved by both insert and insertMsgItems are found.
        assertTrue(messages.contansClientId(2) && messages.contansMsgId(503));
        assertFalse(messages.contansClientId(9) || messages.contansMsgId(9));
        // Saved with state 1 and server id 501, the row reads back as "bob f1 1100 501".
        assertEquals("bob f1 1100 501", row(messages, 1));
        assertNull(row(messages, 9));
        assertEquals("hello two three unsent", contents(messages.getAllMessage()));
        // the newest of a type, the oldest of them first
        assertEquals("two unsent", contents(messages.getMessage(2, 1)));
        // Only the message saved with state 0 and server id 0 is listed as failed.
        assertEquals("unsent", contents(messages.getMessagesForFailed()));
    }

    @Test
    public void sentMessagesAreUpdatedAndDeleted() {
        MessageDBService messages = MessageDBService.getInstance(context, "u1");
        messages.insert(message(0, 1, "bob", "1", "hello", 0));
        messages.insert(message(0, 2, "bob", "1", "photo", 0));
        messages.insert(message(0, 3, "cat", "1", "hey", 0));

        // updateActionSend with state 2 sets the send action, and the sent flag moves with it,
        // giving "2200".
        messages.updateActionSend(message(0, 1, null, null, null, 2));
        assertEquals("bob f0 2200 0", row(messages, 1));
        // updateMsgStates with state 1 sets sent and read but leaves the send action, giving
        // "2110".
        messages.updateMsgStates(message(0, 1, null, null, null, 1));
        assertEquals("bob f0 2110 0", row(messages, 1));
        // updateMessage adds the server id 601 and marks the row answered, giving "2111 601".
        messages.updateMessage(message(601, 1, null, null, null, 1));
        assertEquals("bob f0 2111 601", row(messages, 1));
        // This item has client id 0, and the row that changes is the one whose content is "photo":
        // its file becomes f7 and its flags stay at zero.
        messages.updateFileName(message(0, 0, null, null, "photo", 7));
        assertEquals("bob f7 0000 0", row(messages, 2));

        // The row with client id 2, saved with server id 0, is gone after deleting by id 2.
        messages.deletItemByMsgId(2);
        assertNull(row(messages, 2));
        // Deleting bob's history with ann removes both remaining bob rows and leaves cat's.
        messages.deleteHistoryMessage("bob", "ann");
        assertEquals("hey", contents(messages.getAllMessage()));
    }

    @Test
    public void aBatchWithAnItemWithoutContentSavesNoneOfIt() {
        MessageDBService messages = MessageDBService.getInstance(context, "u1");
        try {
            // The second item has null content, so the whole batch fails with
            // IllegalArgumentException and the first item is not kept either; the batch is all or
            // nothing.
            messages.insertMsgItems(Arrays.asList(message(502, 2, "bob", "1", "two", 1),
                    message(503, 3, "bob", "1", null, 1)));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertFalse(messages.contansClientId(2));
    }

    @Test
    public void anotherUserGetsHisOwnMessagesAndSessions() {
        MessageDBService.getInstance(context, "u1").insert(message(501, 1, "bob", "1", "hello", 1));
        SectionDBService.getInstance(context, "u1").insert("bob", message(501, 1, "bob", "1", "hello", 0));

        // Each user name gets its own tables, so u2 sees neither u1's message nor u1's session.
        assertFalse(MessageDBService.getInstance(context, "u2").contansClientId(1));
        assertFalse(SectionDBService.getInstance(context, "u2").exist("bob"));
        assertTrue(MessageDBService.getInstance(context, "u1").contansClientId(1));
    }

    @Test
    public void aStoreThatCouldNotOpenOpensOnTheNextCall() {
        File file = context.getDatabasePath("u1_im.db");
        // A folder at the database path makes opening fail with SQLiteException.
        assertTrue(file.mkdirs()); // no database can be opened where a folder stands
        try {
            MessageDBService.getInstance(context, "u1");
            fail();
        } catch (SQLiteException expected) {
        }
        // Once the folder is removed, the next getInstance opens normally, so the failed attempt
        // left no broken instance behind.
        assertTrue(file.delete());
        MessageDBService messages = MessageDBService.getInstance(context, "u1");
        messages.insert(message(501, 1, "bob", "1", "hello", 1));
        assertEquals("bob f1 1100 501", row(messages, 1));
    }

    @Test
    public void sessionsFollowTheirMessagesAndReadingClearsTheUnreadCount() {
        SectionDBService sessions = SectionDBService.getInstance(context, "u1");
        sessions.insert("bob", message(1, 1, "bob", "Text", "hi", 0));
        sessions.insert("cat", message(2, 2, "cat", "Image", "x.jpg", 0));
        // insert starts a session with no unread messages and each update adds one, so bob ends
        // with 2 while cat stays at 0.
        sessions.update("bob", message(3, 3, "bob", "Text", "there", 0));
        sessions.update("bob", message(4, 4, "bob", "Audio", "a.amr", 0));
        assertEquals(2, sessions.getUnreadCount("bob"));
        assertTrue(sessions.exist("cat"));

        // the newest message first; voice and pictures show as placeholders
        List<SessionItem> list = sessions.getList();
        // The session takes the latest message's id as its time, 4 for bob, and audio content is
        // shown as a placeholder instead of the file name.
        assertArrayEquals(bytes(session("bob", 4, "[语音]", 2)), bytes(list.get(0)));
        assertArrayEquals(bytes(session("cat", 2, "[图片]", 0)), bytes(list.get(1)));

        sessions.readMessage("bob");
        assertEquals(0, sessions.getUnreadCount("bob"));
    }

    /**
     * Builds the session item a list row is compared with: the time field holds the message id,
     * and the info is fixed to match message().
     */
    public static SessionItem session(String to, long msgId, String content, int unread) {
        SessionItem item = new SessionItem();
        item.setOppositeName(to);
        item.setTime(msgId);
        item.setInfo("info");
        item.setContent(content);
        item.setUnread(unread);
        return item;
    }
}
