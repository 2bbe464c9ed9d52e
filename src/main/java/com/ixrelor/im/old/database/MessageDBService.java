/*
 * Stores and reads one user's chat messages in the SQLite table "message", through a single shared
 * service object. getInstance builds the service over the helper that IMSQliteOpenHelper returns
 * for a context and user name, and the constructor keeps a readable handle for queries and a
 * writable handle for changes. Query methods turn each cursor row into a MessageItem, most in a
 * fixed column order, and close the cursor before returning the list. Insert and update methods
 * locate rows mainly by client_msg_id. Every instance method is synchronized on the service, so
 * calls on one instance run one at a time.
 */
package com.ixrelor.im.old.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ixrelor.im.aidl.MessageItem;
import com.ixrelor.im.util.IMConst;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Every method opens and closes its own cursor or statement, so the only state kept between calls
 * is the helper and its two database handles.
 */
public class MessageDBService {
    /**
     * Writable handle, used by every insert, update and delete.
     */
    private SQLiteDatabase db;
    private IMSQliteOpenHelper mSqLiteHelper;
 
    /**
     * Readable handle, used by every select.
     */
    private SQLiteDatabase readDb;
    /**
     * Shared instance. getInstance may replace it, and the class never closes either database
     * handle.
     */
    private static MessageDBService sInstance = null;
    /**
     * The first call's context and userName choose the database. Later calls get that same
     * instance until a call passes another userName, which opens that user's database.
     */
    public static synchronized MessageDBService getInstance(Context context,String userName){
        // The helpers are compared by reference, so a new service is built whenever
        // IMSQliteOpenHelper.getInstance returns a different object than the one this instance
        // holds.
        if(sInstance == null || sInstance.mSqLiteHelper != IMSQliteOpenHelper.getInstance(context, userName)){
            sInstance = new MessageDBService(context,userName);
        }
        return sInstance;
    }
    private MessageDBService(Context context,String userName) {
        // The helper comes first because both database handles below are opened from it.
        mSqLiteHelper = IMSQliteOpenHelper.getInstance(context, userName);
        readDb= mSqLiteHelper.getReadableDatabase();
        db = mSqLiteHelper.getWritableDatabase();
    }

    public synchronized boolean contansClientId(long clientId) {
        // True when at least one row carries this client id. The number is written into the SQL as
        // a quoted literal rather than bound as an argument.
        String sql = "select * from message where client_msg_id='" + clientId
                + "'  ";
        Cursor cursor = readDb.rawQuery(sql, null);
        boolean ret = cursor.moveToNext();
        cursor.close();
        return ret;
    }
    
    public synchronized boolean contansMsgId(long msgId) {
        // Same check as contansClientId, but on the msg_id column.
        String sql = "select * from message where msg_id='" + msgId
                + "'  ";
        Cursor cursor = readDb.rawQuery(sql, null);
        boolean ret = cursor.moveToNext();
        cursor.close();
        return ret;
    }

    public synchronized void deletItemByMsgId(long msgId) {
        try {

            // Despite the parameter name, the match is on client_msg_id. The value is passed as
            // its decimal string, and i is the number of rows removed, which is 0 when nothing
            // matched.
            int i = db.delete("message", "(client_msg_id=?)",
                    new String[] { String.valueOf(msgId) });
            // This log runs on success too and records the count of deleted rows.
            Log.e("什么鬼，又删除出错了！！！", i + "");
        } catch (SQLException e) {
            Log.e("什么鬼，又删除出错了！！！", "什么鬼，又删除出错了！！！");
            e.printStackTrace();
        }
    }

    public synchronized void deleteHistoryMessage(String fromName, String toName) {
        // Removes the conversation in both directions. With fromName "a" and toName "b", rows from
        // a to b and rows from b to a are deleted.
        db.delete("message", "(from_name=? and to_name=?) or (to_name=? and from_name=?)",
                new String[] { fromName, toName, fromName, toName });
    }

    public synchronized boolean exist(String fromName) {
        // True when the given name sent at least one stored message.
        String sql = "select * from message where from_name=?";
        Cursor cursor = readDb.rawQuery(sql, new String[] { fromName });
        boolean ret = cursor.moveToNext();
        cursor.close();
        return ret;
    }

