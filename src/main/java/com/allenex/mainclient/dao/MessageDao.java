/*
 * Keeps messages for the logged-in user in the message table, tagging each row with the current
 * user's uid taken from the GlobalModel singleton. Updates and deletes match on that uid plus the
 * message's own uid, so a user must be set before insert or deleteByid; updateCourse returns 0
 * instead when no user is set.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDao extends BaseDao {
	
	public MessageDao(Context context) {
		super(context);
	}

	/**
	 * 插入消息数据
	 * 
	 * @param message
	 * @return
	 */
	public long insert(Message message) {
		// Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
		GlobalModel gm = GlobalModel.getInstance();
		ContentValues cv = new ContentValues();
		cv.put("userid", gm.getUser().getUid());
		cv.put("messageid", message.getUid());
		cv.put("active", message.getActive());
		cv.put("content", message.getContent());
		cv.put("createAt", message.getCreateAt());
		cv.put("createDate", message.getCreateDate());
		cv.put("major", message.getMajor());
		cv.put("regular", message.getRegular());
		cv.put("state", message.getState());
		cv.put("title", message.getTitle());
		cv.put("type", message.getType());

		SQLiteDatabase db = getWritableDB();
		long flag = db.insert("message", null, cv);
		return flag;
	}

	public List<Message> findAll(int userid){
		List<Message> messages = new ArrayList<Message>();
		String sql = "select * from message" + 
				" where userid=" +userid+ " ";
		SQLiteDatabase db = getReadableDB();
		Cursor cursor = db.rawQuery(sql, null);
		// Columns are read by position in the order userid, messageid, active, content, createAt,
		// createDate, major, regular, state, title, type, so this loop depends on the table's
		// column order rather than on names.
		while (cursor.moveToNext()) {
			Message message = new Message();
			int i=0;
			message.setUserId(cursor.getInt(i++));
			message.setUid(cursor.getInt(i++));
			message.setActive(cursor.getInt(i++));
			message.setContent(cursor.getString(i++));
			message.setCreateAt(cursor.getLong(i++));
			message.setCreateDate(cursor.getLong(i++));
			message.setMajor(cursor.getInt(i++));
			message.setRegular(cursor.getInt(i++));
			message.setState(cursor.getInt(i++));
			message.setTitle(cursor.getString(i++));
			message.setType(cursor.getInt(i++));

			messages.add(message);
		}
		cursor.close();
		return messages;
	}
	
	public int updateCourse(Message message) {
		int state;
		// Any state other than 1 is stored as 0, so a state of 2, for example, is saved as 0.
		if(message.getState() == (1)){
			state = 1;
		}else{
			state = 0;
		}
		GlobalModel gm = GlobalModel.getInstance();
		if(gm.getUser()!=null){
			ContentValues values = new ContentValues();
			values.put("state", state);
			SQLiteDatabase db = getWritableDB();
			String whereClause = "userid=?  and messageid=?";
			// Returns the number of rows changed, which is 0 when no row matches.
			int flag = db.update("message", values,
					whereClause,
					new String[] { 
					String.valueOf(gm.getUser().getUid()), String.valueOf(message.getUid()) });
			return flag;
		}
		
		return 0;
	}
	
	public void deleteByid(Message message) {
		GlobalModel gm = GlobalModel.getInstance();
			String sql = "delete from message where userid= "
					+ gm.getUser().getUid() + " and messageid= " + message.getUid() + " ";
			SQLiteDatabase db = getWritableDB();
			db.execSQL(sql);
		
	}
}
