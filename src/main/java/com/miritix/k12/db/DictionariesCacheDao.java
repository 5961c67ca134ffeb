/*
 * Caches dictionary entries as name/code pairs tagged with an app version in dictionariesCache,
 * and looks up one side of a pair from the other. The helper and database handles are static and
 * shared. getInstance creates the DAO once, and closeDB closes the handles and clears the instance
 * so the next call opens new ones.
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DictionariesCacheDao {

	private static DBHelper mDbHelper = null;
	private static SQLiteDatabase mReadableDB = null;
	private static SQLiteDatabase mWriteableDB = null;
	private static DictionariesCacheDao mInstance;

	/**
	 * Each construction replaces the static handles that every instance uses.
	 */
	public DictionariesCacheDao(Context context){
		mDbHelper = new DBHelper(context);
		mReadableDB = mDbHelper.getReadableDatabase();
		mWriteableDB = mDbHelper.getWritableDatabase();
	}
	
	public static DictionariesCacheDao getInstance(Context context){
		if(mInstance==null){
			mInstance = new DictionariesCacheDao(context);
		}
		return mInstance;
	}
	
	/**
	 * 保存字典缓存
	 * @param dname
	 * @param dcode
	 * @param appversion
	 */
	public void saveDictionariesCache(String dname,String dcode,String appversion){
		// The update matches on all three fields and writes the same three values, so an identical
		// entry that already exists is left unchanged; only a new combination adds a row.
		String sql = "select * from dictionariesCache where appversion=? and dname=? and dcode=?";
		Cursor cursor = mReadableDB.rawQuery(sql, new String[]{appversion,dname,dcode});
		ContentValues caches = new ContentValues();
		caches.put("dname", dname);
		caches.put("dcode", dcode);
		caches.put("appversion", appversion);
		if(cursor.getCount()>0){
			mWriteableDB.update("dictionariesCache", caches, "appversion=? and dname=? and dcode=?", new String[]{appversion,dname,dcode});
		}else{
			mWriteableDB.insert("dictionariesCache", null, caches);
		}
		cursor.close();
	}
	
	/**
	 * 取得字典缓存
	 * @param ncStr 参数（dname或者dcode）
	 * @param nFlag true使用dcode false使用dname
	 * @return
	 */
	public String getDictionariesCache(String ncStr,boolean nFlag){
		String mData = null;
		String sql ="";
		// With nFlag true the lookup is by dcode and returns dname; with false it is by dname and
		// returns dcode. appversion is not filtered, so entries saved under any version can match,
		// and the first row found wins.
		if(nFlag){
			sql = "select * from dictionariesCache where dcode=?";
		}else{
			sql = "select * from dictionariesCache where dname=?";
		}
		Cursor cursor = mReadableDB.rawQuery(sql, new String[]{ncStr});
		// Returns null when no entry matches.
		if(cursor.getCount()==0){
			cursor.close();
			return mData;
		}
		cursor.moveToFirst();
		if(nFlag){
			int columnIndex = cursor.getColumnIndex("dname");
			mData = cursor.getString(columnIndex);
		}else{
			int columnIndex = cursor.getColumnIndex("dcode");
			mData = cursor.getString(columnIndex);
		}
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
	 * The body is empty, so the table is left as it is.
	 */
	public void clearCache(){

	}
}
