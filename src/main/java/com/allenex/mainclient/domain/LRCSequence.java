package com.allenex.mainclient.domain;

/**
 * One caption line: begin and end time as written in the file, the same in milliseconds, and the
 * text.
 */
public class LRCSequence {

	private String beginTime;
	private String endTime;
	private String text;
	private float realbeginTime;
	private float realendTime;

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setRealbeginTime(float realbeginTime) {
		this.realbeginTime = realbeginTime;
	}

	public void setRealendTime(float realendTime) {
		this.realendTime = realendTime;
	}
}
