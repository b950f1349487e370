/*
 * Reads and writes work plans in the workPlan table of the shared ChatDatabaseHelper database.
 * Each plan's images are stored through PlanImages, using the workPlanimage_table link keyed by
 * workPlanLocalID. Rows carry two ids: _id is the local id and id is the server id. insertAll
 * matches a server list by server id, and save then chooses between update and insert by local id.
 * toValues leaves out _id and the download columns, so within this class those columns change only
 * through the ContentValues update methods and a server refresh keeps local download progress.
 */
package com.ixlevel.work.plan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.db.ChatDatabaseHelper;
import com.ixlevel.work.plan.domain.WorkPlanImgVo;
import com.ixlevel.work.plan.domain.WorkPlanVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作计划表 workPlan，图片放在 image_table，通过 workPlanimage_table 对应到计划的本地编号。
 */
public class WorkPlanDao {
	private static final String TABLE = "workPlan";

	private ChatDatabaseHelper dbHelper;

	public WorkPlanDao(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	/**
	 * 根据服务器编号查找计划
	 */
	public WorkPlanVo findById(String id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only the first match is used, and its images are loaded by that row's local id.
		Cursor cursor = db.query(TABLE, null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				WorkPlanVo plan = readPlan(cursor);
				plan.setImgData(queryImages(db, plan.getLocal_id()));
				return plan;
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * 根据服务器编号更新
	 */
	public int update(String id, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the number of rows changed, which is 0 when no row has that server id.
		return db.update(TABLE, values, "id = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * 根据本地编号更新
	 */
	public int update(long localId, ContentValues values) {
		return updateValues(localId, values);
	}

	/**
	 * 根据本地编号更新
	 */
	public int updateValues(long localId, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(localId)});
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
		// The link rows are deleted before the plan row.
		db.delete("workPlanimage_table", "workPlanLocalID = ?", new String[]{String.valueOf(localId)});
		return db.delete(TABLE, "_id = ?", new String[]{String.valueOf(localId)});
	}

	/**
	 * 保存服务器返回的计划：本地编号对应的记录存在就更新，否则新增
	 */
	public long save(WorkPlanVo plan) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A local id of -1, which insertAll gives new plans, matches no row unless some row has
		// _id -1, so such a plan is inserted.
		Cursor cursor = db.query(TABLE, new String[]{"_id"}, "_id = ?",
				new String[]{String.valueOf(plan.getLocal_id())}, null, null, null);
		boolean exists;
		try {
			exists = cursor.moveToFirst();
		} finally {
			cursor.close();
		}
		if (exists) {
			updateByLocalId(plan);
			return plan.getLocal_id();
		}
		long localId = db.insert(TABLE, null, toValues(plan));
		// The new local id is set on the plan before saveImages, which links the images to it.
		plan.setLocal_id(localId);
		saveImages(db, plan);
		return localId;
	}

	/**
	 * 用服务器返回的计划更新本地编号对应的记录
	 */
	public int updateByLocalId(WorkPlanVo plan) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update(TABLE, toValues(plan), "_id = ?",
				new String[]{String.valueOf(plan.getLocal_id())});
		// A null or empty image list leaves the stored links as they are; a non-empty one replaces
		// them with new rows.
		if (plan.getImgData() != null && !plan.getImgData().isEmpty()) {
			db.delete("workPlanimage_table", "workPlanLocalID = ?",
					new String[]{String.valueOf(plan.getLocal_id())});
			saveImages(db, plan);
		}
		return count;
	}

	/**
	 * 保存服务器返回的计划列表：服务器编号已存在的更新（保留本地的下载状态），不存在的新增
	 */
	public void insertAll(List<WorkPlanVo> plans) {
		for (WorkPlanVo plan : plans) {
			WorkPlanVo old = findById(plan.getId());
			// Example: a server plan whose id is stored under local id 7 is saved with local id 7
			// and updated, while an unknown id gets -1 and is inserted.
			plan.setLocal_id(old == null ? -1 : old.getLocal_id());
			save(plan);
		}
	}

	/**
	 * 某人的计划，未完成的在前，新的在前
	 */
	public List<WorkPlanVo> queryByMsid(String msid) {
		List<WorkPlanVo> list = new ArrayList<WorkPlanVo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// isFinished 0 sorts before 1, so unfinished plans come first; within each group, larger
		// createTime values come first.
		Cursor cursor = db.query(TABLE, null, "msid = ?", new String[]{msid}, null, null,
				"isFinished ASC, createTime DESC");
		try {
			while (cursor.moveToNext()) {
				WorkPlanVo plan = readPlan(cursor);
				plan.setImgData(queryImages(db, plan.getLocal_id()));
				list.add(plan);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 共享的数据库连接由 ChatDatabaseHelper 管理，这里不关闭连接
	 */
	public void close() {
	}

	/**
	 * With no _id, an update never moves a row's local id; with no download columns, those keep
	 * their stored values.
	 */
	private ContentValues toValues(WorkPlanVo plan) {
		ContentValues values = new ContentValues();
		values.put("id", plan.getId());
		values.put("taskId", plan.getTaskId());
		values.put("content", plan.getContent());
		values.put("msid", plan.getMsid());
		values.put("createTime", plan.getCreateTime());
		values.put("urgentDegree", plan.getUrgentDegree());
		values.put("isFinished", plan.getIsFinished());
		values.put("realFinishTime", plan.getRealFinishTime());
		values.put("isTask", plan.getIsTask());
		values.put("remindTime", plan.getRemindTime());
		values.put("ly", plan.getLy());
		values.put("lrsj", plan.getLrsj());
		values.put("imgCount", plan.getImgCount());
		values.put("fujian", plan.getFujian());
		values.put("fjmc", plan.getFjmc());
		values.put("_state", plan.getState());
		return values;
	}

	private WorkPlanVo readPlan(Cursor cursor) {
		WorkPlanVo plan = new WorkPlanVo();
		// Columns are looked up by name, so their order in the table does not matter.
		plan.setLocal_id(cursor.getLong(cursor.getColumnIndex("_id")));
		plan.setId(cursor.getString(cursor.getColumnIndex("id")));
		plan.setTaskId(cursor.getLong(cursor.getColumnIndex("taskId")));
		plan.setContent(cursor.getString(cursor.getColumnIndex("content")));
		plan.setMsid(cursor.getString(cursor.getColumnIndex("msid")));
		plan.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
		plan.setUrgentDegree(cursor.getInt(cursor.getColumnIndex("urgentDegree")));
		plan.setIsFinished(cursor.getInt(cursor.getColumnIndex("isFinished")));
		plan.setRealFinishTime(cursor.getString(cursor.getColumnIndex("realFinishTime")));
		plan.setIsTask(cursor.getInt(cursor.getColumnIndex("isTask")));
		plan.setRemindTime(cursor.getString(cursor.getColumnIndex("remindTime")));
		plan.setLy(cursor.getInt(cursor.getColumnIndex("ly")));
		plan.setLrsj(cursor.getString(cursor.getColumnIndex("lrsj")));
		plan.setImgCount(cursor.getInt(cursor.getColumnIndex("imgCount")));
		plan.setFujian(cursor.getString(cursor.getColumnIndex("fujian")));
		plan.setFjmc(cursor.getString(cursor.getColumnIndex("fjmc")));
		// The download columns are read here but are never written by toValues.
		plan.setDown_id(cursor.getLong(cursor.getColumnIndex("down_id")));
		plan.setDownState(cursor.getInt(cursor.getColumnIndex("downState")));
		plan.setDown_size(cursor.getInt(cursor.getColumnIndex("down_size")));
		plan.setFile_local_path(cursor.getString(cursor.getColumnIndex("file_local_path")));
		plan.setState(cursor.getInt(cursor.getColumnIndex("_state")));
		return plan;
	}

	private void saveImages(SQLiteDatabase db, WorkPlanVo plan) {
		PlanImages.save(db, plan.getImgData(), "workPlanimage_table", "workPlanLocalID", plan.getLocal_id());
	}

	private ArrayList<WorkPlanImgVo> queryImages(SQLiteDatabase db, long localId) {
		// The factory makes the shared query return WorkPlanImgVo objects.
		return PlanImages.query(db, "workPlanimage_table", "workPlanLocalID", localId, new PlanImages.Factory<WorkPlanImgVo>() {
			@Override
			public WorkPlanImgVo create() {
				return new WorkPlanImgVo();
			}
		});
	}
}
