/*
 * Shows the personal-center screen: the user's name or a login prompt, a logout button, and rows
 * that lead to the message center, study records, exam reminders, settings and QR scanning.
 * onCreate builds the views and sends every click to onClick. onResume reloads the latest stored
 * user from UserDao, puts it into GlobalModel if that holds no user yet, and sets the label and
 * the logout button's visibility. Rows that need a login send a logged-out user to LoginActivity
 * instead. Logout asks for confirmation, clears the stored login, hands pending downloads to
 * TempDownloadService and opens the login screen.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.network.RefreshListener;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.TempDownloadService;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CommonUtils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 个人中心
 */
public class PersonalCenterActivity extends BaseActivity{
	/**
	 * App-wide model that holds the current user and the download runner; taken once in onCreate.
	 */
	private GlobalModel gm;
	private TextView mPersonal_Tv;
	private ImageView mPersonal_iv;
	private Button mPersonal_Loginout;
	/**
	 * Latest stored user, read again in every onResume; null means logged out, and onClick uses it
	 * to decide whether a row needs login first.
	 */
	private User mUser;
	private UserDao userDao;
	private View mRLStudylog,mMessagecenter,mUpdateremind,mRLOrcode;
	public RefreshListener refreshListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalcenter_layout);
		gm=GlobalModel.getInstance();
		initNewTitle();
		// The DAO has to exist before onResume reads from it, and initView has to run before
		// initContrl because initContrl registers listeners on the views initView looks up.
		iniDao();
		initView();
		initContrl();
	}
	private void iniDao() {
		userDao = new UserDao(this);
	}
	@Override
	protected void onResume() {
		// Read again each time the screen comes back, so a login completed in another screen shows
		// up here.
		mUser = userDao.getLatestUser();
		// GlobalModel is only filled when it has no user, so an existing global user is never
		// replaced here.
		if (gm.getUser() == null&&mUser!=null) {
			gm.setUser(mUser);
		}
		super.onResume();
		if(mUser!=null){
			mPersonal_Tv.setText(String.valueOf(mUser.getName()));
			mPersonal_Loginout.setVisibility(View.VISIBLE);
		}else{
			mPersonal_Loginout.setVisibility(View.INVISIBLE);
			// The label text also serves as the login state: onClick compares against this exact
			// string.
			mPersonal_Tv.setText("立即登录");
		}
	}
	@Override
	public void initView() {
		mTitle_left_Btn_New.setVisibility(View.INVISIBLE);
		mTitleNew.setText("个人中心");
		mPersonal_Tv=(TextView) findViewById(R.id.personal_tv);
		mPersonal_iv=(ImageView) findViewById(R.id.personal_iv);
		mPersonal_Loginout=(Button) findViewById(R.id.personal_loginout);
		mRLStudylog=findViewById(R.id.studylog);
		mMessagecenter=findViewById(R.id.messagecenter);
		mUpdateremind=findViewById(R.id.updateremind);
		mRLStudylog.setOnClickListener(this);
		// onResume repeats this choice with a freshly loaded user.
		if (mUser != null) {
			mPersonal_Tv.setText(String.valueOf(userDao.getLatestUser().getName()));
			mPersonal_Loginout.setVisibility(View.VISIBLE);
		}else{
			mPersonal_Loginout.setVisibility(View.INVISIBLE);
		}
		mRLOrcode=findViewById(R.id.orcode);
		mRLOrcode.setOnClickListener(this);
	}

	@Override
	public void initContrl() {
		mTitle_Btn_New.setOnClickListener(this);
		mMessagecenter.setOnClickListener(this);
		mUpdateremind.setOnClickListener(this);
		mPersonal_Tv.setOnClickListener(this);
		mPersonal_iv.setOnClickListener(this);
		mRLStudylog.setOnClickListener(this);
		mPersonal_Loginout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		// Message center, study records and exam reminders open only when mUser is set; otherwise
		// they start LoginActivity with "from" set to this class. Settings and QR scanning open
		// without this check.
		switch (v.getId()) {
		case R.id.personal_iv://点击姓名头像
			CharSequence statetext = mPersonal_Tv.getText();
			// The check uses the label text, not mUser, so tapping the avatar opens login only
			// while the prompt string is shown.
			if ("立即登录".equals(statetext)) {
				bundle = new Bundle();
				bundle.putString("from", "PersonalCenterActivity");
				CommonUtils.starActivity(this, LoginActivity.class, bundle);
			}		
			break;
			
		case R.id.personal_tv:
			CharSequence text = mPersonal_Tv.getText();
			if ("立即登录".equals(text)) {
				bundle = new Bundle();
				bundle.putString("from", "PersonalCenterActivity");
				CommonUtils.starActivity(this, LoginActivity.class, bundle);
			}		
			break;
		case R.id.messagecenter://消息中心
			if (mUser != null) {
				CommonUtils.starActivity(this, MessageCenterActivity.class);
			}else{
				bundle = new Bundle();
				bundle.putString("from", "PersonalCenterActivity");
				CommonUtils.starActivity(this, LoginActivity.class, bundle);
			}
			break;
		
		case R.id.studylog:
			if (mUser != null) {
				CommonUtils.starActivity(this, RecordActivity.class);
			}else{
				bundle = new Bundle();
				bundle.putString("from", "PersonalCenterActivity");
				CommonUtils.starActivity(this, LoginActivity.class, bundle);
			}
			break;
		
		case R.id.updateremind://考试提醒
			if (mUser != null) {
				CommonUtils.starActivity(this, UpdateRemindActivity.class);	
			}else{
				bundle = new Bundle();
				bundle.putString("from", "PersonalCenterActivity");
				CommonUtils.starActivity(this, LoginActivity.class, bundle);
			}
			break;

		case R.id.title_right_btn://进入设置界面
			CommonUtils.starActivity(this, SettingActivity.class);
			break;
	
		case R.id.orcode://二维码识别功能
			CommonUtils.starActivity(this, CaptureActivity.class);
			break;
			
		case R.id.personal_loginout:
			exit();
			break;
		}
	}
	
	//弹出退出提示框
	private void exit(){
		 // The cancel button has no listener and only dismisses the dialog.
		 new AlertDialog.Builder(this)
	                .setTitle(getString(R.string.notify))
	                .setMessage(R.string.exitnotify)
			        .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							User user = GlobalModel.getInstance().getUser();
							// Removes the stored login for the global user's uid; skipped when
							// GlobalModel has no user.
							if (user != null) {
								userDao.exit(user.getUid());
							}
							// Every tracked activity is closed before the login screen is started,
							// so the user cannot navigate back into screens from the ended
							// session.
							ActivityTaskManager.getInstance().closeAllActivity();
					     	 Intent intent=new Intent(PersonalCenterActivity.this,LoginActivity.class);
							// The running task and the queued tasks are read and handed to
							// TempDownloadService before removeAllTask empties the runner;
							// reversing this order would hand over nothing.
							DownloadTask task = GlobalModel.getInstance().getDownloadRunable().getTask();
							LinkedBlockingQueue<DownloadTask> tasks = GlobalModel.getInstance().getDownloadRunable().getTasks();
							System.out.println("task---------"+task);
							TempDownloadService.download(PersonalCenterActivity.this, task);
							TempDownloadService.cacheDownload(PersonalCenterActivity.this,tasks);
							GlobalModel.getInstance().getDownloadRunable().removeAllTask();
							GlobalModel.getInstance().setUser(null); 
							PersonalCenterActivity.this.startActivity(intent);
						}
			        })
			        .setNegativeButton(R.string.cancel, null)
			        .show();  		
	}
	
	        @Override
	        protected void onStart() {
	            super.onStart();
	            // Screen-open event with the same tag as the close event in onStop.
	            Utils.pushOpenScreenEvent(this, "PHONE_PERSION_HOME_SCREEN");
	        }

	        @Override
	        protected void onStop() {
	            super.onStop();
	            Utils.pushCloseScreenEvent(this, "PHONE_PERSION_HOME_SCREEN");
	        }

}
