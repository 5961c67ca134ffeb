/*
 * Caches one data string per school in table_sys_sch_grade_cour, keyed by sys_sgc_school_id.
 * saveSchoolGradeCourseCache writes it as an update or an insert, and getSchoolGradeCourse reads
 * it back, both through static handles opened when getInstance first builds the shared instance.
 * closeDB releases those handles and clears the instance; clearCache empties the table.
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SchoolGradeCourseDao {

	/**
	 * Static and shared: every instance, and every new constructor call, works on the same pair of
	 * handles.
	 */
	private static SQLiteDatabase mReadableDB;

	private static SQLiteDatabase mWriteableDB;

	private static DBHelper mDbHelper;

	private static SchoolGradeCourseDao mInstance;

	public SchoolGradeCourseDao(Context context) {
		mDbHelper = new DBHelper(context);
		mReadableDB = mDbHelper.getReadableDatabase();
		mWriteableDB = mDbHelper.getWritableDatabase();
	}

	public static SchoolGradeCourseDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SchoolGradeCourseDao(context);
		}
		return mInstance;
	}

	// 保存年级,课程信息
	public void saveSchoolGradeCourseCache(String schoolId, String data) {
		String sql = "select * from table_sys_sch_grade_cour where sys_sgc_school_id=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[] { schoolId });
		ContentValues values = new ContentValues();
		values.put("sys_sgc_school_id", schoolId);
		values.put("sys_sgc_data", data);
		// For school id 7 already cached, the existing row's sys_sgc_data is replaced; only an
		// unseen id gets a new row.
		if (cursor.getCount() > 0) {
			// 如果存在id,则更新
			mWriteableDB.update("table_sys_sch_grade_cour", values, "sys_sgc_school_id=?", new String[] { schoolId });
		} else {
			// 如果是新的id,则保存
			mWriteableDB.insert("table_sys_sch_grade_cour", null, values);
		}
		cursor.close();
	}

	// 根据学校Id获取年级，课程信息
	public String getSchoolGradeCourse(String schoolId) {
		String sql = "select * from table_sys_sch_grade_cour where sys_sgc_school_id=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[] { schoolId });
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			cursor.moveToFirst();
			int contentIndex = cursor.getColumnIndex("sys_sgc_data");
			String content = cursor.getString(contentIndex);
			cursor.close();
			return content;
		}
	}

	public void closeDB() {
		if (mReadableDB != null && mReadableDB.isOpen()) {
			mReadableDB.close();
			mReadableDB = null;
		}
		if (mWriteableDB != null && mWriteableDB.isOpen()) {
			mWriteableDB.close();
			mWriteableDB = null;
		}
		if (mDbHelper != null) {
			mDbHelper.close();
		}
		// Set only after the handles are closed, so the next getInstance builds a fresh instance
		// with new connections.
		mInstance = null;
	}

	// 清除该表
	public void clearCache() {
		try {
			mWriteableDB.execSQL("delete from table_sys_sch_grade_cour");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
