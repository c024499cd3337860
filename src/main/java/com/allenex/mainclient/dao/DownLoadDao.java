/*
 * Keeps the per-user download table: one row per courseware, keyed by exam, subject, course,
 * section and courseware ids plus user_id, with a percent column for progress. insert creates rows
 * at percent 0, updatePerc advances them from a DownloadTask, and the other methods read them back
 * as Download objects, counts or finished flags. Several methods take the user from GlobalModel's
 * current user, others take an explicit user id, and getUnFinishedDownloadCount has no user
 * filter. Apart from insert, which uses ContentValues, statements are built by string
 * concatenation and rows are mapped by column position.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录表，数据操作Dao类
 * 
 */
public class DownLoadDao extends BaseDao {

	private final static String GETDOWNLOAD_SQL = "select * from download where "
			+ "eaxm_id=? and subject_id=? and course_id=? and section_id=? and courseware_id=?";
	private final static String FINDALL_SQL = "select * from download wnere user_id=";

	private final static String GETDOWNLOAD = "select * from download wherecourseware_id=?";

	private final static String GETFINISHED_DOWNLOAD_SQL = "select * from download where "
			+ "percent=100";

	public DownLoadDao(Context context) {
		super(context);
	}

	/**
	 * 更新下载百分比
	 * 
	 * @param task
	 * @return
	 */
	public boolean updatePerc(DownloadTask task) {
		CourseWare cw = task.getCw();
		GlobalModel gm = GlobalModel.getInstance();
		// Without a logged-in user nothing is updated and false is returned; the user id written
		// into the filter comes from the task id, not from GlobalModel.
		if (gm.getUser() == null) {
			return false;
		}
		String id_str = task.getUId();
		// The task id is split on underscores and read as
		// user_exam_subject_course_section_courseware; e.g. "7_1_2_3_4_5" gives user_id 7, eaxm_id
		// 1, subject_id 2, course_id 3, section_id 4, courseware_id 5. Fewer than six parts throws
		// ArrayIndexOutOfBoundsException.
		String ids[] = id_str.split("_");
		String sql = "update download set percent = " + task.getPercent()
				+ " where  eaxm_id=" + ids[1] + " and subject_id=" + ids[2]
				+ " and  course_id=" + ids[3] + "  and  section_id=" + ids[4]
				+ "  and  courseware_id=" + ids[5] + "  and user_id="
				+ ids[0];
		SQLiteDatabase sqliteDatabase = getWritableDB();
		SQLiteStatement statement = sqliteDatabase.compileStatement(sql);
		// Number of rows the update changed; 0 gives false.
		int count = statement.executeUpdateDelete();
		statement.close();
		return count > 0;
	}

	/**
	 * 插入下载记录
	 */
	public long insert(Download dl) {
		GlobalModel gm = GlobalModel.getInstance();
		ContentValues cv = new ContentValues();
		// The owner is GlobalModel's current user, not a field of dl, so a user must be logged in
		// before calling.
		cv.put("user_id", gm.getUser().getUid());
		cv.put("eaxm_id", dl.getExamId());
		cv.put("subject_id", dl.getSubjectId());
		cv.put("course_id", dl.getCourseId());
		cv.put("section_id", dl.getSectionId());
		cv.put("courseware_id", dl.getCoursewareId());
		// New rows start at 0 percent; updatePerc raises this later, and 100 is the value the
		// finished checks look for.
		cv.put("percent", "0");
		SQLiteDatabase sqliteDatabase = getWritableDB();
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		long result = sqliteDatabase.insert("download", null, cv);
		return result;
	}
    
	public List<Download> findAll(int userid) {
		List<Download> downloads = new ArrayList<Download>();
		SQLiteDatabase sqliteDatabase = getReadableDB();
		// Returns every download row of the given user, finished or not; a user with no rows
		// yields an empty list.
		Cursor cursor = sqliteDatabase.rawQuery("select * from download where user_id=" + userid + " ", null);
		while (cursor.moveToNext()) {
			int index = 0;
			Download download = new Download();
			// Columns are read by position: uid, user_id, eaxm_id, subject_id, course_id,
			// section_id, courseware_id, then a text column, then percent, so changing the table's
			// column order breaks this mapping.
			download.setUid(cursor.getInt(index++));
			download.setUserId(cursor.getInt(index++));
			download.setExamId(cursor.getInt(index++));
			download.setSubjectId(cursor.getInt(index++));
			download.setCourseId(cursor.getInt(index++));
			download.setSectionId(cursor.getInt(index++));
			download.setCoursewareId(cursor.getInt(index++));
			// Column 7 is read as text and not stored; the read only moves index on so percent is
			// taken from column 8.
			cursor.getString(index++);
			download.setPercent(cursor.getInt(index++));
			downloads.add(download);
		}
		cursor.close();
		return downloads;
	}

