/*
 * Parses question-and-answer replies from server JSON into Reply records. Three list parsers each
 * pick an array, "essenceList" for the first two and "list" for the detail one, and pass each
 * element to a matching per-item parser. The first item parser uses strict getters and catches
 * their exceptions; the other two use opt getters that default to "" and 0. The two essenceList
 * parsers then copy any top-level boundBooks onto every reply. getMoreReplys and getDetailReplys
 * only delegate.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsers in this class never fill subjectId, userid or type, and toString leaves them out.
 */
public class Reply {
	
	/**
	 * 答案
	 */
	private String answer;
	
	/**
	 * 答案时间
	 */
	private long answerTime;
	
	/**
	 * 提问者姓名
	 */
	private String askStudentName;
	
	/**
	 * 提问内容
	 */
	private String content;
	
	/**
	 * 创建时间
	 */
	private long createTime;
	
	/**
	 * 整合题目
	 */
	private String finalTitle;
	
	/**
	 * id
	 */
	private int uid;
	
	/**
	 * 章节名
	 */
	private String sectionName;
	
	/**
	 * 来源名
	 */
	private String sourceName;
	
	/**
	 * 老师名
	 */
	private String teacherName;
	
	/**
	 * 标题
	 */
	private String title;
	
	/**
	 * 是否公开
	 */
	private int mobileShow;
	
	/**
	 * 关联图书
	 */
	private int boundBooks;
	
	/**
	 * 科目Id
	 */
	private int subjectId;
	
	/**
	 * 用户id
	 */
	private int userid;
	
	/**
	 * 类型
	 */
	
	private int type;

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

