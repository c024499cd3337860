package com.allenex.mainclient.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One lesson of a section. url is the lesson's folder on the video host; the playlist, the
 * lecture page and the captions lie under it. userId is the user whose course tree it came from,
 * so download records and study logs built from it belong to that user.
 */
public class CourseWare implements Parcelable {

	/**
	 * Selection state in the download lists; not parcelled.
	 */
	public boolean isChecked;

	private int uid;
	private int userId;
	private int examId;
	private int subjectId;
	private int courseId;
	private int sectionId;
	private String name;
	private String chapter;
	private String url;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChapter() {
		return chapter;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVideoUrl() {
		return getVideoUrl(url);
	}

	public String getLectureUrl() {
		return getLectureUrl(url);
	}

	public String getCaptionUrl() {
		return getCaptionUrl(url);
	}

	/**
	 * The playlist under a lesson folder, as the scanned-book screen builds it.
	 */
	static String getVideoUrl(String url) {
		return url + "upload/media/m3u8_10/video.m3u8";
	}

	static String getLectureUrl(String url) {
		return url + "lecture.htm";
	}

	static String getCaptionUrl(String url) {
		return url + "caption.lrc";
	}

	/**
	 * Needs "id", "name", "chapterNo" and "url". The ids of the section and of the logged-in user
	 * are copied in.
	 */
	static CourseWare getCourseWareByJsonObject(JSONObject jo, Section section) throws JSONException {
		CourseWare cw = new CourseWare();
		cw.uid = jo.getInt("id");
		cw.name = jo.getString("name");
		cw.chapter = jo.getString("chapterNo");
		cw.url = jo.getString("url");
		cw.userId = section.getUserId();
		cw.examId = section.getExamId();
		cw.subjectId = section.getSubjectId();
		cw.courseId = section.getCourseId();
		cw.sectionId = section.getUid();
		return cw;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeInt(userId);
		dest.writeInt(examId);
		dest.writeInt(subjectId);
		dest.writeInt(courseId);
		dest.writeInt(sectionId);
		dest.writeString(name);
		dest.writeString(chapter);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<CourseWare> CREATOR = new Creator<CourseWare>() {
		@Override
		public CourseWare createFromParcel(Parcel source) {
			CourseWare cw = new CourseWare();
			cw.uid = source.readInt();
			cw.userId = source.readInt();
			cw.examId = source.readInt();
			cw.subjectId = source.readInt();
			cw.courseId = source.readInt();
			cw.sectionId = source.readInt();
			cw.name = source.readString();
			cw.chapter = source.readString();
			cw.url = source.readString();
			return cw;
		}

		@Override
		public CourseWare[] newArray(int size) {
			return new CourseWare[size];
		}
	};
}
