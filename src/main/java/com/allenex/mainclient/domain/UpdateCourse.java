package com.allenex.mainclient.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recently updated course of the user, as the update reminder lists it. uid is the course id.
 */
public class UpdateCourse implements Parcelable {

	private int uid;
	private int userid;
	private String name;
	private String progress_suggested;
	private String subject_name;
	private int subject_year;
	private int subject_id;
	private long update_time;
	private boolean state;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProgress_suggested() {
		return progress_suggested;
	}

	public void setProgress_suggested(String progress_suggested) {
		this.progress_suggested = progress_suggested;
	}

	public String getSubject_name() {
		return subject_name;
	}

	public void setSubject_name(String subject_name) {
		this.subject_name = subject_name;
	}

	public int getSubject_year() {
		return subject_year;
	}

	public void setSubject_year(int subject_year) {
		this.subject_year = subject_year;
	}

	public int getSubject_id() {
		return subject_id;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public boolean isState() {
		return state;
	}

	/**
	 * Reads the "course" array. Each item needs "id", "name", "progressSuggested",
	 * "subjectName", "subjectYear", "subjectId" and "updateTime" (epoch milliseconds).
	 */
	public static List<UpdateCourse> getUpdatecoursesFromJson(JSONObject json) throws JSONException {
		List<UpdateCourse> courses = new ArrayList<UpdateCourse>();
		JSONArray ja = json.getJSONArray("course");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			UpdateCourse u = new UpdateCourse();
			u.uid = jo.getInt("id");
			u.name = jo.getString("name");
			u.progress_suggested = jo.getString("progressSuggested");
			u.subject_name = jo.getString("subjectName");
			u.subject_year = jo.getInt("subjectYear");
			u.subject_id = jo.getInt("subjectId");
			u.update_time = jo.getLong("updateTime");
			courses.add(u);
		}
		return courses;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeInt(userid);
		dest.writeString(name);
		dest.writeString(progress_suggested);
		dest.writeString(subject_name);
		dest.writeInt(subject_year);
		dest.writeInt(subject_id);
		dest.writeLong(update_time);
		dest.writeInt(state ? 1 : 0);
	}

	public static final Parcelable.Creator<UpdateCourse> CREATOR = new Creator<UpdateCourse>() {
		@Override
		public UpdateCourse createFromParcel(Parcel source) {
			UpdateCourse u = new UpdateCourse();
			u.uid = source.readInt();
			u.userid = source.readInt();
			u.name = source.readString();
			u.progress_suggested = source.readString();
			u.subject_name = source.readString();
			u.subject_year = source.readInt();
			u.subject_id = source.readInt();
			u.update_time = source.readLong();
			u.state = source.readInt() == 1;
			return u;
		}

		@Override
		public UpdateCourse[] newArray(int size) {
			return new UpdateCourse[size];
		}
	};
}