	public void setUid(int id) {
		this.uid = id;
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

	public int getMobileShow() {
		return mobileShow;
	}

	public void setMobileShow(int mobileShow) {
		this.mobileShow = mobileShow;
	}

	public int getBoundBooks() {
		return boundBooks;
	}

	public void setBoundBooks(int boundBooks) {
		this.boundBooks = boundBooks;
	}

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

	@Override
	public String toString() {
		return "Reply [answer=" + answer + ", answerTime=" + answerTime
				+ ", askStudentName=" + askStudentName + ", content="
				+ content + ", createTime=" + createTime + ", finalTitle="
				+ finalTitle + ", uid=" + uid + ", sectionName="
				+ sectionName + ", sourceName=" + sourceName + ", teacherName="
				+ teacherName + ", title=" + title + ", mobileShow="
				+ mobileShow + ", boundBooks=" + boundBooks + "]";
	}

	/**
	 * Returns an empty list when essenceList is missing or null. A top-level boundBooks overwrites
	 * the per-item value on every reply: an item with 2 under a top level of 9 ends with 9. Both
	 * final branches return the same list.
	 */
	public static List<Reply> getReplysByJson(JSONObject jsonObject) throws JSONException{
		List<Reply> replies = new ArrayList<Reply>();
		JSONArray replyArr;
		if(jsonObject.has("essenceList")&&!jsonObject.isNull("essenceList")){
			replyArr = jsonObject.getJSONArray("essenceList");
		}else{
			return replies;
		}
		
		for(int i=0; i<replyArr.length(); i++){
			JSONObject o = replyArr.getJSONObject(i);
			Reply reply = getReplyByJson(o);
			replies.add(reply);
		}
		if(jsonObject.has("boundBooks")&&!jsonObject.isNull("boundBooks")){
			for (Reply reply : replies) {
				reply.setBoundBooks(jsonObject.getInt("boundBooks"));
			}
		}else{
			return replies;
		}
		return replies;
	}
	
	public static List<Reply> getMoreReplysByJson(JSONObject jsonObject)
			throws JSONException {
		List<Reply> replies = new ArrayList<Reply>();
		JSONArray replyArr;
		if (jsonObject.has("essenceList") && !jsonObject.isNull("essenceList")) {
			replyArr = jsonObject.getJSONArray("essenceList");
		} else {
			return replies;
		}

		for (int i = 0; i < replyArr.length(); i++) {
			JSONObject o = replyArr.getJSONObject(i);
			Reply reply = getMoreReplyByJson(o);
			replies.add(reply);
		}
		if (jsonObject.has("boundBooks") && !jsonObject.isNull("boundBooks")) {
			for (Reply reply : replies) {
				reply.setBoundBooks(jsonObject.getInt("boundBooks"));
			}
		} else {
			return replies;
		}
		return replies;
	}

	/**
	 * Reads "list" instead of essenceList, returns an empty list when it is absent or null, and
	 * copies no top-level boundBooks.
	 */
	public static List<Reply> getDetailReplysByJson(JSONObject jsonObject) throws JSONException{
		List<Reply> replies = new ArrayList<Reply>();
		JSONArray replyArr ;
		if(jsonObject.has("list")&&!jsonObject.isNull("list")){
			
		replyArr= jsonObject.getJSONArray("list");
		}else{
			return replies;
		}
		for(int i=0;i<replyArr.length();i++){
			JSONObject o = replyArr.getJSONObject(i);
			Reply reply = getDetailReplyByJson(o);
			replies.add(reply);
		}
		 return replies;
	}
	
	/**
	 * A missing key is caught and printed instead of thrown, so the caller still gets a Reply
	 * filled up to the failing key. If "sectionName" is missing, answer through uid are set, while
	 * sectionName, sourceName, teacherName, title and mobileShow stay null or 0.
	 */
	private static Reply getReplyByJson(JSONObject jsonObject) {
        Reply reply = new Reply();
        try {
				reply.setAnswer(jsonObject.getString("answer"));
				reply.setAnswerTime(jsonObject.getLong("answerTime"));
				reply.setAskStudentName(jsonObject.getString("askStudentName"));
				reply.setContent(jsonObject.getString("content"));
				reply.setCreateTime(jsonObject.getLong("createTime"));
				reply.setFinalTitle(jsonObject.getString("finalTitle"));
				reply.setUid(jsonObject.getInt("id"));
				reply.setSectionName(jsonObject.getString("sectionName"));
				reply.setSourceName(jsonObject.getString("sourceName"));
				reply.setTeacherName(jsonObject.getString("teacherName"));
				reply.setTitle(jsonObject.getString("title"));
				reply.setMobileShow(jsonObject.getInt("mobileShow"));
				// The else return gives back the same object as the final return; without the key,
				// boundBooks simply stays 0.
				if(jsonObject.has("boundBooks")&&!jsonObject.isNull("boundBooks")){
				reply.setBoundBooks(jsonObject.getInt("boundBooks"));}
				else{
						return reply;
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return reply;
    }
	
	/**
	 * Never throws: every key is optional, and missing strings become "" and missing numbers 0,
	 * whereas a failed strict parse leaves its unread strings null.
	 */
	private static Reply getMoreReplyByJson(JSONObject jsonObject){
		Reply reply = new Reply();
		reply.setAnswerTime(jsonObject.optLong("answerTime"));
		reply.setFinalTitle(jsonObject.optString("finalTitle"));
		reply.setUid(jsonObject.optInt("id"));
		reply.setMobileShow(jsonObject.optInt("mobileShow"));
		reply.setSectionName(jsonObject.optString("sectionName"));
		reply.setSourceName(jsonObject.optString("sourceName"));
		reply.setTitle(jsonObject.optString("title"));
		reply.setAnswer(jsonObject.optString("answer"));
		reply.setAskStudentName(jsonObject.optString("askStudentName"));
		reply.setContent(jsonObject.optString("content"));
		reply.setCreateTime(jsonObject.optLong("createTime"));
		reply.setTeacherName(jsonObject.optString("teacherName"));
		if(jsonObject.has("boundBooks")&&!jsonObject.isNull("boundBooks")){
		reply.setBoundBooks(jsonObject.optInt("boundBooks"));}
		else{
				return reply;
			}
		return reply;
		
	}
	/**
	 * The same lenient reading as getMoreReplyByJson, but its items come from "list" and get no
	 * top-level boundBooks override.
	 */
	private static Reply getDetailReplyByJson(JSONObject jsonObject) {
        Reply reply = new Reply();
      
				reply.setUid(jsonObject.optInt("id"));
				reply.setTitle(jsonObject.optString("title"));
				reply.setFinalTitle(jsonObject.optString("finalTitle"));
				reply.setContent(jsonObject.optString("content"));
				reply.setCreateTime(jsonObject.optLong("createTime"));
				reply.setTeacherName(jsonObject.optString("teacherName"));
				 reply.setAnswerTime(jsonObject.optLong("answerTime"));
				reply.setAnswer(jsonObject.optString("answer"));
				reply.setAskStudentName(jsonObject.optString("askStudentName"));
				reply.setSectionName(jsonObject.optString("sectionName"));
				reply.setSourceName(jsonObject.optString("sourceName"));
				reply.setMobileShow(jsonObject.optInt("mobileShow"));	
				if(jsonObject.has("boundBooks")&&!jsonObject.isNull("boundBooks")){
				reply.setBoundBooks(jsonObject.optInt("boundBooks"));}
				else{
						return reply;
					}
		return reply;
    }
	
	    /**
	     * Delegates unchanged; the JSONException can come only from the array access, because the
	     * item parser uses opt getters.
	     */
	    public static List<Reply> getMoreReplys(JSONObject jsonReplys) throws JSONException{
			List<Reply> replies = getMoreReplysByJson(jsonReplys);
			return replies;
		}
	
	    /**
	     * Delegates unchanged to the "list" parser; as above, only array access can throw.
	     */
	    public static List<Reply> getDetailReplys(JSONObject jsonReplys) throws JSONException{
			List<Reply> replies = getDetailReplysByJson(jsonReplys);
			return replies;
		}
}
