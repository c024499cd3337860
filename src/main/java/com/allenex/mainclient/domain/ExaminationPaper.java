package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exam paper of a subject, with the local flags of the paper list. uid is the paper id; subject
 * is the paper's title. In the exam history a paper also carries the history record id and the
 * time it was handed in.
 */
public class ExaminationPaper {

	private int uid;
	private int userId;
	private int subjectId;
	private int examId;
	private int examType;
	private String subject;
	private long updateTime;
	private int examinationHistoryId;
	private boolean readed;
	private boolean downloaded;
	private boolean submmited;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public int getExamType() {
		return examType;
	}

	public void setExamType(int examType) {
		this.examType = examType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getExaminationHistoryId() {
		return examinationHistoryId;
	}

	public void setExaminationHistoryId(int examinationHistoryId) {
		this.examinationHistoryId = examinationHistoryId;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public boolean isSubmmited() {
		return submmited;
	}

	public void setSubmmited(boolean submmited) {
		this.submmited = submmited;
	}

	/**
	 * Reads the three paper groups "yearPapers", "afterClassPapers" and "simulatorPapers"; a
	 * missing or null group is empty. Each paper needs "id", "name" and "examType" and gets the
	 * subject's ids.
	 */
	public static Exampaper getExamPapersFromJson(JSONObject json, Subject subject) throws JSONException {
		Exampaper exampaper = new Exampaper();
		exampaper.setYearPapers(getPapers(json, "yearPapers", subject));
		exampaper.setAfterClassPapers(getPapers(json, "afterClassPapers", subject));
		exampaper.setSimulatorPapers(getPapers(json, "simulatorPapers", subject));
		return exampaper;
	}

	private static List<ExaminationPaper> getPapers(JSONObject json, String key, Subject subject)
			throws JSONException {
		List<ExaminationPaper> papers = new ArrayList<ExaminationPaper>();
		if (!json.has(key) || json.isNull(key)) {
			return papers;
		}
		JSONArray ja = json.getJSONArray(key);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			ExaminationPaper p = new ExaminationPaper();
			p.uid = jo.getInt("id");
			p.subject = jo.getString("name");
			p.examType = jo.getInt("examType");
			p.userId = subject.getUserId();
			p.subjectId = subject.getUid();
			p.examId = subject.getExamId();
			papers.add(p);
		}
		return papers;
	}

	/**
	 * The papers of the list whose questions are not stored yet.
	 */
	public static List<ExaminationPaper> getUnDownloadNum(List<ExaminationPaper> papers) {
		List<ExaminationPaper> list = new ArrayList<ExaminationPaper>();
		for (ExaminationPaper p : papers) {
			if (!p.isDownloaded()) {
				list.add(p);
			}
		}
		return list;
	}
}
