/*
 * Caches the related answers and notes of a question in the t_relative_answer table, matching rows
 * on user id, question id, answer id and type. Saving goes through insert, which calls exist and
 * then either updates the matching row or inserts a new one. getRelativeAnswer reads back only the
 * rows of type TYPE_RELATIVE for the question's user. The list insert and getRelativeAnswer are
 * synchronized on the dao instance.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.AnswerDetail;
import com.allenex.mainclient.domain.Question;

import java.util.ArrayList;
import java.util.List;

public class RelativeAnswerDao extends BaseDao {
	/**
	 * The type value getRelativeAnswer filters on; rows of other types stay in the table but are
	 * never returned by it.
	 */
	public static final int TYPE_RELATIVE = 4;
	private static final String SQL_EXIST = "select * from t_relative_answer where userid=? and questionId=? and answerId=? and type=?";
	private UserDao userDao;
	private OriginalQuestionDao originalQuestionDao;

	public RelativeAnswerDao(Context context) {
		super(context);
		userDao = new UserDao(context);
		originalQuestionDao = new OriginalQuestionDao(context);
	}

	/** 保存 相关回复 相关笔记 */
	public synchronized void insert(List<Answer> answers, Question question) {
		if (null != answers) {
			for (Answer answer : answers) {
				insert(answer, question);
			}
		}
	}

	/**
	 * The new row takes its question id from the passed question, but exist and update match on
	 * answer.getQuestionId(). Both ids must agree for a later save of the same answer to find and
	 * update this row. A null answer is skipped.
	 */
	public void insert(Answer answer, Question question) {
		if (null != answer) {
			if (exist(answer)) {
				update(answer);
			} else {
				SQLiteDatabase db = getWritableDB();
				ContentValues values = new ContentValues();
				values.put("userId", answer.getUserid());
				values.put("answerId", answer.getUid());
				values.put("questionId", question.getUid());

				values.put("title", answer.getTitle());
				values.put("finalTitle", answer.getFinalTitle());
				values.put("type", answer.getType());
				values.put("answer", answer.getAnswer());
				values.put("content", answer.getContent());// 内容
				db.insert("t_relative_answer", null, values);
			}
		}
	}

	/**
	 * 判断当前的数据是否存在
	 */
	public boolean exist(Answer mAnswer) {
		SQLiteDatabase db = getWritableDB();
		boolean result = true;
		Cursor cursor = db.rawQuery(
				SQL_EXIST,
				new String[] {String.valueOf(mAnswer.getUserid()),
						String.valueOf(mAnswer.getQuestionId()),
						String.valueOf(mAnswer.getUid()),
						String.valueOf(mAnswer.getType()) });

		if (cursor.moveToNext()) {
			cursor.close();
		} else {
			cursor.close();
			result = false;
		}
		return result;
	}

	// 更新评论
	public int update(Answer mAnswer) {
		SQLiteDatabase db = getWritableDB();

		ContentValues values = new ContentValues();
		values.put("userId", mAnswer.getUserid());
		values.put("answerId", mAnswer.getUid());
		values.put("questionId", mAnswer.getQuestionId());
		values.put("title", mAnswer.getTitle());
		values.put("finalTitle", mAnswer.getFinalTitle());
		values.put("type", mAnswer.getType());
		values.put("answer", mAnswer.getAnswer());
		values.put("content", mAnswer.getContent());// 内容

		String whereClause = "userid=? and answerid=? and questionId=? and type=?";
		String[] whereArgs = new String[] {
				String.valueOf(mAnswer.getUserid()),
				String.valueOf(mAnswer.getUid()),
				String.valueOf(mAnswer.getQuestionId()),
				String.valueOf(mAnswer.getType()) };
		int rows = db.update("t_relative_answer", values, whereClause, whereArgs);
		return rows;
	}

	/** 得到相关笔记 */
	public synchronized List<Answer> getRelativeAnswer(Question question) {
		AnswerDetail answerDetail = new AnswerDetail();
		List<Answer> answers = new ArrayList<Answer>();
		SQLiteDatabase db = getWritableDB();
		userDao.getLatestUser();
		Cursor cursor = db.query(true, "t_relative_answer", null, "userId=? and questionId=? and type=?",// 条件语句
				new String[] { String.valueOf(question.getUserId()),
						String.valueOf(question.getUid()),
						String.valueOf(TYPE_RELATIVE)}, null, null, "id desc", null, null);
		while (cursor.moveToNext()) {
			Answer mAnswer = new Answer();
			mAnswer.setUserid(cursor.getInt(cursor.getColumnIndex("userId")));
			mAnswer.setUid(cursor.getInt(cursor.getColumnIndex("answerId")));
			mAnswer.setQuestionId(cursor.getInt(cursor.getColumnIndex("questionId")));
			mAnswer.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			mAnswer.setFinalTitle(cursor.getString(cursor.getColumnIndex("finalTitle")));
			mAnswer.setType(cursor.getInt(cursor.getColumnIndex("type")));
			mAnswer.setAnswer(cursor.getString(cursor.getColumnIndex("answer")));
			mAnswer.setContent(cursor.getString(cursor.getColumnIndex("content")));// 内容
			answers.add(mAnswer);
		}
		cursor.close();
		return answers;
	}

	/**
	 * Removes every stored answer of the question for its user, whatever its type, and returns the
	 * count.
	 */
	public int deleteAnswersyId(Question question) {
		SQLiteDatabase db = getWritableDB();
		int lines = db.delete("t_relative_answer", "userid=? and questionId=?", new String[]{String.valueOf(question.getUserId()), String.valueOf(question.getUid())});
		return lines;
	}

}
