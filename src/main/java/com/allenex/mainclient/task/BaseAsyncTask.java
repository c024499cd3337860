/*
 * Base task that times each run from onPreExecute to onPostExecute and logs the result under
 * taskName(). It dismisses the dialog if that dialog is showing when the task finishes, and it
 * logs cancellation.
 */
package com.allenex.mainclient.task;

import android.app.Dialog;
import android.os.AsyncTask;

import org.apache.log.Logger;

/**
 * 抽象异步任务类，主要是记录任务的执行时间
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private long beginTime = 0;
	protected Dialog dialog;
	protected Exception exception;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		beginTime = System.currentTimeMillis();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
		// Cancelled runs skip the timing log. beginTime goes back to 0 only after a run has been
		// logged.
		if(!isCancelled()){
			Logger.d(taskName()," 执行时间：",(System.currentTimeMillis()-beginTime),"ms");
			beginTime=0;
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Logger.d(taskName() , "---关闭!");
	}

	
	/**
	 * 任务名称
	 * @return
	 */
	protected abstract String taskName();

}