	/**
	 * 获取某个人下载完成的课件
	 * @param userid
	 * @return
	 */
	public List<Download> getFinishedDownload(int userid) {
		List<Download> downloads = new ArrayList<Download>();
		SQLiteDatabase sqliteDatabase = getReadableDB();
		// The constant already holds percent=100, so only the user filter is appended.
		Cursor cursor = sqliteDatabase.rawQuery(GETFINISHED_DOWNLOAD_SQL + " and user_id="+userid+" ", null);
		while (cursor.moveToNext()) {
			int index = 0;
			Download download = new Download();
			download.setUid(cursor.getInt(index++));
			download.setUserId(cursor.getInt(index++));
			download.setExamId(cursor.getInt(index++));
			download.setSubjectId(cursor.getInt(index++));
			download.setCourseId(cursor.getInt(index++));
			download.setSectionId(cursor.getInt(index++));
			download.setCoursewareId(cursor.getInt(index++));
			cursor.getString(index++);
			download.setPercent(cursor.getInt(index++));
			downloads.add(download);
		}
		cursor.close();
		return downloads;
	}



	public int insert(List<Download> dls) {
		return 0;
	}

	public int insert(ArrayList<Exam> exams) {
		List<Download> mDownloads = Json2DownLoad(exams);
		// mDownloads is a List<Download>, so this calls insert(List<Download>); its result is not
		// used and this overload returns 0.
		insert(mDownloads);
		return 0;
	}

