/*
 * Stores a two-level subject tree in the single table t_allsubject. Top-level exams have parentId
 * 0, and each subject row points at its exam's uid through parentId. insert flattens every exam
 * and its subjects into rows; queryAll rebuilds the tree by reading the parentId 0 rows and
 * calling queryByParentId for each one; deleteAll empties the table. All four methods are
 * synchronized on the DAO instance, and the database handles come from BaseDao.
 */
package com.allenex.mainclient.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Subject;

import java.util.ArrayList;
import java.util.List;

public class AllSubjectDao extends BaseDao{

	public AllSubjectDao(Context context) {
		super(context);
	}

	
	public synchronized void insert(ArrayList<Exam> subjects) {
		String insert = "insert into t_allsubject(subjectId,parentId,name,year) values(?,?,?,?)";
		SQLiteDatabase db = getWritableDB();
		if(subjects!=null&&subjects.size()>0){
			for(Exam exam: subjects){
				// The exam row gets parentId 0, which queryAll uses to tell exams from subjects.
				db.execSQL(insert, new Object[]{exam.getUid(),0,exam.getName(),exam.getYear()});
				List<Subject> subList = exam.getSubject();
				if(subList!=null&&subList.size()>0){
					for(Subject subject: subList){
						// Each subject row takes its exam's uid as parentId, which is how
						// queryByParentId finds it again.
						db.execSQL(insert, new Object[]{
								subject.getUid(),
								exam.getUid(),
								subject.getName(),
								subject.getYear()});

					}
				}
			}
		}
	}
	
	
	public synchronized ArrayList<Exam> queryAll() {
		ArrayList<Exam> subjects = new ArrayList<Exam>();
		Cursor c = getReadableDB().rawQuery("select subjectId,name,year from t_allsubject where parentId = " + 0 , null);
		while(c.moveToNext()){
			Exam exam = new Exam();
			exam.setUid(c.getInt(0));
			exam.setName(c.getString(1));
			exam.setYear(c.getString(2));
			// Runs one nested query per exam. The call is legal inside this synchronized method
			// because Java monitors are reentrant.
			exam.setSubject(queryByParentId(exam.getUid()));
			subjects.add(exam);
		}
		c.close();
		return subjects;
	}
	
	public synchronized List<Subject> queryByParentId(int parentId){
		String sql = "select subjectId,name,year from t_allsubject where parentId = ?";
		List<Subject> subjects = new ArrayList<Subject>();
		SQLiteDatabase db = getReadableDB();
		String [] params = new String[]{parentId+""};
		Cursor c = db.rawQuery(sql, params);
		while(c.moveToNext()){
			Subject subject = new Subject();
			subject.setUid(c.getInt(0));
			subject.setName(c.getString(1));
			// year is read back as text and parsed to int, so a stored year that is not numeric
			// throws NumberFormatException.
			subject.setYear(Integer.parseInt(c.getString(2)));
			subjects.add(subject);
		}
		c.close();
		return subjects;
	}
	
	/**
	 * 删除数据库中所有科目信息
	 */
	public synchronized void deleteAll(){
		String sql = "delete from t_allsubject";
		SQLiteDatabase db = getWritableDB();
		db.execSQL(sql);
	}
	
}
