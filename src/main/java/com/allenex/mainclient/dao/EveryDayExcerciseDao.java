/*
 * Reads and updates the everydayexcercise table of daily practice questions. findAll maps whole
 * rows into EveryDayExcercise objects, findAllForCalendar reads only the id, day and correctness
 * columns, and updatePerc writes the user's answer and result back by question id. insert builds
 * an object in memory only and touches no table.
 */
package com.allenex.mainclient.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.allenex.mainclient.domain.EveryDayExcercise;
import com.allenex.mainclient.domain.GlobalModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日一练习题Dao
 * 
 * 
 */
public class EveryDayExcerciseDao extends BaseDao {

	public EveryDayExcerciseDao(Context context) {
		super(context);
	}
	
	/**
	 * 构造一条每日一练习题目信息，不写入数据库
	 * 
	 * @param everydayexc
	 * @return 始终为0
	 */
	public long insert(EveryDayExcercise everydayexc) {
		EveryDayExcercise everyDayExc = new EveryDayExcercise();
		everyDayExc.setId("111");
		everyDayExc.setChoiceType(1);
		everyDayExc.setBigSubject("111");
		everyDayExc.setRealAnswer("111");
		everyDayExc.setQuizAnalyze("111");
		everyDayExc.setTag("111");
		everyDayExc.setCurrentDay("111");
		everyDayExc.setUserSelect("111");
		everyDayExc.setIsTrue(1);
		return 0;
	}
	
	/**
	 * 查询所有的每日一练练习题目信息
	 * 
	 * @return
	 */
	public List<EveryDayExcercise> findAll(int userid) {
		List<EveryDayExcercise> everyDayExcList = new ArrayList<EveryDayExcercise>();
		SQLiteDatabase sqliteDatabase = getReadableDB();
		// Maps select * by position, so the table must list id, choiceType, bigSubject,
		// realAnswer, quizAnalyze, tag, currentDay, userSelect and isTrue as its first nine
		// columns in that order.
		Cursor cursor = sqliteDatabase.rawQuery("select * from everydayexcercise where userid=" + userid + " ", null);
		while (cursor.moveToNext()) {
			EveryDayExcercise everyDayExc = new EveryDayExcercise();
			int index = 0;
			everyDayExc.setId(cursor.getString(index++));
			everyDayExc.setChoiceType(cursor.getInt(index++));
			everyDayExc.setBigSubject(cursor.getString(index++));
			everyDayExc.setRealAnswer(cursor.getString(index++));
			everyDayExc.setQuizAnalyze(cursor.getString(index++));
			everyDayExc.setTag(cursor.getString(index++));
			everyDayExc.setCurrentDay(cursor.getString(index++));
			everyDayExc.setUserSelect(cursor.getString(index++));
			everyDayExc.setIsTrue(cursor.getInt(index++));
			everyDayExcList.add(everyDayExc);
		}
		cursor.close();
		return everyDayExcList;
	}
	
	/**
	 * 专门查询日历所需要的数据，优化查询数据
	 * 查询所有的每日一练练习题目信息
	 * 
	 * @return
	 */
	public List<EveryDayExcercise> findAllForCalendar(int userid) {
		List<EveryDayExcercise> everyDayExcList = new ArrayList<EveryDayExcercise>();
		SQLiteDatabase sqliteDatabase = getReadableDB();
		// Selects four columns so the calendar skips question text and analysis; the objects come
		// back with only id, currentDay and isTrue set.
		Cursor cursor = sqliteDatabase.rawQuery("select userid,id,currentDay,isTrue from everydayexcercise where userid=" + userid + " ", null);
		while (cursor.moveToNext()) {
			EveryDayExcercise everyDayExc = new EveryDayExcercise();
			// column 0 is userid
			int index = 1;
			everyDayExc.setId(cursor.getString(index++));
			everyDayExc.setCurrentDay(cursor.getString(index++));
			everyDayExc.setIsTrue(cursor.getInt(index++));
			everyDayExcList.add(everyDayExc);
		}
		cursor.close();
		return everyDayExcList;
	}
	
	/**
	 * 更新用户的回答信息
	 * 
	 * @param everyDayExc
	 * @return
	 */
	public boolean updatePerc(EveryDayExcercise everyDayExc) {
		GlobalModel gm = GlobalModel.getInstance();
		// A logged-in user is required, but the update itself matches on question id alone, not on
		// the user.
		if (gm.getUser() == null) {
			return false;
		}
		// sqlEscapeString wraps the value in single quotes and doubles inner quotes, e.g. A'B
		// becomes 'A''B'; a null value becomes the SQL keyword null.
		String userSelect = everyDayExc.getUserSelect() == null ? "null"
				: DatabaseUtils.sqlEscapeString(everyDayExc.getUserSelect());
		String id = everyDayExc.getId() == null ? "null"
				: DatabaseUtils.sqlEscapeString(everyDayExc.getId());
		String sql = "update everydayexcercise" +
				" set isTrue = "+everyDayExc.getIsTrue()+",userSelect="+userSelect+
				" where id="+id;
		SQLiteDatabase sqliteDatabase = getWritableDB();
		SQLiteStatement statement = sqliteDatabase.compileStatement(sql);
		// Number of rows the update changed; 0 gives false.
		int count = statement.executeUpdateDelete();
		statement.close();
		return count > 0;
	}
}
