/*
 * Singleton DAO that only writes t_course_ware: batchSave passes the CourseWarePo list to
 * SQLiteTemplate.replaceObjects, then logs and returns its boolean. mapRow fills a new
 * CourseWarePo for each cursor row through the inherited _mapRow.
 */
package com.allenex.mainclient.domain.dao;

import android.content.Context;
import android.database.Cursor;

import com.allenex.mainclient.db.DBManager;
import com.allenex.mainclient.domain.base.BaseDao;
import com.allenex.mainclient.domain.base.RowMapper;
import com.allenex.mainclient.domain.base.SQLiteTemplate;
import com.allenex.mainclient.domain.po.CourseWarePo;

import java.util.List;

import org.apache.log.Logger;

/**
 * Data access for the course ware table.
 */
public class CourseWareDao extends BaseDao implements
		RowMapper<CourseWarePo> {
	private static final String TABLE_NAME = "t_course_ware";

	private static CourseWareDao instance = null;
	private SQLiteTemplate sqLiteTemplate = null;

	private Context context;

	private CourseWareDao(Context context) {
		this.context = context;
		sqLiteTemplate = new SQLiteTemplate(DBManager.getInstance(this.context));
	}

	public static CourseWareDao getInstance(Context context) {
		// The instance is built once, from the first caller's context; every later context
		// argument is ignored.
		if (instance == null) {
			instance = new CourseWareDao(context);
		}
		return instance;
	}

	@Override
	public CourseWarePo mapRow(Cursor cursor, int rowNum) {
		// Each call returns a new object, so mapped rows never share an instance.
		return _mapRow(cursor, rowNum, new CourseWarePo());
	}

	/**
	 * Replaces all rows of the table with the given course wares.
	 */
	public boolean batchSave(List<CourseWarePo> courseWarePos) {
		boolean result = sqLiteTemplate.replaceObjects(TABLE_NAME, courseWarePos);
		Logger.d("\u6279\u91cf\u4fdd\u5b58\u8868 " + TABLE_NAME
				+ " \u6570\u636e : ", result);
		return result;
	}
}
