/*
 * Saves question snapshots per user and subject in t_original_question, with each row linked to an
 * answer record through relationId and told apart by question uid and type. insert acts as an
 * upsert: it calls exist with the answer's uid as relationId, then either updates the matching row
 * or inserts a new one. The deletes remove every question tied to one answer record and type.
 * getQuestion reads back the first stored question for an answer, matching on the logged-in user
 * from GlobalModel rather than on the answer's user id.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Question;

public class OriginalQuestionDao extends BaseDao {
	/**
	 * Where-clause strings passed to SQLiteDatabase; the one-row key used by update and exist is
	 * userid, subjectid, relationId, questionid and type.
	 */
	private static final String SELECT_SQL = "select * from t_original_question"
			+ " where userid=? and subjectid=? and relationId=? and type=?";
	private static final String DELETE_SQL = "userid=? and subjectid=? and relationId=? and type=?";
	private static final String DELETE_SQL2 = "userid=? and subjectid=?";
	private static final String DELETE_RECORD_SQL = "userid=? and subjectid=?  and questionid=?";
	private static final String UPDATE_SQL = "userid=? and subjectid=? and relationId=? and questionid=? and type=?";
	private static final String EXIST_SQL = "select * from t_original_question"
			+ " where userid=? and subjectid=? and relationId=? and questionid=? and type=?";
	private static final String CLEARANSWER_SQL = "userid=? and subjectid=?";
	private GlobalModel gm;

	public OriginalQuestionDao(Context context) {
		super(context);

	}

	/**
	 * 插入试题到数据库
	 * 
	 * @param question
	 * @param answer
	 * @return
	 */
	public long insert(Question question, Answer answer) {
		SQLiteDatabase db = getWritableDB();
		long longflag;
		// The existence check and the update take subjectid from the question, while a fresh
		// insert takes it from the answer, so the two must agree for a later call to find this
		// row.
		if (exist(question, answer.getUid())) {// 如果数据库已存在，则更新
			longflag = update(question, answer.getUid());
		} else {
			ContentValues cv = new ContentValues();
			cv.put("userid", question.getUserId());
			cv.put("subjectid", answer.getSubjectId());
			cv.put("questionid", question.getUid());
			cv.put("relationId", answer.getUid());
			cv.put("examid", question.getExamId());
			cv.put("examtype", question.getExamType());
			cv.put("type", question.getType());
			cv.put("choicetype", question.getChoiceType());
			cv.put("realanswer", question.getRealAnswer());
			cv.put("answerlocal", question.getAnswerLocal());
			cv.put("bigsubject", question.getBigSubject());
			cv.put("quizanalyze", question.getQuizAnalyze());
			cv.put("tag", question.getTag());
			cv.put("attachoptionnum", question.getAttachOptionNum());
			cv.put("description", question.getDescription());
			cv.put("score", question.getScore());
			cv.put("selftype", question.getSelfType());
			cv.put("answerright", question.getAnswerRight());
			// The return value differs by branch: here it is the new row id or -1, while the
			// update branch returns the count of updated rows.
			longflag = db.insert("t_original_question", null, cv);
		}

		return longflag;
		
	}

	/**
	 * 根据类型和用户id删除试题
	 * 
	 * @param answer
	 */
	public long delete(Answer answer) {
		SQLiteDatabase db = getWritableDB();
		// A null answer returns 0 before anything is deleted.
		if (answer == null)
			return 0;
		// Uses the answer's own user id, so rows of whichever user the answer names are removed,
		// covering every question stored under that answer and type.
		long longflag = db.delete("t_original_question", DELETE_SQL,
				new String[] { String.valueOf(answer.getUserid()),
						String.valueOf(answer.getSubjectId()),
						String.valueOf(answer.getUid()),
						String.valueOf(answer.getType()) });
		return longflag;
	}
	
	/**
	 * 删除记录试题
	 * 
	 * @param answer
	 */
	public long deleteSavedQuestion(Answer answer) {
		SQLiteDatabase db = getWritableDB();
		if (answer == null)
			return 0;
		// Works like delete but with type fixed at 3 instead of the answer's type.
		long longflag = db.delete("t_original_question", DELETE_SQL,
				new String[] { String.valueOf(answer.getUserid()),
						String.valueOf(answer.getSubjectId()),
						String.valueOf(answer.getUid()),
						String.valueOf(3) });
		return longflag;
	}

	/**
	 * 更新历史题目
	 * 
	 * @param question
	 * @return
	 */
	public long update(Question question, int relationId) {
		SQLiteDatabase db = getWritableDB();
		// The key columns and examid are not written, so only the content and answer fields
		// change; returns the number of rows updated.
		ContentValues cv = new ContentValues();
		cv.put("examtype", question.getExamType());
		cv.put("choicetype", question.getChoiceType());
		cv.put("realanswer", question.getRealAnswer());
		cv.put("answerlocal", question.getAnswerLocal());
		cv.put("bigsubject", question.getBigSubject());
		cv.put("quizanalyze", question.getQuizAnalyze());
		cv.put("tag", question.getTag());
		cv.put("attachoptionnum", question.getAttachOptionNum());
		cv.put("description", question.getDescription());
		cv.put("score", question.getScore());
		cv.put("selftype", question.getSelfType());
		cv.put("answerlocal", question.getAnswerLocal());
		cv.put("answerright", question.getAnswerRight());
		long longflag = db.update(
				"t_original_question",
				cv,
				UPDATE_SQL,
				new String[] { String.valueOf(question.getUserId()),
						String.valueOf(question.getSubjectId()),
						String.valueOf(relationId),
						String.valueOf(question.getUid()),
						String.valueOf(question.getType()) });
		return longflag;
	}

	/**
	 * 查询指定type和user id的历史纪录
	 * 
	 * @param answer
	 * @return
	 */
	public Question getQuestion(Answer answer) {
		SQLiteDatabase db = getReadableDB();
		GlobalModel gm = GlobalModel.getInstance();
		// The current user must be set in GlobalModel, since its uid, not the answer's user id,
		// fills the userid slot.
		Cursor cursor = db
				.rawQuery(
						SELECT_SQL,
						new String[] { String.valueOf(gm.getUser().getUid()),
								String.valueOf(answer.getSubjectId()),
								String.valueOf(answer.getUid()),
								String.valueOf(answer.getType()) });

		Question question = null;
		// Only the first match is read, and null is returned when there is none.
		if (cursor.moveToNext()) {
			question = new Question();
			question.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
			question.setSubjectId(cursor.getInt(cursor
					.getColumnIndex("subjectid")));
			question.setUid(cursor.getInt(cursor.getColumnIndex("questionid")));
			question.setExamId(cursor.getInt(cursor.getColumnIndex("examid")));
			question.setExamType(cursor.getInt(cursor
					.getColumnIndex("examtype")));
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
			question.setSelfType(cursor.getInt(cursor.getColumnIndex("selftype")));
			question.setAnswerRight(cursor.getString(cursor.getColumnIndex("answerright")));
		}
		cursor.close();
		return question;
	}

	/**
	 * 查询指定的question是否存在
	 * 
	 * @param question
	 * @return
	 */
	public boolean exist(Question question, int revisionId) {
		SQLiteDatabase db = getWritableDB();
		// revisionId fills the relationId slot of the key; returns true when at least one row
		// matches.
		Cursor cursor = db.rawQuery(EXIST_SQL, new String[] {
				String.valueOf(question.getUserId()),
				String.valueOf(question.getSubjectId()),
				String.valueOf(revisionId),
				String.valueOf(question.getUid()),
				String.valueOf(question.getType()) });
		if (!cursor.moveToNext()) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

}
