/*
 * Represents a course inside a subject, with its sections, and can be sent between Android
 * components as a Parcel. getCoursesByJsonObject walks the "mobileCourseList" array and
 * getCourseByJsonObject builds each course, parsing its sections through Section and then deriving
 * the course count from them. getCourceWareCount totals courseware across a list of courses.
 * writeToParcel and CREATOR must write and read fields in exactly the same order.
 */
package com.allenex.mainclient.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course implements Parcelable {

	private int uid;
	private String name;
	private String chapter;
	private String progress;
	private String updateDate;
	private List<Section> section;
	private int subjectId;
	private int examId;
	private int ordering;
	private int isFree;
	private int downloadFlag;
	/**
	 * groupIndex and childIndex are neither parsed from JSON nor written to the parcel, so a
	 * course rebuilt from a Parcel has both at 0.
	 */
	private int groupIndex;
	private int childIndex;

	/**
	 * Derived from the parsed sections by Section.getCourceCount, not read from JSON.
	 */
	private int courceCount;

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

	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public List<Section> getSection() {
		return section;
	}

	public void setSection(List<Section> section) {
		this.section = section;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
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

	public int getCourceCount() {
		return courceCount;
	}

	public void setCourceCount(int courceCount) {
		this.courceCount = courceCount;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: uid, name, chapter, updateDate, six ints, progress, then the section list;
		// CREATOR reads the same sequence, and changing one side without the other misassigns
		// every later field.
		dest.writeInt(uid);
		dest.writeString(name);
		dest.writeString(chapter);
		dest.writeString(updateDate);
		dest.writeInt(subjectId);
		dest.writeInt(examId);
		dest.writeInt(ordering);
		dest.writeInt(isFree);
		dest.writeInt(downloadFlag);
		dest.writeInt(courceCount);
		dest.writeString(progress);
		dest.writeList(section);
	}

	public static final Creator<Course> CREATOR = new Creator<Course>() {
		@Override
		public Course createFromParcel(Parcel source) {
			Course course = new Course();
			course.uid = source.readInt();
			course.name = source.readString();
			course.chapter = source.readString();
			course.updateDate = source.readString();
			course.subjectId = source.readInt();
			course.examId = source.readInt();
			course.ordering = source.readInt();
			course.isFree = source.readInt();
			course.downloadFlag = source.readInt();
			course.courceCount = source.readInt();
			course.progress = source.readString();
			// Section's class loader is needed so the list elements written by writeList can be
			// recreated.
			course.section = source.readArrayList(Section.class.getClassLoader());
			return course;
		}

		@Override
		public Course[] newArray(int size) {
			return null;
		}
	};

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public int getGroupIndex() {
		return groupIndex;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public int getChildIndex() {
		return childIndex;
	}

	public void setChildIndex(int childIndex) {
		this.childIndex = childIndex;
	}

	public static ArrayList<Course> getCoursesByJsonObject(JSONObject jObject, Subject subject)
			throws JSONException {
		ArrayList<Course> list = new ArrayList<Course>();
		if (!jObject.has("mobileCourseList") || jObject.isNull("mobileCourseList")) {
			return list;
		}
		JSONArray ja = jObject.getJSONArray("mobileCourseList");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = (JSONObject) ja.get(i);
			Course s = getCourseByJsonObject(jo, subject);
			// ordering records the array index, so the first course gets 0 and the server's order
			// can be restored.
			s.setOrdering(i);
			list.add(s);
		}
		return list;
	}

	/**
	 * examId and subjectId come from subject, not from the JSON; id, progressSuggested, name,
	 * updateTime, free and downloadFlag are required and throw JSONException when missing.
	 */
	public static Course getCourseByJsonObject(JSONObject jo, Subject subject) throws JSONException {
		Course c = new Course();
		c.setUid(jo.getInt("id"));
		c.setExamId(subject.getExamId());
		c.setSubjectId(subject.getUid());
		c.setProgress(jo.getString("progressSuggested"));
		c.setName(jo.getString("name"));
		c.setUpdateDate(jo.getString("updateTime"));
		c.setSection(Section.getSectionsByJsonObject(jo, c));
		// Must follow setSection, since the count is computed from the sections just parsed.
		c.setCourceCount(Section.getCourceCount(c.getSection()));
		c.setIsFree(jo.getInt("free"));
		c.setDownloadFlag(jo.getInt("downloadFlag"));
		return c;
	}

	/**
	 * Entries whose chapter, URL and name are all empty strings are not counted; a null field does
	 * not match "". Example: two sections with 3 and 2 courseware, one of them all empty, give 4.
	 */
	public static int getCourceWareCount(List<Course> list) {
		int totalCwCount = 0;
		for (Course course : list) {
			List<Section> sections = course.getSection();
			for (Section section : sections) {
				ArrayList<CourseWare> cws = section.getCourseWare();
				for (CourseWare cw : cws) {
					if ("".equals(cw.getChapter()) && "".equals(cw.getUrl())
							&& "".equals(cw.getName())) {
						continue;
					}
					totalCwCount++;
				}
			}
		}
		return totalCwCount;

	}

	@Override
	public String toString() {
		return "Course [uid=" + uid + ", name=" + name + ", chapter=" + chapter + ", progress="
				+ progress + ", updateDate=" + updateDate + ", section=" + section + ", subjectId="
				+ subjectId + ", examId=" + examId + ", ordering=" + ordering + "]";
	}

	public int getDownloadFlag() {
		return downloadFlag;
	}

	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}

}
