/*
 * Builds a course's chapters and their lessons from the course JSON, counts the lessons across
 * chapters, and carries a chapter with its lessons between Android components as a Parcel.
 * getSectionsByJsonObject copies the course ids and the logged-in user's id into each section. It
 * then passes the section to CourseWare.getCourseWareByJsonObject, which copies those ids on into
 * every lesson, so a section's fields must be set before its lessons are built.
 */
package com.allenex.mainclient.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chapter of a course holding its lessons. A course whose first section has an empty name
 * shows its lessons as one flat list.
 */
public class Section implements Parcelable {

	private int uid;
	private String name;
	private String description;
	private int examId;
	private int subjectId;
	private int courseId;
	private int userId;
	private int ordering;
	private ArrayList<CourseWare> courseWare;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public ArrayList<CourseWare> getCourseWare() {
		return courseWare;
	}

	public void setCourseWare(ArrayList<CourseWare> courseWare) {
		this.courseWare = courseWare;
	}

	/**
	 * Reads "mobileSectionList" of a course; a missing or null list gives no sections. Each
	 * section needs "id", "name", "description" and "mobileCourseWareList". Sections and lessons
	 * carry the ids of the course and of the logged-in user, and their array position as
	 * ordering.
	 */
	public static List<Section> getSectionsByJsonObject(JSONObject courseJson, Course c)
			throws JSONException {
		List<Section> sections = new ArrayList<Section>();
		if (!courseJson.has("mobileSectionList") || courseJson.isNull("mobileSectionList")) {
			return sections;
		}
		// Read once for the whole list. If no user is set, getUid is called on null and the parse
		// fails before any section is read.
		int userId = GlobalModel.getInstance().getUser().getUid();
		JSONArray ja = courseJson.getJSONArray("mobileSectionList");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Section s = new Section();
			s.uid = jo.getInt("id");
			s.name = jo.getString("name");
			s.description = jo.getString("description");
			s.examId = c.getExamId();
			s.subjectId = c.getSubjectId();
			s.courseId = c.getUid();
			s.userId = userId;
			// The array index, so sorting by ordering restores the server's order; for example,
			// the third section gets 2.
			s.ordering = i;
			// The ids above are already set because each lesson copies them from s while it is
			// built.
			s.courseWare = new ArrayList<CourseWare>();
			// Required: if one section lacks this key, getJSONArray throws and the whole course
			// fails to parse, not just that section.
			JSONArray wares = jo.getJSONArray("mobileCourseWareList");
			for (int j = 0; j < wares.length(); j++) {
				s.courseWare.add(CourseWare.getCourseWareByJsonObject(wares.getJSONObject(j), s));
			}
			sections.add(s);
		}
		return sections;
	}

	/**
	 * Counts the lessons of all sections, skipping blank entries as Course.getCourceWareCount
	 * does.
	 */
	public static int getCourceCount(List<Section> sections) {
		int count = 0;
		for (Section section : sections) {
			for (CourseWare cw : section.getCourseWare()) {
				// A lesson is skipped only when chapter, url and name are all empty strings.
				// chapter "", url "" and name "Intro" still counts, and a null field is never
				// equal to "".
				if (!("".equals(cw.getChapter()) && "".equals(cw.getUrl()) && "".equals(cw.getName()))) {
					count++;
				}
			}
		}
		return count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields must be read back in createFromParcel in exactly this order and with the same
		// types; changing one side alone shifts every later field.
		dest.writeInt(uid);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(examId);
		dest.writeInt(subjectId);
		dest.writeInt(courseId);
		dest.writeInt(userId);
		dest.writeInt(ordering);
		// Each lesson goes through CourseWare's own writeToParcel and comes back through
		// CourseWare.CREATOR, so isChecked is not carried across.
		dest.writeTypedList(courseWare);
	}

	public static final Parcelable.Creator<Section> CREATOR = new Creator<Section>() {
		@Override
		public Section createFromParcel(Parcel source) {
			Section s = new Section();
			s.uid = source.readInt();
			s.name = source.readString();
			s.description = source.readString();
			s.examId = source.readInt();
			s.subjectId = source.readInt();
			s.courseId = source.readInt();
			s.userId = source.readInt();
			s.ordering = source.readInt();
			s.courseWare = source.createTypedArrayList(CourseWare.CREATOR);
			return s;
		}

		@Override
		public Section[] newArray(int size) {
			return new Section[size];
		}
	};
}
