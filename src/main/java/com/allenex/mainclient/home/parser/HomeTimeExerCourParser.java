/*
 * Turns the home page JSON into a HomeTimeExerCour using fastjson. It fills the result code and
 * exam days, then builds three lists from the arrays "exercise", "mobileCourseWare" and
 * "essenceList". A missing array gives an empty list. Any exception is printed, and the object is
 * returned with whatever fields were already set.
 */
package com.allenex.mainclient.home.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.allenex.mainclient.domain.CourseWare4Free;
import com.allenex.mainclient.domain.Excercise;
import com.allenex.mainclient.domain.Reply;
import com.allenex.mainclient.home.bean.HomeTimeExerCour;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 首页内容解析
 * 
 */
public class HomeTimeExerCourParser extends BaseParser<HomeTimeExerCour> {

	@Override
	public HomeTimeExerCour parse(String paramString) {
		HomeTimeExerCour homeTimeExerCour = new HomeTimeExerCour();
		try {
			JSONObject json = JSONObject.parseObject(paramString);
			// A missing numeric key reads as 0 through getIntValue.
			homeTimeExerCour.result = json.getIntValue("result");
			homeTimeExerCour.examLeftDays = json.getIntValue("examLeftDays");
			homeTimeExerCour.leftDay = json.getString("leftDay");

			JSONArray exerciseArray = json.getJSONArray("exercise");
			List<Excercise> exerciseList = new ArrayList<Excercise>();
			if (exerciseArray != null) {
				for (int i = 0; i < exerciseArray.size(); i++) {
					JSONObject json2 = exerciseArray.getJSONObject(i);
					Excercise exer2 = new Excercise();
					exer2.setBigSubject(json2.getString("bigSubject"));
					int choiceType = json2.getIntValue("choiceType");
					exer2.setChoiceType(choiceType);
					exer2.setExcerciseid(json2.getIntValue("id"));
					exer2.setQuizAnalyze(json2.getString("quizAnalyze"));
					exer2.setRealAnswer(json2.getString("realAnswer"));
					exer2.setTag(json2.getString("tag"));
					// Only exercises with choiceType 1, 2, 3 or 11 are kept. The others are parsed
					// but dropped, so the list may be shorter than the array. For example types 1,
					// 5 and 11 give two entries.
					if (choiceType == 1 || choiceType == 2 || choiceType == 3
							|| choiceType == 11) {
						exerciseList.add(exer2);
					}
				}
			}

			// Each list field is assigned only after its loop ends. If an exception is thrown in a
			// loop, that field and the later ones keep their previous values, which are null in a
			// new object.
			homeTimeExerCour.exerciseList = exerciseList;

			JSONArray cwArray = json.getJSONArray("mobileCourseWare");

			List<CourseWare4Free> miniList = new ArrayList<CourseWare4Free>();
			if (cwArray != null) {
				for (int i = 0; i < cwArray.size(); i++) {
					JSONObject json2 = cwArray.getJSONObject(i);
					CourseWare4Free courseWare4Free = new CourseWare4Free();
					courseWare4Free.setChapter(json2.getString("chapterNo"));
					// The JSON "id" becomes the course id of the free courseware.
					courseWare4Free.setCourseId(json2.getIntValue("id"));
					courseWare4Free.setTeacherName(json2
							.getString("teacherName"));
					courseWare4Free.setName(json2.getString("name"));
					courseWare4Free.setTotalTime(json2
							.getLongValue("totalTime"));
					courseWare4Free.setUrl(json2.getString("url"));
					miniList.add(courseWare4Free);
				}
			}

			homeTimeExerCour.miniCourseList = miniList;

			JSONArray replyArray = json.getJSONArray("essenceList");
			List<Reply> replyList = new ArrayList<Reply>();
			if (replyArray != null) {
				for (int i = 0; i < replyArray.size(); i++) {
					JSONObject json2 = replyArray.getJSONObject(i);
					Reply reply = new Reply();
					reply.setAnswer(json2.getString("answer"));
					// getLong returns a boxed value, which is null when the key is absent, unlike
					// getIntValue, which returns 0.
					reply.setAnswerTime(json2.getLong("answerTime"));
					reply.setAskStudentName(json2.getString("askStudentName"));

					reply.setContent(json2.getString("content"));
					reply.setCreateTime(json2.getLong("createTime"));
					// The reply's JSON "id" is stored as its uid.
					reply.setUid(json2.getIntValue("id"));
					reply.setMobileShow(json2.getIntValue("mobileShow"));
					reply.setSectionName(json2.getString("sectionName"));
					reply.setSourceName(json2.getString("sourceName"));
					reply.setTeacherName(json2.getString("teacherName"));
					reply.setTitle(json2.getString("title"));
					reply.setFinalTitle(json2.getString("finalTitle"));
					replyList.add(reply);
				}
			}

			homeTimeExerCour.replyList = replyList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return homeTimeExerCour;
	}

}
