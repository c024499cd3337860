/*
 * Keeps answer-detail rows in the local t_detail_answer table, each tied to the uid of a related
 * answer and to a type (my answers, featured, saved). Incoming server data goes through the
 * single-row insert, which updates a row whose user id, relation id, answer id and type already
 * match and inserts one otherwise. Reading builds an AnswerDetail from the matching rows plus the
 * original question from OriginalQuestionDao. Saving and cancelling a favourite touch three stores
 * together: these detail rows, the original question through OriginalQuestionDao, and the related
 * answer itself through AnswerDao, all under the saved type.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.AnswerDetail;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.Subject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log.Logger;

/**
 * 本地存储问答详情的数据操作的对象
 */
public class AnswerDetailDao extends BaseDao {

	/**
	 * 我的问答.
	 */
	public static final int TYPE_MYANSWER = 1;

	/**
	 * 问答精华.
	 */
	public static final int TYPE_CREAM = 2;

	/**
	 * 收藏.
	 */
	public static final int TYPE_SAVED = 3;

	/**
	 * 检查本地(详情)回答是否已经存在.
	 */
	private static final String SQL_EXIST = "select * from t_detail_answer where userid=? and relationId=? and answerId=? and type=?";
	/**
	 * Handles the original-question rows that are stored and removed alongside the detail rows.
	 */
	private OriginalQuestionDao originalQuestionDao;
	/**
	 * Kept so that save and cancelSave can build a new AnswerDao on each call.
	 */
	private Context context;

	public AnswerDetailDao(Context context) {
		super(context);
		originalQuestionDao = new OriginalQuestionDao(context);
		this.context = context;
	}

	/**
	 * 将服务器返回的原题和详情一并插入数据库.
	 * 
	 * @param answers
	 *            回答详情集合
	 * @param relationId
	 *            关联回答的id
	 * @param question
	 * 
	 */
	public synchronized void insert(List<Answer> answers, int relationId,
			Question question) {
		// A null list is ignored; each element goes through the single-row upsert, so the same
		// server data arriving again updates rows instead of adding them.
		if (answers != null) {
			for (Answer answer : answers) {
				insert(answer, relationId, question);
			}
		}
	}

	/**
	 * 插入单条记录
	 * 
	 * @param answer
	 * @param question
	 * @param relationId
	 */
	public void insert(Answer answer, int relationId, Question question) {
		if (answer != null) {
			// The match uses user id, relation id, answer id and type, the same four keys that
			// update filters on.
			if (exist(answer, relationId)) {// 已经存在，更新
				update(answer, relationId);
			} else {// 插入
				SQLiteDatabase db = getWritableDB();
				ContentValues values = new ContentValues();
				values.put("subjectId", answer.getSubjectId());
				values.put("userId", answer.getUserid());
				values.put("answerId", answer.getUid());
				values.put("relationId", relationId);
				// Without an original question the row gets questionId 0.
				if (question != null) {
					values.put("questionId",
							question.getUid());
				} else {
					values.put("questionId", 0);
				}
				values.put("title", answer.getTitle());
				values.put("finalTitle", answer.getFinalTitle());
				values.put("answerTime",
						answer.getAnswerTime());
				values.put("createTime",
						answer.getCreateTime());
				values.put("savedTime", answer.getSavedTime());
				values.put("sectionName",
						answer.getSectionName());
				values.put("type", answer.getType());
				values.put("sourceName",
						answer.getSourceName());
				values.put("answer", answer.getAnswer());
				values.put("askStudentName",
						answer.getAskStudentName());
				values.put("content", answer.getContent());
				values.put("teacherName",
						answer.getTeacherName());
				values.put("parentId", answer.getParentId());
				// Stored as 1 or 0; readers turn it back into a boolean by comparing with 1.
				if (answer.isLockedNow()) {// 现在锁定的状态
					values.put("lockedNow", 1);
				} else {
					values.put("lockedNow", 0);
				}
				db.insert("t_detail_answer", null, values);
			}
		}
	}

