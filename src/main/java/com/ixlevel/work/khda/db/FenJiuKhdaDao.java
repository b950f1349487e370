/*
 * Keeps a local cache of customer records in the SQLite table "fenjiu_khda_table", reached through
 * the shared ChatDatabaseHelper. One lazily built instance holds the helper and a single Gson.
 * Writing flattens each FenJiuKhdaVo into ContentValues, turning its nested lists into JSON text
 * columns. Reading rebuilds the object column by column and parses that JSON back with TypeToken
 * types that must match what was written. insertAll replaces the whole table, queryAll and
 * queryByName read it back, and updateById and deleteAll change rows in place.
 */
package com.ixlevel.work.khda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.chat.db.ChatDatabaseHelper;
import com.ixlevel.work.khda.domain.FenJiuKhdaVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案缓存数据操作类
 */
public class FenJiuKhdaDao implements BaseColumns {
    /**
     * Declared volatile so the double-checked lock in getInstance never hands another thread a
     * partly built DAO.
     */
    private static volatile FenJiuKhdaDao instance;
    /**
     * Every method gets its readable or writable database from this helper, so this table shares
     * that helper's database.
     */
    private ChatDatabaseHelper dbHelper;
    /**
     * One Gson serves every JSON column in both directions, so a list type written by insert must
     * be read back with the same element type.
     */
    private Gson gson;

