/*
 * Persists friend and group invitation messages in new_friends_msgs of the shared per-login
 * database, through a lazily created singleton. Every instance method except resetInstance locks
 * this DAO, so an insert and its id lookup cannot interleave with other calls made through it.
 * Status is stored as the enum ordinal and mapped back to the constant when rows are read.
 * setUnreadCount writes one value onto every row, and getUnreadCount reads it from the first row.
 */
package com.ixlevel.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.domain.InviteMessage;
import com.ixlevel.chat.domain.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

public class InviteMessageDao {
	/**
	 * volatile makes the double-checked lock in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private volatile static InviteMessageDao instance;
	/**
	 * Captured once in the constructor, so it stays this helper even if
	 * ChatDatabaseHelper.releaseInstance later replaces the singleton.
	 */
	private ChatDatabaseHelper dbHelper;

	/**
	 * The outer null check avoids locking once the instance exists. The inner check stops two
	 * threads that both saw null from each building one.
	 */
	public static InviteMessageDao getInstance(Context context) {
		if (instance == null) {
			synchronized (InviteMessageDao.class) {
				if (instance == null) {
					instance = new InviteMessageDao(context);
				}
			}
		}
		return instance;
	}

	private InviteMessageDao(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	/**
	 * Returns the autoincrement id of the new row, or -1 when the database is not open.
	 * unreadMsgCount and isInviteFromMe are not written, so they stay null on the new row.
	 */
	public synchronized Integer insertMessage(InviteMessage message) {
		int id = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();

			values.put("username", message.getFrom());
			values.put("groupid", message.getGroupId());
			values.put("groupname", message.getGroupName());
			values.put("reason", message.getReason());
			values.put("time", message.getTime());
			// Storing the ordinal ties saved rows to the enum's declaration order. Reordering the
			// constants or inserting a new one changes what existing rows decode to.
			values.put("status", message.getStatus().ordinal());
			values.put("groupinviter", message.getGroupInviter());

			db.insert("new_friends_msgs", null, values);

			// last_insert_rowid() is per connection and has the same value on every result row, so
			// the first row gives the id just inserted. The method lock keeps another insert
			// through this DAO from running in between.
			Cursor cursor = db.rawQuery("select last_insert_rowid() from new_friends_msgs", null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}

	public synchronized void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Updates the row whose autoincrement id equals msgId. If no row matches, nothing
			// changes.
			db.update("new_friends_msgs", values, "id = ?", new String[] { String.valueOf(msgId) });
		}
	}

	/**
	 * Builds one InviteMessage per row from every column except unreadMsgCount and isInviteFromMe.
	 * An empty list comes back for an empty table or a closed database.
	 */
	public List<InviteMessage> getAllMessages() {
		synchronized (this) {
			List<InviteMessage> msgs = new ArrayList<InviteMessage>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				String sql = "select * from new_friends_msgs desc";
				Cursor cursor = db.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					InviteMessage msg = new InviteMessage();
					int id = cursor.getInt(cursor.getColumnIndex("id"));
					String username = cursor.getString(cursor.getColumnIndex("username"));
					String groupid = cursor.getString(cursor.getColumnIndex("groupid"));
					String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
					String reason = cursor.getString(cursor.getColumnIndex("reason"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));

					String groupinviter = cursor.getString(cursor.getColumnIndex("groupinviter"));
					msg.setId(id);
					msg.setFrom(username);
					msg.setGroupId(groupid);
					msg.setGroupName(groupname);
					msg.setReason(reason);
					msg.setTime(time);
					msg.setGroupInviter(groupinviter);

					// Compares the stored value with each known ordinal in turn. A value matching
					// none of them leaves setStatus uncalled on that message.
					if (status == InviteMesageStatus.BEINVITEED.ordinal()) {
						msg.setStatus(InviteMesageStatus.BEINVITEED);
					} else if (status == InviteMesageStatus.BEAGREED.ordinal()) {
						msg.setStatus(InviteMesageStatus.BEAGREED);
					} else if (status == InviteMesageStatus.BEREFUSED.ordinal()) {
						msg.setStatus(InviteMesageStatus.BEREFUSED);
					} else if (status == InviteMesageStatus.AGREED.ordinal()) {
						msg.setStatus(InviteMesageStatus.AGREED);
					} else if (status == InviteMesageStatus.REFUSED.ordinal()) {
						msg.setStatus(InviteMesageStatus.REFUSED);
					} else if (status == InviteMesageStatus.BEAPPLYED.ordinal()) {
						msg.setStatus(InviteMesageStatus.BEAPPLYED);
					} else if (status == InviteMesageStatus.GROUPINVITATION.ordinal()) {
						msg.setStatus(InviteMesageStatus.GROUPINVITATION);
					} else if (status == InviteMesageStatus.GROUPINVITATION_ACCEPTED.ordinal()) {
						msg.setStatus(InviteMesageStatus.GROUPINVITATION_ACCEPTED);
					} else if (status == InviteMesageStatus.GROUPINVITATION_DECLINED.ordinal()) {
						msg.setStatus(InviteMesageStatus.GROUPINVITATION_DECLINED);
					}
					msgs.add(msg);
				}
				cursor.close();
			}
			return msgs;
		}
	}

	/**
	 * delete messages by username
	 */
	public synchronized void deleteByUsername(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("new_friends_msgs", "username = ?", new String[] { username });
		}
	}

	/**
	 * Reads unreadMsgCount from the first row only, and returns 0 when the table has no rows.
	 */
	public synchronized int getUnreadCount() {
		int count = 0;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String sql = "select unreadMsgCount from new_friends_msgs";
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * With no where clause the value goes onto every existing row, so getUnreadCount sees it
	 * whichever row comes first. When the table is empty nothing is stored, and the count stays 0.
	 */
	public synchronized void setUnreadCount(int unreadCount) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("unreadMsgCount", unreadCount);
			db.update("new_friends_msgs", values, null, null);
		}
	}

	/**
	 * Clears only the static field, without locking. The next getInstance builds a new DAO, which
	 * picks up the ChatDatabaseHelper singleton current at that time.
	 */
	public void resetInstance() {
		instance = null;
	}
}
