/*
 * Reads and writes chat records in table_msg. Each method opens a database from this object's
 * DBHelper, runs one statement and closes that database before returning, so no connection is held
 * between calls. Rows map to MsgBody field by field, and msg_id is the auto-increment key that
 * orders messages. A message counts as unread when msg_isreaded compares equal to 0, and
 * updateAllMsgToRead sets it to "1".
 */
package com.miritix.k12.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miritix.k12.model.MsgBody;

import java.util.ArrayList;

/**
 * 聊天记录 增删改查 以及未读信息条数
 */
public class ChatMsgDao {

	private DBHelper helper;

	public ChatMsgDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Passes a schema version to DBHelper; a version higher than the stored one makes
	 * SQLiteOpenHelper run onUpgrade, which drops and recreates all tables.
	 */
	public ChatMsgDao(Context context, int version) {
		helper = new DBHelper(context, version);
	}

	/**
	 * 添加一条聊天记录
	 * @param msg
	 * @return
	 */
	public int insert(MsgBody msg) {
		// The new row's id is the one insert() returns (msg_id is the rowid), -1 if it failed.
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("msg_from", msg.getFromUser());
		cv.put("msg_to", msg.getToUser());
		cv.put("msg_type", msg.getType());
		cv.put("msg_content", msg.getContent());
		cv.put("msg_iscoming", msg.getIsComing());
		cv.put("msg_date", msg.getDate());
		cv.put("msg_isreaded", msg.getIsReaded());
		cv.put("msg_bak1", msg.getBak1());
		cv.put("msg_bak2", msg.getBak2());
		cv.put("msg_bak3", msg.getBak3());
		cv.put("msg_bak4", msg.getBak4());
		cv.put("msg_bak5", msg.getBak5());
		cv.put("msg_bak6", msg.getBak6());
		long rowId = db.insert("table_msg", null, cv);
		db.close();
		return (int) rowId;
	}

	/**
	 * Removes every row of every conversation, not just the rows for one pair of users.
	 */
	public void deleteTableData(){
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("table_msg", null, null);
		db.close();
	}

	/**
	 * 通过ID删除消息记录
	 * @param msgid
	 * @return
     */
	public long deleteMsgById(int msgid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The id is bound as text; the return value is the number of rows deleted, 0 if none
		// matched.
		long s = db.delete("table_msg", "msg_id = ?", new String[] { msgid + "" });
		db.close();
		return s;
	}

