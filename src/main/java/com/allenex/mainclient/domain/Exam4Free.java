/*
 * Models an exam and the subjects under it, built from server JSON by creatCource, which delegates
 * each subject to Subject4Free.creatSubject.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Exam4Free {

	private int uid;
	private String name;
	private List<Subject4Free> subject;
	private int userId;
	private int ordering;

	public int getUid() {
		return uid;
	}

	public Exam4Free() {
	}

	/**
	 * Stores the given subject list itself, so later changes to that list show through getSubject.
	 */
	public Exam4Free(int uid, String name, List<Subject4Free> subject, int userId, int ordering) {
		super();
		this.uid = uid;
		this.name = name;
		this.subject = subject;
		this.userId = userId;
		this.ordering = ordering;
	}

	@Override
	public String toString() {
		return "Exam [uid=" + uid + ", name=" + name + ", subject=" + subject + ", userId=" + userId
				+ ", ordering=" + ordering + "]";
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

	public List<Subject4Free> getSubject() {
		return subject;
	}

	public void setSubject(List<Subject4Free> subject) {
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
	 * id and name are required and throw JSONException when missing; a missing or null
	 * "mobileSubjectList" yields an empty subject list rather than null. userId and ordering are
	 * not read and stay 0.
	 */
	public static Exam4Free creatCource(JSONObject json) throws JSONException {
		Subject4Free creatSubject;
		List<Subject4Free> subjects = new ArrayList<Subject4Free>();
		Exam4Free exam = new Exam4Free();
		int uid = json.getInt("id");
		exam.setUid(uid);
		if (json.has("mobileSubjectList") && !json.isNull("mobileSubjectList")) {
			JSONArray mobileSubject = json.getJSONArray("mobileSubjectList");
			// Subjects are added in array order; a failing subject aborts the whole exam.
			for (int i = 0; i < mobileSubject.length(); i++) {
				creatSubject = Subject4Free.creatSubject(mobileSubject.getJSONObject(i));
				subjects.add(creatSubject);
			}
		}
		String name = json.getString("name");
		exam.setName(name);
		exam.setSubject(subjects);

		return exam;
	}
}
