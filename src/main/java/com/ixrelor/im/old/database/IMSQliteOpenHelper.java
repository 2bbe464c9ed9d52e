/*
 * Opens a separate SQLite file for each user. It creates the message, section and MsgId tables on
 * first use and runs migration steps by version. getInstance keeps one shared helper and replaces
 * it when a different user name is requested.
 */
package com.ixrelor.im.old.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

public class IMSQliteOpenHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "im.db";
	/**
	 * Raising this number makes onUpgrade run with the stored version and this one.
	 */
	private final static int DB_VERSION = 10;
	private String mUserName;
	private Context mContext;
	private static String Lock = "dblock";
	private static IMSQliteOpenHelper sInstance;

	public IMSQliteOpenHelper(Context context, String userName) {
		// The file name is prefixed, so each userName gets its own file, e.g. "u1" gives
		// "u1_im.db".
		super(context, userName + "_" + DB_NAME, null, DB_VERSION);
		mContext = context;
		mUserName = userName;
	}

	/**
	 * Synchronized so two threads cannot build separate helpers at the same moment.
	 */
	public synchronized static IMSQliteOpenHelper getInstance(Context context,
			String userName) {
		// A user switch opens that user's own file.
		if (sInstance == null || !TextUtils.equals(sInstance.mUserName, userName)) {
			sInstance = new IMSQliteOpenHelper(context, userName);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only for a new file, so fresh databases already have every column,
		// including section.modified.
		db.execSQL("CREATE TABLE IF NOT EXISTS `message` ("
				+ "`_id` integer NOT NULL PRIMARY KEY ,"
				+ "`message_id` integer ,"
				+ "`user_name` text,`msg_id` integer ,"
				+ "`from_name` text,`to_name` text,`info` text,"
				+ "`content` text,`client_msg_id` integer ,"
				+ "`create_date` integer ,"
				+ "`type` integer ,cmd integer ,"
				+ "file_name text, time_text text, file_size text, "
				+ "action_send integer,"
				+ "isread integer ,issent integer ,"
				+ "send_time integer ,marked_resp integer "
				+ ")");

		db.execSQL("CREATE TABLE IF NOT EXISTS section (_id integer NOT NULL PRIMARY KEY,user_name text,nick_name text,to_name text,time timestamp,modified timestamp,info text,unread integer,content text)");

		db.execSQL("CREATE TABLE IF NOT EXISTS MsgId (_id integer NOT NULL PRIMARY KEY,msgId integer NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("data", "准备数据迁移");
		// Steps run in order from oldVersion + 1 to newVersion. For example, going from 8 to 10
		// runs case 9 and then 10, which does nothing. A database already at 9 skips the ALTER.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			switch (i) {
			case 9:
				db.execSQL("alter table section add column modified timestamp");
				break;
			default:
				break;
			}
		}
	}
}
