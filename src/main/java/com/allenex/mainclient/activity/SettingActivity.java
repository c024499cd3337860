/*
 * Settings screen that keeps two on/off flags in the "3gnotify" preferences file and offers
 * feedback, help, a debug-only log upload and an update check. onCreate runs initView before
 * initData, because initData paints the backgrounds of the switch buttons that initView looks up.
 * Both flags default to true when the key is absent, so a fresh install shows both switches on.
 * One click listener dispatches every row by view id. Each toggle re-reads its flag from
 * preferences on every click, so the stored value rather than the cached field decides which way
 * it flips.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.http.HttpUtils;
import com.allenex.mainclient.http.StringUtils;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.TempDownloadService;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.task.AsyncTaskHandler;
import com.allenex.mainclient.task.BaseHandlerAsyncTask;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.Tips;
import com.allenex.mainclient.util.UUIDUtil;
import com.allenex.mainclient.util.UpdateManager4phone;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log.BaseConfigure;

public class SettingActivity extends BaseActivity{
	
	/**
	 * feedbackLog (layout6) is the log-upload row; initView shows it only in debug builds.
	 */
	private View feedbackLog,mBtnFeedBack,mBtnProblem,mBtnRecord,mBtnUpdate;
	
	private TextView mVersion_tv;
	
	private SharedPreferences sp;
	
	private SharedPreferences.Editor editor ;
	
	/**
	 * Cached copies of the two preference flags; the toggle handlers overwrite them from
	 * preferences before each use.
	 */
	private boolean isChecked;
	
	private boolean isCheckedAutoLoad;
	
	private Button mBtnExit,mBtnSwitch,mBtnLoadSwitch;
	
	private UserDao mDao;
	
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.default_layout);
		// Registered under this key so ActivityTaskManager.closeAllActivity, used on logout, can
		// also finish this screen.
		ActivityTaskManager.getInstance().putActivity("SettingActivity", this);
		initNewTitle();
		initView();
		initContrl();
		initData();
		setVersion();
	}
	
	private void setVersion(){
		String mVersionName = UpdateManager4phone.getVersionname(this);
		mVersion_tv.setText("v"+mVersionName);
	}


	/**
	 * Also sets mDao and user, which the logout and login-check helpers read; onResume repeats it
	 * only while mDao is still null.
	 */
	private void initData() {
		user = GlobalModel.getInstance().getUser();
		mDao = new UserDao(this);
		sp = getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
		// A missing "_3gnotify" key counts as on, so the switch starts in the on state until the
		// user turns it off.
		isChecked = sp.getBoolean("_3gnotify", true);
		if(isChecked){
			mBtnSwitch.setBackgroundResource(R.drawable.switch_on);
		}else{
			mBtnSwitch.setBackgroundResource(R.drawable.switch_off);
		}
		//初始化
		isCheckedAutoLoad = sp.getBoolean("autoloading", true);
		if(isCheckedAutoLoad){
			mBtnLoadSwitch.setBackgroundResource(R.drawable.switch_on);
		}else{
			mBtnLoadSwitch.setBackgroundResource(R.drawable.switch_off);
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		if(mDao==null){
			initData();
		}
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.gswitch:
				gswitch();
				break;
			case R.id.autoloadingswitch:
				autoloadingSwitch();
				break;
			case R.id.layout2:
				// Feedback needs a network connection: with none, a dialog is shown and the click
				// ends there. A logged-out user is sent to the login screen instead of the
				// feedback screen.
				if(!NetWorkUtil.isNetworkConnected(SettingActivity.this)){
					new AlertDialog.Builder(SettingActivity.this).setTitle(getString(R.string.notify)).
					setMessage(R.string.error_nonet).setPositiveButton(getString(R.string.ok),null).show();
					return ;
				}
				User user = GlobalModel.getInstance().getUser();
				if(user == null){
					Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
					startActivity(intent);
				}else{
					start(FeedbackActivity.class);
					MobclickAgent.onEvent(SettingActivity.this, "setting_suggestions");
				}
				break;
			case R.id.layout3:
				MobclickAgent.onEvent(SettingActivity.this, "setting_help");
				start(QAActivity.class);
				break;
			case R.id.layout6:
				
				// Runs off the main thread and yields true only when the log file was uploaded and
				// then deleted.
				BaseHandlerAsyncTask<Void,Void,Boolean> uploadLogTask = new BaseHandlerAsyncTask<Void, Void, Boolean>() {
					@Override
					protected String taskName() {
						return "上报日志数据";
					}
					@Override
					protected Boolean doInBackground(Void... params) {
						String path= FileUtil.getDownloadPath(getApplicationContext());
						// A null or blank download path ends the task with false before any file
						// or network access.
						if(path==null||path.trim().length()==0){
							return false;
						}
						// The log file's name comes from joining the download directory with the
						// device UUID, so each device uploads its own file.
						File data = new File(StringUtils.join(path,UUIDUtil.getDeviceUUID(getApplicationContext())));
						if(data.exists()){
							try{
								String flag = HttpUtils.postFile(data, "http://app-host.example/upload_log");
								// Only the exact string "true" counts as success; any other reply,
								// or an exception, falls through to return false and keeps the
								// file for a later attempt.
								if("true".equals(flag)){
									data.delete();
									return true;
								}
							}catch(Exception e){
								e.printStackTrace();
								// The caught exception is stored in the inherited exception field
								// rather than rethrown.
								exception = e;
							}
						}
						return false;
					}
				};
				
				uploadLogTask.execute(new AsyncTaskHandler<Void, Void, Boolean>() {
					
					@Override
					public void onTaskStart() {
						Tips.tipLong(getApplicationContext(), "正在上报日志数据");
					}
					
					@Override
					public void onTaskProgress(Void... value) {
						
					}
					
					@Override
					public void onTaskFinish(Boolean result) {
						// True shows the success tip; false covers a missing path, a missing file,
						// a rejected upload or a caught exception.
						if(result){
							Tips.tipLong(getApplicationContext(), "上报成功");
						}else{
							Tips.tipLong(getApplicationContext(), "上报错误");
						}
					}
					
					@Override
					public void onTaskFailed(Boolean result, Exception ex) {
						Tips.tipLong(getApplicationContext(), "上报错误"+ex);
					}
				});
				
				break;
			case R.id.layout4:
				MobclickAgent.onEvent(SettingActivity.this, "setting_check_update");
				checkupdate(v);
				break;
			}
		}

		// Nothing changes until the user confirms in the dialog. Cancel leaves both the stored
		// flag and the button image as they were, and confirming writes the opposite of the value
		// just read.
		private void autoloadingSwitch() {
			sp = getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
			isCheckedAutoLoad = sp.getBoolean("autoloading", true);
			if(isCheckedAutoLoad){
				//true为开，已经开启的情况下就要关闭
				new AlertDialog.Builder(SettingActivity.this)
				.setTitle(R.string.notify)
				.setMessage(R.string.mes_autoloading)
				.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBtnLoadSwitch.setBackgroundResource(R.drawable.switch_off);
						editor = sp.edit();
						editor.putBoolean("autoloading", false);
						// commit writes synchronously, so the new value is already stored when the
						// dialog closes.
						editor.commit();

					}
				}).setNegativeButton(R.string.cancel, null).show();
			}else{
				//false为关，就要打开
				new AlertDialog.Builder(SettingActivity.this)
				.setTitle(R.string.notify)
				.setMessage(R.string.mes_closeautoloading)
				.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mBtnLoadSwitch.setBackgroundResource(R.drawable.switch_on);
						editor = sp.edit();
						editor.putBoolean("autoloading", true);
						editor.commit();
					}
				}).setNegativeButton(R.string.cancel, null).show();

			}
		}

		private void start(Class start) {
			Intent intent = new Intent(SettingActivity.this, start);
			startActivity(intent);
		}
		// On confirm the steps run in order: mark the user as logged out in the DAO, close every
		// registered activity, pass the current and queued downloads to TempDownloadService, empty
		// the download queue, clear the global user, then open the login screen and finish.
		private void exit() {
			new AlertDialog.Builder(SettingActivity.this)
					.setTitle(getString(R.string.notify))
					.setMessage(R.string.exitnotify)
					.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							User user = GlobalModel.getInstance().getUser();
							if (user != null)
								mDao.exit(user.getUid());
							// 退出清空所有Activity
							ActivityTaskManager
									.getInstance().closeAllActivity();
							// 跳到登陆页面
							Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
							intent.putExtra("from", "BasicSettingFragment");
							
							// The current task and the queue are read before removeAllTask empties
							// them, so they can still be handed to the service.
							DownloadTask task = GlobalModel.getInstance().getDownloadRunable().getTask();
							LinkedBlockingQueue<DownloadTask> tasks = GlobalModel.getInstance().getDownloadRunable().getTasks();
							System.out.println("task---------"+task);
							TempDownloadService.download(SettingActivity.this, task);
							TempDownloadService.cacheDownload(SettingActivity.this, tasks);
							GlobalModel.getInstance().getDownloadRunable().removeAllTask();
							//清空用户数据
							GlobalModel.getInstance().setUser(null);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}

		private void checkupdate(View v) {
			// The row is disabled before the check starts and passed to checkUpdate together with
			// true.
			v.setEnabled(false);
			new UpdateManager4phone(SettingActivity.this).checkUpdate(true, v);
		}

		// Reads the user field captured in initData, not the current global user; with no user it
		// shows a dialog whose OK button opens the login screen, and returns false.
		private boolean checkUser() {
			if (user == null) {
				new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.notify).setMessage(R.string.loginfirst)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								start(LoginActivity.class);
							}
						}).show();

				return false;
			}
			return true;
		}
		
		// Unlike the auto-loading switch, turning this flag off takes effect at once; the dialog
		// only informs and has no cancel. Turning it on shows a toast instead.
		private void gswitch() {
			sp = getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
			isChecked = sp.getBoolean("_3gnotify", true);
			if(isChecked){
				//true为开，已经开启的情况下就要关闭
				new AlertDialog.Builder(SettingActivity.this)
				.setTitle(R.string.notify)
				.setMessage(R.string.gswich)
				.setPositiveButton(R.string.ok, null).show();
				mBtnSwitch.setBackgroundResource(R.drawable.switch_off);
				editor = sp.edit();
				editor.putBoolean("_3gnotify", false);
				editor.commit();
			}else{
				editor = sp.edit();
				editor.putBoolean("_3gnotify", true);
				editor.commit();
				CommonUtils.showToast(SettingActivity.this,"3G提醒已打开!");
				mBtnSwitch.setBackgroundResource(R.drawable.switch_on);

			}
		}

	};
	
	@Override
	public void initView() {
		mTitleNew.setText("设置");
		mTitle_Btn_New.setVisibility(View.INVISIBLE);
		mBtnSwitch=(Button)findViewById(R.id.gswitch);
		mBtnLoadSwitch=(Button) findViewById(R.id.autoloadingswitch);
		mVersion_tv=(TextView)findViewById(R.id.version_tv);
		mBtnFeedBack = findViewById(R.id.layout2);
		mBtnProblem = findViewById(R.id.layout3);
		mBtnRecord = findViewById(R.id.layout4);
		feedbackLog = findViewById(R.id.layout6);
		
		mBtnSwitch.setOnClickListener(btnClickListener);
		mBtnLoadSwitch.setOnClickListener(btnClickListener);
		mBtnFeedBack.setOnClickListener(btnClickListener);
		mBtnProblem.setOnClickListener(btnClickListener);
		mBtnRecord.setOnClickListener(btnClickListener);
		feedbackLog.setOnClickListener(btnClickListener);
		//仅在debug下显示日志上报
		findViewById(R.id.layout6).setVisibility(View.GONE);
		if(BaseConfigure.isDebug()){
			findViewById(R.id.layout6).setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void initContrl() {
		mTitle_left_Btn_New.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Returns early on a 3G connection or when auto-loading is off. Otherwise it re-queues only
	 * the failed tasks whose download state is 2: failed tasks with states 2, 1 and 2 give two
	 * re-queued tasks.
	 */
	private void resumeDownloadAtWifi(Context context){
		if(NetWorkUtil.is3G(context)) return ;
		
		SharedPreferences sp = context.getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
		boolean isCheck = sp.getBoolean("autoloading", true);
		if(!isCheck) return ;
		DownloadRunable runable = GlobalModel.getInstance().getDownloadRunable();
		List<DownloadTask> failTasks = runable.getFailTasks();
		List<DownloadTask> resumeTasks = new ArrayList<DownloadTask>();
		for(DownloadTask downloadTask:failTasks){
			if(downloadTask.getDownloadState()==2){
				resumeTasks.add(downloadTask);
			}
		}
		runable.addTasks(resumeTasks);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the close event in onStop, so each visible period of this screen is reported
		// once under the same screen key.
		Utils.pushOpenScreenEvent(this, "PHONE_SEETING_SCREEN");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_SEETING_SCREEN");
	}
}
