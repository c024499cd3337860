/*
 * Turns server JSON into Question objects and, for downloaded papers, rewrites the images in each
 * question's HTML to point at local files. The list parsers read the "list" array and pass each
 * element to a per-question parser. That parser stamps the current user from GlobalModel and the
 * exam, exam type and subject from an ExaminationPaper. The variants that take a map also build a
 * download directory for each question and run the question text and analysis through
 * parseHtmlDownloadFile, which records each remote image address in the caller's map. A separate
 * update parser reads only id, type, subject, name and update time.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Plain mutable record; every parser here fills uid and questionId from the same JSON "id" value.
 */
public class Question {
	
	private int uid;
	private int userId;
	private int examId;
	private int examType;
	/**
	 * Filled only by getQuestionFromJson4Update from the "type" key; the exam parsers leave it 0.
	 */
	private int Type;
	private int subjectId;
	private int questionId;
	private int relationId;
	private int choiceType;
	private String realAnswer;//正确答案
	private String answerLocal;//用户答案
	private String bigSubject;//大题内容
	private String tag;
	/**
	 * No parser in this class sets it, so it stays 0 until setRight is called.
	 */
	private int Right;//是否正确
	private int attachOptionNum;
	private String mobileExamQuestionGroup;//题组
	private int score;
	private int selfType;
	private int questionNum;//当前试题在考卷里的序号
	private String answerRight;
	private String quizAnalyze;
	
	private String description;
	/**
	 * A directory ending in "/" built from the global paper path plus the user, subject, exam and
	 * question ids; parseHtmlDownloadFile reads it from the question, so it must be set before
	 * that call.
	 */
	private String downloadPath;
	private String name;

	/**
	 * Read from "updateTime" as a long, and only by the update parser.
	 */
	private long UpdateTime;
	
	
	
	
	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum(int questionNum) {
		this.questionNum = questionNum;
	}

	public String getQuizAnalyze() {
		return quizAnalyze;
	}

	public void setQuizAnalyze(String quizAnalyze) {
		this.quizAnalyze = quizAnalyze;
	}

	public int getExamType() {
		return examType;
	}

