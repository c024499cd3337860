/*
 * Caches free mini-course entries per subject in t_minicourse. insert syncs the table with a fresh
 * list: it first deletes stored courses whose courseId is not in the list, then inserts list
 * entries whose subject and course pair is not stored yet, leaving existing matching rows
 * unchanged. Every table method is synchronized on the DAO, so a sync through one instance does
 * not interleave with its other calls.
 */
package com.allenex.mainclient.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.CourseWare4Free;

import java.util.ArrayList;
import java.util.List;

public class MiniCourseDao extends BaseDao {

	public MiniCourseDao(Context context) {
		super(context);
	}


	/**
	 * 同步课程数据：删除不在新列表中的课程，插入尚不存在的课程
	 * 
	 * @param subjectId
	 * @param ws
	 */
	public synchronized void insert(int subjectId, List<CourseWare4Free> ws) {
		
		List<CourseWare4Free> existWareList = queryBySubjectId(subjectId);
		// With stored courses 1, 2 and 3 and a new list of 2 and 4, this deletes 1 and 3; a null
		// or empty list deletes all of the subject's courses, because isExistList then returns
		// false for each.
		if(existWareList != null && existWareList.size() > 0){
			for(CourseWare4Free w : existWareList){
				if(!isExistList(w,ws)){
					deleteBySubjectIdAndCourseId(subjectId,w.getCourseId());
				}
			}
		}
		
		String sql = "insert into t_minicourse("
				+ "subjectId,courseId,chapterNo,name,teacherName,totalTime,imgUrl,url) "
				+ "values(?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = getWritableDB();
		if (ws != null && ws.size() > 0) {
			for (CourseWare4Free w : ws) {
				// Checking before each insert keeps one row per subject and courseId, and it also
				// skips a courseId repeated within ws after its first insert. Existing rows are
				// not refreshed, so changed names or URLs in ws are not saved here.
				boolean flag = queryBySubjectIdAndCourseId(subjectId, w.getCourseId());
				if(!flag){
					db.execSQL(sql, new Object[] { subjectId,
							w.getCourseId(), w.getChapter(),
							w.getName(), w.getTeacherName(),
							w.getTotalTime(), w.getImgUrl(),
							w.getUrl() });
				}
			}
		}

	}
	
	/**
	 * Returns true when any entry of ws has the same courseId as w, and false for a null or empty
	 * ws.
	 */
	public boolean isExistList(CourseWare4Free w,List<CourseWare4Free> ws){
		boolean flag= false;
		if(ws != null && ws.size() > 0 ){
			for(CourseWare4Free ware : ws){
				if(w.getCourseId() == ware.getCourseId()){
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * 根据SubjectId删除所有数据
	 * 
	 * @param subjectId
	 */
	public synchronized void deleteBySubjectId(int subjectId) {
		String sql = "delete from t_minicourse where subjectId = ?";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql, new Object[] { subjectId });
	}
	
	/**
	 * 根据SubjectId,CourseId删除一条数据
	 * 
	 * @param subjectId
	 * @param courseId
	 */
	public synchronized void deleteBySubjectIdAndCourseId(int subjectId,int courseId) {
		String sql = "delete from t_minicourse where subjectId = ? and courseId = ?";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql, new Object[] { subjectId,courseId });
	}
	
	/**
	 * 根据subjectid查询课程数据
	 * 
	 * @return
	 */
	public synchronized ArrayList<CourseWare4Free> queryBySubjectId(int subjectId) {
		String sql = "select * from t_minicourse where subjectId = ?";
		
		SQLiteDatabase db = getReadableDB();

		ArrayList<CourseWare4Free> infos = new ArrayList<CourseWare4Free>();
		Cursor cursor = db.rawQuery(sql, new String[] { subjectId + "" });
		// Columns are read by position, assuming courseId at index 2 through imgUrl at 7 and url
		// at 8, in the insert's column order after the first two columns; subjectId is not copied
		// back.
		while (cursor.moveToNext()) {
			CourseWare4Free info = new CourseWare4Free();
			info.setCourseId(cursor.getInt(2));
			info.setChapter(cursor.getString(3));
			info.setName(cursor.getString(4));
			info.setTeacherName(cursor.getString(5));
			
			info.setTotalTime(cursor.getLong(6));
			info.setUrl(cursor.getString(8));
			info.setImgUrl(cursor.getString(7));
			infos.add(info);
		}
		cursor.close();
		return infos;
	}
	
	/**
	 * 根据subjectid和courseId查询课程是否存在
	 * 
	 * @return
	 */
	public synchronized boolean queryBySubjectIdAndCourseId(int subjectId,int courseId) {
		String sql = "select * from t_minicourse where subjectId = ? and courseId = ?";
		
		SQLiteDatabase db = getReadableDB();

		boolean flag =false;
		ArrayList<CourseWare4Free> infos = new ArrayList<CourseWare4Free>();
		Cursor cursor = db.rawQuery(sql, new String[] { subjectId + "",courseId + "" });
		// Returns true as soon as at least one row matches.
		while (cursor.moveToNext()) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

	/**
	 * 更新DB中imgUrl
	 * 
	 * @param imgUrl
	 * @param courseId
	 */
	public synchronized void updateImgUrlByCourseId(String imgUrl, int courseId) {
		// Matches on courseId only, so a course stored under several subjects is updated under all
		// of them.
		String sql = "update t_minicourse set imgUrl = ? where courseId = ?";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql, new Object[] { imgUrl, courseId });

	}


}
