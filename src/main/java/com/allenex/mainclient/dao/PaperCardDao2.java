package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Local copy of the exam history: one paperhistory row per history record (historyid), with the
 * paper, its title, when it was handed in and the seconds used. The answers are the paper's rows
 * in question2.
 */
public class PaperCardDao2 extends BaseDao {

	private static final String UPDATE_SQL = "userid=? and subjectid=? and historyid=?";

	private static final String SELECT_SQL = "select totaltime from paperhistory where userid=? and subjectid=? and historyid=?";

	private static final String SELECTBYSUBJECT_SQL = "select examid,historyid,subject,updatetime from paperhistory"
			+ " where userid=? and subjectid=? and historyid!=0 order by updatetime desc";

	private static final String DELETEALL_SQL = "userid=? and subjectid=? and historyid!=0";

	private QuestionDao2 questionDao;

	public PaperCardDao2(Context context) {
		super(context);
		questionDao = new QuestionDao2(context);
	}

	/**
	 * Stores a history record as the server lists it.
	 */
	public void submmit(ExaminationPaper paper) {
		ContentValues cv = new ContentValues();
		cv.put("examid", paper.getUid());
		cv.put("subject", paper.getSubject());
		cv.put("updatetime", paper.getUpdateTime());
		save(paper, cv);
	}

	/**
	 * Stores the seconds the record took.
	 */
	public void submmit(ExaminationPaper paper, int examTimeSec) {
		ContentValues cv = new ContentValues();
		cv.put("examid", paper.getUid());
		cv.put("totaltime", examTimeSec);
		save(paper, cv);
	}

	private void save(ExaminationPaper paper, ContentValues cv) {
		SQLiteDatabase db = getWritableDB();
		if (db.update("paperhistory", cv, UPDATE_SQL, keys(paper)) == 0) {
			cv.put("userid", paper.getUserId());
			cv.put("subjectid", paper.getSubjectId());
			cv.put("historyid", paper.getExaminationHistoryId());
			db.insert("paperhistory", null, cv);
		}
	}

	/**
	 * The subject's history records, latest first.
	 */
	public List<ExaminationPaper> getReportedExamPaper(Subject subject) {
		List<ExaminationPaper> papers = new ArrayList<ExaminationPaper>();
		Cursor cursor = getReadableDB().rawQuery(SELECTBYSUBJECT_SQL, new String[] {
				String.valueOf(subject.getUserId()), String.valueOf(subject.getUid()) });
		while (cursor.moveToNext()) {
			ExaminationPaper paper = new ExaminationPaper();
			paper.setUserId(subject.getUserId());
			paper.setSubjectId(subject.getUid());
			paper.setExamId(subject.getExamId());
			paper.setUid(cursor.getInt(0));
			paper.setExaminationHistoryId(cursor.getInt(1));
			paper.setSubject(cursor.getString(2));
			paper.setUpdateTime(cursor.getLong(3));
			papers.add(paper);
		}
		cursor.close();
		return papers;
	}

	/**
	 * The report of PaperCardDao over the record's answers; empty until the record's time is
	 * known.
	 */
	public Map<String, String> getReport(ExaminationPaper paper) {
		String totaltime = null;
		Cursor cursor = getReadableDB().rawQuery(SELECT_SQL, keys(paper));
		if (cursor.moveToNext()) {
			totaltime = cursor.getString(0);
		}
		cursor.close();
		if (totaltime == null) {
			return new HashMap<String, String>();
		}
		return PaperCardDao.getReport(getQuestionsByPaper(paper), totaltime);
	}

	public List<Question> getQuestionsByPaper(ExaminationPaper paper) {
		return questionDao.getQuestionsByPaper(paper);
	}

	public Map<Integer, List<Question>> getRecordQuestionsByPaper(ExaminationPaper paper) {
		return PaperCardDao.groupByChoiceType(getQuestionsByPaper(paper));
	}

	/**
	 * Removes the subject's history records; practice records stay.
	 */
	public void deleteAll(Subject subject) {
		getWritableDB().delete("paperhistory", DELETEALL_SQL, new String[] {
				String.valueOf(subject.getUserId()), String.valueOf(subject.getUid()) });
	}

	private String[] keys(ExaminationPaper paper) {
		return new String[] { String.valueOf(paper.getUserId()),
				String.valueOf(paper.getSubjectId()),
				String.valueOf(paper.getExaminationHistoryId()) };
	}
}