	/**
	 * 是否已经下载
	 * 
	 * @param cw
	 * @return
	 */
	public boolean hasDownload(CourseWare cw) {
		GlobalModel gm = GlobalModel.getInstance();
		// Matches the row for this courseware and the current user; the courseware's own uid is
		// compared to courseware_id.
		String sql = "select count(uid) from download where "
				+ " eaxm_id=" + cw.getExamId() + " and subject_id="
				+ cw.getSubjectId() + " and  course_id=" + cw.getCourseId()
				+ "  and  section_id=" + cw.getSectionId()
				+ "  and  courseware_id=" + cw.getUid() + "  and user_id="
				+ gm.getUser().getUid() + " ";

		String[] ss = new String[] {String.valueOf(cw.getExamId()),String.valueOf(cw.getSubjectId()),
				String.valueOf(cw.getCourseId()),String.valueOf(cw.getSectionId()),String.valueOf(cw.getUid()),String.valueOf(gm.getUser().getUid())};
		SQLiteDatabase sqliteDatabase = getReadableDB();
		Cursor cursor = sqliteDatabase.rawQuery(sql, null);
		// count(uid) yields one row even when nothing matches, giving 0; the -1 start only remains
		// if the cursor has no row, and both cases give false.
		int count = -1;
		if (cursor.moveToLast()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count > 0;
	}

	public int deleteById(int id, int user_id) {
		return 0;
	}
	/**
	 * 根据课件的记录Id删除
	 * @param ware
	 */
	public void deleteById(CourseWare ware) {
		GlobalModel gm = GlobalModel.getInstance();
		// Removes this courseware's row for the current user only; rows of other users for the
		// same courseware stay.
		String sql = "delete from download where eaxm_id="
				+ ware.getExamId() + " and subject_id="
				+ ware.getSubjectId() + " and course_id="
				+ ware.getCourseId() + " and section_id="
				+ ware.getSectionId() + " and courseware_id="
				+ ware.getUid() + " and user_id="
				+ gm.getUser().getUid() + " ";
		
		String[] ss = new String[] {String.valueOf(ware.getExamId()),String.valueOf(ware.getSubjectId()),
				String.valueOf(ware.getSectionId()),String.valueOf(ware.getUid()),String.valueOf(gm.getUser().getUid())};
		System.out.println(sql);
		SQLiteDatabase sqliteDatabase = getWritableDB();
		// execSQL returns nothing, so the caller cannot tell whether a row was removed.
		sqliteDatabase.execSQL(sql);
	}

	public List<Download> Json2DownLoad(List<Exam> exams) {
		ArrayList<Download> mDownloads = new ArrayList<Download>();
		// Only the coursewares at exam 0, subject 1, course 0, section 0 are converted; other
		// exams, subjects, courses and sections are not read, and any of those lists being too
		// short throws IndexOutOfBoundsException.
		ArrayList<CourseWare> courseWares = exams.get(0).getSubject().get(1)
				.getCourse().get(0).getSection().get(0).getCourseWare();
		for (int i = 0; i < courseWares.size(); i++) {
			CourseWare courseWare = courseWares.get(i);
			// Only the five hierarchy ids are set here; user id and percent are left unset.
			Download download = new Download();
			download.setCourseId(courseWare.getCourseId());
			download.setExamId(courseWare.getExamId());
			download.setSectionId(courseWare.getSectionId());
			download.setSubjectId(courseWare.getSubjectId());
			download.setCoursewareId(courseWare.getUid());
			mDownloads.add(download);
		}
		return mDownloads;
	}

	/**
	 * 根据课件实体返回下载记录
	 * 
	 * @param courseWare
	 * @return
	 */
	public Download getDownLoadByid(CourseWare courseWare) {
		GlobalModel gm = GlobalModel.getInstance();
		String sql = "select * from download where eaxm_id="
				+ courseWare.getExamId() + " and subject_id="
				+ courseWare.getSubjectId() + " and course_id="
				+ courseWare.getCourseId() + " and section_id="
				+ courseWare.getSectionId() + " and courseware_id="
				+ courseWare.getUid() + " and user_id="
				+ gm.getUser().getUid() + " ";
		SQLiteDatabase sqliteDatabase = getReadableDB();
		Cursor mCursor = sqliteDatabase.rawQuery(sql, null);
		// Stays null when no row matches; if several match, each overwrites the one before, so the
		// last row read is returned.
		Download download = null;
		while (mCursor.moveToNext()) {
			int index = 0;
			download = new Download();
			download.setUid(mCursor.getInt(index++));
			download.setUserId(mCursor.getInt(index++));
			download.setExamId(mCursor.getInt(index++));
			download.setSubjectId(mCursor.getInt(index++));
			download.setCourseId(mCursor.getInt(index++));
			download.setSectionId(mCursor.getInt(index++));
			download.setCoursewareId(mCursor.getInt(index++));
			mCursor.getString(index++);
			download.setPercent(mCursor.getInt(index++));
		}
		mCursor.close();
		return download;
	}

	/**
	 * 根据课件实体返回下载状态
	 * 
	 * @param cw
	 * @return
	 */
	public boolean hasDownloadFinish(CourseWare cw) {
		GlobalModel gm = GlobalModel.getInstance();
		String sql = "select percent from download where " + " eaxm_id="
				+ cw.getExamId() + " and subject_id=" + cw.getSubjectId()
				+ " and  course_id=" + cw.getCourseId() + "  and  section_id="
				+ cw.getSectionId() + "  and  courseware_id=" + cw.getUid()
				+ "  and user_id=" + gm.getUser().getUid() + " ";
		SQLiteDatabase sqliteDatabase = getReadableDB();
		Cursor cursor = sqliteDatabase.rawQuery(sql, null);
		// No matching row leaves percent at 0, so the result is false; only exactly 100 counts as
		// finished, e.g. 99 gives false.
		int percent = 0;
		if (cursor.moveToLast()) {
			percent = cursor.getInt(0);
		}
		cursor.close();
		return percent == 100;
	}

	
	public int getFinishedDownloadCount(Course course, int userid) {
		// Counts every row for this exam, course and user with no percent filter, so rows still
		// downloading are included; subject_id is not compared.
		String sql = "select count(*) from download where eaxm_id="
			+ course.getExamId() + " and course_id="
			+ course.getUid() + " and user_id="+userid;
		Cursor mCursor = getReadableDB().rawQuery(sql, null);
		int num = 0;
		if (mCursor.moveToNext()) {
			num = mCursor.getInt(0);
		}
		mCursor.close();
		return num;
	}
	

	/**
	 * 获取该课程下正在下载的个数
	 * @param course
	 * @return
	 */
	public int getUnFinishedDownloadCount(Course course) {
		// No user_id filter: rows from all users under this exam, subject and course with percent
		// below 100 are counted.
		String sql = "select count(*) from download where eaxm_id="
			+ course.getExamId() + " and subject_id="
			+ course.getSubjectId() + " and course_id="
			+ course.getUid() + " and percent<100";
		Cursor mCursor = getReadableDB().rawQuery(sql, null);
		int num = 0;
		if (mCursor.moveToNext()) {
			num = mCursor.getInt(0);
		}
		mCursor.close();
		return num;
	}
	
	/**
	 * 获取下载完成的课程数量
	 * @param subject
	 * @return
	 */
	public int getFinishedDownloadCount(Subject subject) {
		GlobalModel gm = GlobalModel.getInstance();
		// Counts rows at percent=100 for the current user across all courses and sections of this
		// subject.
		String sql = "select count(*) from download where eaxm_id="
			+ subject.getExamId() + " and subject_id="
			+ subject.getUid() + " and user_id="+gm.getUser().getUid()+" and percent=100 ";
		Cursor mCursor = getReadableDB().rawQuery(sql, null);
		int num = 0;
		if (mCursor.moveToNext()) {
			num = mCursor.getInt(0);
		}
		mCursor.close();
		return num;
	}
	
	/**
	 * 获取所有未下载完成的课件
	 * 
	 * @param userid
	 * @return
	 */
	public ArrayList<Download> getAllUnFinishedDownLoad(int userid) {
		ArrayList<Download> mDownloads = new ArrayList<Download>();
		// Returns rows with percent below 100, including freshly inserted ones still at 0.
		String sql = "select * from download where percent <100 and user_id="
				+ userid;
		Cursor mCursor = getReadableDB().rawQuery(sql, null);
		while (mCursor.moveToNext()) {
			int index = 0;
			Download download = new Download();
			download.setUid(mCursor.getInt(index++));
			download.setUserId(mCursor.getInt(index++));
			download.setExamId(mCursor.getInt(index++));
			download.setSubjectId(mCursor.getInt(index++));
			download.setCourseId(mCursor.getInt(index++));
			download.setSectionId(mCursor.getInt(index++));
			download.setCoursewareId(mCursor.getInt(index++));
			mCursor.getString(index++);
			download.setPercent(mCursor.getInt(index++));
			mDownloads.add(download);
		}
		mCursor.close();
		return mDownloads;
	}

}
