/*
 * Serializable bean holding one course's fields, which are reached only through getters and
 * setters. It keeps two separate identifiers, _id and id. It also holds subject_id and exam_id
 * links, and the name of subject_id matches the column CourseDao filters on.
 */
package com.allenex.mainclient.domain.po;

import java.io.Serializable;

public class CoursePo implements Serializable {
  /**
   * A fixed serialVersionUID keeps data serialized earlier readable as long as the field layout
   * stays compatible.
   */
  private static final long serialVersionUID = -6390037887633732261L;

  private long _id;

  private long id;

  private String name;

  private String free;

  /**
   * haveBuy is a primitive boolean, so it defaults to false, while String fields such as free
   * default to null.
   */
  private boolean haveBuy;

  private String daPersonName;
  
  private long subject_id;
  
  private long exam_id;
  
  /**
   * downloadFlag and ordering are ints and read as 0 until set.
   */
  private int downloadFlag;
  
  private String daPersonImg;
  
  private int ordering;

  private String progressSuggested;
  
  private String updateTime;
  
  public long get_id() {
	return _id;
}

public void set_id(long _id) {
	this._id = _id;
}

public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getFree() {
    return free;
  }

  public void setFree(String free) {
    this.free = free;
  }

  public boolean isHaveBuy() {
    return haveBuy;
  }

  public void setHaveBuy(boolean haveBuy) {
    this.haveBuy = haveBuy;
  }

	public int getDownloadFlag() {
		return downloadFlag;
	}
	
	public void setDownloadFlag(int downloadFlag) {
		this.downloadFlag = downloadFlag;
	}
	
	public String getDaPersonImg() {
		return daPersonImg;
	}
	
	public void setDaPersonImg(String daPersonImg) {
		this.daPersonImg = daPersonImg;
	}
	
	public String getUpdateTime() {
		return updateTime;
	}
	
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getProgressSuggested() {
		return progressSuggested;
	}

	public void setProgressSuggested(String progressSuggested) {
		this.progressSuggested = progressSuggested;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDaPersonName() {
		return daPersonName;
	}

	public void setDaPersonName(String daPersonName) {
		this.daPersonName = daPersonName;
	}

	public long getSubject_id() {
		return subject_id;
	}

	public void setSubject_id(long subject_id) {
		this.subject_id = subject_id;
	}

	public long getExam_id() {
		return exam_id;
	}

	public void setExam_id(long exam_id) {
		this.exam_id = exam_id;
	}
	
	public int getOrdering() {
		return ordering;
	}
	
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
}
