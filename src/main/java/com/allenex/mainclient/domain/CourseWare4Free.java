package com.allenex.mainclient.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A free trial lesson. Like CourseWare, url is the lesson folder; the playlist, lecture page,
 * captions and the cover image lie under it. setUrl also points imgUrl at that cover, until a
 * local copy replaces it.
 */
public class CourseWare4Free {

	private int courseId;
	private String chapter;
	private String name;
	private String teacherName;
	private long totalTime;
	private String url;
	private String imgUrl;

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		this.imgUrl = url + "cover.png";
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getVideoUrl() {
		return CourseWare.getVideoUrl(url);
	}

	public String getLectureUrl() {
		return CourseWare.getLectureUrl(url);
	}

	public String getCaptionUrl() {
		return CourseWare.getCaptionUrl(url);
	}

	/**
	 * Reads the keys of a free lesson: "id", "chapterNo", "name", "teacherName", "totalTime"
	 * (seconds) and "url", all required.
	 */
	public static CourseWare4Free createCourceWare(JSONObject json) throws JSONException {
		CourseWare4Free cw = new CourseWare4Free();
		cw.setCourseId(json.getInt("id"));
		cw.setChapter(json.getString("chapterNo"));
		cw.setName(json.getString("name"));
		cw.setTeacherName(json.getString("teacherName"));
		cw.setTotalTime(json.getLong("totalTime"));
		cw.setUrl(json.getString("url"));
		return cw;
	}
}
