/*
 * Stores one JSON string per student id in the achievementCache table and reads it back, using
 * database handles held in static fields. getInstance creates the shared object on first use.
 * closeDB closes those handles and clears the instance, so the next getInstance opens new ones.
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AchievementCacheDao {

	/**
	 * Static, so every construction replaces the helper and handles used by all instances.
	 */
	private static DBHelper mDbHelper = null;
	private static SQLiteDatabase mReadableDB = null;
	private static SQLiteDatabase mWriteableDB = null;
	private static AchievementCacheDao mInstance;

	public AchievementCacheDao(Context context){
		mDbHelper = new DBHelper(context);
		mReadableDB = mDbHelper.getReadableDatabase();
		mWriteableDB = mDbHelper.getWritableDatabase();
	}
	
	/**
	 * Creates the shared DAO on the first call only; the context passed on later calls is ignored
	 * until closeDB resets the instance.
	 */
	public static AchievementCacheDao getInstance(Context context){
		if(mInstance==null){
			mInstance = new AchievementCacheDao(context);
		}
		return mInstance;
	}
	
	/**
	 * 保存成绩缓存
	 * @param stuId
	 * @param jsonData
	 */
	public void saveAchievementCache(String stuId,String jsonData){
		// Looks for an existing row first so that a student keeps one row: it updates when a row
		// is found and inserts otherwise.
		String sql = "select * from achievementCache where stuId=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[]{stuId});
		ContentValues caches = new ContentValues();
		caches.put("stuId", stuId);
		caches.put("content", jsonData);
		if(cursor.getCount()>0){
			mWriteableDB.update("achievementCache", caches, "stuId=?", new String[]{stuId});
		}else{
			mWriteableDB.insert("achievementCache", null, caches);
		}
		cursor.close();
	}
	
	/**
	 * 取得成绩缓存
	 * @return
	 */
	public String getAchievementCache(String stuId){
		String mData = null;
		String sql = "select * from achievementCache where stuId=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[]{stuId});
		// Returns null when the student has no cached row; if several rows match, the first one
		// the cursor yields is returned.
		if(cursor.getCount()==0){
			cursor.close();
			return mData;
		}
		cursor.moveToFirst();
		int columnIndex = cursor.getColumnIndex("content");
		mData = cursor.getString(columnIndex);
		cursor.close();
		return mData;
	}
	
	/**
	 * 关闭数据库链接
	 */
	public void closeDB(){
		if(mReadableDB!=null && mReadableDB.isOpen()){
			mReadableDB.close();
			mReadableDB = null;
		}
		if(mWriteableDB!=null && mWriteableDB.isOpen()){
			mWriteableDB.close();
			mWriteableDB = null;
		}
		if(mDbHelper!=null){
			mDbHelper.close();
		}
		mInstance = null;
	}
	
	/**
	 * 清除所有用户数据缓存
	 */
	public void clearCache(){
		// Deletes every student's rows; an error is only printed and never reaches the caller.
		String sql = "delete from achievementCache";
		try{
			mWriteableDB.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
