/*
 * Holds one courseware download: its id, source URLs, target path, file lists, progress and state.
 * setCw fills the id and URLs from a CourseWare. Two tasks are equal when their ids match.
 */
package com.allenex.mainclient.download;

import com.allenex.mainclient.domain.CourseWare;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 下载任务
 */
public class DownloadTask {
	/**
	 * State codes for downloadState. The setter does not check that a value is one of them.
	 */
	public static final int DOWNLOADING = 0;
	public static final int PAUSE = 1;
	public static final int ERROR = 2;
	public static final int WAITING = 3;
	public static final int ERROR_404 = 4;
	public static final int FINISHED = 5;
	public static final int RESOLVE_FINISHED = 6;
	/**
	 * Set by setCw or setUId, and used by equals.
	 */
	private String uid;
	/**
	 * Both lists start empty, and each setter replaces the list object outright.
	 */
	private List<String> fileList = new ArrayList<String>();
	private List<String> finishedFileList = new ArrayList<String>();
	private String videoUrl;
	private String cwUrl;
	private CourseWare cw;
	private String toPath;
	private int downloadState;
	/**
	 * Stored as given, with no range check.
	 */
	private int percent;
	private String captionUrl;
	
	/**
	 * 获取下载的课件信息
	 * 
	 * @return
	 */
	public CourseWare getCw() {
		return cw;
	}
	/**
	 * 设置下载的课件信息
	 * 
	 * @param cw
	 */
	public void setCw(CourseWare cw) {
		// Joins six CourseWare values with underscores. For example user 7, exam 2, subject 3,
		// course 4, section 5 and uid 9 give "7_2_3_4_5_9". Calling setCw again overwrites any id
		// set with setUId.
		this.uid = cw.getUserId() + "_" + cw.getExamId() + "_"
				+ cw.getSubjectId() + "_" + cw.getCourseId() + "_"
				+ cw.getSectionId() + "_" + cw.getUid();
		// The URLs are copied once here. Later changes on the CourseWare object do not reach them,
		// but setVideoUrl, setCwUrl and setCaptionUrl can replace them.
		this.videoUrl = cw.getVideoUrl();
		this.cwUrl = cw.getLectureUrl();
		this.captionUrl = cw.getCaptionUrl();
		this.cw = cw;
	}

	/**
	 * 获取下载状态
	 * 
	 * @return
	 */
	public int getDownloadState() {
		return downloadState;
	}

	/**
	 * 设置下载状态
	 * 
	 * @param downloadState
	 */
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
	/**
	 * 获取文件列表
	 * 
	 * @return
	 */
	public List<String> getFileList() {
		return fileList;
	}
	/**
	 * 设置文件列表
	 * 
	 * @param fileList
	 */
	public void setFileList(List<String> fileList) {
		this.fileList = fileList;
	}
	/**
	 * 获取完成的文件列表
	 * 
	 * @return
	 */
	public List<String> getFinishedFileList() {
		return finishedFileList;
	}
	/**
	 * 设置完成的文件列表
	 * 
	 * @param finishedFileList
	 */
	public void setFinishedFileList(List<String> finishedFileList) {
		this.finishedFileList = finishedFileList;
	}
	/**
	 * 获取视频url
	 * 
	 * @return
	 */
	public String getVideoUrl() {
		return videoUrl;
	}
	/**
	 * 设置视频url
	 * 
	 * @param videoUrl
	 */
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	/**
	 * 获取课件url
	 * 
	 * @return
	 */
	public String getCwUrl() {
		return cwUrl;
	}
	/**
	 * 设置课件url
	 * 
	 * @param cwUrl
	 */
	public void setCwUrl(String cwUrl) {
		this.cwUrl = cwUrl;
	}
	/**
	 * 获取保存路径
	 * @return
	 */
	public String getToPath() {
		return toPath;
	}
	/**
	 * 设置保存路径
	 * 
	 * @param toPath
	 */
	public void setToPath(String toPath) {
		this.toPath = toPath;
	}
	/**
	 * 获取下载任务id
	 * 
	 * @return
	 */
	public String getUId() {
		return uid;
	}
	/**
	 * 设置下载任务id
	 * 
	 * @param taskId
	 */
	public void setUId(String taskId) {
		this.uid = taskId;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DownloadTask) {
			DownloadTask t = (DownloadTask) o;
			// Compares ids only, so two tasks made from different CourseWare objects with the same
			// six values count as one task.
			return getUId().equals(t.getUId());
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		// Every task returns the same hash, which keeps hashCode consistent with equals for any
		// id.
		return 0;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
	public String getCaptionUrl() {
		return captionUrl;
	}
	public void setCaptionUrl(String captionUrl) {
		this.captionUrl = captionUrl;
	}

}
