/*
 * Stores the questions of exam papers in the local "question2" table and reads them back per
 * paper, with each row keyed by user id, subject id, question id and exam id. Saving goes through
 * insert, which calls exist and then either updates the matching row or inserts a full new one.
 * The list overload first deletes every row of the paper's exam id, so a save replaces the stored
 * set. updateAnswer grades the local answer against the real one by choice type and stores a
 * status code. clearAnswer blanks the answers and also deletes the matching paperhistory rows.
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

public class QuestionDao2 extends BaseDao{
	private GlobalModel gm;
	/**
	 * Each where clause takes its arguments in the order written, and callers build their arrays
	 * to match: UPDATE_SQL wants exam id before question id, while DELETE_SQL and EXIST_SQL want
	 * question id before exam id.
	 */
	private static final String SELECT_SQL = "select * from question2 where userid=? and subjectid=? and examid=?";
	private static final String DELETE_SQL = "userid=? and subjectid=? and questionid=? and examid=?";
	private static final String DELETE_SQL2 = "userid=? and subjectid=? and examid=?";
	/**
	 * Matches on exam id alone, so it removes the rows of every user and subject that share that
	 * exam id.
	 */
	private static final String DELETE_SQL3 = "examid=?";
	private static final String UPDATE_SQL ="userid=? and subjectid=?  and examid=? and questionid=?";
	private static final String CLEARANSWER_SQL="userid=? and subjectid=?  and examid=?";
	private static final String DELETE_RECORD_SQL="userid=? and subjectid=?  and examid=?";
	private static final String EXIST_SQL="select * from question2 where userid=? and subjectid=? and questionid=? and examid=?";
	public QuestionDao2(Context context) {
		super(context);
	}
	/**
	 * 将考试试卷中得题目保存到本地数据库
	 * @param question
	 * @return
	 */
	public long insert(Question question){
		SQLiteDatabase db = getWritableDB();
		long row = 1;
		if(exist(question)){
			row=update(question);
		}else
		{
		ContentValues values = new ContentValues();
		values.put("userid", question.getUserId());
		values.put("subjectid", question.getSubjectId());
		values.put("questionid", question.getUid());
		values.put("examid", question.getExamId());
		values.put("examtype", question.getExamType());
		values.put("choicetype", question.getChoiceType());
		values.put("realanswer", question.getRealAnswer());
		values.put("answerlocal", question.getAnswerLocal());
		values.put("bigsubject",question.getBigSubject());
		values.put("quizanalyze",question.getQuizAnalyze());
		values.put("tag",question.getTag());
		values.put("attachoptionnum", question.getAttachOptionNum());
		values.put("description", question.getDescription());
		values.put("score",question.getScore());
		values.put("selftype", question.getSelfType());
		values.put("answerright", question.getAnswerRight());
		row = db.insert("question2", null, values);
		}
		
		return row;
	}
	/**
	 * 判断当前的数据是否存在
	 * @return
	 */
	public boolean exist(Question question){
		boolean result=true;
		SQLiteDatabase db=getWritableDB();
		
		Cursor cursor = db.rawQuery(EXIST_SQL, new String[] { String.valueOf(question.getUserId()), String.valueOf(question.getSubjectId()),String.valueOf(question.getUid()),String.valueOf(question.getExamId()) });
		if (cursor.moveToNext()) {
			cursor.close();
		} else {
			cursor.close();
			result=false;
		}
		return result;
	}
	/**
	 * 将考试试卷中得题目保存到本地数据库
	 * @param questions
	 * @param paperId
	 */
	public void insert(List<Question> questions,int paperId){
		if(questions!=null){
			deleteByPaperId(paperId);
			for (Question question : questions) {
				long id=insert(question);
				System.out.println("Question---------------"+id);
			}
		}
	}
	/**
	 * 根据对象删除
	 * @return
	 */
	public long delete(Question question) {
		long result = 0;
		SQLiteDatabase db = getWritableDB();
		if (question == null) {
			return result;
		} else {
			result = db.delete("question2", DELETE_SQL, new String[] { String.valueOf(question.getUserId()), String.valueOf(question.getSubjectId()),String.valueOf(question.getUid()),String.valueOf(question.getExamId()) });
		}
		return result;
	}
	
	public long deleteByPaperId(int paperId){
		long result = 0;
		SQLiteDatabase db = getWritableDB();
			result = db.delete("question2", DELETE_SQL3, new String [] {String.valueOf(paperId)});
		
		return result;
	}

	/**
	 * For each paper, removes its questions for that user and subject, with the paper's uid used
	 * as the exam id; a null list does nothing.
	 */
	public void delete(List<ExaminationPaper> examinationPapers){
		SQLiteDatabase db = getWritableDB();
		if(examinationPapers!=null){
			for (ExaminationPaper examinationPaper : examinationPapers) {
				db.delete("question2", DELETE_SQL2, new String[] {String.valueOf(examinationPaper.getUserId()), String.valueOf(examinationPaper.getSubjectId()),String.valueOf(examinationPaper.getUid()) });
			}
		}
	}
	/**
	 * 在做题情况下更新答案
	 * @param q
	 * @return
	 */
	public long updateAnswer(Question q){
		SQLiteDatabase db = getWritableDB();
		long result = 0;
		ContentValues values = new ContentValues();
		int answerright=0;  //0:未作答，1:正确，2:错误,3:已作答
		// Choice type 1 compares the trimmed strings exactly, so a local " B " matches a real "B".
		// Types 1 to 3 call trim on both answers, so both must be non-null here.
		if(q.getChoiceType()==1){
			String i =  q.getAnswerLocal().trim();
			String j = q.getRealAnswer().trim();
			if(i.equals(j)){
				answerright=1;
			}else{
				answerright=2;
			}
			
		}else if(q.getChoiceType() == 2){
			// Types 2 and 3 strip spaces from the local answer and both commas and spaces from the
			// real one: a local "A C" and a real "A, C" both become "AC" and score 1.
			String i = q.getAnswerLocal().trim().replace(" ", "");
			String j = q.getRealAnswer().trim().replace(",", "").replace(" ", "");
			
			if(i.equals(j)){
				answerright=1;
			}else{
				answerright=2;
			}

		}else if(q.getChoiceType() == 3){
			String i = q.getAnswerLocal().trim().replace(" ", "");
			String j = q.getRealAnswer().trim().replace(",", "").replace(" ", "");
			
			if(i.equals(j)){
				answerright=1;
			}else{
				answerright=2;
			}
			
		}else{
			// Any other choice type is not graded: a non-blank answer gets 3 and a null or blank
			// one gets 0.
			if(q.getAnswerLocal()!=null&&!q.getAnswerLocal().trim().equals("")){
				answerright=3;
			}else{
				answerright=0;
			}
		}
		
		
		values.put("answerlocal", q.getAnswerLocal());
		values.put("answerright", answerright);
		
		
		
		
		
		result = db.update("question2", values, UPDATE_SQL, new String[] { String.valueOf(q.getUserId()), String.valueOf(q.getSubjectId()), String.valueOf(q.getExamId()),String.valueOf(q.getUid())});
		
		return result;
	}
	/**
	 * 根据试卷ID更新题目的信息
	 * @param question
	 * @return
	 */
	public long update(Question question) {
		SQLiteDatabase db = getWritableDB();
		long result = 0;
		ContentValues values = new ContentValues();
		values.put("examtype", question.getExamType());
		values.put("choicetype", question.getChoiceType());
		values.put("realanswer", question.getRealAnswer());
		values.put("answerlocal", question.getAnswerLocal());
		values.put("bigsubject",question.getBigSubject());
		values.put("quizanalyze",question.getQuizAnalyze());
		values.put("tag",question.getTag());
		values.put("attachoptionnum", question.getAttachOptionNum());
		values.put("description", question.getDescription());
		values.put("score",question.getScore());
		values.put("selftype", question.getSelfType());
		values.put("answerlocal", question.getAnswerLocal());
		values.put("answerright", question.getAnswerRight());
		result = db.update("question2", values, UPDATE_SQL, new String[] { String.valueOf(question.getUserId()), String.valueOf(question.getSubjectId()), String.valueOf(question.getExamId()),String.valueOf(question.getUid())});
		return result;
	}
	/**
	 * 清除答案
	 * @param q
	 * @return
	 */
	public long clearAnswer(ExaminationPaper q){
		SQLiteDatabase db = getWritableDB();
		long result = 0;
		ContentValues values = new ContentValues();
		values.put("answerlocal", "");
		values.put("answerright", 0);
		deleteRecord(q);
		result = db.update("question2", values, CLEARANSWER_SQL, new String[] { String.valueOf(q.getUserId()), String.valueOf(q.getSubjectId()), String.valueOf(q.getUid()) });
		return result;
	}
	/**
	 * 清除答题记录
	 * @param q
	 * @return
	 */
	public long deleteRecord(ExaminationPaper q){
		SQLiteDatabase db = getWritableDB();
		// Returns the number of paperhistory rows removed.
		return db.delete("paperhistory", DELETE_RECORD_SQL, new String[] {String.valueOf(q.getUserId()), String.valueOf(q.getSubjectId()),String.valueOf(q.getUid()) });
	
	}
	/**
	 * 获取试卷对应的考题
	 * @param q
	 * @return
	 */
	public List<Question> getQuestionsByPaper(ExaminationPaper q){
		SQLiteDatabase db=getReadableDB();
		GlobalModel gm=GlobalModel.getInstance();
		List<Question> questions = new ArrayList<Question>();
		Cursor cursor = db.rawQuery(SELECT_SQL, new String[] {String.valueOf(gm.getUser().getUid()), String.valueOf(q.getSubjectId()),String.valueOf(q.getUid())});
		while (cursor.moveToNext()) {
			Question question= new Question();

			question.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
			question.setSubjectId(cursor.getInt(cursor.getColumnIndex("subjectid")));
			question.setUid(cursor.getInt(cursor.getColumnIndex("questionid")));
			question.setExamId(cursor.getInt(cursor.getColumnIndex("examid")));
			question.setExamType(cursor.getInt(cursor.getColumnIndex("examtype")));
			question.setChoiceType(cursor.getInt(cursor.getColumnIndex("choicetype")));
			question.setRealAnswer(cursor.getString(cursor.getColumnIndex("realanswer")));
			question.setAnswerLocal(cursor.getString(cursor.getColumnIndex("answerlocal")));
			question.setBigSubject(cursor.getString(cursor.getColumnIndex("bigsubject")));
			question.setQuizAnalyze(cursor.getString(cursor.getColumnIndex("quizanalyze")));
			question.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			question.setAttachOptionNum(cursor.getInt(cursor.getColumnIndex("attachoptionnum")));
			question.setDescription(cursor.getString(cursor.getColumnIndex("description")));
			question.setScore(cursor.getInt(cursor.getColumnIndex("score")));
			question.setSelfType(cursor.getInt(cursor.getColumnIndex("selftype")));
			// answerright is read back as a string, while updateAnswer writes it as an int code.
			question.setAnswerRight(cursor.getString(cursor.getColumnIndex("answerright")));
			questions.add(question);
		}
		cursor.close();
		// Returns an empty list when no row matches.
		return questions;
	}
}
