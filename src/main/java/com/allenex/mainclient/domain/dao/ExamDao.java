/*
 * Singleton DAO for t_exam. batchSave writes a list of ExamPo through
 * SQLiteTemplate.replaceObjects and returns its boolean after logging it. getExams reads every
 * exam back, and mapRow maps each row to a new ExamPo.
 */
package com.allenex.mainclient.domain.dao;

import android.content.Context;
import android.database.Cursor;

import com.allenex.mainclient.db.DBManager;
import com.allenex.mainclient.domain.base.BaseDao;
import com.allenex.mainclient.domain.base.RowMapper;
import com.allenex.mainclient.domain.base.SQLiteTemplate;
import com.allenex.mainclient.domain.po.ExamPo;
import com.allenex.mainclient.util.StringUtils;

import java.util.List;

import org.apache.log.Logger;

/**
 * Data access for the exam table.
 */
public class ExamDao extends BaseDao implements RowMapper<ExamPo> {
	private static final String TABLE_NAME = "t_exam";

	private static ExamDao instance = null;
	private SQLiteTemplate sqLiteTemplate = null;

	private Context context;

	private ExamDao(Context context) {
		this.context = context;
		sqLiteTemplate = new SQLiteTemplate(DBManager.getInstance(this.context));
	}

	public static ExamDao getInstance(Context context) {
		// The first call fixes the context used for the database; later context arguments are not
		// used.
		if (instance == null) {
			instance = new ExamDao(context);
		}
		return instance;
	}

	@Override
	public ExamPo mapRow(Cursor cursor, int rowNum) {
		return _mapRow(cursor, rowNum, new ExamPo());
	}

	/**
	 * Replaces all rows of the table with the given exams.
	 */
	public boolean batchSave(List<ExamPo> examPos) {
		boolean result = sqLiteTemplate.replaceObjects(TABLE_NAME, examPos);
		Logger.d("\u6279\u91cf\u4fdd\u5b58\u8868 t_course_ware \u6570\u636e : ", result);
		return result;
	}

	public List<ExamPo> getExams() {
		// No filter is applied: all rows come back sorted by the ordering column, with this DAO
		// mapping each row.
		return sqLiteTemplate.queryForList(this,
				StringUtils.join("select * from ", TABLE_NAME, " order by ordering"));
	}
}
