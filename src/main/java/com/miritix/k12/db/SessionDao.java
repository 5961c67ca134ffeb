/*
 * Stores chat sessions in one SQLite table, matched by the pair of session_from and session_to
 * that isContent, updateSession and deleteSession all use. Each method opens its own database
 * handle and closes it before returning, so no connection is held between calls.
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miritix.k12.model.SessionBody;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表 增删改查 (table_session, 以 对方名称 + 本人Id 区分会话; 未读数存于 session_isdispose)
 */
public class SessionDao {

	private DBHelper helper;

	public SessionDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 是否已有该会话
	 */
	public boolean isContent(String from, String to) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select session_id from table_session where session_from=? and session_to=?",
				new String[] { from, to });
		boolean has = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return has;
	}

	public long insertSession(SessionBody session) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Insert does not check for an existing row with the same pair; it returns the new row id,
		// or -1 if the insert fails.
		long id = db.insert("table_session", null, values(session));
		db.close();
		return id;
	}

	public long updateSession(SessionBody session) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// All columns are overwritten from the entry, and the return is the number of rows matched
		// by the pair.
		long n = db.update("table_session", values(session), "session_from=? and session_to=?",
				new String[] { session.getFrom(), session.getTo() });
		db.close();
		return n;
	}

	public long deleteSession(SessionBody session) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long n = db.delete("table_session", "session_from=? and session_to=?",
				new String[] { session.getFrom(), session.getTo() });
		db.close();
		return n;
	}

	/**
	 * 本人的全部会话, 最新的在前
	 */
	public List<SessionBody> queryAllSessions(String to) {
		List<SessionBody> list = new ArrayList<SessionBody>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Ties on session_time are broken by the newer row id first.
		Cursor cursor = db.rawQuery("select * from table_session where session_to=? order by session_time desc, session_id desc",
				new String[] { to });
		while (cursor.moveToNext()) {
			SessionBody session = new SessionBody();
			session.setFrom(cursor.getString(cursor.getColumnIndex("session_from")));
			session.setFromId(cursor.getString(cursor.getColumnIndex("session_from_id")));
			session.setType(cursor.getString(cursor.getColumnIndex("session_type")));
			session.setTime(cursor.getString(cursor.getColumnIndex("session_time")));
			session.setTo(cursor.getString(cursor.getColumnIndex("session_to")));
			session.setContent(cursor.getString(cursor.getColumnIndex("session_content")));
			// The unread count is kept as a string in session_isdispose.
			session.setNotReadCount(cursor.getString(cursor.getColumnIndex("session_isdispose")));
			list.add(session);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Builds all seven columns from the entry; insertSession and updateSession share it, so a null
	 * field is written as NULL.
	 */
	private ContentValues values(SessionBody session) {
		ContentValues cv = new ContentValues();
		cv.put("session_from", session.getFrom());
		cv.put("session_from_id", session.getFromId());
		cv.put("session_type", session.getType());
		cv.put("session_time", session.getTime());
		cv.put("session_to", session.getTo());
		cv.put("session_content", session.getContent());
		cv.put("session_isdispose", session.getNotReadCount());
		return cv;
	}
}
