package com.allenex.mainclient.domain.dao;

import android.content.Context;
import android.database.Cursor;

import com.allenex.mainclient.db.DBManager;
import com.allenex.mainclient.domain.base.BaseDao;
import com.allenex.mainclient.domain.base.RowMapper;
import com.allenex.mainclient.domain.base.SQLiteTemplate;
import com.allenex.mainclient.domain.po.SectionPo;

import java.util.List;

import org.apache.log.Logger;

/**
 * Data access for the section table.
 */
public class SectionDao extends BaseDao implements RowMapper<SectionPo> {
	private static final String TABLE_NAME = "t_section";

	private static SectionDao instance = null;
	private SQLiteTemplate sqLiteTemplate = null;

	private Context context;

	private SectionDao(Context context) {
		this.context = context;
		sqLiteTemplate = new SQLiteTemplate(DBManager.getInstance(this.context));
	}

	/**
	 * Lazy singleton; later calls reuse the first instance and ignore the context argument.
	 */
	public static SectionDao getInstance(Context context) {
		if (instance == null) {
			instance = new SectionDao(context);
		}
		return instance;
	}

	@Override
	public SectionPo mapRow(Cursor cursor, int rowNum) {
		// Maps each row into a newly created SectionPo.
		return _mapRow(cursor, rowNum, new SectionPo());
	}

	/**
	 * Replaces all rows of the table with the given sections.
	 */
	public boolean batchSave(List<SectionPo> sectionPos) {
		// Delete precedes the save, so sections missing from the list do not survive this call.
		// The boolean from replaceObjects is both logged and returned.
		boolean result = sqLiteTemplate.replaceObjects(TABLE_NAME, sectionPos);
		Logger.d("\u6279\u91cf\u4fdd\u5b58\u8868 " + TABLE_NAME
				+ " \u6570\u636e : ", result);
		return result;
	}
}
