/*
 * Stores and reads per-user answer rows for exam questions in the local SQLite table question,
 * keyed by user id, subject id, question id and exam id, and also clears matching paperhistory
 * rows. insert first calls exist and falls through to update, so saving the same question twice
 * rewrites the row instead of adding one. updateAnswer grades one answer by choice type and writes
 * the local answer with a result code, while clearAnswer deletes a paper's history rows and then
 * blanks all its answers. getQuestionsByPaper rebuilds Question objects for one exam of the user
 * held in the GlobalModel singleton.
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
 * 做题记录专用
 */
public class PaperRecordDao extends BaseDao {
	
	private GlobalModel gm;
	
	/**
	 * Selects every question row of one exam for a user and subject; callers bind the paper's uid
	 * as the exam id.
	 */
	private static final String SELECT_SQL = "select * from question where userid=? and subjectid=? and examid=?";
	
	/**
	 * Matches by all four key columns; exist only cares whether at least one row comes back.
	 */
	private static final String EXIST_SQL = "select * from question where userid=? and subjectid=? and questionid=? and examid=?";
	
	/**
	 * Shared by update and updateAnswer; arguments must be bound in the order user, subject, exam,
	 * question, which differs from the order of DELETE_SQL.
	 */
	private static final String UPDATE_SQL = "userid=? and subjectid=?  and examid=? and questionid=?";
	
	/**
	 * Arguments bind as user, subject, question, exam, matching delete(Question).
	 */
	private static final String DELETE_SQL = "userid=? and subjectid=? and questionid=? and examid=?";
	
	/**
	 * Paper-level where clause with the three keys that cover every question row of one exam; the
	 * exam id comes from ExaminationPaper.getUid().
	 */
	private static final String DELETE_SQL2 = "userid=? and subjectid=? and examid=?";
	
	private static final String CLEARANSWER_SQL = "userid=? and subjectid=?  and examid=?"; 		//清空答案
	
	private static final String DELETE_RECORD_SQL = "userid=? and subjectid=?  and examid=?";		//删除答案纪录
	
	public PaperRecordDao(Context context) {
		super(context);
	}

