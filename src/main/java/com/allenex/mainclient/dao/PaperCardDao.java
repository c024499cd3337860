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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Score card of a practice paper. Its row in paperhistory (historyid 0) holds where the user
 * stopped (writenum), the seconds used (totaltime) and whether the paper was handed in; the
 * answers are the paper's rows in question. The exam history of PaperCardDao2 shares the table.
 */
public class PaperCardDao extends BaseDao {

	private static final String SELECT_SQL = "select writenum,totaltime,submmited from paperhistory"
			+ " where userid=? and subjectid=? and examid=? and historyid=0";

	private static final String UPDATE_SQL = "userid=? and subjectid=? and examid=? and historyid=0";

	private static final String DELETEALL_SQL = "userid=? and subjectid=?";

	private QuestionDao questionDao;

	public PaperCardDao(Context context) {
		super(context);
		questionDao = new QuestionDao(context);
	}

	/**
	 * Scores, right rate, time and counts of right and wrong answers; empty while the paper has
	 * no record.
	 */
	public Map<String, String> getReport(ExaminationPaper paper) {
		Map<String, String> record = getLastQUestionIndex(paper);
		if (record.isEmpty()) {
			return record;
		}
		return getReport(getQuestionsByPaper(paper), record.get("totaltime"));
	}

	/**
	 * answerright "1" counts as right and "2" as wrong; the right rate is taken over the choice
	 * questions (types 1, 2, 3 and 11).
	 */
	static Map<String, String> getReport(List<Question> questions, String totaltime) {
		int scores = 0, points = 0, rightnum = 0, errornum = 0, choices = 0, choiceright = 0;
		for (Question question : questions) {
			scores += question.getScore();
			int type = question.getChoiceType();
			boolean choice = type == 1 || type == 2 || type == 3 || type == 11;
			if (choice) {
				choices++;
			}
			if ("1".equals(question.getAnswerRight())) {
				rightnum++;
				if (choice) {
					choiceright++;
				}
				points += question.getScore();
			} else if ("2".equals(question.getAnswerRight())) {
				errornum++;
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("qustionscores", String.valueOf(scores));
		map.put("totalpoints", String.valueOf(points));
		map.put("correct", (choices == 0 ? 0 : choiceright * 100 / choices) + "%");
		map.put("totaltime", totaltime);
		map.put("rightnum", String.valueOf(rightnum));
		map.put("errornum", String.valueOf(errornum));
		return map;
	}

	public List<Question> getQuestionsByPaper(ExaminationPaper paper) {
		return questionDao.getQuestionsByPaper(paper);
	}

	public Map<Integer, List<Question>> getRecordQuestionsByPaper(ExaminationPaper paper) {
		return groupByChoiceType(getQuestionsByPaper(paper));
	}

	/**
	 * Groups by choiceType, in the order the types first appear.
	 */
	static Map<Integer, List<Question>> groupByChoiceType(List<Question> questions) {
		Map<Integer, List<Question>> map = new LinkedHashMap<Integer, List<Question>>();
		for (Question question : questions) {
			List<Question> list = map.get(question.getChoiceType());
			if (list == null) {
				list = new ArrayList<Question>();
				map.put(question.getChoiceType(), list);
			}
			list.add(question);
		}
		return map;
	}

	/**
	 * 交卷：记录用时并标记已交卷
	 */
	public void submmit(ExaminationPaper paper, int seconds) {
		ContentValues cv = new ContentValues();
		cv.put("totaltime", seconds);
		cv.put("submmited", 1);
		save(paper, cv);
	}

	/**
	 * 下次再做：记录做到的题号和用时
	 */
	public void doItNextTime(ExaminationPaper paper, int seconds, int reachIndex) {
		ContentValues cv = new ContentValues();
		cv.put("writenum", reachIndex);
		cv.put("totaltime", seconds);
		cv.put("submmited", 0);
		save(paper, cv);
	}

	private void save(ExaminationPaper paper, ContentValues cv) {
		SQLiteDatabase db = getWritableDB();
		if (db.update("paperhistory", cv, UPDATE_SQL, keys(paper)) == 0) {
			cv.put("userid", paper.getUserId());
			cv.put("subjectid", paper.getSubjectId());
			cv.put("examid", paper.getUid());
			db.insert("paperhistory", null, cv);
		}
	}

	/**
	 * "writenum" and "totaltime" of the paper's record; empty when there is none.
	 */
	public Map<String, String> getLastQUestionIndex(ExaminationPaper paper) {
		Map<String, String> map = new HashMap<String, String>();
		Cursor cursor = getReadableDB().rawQuery(SELECT_SQL, keys(paper));
		if (cursor.moveToNext()) {
			map.put("writenum", cursor.getString(0));
			map.put("totaltime", cursor.getString(1));
		}
		cursor.close();
		return map;
	}

	public boolean isSubmmited(ExaminationPaper paper) {
		Cursor cursor = getReadableDB().rawQuery(SELECT_SQL, keys(paper));
		boolean submmited = cursor.moveToNext() && cursor.getInt(2) == 1;
		cursor.close();
		return submmited;
	}

	public boolean exist(ExaminationPaper paper) {
		Cursor cursor = getReadableDB().rawQuery(SELECT_SQL, keys(paper));
		boolean exist = cursor.moveToNext();
		cursor.close();
		return exist;
	}

	/**
	 * Removes every record of the subject, practice and exam history alike.
	 */
	public void deleteAll(Subject subject) {
		getWritableDB().delete("paperhistory", DELETEALL_SQL, new String[] {
				String.valueOf(subject.getUserId()), String.valueOf(subject.getUid()) });
	}

	private String[] keys(ExaminationPaper paper) {
		return new String[] { String.valueOf(paper.getUserId()),
				String.valueOf(paper.getSubjectId()), String.valueOf(paper.getUid()) };
	}
}
