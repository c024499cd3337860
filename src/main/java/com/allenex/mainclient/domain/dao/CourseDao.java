/*
 * Singleton DAO over the t_course table. batchSave passes a list of CoursePo to
 * SQLiteTemplate.replaceObjects, then logs and returns its boolean. getCourses reads rows back by
 * subject, and mapRow turns each cursor row into a fresh CoursePo through the inherited _mapRow
 * helper.
 */
package com.allenex.mainclient.domain.dao;

import android.content.Context;
import android.database.Cursor;

import com.allenex.mainclient.db.DBManager;
import com.allenex.mainclient.domain.base.BaseDao;
import com.allenex.mainclient.domain.base.RowMapper;
import com.allenex.mainclient.domain.base.SQLiteTemplate;
import com.allenex.mainclient.domain.po.CoursePo;

import java.util.List;

import org.apache.log.Logger;

/**
 * Data access for the course table.
 */
public class CourseDao extends BaseDao implements RowMapper<CoursePo> {
	private static final String TABLE_NAME = "t_course";
	
	private static CourseDao instance = null;
	private SQLiteTemplate sqLiteTemplate = null;

	private Context context;

	private CourseDao(Context context) {
		this.context = context;
		sqLiteTemplate = new SQLiteTemplate(DBManager.getInstance(this.context));
	}

	public static CourseDao getInstance(Context context) {
		// The instance is created on the first call; later calls return that instance and ignore
		// the context they pass.
		if (instance == null) {
			instance = new CourseDao(context);
		}
		return instance;
	}

	@Override
	public CoursePo mapRow(Cursor cursor, int rowNum) {
		return _mapRow(cursor, rowNum, new CoursePo());
	}

	/**
	 * Replaces all rows of the table with the given courses.
	 */
	public boolean batchSave(List<CoursePo> coursePos) {
		boolean result = sqLiteTemplate.replaceObjects(TABLE_NAME, coursePos);
		Logger.d("\u6279\u91cf\u4fdd\u5b58\u8868 " + TABLE_NAME
				+ " \u6570\u636e : ", result);
		return result;
	}

	/**
	 * Returns all courses of the given subject.
	 */
	public List<CoursePo> getCourses(long subject_id) {
		// subject_id is bound as a string parameter rather than spliced into the SQL, and this DAO
		// is passed as the row mapper, so each result row goes through mapRow.
		return sqLiteTemplate.queryForList(this,
				"select * from t_course where subject_id = ?",
				String.valueOf(subject_id));
	}
}
