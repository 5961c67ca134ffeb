/*
 * Caches one text value per student and category code in the remindCache table and reads it back.
 * A single lazily built instance shares static read and write handles from DBHelper across all its
 * methods; closeDB closes them and drops the instance, so getInstance must be called again
 * afterwards.
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RemindCacheDao {

	/**
	 * Static, so each constructor call replaces the handles seen by every instance, the cached one
	 * included.
	 */
	private static SQLiteDatabase mReadableDB;

	private static SQLiteDatabase mWriteableDB;

	private static DBHelper mDbHelper;

	private static RemindCacheDao mInstance;

	public RemindCacheDao(Context context) {
		mDbHelper = new DBHelper(context);
		mReadableDB = mDbHelper.getReadableDatabase();
		mWriteableDB = mDbHelper.getWritableDatabase();
	}

	public static RemindCacheDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new RemindCacheDao(context);
		}
		return mInstance;
	}

	// 保存温馨提示
	public void saveRemindCache(String stuId, String categoryCode, String content) {
		String sql = "select * from remindCache where stuId=? and categoryCode=?";
		// The query only decides update versus insert: when stuId s1 with code c1 is already
		// cached, its content is overwritten rather than a second row being added.
		Cursor cursor = mReadableDB.rawQuery(sql, new String[] { stuId, categoryCode });
		ContentValues values = new ContentValues();
		values.put("stuId", stuId);
		values.put("categoryCode", categoryCode);
		values.put("content", content);
		if (cursor.getCount() > 0) {
			// 如果存在已缓存对象，则更新
			mWriteableDB.update("remindCache", values, "stuId=? and categoryCode=? ", new String[] { stuId,
					categoryCode });
		} else {
			// 如果是新对象,则保存
			mWriteableDB.insert("remindCache", null, values);
		}
		cursor.close();
	}

	// 根据学生Id获取温馨提示
	public String getRemindCache(String stuId, String categoryCode) {
		String sql = "select * from remindCache where stuId=? and categoryCode=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[] { stuId, categoryCode });
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			// When several rows match, only the first one's content is returned.
			cursor.moveToFirst();
			int conentIndex = cursor.getColumnIndex("content");
			String content = cursor.getString(conentIndex);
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
		mInstance = null;
	}

	// 清除该表
	public void clearCache() {
		try {
			// Removes every row for all students; a failure is printed and not rethrown.
			mWriteableDB.execSQL("delete from remindCache");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
