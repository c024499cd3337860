package com.allenex.mainclient.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.db.DBManager;

/**
 * Base of the app's DAOs. They all work on the database of DBManager; getWritableDB and
 * getReadableDB open it and keep it in sqliteDatabase.
 */
public class BaseDao {

	protected SQLiteDatabase sqliteDatabase;

	private DBManager dbManager;

	public BaseDao(Context context) {
		dbManager = DBManager.getInstance(context);
	}

	public SQLiteDatabase getWritableDB() {
		sqliteDatabase = dbManager.getWritableDatabase();
		return sqliteDatabase;
	}

	public SQLiteDatabase getReadableDB() {
		sqliteDatabase = dbManager.getReadableDatabase();
		return sqliteDatabase;
	}
}
