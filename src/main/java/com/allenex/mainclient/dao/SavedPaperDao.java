/*
 * Keeps a bookmark table savedpaper whose rows point at questions by user, subject, question and
 * exam id, and reads them back joined with the question table. insert checks exist before writing,
 * so a key gets at most one bookmark through it, delete removes by the same four ids, and
 * getSavedQUestions rebuilds full Question objects for one subject. addQuestion is an in-memory
 * helper that groups questions by choice type.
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
import java.util.Map;

public class SavedPaperDao extends BaseDao {

	public SavedPaperDao(Context context) {
		super(context);
	}

	// 添加到收藏
	private static final String EXIST_SQL = "select * from savedpaper where userid=? and subjectid=? and questionid=? and examid=?";

	/**
	 * Returns 0 without writing when the bookmark already exists, otherwise the row id from
	 * SQLiteDatabase.insert, which is -1 on failure; savetime records the current epoch
	 * milliseconds.
	 */
	public long insert(Question question) {
		SQLiteDatabase db = getWritableDB();
		if (exist(question)) {
			return 0;
		} else {
			ContentValues values = new ContentValues();
			values.put("userid", question.getUserId());
			values.put("subjectid", question.getSubjectId());
			values.put("questionid", question.getUid());
			values.put("examid", question.getExamId());
			values.put("examtype", question.getExamType());
			values.put("savetime", System.currentTimeMillis());
			return db.insert("savedpaper", null, values);
		}
	}

	/**
	 * Each question goes through the single insert, so already saved ones are skipped and the
	 * individual results are dropped.
	 */
	public void insert(List<Question> questions) {
		for (Question question : questions) {
			insert(question);
		}
	}

	// 从收藏删除
	private static final String delete_sql = "userid=? and subjectid=? and examid=? and questionid=?";

	/**
	 * Returns the number of rows removed, 0 when the question was not saved.
	 */
	public long delete(Question question) {
		SQLiteDatabase db = getWritableDB();
		return db.delete("savedpaper", delete_sql,
				new String[] { String.valueOf(question.getUserId()),
						String.valueOf(question.getSubjectId()),
						String.valueOf(question.getExamId()),
						String.valueOf(question.getUid()) });
	}

	public boolean exist(Question question) {
		boolean ret = true;
		SQLiteDatabase db = getWritableDB();
		Cursor cursor = db.rawQuery(
				EXIST_SQL,
				new String[] { String.valueOf(question.getUserId()),
						String.valueOf(question.getSubjectId()),
						String.valueOf(question.getUid()),
						String.valueOf(question.getExamId()) });
		if (cursor.moveToNext()) {
			ret = true;
		} else {
			ret = false;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Joining on all four ids means these shared columns hold equal values in both tables, so
	 * reading userid and the other keys by name gives the same value whichever table's column the
	 * cursor picks.
	 */
	private static final String select_sql = "select * from question,savedpaper "
			+ "where question.userid=savedpaper.userid and "
			+ "question.subjectid=savedpaper.subjectid and "
			+ "question.examid=savedpaper.examid and "
			+ "question.questionid=savedpaper.questionid and "
			+ "savedpaper.subjectid=? " + "order by id desc";

	/**
	 * Columns are looked up by name, so each field comes from whichever table holds it; a subject
	 * without bookmarks yields an empty list.
	 */
	public List<Question> getSavedQUestions(Subject subject) {
		SQLiteDatabase db = getReadableDB();
		Question question = null;
		List<Question> list = new ArrayList<Question>();
		Cursor cursor = db.rawQuery(select_sql,
				new String[] { String.valueOf(subject.getUid()) });
		while (cursor.moveToNext()) {
			question = new Question();
			question.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
			question.setSubjectId(cursor.getInt(cursor
					.getColumnIndex("subjectid")));
			question.setUid(cursor.getInt(cursor.getColumnIndex("questionid")));
			question.setExamId(cursor.getInt(cursor.getColumnIndex("examid")));
			question.setExamType(cursor
					.getInt(cursor.getColumnIndex("examtype")));
			question.setChoiceType(cursor.getInt(cursor
					.getColumnIndex("choicetype")));
			question.setRealAnswer(cursor.getString(cursor
					.getColumnIndex("realanswer")));
			question.setAnswerLocal(cursor.getString(cursor
					.getColumnIndex("answerlocal")));
			question.setBigSubject(cursor.getString(cursor
					.getColumnIndex("bigsubject")));
			question.setQuizAnalyze(cursor.getString(cursor
					.getColumnIndex("quizanalyze")));
			question.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			question.setAttachOptionNum(cursor.getInt(cursor
					.getColumnIndex("attachoptionnum")));
			question.setDescription(cursor.getString(cursor
					.getColumnIndex("description")));
			question.setScore(cursor.getInt(cursor.getColumnIndex("score")));
			question.setSelfType(cursor.getInt(cursor
					.getColumnIndex("selftype")));
			question.setAnswerRight(cursor.getString(cursor
					.getColumnIndex("answerright")));
			list.add(question);
		}
		cursor.close();
		return list;
	}

	/**
	 * Appends question to the list stored under its choice type, creating the list on first use:
	 * two questions of type 2 give {2=[q1,q2]}; when the list already exists the put stores the
	 * same list again.
	 */
	public void addQuestion(Question question, Map<Integer, List<Question>> map) {
		List<Question> list = map.get(question.getChoiceType());
		if (list == null) {
			list = new ArrayList<Question>();
			list.add(question);
		} else {
			list.add(question);
		}
		map.put(question.getChoiceType(), list);
	}
}
