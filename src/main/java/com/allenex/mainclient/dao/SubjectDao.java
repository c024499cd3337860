/*
 * Saves and loads the subjects assigned to a user in the table usersubject, keyed by userid.
 * insert does not look for existing rows, and delete(userid) removes every row for that user.
 * getSubjects reads columns by name, so the column order of the table does not affect it.
 */
package com.allenex.mainclient.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.Subject;

import java.util.ArrayList;
import java.util.List;

public class SubjectDao extends BaseDao {
	
	public SubjectDao(Context context) {
		super(context);
	}

	
	private static final String INSERT_SQL = "insert into usersubject(userid,subjectid,subjectname,subjectyear)values(?,?,?,?)";
	/**
	 * The user id is appended to this text in delete rather than bound as a parameter.
	 */
	private static final String DELETE_SQL = "delete from usersubject where userid=";
	private static final String GETALL_SQL = "select *from usersubject where userid=?";
	
	/**
	 * 保存符合用户的科目
	 * @param subjecs
	 */
	public void insert(List<Subject> subjecs){
		SQLiteDatabase db = getWritableDB();
		for(Subject s:subjecs){
			// Each subject runs as its own statement with no transaction around them. The row's
			// userid comes from each Subject, not from a single argument.
			db.execSQL(INSERT_SQL,new Object[]{s.getUserId(),s.getUid(),s.getName(),s.getYear()});
		}
	}
	
	/**
	 * 删除
	 * @param userid
	 */
	public void delete(int userid){
		SQLiteDatabase db=getWritableDB();
		db.execSQL(DELETE_SQL+userid);
	}
	
	/**
	 * 获取符合用户的科目
	 * @param userid
	 * @return subject列表
	 */
	public List<Subject> getSubjects(int userid){
		SQLiteDatabase db=getReadableDB();
		Cursor cursor = db.rawQuery(GETALL_SQL, new String[]{String.valueOf(userid)});
		List<Subject> subjects=new ArrayList<Subject>();
		while(cursor.moveToNext()){
			Subject s = new Subject();
			s.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
			s.setUid(cursor.getInt(cursor.getColumnIndex("subjectid")));
			s.setName(cursor.getString(cursor.getColumnIndex("subjectname")));
			s.setYear(cursor.getInt(cursor.getColumnIndex("subjectyear")));
			subjects.add(s);
		}
		cursor.close();
		return subjects;
	}


}