    public synchronized List<MessageItem> getAllMessage() {
        List<MessageItem> msgList = new LinkedList<MessageItem>();
        // There is no ORDER BY, so rows come back in the order SQLite returns them, and the whole
        // table is loaded into memory.
        Cursor cursor = readDb.rawQuery("select * from message",
                new String[] {});
        while (cursor.moveToNext()) {
            // Unlike the history queries, this mapping leaves send_time unset on the item.
            MessageItem msg = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")),cursor.getLong(cursor
                    .getColumnIndex("create_date")),cursor.getString(cursor
                    .getColumnIndex("type")),cursor.getInt(cursor
                    .getColumnIndex("cmd")),cursor.getString(cursor
                    .getColumnIndex("file_name")),cursor.getString(cursor
                    .getColumnIndex("file_size")),cursor.getString(cursor
                    .getColumnIndex("time_text")),cursor.getInt(cursor
                    .getColumnIndex("action_send")),cursor.getInt(cursor
                    .getColumnIndex("isread")),cursor.getInt(cursor
                    .getColumnIndex("issent")),cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));
            msgList.add(msg);
        }
        cursor.close();
        return msgList;

    }

    public synchronized List<MessageItem> getHistoryMessages(String fromName,
            String toName, int offset, int len) {
        List<MessageItem> msgList = new LinkedList<MessageItem>();

        // SQLite reads "LIMIT offset,len" as "skip offset rows, then take up to len". With offset
        // 20 and len 10, the rows ranked 21 to 30 by descending msg_id are read, so higher offsets
        // page further back in the conversation.
        String sql = "select * from message  where (from_name=? and to_name=?) or (to_name=? and from_name=?) order by msg_id DESC LIMIT "
                + offset + "," + len;
        Cursor cursor = readDb.rawQuery(sql, new String[] { fromName, toName,
                fromName, toName });
        while (cursor.moveToNext()) {

            MessageItem msg = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")), cursor.getLong(cursor
                    .getColumnIndex("create_date")), cursor.getString(cursor
                    .getColumnIndex("type")), cursor.getInt(cursor
                    .getColumnIndex("cmd")), cursor.getString(cursor
                    .getColumnIndex("file_name")), cursor.getString(cursor
                    .getColumnIndex("file_size")), cursor.getString(cursor
                    .getColumnIndex("time_text")), cursor.getInt(cursor
                    .getColumnIndex("action_send")), cursor.getInt(cursor
                    .getColumnIndex("isread")), cursor.getInt(cursor
                    .getColumnIndex("issent")), cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));
            // send_time is not a constructor argument, so it is copied separately onto the item.
            msg.setSend_time(cursor.getInt(cursor
                    .getColumnIndex("send_time")));
            msgList.add(msg);
        }
        cursor.close();
        // The query reads newest first. Reversing puts the page in ascending msg_id order, so the
        // oldest message of the page comes first.
        Collections.reverse(msgList);
        return msgList;

    }

    public synchronized List<MessageItem> getHistoryMessagesByAsc(
            String fromName, String toName, int start, int len) {
        List<MessageItem> msgList = new LinkedList<MessageItem>();

        // Pages from the oldest messages forward. With start 0 and len 3, the three lowest msg_ids
        // are read.
        String sql = "select * from message  where (from_name=? and to_name=?) or (to_name=? and from_name=?) order by msg_id ASC LIMIT "
                + start + "," + len;
        Cursor cursor = readDb.rawQuery(sql, new String[] { fromName, toName,
                fromName, toName });
        while (cursor.moveToNext()) {

            MessageItem msg = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")), cursor.getLong(cursor
                    .getColumnIndex("create_date")), cursor.getString(cursor
                    .getColumnIndex("type")), cursor.getInt(cursor
                    .getColumnIndex("cmd")), cursor.getString(cursor
                    .getColumnIndex("file_name")), cursor.getString(cursor
                    .getColumnIndex("file_size")), cursor.getString(cursor
                    .getColumnIndex("time_text")), cursor.getInt(cursor
                    .getColumnIndex("action_send")), cursor.getInt(cursor
                    .getColumnIndex("isread")), cursor.getInt(cursor
                    .getColumnIndex("issent")), cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));

            msg.setSend_time(cursor.getInt(cursor
                    .getColumnIndex("send_time")));

            msgList.add(msg);
        }
        cursor.close();
        // After this reversal the page runs from its highest msg_id down. For msg_ids 1, 2 and 3
        // read in that order, the list returns 3, 2, 1.
        Collections.reverse(msgList);
        return msgList;

    }

    public synchronized List<MessageItem> getMessage(int limit, int type) {
        List<MessageItem> msgList = new LinkedList<MessageItem>();
        // Both type and limit are written into the SQL text. The query takes the newest rows by
        // the _id column, not by msg_id.
        String sql = "select * from message where type = "
                + type + " order by _id DESC LIMIT " + limit;
        Log.i("mes", sql + "--");
        Cursor cursor = readDb.rawQuery(sql, new String[] {});
        while (cursor.moveToNext()) {
            MessageItem msg = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")), cursor.getLong(cursor
                    .getColumnIndex("create_date")), cursor.getString(cursor
                    .getColumnIndex("type")), cursor.getInt(cursor
                    .getColumnIndex("cmd")), cursor.getString(cursor
                    .getColumnIndex("file_name")), cursor.getString(cursor
                    .getColumnIndex("file_size")), cursor.getString(cursor
                    .getColumnIndex("time_text")), cursor.getInt(cursor
                    .getColumnIndex("action_send")), cursor.getInt(cursor
                    .getColumnIndex("isread")), cursor.getInt(cursor
                    .getColumnIndex("issent")), cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));
            msgList.add(msg);
        }
        cursor.close();
        // Reversing turns the newest-first read into oldest-first order, so the newest of the
        // selected rows ends up last.
        Collections.reverse(msgList);
        return msgList;

    }

    public synchronized List<MessageItem> getMessageByIndex(String fromName,
            String toName, int startLine, int endLine) {
        List<MessageItem> msgList = new LinkedList<MessageItem>();
        // The row count is endLine minus startLine. With startLine 10 and endLine 25 the query is
        // "LIMIT 10,15". If endLine is below startLine the count is negative, which SQLite treats
        // as no upper bound.
        String sql = "select * from message where (from_name = ? and to_name = ? ) or (from_name = ? and to_name = ?) order by _id DESC LIMIT "
                + startLine + ","
                + (endLine - startLine);
        Log.i("mes", sql + "--");
        Log.i("mes", sql + "--");
        // The second pair of arguments is swapped to (toName, fromName), so both directions of the
        // conversation match the two placeholder pairs.
        Cursor cursor = readDb.rawQuery(sql, new String[] { fromName,
                toName, toName, fromName });
        while (cursor.moveToNext()) {
            MessageItem msg = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")), cursor.getLong(cursor
                    .getColumnIndex("create_date")), cursor.getString(cursor
                    .getColumnIndex("type")), cursor.getInt(cursor
                    .getColumnIndex("cmd")), cursor.getString(cursor
                    .getColumnIndex("file_name")), cursor.getString(cursor
                    .getColumnIndex("file_size")), cursor.getString(cursor
                    .getColumnIndex("time_text")), cursor.getInt(cursor
                    .getColumnIndex("action_send")), cursor.getInt(cursor
                    .getColumnIndex("isread")), cursor.getInt(cursor
                    .getColumnIndex("issent")), cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));
            msgList.add(msg);
        }
        cursor.close();

        // No reversal here, so the list stays newest first by _id.
        return msgList;

    }

    public synchronized List<MessageItem> getMessageByIndexForAsc(
            String fromName, String toName, int startLine, int endLine) {
        List<MessageItem> msgList = new LinkedList<MessageItem>();
        // Same paging as getMessageByIndex, but counted from the oldest _id upward.
        String sql = "select * from message where (from_name = ? and to_name = ? ) or (from_name = ? and to_name = ?) order by _id ASC LIMIT "
                + startLine + ","
                + (endLine - startLine);
        Log.i("mes", sql + "--");
        Log.i("mes", sql + "--");
        Cursor cursor = readDb.rawQuery(sql, new String[] { fromName,
                toName, toName, fromName });
        while (cursor.moveToNext()) {
            MessageItem msg = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")), cursor.getLong(cursor
                    .getColumnIndex("create_date")), cursor.getString(cursor
                    .getColumnIndex("type")), cursor.getInt(cursor
                    .getColumnIndex("cmd")), cursor.getString(cursor
                    .getColumnIndex("file_name")), cursor.getString(cursor
                    .getColumnIndex("file_size")), cursor.getString(cursor
                    .getColumnIndex("time_text")), cursor.getInt(cursor
                    .getColumnIndex("action_send")), cursor.getInt(cursor
                    .getColumnIndex("isread")), cursor.getInt(cursor
                    .getColumnIndex("issent")), cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));
            msgList.add(msg);
        }
        cursor.close();

        // The list keeps the ascending _id order of the query.
        return msgList;

    }

    public synchronized List<MessageItem> getMessageByIndexForDesc(
            String fromName, String toName, int startLine, int endLine) {
        List<MessageItem> msgList = new LinkedList<MessageItem>();
        // The query matches getMessageByIndex. Only the reversal below differs.
        String sql = "select * from message where (from_name = ? and to_name = ? ) or (from_name = ? and to_name = ?) order by _id DESC LIMIT "
                + startLine + ","
                + (endLine - startLine);
        Log.i("mes", sql + "--");
        Log.i("mes", sql + "--");
        Cursor cursor = readDb.rawQuery(sql, new String[] { fromName,
                toName, toName, fromName });
        while (cursor.moveToNext()) {
            MessageItem msg = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")), cursor.getLong(cursor
                    .getColumnIndex("create_date")), cursor.getString(cursor
                    .getColumnIndex("type")), cursor.getInt(cursor
                    .getColumnIndex("cmd")), cursor.getString(cursor
                    .getColumnIndex("file_name")), cursor.getString(cursor
                    .getColumnIndex("file_size")), cursor.getString(cursor
                    .getColumnIndex("time_text")), cursor.getInt(cursor
                    .getColumnIndex("action_send")), cursor.getInt(cursor
                    .getColumnIndex("isread")), cursor.getInt(cursor
                    .getColumnIndex("issent")), cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));
            msgList.add(msg);
        }
        cursor.close();
        // Reversing gives the selected slice in ascending _id order, while the slice itself is
        // still counted back from the newest row.
        Collections.reverse(msgList);
        return msgList;

    }

    public synchronized List<MessageItem> getMessageByTime(String fromName,
            long startTime, long endTime, int limit) {
        List<MessageItem> msgList = new LinkedList<MessageItem>();
        // Only messages from fromName are read, with msg_id strictly between startTime and
        // endTime, so rows equal to either bound are left out. At most limit rows are returned.
        String sql = "select * from message where from_name = ?"
                + " and msg_id>" + startTime + " and msg_id<" + endTime
                + " order by _id DESC LIMIT " + limit;
        Log.i("mes", sql + "--");

        Cursor cursor = readDb.rawQuery(sql, new String[] { fromName });
        while (cursor.moveToNext()) {
            MessageItem msg = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")), cursor.getLong(cursor
                    .getColumnIndex("create_date")), cursor.getString(cursor
                    .getColumnIndex("type")), cursor.getInt(cursor
                    .getColumnIndex("cmd")), cursor.getString(cursor
                    .getColumnIndex("file_name")), cursor.getString(cursor
                    .getColumnIndex("file_size")), cursor.getString(cursor
                    .getColumnIndex("time_text")), cursor.getInt(cursor
                    .getColumnIndex("action_send")), cursor.getInt(cursor
                    .getColumnIndex("isread")), cursor.getInt(cursor
                    .getColumnIndex("issent")), cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));
            msgList.add(msg);
        }
        cursor.close();
        // The list is newest first by _id, with no reversal.
        return msgList;

    }

    public synchronized MessageItem getMessageItem(MessageItem msg_item) {
        // The passed item is used only for its client id. The result is a new item built from the
        // stored row.
        Cursor cursor = readDb
                .rawQuery("select * from message where client_msg_id =?",
                        new String[] { msg_item.getClientMsgId() + "" });
        // Only the first matching row is used, even when several rows share the client id.
        if (cursor.moveToFirst()) {
            msg_item = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")), cursor.getLong(cursor
                    .getColumnIndex("create_date")), cursor.getString(cursor
                    .getColumnIndex("type")), cursor.getInt(cursor
                    .getColumnIndex("cmd")), cursor.getString(cursor
                    .getColumnIndex("file_name")), cursor.getString(cursor
                    .getColumnIndex("file_size")), cursor.getString(cursor
                    .getColumnIndex("time_text")), cursor.getInt(cursor
                    .getColumnIndex("action_send")), cursor.getInt(cursor
                    .getColumnIndex("isread")), cursor.getInt(cursor
                    .getColumnIndex("issent")), cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));
        } else {
            // Returns null when no row has this client id, so callers must check before using the
            // result.
            msg_item = null;
        }

        cursor.close();
        return msg_item;

    }

    public synchronized List<MessageItem> getMessagesForFailed() {
        List<MessageItem> failedMessageItems = new LinkedList<MessageItem>();
        // Rows are first narrowed by cmd in SQL, then by the sent flag in Java below.
        Cursor cursor = readDb.rawQuery(
                "select * from message where cmd = '0' order by _id DESC ",
                new String[] {});
        while (cursor.moveToNext()) {
            MessageItem msg = new MessageItem(cursor.getLong(cursor
                    .getColumnIndex("msg_id")), cursor.getString(cursor
                    .getColumnIndex("from_name")), cursor.getString(cursor
                    .getColumnIndex("to_name")), cursor.getString(cursor
                    .getColumnIndex("info")), cursor.getString(cursor
                    .getColumnIndex("content")), cursor.getLong(cursor
                    .getColumnIndex("client_msg_id")), cursor.getLong(cursor
                    .getColumnIndex("create_date")), cursor.getString(cursor
                    .getColumnIndex("type")), cursor.getInt(cursor
                    .getColumnIndex("cmd")), cursor.getString(cursor
                    .getColumnIndex("file_name")), cursor.getString(cursor
                    .getColumnIndex("file_size")), cursor.getString(cursor
                    .getColumnIndex("time_text")), cursor.getInt(cursor
                    .getColumnIndex("action_send")), cursor.getInt(cursor
                    .getColumnIndex("isread")), cursor.getInt(cursor
                    .getColumnIndex("issent")), cursor.getInt(cursor
                    .getColumnIndex("marked_resp")));

            // Keeps only items whose getSent() is 0. Other rows that passed the cmd filter are
            // dropped.
            if (msg.getSent() == 0) {
                failedMessageItems.add(msg);
            }

        }
        cursor.close();
        // Reversal puts the kept messages in ascending _id order, oldest first.
        Collections.reverse(failedMessageItems);
        return failedMessageItems;
    }

    public synchronized void insert(long msgId, String fromName, String toName,
            String info, String content, long clientId,long create_date,String type,int cmd,
            String file_name,String file_size,String time_text,int action_send,int issent,int marked_resp) {
        // isread is not set, so a new row gets whatever default the table schema gives that
        // column.
        ContentValues cv = new ContentValues();
        cv.put("msg_id", msgId);
        cv.put("from_name", fromName);
        cv.put("to_name", toName);
        cv.put("info", info);
        cv.put("content", content);
        cv.put("client_msg_id", clientId);
        cv.put("create_date", create_date);
        cv.put("type", type);
        cv.put("cmd", cmd);
        cv.put("file_name", file_name);
        cv.put("file_size", file_size);
        cv.put("time_text", time_text);
        cv.put("action_send", action_send);
        cv.put("issent", issent);
        cv.put("marked_resp", marked_resp);
        // send_time is always the moment of insertion from IMConst.getCurrentTime(), not a value
        // from the caller.
        cv.put("send_time",IMConst.getCurrentTime());
        try {
            // "user_name" is passed as the null-column hack, which only matters when the values
            // are empty. The values here always carry sixteen columns.
            db.insertOrThrow("message", "user_name", cv);

        } catch (SQLException e) {

            // The SQLException is logged and swallowed, so the caller is not told when a row was
            // not stored.
            Log.e("什么鬼，又插入出错了！！！", "什么鬼，又插入出错了！！！");
            e.printStackTrace();
        }
    }
    /**
     * Inserts the whole list in one transaction with one compiled statement that is rebound for
     * each item.
     */
    public synchronized void insertMsgItems(List<MessageItem> msgItems) {
        SQLiteStatement insertStmt = db
                .compileStatement("insert into message(to_name,content,from_name,client_msg_id,create_date,msg_id,type) values(?,?,?,?,?,?,?)");
        db.beginTransaction();
        try {
            for (MessageItem mi : msgItems) {
                // On Android, bindString throws IllegalArgumentException for a null value, so any
                // item with a null name, content or type aborts the batch.
                insertStmt.bindString(1, mi.getToLoginName());
                insertStmt.bindString(2, mi.getContent());
                insertStmt.bindString(3, mi.getFromLoginName());
                insertStmt.bindLong(4, mi.getClientMsgId());
                insertStmt.bindLong(5, mi.getCreateDate());
                insertStmt.bindLong(6, mi.getMsgId());
                insertStmt.bindString(7, mi.getType());
                // Each executeInsert reuses the bindings set just above. Every row binds all seven
                // placeholders, so no value carries over from the previous item.
                insertStmt.executeInsert();

            }
            // Without this call endTransaction would roll back every row, even when all inserts
            // succeeded.
            db.setTransactionSuccessful();
        } finally {
            // A failed item rolls the whole batch back, and the table is free again.
            db.endTransaction();
            // The statement is closed only after the transaction ends, and an exception from the
            // loop still reaches the caller.
            insertStmt.close();
        }
    }

    public synchronized void updateActionSend(MessageItem item) {
        ContentValues cv = new ContentValues();
        // Also refreshes send_time, so the stored time marks this status change rather than the
        // first insert.
        cv.put("action_send", item.getActionSend());
        cv.put("issent", item.getSent());
        cv.put("send_time",IMConst.getCurrentTime());
        String[] args = { item.getClientMsgId() + "" };
        // Every row with this client id is updated, not only the first.
        db.update("message", cv, "client_msg_id=?", args);
    }

    public synchronized void updateFileName(MessageItem item) {
        ContentValues cv = new ContentValues();
        // The file name is written only when it is non-empty. Otherwise the update carries no
        // values.
        if (item.getFileName() != null && !item.getFileName().equals("")) {
            cv.put("file_name", item.getFileName());
        }
        // Rows are matched by their content text, so every stored message with the same content
        // receives this file name.
        String[] args = { item.getContent() };
        db.update("message", cv, "content=?", args);

    }

    public synchronized void updateMessage(MessageItem item) {
        ContentValues cv = new ContentValues();

        // These values replace the stored row's ids and date, for example once a server-assigned
        // msg_id is known. The client id in the where clause finds the row.
        cv.put("msg_id", item.getMsgId());
        // client_msg_id is written back with the same value the where clause matches on, so it
        // stays unchanged.
        cv.put("client_msg_id", item.getClientMsgId());
        cv.put("create_date", item.getCreateDate());
        cv.put("issent", item.getSent());
        // marked_resp is always set to 1, whatever the item holds.
        cv.put("marked_resp", 1);

        String[] args = { item.getClientMsgId() + "" };
        db.update("message", cv, "client_msg_id=?", args);

    }

    /**
     * 更新消息的接收状态的
     * @param msg_item
     */
    public synchronized void updateMsgStates(MessageItem msg_item){
    	// Only the sent and read flags are rewritten. Ids, content and send_time stay as stored.
    	ContentValues values = new ContentValues();
    	values.put("issent", msg_item.getSent());
    	values.put("isread", msg_item.getIsRead());
    	// The client id is passed as its decimal string, as in the other client-id lookups.
    	db.update("message", values, "client_msg_id=?", new String[]{msg_item.getClientMsgId()+""});
    } 
    
    public synchronized void insert(MessageItem msg_item) {
        // Delegates to the field-by-field insert. The item's getIsResp value is stored as
        // marked_resp, and isread is not passed on.
        insert(msg_item.getMsgId(), msg_item.getFromLoginName(),
                msg_item.getToLoginName(), msg_item.getInfo(), msg_item.getContent(),msg_item.getClientMsgId(),msg_item.getCreateDate(),
                msg_item.getType(),msg_item.getCmd(),msg_item.getFileName(),msg_item.getFileSize(),msg_item.getTimeText(),
                msg_item.getActionSend(),msg_item.getSent(),msg_item.getIsResp());

    }
}
