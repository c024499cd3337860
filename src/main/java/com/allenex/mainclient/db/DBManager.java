/*
 * Opens the app's SQLite database through one shared helper and, when the database file is first
 * created, fills it by running every SQL script found at the root of the app's assets. getInstance
 * and close share one lock, so creating the instance and closing it never overlap. onCreate hands
 * each script to executeSqlScript, which splits the text into statements at semicolons and runs
 * them one by one; onUpgrade reruns the same scripts.
 */
package com.allenex.mainclient.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log.Logger;

public class DBManager extends SQLiteOpenHelper {

	public static final String DB_NAME = "allenex_cource_data.db";
	private static final int SQLITE_DB_VERSION = 1;
	private Context mContext;

	private DBManager(Context context) {
		super(context, DB_NAME, null, SQLITE_DB_VERSION);
		mContext = context;
	}

	private static DBManager instance = null;
	private static Lock lock = new ReentrantLock();

	/**
	 * The first caller's context is kept; contexts passed on later calls are ignored once the
	 * instance exists.
	 */
	public static DBManager getInstance(Context context) {

		try {

			lock.lock();

			if (instance == null) {
				instance = new DBManager(context);
			}
			return instance;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d("Create Database......" + DB_NAME);

		try {

			String[] res = mContext.getAssets().list("");

			// Any asset whose name contains ".sql" anywhere is run, in the order the asset listing
			// returns them.
			for (String table : res) {
				if (!table.contains(".sql"))
					continue;

				long start = System.currentTimeMillis();

				InputStream stream = mContext.getAssets().open(table);
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

				executeSqlScript(db, reader);
				reader.close();
				stream.close();

				long end = System.currentTimeMillis();
				Logger.d("create table " + table + " time: " + (end - start));

			}

		} catch (SQLException e) {
			Logger.e(e.getMessage());
		} catch (IOException e) {
			Logger.e(e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}

	@Override
	public void close() {
		try {
			lock.lock();
			Logger.d("Close Database.");

			super.close();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Logger.d("Open Database.");
		super.onOpen(db);
	}

	private void executeSqlScript(SQLiteDatabase db, BufferedReader reader) throws IOException {

		StringBuilder sql = new StringBuilder();
		String line, end;

		while ((line = reader.readLine()) != null) {
			// A line counts as a comment only if '#' or '--' starts it before trimming, so an
			// indented comment line becomes part of the SQL text.
			if (TextUtils.isEmpty(line) || line.startsWith("#") || line.startsWith("--")) {
				continue;
			}
			Logger.d("###### line : ", line);

			line = line.trim();
			int index = line.indexOf(';');

			if (index >= 0) {

				// 把第一个";"前面的sql语句添加到buf中，组成一条存储过程
				String firstStr = line.substring(0, index + 1);
				sql.append(firstStr).append('\n');

				// A failing statement is logged and skipped, and the rest of the script still
				// runs.
				try {
					db.execSQL(sql.toString());
				} catch (SQLException e) {
					Logger.exception(e);
				}
				sql = new StringBuilder();

				// 截断；后面的内容，新起一行
				if (index < line.length()) {
					end = line.substring(index + 1);
					if (!TextUtils.isEmpty(end)) {
						sql.append(end).append('\n');
					}
				}
			} else {
				sql.append(line).append('\n');

			}
		}

		if (sql.length() > 0) {
			try {
				db.execSQL(sql.toString());
			} catch (SQLException e) {
				Logger.exception(e);
			}
		}
	}

}
