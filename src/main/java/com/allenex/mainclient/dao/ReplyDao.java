/*
 * Stores and reads answer records in the SQLite table t_book_answer, each row keyed by a subject
 * id and an answer id and split by a tag value: insertHome writes rows with tag 0 (the home set)
 * and insertList writes rows with tag 1 (the list set). Those two writers check existence through
 * the query helpers before inserting, so neither adds a second row for the same subject and answer
 * id within its tag, and insertHome also prunes home rows the new data no longer contains. All
 * readers rebuild Reply objects from select * by column position through the same mapping. Every
 * public method except isExistList and queryByIdAndSubjectId is synchronized on the DAO instance,
 * so the multi-step writes do not interleave with other synchronized calls on the same object.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.Reply;

import java.util.ArrayList;
import java.util.List;

public class ReplyDao extends BaseDao {
	
	public ReplyDao(Context context) {
		super(context);
	}
	
	/**
	 * Appends one row per reply with no existence check and no tag column, so calling it twice
	 * with the same list stores every reply twice, and the tag value comes from the table's own
	 * definition; a null or empty list writes nothing, and each execSQL runs on its own without a
	 * transaction.
	 */
	public synchronized void insert(int SubjectId,int studentId,List<Reply> replys) {
		String sql = "insert into t_book_answer(subjectId,userId,answerId,boundBooks,title,finalTitle,answerTime,createTime,teacherName,askStudentName,content,sectionName,sourceName,mobileShow,answer)" +
				" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = getWritableDB();
		if(replys!=null&&replys.size()>0){
			for(Reply reply:replys){
				db.execSQL(sql, new Object[] {SubjectId,studentId,reply.getUid(),
							reply.getBoundBooks(),reply.getTitle(),reply.getFinalTitle(),reply.getAnswerTime(),reply.getCreateTime(),reply.getTeacherName(),reply.getAskStudentName(),reply.getContent(),reply.getSectionName(),reply.getSourceName(),reply.getMobileShow(),reply.getAnswer()});
			}
		}
		
	}
	
	/**
	 * Returns the first tag-0 row with this answer id in any subject; when none matches it returns
	 * a fresh Reply with unset fields rather than null, so callers must not treat a non-null
	 * result as a hit.
	 */
	public synchronized Reply queryById(int id) {
        String sql = "select * from t_book_answer where answerId =  ? and tag = 0";
        Reply reply = new Reply();
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.rawQuery(sql, new String[] { id+""});
        if (cursor.moveToNext()) {
        	// Positions 3 to 14 and 16 follow the table's column order and position 15 is not
        	// read; reordering the table's columns breaks this mapping and the identical ones in
        	// the query methods below.
        	reply.setUid(cursor.getInt(3));
        	reply.setBoundBooks(cursor.getInt(4));
        	reply.setTitle(cursor.getString(5));
        	reply.setFinalTitle(cursor.getString(6));
        	reply.setAnswerTime(cursor.getLong(7));
        	reply.setCreateTime(cursor.getLong(8));
        	reply.setTeacherName(cursor.getString(9));
        	reply.setAskStudentName(cursor.getString(10));
        	reply.setContent(cursor.getString(11));
        	reply.setSectionName(cursor.getString(12));
        	reply.setSourceName(cursor.getString(13));
        	reply.setMobileShow(cursor.getInt(14));
        	reply.setAnswer(cursor.getString(16));
        }
        cursor.close();
        return reply;
}
	
	/**
	 * Makes the tag-0 rows of a subject mirror replys by answer id: stored ids {1,2} and incoming
	 * {2,3} delete 1, leave 2 untouched and insert 3. Existing rows are never refreshed with new
	 * field values, and a null or empty replys deletes every home row of the subject.
	 */
	public synchronized void insertHome(int subjectId,int studentId,List<Reply> replys) {
		// The calls below re-enter this object's monitor, which is already held, so the read, the
		// deletes and the inserts run as one unit with respect to other synchronized callers.
		List<Reply> currentHomeReply = queryAllHomeBySubjectId(subjectId);
		//处理本地数据知识点被删除的情况
		if(currentHomeReply!=null&&currentHomeReply.size()>0){
			for(Reply reply:currentHomeReply){
				if(!isExistList(reply,replys)){
					deleteHomeBySubjectIdAndAnswerId(subjectId,reply.getUid());
				}
			}
		}
		String sql = "insert into t_book_answer(subjectId,userId,answerId,boundBooks,title,finalTitle,answerTime,createTime,teacherName,askStudentName,content,sectionName,sourceName,mobileShow,tag,answer)" +
				" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = getWritableDB();
		if(replys!=null){
			for(Reply reply:replys){
				// Checked against the database on every pass, so a uid that appears twice in
				// replys is inserted only once, because the second check sees the first insert.
				boolean flag = queryByIdAndSubjectId(subjectId,reply.getUid());
				if(flag==false){
					db.execSQL(sql, new Object[] {subjectId,studentId,reply.getUid(),
							reply.getBoundBooks(),reply.getTitle(),reply.getFinalTitle(),reply.getAnswerTime(),reply.getCreateTime(),reply.getTeacherName(),reply.getAskStudentName(),reply.getContent(),reply.getSectionName(),reply.getSourceName(),reply.getMobileShow(),0,reply.getAnswer()});
				}
			}
		}
		
	}
	/**
	 * True when any element of replyList has the same uid as r; the whole list is scanned without
	 * stopping early, and a null or empty list gives false, which makes insertHome delete the row.
	 */
	public boolean isExistList(Reply r,List<Reply> replyList){
		boolean  flag = false;
		if(replyList!=null&&replyList.size()>0){
			for(Reply reply:replyList){
				if(r.getUid()==reply.getUid()){
					flag = true;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Adds tag-1 rows for replies not yet stored for this subject, without removing or updating
	 * existing ones; a null or empty list writes nothing.
	 */
	public synchronized void insertList(int subjectId,int studentId,List<Reply> replys) {
		String sql = "insert into t_book_answer(subjectId,userId,answerId,boundBooks,title,finalTitle,answerTime,createTime,teacherName,askStudentName,content,sectionName,sourceName,mobileShow,tag,answer)" +
				" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteDatabase db = getWritableDB();
		if(replys!=null&&replys.size()>0){
			for(Reply reply:replys){
				// isExist is queried per reply, so duplicates within replys also end up as a
				// single row.
				if(!isExist(subjectId,reply.getUid())){
					db.execSQL(sql, new Object[] {subjectId,studentId,reply.getUid(),
							reply.getBoundBooks(),reply.getTitle(),reply.getFinalTitle(),reply.getAnswerTime(),reply.getCreateTime(),reply.getTeacherName(),reply.getAskStudentName(),reply.getContent(),reply.getSectionName(),reply.getSourceName(),reply.getMobileShow(),1,reply.getAnswer()});
				}
			}
		}
		
	}
	
	/**
	 * Existence check for the list set (tag 1), the counterpart of queryByIdAndSubjectId for tag
	 * 0.
	 */
	public synchronized boolean isExist(int subjectId,int answerId) {
		boolean isExist = false;
		String sql = "select * from t_book_answer where subjectId = ? and answerId = ? and tag = 1";
		SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.rawQuery(sql, new String[] { subjectId+"",answerId+""});
        if (cursor.moveToNext()) {
        	isExist = true; 
        }
        cursor.close();
        return isExist;
	}
	
	/**
	 * Removes the whole home set of a subject and leaves its list rows in place.
	 */
	public synchronized void deleteHomeBySubjectId(int subjectId) {
		String sql = "delete from t_book_answer where subjectId = ? and tag = 0";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql, new Object[] { subjectId });
	}
	
	/**
	 * Used by insertHome to prune one home row that is missing from the incoming data.
	 */
	public synchronized void deleteHomeBySubjectIdAndAnswerId(int subjectId,int answerId) {
		String sql = "delete from t_book_answer where subjectId = ? and tag = 0 and answerId=?";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql, new Object[] { subjectId,answerId });
	}
	/**
	 * Overwrites only these five fields of every tag-1 row whose answerId equals id, in all
	 * subjects since subjectId is not part of the filter; other columns keep their stored values,
	 * and no match changes nothing.
	 */
	public synchronized void updateById(Reply reply,int id) {
		SQLiteDatabase db = getWritableDB();
		ContentValues cv = new ContentValues();
		cv.put("answer", reply.getAnswer());
		cv.put("askStudentName",reply.getAskStudentName());
		cv.put("content", reply.getContent());
		cv.put("createTime", reply.getCreateTime());
		cv.put("teacherName", reply.getTeacherName());
		String where = "answerId = ? and tag = 1";
		String[] whereString = new String[] { String.valueOf(id) };
		db.update("t_book_answer", cv, where, whereString);
	}
	
	
	/**
	 * Clears the list set of a subject while keeping its home rows.
	 */
	public synchronized void deleteListBySubjectId(int subjectId) {
		String sql = "delete from t_book_answer where subjectId = ? and tag = 1";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql, new Object[] { subjectId});
	}
	
	/**
	 * Not synchronized itself; inside insertHome it runs under the lock that method already holds.
	 */
	public boolean queryByIdAndSubjectId(int subjectId,int answerId){
		boolean flag = false;
		String sql = "select * from t_book_answer where subjectId =  ? and tag = 0 and answerId = ?";
		SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.rawQuery(sql, new String[] { subjectId+"" ,answerId+""});
        if (cursor.moveToNext()) {
        	flag = true;
        }
        cursor.close();
        return flag;
	}
	
	public synchronized List<Reply> queryAllBySubjectId(int subjectId) {
        // No tag filter, so an answer stored in both the home and the list set of the subject
        // appears twice in the result; no rows give an empty list, never null.
        String sql = "select * from t_book_answer where subjectId =  ?";
        List<Reply> replys = new ArrayList<Reply>();
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.rawQuery(sql, new String[] { subjectId+"" });
        while (cursor.moveToNext()) {
        	Reply reply = new Reply();
        	reply.setUid(cursor.getInt(3));
        	reply.setBoundBooks(cursor.getInt(4));
        	reply.setTitle(cursor.getString(5));
        	reply.setFinalTitle(cursor.getString(6));
        	reply.setAnswerTime(cursor.getLong(7));
        	reply.setCreateTime(cursor.getLong(8));
        	reply.setTeacherName(cursor.getString(9));
        	reply.setAskStudentName(cursor.getString(10));
        	reply.setContent(cursor.getString(11));
        	reply.setSectionName(cursor.getString(12));
        	reply.setSourceName(cursor.getString(13));
        	reply.setMobileShow(cursor.getInt(14));
        	reply.setAnswer(cursor.getString(16));
        	replys.add(reply);
        }
        cursor.close();
        return replys;
	}
	
	public synchronized List<Reply> queryAllHomeBySubjectId(int subjectId) {
        String sql = "select * from t_book_answer where subjectId =  ? and tag = 0";
        List<Reply> replys = new ArrayList<Reply>();
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.rawQuery(sql, new String[] { subjectId+""});
        while (cursor.moveToNext()) {
        	Reply reply = new Reply();
        	reply.setUid(cursor.getInt(3));
        	reply.setBoundBooks(cursor.getInt(4));
        	reply.setTitle(cursor.getString(5));
        	reply.setFinalTitle(cursor.getString(6));
        	reply.setAnswerTime(cursor.getLong(7));
        	reply.setCreateTime(cursor.getLong(8));
        	reply.setTeacherName(cursor.getString(9));
        	reply.setAskStudentName(cursor.getString(10));
        	reply.setContent(cursor.getString(11));
        	reply.setSectionName(cursor.getString(12));
        	reply.setSourceName(cursor.getString(13));
        	reply.setMobileShow(cursor.getInt(14));
        	reply.setAnswer(cursor.getString(16));
        	replys.add(reply);
        }
        cursor.close();
        return replys;
	}
	
	public synchronized List<Reply> queryAllListBySubjectId(int subjectId) {
        String sql = "select * from t_book_answer where subjectId =  ? and tag = 1";
        List<Reply> replys = new ArrayList<Reply>();
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.rawQuery(sql, new String[] { subjectId+"" });
        while (cursor.moveToNext()) {
        	Reply reply = new Reply();
        	reply.setUid(cursor.getInt(3));
        	reply.setBoundBooks(cursor.getInt(4));
        	reply.setTitle(cursor.getString(5));
        	reply.setFinalTitle(cursor.getString(6));
        	reply.setAnswerTime(cursor.getLong(7));
        	reply.setCreateTime(cursor.getLong(8));
        	reply.setTeacherName(cursor.getString(9));
        	reply.setAskStudentName(cursor.getString(10));
        	reply.setContent(cursor.getString(11));
        	reply.setSectionName(cursor.getString(12));
        	reply.setSourceName(cursor.getString(13));
        	reply.setMobileShow(cursor.getInt(14));
        	reply.setAnswer(cursor.getString(16));
        	replys.add(reply);
        }
        cursor.close();
        return replys;
	}
	
	public synchronized List<Reply> queryForFreeBySubjectId(int subjectId) {
        // Filters on mobileShow = 1 across both tags, so the same duplication as in
        // queryAllBySubjectId can occur.
        String sql = "select * from t_book_answer where subjectId =  ? and mobileShow = 1";
        List<Reply> replys = new ArrayList<Reply>();
        SQLiteDatabase db = getReadableDB();
        Cursor cursor = db.rawQuery(sql, new String[] { subjectId+""});
        while (cursor.moveToNext()) {
        	Reply reply = new Reply();
        	reply.setUid(cursor.getInt(3));
        	reply.setBoundBooks(cursor.getInt(4));
        	reply.setTitle(cursor.getString(5));
        	reply.setFinalTitle(cursor.getString(6));
        	reply.setAnswerTime(cursor.getLong(7));
        	reply.setCreateTime(cursor.getLong(8));
        	reply.setTeacherName(cursor.getString(9));
        	reply.setAskStudentName(cursor.getString(10));
        	reply.setContent(cursor.getString(11));
        	reply.setSectionName(cursor.getString(12));
        	reply.setSourceName(cursor.getString(13));
        	reply.setMobileShow(cursor.getInt(14));
        	reply.setAnswer(cursor.getString(16));
        	replys.add(reply);
        }
        cursor.close();
        return replys;
	}
}
