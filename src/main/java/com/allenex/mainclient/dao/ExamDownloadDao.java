/*
 * Stores resume state for an exam download in the examdownload table: a total, a current size and
 * an ids string. Callers insert a record, read it back with query, advance it with update by row
 * id, and clear the table with deleteAll.
 */
package com.allenex.mainclient.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.ExamDownload;

public class ExamDownloadDao extends BaseDao {

	public ExamDownloadDao(Context context) {
		super(context);
	}
	
	/**
	 * 断点续操作 插入方法
	 * @param examDownload
	 */
	public void insert(ExamDownload examDownload) {
		String sql = "insert into examdownload(total,currentSize,ids) values(?,?,?)";
		SQLiteDatabase db = getWritableDB();
		// A null record is ignored; numbers are bound as strings and no id value is supplied.
		if (examDownload != null) {
			db.execSQL(sql, new String[]{examDownload.getTotal()+"", examDownload.getCurrentSize()+"", 
					examDownload.getIds()});
		}
	}
	
	/**
	 * 断点续操作 查询方法
	 * @return
	 */
	public ExamDownload query() {
		String sql = "select * from examdownload";
		// Never returns null: an empty table yields this fresh object, and only the first row is
		// read, with columns id, total, currentSize, ids.
		ExamDownload examDownload = new ExamDownload();
		SQLiteDatabase db = getReadableDB();
		Cursor cursor = db.rawQuery(sql, new String[]{});
		if (cursor.moveToNext()) {
			examDownload.setId(cursor.getInt(0));
			examDownload.setTotal(cursor.getInt(1));
			examDownload.setCurrentSize(cursor.getInt(2));
			examDownload.setIds(cursor.getString(3));
		}
		cursor.close();
		return examDownload;
	}
	
	/**
	 * 断点续操作 更新方法
	 * @param id
	 * @param examDownload
	 */
	public void update(int id, ExamDownload examDownload) {
		String sql = "update examdownload set currentSize=?,ids=? where id=?";
		SQLiteDatabase db = getWritableDB();
		// total is left as it is; only currentSize and ids change, for the row with this id.
		db.execSQL(sql, new Object[]{examDownload.getCurrentSize()+"", examDownload.getIds(), id+""});
	}
	
	/**
	 * 断点续操作 删除方法
	 */
	public void deleteAll() {
		String sql = "delete from examdownload";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql, new Object[]{});
	}
}
