/*
 * Queues courseware downloads by recording each item through DownLoadDao and then handing a
 * DownloadTask to the shared DownloadRunable held by GlobalModel, which runs the transfer. The
 * first request for an item also reports it to the server through countDownload. Pause methods
 * only remove tasks from that runner. The static helpers build a new DownLoadDao on each call to
 * delete records or read records and counts.
 */
package com.allenex.mainclient.service;

import android.app.AlertDialog;
import android.content.Context;

import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.util.FileUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log.Logger;

/**
 * 下载的Service类
 * 还未完善
 *
 *
 */
public class DownLoadService {
	private Context mContext;
	/**
	 * Built once in the constructor and reused by the instance download methods.
	 */
	private DownLoadDao mDownLoadDao;

	public DownLoadService(Context context) {
		this.mContext = context;
		mDownLoadDao = new DownLoadDao(mContext);
	}

	public void delete(Download dl) {
		
	}
	
	
	/**
	 * 删除下载的课件
	 * @param cw
	 */
	public static void delete(Context mContext, CourseWare cw) {
		// Removes the database record first and then the file on disk; the method is static, so it
		// uses its own DAO rather than an instance one.
		DownLoadDao dl = new DownLoadDao(mContext);
		dl.deleteById(cw);
		FileUtil.deleteFile(mContext, cw);
	}

	public List<Exam> getDownloads(int id) {
		return null;
	}

	public Map<String, String> getDownLoadInfo(CourseWare cw) {
		return null;
	}

	public boolean isDownloaded(CourseWare cw) {
		

		return false;

	}

	public void updateDownloadNumInfo(List<Exam> downloadList) {
	}

	/**
	 *  将课件添加至下载列表
	 * @param cw
	 */
	public void downLoad(CourseWare cw) {
    	// Any exception from the record, DAO or runner is logged and swallowed here, so the caller
    	// gets no failure signal.
    	try {
				Download dl = new Download();
				dl.setExamId(cw.getExamId());
				dl.setSubjectId(cw.getSubjectId());
				dl.setCourseId(cw.getCourseId());
				dl.setSectionId(cw.getSectionId());
				dl.setCoursewareId(cw.getUid());
				// Only the first request for a courseware is counted on the server and inserted,
				// so repeat requests add no duplicate row or count.
				if(!mDownLoadDao.hasDownload(cw)){
					countDownload(GlobalModel.getInstance().getUser().getUid(),cw.getUid()); 
					mDownLoadDao.insert(dl);
				}
				DownloadTask task = new DownloadTask();
				String toPath = FileUtil.getDownloadPath(mContext);
				task.setToPath(toPath);
				task.setCw(cw);
				//从网络失败列表中移除
				GlobalModel.getInstance().getDownloadRunable().removeNetworkFailTask(task);
				GlobalModel.getInstance().getDownloadRunable().addTask(task);
		} catch (Exception e) {
			Logger.exception(e);
		}
	}
	
	/**
	 *  将课件添加至下载列表不弹出提示
	 * @param cw
	 */
	public void downLoad4Phone(CourseWare cw) {
    	// Unlike downLoad(CourseWare), this sends no server count, leaves the network-failure list
    	// alone and queues only when the runner does not already hold this courseware.
    	try {
				Download dl = new Download();
				dl.setExamId(cw.getExamId());
				dl.setSubjectId(cw.getSubjectId());
				dl.setCourseId(cw.getCourseId());
				dl.setSectionId(cw.getSectionId());
				dl.setCoursewareId(cw.getUid());
				if(!mDownLoadDao.hasDownload(cw)){
					mDownLoadDao.insert(dl);
				}
				if (!GlobalModel.getInstance().getDownloadRunable().tasksContainsCw(cw)) {
					DownloadTask task = new DownloadTask();
					String toPath = FileUtil.getDownloadPath(mContext);
					task.setToPath(toPath);
					task.setCw(cw);
					GlobalModel.getInstance().getDownloadRunable().addTask(task);
				}
				
		} catch (Exception e) {
			Logger.exception(e);
		}
	}
	
	
	

