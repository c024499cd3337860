/*
 * Holds one subject's countdown and advertisement data for the home screen as a Serializable bean.
 * The remaining days are kept twice, as a String and as an int, and nothing here converts or syncs
 * one to the other.
 */
package com.allenex.mainclient.domain;

import java.io.Serializable;

/**
 * 首页倒计时和广告的实体类
 * 
 */
public class HomeDayAd implements Serializable {

	/**
	 * Fixed, so the serialized form does not depend on a computed id when fields change.
	 */
	private static final long serialVersionUID = -8461771533328271539L;

	/**
	 * uid
	 */
	private int id;

	/**
	 * 科目ID
	 */
	private int subjectId;

	/**
	 * 剩余天数
	 */
	private String leftDay;

	/**
	 * 考试剩余天数
	 */
	private int examLeftDays;

	/**
	 * 广告图片地址
	 */
	private String adPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getLeftDay() {
		return leftDay;
	}

	public void setLeftDay(String leftDay) {
		this.leftDay = leftDay;
	}

	public int getExamLeftDays() {
		return examLeftDays;
	}

	public void setExamLeftDays(int examLeftDays) {
		this.examLeftDays = examLeftDays;
	}

	public String getAdPath() {
		return adPath;
	}

	public void setAdPath(String adPath) {
		this.adPath = adPath;
	}

	@Override
	public String toString() {
		return "HomeDayAd [id=" + id + ", subjectId=" + subjectId
				+ ", leftDay=" + leftDay + ", examLeftDays=" + examLeftDays
				+ ", adPath=" + adPath + "]";
	}

}