	/**
	 * 获取某个人的聊天记录
	 */
	public ArrayList<MsgBody> queryMsg(String fromUser, String toUser, int pageSize) {
		ArrayList<MsgBody> list = new ArrayList<MsgBody>();
		SQLiteDatabase db = helper.getWritableDatabase();
		// The first limit argument is the offset and the second is the count. For example,
		// pageSize=30 skips the 30 newest rows of this pair and returns the next 15. Only one
		// direction is matched: msg_from=fromUser and msg_to=toUser.
		String sql = "select * from table_msg where msg_from=? and msg_to=? order by msg_id desc limit ?,?";
		String[] args = new String[]{fromUser,toUser,String.valueOf(pageSize),"15"};
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			MsgBody msgBody = new MsgBody();
			msgBody.setMsgId(cursor.getInt(cursor.getColumnIndex("msg_id")));
			msgBody.setFromUser(cursor.getString(cursor.getColumnIndex("msg_from")));
			msgBody.setToUser(cursor.getString(cursor.getColumnIndex("msg_to")));
			msgBody.setType(cursor.getString(cursor.getColumnIndex("msg_type")));
			msgBody.setContent(cursor.getString(cursor.getColumnIndex("msg_content")));
			msgBody.setIsComing(cursor.getInt(cursor.getColumnIndex("msg_iscoming")));
			msgBody.setDate(cursor.getString(cursor.getColumnIndex("msg_date")));
			msgBody.setIsReaded(cursor.getString(cursor.getColumnIndex("msg_isreaded")));
			msgBody.setBak1(cursor.getString(cursor.getColumnIndex("msg_bak1")));
			msgBody.setBak2(cursor.getString(cursor.getColumnIndex("msg_bak2")));
			msgBody.setBak3(cursor.getString(cursor.getColumnIndex("msg_bak3")));
			msgBody.setBak4(cursor.getString(cursor.getColumnIndex("msg_bak4")));
			msgBody.setBak5(cursor.getString(cursor.getColumnIndex("msg_bak5")));
			msgBody.setBak6(cursor.getString(cursor.getColumnIndex("msg_bak6")));
			// Rows arrive newest first, and inserting each at index 0 leaves the list oldest
			// first; ids 9, 8, 7 end up as 7, 8, 9.
			list.add(0, msgBody);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 获取最后一条消息
	 * @return
     */
	public MsgBody queryTheLastMsg() {
		// Stays null when the table is empty; otherwise it holds the row with the highest msg_id
		// across all conversations.
		MsgBody msgBody = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from table_msg order by msg_id desc limit 1";
		String[] args = new String[] {  };
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			msgBody = new MsgBody();
			msgBody.setMsgId(cursor.getInt(cursor.getColumnIndex("msg_id")));
			msgBody.setFromUser(cursor.getString(cursor.getColumnIndex("msg_from")));
			msgBody.setToUser(cursor.getString(cursor.getColumnIndex("msg_to")));
			msgBody.setType(cursor.getString(cursor.getColumnIndex("msg_type")));
			msgBody.setContent(cursor.getString(cursor.getColumnIndex("msg_content")));
			msgBody.setIsComing(cursor.getInt(cursor.getColumnIndex("msg_iscoming")));
			msgBody.setDate(cursor.getString(cursor.getColumnIndex("msg_date")));
			msgBody.setIsReaded(cursor.getString(cursor.getColumnIndex("msg_isreaded")));
			msgBody.setBak1(cursor.getString(cursor.getColumnIndex("msg_bak1")));
			msgBody.setBak2(cursor.getString(cursor.getColumnIndex("msg_bak2")));
			msgBody.setBak3(cursor.getString(cursor.getColumnIndex("msg_bak3")));
			msgBody.setBak4(cursor.getString(cursor.getColumnIndex("msg_bak4")));
			msgBody.setBak5(cursor.getString(cursor.getColumnIndex("msg_bak5")));
			msgBody.setBak6(cursor.getString(cursor.getColumnIndex("msg_bak6")));

		}
		cursor.close();
		db.close();
		return msgBody;
	}

	/**
	 * 获取最后一条聊天的id
	 * @return
     */
	public int queryTheLastMsgId() {
		// Stays -1 when the table has no rows.
		int mid=-1;
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select msg_id from table_msg order by msg_id desc limit 1";
		String[] args = new String[] { };
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			mid=cursor.getInt(cursor.getColumnIndex("msg_id"));
		}
		cursor.close();
		db.close();
		return mid;
	}

	/**
	 * 获取未读信息条数
     * @return
     */
	public int queryAllNotReadCount(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// msg_isreaded is a text column. This counts rows that compare equal to 0 across all
		// conversations.
		Cursor cursor = db.rawQuery("select count(*) from table_msg where msg_isreaded = 0  ", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * 与某人会话的未读信息条数
	 */
	public int queryNotReadCount(String fromId, String toId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Uses the same unread rule as the total count, limited to one from-to direction.
		Cursor cursor = db.rawQuery("select count(*) from table_msg where msg_from=? and msg_to=? and msg_isreaded=0",
				new String[] { fromId, toId });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * 设置已读状态
	 * @param fromId
     * @param toId
     * @return
     */
	public long updateAllMsgToRead(String fromId,String toId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("msg_isreaded", "1");
		// Only unread rows of this pair change; the return value is how many rows were updated, 0
		// when nothing was unread.
		long r = db.update("table_msg", cv, "msg_from =? and msg_to =? and msg_isreaded=0 ", new String[] { fromId ,toId });
		db.close();
		return r;
	}

	/**
	 * 删除用户所有历史聊天记录
	 * @param fromId
     * @param ofId
     * @return
     */
	public long deleteAllMsg(String fromId,String ofId){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes both read and unread messages, but only those sent from fromId to ofId, not
		// those in the reverse direction.
		long s = db.delete("table_msg", "msg_from = ? AND msg_to = ?", new String[] { fromId ,ofId});
		db.close();
		return s;
	}
}
