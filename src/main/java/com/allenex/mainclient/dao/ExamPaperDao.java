/*
 * Keeps a local copy of each subject's paper list in table exampaper, with one row per paper uid,
 * user id and subject id. insert upserts the server lists by group and leaves the local flags
 * alone; update writes only the flags. getExampaper and queryByID map rows back through getPaper.
 * Every method gets its database through BaseDao on each call.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.Exampaper;
import com.allenex.mainclient.domain.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * The paper list of a subject in table exampaper, with the local flags readed, downloaded and
 * submmited. category is the group: 1 past papers, 2 homework, 3 mock exams.
 */
public class ExamPaperDao extends BaseDao {

	/**
	 * Binds the subject's user id and the subject's uid, which is stored in the subjectid column.
	 */
	private static final String SELECT_SQL = "select * from exampaper where userid=? and subjectid=?";

	private static final String EXIST_SQL = "select * from exampaper where uid=? and userid=? and subjectid=?";

	/**
	 * Shares its key condition with EXIST_SQL; keys() binds uid, userid and subjectid in that
	 * order.
	 */
	private static final String UPDATE_SQL = "uid=? and userid=? and subjectid=?";

	public ExamPaperDao(Context context) {
		super(context);
	}

	/**
	 * The stored papers of the subject in their three groups, or null when none is stored.
	 */
	public Exampaper getExampaper(Subject subject) {
		// Prebuilding all three lists means an empty group comes back as an empty list and not
		// null.
		List<List<ExaminationPaper>> groups = new ArrayList<List<ExaminationPaper>>();
		for (int i = 0; i < 3; i++) {
			groups.add(new ArrayList<ExaminationPaper>());
		}
		Cursor cursor = getReadableDB().rawQuery(SELECT_SQL, new String[] {
				String.valueOf(subject.getUserId()), String.valueOf(subject.getUid()) });
		boolean found = false;
		while (cursor.moveToNext()) {
			found = true;
			// Category 1 to 3 maps to list 0 to 2, so a row with category 2 joins the after-class
			// list. There is no ORDER BY, so rows stay in query order.
			groups.get(cursor.getInt(cursor.getColumnIndex("category")) - 1).add(getPaper(cursor));
		}
		cursor.close();
		// No row at all means the subject was never stored, which the caller sees as null rather
		// than as three empty groups.
		if (!found) {
			return null;
		}
		Exampaper exampaper = new Exampaper();
		exampaper.setYearPapers(groups.get(0));
		exampaper.setAfterClassPapers(groups.get(1));
		exampaper.setSimulatorPapers(groups.get(2));
		return exampaper;
	}

	/**
	 * Adds new papers and refreshes the title and type of stored ones; their flags stay.
	 */
	public void insert(Subject subject, Exampaper exampaper) {
		// These group numbers must match the category-to-index mapping in getExampaper.
		insert(exampaper.getYearPapers(), 1);
		insert(exampaper.getAfterClassPapers(), 2);
		insert(exampaper.getSimulatorPapers(), 3);
	}

	private void insert(List<ExaminationPaper> papers, int category) {
		SQLiteDatabase db = getWritableDB();
		for (ExaminationPaper paper : papers) {
			ContentValues cv = new ContentValues();
			cv.put("examid", paper.getExamId());
			cv.put("examtype", paper.getExamType());
			cv.put("category", category);
			cv.put("subject", paper.getSubject());
			// Update is tried first; 0 rows changed means no row has this key, so the key columns
			// are added and the row is inserted. The flags are never in cv, so for example a
			// stored paper with readed=1 keeps it while its title and type are refreshed.
			if (db.update("exampaper", cv, UPDATE_SQL, keys(paper)) == 0) {
				cv.put("uid", paper.getUid());
				cv.put("userid", paper.getUserId());
				cv.put("subjectid", paper.getSubjectId());
				db.insert("exampaper", null, cv);
			}
		}
	}

	/**
	 * The stored paper with the uid, userId and subjectId of the given one, or null.
	 */
	public ExaminationPaper queryByID(ExaminationPaper paper) {
		ExaminationPaper result = null;
		Cursor cursor = getReadableDB().rawQuery(EXIST_SQL, keys(paper));
		// The three keys together pick the paper; only the first matching row is read.
		if (cursor.moveToNext()) {
			result = getPaper(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * Stores the flags readed, downloaded and submmited.
	 */
	public int update(ExaminationPaper paper) {
		ContentValues cv = new ContentValues();
		// Flags are stored as 1 or 0, and getPaper reads only 1 as true.
		cv.put("readed", paper.isReaded() ? 1 : 0);
		cv.put("downloaded", paper.isDownloaded() ? 1 : 0);
		cv.put("submmited", paper.isSubmmited() ? 1 : 0);
		// Returns the number of rows changed; a paper not yet inserted gives 0 and nothing is
		// stored.
		return getWritableDB().update("exampaper", cv, UPDATE_SQL, keys(paper));
	}

	/**
	 * Columns are looked up by name because the queries use select *.
	 */
	private ExaminationPaper getPaper(Cursor cursor) {
		ExaminationPaper paper = new ExaminationPaper();
		paper.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
		paper.setUserId(cursor.getInt(cursor.getColumnIndex("userid")));
		paper.setSubjectId(cursor.getInt(cursor.getColumnIndex("subjectid")));
		paper.setExamId(cursor.getInt(cursor.getColumnIndex("examid")));
		paper.setExamType(cursor.getInt(cursor.getColumnIndex("examtype")));
		paper.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
		paper.setReaded(cursor.getInt(cursor.getColumnIndex("readed")) == 1);
		paper.setDownloaded(cursor.getInt(cursor.getColumnIndex("downloaded")) == 1);
		paper.setSubmmited(cursor.getInt(cursor.getColumnIndex("submmited")) == 1);
		return paper;
	}

	/**
	 * The order here follows the placeholders of EXIST_SQL and UPDATE_SQL: uid, userid, subjectid.
	 */
	private String[] keys(ExaminationPaper paper) {
		return new String[] { String.valueOf(paper.getUid()),
				String.valueOf(paper.getUserId()), String.valueOf(paper.getSubjectId()) };
	}
}
