/*
 * Keeps one JSON string per student id in homeworkCache: saveHomeworkCache inserts or replaces it,
 * and getHomeworkCache reads it back or returns null. The helper and database handles are static,
 * so each construction, through getInstance or the public constructor, replaces them for every
 * holder.
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HomeWorkCacheDao {

	private static DBHelper mDbHelper = null;
	private static SQLiteDatabase mReadableDB = null;
	private static SQLiteDatabase mWriteableDB = null;
	private static HomeWorkCacheDao mInstance;

	public HomeWorkCacheDao(Context context){
		mDbHelper = new DBHelper(context);
		mReadableDB = mDbHelper.getReadableDatabase();
		mWriteableDB = mDbHelper.getWritableDatabase();
	}
	
	/**
	 * Creates the DAO on the first call only; later contexts are ignored until closeDB clears the
	 * instance.
	 */
	public static HomeWorkCacheDao getInstance(Context context){
		if(mInstance==null){
			mInstance = new HomeWorkCacheDao(context);
		}
		return mInstance;
	}
	
	/**
	 * 保存作业缓存
	 * @param stuId
	 * @param jsonData
	 */
	public void saveHomeworkCache(String stuId,String jsonData){
		// Selecting before writing keeps one row per student: an existing row gets its content
		// replaced, otherwise a new row is inserted.
		String sql = "select * from homeworkCache where stuId=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[]{stuId});
		ContentValues caches = new ContentValues();
		caches.put("stuId", stuId);
		caches.put("content", jsonData);
		if(cursor.getCount()>0){
			mWriteableDB.update("homeworkCache", caches, "stuId=?", new String[]{stuId});
		}else{
			mWriteableDB.insert("homeworkCache", null, caches);
		}
		cursor.close();
	}
	
	/**
	 * 取得作业缓存
	 * @return
	 */
	public String getHomeworkCache(String stuId){
		String mData = null;
		String sql = "select * from homeworkCache where stuId=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[]{stuId});
		// Returns null when nothing is cached for that student.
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
		// Closes the static handles for every holder of this DAO and drops the cached instance,
		// so the next getInstance opens new handles.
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
		// Empties the table for all students; a failure is printed and not passed on.
		String sql = "delete from homeworkCache";
		try{
			mWriteableDB.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
