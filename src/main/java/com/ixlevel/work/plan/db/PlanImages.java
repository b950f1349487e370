/*
 * Stores and loads images for both plans and progress entries. Each image is a row in image_table,
 * and a link table named by the caller maps that row's id to the owner's local id. The caller also
 * names the link column and supplies a factory for the ImageVo subclass to build, so one query
 * serves both kinds of owner.
 */
package com.ixlevel.work.plan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.domain.ImageVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划和进度共用的图片存取：图片放在 image_table，关联表把图片对应到计划或进度的本地编号。
 */
final class PlanImages {

	interface Factory<T extends ImageVo> {
		T create();
	}

	private PlanImages() {
	}

	/**
	 * A null or empty list inserts nothing; each image adds one image_table row and one link row.
	 */
	static void save(SQLiteDatabase db, List<? extends ImageVo> images, String linkTable, String linkColumn, long localId) {
		if (images == null) {
			return;
		}
		for (ImageVo vo : images) {
			ContentValues values = new ContentValues();
			values.put("slt", vo.getSlt());
			values.put("servicePath", vo.getImgPath());
			values.put("pid", vo.getPid());
			values.put("localPath", vo.getLocalPath());
			// The new row id becomes the link's imgID, and the same ContentValues is cleared and
			// reused for the link row.
			long imgId = db.insert("image_table", null, values);
			values.clear();
			values.put("imgID", imgId);
			values.put(linkColumn, localId);
			db.insert(linkTable, null, values);
		}
	}

	static <T extends ImageVo> ArrayList<T> query(SQLiteDatabase db, String linkTable, String linkColumn, long localId,
			Factory<T> factory) {
		ArrayList<T> images = new ArrayList<T>();
		// Table and column names cannot be bound as parameters, so they are concatenated in; only
		// the local id is bound.
		Cursor cursor = db.rawQuery("select i._id, i.slt, i.servicePath, i.pid, i.localPath from image_table i, "
				+ linkTable + " m where m.imgID = i._id and m." + linkColumn + " = ?",
				new String[]{String.valueOf(localId)});
		try {
			while (cursor.moveToNext()) {
				// Columns are read by their position in the select list: 0 _id, 1 slt, 2
				// servicePath into imgPath, 3 pid, 4 localPath.
				T vo = factory.create();
				vo.setImageId(cursor.getLong(0));
				vo.setSlt(cursor.getString(1));
				vo.setImgPath(cursor.getString(2));
				vo.setPid(cursor.getString(3));
				vo.setLocalPath(cursor.getString(4));
				images.add(vo);
			}
		} finally {
			cursor.close();
		}
		return images;
	}
}
