/*
 * Models one practice question as a Serializable bean and builds it from a JSON object.
 * parseJsonArray copies fields with opt* defaults, stamps the current day and sets the given
 * subject id. It then hands the object and an empty map to ExcerciseDao.getNewHtmlExcercise and
 * keeps whatever object that call returns. If the map holds any entries afterwards, they are
 * passed to ExamDownloadService for download.
 */
package com.allenex.mainclient.domain;

import android.content.Context;

import com.allenex.mainclient.dao.ExcerciseDao;
import com.allenex.mainclient.download.DownloadException;
import com.allenex.mainclient.service.ExamDownloadService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @File Excercise.java
 * @Package com.allenex.mainclient.domain
 */
public class Excercise implements Serializable {

	private static final long serialVersionUID = -1242847828942141012L;
	private String bigSubject;
	private int choiceType;
	private String quizAnalyze;
	private String realAnswer;
	private String tag;
	private int attachOptionNum;
	private String date;
	private int subjectid;
	private int excerciseid;
	private String answerloacal;
	private String downloadPath;

	public String getBigSubject() {
		return bigSubject;
	}

	public void setBigSubject(String bigSubject) {
		this.bigSubject = bigSubject;
	}

	public int getChoiceType() {
		return choiceType;
	}

	public void setChoiceType(int choiceType) {
		this.choiceType = choiceType;
	}

	public String getQuizAnalyze() {
		return quizAnalyze;
	}

	public void setQuizAnalyze(String quizAnalyze) {
		this.quizAnalyze = quizAnalyze;
	}

	public String getRealAnswer() {
		return realAnswer;
	}

	public void setRealAnswer(String realAnswer) {
		this.realAnswer = realAnswer;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getAttachOptionNum() {
		return attachOptionNum;
	}

	public void setAttachOptionNum(int attachOptionNum) {
		this.attachOptionNum = attachOptionNum;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getSubjectid() {
		return subjectid;
	}

	public void setSubjectid(int subjectid) {
		this.subjectid = subjectid;
	}

	public int getExcerciseid() {
		return excerciseid;
	}

	public void setExcerciseid(int excerciseid) {
		this.excerciseid = excerciseid;
	}

	public String getAnswerloacal() {
		return answerloacal;
	}

	public void setAnswerloacal(String answerloacal) {
		this.answerloacal = answerloacal;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	/**
	 * downloadPath is not included in this text.
	 */
	@Override
	public String toString() {
		return "Excercise [bigSubject=" + bigSubject + ", choiceType="
				+ choiceType + ", quizAnalyze=" + quizAnalyze
				+ ", realAnswer=" + realAnswer + ", tag=" + tag
				+ ", attachOptionNum=" + attachOptionNum + ", date=" + date
				+ ", subjectid=" + subjectid + ", excerciseid=" + excerciseid
				+ ", answerloacal=" + answerloacal + "]";
	}
	
	/**
	 * A null jsonObj yields an Excercise with every field at its default and makes no DAO or
	 * download call. Missing keys become 0 through optInt and an empty string through optString,
	 * so absent data never throws here.
	 */
	public static Excercise parseJsonArray(Context context,int subjectId,JSONObject jsonObj){
		Excercise excercise=new Excercise();
		if(jsonObj!=null){
			excercise.setAttachOptionNum(jsonObj.optInt("attachOptionNum"));
			excercise.setBigSubject(jsonObj.optString("bigSubject"));
			excercise.setChoiceType(jsonObj.optInt("choiceType"));
			// The date comes from the device clock at parse time, not from the JSON, as a
			// zero-padded year-month-day string.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			excercise.setDate(sdf.format(new Date()));
			excercise.setQuizAnalyze(jsonObj.optString("quizAnalyze"));
			excercise.setRealAnswer(jsonObj.optString("realAnswer"));
			excercise.setTag(jsonObj.optString("tag"));
			excercise.setSubjectid(subjectId);
			excercise.setExcerciseid(jsonObj.optInt("id"));
			 // Starts empty so that, after the DAO call, any entries in it can only have come from
			 // that call.
			 HashMap<String, String> hashMap = new HashMap<String, String>();
			// The returned object replaces the local one, so this method returns exactly what the
			// DAO hands back.
			excercise=new ExcerciseDao(context).getNewHtmlExcercise(excercise,hashMap);
			//调用下载DOWNLOAD Service
			 if(!hashMap.isEmpty()){
				 // A DownloadException is only printed; the question is still returned as if the
				 // download had started.
				 try {
					ExamDownloadService.getInstance().downloadFile(hashMap);
				} catch (DownloadException e) {
					e.printStackTrace();
				}
			 }
		}
		return excercise;
		
	}

}