	public void setExamType(int examType) {
		this.examType = examType;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public int getChoiceType() {
		return choiceType;
	}

	public void setChoiceType(int choiceType) {
		this.choiceType = choiceType;
	}

	public String getRealAnswer() {
		return realAnswer;
	}

	public void setRealAnswer(String realAnswer) {
		this.realAnswer = realAnswer;
	}

	public String getAnswerLocal() {
		return answerLocal;
	}

	public void setAnswerLocal(String answerLocal) {
		this.answerLocal = answerLocal;
	}

	public String getBigSubject() {
		return bigSubject;
	}

	public void setBigSubject(String bigSubject) {
		this.bigSubject = bigSubject;
	}

	public String getTag() {
		return tag;
	}


	public int getRight() {
		return Right;
	}

	public void setRight(int right) {
		Right = right;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getAttachOptionNum() {
		return attachOptionNum;
	}

	public void setAttachOptionNum(int attachOptionNum) {
		this.attachOptionNum = attachOptionNum;
	}

	
	public String getMobileExamQuestionGroup() {
		return mobileExamQuestionGroup;
	}

	public void setMobileExamQuestionGroup(String mobileExamQuestionGroup) {
		this.mobileExamQuestionGroup = mobileExamQuestionGroup;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSelfType() {
		return selfType;
	}

	public void setSelfType(int selfType) {
		this.selfType = selfType;
	}

	public String getAnswerRight() {
		return answerRight;
	}

	public void setAnswerRight(String answerRight) {
		this.answerRight = answerRight;
	}

	
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	

	
	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public long getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(long updateTime) {
		UpdateTime = updateTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "Question [uid=" + uid + ", userId=" + userId + ", examId="
				+ examId + ", examType=" + examType + ", Type=" + Type
				+ ", subjectId=" + subjectId + ", questionId=" + questionId
				+ ", relationId=" + relationId + ", choiceType=" + choiceType
				+ ", realAnswer=" + realAnswer + ", answerLocal=" + answerLocal
				+ ", bigSubject=" + bigSubject + ", tag=" + tag
				+ ", attachOptionNum=" + attachOptionNum
				+ ", mobileExamQuestionGroup=" + mobileExamQuestionGroup
				+ ", score=" + score + ", selfType=" + selfType
				+ ", questionNum=" + questionNum + ", answerRight="
				+ answerRight + ", quizAnalyze=" + quizAnalyze
				+ ", description=" + description + ", Right=" + Right
				+ ", downloadPath=" + downloadPath + ", name=" + name
				+ ", UpdateTime=" + UpdateTime + "]";
	}
	
	/**
	 * Returns an empty list, not null, when "list" is missing or JSON null; otherwise one Question
	 * per array element, in array order. A missing required key in any element throws
	 * JSONException, and the whole list is lost.
	 */
	public static List<Question> getQuestionsFromJson(JSONObject jsonObject, ExaminationPaper p) throws JSONException {
		List<Question> questions = new ArrayList<Question>();
		JSONArray jsonArray = null;
		if (jsonObject.has("list") && !jsonObject.isNull("list")) {
			jsonArray = jsonObject.getJSONArray("list");
		} else {
			return questions;
		}
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Question question = getQuestionFromJson(object,p);
			questions.add(question);
		}
		return questions;
	}

	
	/**
	 * The array must not be null, and each element must carry id, type, subjectId, name and
	 * updateTime, because getQuestionFromJson4Update reads them all with strict getters.
	 */
	public static List<Question> getQuestionsFromJson4Update(JSONArray jsonArray) throws JSONException{
		List<Question> questions = new ArrayList<Question>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Question question = getQuestionFromJson4Update(object);
			questions.add(question);
		}
		return questions;
	}
	
	/**
	 * The keys id, choiceType, realAnswer, answerLocal, quizAnalyze, bigSubject, attachOptionNum,
	 * score and answerRight are required, and any one missing throws. The HTML is stored as
	 * received, with no image rewriting.
	 */
	private static Question getQuestionFromJson(JSONObject object, ExaminationPaper p) throws JSONException {
		GlobalModel gm = GlobalModel.getInstance();
		Question question = new Question();
		question.setUid(object.getInt("id"));
		// The owner comes from the user currently held by GlobalModel, not from the JSON, so a
		// user must be set there before parsing.
		question.setUserId(gm.getUser().getUid());
		question.setExamId(p.getUid());
		question.setExamType(p.getExamType());
		question.setSubjectId(p.getSubjectId());
		question.setQuestionId(object.getInt("id"));
		question.setChoiceType(object.getInt("choiceType"));
		question.setRealAnswer(object.getString("realAnswer"));
		question.setAnswerLocal(object.getString("answerLocal"));
		question.setQuizAnalyze(object.getString("quizAnalyze"));
		
		question.setBigSubject(object.getString("bigSubject"));
		// The tag is optional; when the key is absent the field stays null.
		if(object.has("tag"))
		question.setTag(object.getString("tag"));
		
		question.setAttachOptionNum(object.getInt("attachOptionNum"));
		// Only the description of mobileExamQuestionGroup is kept; a missing or null group or
		// description leaves description null.
		if(object.has("mobileExamQuestionGroup")&&!object.isNull("mobileExamQuestionGroup"))
		{
			JSONObject jsonObject=object.getJSONObject("mobileExamQuestionGroup");
			if (jsonObject.has("description")&&!jsonObject.isNull("description")) {
				question.setDescription(jsonObject.getString("description"));
			}
			
		}
		question.setScore(object.getInt("score"));
		// optInt gives 0 for a missing selfType, so that key is optional while score just above it
		// is required.
		question.setSelfType(object.optInt("selfType"));
		question.setAnswerRight(object.getString("answerRight"));
		return question;
	}
	
	/**
	 * Same reading as the paper parser, but with no paper: examId, examType and subjectId stay 0.
	 * Here score, selfType and answerRight are optional and stay 0 or null when absent or JSON
	 * null.
	 */
	public static Question getQuestionFromJson(JSONObject object) throws JSONException {
		GlobalModel gm = GlobalModel.getInstance();
		Question question = new Question();
		question.setUid(object.getInt("id"));
		question.setUserId(gm.getUser().getUid());
		question.setQuestionId(object.getInt("id"));
		question.setChoiceType(object.getInt("choiceType"));
		question.setRealAnswer(object.getString("realAnswer"));
		question.setAnswerLocal(object.getString("answerLocal"));
		question.setQuizAnalyze(object.getString("quizAnalyze"));
		question.setBigSubject(object.getString("bigSubject"));
		if(object.has("tag"))
		question.setTag(object.getString("tag"));	
		question.setAttachOptionNum(object.getInt("attachOptionNum"));
		if(object.has("mobileExamQuestionGroup")&&!object.isNull("mobileExamQuestionGroup"))
			{
			JSONObject jsonObject=object.getJSONObject("mobileExamQuestionGroup");
			if (jsonObject.has("description")&&!jsonObject.isNull("description")) {
					question.setDescription(jsonObject.getString("description"));
				}
			}			
		if(object.has("score")&&!object.isNull("score"))
		question.setScore(object.getInt("score"));
		if(object.has("selfType")&&!object.isNull("selfType"))
		question.setSelfType(object.getInt("selfType"));
		if(object.has("answerRight")&&!object.isNull("answerRight"))
		question.setAnswerRight(object.getString("answerRight"));
		return question;
	}
	
	/**
	 * Reads a different JSON shape from the exam parsers, with all five keys required; answer,
	 * HTML and exam fields stay null or 0.
	 */
	public static Question getQuestionFromJson4Update(JSONObject object) throws JSONException {
		GlobalModel gm = GlobalModel.getInstance();
		Question question = new Question();
		question.setUid(object.getInt("id"));
		question.setUserId(gm.getUser().getUid());
		question.setQuestionId(object.getInt("id"));
		question.setType(object.getInt("type"));
		question.setSubjectId(object.getInt("subjectId"));
		question.setName(object.getString("name"));
		question.setUpdateTime(object.getLong("updateTime"));
		return question;
	}
	
	/**
	 * Same list handling as the two-argument overload, but each element is built with image
	 * localisation, so on return map holds every remote image of every parsed question.
	 */
	public static List<Question> getQuestionsFromJson(JSONObject jsonObject, ExaminationPaper p, Map<String, String> map) throws JSONException {
		List<Question> questions = new ArrayList<Question>();
		JSONArray jsonArray = null;
		if (jsonObject.has("list") && !jsonObject.isNull("list")) {
			jsonArray = jsonObject.getJSONArray("list");
		} else {
			return questions;
		}
		
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject object = jsonArray.getJSONObject(i);
			Question question = getQuestionFromJson(object,p,map);
			questions.add(question);
		}
		return questions;
	}
	
