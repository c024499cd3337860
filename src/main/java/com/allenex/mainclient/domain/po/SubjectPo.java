package com.allenex.mainclient.domain.po;

import java.io.Serializable;

/**
 * One subject of the course tree, a row of t_subject. Field names are the column names.
 */
public class SubjectPo implements Serializable {
	private static final long serialVersionUID = -2207457317962285108L;

	private long _id;

	private long id;

	private String name;

	private int year;

	private long exam_id;

	private int ordering;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public long getExam_id() {
		return exam_id;
	}

	public void setExam_id(long exam_id) {
		this.exam_id = exam_id;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