	/**
	 * 插入记录，已存在时改为修改
	 * @param question 题目
	 */
	public long insert(Question question) {
		// Holds a row count on the update path and a new row id on the insert path, where
		// SQLiteDatabase.insert gives -1 on failure.
		long columnId;
		SQLiteDatabase db = getWritableDB();
		// Upsert by four-key lookup: an existing row goes through update, so the key columns are
		// only written when the row is new.
		if(exist(question)){
			columnId = update(question);
		}else {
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
	 * @param papers 题目
	 */
	public void insert(List<Question> papers) {
		// A null list does nothing; each element goes through the single-row upsert and its result
		// is only printed to standard out.
		if(papers != null){
			for (Question p : papers) {
				long l = insert(p);
				System.out.println("Question---------------"+l);
			}
		}
	}
	
	/**
	 * 删除一条记录
	 * @param question 题目
	 * @return 删除的行数
	 */
	public long delete(Question question) {
		long result = 0;
		SQLiteDatabase db = getWritableDB();
		// A null question deletes nothing and returns 0; otherwise the result is the number of
		// rows removed.
		if(question != null){
			result = db.delete("question", DELETE_SQL, new String[] {
					String.valueOf(question.getUserId()),String.valueOf(question.getSubjectId()),
					String.valueOf(question.getUid()),String.valueOf(question.getExamId())
				});
		}
		return result;
	}
	
	/**
	 * 批量删除目录下的记录
	 * @param examinationPapers 试卷
	 */
	public void delete(List<ExaminationPaper> examinationPapers) {
		SQLiteDatabase db = getWritableDB();
		if(examinationPapers != null){
			for (ExaminationPaper examinationPaper : examinationPapers) {
				// Each paper clears all question rows of its exam for its own user and subject;
				// the per-paper counts are not collected.
				db.delete("question", DELETE_SQL2, new String[] {
						String.valueOf(examinationPaper.getUserId()),String.valueOf(examinationPaper.getSubjectId()),
						String.valueOf(examinationPaper.getUid())
					});
			}
		}
	}
	
	/**
	 * 修改answerlocal
	 * @param question 题目
	 */
	public long updateAnswer(Question question) {
		SQLiteDatabase db = getWritableDB();
		
		ContentValues cv = new ContentValues();
		// Result codes in this class: 2 right, 1 wrong, 3 answered without grading, 0 unanswered.
		// Types 1 to 3 call trim directly on both answers, so both must be non-null there.
		int answerRight = 0;
		 //判断题
	      if(question.getChoiceType()==1){
	    	String answerLocal =question.getAnswerLocal().trim(); //我选的答案
	  		String realAnswer =question.getRealAnswer().trim();//真正的答案
	  		
	  		// True/false answers only lose surrounding whitespace, so " T " matches "T" but letter
	  		// case still counts.
	  		if(answerLocal.equals(realAnswer)){
	  			answerRight = 2;    //做对了
	  		}else{
	  			answerRight = 1;    //做错了
	  		}
	      }else if(question.getChoiceType()==2){  //单选题
	    	  String answerLocal =question.getAnswerLocal().trim().replace(" ", ""); //我选的答案
		  		// Spaces are stripped from both answers but commas only from the real one: a real
		  		// answer "A, B" becomes "AB", so a local "AB" or "A B" scores 2, while "A,B" keeps
		  		// its comma and scores 1.
		  		String realAnswer =question.getRealAnswer().trim().replace(",", "").replace(" ", "");//真正的答案
		  		
	    		if(answerLocal.equals(realAnswer)){
		  			answerRight = 2;    //做对了
		  		}else{
		  			answerRight = 1;    //做错了
		  		}
	    	  
	      }else if(question.getChoiceType()==3){   //多选题
	    	  String answerLocal =question.getAnswerLocal().trim().replace(" ", ""); //我选的答案
	    	  // Same normalisation as single choice, and letter order must agree: local "BA"
	    	  // against real "A,B" (normalised "AB") scores 1.
	    	  String realAnswer =question.getRealAnswer().trim().replace(",", "").replace(" ", "");//真正的答案
	    	
	    	if(answerLocal.equals(realAnswer)){
	  			answerRight = 2;    //做对了
	  		}else{
	  			answerRight = 1;    //做错了
	  		}
	      }else{  //问答题 没有对错
	    		// Any other choice type is never graded: a non-blank local answer gives 3, null or
	    		// whitespace-only gives 0.
	    		if(question.getAnswerLocal()!=null&&!question.getAnswerLocal().trim().equals("")){
	    			answerRight = 3;   //做过
	    		}else{
	    			answerRight = 0;   //没做
	    		}
	      }
		
		cv.put("answerlocal", question.getAnswerLocal());
		// The grade is written to the isright column; the answerright column that insert, update
		// and getQuestionsByPaper use is left as it was.
		cv.put("isright", answerRight);
		// Returns the number of rows changed; 0 means no row carries these keys, since nothing is
		// inserted here.
		return db.update("question", cv, UPDATE_SQL, new String[] { 
				String.valueOf(question.getUserId()),String.valueOf(question.getSubjectId()),
				String.valueOf(question.getExamId()),String.valueOf(question.getUid())
				});
	}
	
	/**
	 * 修改一条记录
	 * @param question 题目
	 * @return 修改的行数
	 */
	public long update(Question question) {
		// Rewrites every non-key column from the question object; the four keys only locate the
		// row, and 0 is returned when none matches.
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
		
		return db.update("question", cv, UPDATE_SQL, new String[] { 
				String.valueOf(question.getUserId()),String.valueOf(question.getSubjectId()),
				String.valueOf(question.getExamId()),String.valueOf(question.getUid())
				});
	}
	
	/**
	 * 清空答案和记录
	 * @param paper 试卷
	 */
	public long clearAnswer(ExaminationPaper paper) {
		SQLiteDatabase db = getWritableDB();
		ContentValues cv = new ContentValues();
		
		cv.put("answerlocal", "");
		cv.put("isright", 0);
		// History rows are deleted first and that count is discarded, so the returned value counts
		// only the question rows reset.
		deleteRecord(paper);
		
		return db.update("question", cv, CLEARANSWER_SQL, new String[] { 
				String.valueOf(paper.getUserId()),String.valueOf(paper.getSubjectId()),
				String.valueOf(paper.getUid())
				});
	}
	
	/**
	 * 清空答案记录
	 * @param paper 试卷
	 */
	public long deleteRecord(ExaminationPaper paper) {
		SQLiteDatabase db = getWritableDB();
		// Returns how many paperhistory rows of this user, subject and exam were removed.
		return db.delete("paperhistory", DELETE_RECORD_SQL, new String[] {
				String.valueOf(paper.getUserId()),String.valueOf(paper.getSubjectId()),
				String.valueOf(paper.getUid())
			});
	}
	
	/**
	 * 查询
	 * @param paper 试卷
	 */
	public List<Question> getQuestionsByPaper(ExaminationPaper paper) {
		SQLiteDatabase db = getReadableDB();
		GlobalModel gm = GlobalModel.getInstance();
		List<Question> papers = new ArrayList<Question>();
		
		// The user id comes from the current user in GlobalModel, not from paper.getUserId(), so
		// the paper only supplies subject and exam ids.
		Cursor cursor = db.rawQuery(SELECT_SQL, new String[] { 
				String.valueOf(gm.getUser().getUid()), String.valueOf(paper.getSubjectId()),
				String.valueOf(paper.getUid())
				});
		
		 while(cursor.moveToNext()){
			 Question question = new Question();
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
			 // answerright is read back as a string, whatever type was stored.
			 question.setAnswerRight(cursor.getString(cursor.getColumnIndex("answerright")));
			 papers.add(question);
		 }
		 
		 // Closed only after the full loop; no matching rows gives an empty list, not null.
		 cursor.close();
		
		return papers;
	}
	
	 
	/**
	 * 判断是否存在
	 * @param question 题目
	 * @return 是否存在
	 */
	public boolean exist(Question question){
		SQLiteDatabase db = getWritableDB();
		boolean isExist = true;
		
		Cursor cursor = db.rawQuery(EXIST_SQL, new String[] { 
				String.valueOf(question.getUserId()), String.valueOf(question.getSubjectId()),
				String.valueOf(question.getUid()),String.valueOf(question.getExamId())
				});
		
		// moveToNext is false on an empty cursor, so any single matching row is enough to return
		// true.
		if(!cursor.moveToNext()){
			isExist = false;
		}
		cursor.close();
		
		return isExist;
	}
	
}
