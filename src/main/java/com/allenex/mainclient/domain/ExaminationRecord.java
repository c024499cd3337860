/*
 * Holds one submitted exam record and builds lists of them from a server JSON reply.
 * getExaminationRecordsFromJson walks the "list" array and passes each element to
 * getExaminationRecordFromJson. That method fills the record id, exam id, paper name, submit time
 * and the determinant flag from the element, and takes the user id from the GlobalModel singleton
 * rather than from the JSON.
 */
package com.allenex.mainclient.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试记录类
 *
 */
public class ExaminationRecord {
	/**
	 * id
	 */
	private int uid;
	/**
	 * 考试ID
	 */
	private int examId;
	/**
	 * 科目ID
	 */
	private int subjectId;
	/**
	 * 用户ID
	 */
	private int userId;
	/**
	 *试卷名称
	 */
	private String examinationName;
	/**
	 * 交卷时间
	 */
	private long terminateTime;
	/**
	 * 是否看解析
	 */
	private boolean determinant;

	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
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
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getExaminationName() {
		return examinationName;
	}
	public void setExaminationName(String examinationName) {
		this.examinationName = examinationName;
	}
	public long getTerminateTime() {
		return terminateTime;
	}
	public void setTerminateTime(long terminateTime) {
		this.terminateTime = terminateTime;
	}
	public boolean isDeterminant() {
		return determinant;
	}
	public void setDeterminant(boolean determinant) {
		this.determinant = determinant;
	}
	@Override
	public String toString() {
		return "ExaminationRecord [uid=" + uid + ", examId=" + examId
				+ ", subjectId=" + subjectId + ", userId=" + userId
				+ ", examinationName=" + examinationName + ", terminateTime="
				+ terminateTime + ", determinant=" + determinant + "]";
	}
	
	/**
	 * Returns an empty list, never null, when "list" is absent or JSON null. A malformed element
	 * throws JSONException, and any records parsed before it are lost with the result. For
	 * example, {"list":[{...},{...}]} yields two records in array order.
	 */
	public static List<ExaminationRecord> getExaminationRecordsFromJson(JSONObject jsonObject,Subject sb) throws JSONException {
		List<ExaminationRecord> records=new ArrayList<ExaminationRecord>();
		if(jsonObject.has("list")&&!jsonObject.isNull("list")){
			JSONArray jsonArray=jsonObject.getJSONArray("list");
			for(int i=0;i<jsonArray.length();i++){
				 JSONObject jb=jsonArray.getJSONObject(i);
				 ExaminationRecord record=getExaminationRecordFromJson(jb,sb);
				 records.add(record);
			}
			return records;
		}else{
			return records;
		}
		
	}
	
	/**
	 * Requires GlobalModel to hold a user already: getUser() returns null until setUser runs, and
	 * the uid lookup would then throw NullPointerException.
	 */
	private static ExaminationRecord getExaminationRecordFromJson(JSONObject jsonObject,Subject sb) throws JSONException{
		ExaminationRecord record=new ExaminationRecord();
		GlobalModel gm=GlobalModel.getInstance();
		record.setUserId(gm.getUser().getUid());
		// Every key read here is mandatory, since getInt, getString, getLong and getBoolean throw
		// JSONException when the key is missing or cannot be converted.
		record.setExamId(jsonObject.getInt("examinationId"));
        record.setUid(jsonObject.getInt("id"));
        record.setExaminationName(jsonObject.getString("examinationName"));
        record.setTerminateTime(jsonObject.getLong("terminateTime"));
        record.setDeterminant(jsonObject.getBoolean("determinant"));
		return record;
	}
	
}
