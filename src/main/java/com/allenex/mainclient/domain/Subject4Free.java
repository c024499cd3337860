/*
 * Plain holder for a subject and its free courseware list, built from one JSON subject object by
 * creatSubject. Only uid, year, name and the course list come from JSON. userId, examId and
 * ordering stay 0 unless set later.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subject4Free {

	private int uid;//id
	private int year;//年份
	private String name;//科目名称
	/**
	 * creatSubject always sets this to a non-null list, but the no-argument constructor leaves it
	 * null.
	 */
	private List<CourseWare4Free> course;//课程信息
	private int userId;//用户id
	private int examId;//考试id
	private int ordering;//排序

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}

	public List<CourseWare4Free> getCourse() {
		return course;
	}

	public void setCourse(List<CourseWare4Free> course) {
		this.course = course;
	}
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public Subject4Free(int uid, int year, String name) {
		super();
		this.uid = uid;
		this.year = year;
		this.name = name;
	}

	public Subject4Free() {
		super();
	}

	@Override
	public String toString() {
		return "Subject [uid=" + uid + ", year=" + year + ", name=" + name
				+ ", course=" + course + ", userId=" + userId + ", examId="
				+ examId + ", ordering=" + ordering + "]";
	}
	
	
	/**
	 * year, id and name are required and throw JSONException when absent, while
	 * "mobileCourseWareList" is optional. With that key missing or JSON-null the list stays empty;
	 * otherwise each array element becomes one CourseWare4Free, in array order.
	 */
	public static Subject4Free creatSubject(JSONObject mobileSubject) throws JSONException{
		List<CourseWare4Free> courseWares = new ArrayList<CourseWare4Free>();
		int year = mobileSubject.getInt("year");
		int uid = mobileSubject.getInt("id");
		String name = mobileSubject.getString("name");
		if (mobileSubject.has("mobileCourseWareList") && !mobileSubject.isNull("mobileCourseWareList")) {
			JSONArray jsonArray = mobileSubject.getJSONArray("mobileCourseWareList");
			for (int i = 0; i < jsonArray.length(); i++) {
				CourseWare4Free createCourceWare = CourseWare4Free.createCourceWare(jsonArray.getJSONObject(i));
				courseWares.add(createCourceWare);
			}
		}
		Subject4Free subject = new Subject4Free(uid, year, name);
		subject.setCourse(courseWares);
		return subject;
	}
}
