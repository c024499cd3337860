/*
 * Keeps download tasks per user in the table tempdownload, identified by each task's uid string.
 * insert calls exist first. It adds a row only when no row has that uid and GlobalModel holds a
 * current user. findAll rebuilds DownloadTask objects for one user by reading columns by name, and
 * deleteAll removes that user's rows.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.download.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class TempDowloadDao extends BaseDao{
	public TempDowloadDao(Context context) {
		super(context);
	}
	
	private static final String EXIST_SQL="select * from tempdownload where uid=?";

	public void download(List<CourseWare> ds){
		
	}
	
	public boolean exist(DownloadTask dl){
		boolean result =false;
		
		SQLiteDatabase db=getReadableDB();
		// Matches on uid alone, across all users.
		Cursor cursor = db.rawQuery(EXIST_SQL, new String[]{dl.getUId()});
		if(cursor.moveToNext()){
			result=true;
		}
		cursor.close();
		
		return result;
	}
	
	
	public List<DownloadTask> findAll(int userid){
		List<DownloadTask> list=new ArrayList<DownloadTask>();
		SQLiteDatabase db=getReadableDB();
		Cursor cursor=db.rawQuery("select * from tempdownload where user_id="+userid+" ", null);
		while(cursor.moveToNext()){
			DownloadTask t=new DownloadTask();
			t.setUId(cursor.getString(cursor.getColumnIndex("uid")));
			t.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
			t.setCwUrl(cursor.getString(cursor.getColumnIndex("cwUrl")));
			t.setToPath(cursor.getString(cursor.getColumnIndex("toPath")));
			t.setCaptionUrl(cursor.getString(cursor.getColumnIndex("captionUrl")));
			t.setPercent(cursor.getInt(cursor.getColumnIndex("percent")));
			t.setDownloadState(cursor.getInt(cursor.getColumnIndex("downloadstate")));
			list.add(t);
		}
		cursor.close();
		return list;
	}

	public long insert(DownloadTask dl){
		long id = 0;
		// A second insert with a stored uid returns 0 and writes nothing, even if percent or state
		// changed. SQLiteDatabase.insert returns -1 on failure, so 0 means the task was skipped
		// and -1 means it failed.
		if(!exist(dl)){
			GlobalModel gm=GlobalModel.getInstance();
			if(gm.getUser()!=null){
				ContentValues values=new ContentValues();
				values.put("user_id", gm.getUser().getUid());
				values.put("uid", dl.getUId());
				values.put("videoUrl", dl.getVideoUrl());
				values.put("cwUrl", dl.getCwUrl());
				values.put("toPath", dl.getToPath());
				values.put("captionUrl", dl.getCaptionUrl());
				values.put("percent", dl.getPercent());
				values.put("downloadstate", dl.getDownloadState());
				SQLiteDatabase db=getWritableDB();
				id=db.insert("tempdownload", null, values);
			}
		}
		
		return id ;
	}
	
	private void update(DownloadTask dl){
	}
	
	public void deleteAll(User user){
		getWritableDB();
		// The statement runs on the inherited sqliteDatabase field instead of on a returned
		// handle, so it depends on getWritableDB having set that field.
		sqliteDatabase.execSQL("delete from tempdownload where user_id="+user.getUid());
	}
}
