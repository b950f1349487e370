/*
 * Stores alarm rows in a single SQLite table and serves them through content URIs. The UriMatcher
 * separates the whole table from a single row, where the row id is the last path segment. Every
 * query cursor is registered for change notification. Each insert, update and delete notifies the
 * resolver, so observers such as open cursors refresh.
 */
package com.ixlevel.alarmClock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 提醒闹钟的数据（alarms.db 的 alarms 表）
 */
public class AlarmProvider extends ContentProvider {

	private static final String TABLE = "alarms";
	private static final int ALARMS = 1;
	private static final int ALARM_ID = 2;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// "alarm" matches the whole table, and "alarm/#" matches one row by a numeric id, for
		// example alarm/5.
		MATCHER.addURI(Alarm.AUTHORITY, "alarm", ALARMS);
		MATCHER.addURI(Alarm.AUTHORITY, "alarm/#", ALARM_ID);
	}

	private SQLiteOpenHelper helper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, "alarms.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The columns match Alarm.Columns, which the Alarm(Cursor) constructor relies on.
			db.execSQL("CREATE TABLE " + TABLE + " ("
					+ Alarm.Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ Alarm.Columns.HOUR + " INTEGER, "
					+ Alarm.Columns.MINUTES + " INTEGER, "
					+ Alarm.Columns.DAYS_OF_WEEK + " INTEGER, "
					+ Alarm.Columns.ALARM_TIME + " INTEGER, "
					+ Alarm.Columns.ENABLED + " INTEGER, "
					+ Alarm.Columns.VIBRATE + " INTEGER, "
					+ Alarm.Columns.MESSAGE + " TEXT, "
					+ Alarm.Columns.TYPE + " INTEGER, "
					+ Alarm.Columns.INFO_ID + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// The database is opened lazily by getReadableDatabase and getWritableDatabase on first
		// use, not here.
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder) {
		Cursor c;
		switch (MATCHER.match(uri)) {
			case ALARMS:
				c = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
						null, null, sortOrder);
				break;
			case ALARM_ID:
				// For a single-row URI, any selection passed by the caller is ignored and the row
				// id is bound as a parameter.
				c = helper.getReadableDatabase().query(TABLE, projection, Alarm.Columns._ID + " = ?",
						new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Cursors watch the queried URI, so a notifyChange on it or on a descendant row URI marks
		// them as changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
			case ALARMS:
				return "vnd.android.cursor.dir/alarms";
			case ALARM_ID:
				return "vnd.android.cursor.item/alarms";
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != ALARMS) {
			throw new IllegalArgumentException("Cannot insert into URI " + uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, in which case the URI returned ends in -1.
		long id = helper.getWritableDatabase().insert(TABLE, null, values);
		Uri result = ContentUris.withAppendedId(Alarm.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		switch (MATCHER.match(uri)) {
			case ALARMS:
				count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
				break;
			case ALARM_ID:
				count = helper.getWritableDatabase().delete(TABLE, Alarm.Columns._ID + " = ?",
						new String[]{uri.getLastPathSegment()});
				break;
			default:
				throw new IllegalArgumentException("Cannot delete from URI " + uri);
		}
		// Notifies even when no row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		switch (MATCHER.match(uri)) {
			case ALARMS:
				count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
				break;
			case ALARM_ID:
				count = helper.getWritableDatabase().update(TABLE, values, Alarm.Columns._ID + " = ?",
						new String[]{uri.getLastPathSegment()});
				break;
			default:
				throw new IllegalArgumentException("Cannot update URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
