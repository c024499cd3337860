/*
 * Turns the back key into a two-press exit. A first press shows a toast and starts a 2000 ms timer
 * that clears a shared flag. A second press before then closes activities, hands pending downloads
 * to TempDownloadService and ends the process, while exit logs the current user out.
 */
package com.allenex.mainclient.util;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.Toast;

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.service.TempDownloadService;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 双击退出实现
 */
public class DoubleBack {

    /**
     * Set by a first back press and cleared by a timer 2000 ms later; while true, the next back
     * press exits.
     */
    private static Boolean isExit = false;
    /**
     * Becomes true once the shared task has run, so later presses schedule a fresh TimerTask,
     * since one TimerTask instance can only be scheduled once.
     */
    private static Boolean hasTask = false;
    private static Timer tExit = new Timer();
    private static TimerTask task = new TimerTask() {
        @Override
        public void run() {
            isExit = false;
            hasTask = true;
        }
    };

    /**
     * Returns false for every key code, including back.
     */
    public static boolean doubleBackHanlder(Activity context, int keyCode){
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!isExit) {
                isExit = true;
                Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                if (!hasTask) {
                    tExit.schedule(task, 2000);
                } else {
                    tExit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false;
                        }
                    }, 2000);
                }
            } else {
            	// Example: presses at 0 ms and 1500 ms reach this branch, while a second press at
            	// 2500 ms shows the toast again.
            	try{
            		ActivityTaskManager.getInstance().closeAllActivity();
            		ActivityTaskManager.getInstance().closeAllActivity2();
            		DownloadRunable downloadRunable = GlobalModel.getInstance().getDownloadRunable();
            		DownloadTask task = downloadRunable.getTask();
            		List<DownloadTask> failTasks = downloadRunable.getFailTasks();
            		LinkedBlockingQueue<DownloadTask> tasks = downloadRunable.getTasks();
            		// 正在下载的任务交给后台服务继续下载
            		if(task != null){
            			// Only a current task whose download state is 0 is passed on; queued and
            			// failed tasks are cached below either way.
            			if(task.getDownloadState()==0){
                			TempDownloadService.download(context, task);
                		}
            		}
            		TempDownloadService.cacheDownload(context, tasks);
            		TempDownloadService.cacheDownload(context, failTasks);
        			GlobalModel.getInstance().setUser(null);
                	System.exit(0);
            	}catch(Exception e){
            		// Any failure while handing off downloads still ends the process.
            		System.exit(0);
            	}
            }

        }
        return false;
    }
    
    
    
    
    
    /**
     * 用户登录退出逻辑
     * @param context
     */
    public static void exit(Context context){
    	GlobalModel gm = GlobalModel.getInstance();
		User user = gm.getUser();
		UserDao userDao = new UserDao(context);
		// With no logged-in user nothing is recorded or cleared.
		if(user!=null){
			userDao.exit(user.getUid());
			gm.setUser(null);
		}
    }
}
