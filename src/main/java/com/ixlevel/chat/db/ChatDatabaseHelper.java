/*
 * Opens one SQLite database per logged-in user, with the file named after the login name, and
 * defines tables for contacts, invitation messages, customers, work plans, images, attendance,
 * cached list data, departments and location tracks. A single helper is built on the application
 * context and shared by the DAO classes, which call getWritableDatabase or getReadableDatabase on
 * it. SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the stored version is
 * below 11. releaseInstance closes the database and discards the helper, so the next getInstance
 * opens the file for whatever login name is current then.
 */
package com.ixlevel.chat.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlevel.base.BaseApplication;
import com.ixlevel.utils.LogUtils;
import com.xjh.location.utils.LocationDebugLog;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The file name is fixed when the helper is constructed, so this helper stays bound to that
	 * login name until releaseInstance clears the field.
	 */
	private static ChatDatabaseHelper instance;

	private ChatDatabaseHelper(Context context) {
		// Version 11 is compared with the version stored in the file: a new file goes to onCreate
		// and a lower stored version goes to onUpgrade, so raising this number is what triggers
		// onUpgrade.
		super(context, getDbName(), null, 11);

	}

	/**
	 * Synchronized so two concurrent first calls cannot build two helpers for one file. The
	 * application context is kept rather than the caller's context, and the argument is ignored
	 * once the instance exists.
	 */
	public static synchronized ChatDatabaseHelper getInstance(Context context) {

		if (instance == null) {
			instance = new ChatDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Static because it runs inside the super constructor call, before the instance exists. A null
	 * login name gives the file name "null.db" through string concatenation.
	 */
	private static String getDbName() {
		LocationDebugLog.log("数据库名称是：%s", BaseApplication.getInstance().getLoginName());
		return BaseApplication.getInstance().getLoginName() + ".db";
	}

	/**
	 * Runs only when the database file is new, and builds every table at the version-11 layout. IF
	 * NOT EXISTS makes each statement do nothing for a table that is already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// username is the primary key, so a second plain insert for the same username fails on the
		// constraint and adds no row.
		db.execSQL("CREATE TABLE IF NOT EXISTS uers (nick TEXT, createTime TEXT, dept TEXT, endServiceTime TEXT, head TEXT, serviceState TEXT, startServiceTime TEXT, groupUserName TEXT, login TEXT, phone TEXT, qq TEXT, systemRole TEXT, adds TEXT, email TEXT, telephone TEXT, name TEXT, update_time  INTEGER, dept_id  INTEGER, username TEXT PRIMARY KEY,job TEXT ); ");
		// The autoincrement id is the value that InviteMessageDao returns from insertMessage and
		// matches in updateMessage.
		db.execSQL("CREATE TABLE IF NOT EXISTS new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, unreadMsgCount INTEGER, time TEXT, groupinviter TEXT); ");
		/** 客户类型数据表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS khlx_table ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "service_id TEXT ," + "type TEXT, " + "groupUserName TEXT );");
		/** 客户数据表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS khda_table ( " + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "address TEXT, " + "bz TEXT, " + "cz TEXT, " + "dh TEXT, " + "email TEXT, "
				+ "groupusername TEXT, " + "gsmc TEXT, " + "hzzt TEXT ," + "khdaid TEXT ," + "khlxid TEXT ,"
				+ "latitude INTEGER ," + "longitude INTEGER ," + "lxr TEXT, " + "lxrsr TEXT, " + "msid TEXT, "
				+ "qq TEXT, " + "contactJob TEXT, " + "provinceCode TEXT, " + "cityCode TEXT, "
				+ "slaveDistrict TEXT, " + "sj TEXT " + ");");
		/** 工作计划表 */
		db.execSQL("CREATE TABLE IF NOT EXISTS workPlan (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id TEXT, " + "taskId INTEGER, " + "content TEXT, " + "msid TEXT, " + "createTime TEXT, "
				+ "urgentDegree INTEGER, " + "isFinished INTEGER, " + "realFinishTime TEXT, " + "isTask INTEGER, "
				+ "remindTime TEXT," + "ly INTEGER," + "lrsj TEXT, " + "imgCount INTEGER," + "fujian TEXT, "
				+ "fjmc TEXT, " + "down_id INTEGER," + "downState INTEGER," + "down_size INTEGER,"
				+ "file_local_path TEXT, " + "_state INTEGER " + "); ");
		/** 工作计划进度表 */
		db.execSQL("CREATE TABLE IF NOT EXISTS workPlanProgress (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "id INTEGER, " + "content TEXT," + "msid TEXT," + "fujian TEXT," + "createTime TEXT," + "ly INTEGER,"
				+ "fjmc TEXT," + "file_local_path TEXT, " + "_state INTEGER," + "workplan_id TEXT, "
				+ "down_id INTEGER," + "down_size INTEGER," + "imgCount INTEGER," + "downState INTEGER" + ");");
		/** 工作计划图片映射表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS " + "workPlanimage_table (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "imgID INTEGER , " + "workPlanLocalID INTEGER " + ");");
		/** 通用图片表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS image_table (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "slt TEXT, "
				+ "servicePath TEXT, " + "pid TEXT, " + "localPath TEXT " + "); ");
		/** 工作计划进度映射表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS workPlanProgressimage_table (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "imgID INTEGER , " + "workPlanProgressLocalID INTEGER " + ");");
		/** 考勤类型数据表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS kq_data (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "kqlx TEXT, "
				+ "data TEXT, " + "page INTEGER " + "); ");
		/** 消息提示表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS noteice_data (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type INTEGER, " + "data TEXT, " + "page INTEGER " + "); ");
		/** 数据库 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS database_data (" + "data TEXT, " + "page INTEGER " + "); ");
		/** 任务日报 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS gzrb_data (" + "data TEXT, " + "page INTEGER " + "); ");
		/** 信息采集 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS xxcj_data (" + "data TEXT, " + "page INTEGER " + "); ");
		/** 信息采集(根据id记录) */
		db.execSQL(" CREATE TABLE IF NOT EXISTS xxcj_info_data (" + "id TEXT, " + "data TEXT " + "); ");
		/** 拜访记录 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS khbf_data (" + "id TEXT, " + "data TEXT, " + "page INTEGER " + "); ");
		/** 客户签到/签退记录 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS khsb_data (" + "id TEXT, " + "data TEXT, " + "page INTEGER " + "); ");
		/** 销售订单 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS sale_data (" + "type INTEGER, " + "data TEXT, "
				+ "page INTEGER " + "); ");
		/** 个人申请 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS shenqing_data (" + "type INTEGER, " + "data TEXT, "
				+ "page INTEGER " + "); ");
		/** 待我审批 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS shenpi_data (" + "type INTEGER, " + "data TEXT, "
				+ "isfinish INTEGER, " + "page INTEGER " + "); ");
		/** 调查方案-产品信息，缓存数据 **/
		db.execSQL(" CREATE TABLE IF NOT EXISTS product_data ( " + "description TEXT, " + "pid TEXT, "
				+ "price INTEGER, " + "productName TEXT, " + "spec TEXT, " + "typeId TEXT, " + "type_name TEXT, "
				+ "unit TEXT" + "); ");
		/** 用户部门表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS dept_user ( " + "json_data TEXT" + "); ");
		/** 客户表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS fenjiu_khda_table ( " + "id TEXT, " + "name TEXT, " + "type TEXT, "
				+ "phone TEXT, " + "moble_phone TEXT, " + "address TEXT, " + "longitude INTEGER, "
				+ "latitude INTEGER, " + "remark TEXT, " + "provinceCode INTEGER, " + "cityCode INTEGER, "
				+ "slaveDistrict INTEGER, " + "sourceId INTEGER, " + "sourceName TEXT, " + "lrsj TEXT, "
				+ "clcp_data TEXT, " + "zxcp_data TEXT, " + "jpclcp_data TEXT, " + "contact TEXT, "
				+ "last_bf_time TEXT, " + "jpzxcp_data TEXT, " + "photo TEXT, " + "slt_photo TEXT , "
				+ "wphwly TEXT , " + "wpjtly TEXT ,"
				+ "wo_pin_da_jian_cu_xiao_pin_json TEXT ,"
				+ "wo_pin_fan_li_json TEXT ,"
				+ "wo_pin_nian_xiao_liang_json TEXT ,"
				+ "jing_pin_da_jian_cu_xiao_pin_json TEXT ,"
				+ "jing_pin_fan_li_json TEXT ,"
				+ "jing_pin_nian_xiao_liang_json TEXT ,"
				+ "hzzt TEXT , " 
				+ "share_state INTEGER ," + "share_user_ids TEXT ,"+"last_update_time TEXT "  + ");");
		/** 用户位置信息表 */
		db.execSQL("CREATE TABLE IF NOT EXISTS track_table (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "msid TEXT, " + "lat TEXT, " + "lng TEXT, " + "locTime TEXT, " + "speed TEXT, "
				+ "direction TEXT, " + "locType TEXT " + "); ");
	}

	/**
	 * Recreates any missing tables with IF NOT EXISTS, then uses version checks to drop tables
	 * whose layout changed and rebuild them, so each drop must stay ahead of its create. The
	 * checks are not exclusive. Upgrading from version 3 drops fenjiu_khda_table (3 <= 10), skips
	 * the dept_id step (3 > 2), drops uers and sets updateUsers (3 <= 4), and rebuilds
	 * new_friends_msgs (3 <= 8).
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/** 用户位置信息表 */
		db.execSQL("CREATE TABLE IF NOT EXISTS track_table (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "msid TEXT, " + "lat TEXT, " + "lng TEXT, " + "locTime TEXT, " + "speed TEXT, "
				+ "direction TEXT, " + "locType TEXT " + "); ");

		/** 销售订单 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS sale_data (" + "type INTEGER, " + "data TEXT, "
				+ "page INTEGER " + "); ");
		/** 个人申请 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS shenqing_data (" + "type INTEGER, " + "data TEXT, "
				+ "page INTEGER " + "); ");
		/** 待我审批 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS shenpi_data (" + "type INTEGER, " + "data TEXT, "
				+ "isfinish INTEGER, " + "page INTEGER " + "); ");

		/** 调查方案-产品信息，缓存数据 **/
		db.execSQL(" CREATE TABLE IF NOT EXISTS product_data ( " + "description TEXT, " + "pid TEXT, "
				+ "price INTEGER, " + "productName TEXT, " + "spec TEXT, " + "typeId TEXT, " + "type_name TEXT, "
				+ "unit TEXT" + "); ");
		/** 用户部门表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS dept_user ( " + "json_data TEXT" + "); ");
		// 如果版本号小于等于10
		if (oldVersion <= 10) {
			// Every cached customer row is discarded here, and the create below rebuilds the table
			// empty with the current columns.
			db.execSQL("DROP TABLE fenjiu_khda_table");
		}
		/** 客户表 */
		db.execSQL(" CREATE TABLE IF NOT EXISTS fenjiu_khda_table ( " + "id TEXT, " + "name TEXT, " + "type TEXT, "
				+ "phone TEXT, " + "moble_phone TEXT, " + "address TEXT, " + "longitude INTEGER, "
				+ "latitude INTEGER, " + "remark TEXT, " + "provinceCode INTEGER, " + "cityCode INTEGER, "
				+ "slaveDistrict INTEGER, " + "sourceId INTEGER, " + "sourceName TEXT, " + "lrsj TEXT, "
				+ "clcp_data TEXT, " + "zxcp_data TEXT, " + "jpclcp_data TEXT, " + "contact TEXT, "
				+ "last_bf_time TEXT, " + "jpzxcp_data TEXT, " + "photo TEXT, " + "slt_photo TEXT , "
				+ "wphwly TEXT , " + "wpjtly TEXT ,"
				+ "wo_pin_da_jian_cu_xiao_pin_json TEXT ,"
				+ "wo_pin_fan_li_json TEXT ,"
				+ "wo_pin_nian_xiao_liang_json TEXT ,"
				+ "jing_pin_da_jian_cu_xiao_pin_json TEXT ,"
				+ "jing_pin_fan_li_json TEXT ,"
				+ "jing_pin_nian_xiao_liang_json TEXT ,"
				+ "hzzt TEXT , " 
				+ "share_state INTEGER ," + "share_user_ids TEXT ,"+"last_update_time TEXT "  + ");");

		// 如果旧版本号小于等于2
		if (oldVersion <= 2) {
			// From version 2 or lower the column is added and the rows deleted. The next check (<=
			// 4) then drops the table anyway, and the create further down rebuilds it.
			LogUtils.log(ChatDatabaseHelper.class.getSimpleName(), "添加部门编号字段");
			addColumn(db, "uers", "dept_id", " INTEGER ");
			db.execSQL("delete from uers");
			// The preferences file is per login, named loginName + "_functionConfig". commit
			// writes synchronously, so the flag is stored before the upgrade continues.
			String demoPrefefences = BaseApplication.getInstance().getLoginName() + "_functionConfig";
			SharedPreferences demoSharePreferences = BaseApplication.getInstance().getSharedPreferences(
					demoPrefefences, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = demoSharePreferences.edit();
			editor.putBoolean("updateUsers", true);
			editor.commit();
		}
		// 如果旧版本号小于等于4
		if (oldVersion <= 4) {
			// Must come before the uers create below, which then rebuilds the table empty at the
			// current layout.
			db.execSQL("DROP TABLE uers");
			String demoPrefefences = BaseApplication.getInstance().getLoginName() + "_functionConfig";
			SharedPreferences demoSharePreferences = BaseApplication.getInstance().getSharedPreferences(
					demoPrefefences, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = demoSharePreferences.edit();
			editor.putBoolean("updateUsers", true);
			editor.commit();
		}
		/** 通讯录信息表 */
		db.execSQL("CREATE TABLE IF NOT EXISTS uers (nick TEXT, createTime TEXT, dept TEXT, endServiceTime TEXT, head TEXT, serviceState TEXT, startServiceTime TEXT, groupUserName TEXT, login TEXT, phone TEXT, qq TEXT, systemRole TEXT, adds TEXT, email TEXT, telephone TEXT, name TEXT, update_time  INTEGER, dept_id  INTEGER, username TEXT PRIMARY KEY,job TEXT ); ");
		// 如果版本号小于等于8
		if (oldVersion <= 8) {
			// Existing invitation messages are lost. The table is recreated at once because no
			// earlier statement in onUpgrade creates new_friends_msgs.
			db.execSQL("DROP TABLE new_friends_msgs");
			db.execSQL("CREATE TABLE IF NOT EXISTS new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, unreadMsgCount INTEGER, time TEXT, groupinviter TEXT); ");
		}
	}

	/**
	 * 添加字段
	 * 
	 * @param db
	 *            数据库
	 * @param tableName
	 *            表名（如：uers）
	 * @param newColumn
	 *            新字段名（如：dept_id）
	 * @param columnType
	 *            新字段类型（如：INTEGER或TEXT,记得在类型前后加空格）
	 */
	public static void addColumn(SQLiteDatabase db, String tableName, String newColumn, String columnType) {
		// Table, column and type are concatenated unquoted into the SQL, so they must be valid
		// identifiers. SQLite rejects a column name the table already has, and execSQL then
		// throws.
		db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + newColumn + " " + columnType);
	}

	/**
	 * An instance method that acts on the static singleton, under the same class lock as
	 * getInstance. A failure while closing is only printed, and the field is cleared regardless.
	 * Objects already holding the old helper, such as a cached InviteMessageDao, keep that
	 * reference.
	 */
	public void releaseInstance() {
		synchronized (ChatDatabaseHelper.class) {
			if (null != instance) {
				try {
					// getWritableDatabase opens the file if it is not open yet, and close then
					// releases it.
					instance.getWritableDatabase().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				instance = null;
			}
		}
	}
}
