/*
 * Forwards the AsyncTask callbacks to the AsyncTaskHandler given to execute, after the base class
 * has done its timing and dialog handling. A run ends in onTaskFailed when the exception field is
 * set, and in onTaskFinish otherwise. With no handler, the callbacks do nothing.
 */
package com.allenex.mainclient.task;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executors;

/**
 * 带异步处理的异步任务类
 */
public abstract class BaseHandlerAsyncTask<Params, Progress, Result> extends
		BaseAsyncTask<Params, Progress, Result> {
	private AsyncTaskHandler<Params, Progress, Result> taskHandler;
	protected RefreshType refreshType = RefreshType.NormalRefresh;

	public AsyncTask<Params, Progress, Result> execute(
			AsyncTaskHandler<Params, Progress, Result> taskHandler,
			Params... params) {
		// The handler must be stored before the task starts, because onPreExecute reads it right
		// away.
		this.taskHandler = taskHandler;
		// Above Honeycomb, each call gets its own cached thread pool, so tasks run in parallel
		// instead of waiting on the default serial executor.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			return super.executeOnExecutor(
					Executors.newCachedThreadPool(), params);
		} else {
			return super.execute(params);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (taskHandler != null) {
			taskHandler.onTaskStart();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (exception != null && taskHandler != null) {
			taskHandler.onTaskFailed(result, exception);
		}else if(taskHandler != null){
			taskHandler.onTaskFinish(result);
		}
	}

	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
		if (taskHandler != null) {
			taskHandler.onTaskProgress(values);
		}
	}
	
	/**
	 * refreshType is only stored here, for subclasses to read.
	 */
	public void setRefreshType(RefreshType refreshType){
		this.refreshType=refreshType;
	}
}
