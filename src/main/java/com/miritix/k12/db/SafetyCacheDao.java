/*
 * Keeps one cached text per student in the safetyCache table, written by saveSafetyCache and read
 * back by getSafetyCache. Both methods use read and write handles held in static fields, opened
 * once when getInstance first builds the shared instance and released by closeDB.
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SafetyCacheDao {

	/**
	 * Shared by every instance; calling the public constructor again replaces these for the cached
	 * instance as well.
	 */
	private static SQLiteDatabase mReadableDB;

	private static SQLiteDatabase mWriteableDB;

	private static DBHelper mDbHelper;

	private static SafetyCacheDao mInstance;

	public SafetyCacheDao(Context context) {
		mDbHelper = new DBHelper(context);
		mReadableDB = mDbHelper.getReadableDatabase();
		mWriteableDB = mDbHelper.getWritableDatabase();
	}

	public static SafetyCacheDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SafetyCacheDao(context);
		}
		return mInstance;
	}

	// 保存安全教育内容
	public void saveSafetyCache(String stuId, String content) {
		String sql = "select * from safetyCache where stuId=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[]{stuId});
		ContentValues values = new ContentValues();
		values.put("stuId", stuId);
		values.put("content", content);
		// A matching row means update in place, so repeated saves for one stuId through this
		// method keep a single row.
		if (cursor.getCount() > 0) {
			// 如果存在的stuId,则更新
			mWriteableDB.update("safetyCache", values, "stuId=?", new String[]{stuId});
		} else {
			// 如果是新的stuId,则保存
			mWriteableDB.insert("safetyCache", null, values);
		}
		cursor.close();
	}

	// 根据stuId获取内容
	public String getSafetyCache(String stuId) {
		String sql = "select * from safetyCache where stuId=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[]{stuId});
		// A count of zero yields null; otherwise the content of the first matching row is
		// returned.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		} else {
			cursor.moveToFirst();
			int contentIndex = cursor.getColumnIndex("content");
			String content = cursor.getString(contentIndex);
			cursor.close();
			return content;
		}
	}

	/**
	 * Nulls the static connections and mInstance, so the next getInstance opens new
	 * connections.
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
			mDbHelper.close();
		}
		mInstance = null;
	}

	public void clearCache() {
		
	}
}
