/*
 * Stores download tasks in a local table through TempDowloadDao, and reads or clears the rows of
 * the latest user from UserDao. Both cacheDownload overloads hand each task to download, which
 * drops null tasks and tasks in state 1 before inserting. getDownloadTasks and deleteAllCacheCw
 * look up the user first and leave the table untouched when there is none. The private helpers
 * each scan a Download list for a matching courseware, section, course or subject id.
 */
package com.allenex.mainclient.service;

import android.content.Context;

import com.allenex.mainclient.dao.TempDowloadDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.entity.Download;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**课程下载功能
 * 
 *
 */
public class TempDownloadService {
	
	
	/**批量下载
	 * @param context
	 * @param list
	 */
	public static void cacheDownload(Context context, LinkedBlockingQueue<DownloadTask> list){
		if (list != null) {
			// The for-each loop reads the queue without removing anything, so the tasks stay
			// queued after the batch is written.
			for (DownloadTask downloadTask : list) {
				download(context,downloadTask);
			}
		}
	}
	
	/**批量下载
	 * @param context
	 * @param list
	 */
	public static void cacheDownload(Context context, List<DownloadTask> list){
		if (list != null) {
			for (DownloadTask downloadTask : list) {
				download(context,downloadTask);
			}
		}
	}

	/**下载一个课件
	 * @param context
	 * @param downloadTask
	 */
	public static void download(Context context, DownloadTask downloadTask) {
		// 状态 1 的任务不再写入
		if (downloadTask == null || downloadTask.getDownloadState() == 1) {
			return;
		}
		// A new DAO is built for each task, so a batch creates one per element. Tasks that are
		// accepted are inserted without any duplicate check here.
		TempDowloadDao d = new TempDowloadDao(context);
			d.insert(downloadTask);
	}
	
	
	/**获取后台下载的所有课程
	 * @param context
	 * @return
	 */
	public static List<DownloadTask> getDownloadTasks(Context context){
		// The list starts out empty, so the caller gets an empty list rather than null when no
		// user is stored.
		List<DownloadTask> list = new ArrayList<DownloadTask>();
		TempDowloadDao d = new TempDowloadDao(context);
		UserDao ud = new UserDao(context);
		User user = ud.getLatestUser();
		if (user != null) {
			// Only rows under the latest user's uid are read.
			List<DownloadTask> l = d.findAll(user.getUid());
			list.addAll(l);
		}
		return list;
	}

	/**判断课件是否在数据库中
	 * @param mDownloads
	 * @param courseWare
	 * @return
	 */
	private static boolean downloadContainsCourceWare(List<Download> mDownloads,
			CourseWare courseWare) {
		boolean contains = false;

		// The linear scan stops at the first match; an empty list gives false.
		for (int i = 0; i < mDownloads.size(); i++) {
			Download download = mDownloads.get(i);
			// A download matches when its coursewareId equals the courseware's uid.
			if (download.getCoursewareId() == courseWare.getUid()) {
				contains = true;
				break;
			}
		}

		return contains;
	}
	/**判断课件是否在所有课件数据库中
	 * @param all
	 * @param courseWare
	 * @return
	 */
	private static boolean allDownloadContainsCourceWare(List<Download> all,
			CourseWare courseWare) {
		boolean contains = false;

		for (int i = 0; i < all.size(); i++) {
			Download download = all.get(i);
			if (download.getCoursewareId() == courseWare.getUid()) {
				contains = true;
				break;
			}
		}

		return contains;
	}
	/**判断章节是否在数据库
	 * @param mDownloads
	 * @param section
	 * @return
	 */
	private static boolean downLoadContainsSection(List<Download> mDownloads,
			Section section) {
		boolean contains = false;

		for (int i = 0; i < mDownloads.size(); i++) {
			Download download = mDownloads.get(i);
			// The match is on section id alone, so any download from that section counts.
			if (download.getSectionId() == section.getUid()) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	/**判断课程是否在数据库
	 * @param mDownloads
	 * @param course
	 * @return
	 */
	private static boolean downLoadContainsCource(List<Download> mDownloads,
			Course course) {
		boolean contains = false;

		for (int i = 0; i < mDownloads.size(); i++) {
			Download download = mDownloads.get(i);
			// The match is on course id, so one download anywhere in the course is enough.
			if (download.getCourseId() == course.getUid()) {
				contains = true;
				break;
			}
		}

		return contains;
	}
	
	/**判断科目是否在数据库中
	 * @param mDownloads
	 * @param subject
	 * @return
	 */
	private static boolean downLoadContainsSubject(List<Download> mDownloads,
			Subject subject) {
		boolean contains = false;

		for (int i = 0; i < mDownloads.size(); i++) {
			Download download = mDownloads.get(i);
			if (download.getSubjectId() == subject.getUid()) {
				contains = true;
				break;
			}
		}

		return contains;
	}

	
	
	/**删除数据库下载课程
	 * @param context
	 * @return
	 */
	public static int deleteAllCacheCw(Context context){
		TempDowloadDao d = new TempDowloadDao(context);
		UserDao ud = new UserDao(context);
		User user = ud.getLatestUser();
		if (user != null) {
			// deleteAll takes the whole User, not only its uid.
			d.deleteAll(user);
		}
		// Returns 0 whether or not a user was found and rows were deleted.
		return 0;
	}
	
}
