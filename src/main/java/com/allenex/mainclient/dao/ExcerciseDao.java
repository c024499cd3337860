/*
 * Stores one practice exercise per date and subject in the excercise table, with query, delete,
 * update and existence checks keyed on that date and subject pair. Each read copies all ten
 * columns back into an Excercise by column name, so the column order in the table does not matter.
 * The static HTML helper rewrites every img src in a text to a local file URL and records the
 * original src in a map the caller owns. getNewHtmlExcercise applies that helper to both the
 * question text and the analysis with one per-exercise path, so afterwards the map lists every
 * image the exercise needs downloaded.
 */
package com.allenex.mainclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.Excercise;
import com.allenex.mainclient.domain.GlobalModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ExcerciseDao extends BaseDao {

	public ExcerciseDao(Context context) {
		super(context);
	}

	/**
	 * 插入一条记录
	 * 
	 * @param ex
	 */
	public void insert(Excercise ex) {
		// Writes every field, including date and subjectid, so getExcercise, update and exist can
		// find the row later only if both are set here; nothing checks for an earlier row with the
		// same pair.
		SQLiteDatabase db = getWritableDB();
		ContentValues cv = new ContentValues();
		cv.put("answerloacal", ex.getAnswerloacal());
		cv.put("excerciseid", ex.getExcerciseid());
		cv.put("subjectid", ex.getSubjectid());
		cv.put("bigsubject", ex.getBigSubject());
		cv.put("choicetype", ex.getChoiceType());
		cv.put("quizanalyze", ex.getQuizAnalyze());
		cv.put("realanswer", ex.getRealAnswer());
		cv.put("tag", ex.getTag());
		cv.put("attachoptionnum", ex.getAttachOptionNum());
		cv.put("date", ex.getDate());
		db.insert("excercise", null, cv);
	}

	/**
	 * 根据日期和科目id查询记录
	 * 
	 * @param date
	 * @param subjectId
	 */
	public Excercise getExcercise(String date, int subjectId) {
		// Stays null when no row matches, so callers must handle a null result.
		Excercise ex = null;
		SQLiteDatabase db = getReadableDB();
		Cursor cur = db.rawQuery("select * from excercise where date=? and subjectid=?",
				new String[]{String.valueOf(date), String.valueOf(subjectId)});

		// Only the first matching row is read; if several rows share this date and subject, the
		// rest are ignored.
		if (cur.moveToNext()) {
			ex = new Excercise();
			ex.setAnswerloacal(cur.getString(cur.getColumnIndex("answerloacal")));
			ex.setExcerciseid(cur.getInt(cur.getColumnIndex("excerciseid")));
			ex.setSubjectid(cur.getInt(cur.getColumnIndex("subjectid")));
			ex.setAttachOptionNum(cur.getInt(cur.getColumnIndex("attachoptionnum")));
			ex.setBigSubject(cur.getString(cur.getColumnIndex("bigsubject")));
			ex.setChoiceType(cur.getInt(cur.getColumnIndex("choicetype")));
			ex.setQuizAnalyze(cur.getString(cur.getColumnIndex("quizanalyze")));
			ex.setRealAnswer(cur.getString(cur.getColumnIndex("realanswer")));
			ex.setTag(cur.getString(cur.getColumnIndex("tag")));
			ex.setDate(cur.getString(cur.getColumnIndex("date")));
		}
		cur.close();
		return ex;
	}

	/**
	 * 根据日期和科目id删除记录
	 * 
	 * @param date
	 * @param subjectId
	 */
	public void deleteExcercise(String date,int subjectId) {
		SQLiteDatabase db = getReadableDB();
		db.delete("excercise","date=? and subjectid=?", new String[]{date,""+subjectId});
	}
	
	/**
	 * Returns an empty list, never null, when the subject has no rows.
	 */
	public List<Excercise> getAllExcercises(int subjectid){
		List<Excercise> mList = new ArrayList<Excercise>();
		SQLiteDatabase db = getReadableDB();
		Cursor cur = db.rawQuery("select * from excercise where subjectid=?", new String[]{String.valueOf(subjectid)});
		while (cur.moveToNext()) {
			Excercise ex = new Excercise();
			ex.setAnswerloacal(cur.getString(cur.getColumnIndex("answerloacal")));
			ex.setExcerciseid(cur.getInt(cur.getColumnIndex("excerciseid")));
			ex.setSubjectid(cur.getInt(cur.getColumnIndex("subjectid")));
			ex.setAttachOptionNum(cur.getInt(cur.getColumnIndex("attachoptionnum")));
			ex.setBigSubject(cur.getString(cur.getColumnIndex("bigsubject")));
			ex.setChoiceType(cur.getInt(cur.getColumnIndex("choicetype")));
			ex.setQuizAnalyze(cur.getString(cur.getColumnIndex("quizanalyze")));
			ex.setRealAnswer(cur.getString(cur.getColumnIndex("realanswer")));
			ex.setTag(cur.getString(cur.getColumnIndex("tag")));
			ex.setDate(cur.getString(cur.getColumnIndex("date")));
			mList.add(ex);
		}
		cur.close();
		return mList;
	}
	
	public void update(Excercise ex) {
		SQLiteDatabase db = getWritableDB();
		ContentValues cv = new ContentValues();
		cv.put("answerloacal", ex.getAnswerloacal());
		cv.put("excerciseid", ex.getExcerciseid());
		cv.put("subjectid", ex.getSubjectid());
		cv.put("attachoptionnum", ex.getAttachOptionNum());
		cv.put("bigsubject", ex.getBigSubject());
		cv.put("choicetype", ex.getChoiceType());
		cv.put("quizanalyze", ex.getQuizAnalyze());
		cv.put("realanswer", ex.getRealAnswer());
		cv.put("tag", ex.getTag());
		cv.put("date", ex.getDate());
		// Rows are matched by the exercise's own date and subjectid, so every row with that pair
		// is overwritten, and nothing is inserted when none exists; exist can be checked first to
		// choose between insert and update.
		db.update("excercise", cv, "date=? and subjectid=?",
				new String[]{String.valueOf(ex.getDate()), String.valueOf(ex.getSubjectid())});
	}
	
	/**
	 * Returns true when at least one row has this date and subject.
	 */
	public boolean exist(String date,int subjectid) {
		SQLiteDatabase db = getReadableDB();
		Cursor cursor = db.rawQuery("select * from excercise where date=? and subjectid=?",
				new String[]{String.valueOf(date), String.valueOf(subjectid)});
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	
	
	/**
	 * 收集html中需要下载的图片，返回图片地址替换为本地路径后的Html
	 * @param htmlContent
	 * @param ImgPath
	 * @param map
	 * @return
	 */
	public static String parseHtmlDownloadFile(String htmlContent,String ImgPath ,Map<String, String> map){
		
		// Jsoup.parse builds a full document, so the returned string carries html, head and body
		// wrappers even when htmlContent is only a fragment.
		Document document = Jsoup.parse(htmlContent);
		//是否有图片下载
		Elements rs = document.select("img");
		//获取图片  
		for(Element element : rs){	    			 	
			// Each src is a map key with ImgPath as its value, so every img keeps its own entry.
			String s = element.attr("src");
			 //需要下载的文件放入map集合	 
			map.put(s, ImgPath);
			element.attr("src", "file:///" + ImgPath  + s.substring(s.lastIndexOf("/")+1));
		}
		String str = document.html();
		System.out.println(str);
		return str;
					
					
	}
	
	public Excercise getNewHtmlExcercise(Excercise ex, Map<String, String> map){
		GlobalModel gm = GlobalModel.getInstance();
			// The path has no trailing separator, so image file names are appended straight onto
			// it: with subject 3, date D and exercise 7, an image q1.png becomes base_3_D_7q1.png.
			ex.setDownloadPath(gm.getDownloadPaperPath()+ "_" + ex.getSubjectid() + "_" + ex.getDate() + "_" + ex.getExcerciseid());
			String temp = parseHtmlDownloadFile(ex.getBigSubject(), ex.getDownloadPath(), map);
			// This runs after the question text with the same path. If the analysis has images,
			// they are added to map beside those of the question text.
			String temp2 = parseHtmlDownloadFile(ex.getQuizAnalyze(), ex.getDownloadPath(), map);
			// The exercise is changed in place, and the same instance is returned.
			ex.setQuizAnalyze(temp2);
			ex.setBigSubject(temp);
			
			return ex;
	}
}
