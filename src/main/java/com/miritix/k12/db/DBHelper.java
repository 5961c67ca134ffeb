/*
 * Defines the k12.db SQLite schema and creates it through SQLiteOpenHelper. onCreate builds every
 * table in a fresh file. onUpgrade and cleanAllTable both drop the same fourteen tables and then
 * call createTable, so any version change or clean wipes all cached and chat data. Every create
 * statement uses "if not exists", so running createTable on an existing schema leaves tables and
 * rows as they are. The DAOs here construct their own DBHelper objects instead of calling
 * getInstance.
 */
package com.miritix.k12.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "k12.db";
	/**
	 * The stored schema version; raising it makes SQLiteOpenHelper call onUpgrade on existing
	 * installs, which discards all data.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Shared helper returned by getInstance; it is created once, with the first context given.
	 */
	private static DBHelper mInstance;

	public static final String TB_USER = "im_user";
	public static final String TB_MESSAGE = "im_message";
	public static final String TB_MESSAGE_LIST = "im_messagelist";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Lets a caller open the database with another version; one higher than the stored version
	 * triggers onUpgrade.
	 */
	public DBHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	public static synchronized DBHelper getInstance(Context context){
		if(mInstance==null){
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists subjectCache");                //科目表
		db.execSQL("drop table if exists homeworkCache");               //作业表
		db.execSQL("drop table if exists remindCache");                 //提醒表
		db.execSQL("drop table if exists safetyCache");                 //安全表
		db.execSQL("drop table if exists dictionariesCache");           //数据字典表
		db.execSQL("drop table if exists achievementCache");            //成绩表
		db.execSQL("drop table if exists tacherCache");                 //老师表
		db.execSQL("drop table if exists table_msg");                   //聊天消息表
		db.execSQL("drop table if exists table_session");               //会话表
		db.execSQL("drop table if exists table_sys_notice");            //系统通知表
		db.execSQL("drop table if exists table_sys_sch_grade_cour");    //学校，年级，科目表
		db.execSQL("drop table if exists im_user");                     //用户{仅存放与我联系的用户数据}
		db.execSQL("drop table if exists im_message");                  //消息
		db.execSQL("drop table if exists im_messagelist");               //消息列表
		createTable(db);
	}

	/**
	 * Performs the same drop-and-rebuild as onUpgrade, and can be called at any time with an open
	 * writable database.
	 */
	public void cleanAllTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists subjectCache");                //科目表
		db.execSQL("drop table if exists homeworkCache");               //作业表
		db.execSQL("drop table if exists remindCache");                 //提醒表
		db.execSQL("drop table if exists safetyCache");                 //安全表
		db.execSQL("drop table if exists dictionariesCache");           //数据字典表
		db.execSQL("drop table if exists achievementCache");            //成绩表
		db.execSQL("drop table if exists tacherCache");                 //老师表
		db.execSQL("drop table if exists table_msg");                   //聊天消息表
		db.execSQL("drop table if exists table_session");               //会话表
		db.execSQL("drop table if exists table_sys_notice");            //系统通知表
		db.execSQL("drop table if exists table_sys_sch_grade_cour");    //学校，年级，科目表
		db.execSQL("drop table if exists im_user");                     //用户{仅存放与我联系的用户数据}
		db.execSQL("drop table if exists im_message");                  //消息
		db.execSQL("drop table if exists im_messagelist");               //消息列表

		createTable(db);
	}

	/**
	 * Every table except im_user has an autoincrement integer key; the cache tables keep a lookup
	 * key next to a content or value column.
	 */
	public void createTable(SQLiteDatabase db){
		String sqlSubjectCache = "create table if not exists subjectCache("
				+ "_id integer primary key autoincrement,"
				+ "stuId varchar(100), content text"
				+ ")";

		String sqlHomeworkCache = "create table if not exists homeworkCache("
				+ "_id integer primary key autoincrement,"
				+ "stuId varchar(100), content text"
				+ ")";

		// remindCache also carries a categoryCode column besides stuId and content.
		String sqlRemindCache = "create table if not exists remindCache("
				+ "_id integer primary key autoincrement,"
				+ "stuId varchar(100), categoryCode varchar(10),"
				+ "content text"
				+ ")";

		String sqlsafetyCache = "create table if not exists safetyCache("
				+ "_id integer primary key autoincrement,"
				+ "stuId varchar(100),"
				+ "content text"
				+ ")";

		String achievementCache = "create table if not exists achievementCache("
				+ "_id integer primary key autoincrement,"
				+ "stuId varchar(100),"
				+ "content text"
				+ ")";

		// Creates tacherCache, the name the drop statements and TeacherListCacheDao use.
		String teacherCache = "create table if not exists tacherCache("
				+ "_id integer primary key autoincrement,"
				+ "stuId varchar(100),"
				+ "content text"
				+ ")";

		// Holds name/code pairs tagged with an app version; DictionariesCacheDao matches on all
		// three columns when saving.
		String dictionariesCache = "create table if not exists dictionariesCache("
				+ "_id integer primary key autoincrement,"
				+ "appversion varchar(200),"
				+ "dname varchar(100),"
				+ "dcode varchar(100)"
				+ ")";

		// 创建用户表
		String sqlUser = "create table if not exists  " + TB_USER
				+ "  (  " + "id integer , loginId varchar(50), "
				+ "loginName varchar(50), " + "loginHead varchar(50) ) ";

		// 消息表
		String sqlMessage = "create table if not exists " + TB_MESSAGE
				+ "  (  " + "id integer primary key autoincrement, "
				+ "isTo boolean(1), loginId varchat(50), "
				+ "formId varchar(50), formName varchar(50), "
				+ "formHead varchar(50), type integer(1), "
				+ "state integer(1), content varchar(5000), "
				+ "msgtime varchar(50) ) ";

		// 消息列表
		String sqlIMMessageList = "create table if not exists " + TB_MESSAGE_LIST
				+ "  (  " + "id integer primary key autoincrement, "
				+ "loginId varchar(50), toId varchar(50), "
				+ "chatLstTime varchar(50), chatLastMsg varchar(50), "
				+ "msgState integer(1), unreadCount integer(5), laiyuan varchar(50), toName varchar(50) ) ";

		// AUTOINCREMENT keeps msg_id values rising and never reused, which ChatMsgDao relies on to
		// order messages newest first.
		String sql_msg = "Create table IF NOT EXISTS table_msg("
				+ "msg_id integer primary key autoincrement,"
				+ "msg_from text," + "msg_to text," + "msg_type text,"
				+ "msg_content text," + "msg_iscoming integer,"
				+ "msg_date text," + "msg_isreaded text,"
				+ "msg_bak1 text," + "msg_bak2 text,"
				+ "msg_bak3 text," + "msg_bak4 text,"
				+ "msg_bak5 text," + "msg_bak6 text);";

		String sql_session = "Create table IF NOT EXISTS table_session("
				+ "session_id integer primary key AUTOINCREMENT,"
				+ "session_from text," + "session_from_id text,"
				+ "session_type text," + "session_time text,"
				+ "session_to text," + "session_content text,"
				+ "session_isdispose text);";

		String sql_notice = "Create table IF NOT EXISTS table_sys_notice("
				+ "sys_notice_id integer primary key AUTOINCREMENT,"
				+ "sys_notice_type text," + "sys_notice_from text,"
				+ "sys_notice_from_head text,"
				+ "sys_notice_content text,"
				+ "sys_notice_isdispose text);";

		String sql_sgc = "Create table IF NOT EXISTS table_sys_sch_grade_cour("
				+ "sys_sgc_id integer primary key AUTOINCREMENT,"
				+ "sys_sgc_school_id text," + "sys_sgc_data text);";

		// The creation order does not matter, because no table references another.
		db.execSQL(sqlSubjectCache);
		db.execSQL(sqlHomeworkCache);
		db.execSQL(sqlRemindCache);
		db.execSQL(sqlsafetyCache);
		db.execSQL(dictionariesCache);
		db.execSQL(achievementCache);
		db.execSQL(teacherCache);
		db.execSQL(sql_msg);
		db.execSQL(sql_session);
		db.execSQL(sql_notice);
		db.execSQL(sql_sgc);
		db.execSQL(sqlUser);
		db.execSQL(sqlMessage);
		db.execSQL(sqlIMMessageList);
	}
}
