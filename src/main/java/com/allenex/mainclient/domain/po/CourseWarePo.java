package com.allenex.mainclient.domain.po;

import java.io.Serializable;

/**
 * One courseware of a section, a row of t_course_ware. Field names are the column names.
 */
public class CourseWarePo implements Serializable {
	private static final long serialVersionUID = -5385760913337216474L;

	private long _id;

	private long id;

	private String name;

	private String url;

	private String downloadUrl;

	private String chapterNo;

	private int ordering;

	private long exam_id;

	private long subject_id;

	private long course_id;

	private long section_id;

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setChapterNo(String chapterNo) {
		this.chapterNo = chapterNo;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public void setExam_id(long exam_id) {
		this.exam_id = exam_id;
	}

	public void setSubject_id(long subject_id) {
		this.subject_id = subject_id;
	}

	public void setCourse_id(long course_id) {
		this.course_id = course_id;
	}

	public void setSection_id(long section_id) {
		this.section_id = section_id;
	}
}
