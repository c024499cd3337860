package com.allenex.mainclient.domain;

/**
 * Resume state of a group download of exam papers: papers in the group, papers done, and the ids
 * still to fetch ("12,34,").
 */
public class ExamDownload {

	private int id;
	private int total;
	private int currentSize;
	private String ids;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
}
