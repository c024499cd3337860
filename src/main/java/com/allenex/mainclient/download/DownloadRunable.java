/*
 * Runs a download worker. run takes DownloadTasks from a blocking queue one at a time, marks each
 * state 0 and downloads it through CourseWareDLExecutor on this thread. Failures are sorted by
 * DownloadException code into the failure lists, an error report or a full clear. Other threads
 * call addTask, the removeTask methods and removeAllTask, which share the queue, both failure
 * lists and the current task field with the loop.
 */
package com.allenex.mainclient.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.util.UpdateManager4phone;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理
 */
public class DownloadRunable implements Runnable {
	private LinkedBlockingQueue<DownloadTask> tasks;
	/**
	 * Holds tasks that failed, or that were dequeued already in state 4; addTask drops a task from
	 * here by UId when it is queued again.
	 */
	private CopyOnWriteArrayList<DownloadTask> failTasks;
	/**
	 * Network failures recorded while a connection was up; the handler or the finally block in run
	 * moves them back into the queue.
	 */
	private CopyOnWriteArrayList<DownloadTask> networkFailTasks;
	private DownloadTask task = null;
	private CourseWareDLExecutor executor;
	/**
	 * The field is volatile so the polling loop sees a stopThread call made from another thread.
	 */
	private volatile boolean runFlag = true;
	private Context mContext;
	private static final String UPDATE_ACTION = "com.allenex.action.dlchange";
	private String tag = "DownloadRunable";
	/**
	 * Poll timeout in milliseconds; it bounds how long an idle loop takes to notice that runFlag
	 * has turned false.
	 */
	private final static long DOWNLOAD_INTERVAL = 2000;
	// 将网络失败的任务重新放回等待队列
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Requeues every network failure, then empties the list; the Handler is bound to the
			// looper of the thread that constructs this object.
			tasks.addAll(networkFailTasks);
			networkFailTasks.clear();
		}
	};

	public DownloadRunable(Context context) {
		super();
		this.mContext = context;
		tasks = new LinkedBlockingQueue<DownloadTask>();
		networkFailTasks = new CopyOnWriteArrayList<DownloadTask>();
		failTasks = new CopyOnWriteArrayList<DownloadTask>();
		
		executor = new CourseWareDLExecutor(mContext);
	}

	@Override
	public void run() {
		Intent intent = new Intent(UPDATE_ACTION);
		while (runFlag) {
			DownloadTask current = null;
			try {
				// poll() times out, so runFlag is rechecked every DOWNLOAD_INTERVAL while idle.
				do {
					current = tasks.poll(DOWNLOAD_INTERVAL, TimeUnit.MILLISECONDS);
				} while (current == null && runFlag);
				// current is null here only once runFlag is false, so the loop exits.
				if (current == null) {
					break;
				}
				task = current;
				// A task already in state 4 is not downloaded; it is parked in failTasks and the
				// loop moves on.
				if (task.getDownloadState() == 4) {
					failTasks.add(task);
					continue;
				}
				if (task != null) {
					// 执行下载
					task.setDownloadState(0);
					Log.i("test", "begin download task id=" + task.getUId());
					executor.download(task);
					Log.i("test", "finish download task id=" + task.getUId());
				}
				Log.i("test", "task.size()=" + tasks.size());
			} catch (DownloadException e) {
				DownloadTask task = current;
				Log.i(tag, "task error  id=" + task.getUId());
				e.printStackTrace();
				// For code 2 the task always goes into failTasks, but into networkFailTasks only
				// if a connection exists at that moment. A drop with Wi-Fi still up is requeued
				// later; a drop with no network is not.
				if (e.getCode() == 2) {
					//网络问题
					task.setDownloadState(2);
					if (NetWorkUtil.isNetworkConnected(mContext)){
						networkFailTasks.add(task);
					}
					failTasks.add(task);
					Log.i("test", "redownload task  id=" + task.getUId());
				} else if(e.getCode() == 1){
					//404
					task.setDownloadState(4);
					// State 4 makes run skip this task if it is ever dequeued again.
					failTasks.add(task);
					submitErrorCourse( task );
				} else if(e.getCode() == 4) {
					//sd空间不足
					removeAllTask();
					// Code 4 empties the queue and the network-failure list, then adds the
					// nostoragespace extra to this broadcast.
					intent.putExtra("nostoragespace", true);
				}
				// The same Intent is reused; the nostoragespace extra is removed after each broadcast.
				mContext.sendBroadcast(intent);
				intent.removeExtra("nostoragespace");
			} catch (InterruptedException e) {
				// An interrupt while polling is only logged; the loop goes on until runFlag is
				// false.
				e.printStackTrace();
			} finally{
				// This runs after every iteration, including the continue and break paths. If the
				// queue is empty, a failure is recorded and autoloading applies, network failures
				// are requeued, and addTasks then clears that list.
				if(tasks.isEmpty()&&!failTasks.isEmpty()&&IsAutoloading()){
					addTasks(networkFailTasks);
				}
			}
			Log.i("test", "hava " + tasks.size() + " tasks waiting for download!!");
		}
	}

	/**
	 * 是否自动下载
	 */
	private boolean IsAutoloading() {
		// The autoloading key in the 3gnotify preferences defaults to true when unset; the result
		// is true only on Wi-Fi with the setting on.
		SharedPreferences sp = mContext.getSharedPreferences("3gnotify",
				Context.MODE_PRIVATE);
		boolean isCheckedAutoLoad = sp.getBoolean("autoloading", true);
		return (NetWorkUtil.isWifi(mContext) && isCheckedAutoLoad);
	}
	
	private void reAddTask(DownloadTask newTask){
		if (NetWorkUtil.isNetworkConnected(mContext)){
			addTask(newTask);
		}		
	}
	
	/**
	 * 测试用
	 */
	private void initTestData() {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();

		for (int i = 0; i < 10; i++) {
			final String videoUrl = "http://video.example/2013/course/001/upload/media/video_580x435_180kbps.m3u8";
			final String cwUrl = "http://video.example/2013/course/001/lecture.htm";
			final String toPath = FileUtil.getDownloadPath(mContext);

			DownloadTask task = new DownloadTask();
			task.setVideoUrl(videoUrl);
			task.setCwUrl(cwUrl);
			task.setToPath(toPath);
				CourseWare cw = new CourseWare();
				cw.setCourseId(i);
				cw.setExamId(i);
				cw.setSubjectId(i);
				cw.setUid(i);
				cw.setUserId(i);
			task.setCw(cw);
			tasks.add(task);
		}
		addTasks(tasks);
	}

	/**
	 * 添加任务
	 */
	public void addTask(DownloadTask newTask) {
		// A null task is ignored; otherwise the state is set to 3 and the failTasks entry is
		// dropped before the duplicate checks, even if the task ends up not queued.
		if (newTask != null) {
			newTask.setDownloadState(3);
			removeFailTask(newTask);
			
			if (task != null) {
				// Queue duplicates are rejected by DownloadTask.equals. A task carrying the
				// current task's UId is queued only when the current task is not in state 0.
				// Because state 3 is set above, passing the current object itself gets past that
				// check.
				if(!task.getUId().equals(newTask.getUId()) && !tasks.contains(newTask)) {
					tasks.add(newTask);
				} else if(task.getDownloadState() != 0 && !tasks.contains(newTask)) {
					tasks.add(newTask);
				}
			} else {
				Log.i("addTask", "else");
				if(!tasks.contains(newTask))
					tasks.add(newTask);
			}
			Log.i(tag, tasks.size() + "");
		}
	}

	/**
	 * 添加任务
	 */
	public void addTasks(List<DownloadTask> newTasks) {
		// Null or empty input returns early and leaves networkFailTasks intact; otherwise
		// networkFailTasks is cleared after queuing, even when it is the list passed in.
		if (newTasks == null || newTasks.size() == 0) {
			return;
		}

		for (int i = 0; i < newTasks.size(); i++) {
			addTask(newTasks.get(i));
			Log.i("addTask", "i="+i);
		}
		networkFailTasks.clear();
	}

	/**
	 * 从失败任务队列中删除
	 * 
	 * @param task
	 */
	public void removeFailTask(DownloadTask task) {
		// Entries are matched by UId, not equals.
		for (int i = 0; i < failTasks.size(); i++) {
			DownloadTask t = failTasks.get(i);
			if (t.getUId().equals(task.getUId())) {
				failTasks.remove(t);
			}
		}
	}
	
	/**
	 * 删除任务
	 */
	public void removeTask(DownloadTask task) {
		// 删除正在下载的任务
		if (this.task != null && this.task.equals(task)) {
			// The current task is marked 1 and the field cleared; nothing here interrupts the
			// executor call already running in run.
			this.task.setDownloadState(1);
			this.task = null;
			Log.i("test", "remove task id = " + task.getUId());
		}

		// 删除在等待列表中的任务
		for (DownloadTask t : tasks) {
			if (t.equals(task)) {
				t.setDownloadState(1);
				tasks.remove(t);
				Log.i("test", "remove task id = " + task.getUId());
			}
		}
	}
	
	/**
	 * 删除网络错误队列中的任务
	 */
	public void removeNetworkFailTask(DownloadTask task) {
		for (DownloadTask t : networkFailTasks) {
			if (t.equals(task)) {
				t.setDownloadState(1);
				networkFailTasks.remove(t);
				Log.i("test", "remove networkFailTasks task id = " + task.getUId());
			}
		}
	}

	/**
	 * 删除任务
	 */
	public void removeTask(CourseWare cw) {
		// Builds the key userId_examId_subjectId_courseId_sectionId_uid, so ids 7, 1, 2, 3, 4, 5
		// give "7_1_2_3_4_5"; tasks are matched to it by string equality with getUId.
		String mUid = new StringBuilder().append(cw.getUserId()).append("_")
				.append(cw.getExamId()).append("_").append(cw.getSubjectId())
				.append("_").append(cw.getCourseId()).append("_")
				.append(cw.getSectionId()).append("_").append(cw.getUid())
				.toString();
		
		// 删除正在下载的任务
		if (task != null && task.getUId().equals( mUid )) {
			// Unlike the DownloadTask overload, the current task field stays set; only its state
			// changes to 1.
			task.setDownloadState(1);
			Log.i("test", "remove task id = " + task.getUId());
		}

		// 删除在等待列表中的任务
		for (DownloadTask t : tasks) {
			if (t.getUId().equals( mUid )) {
				t.setDownloadState(1);
				tasks.remove(t);
				Log.i("test", "remove task id = " + t.getUId());
			}
		}
		
		// 删除错误列表中的任务
		for (DownloadTask t : networkFailTasks) {
			if (t.getUId().equals( mUid )) {
				// Network failures are removed without a state change, and failTasks is left
				// untouched.
				networkFailTasks.remove(t);
				Log.i("test", "remove networkFailTasks task id = " + t.getUId());
			}
		}

	}

	/**
	 * 删除任务
	 */
	public void removeTasks(List<CourseWare> cws) {
		for (CourseWare courseWare : cws) {
			removeTask(courseWare);
		}
	}

	/**
	 * 等待队列
	 */
	public LinkedBlockingQueue<DownloadTask> getTasks() {
		Log.i(tag, tasks.size() + "");
		return tasks;
	}

	/**
	 * 下载实例
	 */
	public DownloadTask getTask() {
		return task;
	}

	public void setTask(DownloadTask task) {
		this.task = task;
	}

	public List<DownloadTask> getFailTasks() {
		return failTasks;
	}

	/**
	 * 停止下载线程
	 */
	public void stopThread() {
		// The flag is cleared first; the loop ends once the current download returns or the next
		// poll times out.
		this.runFlag = false;
		removeAllTask();
	}

	/**
	 * 移出所有任务
	 */
	public void removeAllTask() {
		// Marks the current and queued tasks 1, then empties the queue and networkFailTasks;
		// failTasks and the task field are kept.
		if (task != null) {
			task.setDownloadState(1);
		}

		for (DownloadTask task : tasks) {
			task.setDownloadState(1);
		}

		if (tasks != null) {
			tasks.clear();
		}
		
		networkFailTasks.clear();

	}

	/**
	 * 是否包含任务
	 * @param cw
	 */
	public boolean tasksContainsCw(CourseWare cw) {
		boolean b = false;

		String tempUid = new StringBuilder().append(cw.getUserId()).append("_")
				.append(cw.getExamId()).append("_").append(cw.getSubjectId())
				.append("_").append(cw.getCourseId()).append("_")
				.append(cw.getSectionId()).append("_").append(cw.getUid())
				.toString();

		// Checks the queue first, then the current task; the failure lists are not searched.
		for (DownloadTask tasking : tasks) {
			if (tempUid.equals(tasking.getUId())) {
				b = true;
				return b;
			}
		}

		if (task != null && tempUid.equals(task.getUId())) {
			b = true;
		}
		
		return b;
	}
	
	private void submitErrorCourse( DownloadTask dlTask ){
		//404
		System.out.println( "404课件执行上传");
		String uid = dlTask.getUId();
		// UId parts 2 to 5 fill the subject, class, chapter and courseware ids of the message, so
		// "7_1_2_3_4_5" gives 2, 3, 4 and 5; the split needs at least six parts.
		String[] ids = uid.split("_");
		RequestParams params = new RequestParams();
		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", GlobalModel.getInstance().getUser().getUid());
			jo.put("suggestion", "下载课件错误_android:" + dlTask.getCwUrl() + " 科目Id:" + ids[2] + "班次Id:" + ids[3] + "章节Id:" + ids[4] + "课件Id:" + ids[5] + "(/android" + android.os.Build.VERSION.RELEASE + "/v" + UpdateManager4phone.getVersionname( mContext ) + "/" + android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL + ")");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		params.put("moduletype", "31");
		params.put("message", jo.toString());
		// Errors from the feedback call are ignored, and onComplete reads resultCode without
		// acting on it.
		NetWork.getInstance().feedback(params, new CallBackListener(){

			@Override
			public void onError(Object errorObject) {
				
			}

			@Override
			public void onError(Object errorObject, String methodName) {
			}
			@Override
			public void onComplete(Object object, String methodName) {
				System.out.println( "404课件已经上传" );
				JSONObject jb;
				try {
					jb = new JSONObject( (String) object );
					jb.getInt("resultCode");
				} catch (JSONException e) {
				}
			}
		
		});
	}
}
