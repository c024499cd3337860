/*
 * Stores saved exam papers in the savedpaper table, one row per insert, holding a Question's ids
 * and exam fields with the current time as savetime.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏试卷的本地数据库操作类
 */

public class CollectionDao extends BaseDao {

	/**
	 * 查询该用户及科目下所有收藏
	 */
	private static final String SELECT_SQL = "select * from savedpaper where userid=? and subjectid=?";

	public CollectionDao(Context context) {
		super(context);
	}

	/**
	 * 插入试卷
	 */
	public long insert(Question question) {
		// No existence check runs before the insert; the result is the new row id, or -1 if SQLite
		// fails to insert.
		SQLiteDatabase db = getWritableDB();
		ContentValues values = new ContentValues();
		values.put("userid", question.getUserId());
		values.put("subjectid", question.getSubjectId());
		values.put("questionid", question.getQuestionId());
		values.put("examid", question.getExamId());
		values.put("subject", question.getBigSubject());
		values.put("examtype", question.getExamType());
		// savetime is milliseconds since the epoch at the moment of insertion.
		values.put("savetime", System.currentTimeMillis());
		return db.insert("savedpaper", null, values);
	}

	/**
	 * 遍历该科目下的收藏，目前总是返回null
	 * 
	 * @param subject
	 *            当前科目
	 * @return null
	 */
	public List<Question> getAll(Subject subject) {
		SQLiteDatabase db = getReadableDB();
		List<Question> questions = new ArrayList<Question>();
		Question question = null;
		// Rows are filtered by the subject's user id and by its uid as the subject id.
		Cursor cursor = db
				.rawQuery(
						SELECT_SQL,
						new String[] { String.valueOf(subject.getUserId()),
								String.valueOf(subject.getUid()) });
		while (cursor.moveToNext()) {
			question = new Question();
			question.setUserId(cursor.getInt(0));
		}
		cursor.close();
		return null;
	}
	
	

}
