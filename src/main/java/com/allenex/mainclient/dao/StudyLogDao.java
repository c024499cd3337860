/*
 * Stores each user's study progress in the SQLite table studylog and reads it back for display.
 * Writes use BaseDao's writable handle with bound parameters. queryByUserId walks the rows newest
 * first. For each row it resolves the exam, subject, course, section and courseware ids against
 * the catalog held in GlobalModel. From that it builds a Bundle with the courseware, its URLs, a
 * display name and a resume position. exist, update and getLastStudyCwId take the user id from
 * GlobalModel.getInstance().getUser(), so a user must be set there before they are called.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.entity.StudyLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyLogDao extends BaseDao{
	public StudyLogDao(Context context) {
		super(context);
	}
	/**
	 * Column order here must match the argument order in insert: listenedmins takes the online
	 * position and listenedmins_offline the offline one. Every statement in this class spells the
	 * exam column eaxm_id.
	 */
	private static final String INSERT_SQL = "insert into studylog(user_id,eaxm_id,subject_id,course_id,section_id,courseware_id,listenedmins,study_date,intermodule,listenedmins_offline,finish) values(?,?,?,?,?,?,?,?,?,?,?)";
	private static final String DELETEBYID_SQL="delete from studylog  where uid=?" ;
	/**
	 * The single (?) is replaced by one placeholder per id in deleteByIds before the statement
	 * runs.
	 */
	private static final String DELETEBYIDS_SQL="delete from studylog  where uid in(?)" ;
	private static final String DELETEBYUSERID_SQL="delete  from studylog  where user_id=?" ;
	/**
	 *保存学习记录表
	 * @param sl 已包含外键信息（不包含外键的名称） 
	 * @return
	 */
	public int insert(StudyLog sl){
		SQLiteDatabase db=getWritableDB();
		// The return value is always 0, not a row id or a count.
		db.execSQL(INSERT_SQL, new Object[]{sl.getUserId(),sl.getExamId(),sl.getSubjectId(),sl.getCourseId(),sl.getSectionId(),sl.getCoursewareId(),sl.getCurPostion(),sl.getLogTime(),sl.getIntermodule(),sl.getCurPostionOffLine(),sl.getFinish()});
		return 0;
	}
	//          1   2        3         4          5           6            7              8               9            10              11                  12
	private static final String SELECTBYUSERID_SQL="select uid,user_id,eaxm_id,subject_id,course_id,section_id,courseware_id,study_date,listenedmins,intermodule,finish,listenedmins_offLine "+
											" from studylog where user_id = ? order by study_date desc";
	/**
	 * 按用户ID查询服务端学习记录
	 * @param userid
	 * @return 学习记录集合,已包含外键的名称
	 */
	public List<StudyLog> queryByUserId(int userid){
		List<StudyLog> list=new ArrayList<StudyLog>();
		SQLiteDatabase db=getReadableDB();
		// Rows come back with the newest study_date first. Columns are read by position, so the
		// reads below must follow the SELECT list, where listenedmins_offLine is the twelfth
		// column, after finish.
		Cursor cursor=db.rawQuery(SELECTBYUSERID_SQL, new String[]{String.valueOf(userid)});
		while(cursor.moveToNext()){
			int n=0;
			StudyLog obj=new StudyLog();
			obj.setUid(cursor.getInt(n++));
			obj.setUserId(cursor.getInt(n++));
			int examid=cursor.getInt(n++);
			int subjectid=cursor.getInt(n++);
			int courseid=cursor.getInt(n++);
			int sectionid=cursor.getInt(n++);
			int cwid=cursor.getInt(n++);
			obj.setExamId(examid);
			obj.setSubjectId(subjectid);
			obj.setCourseId(courseid);
			obj.setSectionId(sectionid);
			obj.setCoursewareId(cwid);
			obj.setLogTime(cursor.getString(n++));
			int curPostion = cursor.getInt(n++);
			obj.setCurPostion(curPostion);
			int interModule = cursor.getInt(n++);
			obj.setIntermodule(interModule);
			obj.setFinish(cursor.getInt(n++));
			int curPostionOffLine = cursor.getInt(n++);
			obj.setCurPostionOffLine(curPostionOffLine);
			
			// Only the local curPostion switches to the offline value; the StudyLog object keeps
			// both values as they were read.
			if(interModule==1)   //学习模块
				curPostion=curPostionOffLine;
			//添加名称
			obj.setStatus((short)8);
			// Name and media fields come from the in-memory catalog, not from the table. If any
			// link of the chain is missing, the Bundle lacks those keys and getString("name")
			// returns null.
			Bundle b=getParamsFromExams(examid,subjectid,courseid,sectionid,cwid);
			b.putInt("interModule", interModule);
			//判断该视频是否已结束
			if(obj.getFinish() == 1){
				b.putLong("jumpTime", 0L);
			}else{
				b.putLong("jumpTime", curPostion);
			}
			obj.setName(b.getString("name"));
			obj.setParams(b);
			
			list.add(obj);
		}
		cursor.close();
		return list;
	}
	/**
	 * Descends the catalog one level at a time and stops without error at the first id not found.
	 * A course whose progress text contains 关闭 only gets isClose=true and no courseware data. A
	 * found courseware adds cw, cwUrl, lectureUrl and name; name falls back to the chapter when it
	 * is empty.
	 */
	private Bundle getParamsFromExams(int examid,int subjectid,int courseid,int sectionid,int cwid){
		Bundle b=new Bundle();
		GlobalModel gm=GlobalModel.getInstance();
		Exam exam=getFromList(gm.getExams(),examid);
		CourseWare courseWare=null;
		if(exam!=null){
			Subject sub=getFromList(exam.getSubject(),subjectid);
			if(sub!=null){
				Course c=getFromList(sub.getCourse(),courseid);
				if(c!=null){
					if(c.getProgress().contains("关闭")){
						b.putBoolean("isClose", true);
					}else{
						List<Section> slist=c.getSection();
						Section sec=null;
						for(Section s:slist){
							if(s.getUid()==sectionid){
								sec=s;
								break;
							}
						}
						if(sec!=null){
							ArrayList<CourseWare> cwlist=sec.getCourseWare();
							for(CourseWare cw:cwlist){
								if(cw.getUid()==cwid){
									courseWare=cw;
									break;
								}
							}
							if(courseWare!=null){
								b.putParcelable("cw", courseWare);
								b.putString("cwUrl", courseWare.getVideoUrl());
								b.putString("lectureUrl", courseWare.getLectureUrl());
							}
							if(courseWare!=null){
								String name=courseWare.getName();
								if("".equals(name))
									name=courseWare.getChapter();
								b.putString("name", name);
							}
						}
					}
				}
			}
		}
		return b;
	}
	
	/**
	 * list列表数据通过列表值值获取对象  uid做为id
	 */
	@SuppressWarnings("rawtypes")
	private <T> T getFromList(List list, int id){
		try {
				if(list!=null && !list.isEmpty()){
					T obj=null;
					for(Object o:list){
						obj=(T) o;
						Integer uid = (Integer) o.getClass().getMethod("getUid", null).invoke(o, null);// 获取uid,做为主键比较
						if(uid == id){
							return obj;
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return null;	
		} 
	
	/**
	 * Returns 0 however many rows are removed.
	 */
	public int deleteById(int id){
		SQLiteDatabase db=getWritableDB();
		db.execSQL(DELETEBYID_SQL, new Object[]{id});
		return 0;
	}
	/**根据主键批量删除
	 * 	
	 * @param ids 主键 格式是 "1,2,4"
	 * @return
	 */
	public int deleteByIds(String ids){
		SQLiteDatabase db=getWritableDB();
		// Null or blank input deletes nothing and returns 0.
		if(ids==null || ids.trim().length()==0){
			return 0;
		}
		// 每个主键单独绑定一个占位符
		String[] idArray=ids.split(",");
		StringBuilder marks=new StringBuilder();
		for(int i=0;i<idArray.length;i++){
			idArray[i]=idArray[i].trim();
			marks.append(i==0?"?":",?");
		}
		db.execSQL(DELETEBYIDS_SQL.replace("(?)", "("+marks+")"), idArray);
		return 0;
	}
	public int deleteByUserId(int userid){
		SQLiteDatabase db=getWritableDB();
		db.execSQL(DELETEBYUSERID_SQL, new Object[]{userid});
		return 0;
	}
	
	/**
	 * 删除指定参数的学习记录
	 * @param sl
	 * @return
	 */
	public int deleteByLog(StudyLog sl){
		SQLiteDatabase db=getWritableDB();
		// Matches all six key columns, so only the rows for that user and that exact courseware
		// go. Unlike the other delete methods, it returns the number of rows deleted.
		int rows=db.delete("studylog", "user_id=? and eaxm_id=? and subject_id=? and course_id=? and section_id=? and courseware_id=?", new String[]{String.valueOf(sl.getUserId()),String.valueOf(sl.getExamId()),String.valueOf(sl.getSubjectId()),String.valueOf(sl.getCourseId()),String.valueOf(sl.getSectionId()),String.valueOf(sl.getCoursewareId())});
		Log.i("test","delete count="+rows);
		return rows;
	}
	
	/**
	 * 判断是否存在对应的学习记录
	 * @param sl
	 */
	public boolean exist(StudyLog sl){
		boolean result=false;

		GlobalModel gm=GlobalModel.getInstance();
		// The user id comes from GlobalModel's current user, not from sl.
		String sql="select count(uid) from studylog  where  eaxm_id="+sl.getExamId() +" and subject_id="+sl.getSubjectId()+" and  course_id="+sl.getCourseId()+
		"  and  section_id="+sl.getSectionId()+"  and  courseware_id="+sl.getCoursewareId()+"  and user_id="+gm.getUser().getUid()+" ";
		SQLiteDatabase db=getReadableDB();
		Cursor cursor=db.rawQuery(sql, null);
		// count starts at -1, so a cursor with no row counts as no record.
		int count=-1;
		if(cursor.moveToLast()){
			count = cursor.getInt(0);
		}
		
		cursor.close();
		if(count > 0){    // 表示记录存在,在进行更新操作
			result=true;
		}
		
		return result;
	}
	
	/**
	 * 更新指定参数的学习记录
	 * @param sl
	 * @return
	 */
	public int update(StudyLog sl,int interModule,int mins){
		// Writes mins into listenedmins when interModule is 0 and into listenedmins_offline
		// otherwise. For example, interModule 1 and mins 120 set listenedmins_offline to 120 and
		// leave listenedmins as it was. finish and study_date are copied from sl. Returns the
		// number of rows updated.
		GlobalModel gm=GlobalModel.getInstance();
		SQLiteDatabase db=getWritableDB();
		ContentValues values = new ContentValues(); 
		values.put("interModule", interModule);
		if(interModule == 0){
			values.put("listenedmins", mins);
		}else{
			values.put("listenedmins_offline", mins);
		}
		values.put("finish", sl.getFinish());
		values.put("study_date", sl.getLogTime());
		String whereClause="eaxm_id=?  and subject_id=? and  course_id=?  and  section_id=?\tand  courseware_id=?  and user_id=?";
		String [] whereArgs=new String[]{String.valueOf(sl.getExamId()),String.valueOf(sl.getSubjectId()),String.valueOf(sl.getCourseId()),String.valueOf(sl.getSectionId()),String.valueOf(sl.getCoursewareId()),String.valueOf(gm.getUser().getUid())};
		int count = db.update("studylog", values, whereClause, whereArgs);
		return count ;
	}
	
	/**
	 * 查询最后一次学习的课件和阅读到多少秒
	 * @param csections 小节列表
	 * @return cwId-课件id，listenedmins-听到多少秒
	 */
	@SuppressWarnings("resource")
	public Map<String,Integer> getLastStudyCwId(List<Section> csections){
		Map<String,Integer> map=new HashMap<String, Integer>();
		GlobalModel gm=GlobalModel.getInstance();
		if(gm.getUser()!=null){
			// With no current user the map comes back empty. Only the first section's exam,
			// subject and course ids are used, so csections must not be empty. The newest row
			// supplies cwId and listenedmins; the offline position is not read.
			Section s=csections.get(0);
			Cursor c=getReadableDB().query("studylog", new String[]{"courseware_id","listenedmins"}, "user_id=? and eaxm_id=? and subject_id=? and course_id=?", new String[]{String.valueOf(gm.getUser().getUid()),String.valueOf(s.getExamId()),String.valueOf(s.getSubjectId()),String.valueOf(s.getCourseId())}, null, null, "study_date desc");
			if(c.moveToNext()){
				map.put("cwId", c.getInt(0));
				map.put("listenedmins", c.getInt(1));
			}
			c.close();
		}
		return map;
	}
	
	/**
	 * 查询最后一次学习的课件和阅读到多少秒
	 * @param course 课程
	 * @return cwId-课件id，listenedmins-听到多少秒
	 */
	@SuppressWarnings("resource")
	public Map<String,Integer> getLastStudyCwId(Course course){
		//数据库中slect就好，排序，然后在看看是是不是有对应的记录。
		Map<String,Integer> map=new HashMap<String, Integer>();
		
		// Same lookup as the Section overload, keyed by the course's own uid; here GlobalModel
		// must hold a user.
		Cursor c=getReadableDB().query("studylog", new String[]{"courseware_id","listenedmins"}, "user_id=? and eaxm_id=? and subject_id=? and course_id=?", new String[]{String.valueOf(GlobalModel.getInstance().getUser().getUid()),String.valueOf(course.getExamId()),String.valueOf(course.getSubjectId()),String.valueOf(course.getUid())}, null, null, "study_date desc");
		if(c.moveToNext()){
			map.put("cwId", c.getInt(0));
			map.put("listenedmins", c.getInt(1));
		}
		c.close();
		return map;
	}
}