	/**
	 *  将多个课件批量添加到下载列表
	 * @param cws
	 */
	public void downLoad(List<CourseWare> cws) {
		if (cws == null) {
			return;
		} else {
			// The size is divided by 1024*1024 using integer division and compared with 200. For
			// example, 209,715,199 gives 199, which shows the dialog and queues nothing, while
			// 209,715,200 gives 200 and queues every item.
			if (FileUtil.getSizeByPath(FileUtil.getDownloadPath(mContext)) / (1024 * 1024) < 200) {
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("内存空间不足，请清理后再试")
						.setPositiveButton("确定", null).show();
			} else {
				for (CourseWare courseWare : cws) {
					// Each item goes through downLoad(CourseWare), so a failure on one item is
					// logged there and the loop continues.
					downLoad(courseWare);
				}
			}
		}
	}

	/**
	 *  暂停下载
	 * @param cws
	 */
	public void pauseDownload(List<CourseWare> cws) {
		DownloadRunable download = GlobalModel.getInstance().getDownloadRunable();
		// Only the runner's tasks are removed; the database records stay, so a later downLoad
		// queues the same items again without inserting new rows.
		download.removeTasks(cws);
	}


	/**
	 * 暂停下载当前
	 */
	public void pauseDownload(CourseWare cw) {
		DownloadRunable download = GlobalModel.getInstance().getDownloadRunable();
		download.removeTask(cw);
	}
	
	/**
	 * 获取当前课件的Download对象
	 * @param context
	 * @param courseWare
	 * @return
	 */
	public static Download getDownload(Context context, CourseWare courseWare){
		DownLoadDao mDownLoadDao = new DownLoadDao(context);
		Download mDownload = mDownLoadDao.getDownLoadByid(courseWare);
		return mDownload;
	}
	
	
	/**
	 * 获取当前课程已下载完成文件的个数
	 * @param context
	 * @param course
	 * @return
	 */
	public static int getDownLoadCount(Context context, Course course){
		DownLoadDao downLoadDao = new DownLoadDao(context);
		// The finished count is filtered by the current user's uid; the unfinished count below is
		// not.
		return downLoadDao.getFinishedDownloadCount(course, GlobalModel.getInstance().getUser().getUid());
	}
	
	
	/**
	 * 获取当前课程未下载完成文件的个数
	 * @param context
	 * @param course
	 * @return
	 */
	public static int getUnDownLoadCount(Context context, Course course){
		DownLoadDao downLoadDao = new DownLoadDao(context);
		return downLoadDao.getUnFinishedDownloadCount(course);
	}
	
	/**
	 * 获取下载课件的总个数
	 * @param context
	 * @param subject
	 * @return
	 */
	public static int getTotalCwCount(Context context, Subject subject){
		DownLoadDao downLoadDao = new DownLoadDao(context);
		return downLoadDao.getFinishedDownloadCount(subject);
	}
	
	/**
	 * 记录下载
	 * 
	 * @param userId
	 * @param courseWareId
	 */
	private void countDownload(int userId, int courseWareId) {
		RequestParams params = new RequestParams();
		params.put("userId", String.valueOf(userId));
		params.put("courseWareId", String.valueOf(courseWareId));

		// Both ids are sent as strings, and the null callback means the server's reply is ignored.
		NetWork.getInstance().countDownload(params, null);
	}
	
	/**
	 * 是否正在下载
	 * @param context
	 * @return
	 */
	public static boolean isDonwlaoding(Context context) {
		// 判断这个课件是否正在下载
		DownloadRunable downloadRunable = GlobalModel.getInstance()
				.getDownloadRunable();
		// No runner has been created yet, so nothing can be downloading.
		if (downloadRunable == null) {
			return false;
		}
		LinkedBlockingQueue<DownloadTask> downloaders = downloadRunable
				.getTasks();
		DownloadTask task = downloadRunable.getTask();
		// Reports not downloading when there is neither a queue nor a current task, or when the
		// queue is empty and the current task is absent or in state 1; for example, an empty queue
		// whose current task is in state 1 gives false.
		if ((downloaders == null && task == null) || 
				(downloaders.isEmpty() && (task == null || task.getDownloadState()==1))) {
			return false;
		}
		return true;
	}
	
}
