/*
 * Singleton DAO for t_subject. batchSave stores SubjectPo lists through
 * SQLiteTemplate.replaceObjects and returns the boolean it logs. getSubjectsByExamId fetches the
 * subjects of one exam, and mapRow maps each row to a new SubjectPo.
 */
package com.allenex.mainclient.domain.dao;

import android.content.Context;
import android.database.Cursor;

import com.allenex.mainclient.db.DBManager;
import com.allenex.mainclient.domain.base.BaseDao;
import com.allenex.mainclient.domain.base.RowMapper;
import com.allenex.mainclient.domain.base.SQLiteTemplate;
import com.allenex.mainclient.domain.po.SubjectPo;
import com.allenex.mainclient.util.StringUtils;

import java.util.List;

import org.apache.log.Logger;

/**
 * Data access for the subject table.
 */
public class SubjectDao extends BaseDao implements RowMapper<SubjectPo> {
	private static final String TABLE_NAME = "t_subject";

	private static SubjectDao instance = null;
	private SQLiteTemplate sqLiteTemplate = null;

	private Context context;

	private SubjectDao(Context context) {
		this.context = context;
		sqLiteTemplate = new SQLiteTemplate(DBManager.getInstance(this.context));
	}

	public static SubjectDao getInstance(Context context) {
		// Created lazily; the first context given is the one the DBManager lookup uses from then
		// on.
		if (instance == null) {
			instance = new SubjectDao(context);
		}
		return instance;
	}

	@Override
	public SubjectPo mapRow(Cursor cursor, int rowNum) {
		return _mapRow(cursor, rowNum, new SubjectPo());
	}

	/**
	 * Replaces all rows of the table with the given subjects.
	 */
	public boolean batchSave(List<SubjectPo> subjectPos) {
		boolean result = sqLiteTemplate.replaceObjects(TABLE_NAME, subjectPos);
		Logger.d("\u6279\u91cf\u4fdd\u5b58\u8868 t_section \u6570\u636e : ", result);
		return result;
	}

	public List<SubjectPo> getSubjectsByExamId(long exam_id) {
		// exam_id is passed as a bound string parameter, so an exam id of 12 reaches the ?
		// placeholder as "12".
		return sqLiteTemplate.queryForList(this,
				StringUtils.join("select * from ", TABLE_NAME, " where exam_id = ?"),
				String.valueOf(exam_id));
	}
}
