/*
 * Records course updates for the current user in the table updatecourse and keeps a per-row state
 * flag. The single insert stamps each row with GlobalModel's current user id. The list insert
 * wraps those calls in one transaction, so an exception in any of them rolls back the whole batch.
 * findAll reads rows back by column position, updateCourse sets state, and deleteByid removes one
 * user and course pair.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.UpdateCourse;

import java.util.ArrayList;
import java.util.List;

public class UpdateCourseDao extends BaseDao{

	public UpdateCourseDao(Context context) {
		super(context);
	}
	public long insert(UpdateCourse u){
		long id = 0;
		
		GlobalModel gm=GlobalModel.getInstance();
		ContentValues values=new ContentValues();
		values.put("userid", gm.getUser().getUid());
		values.put("courseid", u.getUid());
		values.put("name", u.getName());
		values.put("progress_suggested", u.getProgress_suggested());
		values.put("subject_name", u.getSubject_name());
		values.put("subject_year", u.getSubject_year());
		values.put("update_time", u.getUpdate_time());
		SQLiteDatabase db=getWritableDB();
		id=db.insert("updatecourse", null, values);
		
		
		return id ;
	}
	
	public void insert(List<UpdateCourse> uc){
		SQLiteDatabase db=getWritableDB();
		db.beginTransaction();
		try{
			for(UpdateCourse u:uc){
				insert(u);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	public List<UpdateCourse> findAll(int userid){
		List<UpdateCourse> list=new ArrayList<UpdateCourse>();
		SQLiteDatabase db=getReadableDB();
		Cursor cursor=db.rawQuery("select * from updatecourse where userid="+userid+" ", null);
		while(cursor.moveToNext()){
			// Columns are read by index 0 to 6, so the table's first seven columns must be userid,
			// courseid, name, progress_suggested, subject_name, subject_year and update_time in
			// that order. state is not read.
			int index=0;
			UpdateCourse u=new UpdateCourse();
			u.setUserid(cursor.getInt(index++));
			u.setUid(cursor.getInt(index++));
			u.setName(cursor.getString(index++));
			u.setProgress_suggested(cursor.getString(index++));
			u.setSubject_name(cursor.getString(index++));
			u.setSubject_year(cursor.getInt(index++));
			u.setUpdate_time(cursor.getLong(index++));
			list.add(u);
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * 更新是否提示
	 * @param u
	 * @return
	 */
	public int updateCourse(UpdateCourse u) {
		int ret = 0;
		// state is stored as 1 for true and 0 for false. With no current user nothing is written
		// and 0 is returned.
		int i = 0;
		if(u.isState() == true)
			i = 1;
		GlobalModel gm=GlobalModel.getInstance();
		if(gm.getUser()!=null){
			ContentValues values=new ContentValues();
			values.put("state", i);
			SQLiteDatabase db=getWritableDB();
			String whereClause="userid=?  and "
					+ "courseid=?";
			ret=db.update("updatecourse", values, whereClause, new String[]{String.valueOf(gm.getUser().getUid()),String.valueOf(u.getUid())});
		}
		return ret;
	}
	
	/**
	 * 通过id删除课程
	 * @param course
	 */
	public void deleteByid(UpdateCourse course){
		GlobalModel gm = GlobalModel.getInstance();
		String sql = "delete from updatecourse where userid"+
				"= "+gm.getUser().getUid()+" and courseid"+
				"= "+course.getUid()+" ";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql);
	}
}