    /**
     * Only the context passed on the first call is used; later calls return the existing instance
     * and ignore their argument, until clearInstance resets it.
     */
    public static FenJiuKhdaDao getInstance(Context context) {
        if (instance == null) {
            synchronized (FenJiuKhdaDao.class) {
                if (instance == null) {
                    instance = new FenJiuKhdaDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private FenJiuKhdaDao(Context context) {
        dbHelper = ChatDatabaseHelper.getInstance(context);
        gson = new Gson();
    }

    /**
     * 插入一条客户档案数据
     */
    public synchronized long insert(FenJiuKhdaVo vo) {
        // Returns 0 when the database is not open; otherwise it returns what SQLiteDatabase.insert
        // gives, which is the new row id, or -1 if the insert failed. The method is synchronized
        // on the DAO, the same lock insertAll holds.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return 0;
        }

        ContentValues cv = new ContentValues();
        // These column keys are the exact names queryAll and queryByName read back; a key renamed
        // on only one side leaves that field unset or unreadable.
        cv.put("id", vo.getId());
        cv.put("name", vo.getName());// 主要字段  ：客户名称
        cv.put("type", vo.getType());// 主要字段  ：客户性质
        cv.put("phone", vo.getPhone());
        cv.put("moble_phone", vo.getMoble_phone());
        cv.put("address", vo.getAddress());// 主要字段  : 地址
        cv.put("longitude", vo.getLongitude());
        cv.put("latitude", vo.getLatitude());
        cv.put("remark", vo.getRemark());
        cv.put("provinceCode", vo.getProvinceCode());
        cv.put("cityCode", vo.getCityCode());
        cv.put("slaveDistrict", vo.getSlaveDistrict());
        cv.put("sourceId", vo.getSourceId());
        cv.put("sourceName", vo.getSourceName());
        cv.put("lrsj", vo.getLrsj());
        // 联系人
        cv.put("contact", vo.getContact());

        // 照片1
        cv.put("photo", vo.getP1());
        // 缩略图1
        cv.put("slt_photo", vo.getSlt1());

        // 最后拜访时间
        cv.put("last_bf_time", vo.getLastBfsj());

        // 以下存储各个 JSON 对象列表
        {
            // Gson writes a null list as the text "null", and the readers' fromJson calls turn
            // that back into null, so empty fields survive the round trip.
            String json = gson.toJson(vo.getClcpData());
            cv.put("clcp_data", json);
            json = gson.toJson(vo.getZxcpData());
            cv.put("zxcp_data", json);
        }

        {
            String json = gson.toJson(vo.getJpclcpData());
            cv.put("jpclcp_data", json);
            json = gson.toJson(vo.getJpzxcpData());
            cv.put("jpzxcp_data", json);
        }

        cv.put("wphwly", vo.getWphwly());
        cv.put("wpjtly", vo.getWpjtly());
        //合作状态
        cv.put("hzzt", vo.getCooperativeState());
        //我品大件促销品
        cv.put("wo_pin_da_jian_cu_xiao_pin_json", gson.toJson(vo.getJsonCxptr()));
        //我品返利json
        cv.put("wo_pin_fan_li_json", gson.toJson(vo.getJsonProductFanLi()));
        //我品年销量
        cv.put("wo_pin_nian_xiao_liang_json", gson.toJson(vo.getJsonYearSalesVolume()));
        //竞品大件促销品
        cv.put("jing_pin_da_jian_cu_xiao_pin_json", gson.toJson(vo.getJsonJzfCxptr()));
        //竞品返利json
        cv.put("jing_pin_fan_li_json", gson.toJson(vo.getJsonJingPinFanLi()));
        //竞品年销量
        cv.put("jing_pin_nian_xiao_liang_json", gson.toJson(vo.getJsonJingPinYearSalesVolume()));
        // 客户分享状态
        cv.put("share_state", vo.getFxzt());
        // 分享人登录帐户列表
        cv.put("share_user_ids", gson.toJson(vo.getFxrLogins()));
        //最后更新时间
        cv.put("last_update_time", vo.getLastUpdateTime());

        // No conflict algorithm is passed, so a row rejected by a table constraint yields -1
        // rather than replacing the existing row.
        return db.insert("fenjiu_khda_table", null, cv);
    }

    /**
     * 批量插入客户档案缓存数据
     */
    public void insertAll(List<FenJiuKhdaVo> list) {
        // Locks the same monitor as insert, so no other insert or insertAll can run between the
        // delete and the re-inserts. queryAll, queryByName, updateById and deleteAll do not take
        // this lock.
        synchronized (this) {
            // The table is emptied first so it ends up holding exactly the given list. For
            // example, 5 cached rows plus a list of 3 leaves 3 rows, and a null list leaves the
            // table empty.
            deleteAll();// 先删除全部记录
            if (list != null) {
                for (FenJiuKhdaVo vo : list) {
                    // The row id each insert returns is dropped, so a row that fails to insert
                    // goes unreported and is simply missing from the cache.
                    insert(vo);
                }
            }
        }
    }

    /**
     * 查询全部客户档案数据
     */
    public List<FenJiuKhdaVo> queryAll() {
        // Created up front so callers get an empty list rather than null when the database is not
        // open or the table has no rows.
        List<FenJiuKhdaVo> list = new ArrayList<FenJiuKhdaVo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return list;
        }

        // Reads every column of every row, with no selection or ordering, so the list comes back
        // in whatever order SQLite returns the rows.
        Cursor cs = db.query("fenjiu_khda_table", null, null, null, null, null, null);
        // These locals are reused on each pass of the loop, but every row gets a new FenJiuKhdaVo,
        // so values from one row never carry over to the next.
        String name, type, phone, moble_phone, address, remark, contact, sourceId, sourceName, lrsj,
                clcpJsonData, zxcpJsonData,
                jpclcpJsonData, jpzxcpJsonData, lastBfTime, photo, slt_photo, wphwly, wpjtly, hzzt;
        double longitude, latitude;
        int provinceCode, cityCode, slaveDistrict;

        int shareState;
        String shareUserIdsJson;
        ArrayList<String> shareUserIds;

        // The null check lets a null cursor fall through to an empty list instead of throwing.
        while (cs != null && cs.moveToNext()) {
            FenJiuKhdaVo vo = new FenJiuKhdaVo();

            vo.setId(cs.getString(cs.getColumnIndex("id")));
            name = cs.getString(cs.getColumnIndex("name"));
            type = cs.getString(cs.getColumnIndex("type"));
            phone = cs.getString(cs.getColumnIndex("phone"));
            moble_phone = cs.getString(cs.getColumnIndex("moble_phone"));
            address = cs.getString(cs.getColumnIndex("address"));

            longitude = cs.getDouble(cs.getColumnIndex("longitude"));
            latitude = cs.getDouble(cs.getColumnIndex("latitude"));
            remark = cs.getString(cs.getColumnIndex("remark"));

            provinceCode = cs.getInt(cs.getColumnIndex("provinceCode"));
            cityCode = cs.getInt(cs.getColumnIndex("cityCode"));
            slaveDistrict = cs.getInt(cs.getColumnIndex("slaveDistrict"));

            sourceId = cs.getString(cs.getColumnIndex("sourceId"));
            sourceName = cs.getString(cs.getColumnIndex("sourceName"));

            lrsj = cs.getString(cs.getColumnIndex("lrsj"));
            clcpJsonData = cs.getString(cs.getColumnIndex("clcp_data"));
            zxcpJsonData = cs.getString(cs.getColumnIndex("zxcp_data"));

            jpclcpJsonData = cs.getString(cs.getColumnIndex("jpclcp_data"));
            jpzxcpJsonData = cs.getString(cs.getColumnIndex("jpzxcp_data"));

            contact = cs.getString(cs.getColumnIndex("contact"));

            // 最后拜访时间
            lastBfTime = cs.getString(cs.getColumnIndex("last_bf_time"));

            // 缩略图
            slt_photo = cs.getString(cs.getColumnIndex("slt_photo"));
            photo = cs.getString(cs.getColumnIndex("photo"));

            wphwly = cs.getString(cs.getColumnIndex("wphwly"));
            wpjtly = cs.getString(cs.getColumnIndex("wpjtly"));
            hzzt = cs.getString(cs.getColumnIndex("hzzt"));

            //我品大件促销品
            String wpdajiancuxiaopin = cs.getString(cs.getColumnIndex("wo_pin_da_jian_cu_xiao_pin_json"));
            // An empty column is not parsed, so the field keeps whatever FenJiuKhdaVo holds by
            // default. The text "null" passes this check, and Gson then returns null.
            if (!TextUtils.isEmpty(wpdajiancuxiaopin)) {
                vo.setJsonCxptr(gson.fromJson(wpdajiancuxiaopin,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            //我品返利
            String wpFanLi = cs.getString(cs.getColumnIndex("wo_pin_fan_li_json"));
            if (!TextUtils.isEmpty(wpFanLi)) {
                vo.setJsonProductFanLi(gson.fromJson(wpFanLi,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            //我品年销量
            String wpNianXiaoLiang = cs.getString(cs.getColumnIndex("wo_pin_nian_xiao_liang_json"));
            if (!TextUtils.isEmpty(wpNianXiaoLiang)) {
                vo.setJsonYearSalesVolume(gson.fromJson(wpNianXiaoLiang,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }
            //竞品大件促销品
            String jpdajiancuxiaopin = cs.getString(cs.getColumnIndex("jing_pin_da_jian_cu_xiao_pin_json"));
            if (!TextUtils.isEmpty(jpdajiancuxiaopin)) {
                vo.setJsonJzfCxptr(gson.fromJson(jpdajiancuxiaopin,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            //竞品返利
            String jpFanLi = cs.getString(cs.getColumnIndex("jing_pin_fan_li_json"));
            if (!TextUtils.isEmpty(jpFanLi)) {
                vo.setJsonJingPinFanLi(gson.fromJson(jpFanLi,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            //竞品年销量
            String jpNianXiaoLiang = cs.getString(cs.getColumnIndex("jing_pin_nian_xiao_liang_json"));
            if (!TextUtils.isEmpty(jpNianXiaoLiang)) {
                vo.setJsonJingPinYearSalesVolume(gson.fromJson(jpNianXiaoLiang,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            // Stored and returned as raw text, with no parsing or formatting.
            String lastUpdateTime = cs.getString(cs.getColumnIndex("last_update_time"));
            vo.setLastUpdateTime(lastUpdateTime);

            // 读取分享状态
            shareState = cs.getInt(cs.getColumnIndex("share_state"));
            shareUserIdsJson = cs.getString(cs.getColumnIndex("share_user_ids"));
            // Unlike the ProductData columns, this one is parsed without an emptiness check. A row
            // written by insert from a null list holds "null", which parses back to null.
            shareUserIds = gson.fromJson(shareUserIdsJson, new TypeToken<ArrayList<String>>() {
            }.getType());

            vo.setFxzt(shareState);
            vo.setFxrLogins(shareUserIds);

            vo.setCooperativeState(hzzt);
            vo.setWphwly(wphwly);
            vo.setWpjtly(wpjtly);

            vo.setP1(photo);
            vo.setSlt1(slt_photo);

            vo.setLastBfsj(lastBfTime);

            vo.setContact(contact);

            vo.setName(name);
            vo.setType(type);
            vo.setPhone(phone);
            vo.setMoble_phone(moble_phone);
            vo.setAddress(address);

            vo.setLongitude(longitude);
            vo.setLatitude(latitude);

            vo.setRemark(remark);

            vo.setProvinceCode(provinceCode);
            vo.setSlaveDistrict(slaveDistrict);
            vo.setCityCode(cityCode);

            vo.setSourceId(sourceId);
            vo.setSourceName(sourceName);
            vo.setLrsj(lrsj);

            // The own-product lists use FenJiuKhdaVo.ProID and the competitor lists use
            // FenJiuKhdaVo.ProJPID, matching the lists insert serialized into these four columns.
            vo.setClcpData(gson.fromJson(clcpJsonData, new TypeToken<List<FenJiuKhdaVo.ProID>>() {
            }.getType()));
            vo.setZxcpData(gson.fromJson(zxcpJsonData, new TypeToken<List<FenJiuKhdaVo.ProID>>() {
            }.getType()));

            vo.setJpclcpData(gson.fromJson(jpclcpJsonData, new TypeToken<List<FenJiuKhdaVo.ProJPID>>() {
            }.getType()));
            vo.setJpzxcpData(gson.fromJson(jpzxcpJsonData, new TypeToken<List<FenJiuKhdaVo.ProJPID>>() {
            }.getType()));

            list.add(vo);
        }

        // The cursor is closed only after the loop has consumed every row.
        if (cs != null) {
            cs.close();
        }
        return list;
    }

    /**
     * 根据客户的 name 检索客户数据
     */
    public FenJiuKhdaVo queryByName(String name) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }

        // The name is passed as a bound argument rather than joined into the SQL, so quotes in a
        // customer name do not break the query.
        String selection = "name = ? ";
        String[] selectionArgs = new String[]{name};
        Cursor cs = db.query("fenjiu_khda_table", null, selection, selectionArgs, null, null, null);
        // Only the first matching row is used. If several cached customers share a name, the
        // others are ignored, and which one comes first depends on SQLite's row order.
        if (cs != null && cs.moveToFirst()) {
            FenJiuKhdaVo vo = new FenJiuKhdaVo();

            // The name comes from the argument, not from the row; the two are equal because the
            // query matched on it.
            vo.setName(name);

            String type, phone, moble_phone, address, remark, contact, sourceId, sourceName, lrsj, clcp,
                    zxcp, jpclcp, jpzxcp, hzzt, lastBfTime,
                    photo, slt_photo, wphwly, wpjtly;
            double longitude, latitude;
            int provinceCode, cityCode, slaveDistrict;

            // From here on the mapping mirrors queryAll's per-row mapping, so a column added to
            // insert has to be read in both methods.
            vo.setId(cs.getString(cs.getColumnIndex("id")));
            type = cs.getString(cs.getColumnIndex("type"));
            phone = cs.getString(cs.getColumnIndex("phone"));
            moble_phone = cs.getString(cs.getColumnIndex("moble_phone"));
            address = cs.getString(cs.getColumnIndex("address"));

            longitude = cs.getDouble(cs.getColumnIndex("longitude"));
            latitude = cs.getDouble(cs.getColumnIndex("latitude"));

            remark = cs.getString(cs.getColumnIndex("remark"));

            provinceCode = cs.getInt(cs.getColumnIndex("provinceCode"));
            cityCode = cs.getInt(cs.getColumnIndex("cityCode"));
            slaveDistrict = cs.getInt(cs.getColumnIndex("slaveDistrict"));

            sourceId = cs.getString(cs.getColumnIndex("sourceId"));
            sourceName = cs.getString(cs.getColumnIndex("sourceName"));

            lrsj = cs.getString(cs.getColumnIndex("lrsj"));

            clcp = cs.getString(cs.getColumnIndex("clcp_data"));
            zxcp = cs.getString(cs.getColumnIndex("zxcp_data"));
            jpclcp = cs.getString(cs.getColumnIndex("jpclcp_data"));
            jpzxcp = cs.getString(cs.getColumnIndex("jpzxcp_data"));

            contact = cs.getString(cs.getColumnIndex("contact"));

            // 最后拜访时间
            lastBfTime = cs.getString(cs.getColumnIndex("last_bf_time"));

            // 缩略图
            slt_photo = cs.getString(cs.getColumnIndex("slt_photo"));
            photo = cs.getString(cs.getColumnIndex("photo"));

            wphwly = cs.getString(cs.getColumnIndex("wphwly"));
            wpjtly = cs.getString(cs.getColumnIndex("wpjtly"));
            hzzt = cs.getString(cs.getColumnIndex("hzzt"));
            //我品大件促销品
            String wpdajiancuxiaopin = cs.getString(cs.getColumnIndex("wo_pin_da_jian_cu_xiao_pin_json"));
            // As in queryAll, empty columns are left unparsed and keep the object's default value.
            if (!TextUtils.isEmpty(wpdajiancuxiaopin)) {
                vo.setJsonCxptr(gson.fromJson(wpdajiancuxiaopin,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            //我品返利
            String wpFanLi = cs.getString(cs.getColumnIndex("wo_pin_fan_li_json"));
            if (!TextUtils.isEmpty(wpFanLi)) {
                vo.setJsonProductFanLi(gson.fromJson(wpFanLi,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            //我品年销量
            String wpNianXiaoLiang = cs.getString(cs.getColumnIndex("wo_pin_nian_xiao_liang_json"));
            if (!TextUtils.isEmpty(wpNianXiaoLiang)) {
                vo.setJsonYearSalesVolume(gson.fromJson(wpNianXiaoLiang,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }
            //竞品大件促销品
            String jpdajiancuxiaopin = cs.getString(cs.getColumnIndex("jing_pin_da_jian_cu_xiao_pin_json"));
            if (!TextUtils.isEmpty(jpdajiancuxiaopin)) {
                vo.setJsonJzfCxptr(gson.fromJson(jpdajiancuxiaopin,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            //竞品返利
            String jpFanLi = cs.getString(cs.getColumnIndex("jing_pin_fan_li_json"));
            if (!TextUtils.isEmpty(jpFanLi)) {
                vo.setJsonJingPinFanLi(gson.fromJson(jpFanLi,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            //竞品年销量
            String jpNianXiaoLiang = cs.getString(cs.getColumnIndex("jing_pin_nian_xiao_liang_json"));
            if (!TextUtils.isEmpty(jpNianXiaoLiang)) {
                vo.setJsonJingPinYearSalesVolume(gson.fromJson(jpNianXiaoLiang,
                        new TypeToken<List<FenJiuKhdaVo.ProductData>>() {
                        }.getType()));
            }

            String lastUpdateTime = cs.getString(cs.getColumnIndex("last_update_time"));
            vo.setLastUpdateTime(lastUpdateTime);

            // 读取分享状态
            int shareState = cs.getInt(cs.getColumnIndex("share_state"));
            String shareUserIdsJson = cs.getString(cs.getColumnIndex("share_user_ids"));
            // Like queryAll, this parses the login list without an emptiness check.
            ArrayList<String> shareUserIds = gson.fromJson(shareUserIdsJson,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());

            vo.setFxzt(shareState);
            vo.setFxrLogins(shareUserIds);

            vo.setCooperativeState(hzzt);
            vo.setWphwly(wphwly);
            vo.setWpjtly(wpjtly);

            vo.setP1(photo);
            vo.setSlt1(slt_photo);

            vo.setLastBfsj(lastBfTime);

            vo.setContact(contact);

            vo.setName(name);
            vo.setType(type);
            vo.setPhone(phone);
            vo.setMoble_phone(moble_phone);
            vo.setAddress(address);

            vo.setLongitude(longitude);
            vo.setLatitude(latitude);

            vo.setRemark(remark);

            vo.setProvinceCode(provinceCode);
            vo.setSlaveDistrict(slaveDistrict);
            vo.setCityCode(cityCode);

            vo.setSourceId(sourceId);
            vo.setSourceName(sourceName);
            vo.setLrsj(lrsj);

            // The element types must match those in queryAll and the lists insert serialized, or
            // the objects come back with the wrong fields filled.
            vo.setClcpData(gson.fromJson(clcp, new TypeToken<List<FenJiuKhdaVo.ProID>>() {
            }.getType()));
            vo.setZxcpData(gson.fromJson(zxcp, new TypeToken<List<FenJiuKhdaVo.ProID>>() {
            }.getType()));
            vo.setJpclcpData(gson.fromJson(jpclcp, new TypeToken<List<FenJiuKhdaVo.ProJPID>>() {
            }.getType()));
            vo.setJpzxcpData(gson.fromJson(jpzxcp, new TypeToken<List<FenJiuKhdaVo.ProJPID>>() {
            }.getType()));

            // The cursor is closed before the found record is returned, because the shared close
            // below is reached only when no row matched.
            cs.close();
            return vo;
        }

        // With no match, or a closed database, the method returns null, so callers must check for
        // null before using the result.
        if (cs != null) {
            cs.close();
        }
        return null;
    }

    /**
     * 通过客户的 id 来更新数据
     */
    public int updateById(String id, ContentValues cv) {
        // The keys in cv must be the column names insert uses. The method returns the number of
        // rows changed: 0 when the database is not open or when no row has this id.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return 0;
        }

        // Matches every row whose id column equals the string, so duplicate ids from repeated
        // inserts are all updated.
        return db.update("fenjiu_khda_table", cv, "id = ?", new String[]{id});
    }

    /**
     * 删除客户档案缓存的全部数据
     *
     * @see #insertAll(List)
     */
    public int deleteAll() {
        // Returns 0 when the database is not open, so a caller cannot tell a closed database from
        // an already empty table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return 0;
        }

        // A null where clause deletes every row, and the return value is the number of rows
        // removed.
        return db.delete("fenjiu_khda_table", null, null);
    }

    /**
     * Drops the cached instance so the next getInstance call builds a new DAO with a new Gson and
     * a fresh helper lookup. Objects already holding the old instance keep using it.
     */
    public void clearInstance() {
        // The field is assigned without the class lock that getInstance takes around construction.
        instance = null;
    }
}
