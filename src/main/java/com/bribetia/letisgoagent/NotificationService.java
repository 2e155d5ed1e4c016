/*
 * Writes shown push notifications into a local SQLite table. Callers take the one shared instance
 * from getInstance and call save, which maps an XGNotification's fields onto the table's columns.
 * DbHelper.onCreate creates the table the first time the database is opened for writing.
 */
package com.bribetia.letisgoagent;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the push notifications that were shown in the SQLite database "XGNotification.db",
 * table "notification" (id, msg_id, title, content, activity, notificationActionType,
 * update_time). Values go in as bound parameters.
 */
public class NotificationService {
	public static final String DB_NAME = "XGNotification.db";
	public static final String TABLE = "notification";

	private static NotificationService instance;
	private final DbHelper helper;

	private NotificationService(Context context) {
		helper = new DbHelper(context.getApplicationContext());
	}

	/**
	 * Synchronized so that concurrent callers get one instance; it is rebuilt when a different
	 * application context arrives (compared by identity), so a new Application never uses a helper
	 * bound to the old one.
	 */
	public static synchronized NotificationService getInstance(Context context) {
		if (instance == null || instance.helper.context != context.getApplicationContext()) {
			instance = new NotificationService(context);
		}
		return instance;
	}

	/**
	 * Adds one row; returns its row id, -1 when the insert failed.
	 */
	public long save(XGNotification notification) {
		ContentValues values = new ContentValues();
		values.put("msg_id", notification.getMsg_id());
		values.put("title", notification.getTitle());
		values.put("content", notification.getContent());
		values.put("activity", notification.getActivity());
		values.put("notificationActionType", notification.getNotificationActionType());
		values.put("update_time", notification.getUpdate_time());
		// Opens the database, creating the file and running onCreate on first use; this is disk
		// work on the calling thread.
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.insert(TABLE, null, values);
	}

	private static class DbHelper extends SQLiteOpenHelper {
		final Context context;

		DbHelper(Context context) {
			super(context, DB_NAME, null, 1);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " msg_id INTEGER, title TEXT, content TEXT, activity TEXT,"
					+ " notificationActionType INTEGER, update_time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
