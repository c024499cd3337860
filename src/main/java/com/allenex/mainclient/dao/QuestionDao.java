/*
 * Keeps per-user question records with answers in the local SQLite table question, addressed by
 * user, subject, question and exam ids, and clears matching paperhistory rows. Saving goes through
 * insert, which asks exist first and hands existing rows to update, so repeated saves change one
 * row rather than adding more. updateAnswer grades one answer by choice type and stores the answer
 * with a result code in answerright, the same column insert, update and getQuestionsByPaper use.
 * clearAnswer removes a paper's history before blanking every answer of that exam, and
 * getQuestionsByPaper loads one exam's rows for the current user from GlobalModel.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录
 */
public class QuestionDao extends BaseDao {

	private GlobalModel gm;

	/**
	 * Loads every row of one exam for a user and subject; the exam id is taken from the paper's
	 * uid.
	 */
	private static final String SELECT_SQL = "select * from question where userid=? and subjectid=? and examid=?";

	/**
	 * Four-key lookup used only to test whether a row is already present.
	 */
	private static final String EXIST_SQL = "select * from question where userid=? and subjectid=? and questionid=? and examid=?";

	/**
	 * Binding order is user, subject, exam, question, unlike DELETE_SQL, which puts question
	 * before exam.
	 */
	private static final String UPDATE_SQL = "userid=? and subjectid=?  and examid=? and questionid=?";

	/**
	 * Binds user, subject, question, exam, as delete(Question) passes them.
	 */
	private static final String DELETE_SQL = "userid=? and subjectid=? and questionid=? and examid=?";

	/**
	 * Three-key clause covering every question row of one exam; the exam id is supplied from
	 * ExaminationPaper.getUid().
	 */
	private static final String DELETE_SQL2 = "userid=? and subjectid=? and examid=?";

	private static final String CLEARANSWER_SQL = "userid=? and subjectid=?  and examid=?"; // 清空答案

	private static final String DELETE_RECORD_SQL = "userid=? and subjectid=?  and examid=?"; // 删除答案纪录

	public QuestionDao(Context context) {
		super(context);
	}

	/**
	 * 插入记录，已存在时改为修改
	 * 
	 * @param question
	 *            题目
	 */
	public long insert(Question question) {
		// Either the update's affected-row count or the insert's new row id, -1 if the insert
		// fails; callers get no flag saying which path ran.
		long columnId;
		SQLiteDatabase db = getWritableDB();
		// Existing rows are rewritten through update, which never touches the key columns; only a
		// new row receives them.
		if (exist(question)) {
			columnId = update(question);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("userid", question.getUserId());
			cv.put("subjectid", question.getSubjectId());
			cv.put("questionid", question.getUid());
			cv.put("examid", question.getExamId());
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
			cv.put("answerright", question.getAnswerRight());
			columnId = db.insert("question", null, cv);
		}
		return columnId;
	}

	/**
	 * 批量保存question
	 * 
	 * @param papers
	 *            题目
	 */
	public void insert(List<Question> papers) {
		// Null lists are skipped; every question is upserted one by one and each result is just
		// printed.
		if (papers != null) {
			for (Question p : papers) {
				long l = insert(p);
				System.out.println("Question---------------" + l);
			}
		}
	}

	/**
	 * 删除一条记录
	 * 
	 * @param question
	 *            题目
	 * @return 删除的行数
	 */
	public long delete(Question question) {
		long result = 0;
		SQLiteDatabase db = getWritableDB();
		// Null input returns 0 without touching the database; otherwise the deleted-row count is
		// returned.
		if (question != null) {
			result = db.delete(
					"question",
					DELETE_SQL,
					new String[] { String.valueOf(question.getUserId()),
							String.valueOf(question.getSubjectId()),
							String.valueOf(question.getUid()),
							String.valueOf(question.getExamId()) });
		}
		return result;
	}

	/**
	 * 批量删除目录下的记录
	 * 
	 * @param examinationPapers
	 *            试卷
	 */
	public void delete(List<ExaminationPaper> examinationPapers) {
		SQLiteDatabase db = getWritableDB();
		if (examinationPapers != null) {
			for (ExaminationPaper examinationPaper : examinationPapers) {
				// Removes all question rows of each paper's exam for that paper's user and
				// subject, ignoring how many were deleted.
				db.delete("question", DELETE_SQL2,
						new String[] {
								String.valueOf(examinationPaper.getUserId()),
								String.valueOf(examinationPaper.getSubjectId()),
								String.valueOf(examinationPaper.getUid()) });
			}
		}
	}

