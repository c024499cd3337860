/*
 * Holds the home page data: days left until the exam, a list of exercises, recommended free
 * courses and recommended replies. It is filled either by HomeTimeExerCourParser or by the
 * constructor that takes the parts directly.
 */
package com.allenex.mainclient.home.bean;

import com.allenex.mainclient.domain.CourseWare4Free;
import com.allenex.mainclient.domain.Excercise;
import com.allenex.mainclient.domain.HomeDayAd;
import com.allenex.mainclient.domain.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页对象集合
 * 
 */
public class HomeTimeExerCour extends BaseResponse {
	private static final long serialVersionUID = -2708775506917089944L;
	public int examLeftDays = 0;// 考试剩余天数
	public String leftDay;// 考试天数
	public List<Excercise> exerciseList;// 练习题
	public List<CourseWare4Free> miniCourseList;// 推荐的课程
	public List<Reply> replyList;// 问题推荐

	public HomeTimeExerCour() {

	}

	/**
	 * homeDayAd must not be null. A null excercise gives an empty list rather than a null one. The
	 * two other lists are stored as given, not copied.
	 */
	public HomeTimeExerCour(HomeDayAd homeDayAd, List<Reply> replys, ArrayList<CourseWare4Free> courseWaer4Frees, Excercise excercise) {
		exerciseList = new ArrayList<Excercise>();
		if(excercise != null){
			exerciseList.add(excercise);
		}
		this.miniCourseList = courseWaer4Frees;
		this.replyList = replys;
		this.examLeftDays = homeDayAd.getExamLeftDays();
		this.leftDay = homeDayAd.getLeftDay();
		// Marks the object as a valid result, since no server result code is read here.
		result = 1;
	}

	@Override
	public String toString() {
		return "HomeTimeExerCour [examLeftDays=" + examLeftDays + ", leftDay="
				+ leftDay + ", exerciseList=" + exerciseList
				+ ", miniCourseList=" + miniCourseList + ", replyList="
				+ replyList + "]";
	}
}
