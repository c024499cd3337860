package com.allenex.mainclient.domain.po;

import java.io.Serializable;

/**
 * One section of a course, a row of t_section. Field names are the column names.
 */
public class SectionPo implements Serializable {
	private static final long serialVersionUID = 7063511694370290825L;

	private long _id;

	private long id;

	private String name;

	private String description;

	private int ordering;

	private long exam_id;

	private long subject_id;

	private long course_id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public long getExam_id() {
		return exam_id;
	}

	public void setExam_id(long exam_id) {
		this.exam_id = exam_id;
	}

	public long getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(long subject_id) {
		this.subject_id = subject_id;
	}

	public long getCourse_id() {
		return course_id;
	}

	public void setCourse_id(long course_id) {
		this.course_id = course_id;
	}
}
