package com.allenex.mainclient.domain.po;

import java.io.Serializable;

/**
 * One exam of the course tree, a row of t_exam. Field names are the column names.
 */
public class ExamPo implements Serializable {
	private static final long serialVersionUID = 4518216003716470361L;

	private long _id;

	private long id;

	private String name;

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

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
