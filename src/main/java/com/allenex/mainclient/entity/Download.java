package com.allenex.mainclient.entity;

/**
 * One row of the download table: a courseware queued or fetched by a user, with its percent done.
 */
public class Download {

	private int uid;
	private int userId;
	private int examId;
	private int subjectId;
	private int courseId;
	private int sectionId;
	private int coursewareId;
	private int percent;

	public void setUid(int uid) {
		this.uid = uid;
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

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
