/*
 * Maintains a conversation list in the section table, one row per opposite party, looked up by
 * to_name. insert writes a new row, while update overwrites an existing row and adds one to its
 * unread count. readMessage clears that count, and getList returns all rows newest first. exist
 * and getUnreadCount look up a row by to_name, which lets a caller choose between insert and
 * update.
 */
package com.ixrelor.im.old.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixrelor.im.aidl.MessageItem;
import com.ixrelor.im.aidl.SessionItem;

import java.util.LinkedList;
import java.util.List;

public class SectionDBService {

    private IMSQliteOpenHelper mSqLiteHelper;

    private SQLiteDatabase db;

    private static SectionDBService sInstance;

    private SectionDBService(Context c, String userName) {
        mSqLiteHelper = IMSQliteOpenHelper.getInstance(c, userName);
        db = mSqLiteHelper.getWritableDatabase();
    }

    /**
     * Synchronized, but each call builds and stores a new instance instead of reusing sInstance.
     */
    public static synchronized SectionDBService getInstance(Context c,
            String userName) {
        sInstance = new SectionDBService(c, userName);
        return sInstance;
    }

    public boolean exist(String oppChid) {
        // Uses the helper's readable database instead of the db field. Any matching row makes the
        // result true.
        SQLiteDatabase db = mSqLiteHelper.getReadableDatabase();
        String sql = "select * from section where to_name=?";
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(oppChid) });
        boolean has = false;
        if (c.moveToNext()) {
            has = true;
        }
        c.close();
        return has;
    }

    public List<SessionItem> getList() {
        List<SessionItem> sessionList = new LinkedList<SessionItem>();
        // Sorted on the time column, which insert and update fill with the message id, so larger
        // ids come first.
        String sql = "select * from section order by time DESC";
        Log.i("mes", sql + "--");
        Cursor c = db.rawQuery(sql, new String[] {});
        while (c.moveToNext()) {
            SessionItem item = new SessionItem();
            item.setUserName(c.getString(c.getColumnIndex("user_name")));
            item.setNickName(c.getString(c.getColumnIndex("nick_name")));
            item.setOppositeName(c.getString(c.getColumnIndex("to_name")));
            item.setTime(c.getLong(c.getColumnIndex("time")));
            item.setInfo(c.getString(c.getColumnIndex("info")));
            item.setContent(c.getString(c.getColumnIndex("content")));
            item.setUnread(c.getInt(c.getColumnIndex("unread")));
            item.setModified(c.getLong(c.getColumnIndex("modified")));
            sessionList.add(item);
        }
        c.close();
        return sessionList;
    }

    public int getUnreadCount(String oppName) {
        String sql = "select unread from section where to_name=?";
        Cursor c = db.rawQuery(sql, new String[] { String.valueOf(oppName) });

        // Returns 0 when no row matches to_name, and reads only the first matching row.
        if (c.moveToFirst()) {
            int unreadCount = c.getInt(c.getColumnIndex("unread"));
            c.close();
            return unreadCount;
        }
        c.close();
        return 0;
    }

    public void insert(String oppChid, MessageItem item) {
        ContentValues values = new ContentValues();
        values.put("nick_name", item.getNickName());
        // Audio and Image messages store a bracketed placeholder label instead of their content,
        // and any other type stores getContent. A null type throws NullPointerException here.
        values.put("content",
                item.getType().equals("Audio") ? "[语音]" : item.getType()
                        .equals("Image") ? "[图片]" : item.getContent());
        values.put("info", item.getInfo());
        // The time column receives the message id, not a clock reading.
        values.put("time", item.getMsgId());
        values.put("to_name", oppChid);
        values.put("user_name", item.getUserName());
        values.put("modified", item.getModified());
        // No unread value is put here, so that column keeps the table's default for the new row.
        db.insert("section", null, values);
    }

    public void readMessage(String oppName) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        String whereClause = "to_name=?";
        String[] whereArgs = { oppName + "" };
        db.update("section", values, whereClause, whereArgs);
    }

    public void update(String oppName, MessageItem item) {
        ContentValues values = new ContentValues();
        values.put("nick_name", item.getNickName());
        values.put("content",
                item.getType().equals("Audio") ? "[语音]" : item.getType()
                        .equals("Image") ? "[图片]" : item.getContent());
        values.put("info", item.getInfo());
        values.put("time", item.getMsgId());
        values.put("user_name", item.getUserName());
        // The current count is read in a separate query before the write, so 2 unread becomes 3.
        values.put("unread", getUnreadCount(oppName) + 1);
        values.put("modified", item.getModified());
        String whereClause = "to_name=?";
        String[] whereArgs = { oppName + "" };
        db.update("section", values, whereClause, whereArgs);
    }
}
