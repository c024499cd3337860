/*
 * Caches question-and-answer entries in t_question_answer, keyed by user id, answer id and type;
 * type keeps lists such as favourites, cream and relative answers apart. insert checks exist and
 * then either updates the matching row or adds a new one. getAnswers pages through one user's
 * entries for a subject and type, newest first, ten at a time. The two delete methods remove a
 * single entry or a whole subject-and-type list.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.User;

import java.util.ArrayList;
import java.util.List;

public class AnswerDao extends BaseDao{

	/**
	 * Used only by getAnswers, to pick the user whose rows are read.
	 */
	private UserDao userDao;

	/**
	 * 最爱和未完成
	 */
	public static final int TYPE_MYANSWER  = 1;
	/**
	 * 精华
	 */
	public static final int TYPE_CREAM = 2;
	public static final int TYPE_SAVED = 3;
	/**
	 * 相似回答
	 */
	public static final int TYPE_RELATIVE = 4;
	/**
	 * 提问成功
	 */
	public static final int TYPE_ASKSUCCESS = 5;

	public static final int TYPE_UPDATE = 6;

	public AnswerDao(Context context) {
		super(context);
		userDao = new UserDao(context);
	}

	/**
	 * Being synchronized, the whole batch runs without interleaving with other synchronized calls
	 * on this DAO; each item goes through the insert-or-update path.
	 */
	public synchronized void insert(List<Answer> answers) {
		if(answers!=null&&!answers.isEmpty()){
			for(Answer answer: answers){
				insert(answer);
			}
		}
	}

	/**
	 * 已存在则更新，否则插入
	 * @param answer
	 * @return
	 */
	public long insert(Answer answer) {
		// Stays 0 when answer is null or an existing row was updated; otherwise it holds the rowid
		// from SQLiteDatabase.insert, which is -1 on failure.
		long insertId = 0;
		if(answer!=null){
			if(exist(answer)){
				update(answer);
			}else{
				SQLiteDatabase db = getWritableDB();
				ContentValues contentValues = new ContentValues();
				contentValues.put("subjectId",answer.getSubjectId());
				contentValues.put("userId", answer.getUserid());
				contentValues.put("answerId", answer.getUid());
				contentValues.put("title", answer.getTitle());
				contentValues.put("finalTitle", answer.getFinalTitle());
				contentValues.put("answerTime", answer.getAnswerTime());
				contentValues.put("createTime", answer.getCreateTime());
				contentValues.put("savedTime", answer.getSavedTime());
				contentValues.put("sectionName", answer.getSectionName());
				contentValues.put("type", answer.getType());
				contentValues.put("sourceName", answer.getSourceName());
				contentValues.put("readStatus", answer.getReadStatus());
				// lockedNow is stored as 1 or 0; getAnswers turns it back into a boolean by
				// comparing with 1.
				if(answer.isLockedNow()){
					contentValues.put("lockedNow", 1);
				}else{
					contentValues.put("lockedNow", 0);
				}
				insertId = db.insert("t_question_answer", null, contentValues);
			}
		}
		return insertId;
	}

	/**
	 * These three columns match the where clause in update, so exist and update agree on which row
	 * counts as the same entry.
	 */
	private static final String SQL_EXIST = "select * from t_question_answer where userid=? and answerId=? and type=?";
	public boolean exist(Answer answer){
		boolean isExist = false;
		SQLiteDatabase db = getWritableDB();
		Cursor cursor = db.rawQuery(SQL_EXIST, new String[]{String.valueOf(answer.getUserid()),String.valueOf(answer.getUid()),String.valueOf(answer.getType())});
		if(cursor.moveToNext()){
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * Rewrites every column except savedTime and readStatus, which keep their stored values, and
	 * returns the number of matched rows.
	 */
	public int update(Answer answer){
		int rows = 0;
		SQLiteDatabase db = getWritableDB();
		ContentValues contentValues = new ContentValues();
		contentValues.put("subjectId",answer.getSubjectId());
		contentValues.put("userId", answer.getUserid());
		contentValues.put("answerId", answer.getUid());
		contentValues.put("title", answer.getTitle());
		contentValues.put("finalTitle", answer.getFinalTitle());
		contentValues.put("answerTime", answer.getAnswerTime());
		contentValues.put("createTime", answer.getCreateTime());
		contentValues.put("sectionName", answer.getSectionName());
		contentValues.put("type", answer.getType());
		contentValues.put("sourceName", answer.getSourceName());
		if(answer.isLockedNow()){
			contentValues.put("lockedNow", 1);
		}else{
			contentValues.put("lockedNow", 0);
		}

		rows = db.update("t_question_answer",contentValues,"userid=? and answerid=? and type=?",
				new String[]{String.valueOf(answer.getUserid()),String.valueOf(answer.getUid()),String.valueOf(answer.getType())});
		return rows;
	}

	public synchronized List<Answer> getAnswers(int type,int startNum,Subject subject){
		List<Answer> ansers = new ArrayList<Answer>();
		SQLiteDatabase db = getWritableDB();
		// The latest user must not be null, because its uid is read without a check.
		User user = userDao.getLatestUser();
		// This is a distinct query ordered by createTime descending with limit startNum,10. For
		// example, startNum 20 returns rows 21 to 30, and a page shorter than ten holds the last
		// rows.
		Cursor cursor = db.query(true, "t_question_answer", null,"userid=? and subjectId=? and type=?",
				new String[]{String.valueOf(user.getUid()),String.valueOf(subject.getUid()),String.valueOf(type)},null,null,"createTime desc",startNum+",10");
		while(cursor.moveToNext()){
			Answer answer = new Answer();
			answer.setSubjectId(cursor.getInt(cursor.getColumnIndex("subjectId")));
			answer.setUserid(cursor.getInt(cursor.getColumnIndex("userId")));
			answer.setUid(cursor.getInt(cursor.getColumnIndex("answerId")));
			answer.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			answer.setFinalTitle(cursor.getString(cursor.getColumnIndex("finalTitle")));
			answer.setAnswerTime(cursor.getLong(cursor.getColumnIndex("answerTime")));
			answer.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
			answer.setSectionName(cursor.getString(cursor.getColumnIndex("sectionName")));
			answer.setSourceName(cursor.getString(cursor.getColumnIndex("sourceName")));
			answer.setType(cursor.getInt(cursor.getColumnIndex("type")));
			answer.setLockedNow(cursor.getInt(cursor.getColumnIndex("lockedNow"))==1?true:false);
			answer.setReadStatus(cursor.getInt(cursor.getColumnIndex("readStatus")));
			ansers.add(answer);
		}
		cursor.close();
		return ansers;
	}

	/**
	 * 删除单条数据
	 * @param answer
	 */
	public int deleteItemById(Answer answer){
		SQLiteDatabase db = getWritableDB();
		// Also matches subjectId, so a row is removed only if its stored subject equals the
		// answer's subjectId as well as the key columns.
		return db.delete("t_question_answer", "userid=? and subjectId=? and answerid=? and type=?",
				new String[]{String.valueOf(answer.getUserid()),String.valueOf(answer.getSubjectId()),String.valueOf(answer.getUid()),String.valueOf(answer.getType())});
	}

	/**
	 * 删除用户下点击按钮类型的所有数据
	 * @param subject
	 * @param type
	 */
	public int deleteBySubjectId(Subject subject, int type){
		SQLiteDatabase db = getWritableDB();
		// The user id comes from the Subject rather than from UserDao's latest user, so only rows
		// of the user recorded on that subject are removed.
		return db.delete("t_question_answer", "userid=? and subjectId=? and type=?",
				new String[]{String.valueOf(subject.getUserId()),String.valueOf(subject.getUid()),String.valueOf(type)});
	}

}
