/*
 * Groups update reminders parsed from JSON, and getUpdateRemind fills only the course list.
 */
package com.allenex.mainclient.domain;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 课程更新提醒
 *
 * 依赖于UpdateCourse
 *        UpdateExam
 *        UpdateReply
 *
 */
public class UpdateRemind{
	private List<UpdateCourse> updateCourses;
	private List<UpdateExam> updateExams;
	private List<UpdateReply> updateReplies;
	public List<UpdateCourse> getUpdateCourses() {
		return updateCourses;
	}
	public void setUpdateCourses(List<UpdateCourse> updateCourses) {
		this.updateCourses = updateCourses;
	}
	public List<UpdateExam> getUpdateExams() {
		return updateExams;
	}
	public void setUpdateExams(List<UpdateExam> updateExams) {
		this.updateExams = updateExams;
	}
	public List<UpdateReply> getUpdateReplies() {
		return updateReplies;
	}
	public void setUpdateReplies(List<UpdateReply> updateReplies) {
		this.updateReplies = updateReplies;
	}
	/**
	 * Parsing runs only for a present, non-null "course" key, and UpdateCourse receives the whole
	 * object rather than the "course" value. Without that key updateCourses stays null, and
	 * updateExams and updateReplies are never set here.
	 */
	public static UpdateRemind getUpdateRemind(JSONObject jsonObject) throws JSONException {
		UpdateRemind updateRemind = new UpdateRemind();
		if(jsonObject.has("course")&&!jsonObject.isNull("course")){
			List<UpdateCourse> updateCourses = UpdateCourse.getUpdatecoursesFromJson(jsonObject);
			updateRemind.setUpdateCourses(updateCourses);
		}
		return updateRemind;
	}

}
