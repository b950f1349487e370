/*
 * Stores work-plan progress entries in the shared SQLite database from ChatDatabaseHelper, with
 * each entry's images kept in a mapping table keyed by the entry's local _id. Rows are found
 * either by server id (insertAll, deleteById) or by local _id (save and the update and delete
 * methods). Every write builds its columns through toValues, and only insert adds the attachment
 * download columns, so later updates leave those columns as they were. Because images hang off the
 * local _id, inserts store the row before its images, and deletes remove image mappings before the
 * row. Reads return rows in _id order, each with its images attached.
 */
package com.ixlevel.work.plan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.db.ChatDatabaseHelper;
import com.ixlevel.work.plan.domain.WorkPlanProgressImgVo;
import com.ixlevel.work.plan.domain.WorkProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划进度表 workPlanProgress，图片放在 image_table，通过 workPlanProgressimage_table 对应到进度的本地编号。
 * _state：-1 等待上传，-2 上传失败，0 已同步，2 等待删除。
 */
public class WorkProgressDao {
	private static final String TABLE = "workPlanProgress";

	/**
	 * Shared helper from ChatDatabaseHelper.getInstance; this class never closes the database it
	 * hands out.
	 */
	private ChatDatabaseHelper dbHelper;

	public WorkProgressDao(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	/**
	 * 新增一条进度，返回本地编号
	 */
	public Long insert(WorkProgress progress) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Download columns are written only here, on insert; toValues leaves them out so that
		// updates keep the stored download state.
		ContentValues values = toValues(progress);
		values.put("file_local_path", progress.getFile_local_path());
		values.put("down_id", progress.getDown_id());
		values.put("down_size", progress.getDown_size());
		values.put("downState", progress.getDownState());
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; the id is set on the
		// progress before saveImages so the image rows point at this row.
		long localId = db.insert(TABLE, null, values);
		progress.setLocal_id(localId);
		saveImages(db, progress);
		return localId;
	}