	/**
	 * 检查数据库是否已存在这条记录.
	 * 
	 * @param answer
	 * @param relationId
	 * @return
	 */
	public boolean exist(Answer answer, int relationId) {
		SQLiteDatabase db = getWritableDB();
		boolean isExist = true;
		Cursor cursor = db.rawQuery(SQL_EXIST, new String[] {
				String.valueOf(answer.getUserid()),
				String.valueOf(relationId), String.valueOf(answer.getUid()),
				String.valueOf(answer.getType()) });
		// Any first row means the record exists; the cursor is closed on both paths before
		// returning.
		if (cursor.moveToNext()) {
			cursor.close();
		} else {
			cursor.close();
			isExist = false;
		}
		return isExist;
	}

	/**
	 * 更新数据库单条记录.
	 * 
	 * @param answer
	 * @return
	 */
	public int update(Answer answer, int relationId) {
		// Writes the same columns as insert except relationId, questionId and savedTime, which
		// keep their stored values; relationId is used only in the filter. Returns the number of
		// rows changed, 0 when none matched.
		SQLiteDatabase db = getWritableDB();
		ContentValues values = new ContentValues();
		values.put("subjectId", answer.getSubjectId());
		values.put("userId", answer.getUserid());
		values.put("answerId", answer.getUid());
		values.put("title", answer.getTitle());
		values.put("finalTitle", answer.getFinalTitle());
		values.put("answerTime", answer.getAnswerTime());
		values.put("createTime", answer.getCreateTime());
		values.put("sectionName", answer.getSectionName());
		values.put("type", answer.getType());
		values.put("sourceName", answer.getSourceName());
		values.put("answer", answer.getAnswer());
		values.put("askStudentName",
				answer.getAskStudentName());
		values.put("content", answer.getContent());
		values.put("teacherName", answer.getTeacherName());
		values.put("parentId", answer.getParentId());
		if (answer.isLockedNow()) {// 现在锁定的状态
			values.put("lockedNow", 1);
		} else {
			values.put("lockedNow", 0);
		}
		return db.update("t_detail_answer", values,
				"userid=? and answerid=? and relationId=? and type=?",
				new String[] { String.valueOf(answer.getUserid()),
						String.valueOf(answer.getUid()),
						String.valueOf(relationId),
						String.valueOf(answer.getType()) });

	}

	/**
	 * 根据关联回答获取详情回答和原题
	 * 
	 * @param type
	 * @param relationAnswer
	 * @return
	 */
	public synchronized AnswerDetail getDetailAnswer(int type,
			Answer relationAnswer) {
		AnswerDetail answerDetail = new AnswerDetail();
		List<Answer> answers = new ArrayList<Answer>();
		SQLiteDatabase db = getWritableDB();
		// relationId in the table holds the related answer's uid, as save and insertdetailAnswer
		// write it, so that uid is the filter here. Rows come back distinct and oldest first by
		// createTime; with no rows the AnswerDetail still gets an empty list.
		Cursor cursor = db.query(true, "t_detail_answer", null,
				"userId=? and subjectId=? and relationId=? and type=?", new String[] {
						String.valueOf(relationAnswer.getUserid()),
						String.valueOf(relationAnswer.getSubjectId()),
						String.valueOf(relationAnswer.getUid()),
						String.valueOf(type) }, null, null,
				"createTime asc", null);
		while (cursor.moveToNext()) {
			Answer answer = new Answer();
			answer.setSubjectId(cursor.getInt(cursor
					.getColumnIndex("subjectId")));
			answer.setUserid(cursor.getInt(cursor
					.getColumnIndex("userId")));
			answer.setUid(cursor.getInt(cursor
					.getColumnIndex("answerId")));
			answer.setRelationId(cursor.getInt(cursor
					.getColumnIndex("relationId")));
			answer.setQuestionId(cursor.getInt(cursor
					.getColumnIndex("questionId")));
			answer.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			answer.setFinalTitle(cursor.getString(cursor
					.getColumnIndex("finalTitle")));
			answer.setAnswerTime(cursor.getLong(cursor
					.getColumnIndex("answerTime")));
			answer.setCreateTime(cursor.getLong(cursor
					.getColumnIndex("createTime")));
			answer.setSectionName(cursor.getString(cursor
					.getColumnIndex("sectionName")));
			answer.setSourceName(cursor.getString(cursor
					.getColumnIndex("sourceName")));
			answer.setType(cursor.getInt(cursor
					.getColumnIndex("type")));
			// Any stored value other than 1 reads back as unlocked.
			answer.setLockedNow(cursor.getInt(cursor
					.getColumnIndex("lockedNow")) == 1);
			answer.setAnswer(cursor.getString(cursor
					.getColumnIndex("answer")));
			answer.setAskStudentName(cursor.getString(cursor
					.getColumnIndex("askStudentName")));
			answer.setContent(cursor.getString(cursor
					.getColumnIndex("content")));
			answer.setTeacherName(cursor.getString(cursor
					.getColumnIndex("teacherName")));
			answer.setParentId(cursor.getInt(cursor
					.getColumnIndex("parentId")));
			answers.add(answer);
		}
		cursor.close();
		answerDetail.setAnswers(answers);
		// The question is fetched from OriginalQuestionDao on its own, independent of whether any
		// detail rows were found.
		Question question = originalQuestionDao.getQuestion(relationAnswer);
		answerDetail.setQuestion(question);
		return answerDetail;
	}