	/**
	 * Applies the same localisation to questions that are already built, changing each one in
	 * place and returning the same list. The exam, subject and user fields are set before the path
	 * because the path is built from them.
	 */
	public static List<Question> getQuestionsFromList(List<Question> questions, ExaminationPaper p, Map<String, String> map) throws JSONException {
		GlobalModel gm = GlobalModel.getInstance();
		for(Question question : questions) {
			question.setExamId(p.getUid());
			question.setExamType(p.getExamType());
			question.setSubjectId(p.getSubjectId());
			question.setUserId(gm.getUser().getUid());
			// Example: paper path "/sdcard/paper", user 5, subject 3, exam 7 and question 42 give
			// "/sdcard/paper_5_3_7_42/".
			question.setDownloadPath(gm.getDownloadPaperPath() + "_" + question.getUserId() + "_" + question.getSubjectId() + "_" + question.getExamId() + "_" + question.getUid() + "/");
			// Both HTML fields are rewritten against the path set just above, and the map gains
			// one entry per img element found.
			String localbigSubject = parseHtmlDownloadFile(question.getBigSubject(), question, map);
			String localquizAnalyze = parseHtmlDownloadFile(question.getQuizAnalyze(), question, map);
			question.setQuizAnalyze(localquizAnalyze);
			question.setBigSubject(localbigSubject);
		}
		return questions;
	}
	
