/*
 * Declares download operations keyed by CourseWare: adding, starting and stopping tasks singly or
 * in bulk, and reading a task's state, its percentage and the task count.
 */
package com.allenex.mainclient.download;

import com.allenex.mainclient.domain.CourseWare;

import java.util.ArrayList;

/**
 * 视频下载接口
 */
public interface DownloadManager {
	void addTask(CourseWare cw);
	
	void startTasks(ArrayList<CourseWare> cws);
	
	void startTask(CourseWare cw);

	void stopTask(CourseWare cw);
	
	void stopAll();

	int getTastState(CourseWare cw);
	
	int getTaskPercentage(CourseWare cw);

	int getTaskCount();
}
