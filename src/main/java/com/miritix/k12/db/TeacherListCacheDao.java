/*
 * Stores and reads one text per student in the tacherCache table. A lazily built shared instance
 * keeps static read and write handles from DBHelper; saveTeacherCache chooses update or insert by
 * first querying stuId, getTeacherCache returns the first matching content or null, and clearCache
 * deletes all rows.
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TeacherListCacheDao {

	/**
	 * Shared by every instance; each constructor call overwrites them, including for the cached
	 * instance.
	 */
	private static SQLiteDatabase mReadableDB;

	private static SQLiteDatabase mWriteableDB;

	private static DBHelper mDbHelper;

	private static TeacherListCacheDao mInstance;

	public TeacherListCacheDao(Context context) {
		mDbHelper = new DBHelper(context);
		mReadableDB = mDbHelper.getReadableDatabase();
		mWriteableDB = mDbHelper.getWritableDatabase();
	}

	public static TeacherListCacheDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TeacherListCacheDao(context);
		}
		return mInstance;
	}

	// 保存老师列表
	public void saveTeacherCache(String stuId, String content) {
		String sql = "select * from tacherCache where stuId=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[] { stuId });
		ContentValues values = new ContentValues();
		values.put("stuId", stuId);
		values.put("content", content);
		// Querying first makes a save act as a replace: a second save for stuId s2 changes the
		// content column of the existing row.
		if (cursor.getCount() > 0) {
			// 如果存在已缓存对象，则更新
			mWriteableDB.update("tacherCache", values, "stuId=?",
					new String[] { stuId });
		} else {
			// 如果是新对象,则保存
			mWriteableDB.insert("tacherCache", null, values);
		}
		cursor.close();
	}

	// 根据学生Id获取老师列表
	public String getTeacherCache(String stuId) {
		String sql = "select * from tacherCache where stuId=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[] { stuId });
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			cursor.moveToFirst();
			int conentIndex = cursor.getColumnIndex("content");
			String content = cursor.getString(conentIndex);
			cursor.close();
			return content;
		}
	}

	/**
	 * Nulls the connections and mInstance, so reuse through getInstance opens new handles.
	 */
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
			// The helper is closed but kept, while the handles are set to null.
			mDbHelper.close();
		}
		mInstance = null;

	}

	// 清除该表
	public void clearCache() {
		try {
			// Any exception is printed and swallowed, so callers cannot tell whether the rows were
			// deleted.
			mWriteableDB.execSQL("delete from tacherCache");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
