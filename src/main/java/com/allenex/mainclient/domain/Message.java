/*
 * Holds the fields of one station message, with getters and setters and no logic of its own.
 * StationMessage.createStationMessageFromJson fills it from one item of a reply: id, title,
 * content, createDate and state are required, while createAt, active, major, regular and type fall
 * back to 0 when the item leaves them out.
 */
package com.allenex.mainclient.domain;

/**
 * A station message of the message centre. state 1 means read.
 */
public class Message {

	private int uid;
	private int userId;
	private int active;
	private String content;
	/**
	 * Read from an optional key, so it stays 0 when the item has no createAt, unlike createDate,
	 * which the parser requires.
	 */
	private long createAt;
	private long createDate;
	private int major;
	private int regular;
	private int state;
	private String title;
	private int type;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateAt() {
		return createAt;
	}

	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}

	public int getRegular() {
		return regular;
	}

	public void setRegular(int regular) {
		this.regular = regular;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
