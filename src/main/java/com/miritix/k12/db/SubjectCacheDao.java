/*
 * Caches one text per student in the subjectCache table. saveSubjectCache updates the stuId's row
 * if the lookup finds one and inserts otherwise, and getSubjectCache returns the first matching
 * row's content or null. All methods share static read and write handles that the constructor
 * opens through DBHelper.
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SubjectCacheDao {

	/**
	 * Static, so a direct constructor call reopens the handles for the cached instance too, not
	 * only for the new object.
	 */
	private static SQLiteDatabase mReadableDB;

	private static SQLiteDatabase mWriteableDB;

	private static DBHelper mDbHelper;

	private static SubjectCacheDao mInstance;

	public SubjectCacheDao(Context context) {
		mDbHelper = new DBHelper(context);
		mReadableDB = mDbHelper.getReadableDatabase();
		mWriteableDB = mDbHelper.getWritableDatabase();
	}

	public static SubjectCacheDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SubjectCacheDao(context);
		}
		return mInstance;
	}

	//保存课程内容
	public void saveSubjectCache(String stuId, String content) {
		String sql = "select * from subjectCache where stuId=?";
		// The cursor is read only for its count and is closed after the write, on both branches.
		Cursor cursor = mReadableDB.rawQuery(sql, new String[] { stuId });
		ContentValues values = new ContentValues();
		values.put("stuId", stuId);
		values.put("content", content);
		if (cursor.getCount() > 0) {
			// 如果存在已缓存对象，则更新
			mWriteableDB.update("subjectCache", values, "stuId=?",
					new String[] { stuId });
		} else {
			// 如果是新对象,则保存
			mWriteableDB.insert("subjectCache", null, values);
		}
		cursor.close();
	}

	// 根据学生Id获取课程表
	public String getSubjectCache(String stuId) {
		String sql = "select * from subjectCache where stuId=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[] { stuId });
		// Zero rows gives null; the cursor is closed before returning on either path.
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
	 * After this, the static fields stay null until a new instance is constructed; the cached
	 * instance is dropped so getInstance constructs one.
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
