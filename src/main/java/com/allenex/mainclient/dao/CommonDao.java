/*
 * Keeps one row per user in the common table holding that user's chosen course and subject
 * strings. insertCourse and insertSubject act as upserts: exist counts the user's rows and chooses
 * between updating that one column and inserting a row. Because each column is written alone, a
 * row first created by one setter holds null in the other column until its own setter runs. The
 * find methods return an empty string when the user has no row; the write methods return 0
 * whatever happens.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CommonDao extends BaseDao {

	private static final String INSERT_SQL = "insert into common(userid,course) values(?,?)";
	private static final String INSERTSUBJECT_SQL = "insert into common(userid,subject) values(?,?)";
	private static final String UPDATE_SQL = "update common set course=? where userid=?";
	private static final String UPDATESUBJECT_SQL = "update common set subject=? where userid=?";
	private static final String EXIST_SQL = "select count(*) from common where userid =?";
	private static final String DELETEBYKEY_SQL = "delete  from common  where key=?";
	private static final String DELETEBYID_SQL = "delete from common  where id=?";
	private static final String DELETEALL_SQL = "delete  from common";
	private static final String SELECT_COURSE_SQL = "select course  from common where userid=?";
	private static final String SELECT_SUBJECT_SQL = "select subject  from common where userid=?";

	public CommonDao(Context context) {
		super(context);
	}

	public int insertCourse(int userId, String course) {
		SQLiteDatabase db = this.getWritableDB();
		// If a row exists only course is updated, leaving subject as it was.
		if (exist(userId)) {
			updateCourse(userId, course);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("course", course);
			cv.put("userid", String.valueOf(userId));
			db.insert("common", null, cv);
		}
		return 0;
	}
	public int insertSubject(int userId, String subject) {
		SQLiteDatabase db = this.getWritableDB();
		if (exist(userId)) {
			updateSubject(userId, subject);
		} else {
			db.execSQL(INSERTSUBJECT_SQL,new Object[]{userId,subject});
		}
		return 0;
	}

	public int updateSubject(int userId, String subject) {
		SQLiteDatabase db = this.getWritableDB();
		// Changes every row with this userid; nothing is inserted when none exists.
		db.execSQL(UPDATESUBJECT_SQL, new Object[] {subject, userId });
		return 0;
	}
	public int updateCourse(int userId, String course) {
		SQLiteDatabase db = this.getWritableDB();
		ContentValues values = new ContentValues();
		values.put("course", course);
		db.update("common", values, "userid=?", new String[]{String.valueOf(userId)});
		return 0;
	}

	public boolean exist(int userId) {
		boolean isExist = false;
		SQLiteDatabase db = this.getReadableDB();
		Cursor cur = db.rawQuery(EXIST_SQL,
				new String[] { String.valueOf(userId) });
		// count stays -1 when the cursor has no row, which also reads as absent; any positive
		// count means the user already has a row.
		int count = -1;
		if (cur.moveToFirst()) {
			count = cur.getInt(0);
		}
		cur.close();
		if (count > 0) {
			isExist = true;
		}
		return isExist;
	}

	public int deleteById(int id) {
		SQLiteDatabase db = this.getWritableDB();
		// execSQL gives no row count, so the 0 returned says nothing about whether a row was
		// deleted.
		db.execSQL(DELETEBYID_SQL, new Object[] { id });
		return 0;
	}

	public int deleteByKey(String key) {
		SQLiteDatabase db = this.getWritableDB();
		db.execSQL(DELETEBYKEY_SQL, new Object[] { key });
		return 0;
	}

	/**
	 * Clears every user's row from the table.
	 */
	public int deleteaAll() {
		SQLiteDatabase db = this.getWritableDB();
		db.execSQL(DELETEALL_SQL);
		return 0;
	}

	public String findCourse(int userId) {
		SQLiteDatabase db = this.getReadableDB();
		String selections[] = new String[] { "course" };
		Cursor cur = db.query("common", selections,
				"userid=?", new String[] { String.valueOf(userId) }, null,
				null, null);
		// Empty string when no row matches; a row with a null course gives null from getString.
		String course = "";
		if (cur.moveToNext()) {
			course = cur
					.getString(cur.getColumnIndex("course"));
		}
		cur.close();
		return course;
	}
	
	public String findSubjects(int userId) {
		SQLiteDatabase db = this.getReadableDB();
		// Only the first matching row is read; returns an empty string when the user has no row,
		// or null if the row exists without a subject.
		Cursor cur = db.rawQuery(SELECT_SUBJECT_SQL, new  String[] { String.valueOf(userId) });
		String selected = "";
		if(cur.moveToNext()){
			selected = cur.getString(cur.getColumnIndex("subject"));
		}
		cur.close();
		return selected;
	}
}
