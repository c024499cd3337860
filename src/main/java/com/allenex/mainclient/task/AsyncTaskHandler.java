package com.allenex.mainclient.task;

/**
 * 异步任务处理接口
 * 
 */
public interface AsyncTaskHandler<Params, Progress, Result> {
	/**
	 * 任务开始之前的处理，类似onPreExecute
	 */
	void onTaskStart();

	/**
	 * 任务成功执行完成后的处理，类似onPostExecute
	 */
	void onTaskFinish(Result result);

	/**
	 * 任务进行中的处理，类似onProgressUpdate 
	 */
	void onTaskProgress(Progress... values);
	
	/**
	 * 任务执行失败后的处理
	 * @param e 执行异常
	 */
	void onTaskFailed(Result result, Exception e);

}