	/**
	 * 修改answerlocal
	 * 
	 * @param question
	 *            题目
	 */
	public long updateAnswer(Question question) {
		SQLiteDatabase db = getWritableDB();

		ContentValues cv = new ContentValues();
		// Codes here: 1 right, 2 wrong, 3 answered but ungraded, 0 unanswered. For types 1 to 3
		// both answers are trimmed without a null check, so both must be set.
		int answerRight = 0;
		// 判断题
		if (question.getChoiceType() == 1) {
			String answerLocal = question.getAnswerLocal().trim(); // 我选的答案
			String realAnswer = question.getRealAnswer().trim();// 真正的答案

			// True/false compares after trimming only: "T " equals "T", while "t" does not.
			if (answerLocal.equals(realAnswer)) {
				answerRight = 1; // 做对了
			} else {
				answerRight = 2; // 做错了
			}
		} else if (question.getChoiceType() == 2) { // 单选题
			String answerLocal = question.getAnswerLocal().trim()
					.replace(" ", ""); // 我选的答案
			// Spaces go from both sides, commas only from the stored answer: real "A, C"
			// normalises to "AC", so local "A C" gives 1 and local "A,C" gives 2.
			String realAnswer = question.getRealAnswer().trim()
					.replace(",", "").replace(" ", "");// 真正的答案

			if (answerLocal.equals(realAnswer)) {
				answerRight = 1; // 做对了
			} else {
				answerRight = 2; // 做错了
			}

		} else if (question.getChoiceType() == 3) { // 多选题
			String answerLocal = question.getAnswerLocal().trim().replace(" ", ""); // 我选的答案
			// Multiple choice uses the same rule and needs identical letter order: local "CA"
			// against real "A,C" gives 2.
			String realAnswer = question.getRealAnswer().trim().replace(",", "")
					.replace(" ", "");// 真正的答案

			if (answerLocal.equals(realAnswer)) {
				answerRight = 1; // 做对了
			} else {
				answerRight = 2; // 做错了
			}
		} else { // 问答题 没有对错
			// Types other than 1 to 3 have no right or wrong: non-blank text yields 3, null or
			// blank yields 0.
			if (question.getAnswerLocal() != null
					&& !question.getAnswerLocal().trim().equals("")) {
				answerRight = 3; // 做过
			} else {
				answerRight = 0; // 没做
			}
		}

		cv.put("answerlocal", question.getAnswerLocal());
		// Stored as an int, while getQuestionsByPaper reads this column back as a string.
		cv.put("answerright", answerRight);
		// Only updates; if no row has these four keys the result is 0 and nothing is created.
		return db.update(
				"question",
				cv,
				UPDATE_SQL,
				new String[] { String.valueOf(question.getUserId()),
						String.valueOf(question.getSubjectId()),
						String.valueOf(question.getExamId()),
						String.valueOf(question.getUid()) });
	}

	/**
	 * 修改一条记录
	 * 
	 * @param question
	 *            题目
	 * @return 修改的行数
	 */
	public long update(Question question) {
		// Copies all non-key fields, including the caller's answerright, over the row found by the
		// four keys; returns the changed-row count.
		SQLiteDatabase db = getWritableDB();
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

		return db.update(
				"question",
				cv,
				UPDATE_SQL,
				new String[] { String.valueOf(question.getUserId()),
						String.valueOf(question.getSubjectId()),
						String.valueOf(question.getExamId()),
						String.valueOf(question.getUid()) });
	}

	/**
	 * 清空答案和记录
	 * 
	 * @param paper
	 *            试卷
	 */
	public long clearAnswer(ExaminationPaper paper) {
		SQLiteDatabase db = getWritableDB();
		ContentValues cv = new ContentValues();

		cv.put("answerlocal", "");
		cv.put("answerright", 0);
		// History is deleted before the answers are reset; only the reset count is returned, the
		// history delete count is dropped.
		deleteRecord(paper);

		// Sets an empty answer and code 0 on every question row of the exam, which updateAnswer
		// treats as unanswered.
		return db.update(
				"question",
				cv,
				CLEARANSWER_SQL,
				new String[] { String.valueOf(paper.getUserId()),
						String.valueOf(paper.getSubjectId()),
						String.valueOf(paper.getUid()) });
	}

	/**
	 * 清空答案记录
	 * 
	 * @param paper
	 *            试卷
	 */
	public long deleteRecord(ExaminationPaper paper) {
		SQLiteDatabase db = getWritableDB();
		// Deletes the paper's paperhistory rows and returns how many went.
		return db.delete(
				"paperhistory",
				DELETE_RECORD_SQL,
				new String[] { String.valueOf(paper.getUserId()),
						String.valueOf(paper.getSubjectId()),
						String.valueOf(paper.getUid()) });
	}

	/**
	 * 查询
	 * 
	 * @param paper
	 *            试卷
	 */
	public List<Question> getQuestionsByPaper(ExaminationPaper paper) {
		SQLiteDatabase db = getReadableDB();
		GlobalModel gm = GlobalModel.getInstance();
		List<Question> papers = new ArrayList<Question>();

		// The user id is the current GlobalModel user's uid; paper.getUserId() is not used for
		// this lookup.
		Cursor cursor = db.rawQuery(
				SELECT_SQL,
				new String[] { String.valueOf(gm.getUser().getUid()),
						String.valueOf(paper.getSubjectId()),
						String.valueOf(paper.getUid()) });

		while (cursor.moveToNext()) {
			Question question = new Question();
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
			question.setSelfType(cursor.getInt(cursor
					.getColumnIndex("selftype")));
			// The stored code comes back through getString, so a written 1 arrives as "1".
			question.setAnswerRight(cursor.getString(cursor
					.getColumnIndex("answerright")));
			papers.add(question);
		}

		// Closed after the loop has consumed every row; no match leaves the list empty.
		cursor.close();

		return papers;
	}

	/**
	 * 判断是否存在
	 * 
	 * @param question
	 *            题目
	 * @return 是否存在
	 */
	public boolean exist(Question question) {
		SQLiteDatabase db = getWritableDB();
		boolean isExist = true;

		Cursor cursor = db.rawQuery(
				EXIST_SQL,
				new String[] { String.valueOf(question.getUserId()),
						String.valueOf(question.getSubjectId()),
						String.valueOf(question.getUid()),
						String.valueOf(question.getExamId()) });

		// An empty cursor makes moveToNext false; one hit is enough for true.
		if (!cursor.moveToNext()) {
			isExist = false;
		}
		cursor.close();

		return isExist;
	}

}