	/**
	 * 筛选每页要显示在界面上的收藏的用户回答数据.
	 * 
	 * @param subject
	 *            科目对象
	 * @param startNum
	 *            从索引值为startNum开始筛选十条数据
	 * @return
	 */
	public synchronized List<Answer> getSavedAnswer(int type, Subject subject,
			int startNum) {
		List<Answer> answers = new ArrayList<Answer>();
		SQLiteDatabase db = getWritableDB();
		// Reads t_question_answer rather than t_detail_answer, newest savedTime first. The limit
		// string is "offset,count": startNum 20 gives "20,10", the 21st to 30th rows. Only
		// list-level columns are filled in; answer text, names, content and parentId stay unset.
		Cursor cursor = db.query(true, "t_question_answer", null,
				"userId=? and subjectId=? and type=?", new String[] {
						String.valueOf(subject.getUserId()),
						String.valueOf(subject.getUid()), String.valueOf(type) },
				null, null, "savedTime desc", startNum + ",10");
		while (cursor.moveToNext()) {
			Answer answer = new Answer();
			answer.setSubjectId(cursor.getInt(cursor
					.getColumnIndex("subjectId")));
			answer.setUserid(cursor.getInt(cursor
					.getColumnIndex("userId")));
			answer.setUid(cursor.getInt(cursor
					.getColumnIndex("answerId")));
			answer.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			answer.setFinalTitle(cursor.getString(cursor
					.getColumnIndex("finalTitle")));
			answer.setAnswerTime(cursor.getLong(cursor
					.getColumnIndex("answerTime")));
			answer.setCreateTime(cursor.getLong(cursor
					.getColumnIndex("createTime")));
			answer.setSectionName(cursor.getString(cursor
					.getColumnIndex("sectionName")));
			answer.setSourceName(cursor.getString(cursor
					.getColumnIndex("sourceName")));
			answer.setType(cursor.getInt(cursor
					.getColumnIndex("type")));
			answer.setLockedNow(cursor.getInt(cursor
					.getColumnIndex("lockedNow")) == 1);
			answers.add(answer);
		}
		cursor.close();
		return answers;
	}

	/**
	 * 根据主键，删除数据库对应的条目(详情)
	 * 
	 * @param answer
	 */
	public int deleteItemById(Answer answer) {
		int result = 0;
		SQLiteDatabase db = getWritableDB();
		// Removes one detail row matched by five keys, including the answer's own relationId, then
		// the answer's original question; only the detail-row count is returned.
		result = db.delete("t_detail_answer",
				"userid=? and subjectId=? and answerid=? and relationId=? and type=?",
				new String[] {
						String.valueOf(answer.getUserid()),
						String.valueOf(answer.getSubjectId()),
						String.valueOf(answer.getUid()),
						String.valueOf(answer.getRelationId()),
						String.valueOf(answer.getType()) });

		originalQuestionDao.delete(answer);
		return result;
	}

