package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exam and its subjects, the top of the course tree and of the subject list.
 */
public class Exam {

	private int uid;
	private String name;
	private String year;
	private List<Subject> subject;
	private int userId;
	private int ordering;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public List<Subject> getSubject() {
		return subject;
	}

	public void setSubject(List<Subject> subject) {
		this.subject = subject;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	/**
	 * Reads the required "data" array. Each exam needs "id", "name" and "mobileSubjectList";
	 * "year" is optional. ordering is the array position.
	 */
	public static ArrayList<Exam> getExamsByJson(JSONObject json) throws JSONException {
		ArrayList<Exam> exams = new ArrayList<Exam>();
		JSONArray ja = json.getJSONArray("data");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Exam exam = new Exam();
			exam.setUid(jo.getInt("id"));
			exam.setName(jo.getString("name"));
			exam.setYear(jo.optString("year"));
			exam.setOrdering(i);
			exam.setSubject(Subject.getSubjectsByJsonObject(jo, exam));
			exams.add(exam);
		}
		return exams;
	}
}