	private static Question getQuestionFromJson(JSONObject object, ExaminationPaper p, Map<String, String> map) throws JSONException {
		GlobalModel gm = GlobalModel.getInstance();
		Question question = new Question();
		question.setUid(object.getInt("id"));
		question.setUserId(gm.getUser().getUid());
		question.setExamId(p.getUid());
		question.setExamType(p.getExamType());
		question.setSubjectId(p.getSubjectId());
		question.setQuestionId(object.getInt("id"));
		// Set before any HTML is parsed, because parseHtmlDownloadFile takes the directory from
		// the question itself.
		question.setDownloadPath(gm.getDownloadPaperPath() + "_" + question.getUserId() + "_" + question.getSubjectId() + "_" + question.getExamId() + "_" + question.getUid() + "/");
		question.setChoiceType(object.getInt("choiceType"));
		question.setRealAnswer(object.getString("realAnswer"));
		question.setAnswerLocal(object.getString("answerLocal"));
		// Both strings are read before either is parsed, so a missing key throws before any image
		// is recorded in map.
		String quizAnalyze = object.getString("quizAnalyze");
		String bigSubject = object.getString("bigSubject");
		//将试题描述和解析中的图片地址替换为本地路径
		String localbigSubject = parseHtmlDownloadFile(bigSubject, question, map);
		String localquizAnalyze = parseHtmlDownloadFile(quizAnalyze, question, map);
		
		question.setQuizAnalyze(localquizAnalyze);
		question.setBigSubject(localbigSubject);
		
		if(object.has("tag"))
		question.setTag(object.getString("tag"));
		
		question.setAttachOptionNum(object.getInt("attachOptionNum"));
		if(object.has("mobileExamQuestionGroup")&&!object.isNull("mobileExamQuestionGroup"))
		{
			JSONObject jsonObject=object.getJSONObject("mobileExamQuestionGroup");
			if (jsonObject.has("description")&&!jsonObject.isNull("description")) {
				question.setDescription(jsonObject.getString("description"));
			}
			
		}
		// score and answerRight are required here, unlike in the single-argument parser.
		question.setScore(object.getInt("score"));
		question.setSelfType(object.optInt("selfType"));
		question.setAnswerRight(object.getString("answerRight"));
		return question;
	}

	/**
	 * @param html
	 *            试题描述或者解析的HTML字符串
	 * @param question
	 *            需要下载的试题对象
	 * @param map
	 *            记录试题下载目录与图片原地址
	 * @return 图片地址替换为本地路径后的HTML字符串
	 */
	public static String parseHtmlDownloadFile(String html, Question question, Map<String, String> map) {
		GlobalModel.getInstance().getDownloadPaperPath();
		// Every image of this question shares this one directory, so only the file name tells them
		// apart locally.
		String questionImgPath = question.getDownloadPath();

		/*
		 * 这里将所有的图片转换成本地路径
		 */
		Document doc = Jsoup.parse(html);
		Elements elements = doc.select("img");
		for(Element element : elements) {
			String url = element.attr("src");
			// The key is the remote src and the value is the question's directory, so every
			// image in one question keeps its own entry.
			map.put(url, questionImgPath);
			element.attr("src", "file:///"+questionImgPath + url.substring(url.lastIndexOf("/") + 1));
		}
		String newHtml = doc.html();
		System.out.println(newHtml);
		return newHtml;
	}
}
