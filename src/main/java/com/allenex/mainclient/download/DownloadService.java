/*
 * Runs downloads on a background thread for the life of the service. onCreate builds one
 * DownloadRunable, publishes it through GlobalModel so other code can queue tasks, starts its
 * thread, and then may requeue saved tasks. Saved tasks are requeued only when the "autoloading"
 * preference is on and the device is on Wi-Fi. onDestroy stops that same runnable's thread.
 */
package com.allenex.mainclient.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.service.TempDownloadService;
import com.allenex.mainclient.util.NetWorkUtil;

import java.util.List;

/**
 * 
 * 下载Service
 * 
 */
public class DownloadService extends Service {
	private String tag = "DownloadService";
	private DownloadRunable mDownloadRunable;

	/**
	 * Binding is not offered; callers reach the runnable through GlobalModel.
	 */
	@Override
	public IBinder onBind(Intent paramIntent) {
		Log.i(tag, "onBind");
		return null;
	}
	@Override
	public void onCreate() {

		mDownloadRunable = new DownloadRunable(this);
		GlobalModel.getInstance().setDownloadRunable(mDownloadRunable);
		
		// The thread starts before resumeDownloadtask adds tasks, so saved tasks enter a queue
		// that is already being worked.
		new Thread(mDownloadRunable).start();

		resumeDownloadtask();
		Log.i(tag, "DownloadService");
		super.onCreate();
	}

	private void resumeDownloadtask() {

		// Saved tasks are read on every start. When autoloading is off they are not queued, and
		// the cache is kept for a later start.
		List<DownloadTask> downloadTasks = TempDownloadService
				.getDownloadTasks(this);
		if (IsAutoloading()) {
			mDownloadRunable.addTasks(downloadTasks);
			// 删除缓存
			TempDownloadService.deleteAllCacheCw(this);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(tag, "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		// Stops the worker started in onCreate.
		mDownloadRunable.stopThread();
		super.onDestroy();
	}

	// 判断是否为自动加载
	private boolean IsAutoloading() {
		// The preference defaults to true when it has never been saved, so on Wi-Fi this returns
		// true unless the user turned it off.
		SharedPreferences sharedPreferences = getSharedPreferences("3gnotify",
				Context.MODE_PRIVATE);
		boolean isCheckedAutoLoad = sharedPreferences.getBoolean("autoloading",
				true);

		if (NetWorkUtil.isWifi(this) && isCheckedAutoLoad) {
			return true;
		}

		return false;
	}

}
