package com.allenex.mainclient.entity;

import android.os.Bundle;

/**
 * One learning record of the studylog table, with the name and play parameters the record list
 * shows.
 */
public class StudyLog {

	private int uid;
	private int userId;
	private int examId;
	private int subjectId;
	private int courseId;
	private int sectionId;
	private int coursewareId;
	private int curPostion;
	private int curPostionOffLine;
	private String logTime;
	private int intermodule;
	private int finish;
	private String name;
	private Bundle params;
	private short status;
	private boolean check;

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

	public int getCurPostion() {
		return curPostion;
	}

	public void setCurPostion(int curPostion) {
		this.curPostion = curPostion;
	}

	public int getCurPostionOffLine() {
		return curPostionOffLine;
	}

	public void setCurPostionOffLine(int curPostionOffLine) {
		this.curPostionOffLine = curPostionOffLine;
	}

	public String getLogTime() {
		return logTime;
	}

	public void setLogTime(String logTime) {
		this.logTime = logTime;
	}

	public int getIntermodule() {
		return intermodule;
	}

	public void setIntermodule(int intermodule) {
		this.intermodule = intermodule;
	}

	public int getFinish() {
		return finish;
	}

	public void setFinish(int finish) {
		this.finish = finish;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bundle getParams() {
		return params;
	}

	public void setParams(Bundle params) {
		this.params = params;
	}

	public short getStatus() {
		return status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * The text shown under the name in the record list: when the courseware was last studied.
	 */
	public String getLog() {
		return logTime;
	}
}
