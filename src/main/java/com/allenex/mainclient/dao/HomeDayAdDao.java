/*
 * Reads, inserts and deletes the per-subject countdown and ad row in t_home_dayad; every method is
 * synchronized on the DAO instance, so calls made through one instance do not interleave.
 */
package com.allenex.mainclient.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.HomeDayAd;

/**
 * 考试日历的数据库操作
 */
public class HomeDayAdDao extends BaseDao {
	
	public HomeDayAdDao(Context context) {
		super(context);
	}
	/**
	 * 根据subjectId查询信息
	 * @return
	 */
	public synchronized HomeDayAd queryBySubjectId(int subjectId) {
		String sql = "select * from t_home_dayad where subjectId = ?";
		SQLiteDatabase db = getReadableDB();
		
		HomeDayAd info = null;
		Cursor cursor = db.rawQuery(sql, new String[]{subjectId+""});
		// Columns are read by position, so the table must keep id, subjectId, leftDay,
		// examLeftDays and adPath in that order; when several rows exist for one subject, the last
		// one read wins, and null means there are none.
		while (cursor.moveToNext()){
			info = new HomeDayAd();
			info.setId(cursor.getInt(0));
			info.setSubjectId(cursor.getInt(1));
			info.setLeftDay(cursor.getString(2));
			info.setExamLeftDays(cursor.getInt(3));
			info.setAdPath(cursor.getString(4));
		}
		
		cursor.close();
		return info;
	}
	
	/**
	 * 数据库插入新的信息
	 * @param info
	 */
	public synchronized void insert(HomeDayAd info) {
		String sql = "insert into t_home_dayad(subjectId,leftDay,examLeftDays,adPath) values(?,?,?,?)";
		SQLiteDatabase db = getWritableDB();
		// A null info writes nothing and raises no error.
		if (info != null) {
			db.execSQL(sql, new Object []{info.getSubjectId(),info.getLeftDay(),
					info.getExamLeftDays(),info.getAdPath()});
		}
		
	}
	
	/**
	 * 根据subjectId删除信息
	 * @param subjectId
	 */
	public synchronized void deleteBySubjectId(int subjectId) {
		String sql = "delete from t_home_dayad where subjectId = ?";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql, new Object[]{subjectId});
	}
	
	
}