	/**
	 * 保存服务器返回的进度列表：服务器编号已存在的更新，不存在的新增
	 */
	public void insertAll(List<WorkProgress> items) {
		// A null list is ignored, and an empty list does nothing.
		if (items == null) {
			return;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for (WorkProgress item : items) {
			// Looks up the local row by server id; if several rows share that id, only the first
			// one's _id is used.
			Cursor cursor = db.query(TABLE, new String[]{"_id"}, "id = ?",
					new String[]{String.valueOf(item.getId())}, null, null, null);
			long localId = -1;
			try {
				if (cursor.moveToFirst()) {
					localId = cursor.getLong(0);
				}
			} finally {
				cursor.close();
			}
			// With no local row, the item gets a full insert including download columns. With an
			// existing row, it is updated by that _id, which keeps the row's download columns and,
			// when the server sent no images, its images.
			if (localId == -1) {
				insert(item);
			} else {
				item.setLocal_id(localId);
				updateByLocalId(item);
			}
		}
	}

	/**
	 * 查询计划的所有进度（等待删除的除外），按添加顺序
	 */
	public List<WorkProgress> queryByPlanId(String planId) {
		// The explicit null test keeps rows that have no state, because in SQL a NULL compared
		// with <> 2 is not true and the row would be dropped.
		return query("workplan_id = ? and (_state is null or _state <> 2)", new String[]{String.valueOf(planId)});
	}

	/**
	 * 查询计划中某个状态的进度
	 */
	public List<WorkProgress> queryByState(String planId, int state) {
		return query("workplan_id = ? and _state = ?", new String[]{String.valueOf(planId), String.valueOf(state)});
	}

	/**
	 * 根据服务器编号删除
	 */
	public int deleteById(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every local row with this server id has its image mappings removed first; the return
		// value counts only the progress rows deleted.
		Cursor cursor = db.query(TABLE, new String[]{"_id"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		try {
			while (cursor.moveToNext()) {
				db.delete("workPlanProgressimage_table", "workPlanProgressLocalID = ?",
						new String[]{String.valueOf(cursor.getLong(0))});
			}
		} finally {
			cursor.close();
		}
		return db.delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * 根据本地编号删除
	 */
	public int delete(long localId) {
		return deleteByLocalId(localId);
	}

	/**
	 * 根据本地编号删除，连同图片对应关系
	 */
	public int deleteByLocalId(long localId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Image mappings go first; the return value is the number of progress rows removed, which
		// is 0 if the local id is unknown.
		db.delete("workPlanProgressimage_table", "workPlanProgressLocalID = ?", new String[]{String.valueOf(localId)});
		return db.delete(TABLE, "_id = ?", new String[]{String.valueOf(localId)});
	}

	/**
	 * 根据本地编号更新
	 */
	public int update(long localId, ContentValues values) {
		return updateByLocalId(localId, values);
	}

	/**
	 * 根据本地编号更新
	 */
	public int updateValues(long localId, ContentValues values) {
		return updateByLocalId(localId, values);
	}

	/**
	 * 根据本地编号更新
	 */
	public int updateByLocalId(long localId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(localId)});
	}

	/**
	 * 保存服务器返回的进度：本地编号对应的记录存在就更新，否则新增
	 */
	public long save(WorkProgress progress) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Existence is judged by local_id, not by server id; a progress whose local_id matches no
		// row is inserted and gets a new local id.
		Cursor cursor = db.query(TABLE, new String[]{"_id"}, "_id = ?",
				new String[]{String.valueOf(progress.getLocal_id())}, null, null, null);
		boolean exists;
		try {
			exists = cursor.moveToFirst();
		} finally {
			cursor.close();
		}
		if (exists) {
			updateByLocalId(progress);
			// On update, the caller's local_id is returned unchanged.
			return progress.getLocal_id();
		}
		return insert(progress);
	}

	/**
	 * 用服务器返回的进度更新本地编号对应的记录
	 */
	public int updateByLocalId(WorkProgress progress) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = toValues(progress);
		// A missing plan id must not overwrite the stored plan link (the parser stores null when
		// planId is absent), so the column is dropped from the update.
		if (progress.getWorkPlanid() == null) {
			values.remove("workplan_id");
		}
		int count = db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(progress.getLocal_id())});
		// Images are replaced only when the new list has entries. For example, a progress with two
		// images clears the old mappings and saves both, while a null or empty list leaves the
		// stored images untouched.
		if (progress.getImgData() != null && !progress.getImgData().isEmpty()) {
			db.delete("workPlanProgressimage_table", "workPlanProgressLocalID = ?",
					new String[]{String.valueOf(progress.getLocal_id())});
			saveImages(db, progress);
		}
		return count;
	}

	/**
	 * 共享的数据库连接由 ChatDatabaseHelper 管理，这里不关闭连接
	 */
	public void close() {
	}

	private List<WorkProgress> query(String selection, String[] args) {
		List<WorkProgress> list = new ArrayList<WorkProgress>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// A null projection reads every column, which readProgress needs because it looks each one
		// up by name.
		Cursor cursor = db.query(TABLE, null, selection, args, null, null, "_id ASC");
		try {
			while (cursor.moveToNext()) {
				WorkProgress progress = readProgress(cursor);
				// Each row triggers one extra image query.
				progress.setImgData(queryImages(db, progress.getLocal_id()));
				list.add(progress);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Shared column mapping for insert and update; it omits file_local_path, down_id, down_size
	 * and downState.
	 */
	private ContentValues toValues(WorkProgress progress) {
		ContentValues values = new ContentValues();
		values.put("id", progress.getId());
		values.put("content", progress.getContent());
		values.put("msid", progress.getMsid());
		values.put("fujian", progress.getFujian());
		values.put("createTime", progress.getCreateTime());
		values.put("ly", progress.getLy());
		values.put("fjmc", progress.getFjmc());
		values.put("_state", progress.getState());
		values.put("workplan_id", progress.getWorkPlanid());
		values.put("imgCount", progress.getImgCount());
		return values;
	}

	private WorkProgress readProgress(Cursor cursor) {
		WorkProgress progress = new WorkProgress();
		progress.setLocal_id(cursor.getLong(cursor.getColumnIndex("_id")));
		progress.setId(cursor.getString(cursor.getColumnIndex("id")));
		progress.setContent(cursor.getString(cursor.getColumnIndex("content")));
		progress.setMsid(cursor.getString(cursor.getColumnIndex("msid")));
		progress.setFujian(cursor.getString(cursor.getColumnIndex("fujian")));
		progress.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
		progress.setLy(cursor.getInt(cursor.getColumnIndex("ly")));
		progress.setFjmc(cursor.getString(cursor.getColumnIndex("fjmc")));
		progress.setFile_loacl_path(cursor.getString(cursor.getColumnIndex("file_local_path")));
		progress.setState(cursor.getInt(cursor.getColumnIndex("_state")));
		progress.setWorkPlanid(cursor.getString(cursor.getColumnIndex("workplan_id")));
		progress.setDown_id(cursor.getLong(cursor.getColumnIndex("down_id")));
		progress.setDown_size(cursor.getInt(cursor.getColumnIndex("down_size")));
		progress.setImgCount(cursor.getInt(cursor.getColumnIndex("imgCount")));
		progress.setDownState(cursor.getInt(cursor.getColumnIndex("downState")));
		return progress;
	}

	private void saveImages(SQLiteDatabase db, WorkProgress progress) {
		// Links the images to the progress's local id, so callers must set that id first.
		PlanImages.save(db, progress.getImgData(), "workPlanProgressimage_table", "workPlanProgressLocalID", progress.getLocal_id());
	}

	private List<WorkPlanProgressImgVo> queryImages(SQLiteDatabase db, long localId) {
		// The factory creates each image object as a WorkPlanProgressImgVo.
		return PlanImages.query(db, "workPlanProgressimage_table", "workPlanProgressLocalID", localId, new PlanImages.Factory<WorkPlanProgressImgVo>() {
			@Override
			public WorkPlanProgressImgVo create() {
				return new WorkPlanProgressImgVo();
			}
		});
	}
}
