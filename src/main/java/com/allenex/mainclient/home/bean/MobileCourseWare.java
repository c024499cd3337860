/*
 * Serializable record of one free home page course, with its chapter, id, teacher, name, total
 * time and URL. The fields are public.
 */
package com.allenex.mainclient.home.bean;

import java.io.Serializable;

/**
 * 首页免费课程返回接口
 * 
 */
public class MobileCourseWare implements Serializable {
	private static final long serialVersionUID = -1743550185077266676L;
	public String chapterNo;
	/**
	 * id and totalTime start at 0 until they are set.
	 */
	public long id = 0;
	public String teacherName;
	public String name;
	public long totalTime = 0;
	public String url;

	@Override
	public String toString() {
		return "MobileCourseWare [chapterNo=" + chapterNo + ", id=" + id
				+ ", teacherName=" + teacherName + ", name=" + name
				+ ", totalTime=" + totalTime + ", url=" + url + "]";
	}

}
