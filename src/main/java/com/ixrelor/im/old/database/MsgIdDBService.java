/*
 * Keeps one message id in the MsgId table, with a cached copy in mMsgId. The constructor seeds the
 * table, getMsgId reads the cached or stored value, and update only moves the stored value upward.
 */
package com.ixrelor.im.old.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class MsgIdDBService {

    private IMSQliteOpenHelper mSqLiteHelper;

    private SQLiteDatabase db;

    private static MsgIdDBService sInstance;

    private long mMsgId = -1;

    private MsgIdDBService(Context c, String userName) {
        mSqLiteHelper = IMSQliteOpenHelper.getInstance(c, userName);
        db = mSqLiteHelper.getWritableDatabase();
        // getMsgId returns -1 when the table has no row or the query throws, so a fresh table gets
        // one row starting at 0.
        if (getMsgId() < 0) {
            insert(0);
        }
    }

    public static synchronized MsgIdDBService getInstance(Context c,
            String userName) {
        sInstance = new MsgIdDBService(c, userName);
        return sInstance;
    }

    private void insert(long msgId) {
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        db.insert("MsgId", null, values);
    }

    public long getMsgId() {
        // The cache is trusted only above 0, so a stored 0 is re-read from the table on each call.
        if(mMsgId>0)
            return mMsgId;
        String sql = "select msgId from MsgId";
        try {
            Cursor c = db.rawQuery(sql, new String[] {});
            if (c.moveToNext()) {
                mMsgId = c.getLong(0);
                c.close();
                return mMsgId;
            }
            c.close();
        } catch (Exception e) {

        }
        return -1;
    }

    public void update(long msgId) {
        if (mMsgId < 0) {
            mMsgId = getMsgId();
        }
        // Smaller or equal ids are ignored: with 5 stored, update(3) returns and update(8) writes
        // 8.
        if (mMsgId >= msgId)
            return;
        ContentValues values = new ContentValues();
        values.put("msgId", msgId);
        db.update("MsgId", values, null, null);
        mMsgId = msgId;
    }
}