	/**
	 * 点击收藏时，保存详情和原题
	 * 
	 * @param detail
	 * @param relationAnswer
	 *            关联的回答
	 * @return
	 */
	public long save(AnswerDetail detail, Answer relationAnswer) {
		// Returns 0 without writing anything when there is no detail or no answer list.
		if (detail == null || detail.getAnswers() == null) {
			return 0;
		}
		List<Answer> answers = detail.getAnswers();
		long id = 0;
		// One timestamp is shared by the related answer and every detail row, so they all carry
		// the same savedTime.
		long currentTimeMillis = System.currentTimeMillis();
		relationAnswer.setSavedTime(currentTimeMillis);
		// The related answer's type is switched to saved only for the AnswerDao insert and then
		// put back, but its new savedTime stays on the caller's object.
		int oldType = relationAnswer.getType();
		// 以收藏类型插入回答表
		relationAnswer.setType(AnswerDetailDao.TYPE_SAVED);
		id = new AnswerDao(context).insert(relationAnswer);
		relationAnswer.setType(oldType);
		// 插入t_detail_answer表
		for (Answer answer : answers) {
			// Each detail answer in the caller's list is changed in place to the saved type, so
			// the upsert keys it apart from a copy stored under another type.
			answer.setType(AnswerDetailDao.TYPE_SAVED);
			answer.setSavedTime(currentTimeMillis);
			insert(answer, relationAnswer.getUid(), detail.getQuestion());
		}
		// The question is optional here; unlike insertdetailAnswer, detail rows are saved even
		// without one, with questionId 0.
		if (detail.getQuestion() != null) {
			Question question = detail.getQuestion();
			question.setType(AnswerDetailDao.TYPE_SAVED);
			originalQuestionDao.insert(question, relationAnswer);
		}
		// The result is AnswerDao's insert id for the related answer, not a count of detail rows.
		return id;
	}

	/**
	 * 取消收藏时，删除本地的收藏详情、原题和收藏的回答。
	 * 
	 * @param answer
	 *            关联的回答
	 * @return
	 */
	public int cancelSave(Answer answer) {
		int result = 0;
		SQLiteDatabase db = getWritableDB();
		// Deletes every saved-type detail row of this related answer, matching its uid against
		// relationId.
		result = db.delete("t_detail_answer",
				"userid=? and subjectId=? and relationId=? and type=?",
				new String[] {
						String.valueOf(answer.getUserid()),
						String.valueOf(answer.getSubjectId()),
						String.valueOf(answer.getUid()),
						String.valueOf(AnswerDetailDao.TYPE_SAVED) });
		Logger.d("移除收藏对应的详情结果 >> " + result);

		long delete = originalQuestionDao.deleteSavedQuestion(answer);
		Logger.d("移除收藏对应的原题结果 >> " + delete);

		// The type is set to saved before the AnswerDao delete so that call receives the saved
		// type; the change remains on the caller's object.
		answer.setType(AnswerDetailDao.TYPE_SAVED);
		delete = new AnswerDao(context).deleteItemById(answer);
		Logger.d("移除收藏结果 >> " + delete);

		// Only the number of detail rows removed is returned; the other two results are just
		// logged.
		return result;
	}

	/**
	 * 将服务器返回的详情数据插入本地.
	 * 
	 * @param detail
	 * @param relationAnswer
	 */
	public void insertdetailAnswer(AnswerDetail detail, Answer relationAnswer) {
		// Nothing is stored unless the detail, its answers and its question are all non-null; the
		// related answer's uid becomes each row's relationId.
		if (detail != null && detail.getAnswers() != null
				&& detail.getQuestion() != null) {
			insert(detail.getAnswers(), relationAnswer.getUid(),
					detail.getQuestion());
			originalQuestionDao.insert(detail.getQuestion(), relationAnswer);
		}
	}

	/**
	 * 检查该详情是否已被收藏.
	 * 
	 * @param relationAnswer
	 * @return
	 */
	public boolean isSaved(Answer relationAnswer) {
		boolean isSaved = false;
		SQLiteDatabase db = getWritableDB();
		// True as soon as one saved-type row exists for this related answer; the loop never goes
		// past its first row.
		Cursor cursor = db.query(true, "t_detail_answer", null,
				"userId=? and subjectId=? and relationId=? and type=?", new String[] {
						String.valueOf(relationAnswer.getUserid()),
						String.valueOf(relationAnswer.getSubjectId()),
						String.valueOf(relationAnswer.getUid()),
						String.valueOf(AnswerDetailDao.TYPE_SAVED) }, null,
				null, null, null);
		while (cursor.moveToNext()) {
			isSaved = true;
			break;
		}
		cursor.close();
		return isSaved;
	}

}
