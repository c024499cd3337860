/*
 * Holds one answered question and turns server JSON into lists of them. Each public parser reads
 * the "list" array, returns an empty list when it is missing or null, and builds one Answer per
 * element through a private builder. The builders differ in which keys are required (getString,
 * getInt and getLong throw JSONException, which discards the whole list) and which are optional,
 * and in where the owning user, subject and type come from: a Subject, a Question or a parent
 * Answer.
 */
package com.allenex.mainclient.domain;

import com.allenex.mainclient.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Answer {

	/**
	 * Filled from the JSON "id" key by every builder.
	 */
	private int uid;
	private String title;
	private String finalTitle;
	private String content;
	private String answer;
	private String askStudentName;
	private String teacherName;
	private long answerTime;
	private long createTime;
	private String sectionName;
	private String sourceName;
	private boolean lockedNow;
	/**
	 * No parser in this class sets savedTime; it is filled only through its setter.
	 */
	private long savedTime;

	private int readStatus;
	private int questionId;
	private int userid;
	private int subjectId;
	private int parentId;
	private int relationId;
	/**
	 * type is never read from JSON; it comes from the caller or from the parent answer.
	 */
	private int type;

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isLockedNow() {
		return lockedNow;
	}

	public void setLockedNow(boolean lockedNow) {
		this.lockedNow = lockedNow;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public long getAnswerTime() {
		return answerTime;
	}

	public void setAnswerTime(long answerTime) {
		this.answerTime = answerTime;
	}

	public String getAskStudentName() {
		return askStudentName;
	}

	public void setAskStudentName(String askStudentName) {
		this.askStudentName = askStudentName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getFinalTitle() {
		return finalTitle;
	}

	public void setFinalTitle(String finalTitle) {
		this.finalTitle = finalTitle;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public long getSavedTime() {
		return savedTime;
	}

	public void setSavedTime(long savedTime) {
		this.savedTime = savedTime;
	}

	/**
	 * Used for a subject's answer list: each element gets the subject's user and id and the given
	 * type.
	 */
	public static List<Answer> geAnswers(JSONObject jObject, Subject subject, int type)
			throws JSONException {
		List<Answer> list = new ArrayList<Answer>();

		if (!jObject.has("list") || jObject.isNull("list")) {
			return list;
		}

		JSONArray ja = jObject.getJSONArray("list");
		// Elements are added in array order; getJSONObject throws if an element is not an object.
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Answer s = getAnswerfromJson(jo, subject, type);
			list.add(s);
		}
		return list;
	}

	/**
	 * Builds only the summary fields, so user, subject and type stay 0.
	 */
	public static List<Answer> geAnswers(JSONObject jObject) throws JSONException {
		List<Answer> list = new ArrayList<Answer>();

		if (!jObject.has("list") || jObject.isNull("list")) {
			return list;
		}

		JSONArray ja = jObject.getJSONArray("list");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Answer s = getAnswerfromJson(jo);
			list.add(s);
		}
		return list;
	}

	private static Answer getAnswerfromJson(JSONObject jo) throws JSONException {
		Answer answer = new Answer();

		// answerTime is optional and stays 0 when absent or null; createTime, finalTitle, id and
		// title are required.
		if (jo.has("answerTime") && !jo.isNull("answerTime"))
			answer.setAnswerTime(jo.getLong("answerTime"));
		answer.setCreateTime(jo.getLong("createTime"));
		answer.setFinalTitle(jo.getString("finalTitle"));
		answer.setUid(jo.getInt("id"));
		answer.setTitle(jo.getString("title"));

		return answer;
	}

	/**
	 * Same list handling as geAnswers; every element must carry title, finalTitle and id or the
	 * call throws.
	 */
	public static List<Answer> getRelativeAnswers(JSONObject jObject, Question q, int type)
			throws JSONException {
		List<Answer> list = new ArrayList<Answer>();
		if (!jObject.has("list") || jObject.isNull("list")) {
			return list;
		}
		JSONArray ja = jObject.getJSONArray("list");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Answer s = getRelativeAnswerfromJson(jo, q, type);
			list.add(s);
		}
		return list;
	}

	/**
	 * Links each related answer to question q, copying its id, user and subject; content and
	 * answer are stripped of HTML via StringUtils.Html2Text when present.
	 */
	private static Answer getRelativeAnswerfromJson(JSONObject jo, Question q, int type)
			throws JSONException {
		Answer answer = new Answer();
		answer.setTitle(jo.getString("title"));
		answer.setFinalTitle(jo.getString("finalTitle"));
		if (jo.has("content") && !jo.isNull("content"))
			answer.setContent(StringUtils.Html2Text(jo.getString("content")));
		if (jo.has("answer") && !jo.isNull("answer"))
			answer.setAnswer(StringUtils.Html2Text(jo.getString("answer")));
		answer.setUid(jo.getInt("id"));
		answer.setTitle(jo.getString("title"));

		answer.setQuestionId(q.getUid());
		answer.setUserid(q.getUserId());
		answer.setSubjectId(q.getSubjectId());
		answer.setType(type);

		return answer;
	}

	/**
	 * Each detail inherits user, subject and type from the answer a it belongs to.
	 */
	public static List<Answer> geAnswerdetails(JSONObject jObject, Answer a) throws JSONException {
		List<Answer> list = new ArrayList<Answer>();

		if (!jObject.has("list") || jObject.isNull("list")) {
			return list;
		}

		JSONArray ja = jObject.getJSONArray("list");
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			Answer s = getAnswerDetailfromJson(jo, a);
			list.add(s);
		}
		return list;
	}

	/**
	 * The most tolerant builder: optString yields an empty string for a missing key, so only
	 * createTime and id are required. userid comes from s.getUserId() while subjectId comes from
	 * s.getUid().
	 */
	private static Answer getAnswerfromJson(JSONObject jo, Subject s, int type)
			throws JSONException {
		Answer answer = new Answer();

		if (jo.has("answerTime") && !jo.isNull("answerTime"))
			answer.setAnswerTime(jo.getLong("answerTime"));
		answer.setCreateTime(jo.getLong("createTime"));
		// For {"id":5,"createTime":1} the answer gets uid 5 and empty finalTitle, title,
		// sectionName and sourceName.
		answer.setFinalTitle(jo.optString("finalTitle"));
		answer.setUid(jo.getInt("id"));
		answer.setUserid(s.getUserId());

		if (jo.has("content") && !jo.isNull("content"))
			answer.setContent(StringUtils.Html2Text(jo.optString("content")));
		if (jo.has("answer") && !jo.isNull("answer"))
			answer.setAnswer(StringUtils.Html2Text(jo.optString("answer")));
		answer.setSectionName(jo.optString("sectionName"));
		answer.setSourceName(jo.optString("sourceName"));
		answer.setTitle(jo.optString("title"));
		// lockedNow and readStatus keep false and 0 when the key is absent or null.
		if (jo.has("lockedNow") && !jo.isNull("lockedNow"))
			answer.setLockedNow(jo.getBoolean("lockedNow"));
		if (jo.has("readStatus") && !jo.isNull("readStatus"))
			answer.setReadStatus(jo.getInt("readStatus"));
		answer.setSubjectId(s.getUid());
		answer.setType(type);

		return answer;
	}

	/**
	 * Stricter than the list builders: content, answer, teacherName, askStudentName, sectionName
	 * and sourceName are all required, and content and answer are stored as sent, without
	 * Html2Text.
	 */
	private static Answer getAnswerDetailfromJson(JSONObject jo, Answer ans) throws JSONException {

		Answer answer = new Answer();
		if (jo.has("answerTime") && !jo.isNull("answerTime"))
			answer.setAnswerTime(jo.getLong("answerTime"));
		answer.setCreateTime(jo.getLong("createTime"));
		answer.setFinalTitle(jo.getString("finalTitle"));
		answer.setContent(jo.getString("content"));
		answer.setAnswer(jo.getString("answer"));
		answer.setTeacherName(jo.getString("teacherName"));
		answer.setAskStudentName(jo.getString("askStudentName"));
		answer.setUid(jo.getInt("id"));
		answer.setUserid(ans.getUserid());
		answer.setSectionName(jo.getString("sectionName"));
		answer.setSourceName(jo.getString("sourceName"));
		answer.setTitle(jo.getString("title"));
		if (jo.has("lockedNow") && !jo.isNull("lockedNow"))
			answer.setLockedNow(jo.getBoolean("lockedNow"));
		if (jo.has("readStatus") && !jo.isNull("readStatus"))
			answer.setReadStatus(jo.getInt("readStatus"));
		// parentId stays 0 when absent or null.
		if (jo.has("parentId") && !jo.isNull("parentId"))
			answer.setParentId(jo.getInt("parentId"));
		answer.setSubjectId(ans.getSubjectId());
		answer.setType(ans.getType());

		return answer;
	}
}
