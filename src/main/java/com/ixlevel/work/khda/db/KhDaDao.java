/*
 * Caches customer records in khda_table through the shared ChatDatabaseHelper database. saveAll
 * clears the table and inserts the given list in one transaction. findAll reads every row back as
 * KhDaVo objects sorted by _id. updateById changes chosen columns of the rows with a given khdaid.
 * Each method returns without touching the table when the database is not open.
 */
package com.ixlevel.work.khda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlevel.chat.db.ChatDatabaseHelper;
import com.ixlevel.work.khda.domain.KhDaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版客户档案缓存（khda_table，以 khdaid 标识客户）
 */
public class KhDaDao {

	private ChatDatabaseHelper dbHelper;

	public KhDaDao(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	/**
	 * 以给出的客户档案替换缓存
	 */
	public synchronized void saveAll(List<KhDaVo> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// When the database is not open the save is skipped and the previous cache stays as it
		// was.
		if (!db.isOpen()) {
			return;
		}
		// The delete and every insert share one transaction: if any step throws, endTransaction
		// runs without setTransactionSuccessful and rolls back, so the old rows remain instead of
		// a half-written table.
		db.beginTransaction();
		try {
			// Deleting all rows first makes this a full replace; a null or empty list leaves the
			// table empty.
			db.delete("khda_table", null, null);
			if (list != null) {
				for (KhDaVo vo : list) {
					ContentValues values = new ContentValues();
					values.put("khdaid", vo.getKhdaid());
					values.put("gsmc", vo.getGsmc());
					values.put("khlxid", vo.getKhlxid());
					values.put("lxr", vo.getLxr());
					values.put("lxrsr", vo.getLxrsr());
					values.put("contactJob", vo.getContactJob());
					values.put("dh", vo.getDh());
					values.put("sj", vo.getSj());
					values.put("cz", vo.getCz());
					values.put("email", vo.getEmail());
					values.put("qq", vo.getQq());
					values.put("address", vo.getAddress());
					values.put("provinceCode", vo.getProvinceCode());
					values.put("cityCode", vo.getCityCode());
					values.put("slaveDistrict", vo.getSlaveDistrict());
					values.put("bz", vo.getBz());
					values.put("hzzt", vo.getHzzt());
					values.put("msid", vo.getMsid());
					values.put("groupusername", vo.getGroupusername());
					values.put("latitude", vo.getLatitude());
					values.put("longitude", vo.getLongitude());
					// insert reports a failed row by returning -1 rather than throwing, so that
					// row is left out while the others still commit.
					db.insert("khda_table", null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 全部缓存的客户档案；没有时为空列表
	 */
	public List<KhDaVo> findAll() {
		List<KhDaVo> list = new ArrayList<KhDaVo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return list;
		}
		// Rows are sorted by _id rather than left in whatever order SQLite returns.
		Cursor cs = db.query("khda_table", null, null, null, null, null, "_id");
		try {
			while (cs.moveToNext()) {
				KhDaVo vo = new KhDaVo();
				// Columns are found by name, so their order in the table does not matter, but each
				// named column must exist in khda_table.
				vo.setKhdaid(cs.getString(cs.getColumnIndex("khdaid")));
				vo.setGsmc(cs.getString(cs.getColumnIndex("gsmc")));
				vo.setKhlxid(cs.getString(cs.getColumnIndex("khlxid")));
				vo.setLxr(cs.getString(cs.getColumnIndex("lxr")));
				vo.setLxrsr(cs.getString(cs.getColumnIndex("lxrsr")));
				vo.setContactJob(cs.getString(cs.getColumnIndex("contactJob")));
				vo.setDh(cs.getString(cs.getColumnIndex("dh")));
				vo.setSj(cs.getString(cs.getColumnIndex("sj")));
				vo.setCz(cs.getString(cs.getColumnIndex("cz")));
				vo.setEmail(cs.getString(cs.getColumnIndex("email")));
				vo.setQq(cs.getString(cs.getColumnIndex("qq")));
				vo.setAddress(cs.getString(cs.getColumnIndex("address")));
				vo.setProvinceCode(cs.getString(cs.getColumnIndex("provinceCode")));
				vo.setCityCode(cs.getString(cs.getColumnIndex("cityCode")));
				vo.setSlaveDistrict(cs.getString(cs.getColumnIndex("slaveDistrict")));
				vo.setBz(cs.getString(cs.getColumnIndex("bz")));
				vo.setHzzt(cs.getString(cs.getColumnIndex("hzzt")));
				vo.setMsid(cs.getString(cs.getColumnIndex("msid")));
				vo.setGroupusername(cs.getString(cs.getColumnIndex("groupusername")));
				vo.setLatitude(cs.getDouble(cs.getColumnIndex("latitude")));
				vo.setLongitude(cs.getDouble(cs.getColumnIndex("longitude")));
				list.add(vo);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			cs.close();
		}
		return list;
	}

	public List<KhDaVo> queryAll() {
		return findAll();
	}

	/**
	 * 按客户档案 id 更新，values 的键为 khda_table 的列名；返回更新的行数
	 */
	public int updateById(String khdaid, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return 0;
		}
		// The id is bound as a selection argument, not concatenated into the SQL, so its
		// characters are matched literally; the result is 0 when no row has that khdaid.
		return db.update("khda_table", values, "khdaid = ?", new String[]{khdaid});
	}
}
