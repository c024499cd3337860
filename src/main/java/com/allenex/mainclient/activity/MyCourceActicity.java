/*
 * Shows the user's exams as an expandable list of subjects and their courses, loaded from the
 * network. loadData sends the user id and access token to NetWork.getExams with this activity as
 * the callback. onComplete then checks verify_result and resultCode, parses the exams, stores them
 * in GlobalModel, updates the adapter and the empty/refresh indicators, and caches the JSON to
 * files. A cached response can also fill the list through onLoadCacheComplete. Reloads are
 * requested through the static refresh flag or the GlobalModel refresh flag, and onResume acts on
 * both.
 */
package com.allenex.mainclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.MyCourseExpandAdapter;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.CryptoUtil;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.view.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程（联网状态下）
 * 
 */
public class MyCourceActicity extends BaseActivity {
	private static final String TAG = "MyCourceActicity";
	private static MyCourceActicity instance;
	private static final int REFRESH = 0;
	private static final int INIT = 0;
	private MyCourseExpandAdapter mExamAdapter;
	private ExpandableListView expande;
	private NavigationBar mNavbar;
	private NetWork mNetWork;
	private List<Exam> mExams;
	private ProgressDialog progressDialog;
	/**
	 * -1 means no group is expanded; otherwise it holds the single expanded group, since
	 * onGroupClick keeps at most one group open.
	 */
	private int oldGroupPosition = -1;
	/**
	 * Together with currChildIndex, records the last child tapped in onChildClick.
	 */
	private int currGroupIndex;
	private int currChildIndex;
	private boolean login;
	private List<Subject> subjects;
	private ImageView mIVNoCourse;
	private TextView mTvNoCourse;
	/**
	 * Its only message, REFRESH, dismisses the progress dialog, and only when getNetworkType
	 * returns 1; for any other type the dialog stays as it is.
	 */
	private Handler handler = new Handler() {
			
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH: {
				if (CommonUtils.logEnabled()) {
					CommonUtils.log(TAG, "REFRESH");
				}
				
				if(NetWorkUtil.getNetworkType(MyCourceActicity.this)==1 && progressDialog!=null){					
					progressDialog.dismiss();					
				}
				
				break;
			}

			default:
				
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mycource_layout);
		// initView must run before initContrl, because initContrl attaches listeners to the list
		// that initView looks up.
		initView();
		if (CommonUtils.logEnabled()) {
			CommonUtils.log(TAG, "onCreate");
		}
		initContrl();
		mDownLoadService=new DownLoadService(this);
		// The refresh prompt stays visible until a successful load in onComplete hides it.
		setRefreshNotifyState(View.VISIBLE);
		loadData();
	}
	
	private DownLoadService mDownLoadService;
	/**
	 * Returns without any request when there is no user or the user's getT() is 0, dismissing any
	 * progress dialog so it is not left spinning.
	 */
	private void loadData() {
		User user = GlobalModel.getInstance().getUser();
		if(user==null||user.getT()==0){
			if(progressDialog!=null){
				progressDialog.dismiss();							
			}
			return;
		}
		if (CommonUtils.logEnabled()) {
			CommonUtils.log(TAG,user.getUid()+"t: "+ user.getT());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(user.getUid()));
		params.put("accessToken", String.valueOf(user.getAccessToken()));
		
		// The result arrives later in onComplete or onError on this activity.
		mNetWork = NetWork.getInstance().addUserAgent();
		mNetWork.getExams(params, this);
	}

	
	/**
	 * Pushes mExams into the adapter; only the cache path uses it, since onComplete updates the
	 * adapter itself.
	 */
	private void initData() {
		mExamAdapter.setExams(mExams);
		mExamAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void initView() {
		mNavbar = (NavigationBar) findViewById(R.id.navbar);
		mIVSelectCourse = (ImageView) findViewById(R.id.iv_selectcourse);
		mTvSelectCourse = (TextView) findViewById(R.id.tv_selectcourse);
		mTvNoCourse = (TextView) findViewById(R.id.tv_nocourse);
		mIVNoCourse = (ImageView) findViewById(R.id.iv_nocourse);
		mIVRefresh = (ImageView) findViewById(R.id.iv_refresh);
		mTvRefresh = (TextView) findViewById(R.id.tv_refresh);
		mIVRefresh.setOnClickListener(this);
		expande = (ExpandableListView) findViewById(R.id.expande_online);
		expande.setGroupIndicator(null);
		expande.setDividerHeight(0);
		// mExams is still null here; the list gets its data once a network or cache load finishes.
		mExamAdapter = new MyCourseExpandAdapter(this, mExams);
		expande.setAdapter(mExamAdapter);
		 expande.setOnChildClickListener(this);
	}

	@Override
	public void initContrl() {
		expande.setOnGroupClickListener(this);
		expande.setOnChildClickListener(this);
		setRefreshListener(this);
	}

	
	/**
	 * Keeps one group open. For example, with group 0 open, tapping 2 collapses 0, expands 2 and
	 * stores 2. Tapping 2 again collapses it and stores -1. Returning true marks the click as
	 * handled, so the list skips its own expand/collapse.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// 第一次展开
		if (oldGroupPosition == -1) {
			expande.expandGroup(groupPosition);
			expande.setSelectedGroup(groupPosition);
			expande.smoothScrollToPosition(groupPosition);
			oldGroupPosition = groupPosition;
		} else if (oldGroupPosition == groupPosition) {
			// 关闭已经打开的group
			expande.collapseGroup(oldGroupPosition);
			oldGroupPosition = -1;
		} else {
			// 关闭原来打开的，打开刚刚点击的
			expande.collapseGroup(oldGroupPosition);
			expande.expandGroup(groupPosition);
			expande.setSelectedGroup(groupPosition);
			oldGroupPosition = groupPosition;
		}
		// The adapter's selected group follows the tap, even when the tap collapsed that group.
		mExamAdapter.setSelectGourpIndex(groupPosition);
		mExamAdapter.notifyDataSetChanged();

		return true;
	}

	@Override
	public void onComplete(Object object, String methodName) {
		super.onComplete(object, methodName);
		// Here the response object is cast straight to a JSONObject.
		JSONObject jo = (JSONObject) object;
		try {
			JSONObject verify_result=jo.optJSONObject("verify_result");
			if(verify_result!=null){
				String message = verify_result.optString("message");
				int code = verify_result.optInt("code");
				// Any verify code other than 1 ends the session on this screen: the dialog is
				// dismissed and the login screen opens with the server message.
				if(code!=1){					
					//强制下线的问题
					if(progressDialog!=null && progressDialog.isShowing()){
						progressDialog.dismiss();							
					}
					Intent intent = new Intent(MyCourceActicity.this, LoginActivity.class);
					intent.putExtra("from", "MyCourseActivity");
					startActivity(intent);
					Toast.makeText(MyCourceActicity.this, message, Toast.LENGTH_LONG).show();
					return;
				}
			}
			// getInt throws if resultCode is missing, which lands in the catch and shows the
			// refresh prompt. A value of 2 shows a dialog that cannot be cancelled, and its OK
			// closes every tracked activity before opening login.
			if(jo.getInt("resultCode")==2){
				setRefreshNotifyState(View.VISIBLE);
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();							
				}
				new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.notify).setMessage(R.string.timeout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityTaskManager.getInstance().closeAllActivity();
						Intent intent = new Intent(MyCourceActicity.this, LoginActivity.class);
						intent.putExtra("from", "MyCourseActivity");
						startActivity(intent);
						
					}
				}).show();
				return;
			}
			ArrayList<Exam> exams = Exam.getExamsByJson(jo);
			System.out.println(jo);
			mExams = exams;
			// 记住联网后 我的课程的数据
			if(jo.getInt("resultCode")==1){
				GlobalModel.getInstance().setExams(mExams);
			}
			// With no exams and a user whose getT() is not 0, the list is hidden and the no-course
			// prompt is shown. If the user's getChecked() is 1, the select-course prompt is shown
			// instead. The method returns early, so nothing is cached.
			if(CollectionUtils.isEmpty(exams)&&!(GlobalModel.getInstance().getUser().getT()==0)){

				setNoCourseNotifyState(View.VISIBLE);
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();							
				}
				expande.setVisibility(View.INVISIBLE);
				setSelectNotifyState(View.INVISIBLE);

                User user = GlobalModel.getInstance().getUser();
                if (user != null && user.getChecked()  == 1){
                    setNoCourseNotifyState(View.INVISIBLE);
                    setSelectNotifyState(View.VISIBLE);
                }
				
				return;
			}
			
			
			// The flattened subjects list is rebuilt before the adapter update.
			setSubjects(exams);
			if (!exams.isEmpty()) {
				expande.setVisibility(View.VISIBLE);
				setNoCourseNotifyState(View.INVISIBLE);
			}else{
				expande.setVisibility(View.INVISIBLE);

				setNoCourseNotifyState(View.VISIBLE);
			}
			
			
			// Lets the handler dismiss the progress dialog, subject to its network-type check.
			handler.sendEmptyMessage(REFRESH);
			// resultCode 1-表示正常，2-超过缓存时间
			mExamAdapter.setExams(mExams);
			mExamAdapter.notifyDataSetChanged();
			setRefreshNotifyState(View.INVISIBLE);
			// Only a resultCode of 1 marks the request as OK, deletes files that do not belong to
			// the new exams and caches the raw JSON under the user's uid.
			if(jo.getInt("resultCode")==1){	
				GlobalModel.getInstance();
				GlobalModel.setMycourceRequestType(GlobalModel.OK_MYCOURCE_REQUEST);
				//清除不需要的文件
				FileUtil.deleteOldFiles(this, exams);
				//缓存我的课程
				FileUtil.cacheCources(this, GlobalModel.getInstance().getUser().getUid(), jo.toString());
			}
		} catch (JSONException e) {
			// A parse error leaves the old list in place and shows the refresh prompt so the user
			// can retry.
			if (CommonUtils.logEnabled()) {
				CommonUtils.log(TAG, e.toString());
			}
			setRefreshNotifyState(View.VISIBLE);
		}

		// Covers the paths that reach the end, including the catch, which dismiss no dialog of
		// their own.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();							
		}

	}

	@Override
	public void onError(Object object) {
		CommonUtils.log(TAG, object.toString());
		 if(progressDialog!=null){
			 progressDialog.dismiss();
		 }
		GlobalModel.getInstance();
		GlobalModel.setMycourceRequestType(GlobalModel.ERROR_MYCOURCE_REQUEST);
		 setRefreshNotifyState(View.VISIBLE);
		
	
	}
	
	

	/**
	 * Flattens the subject lists of all exams into one list and skips exams whose list is null;
	 * for example, exams with 2 and 3 subjects give a list of 5.
	 */
	public void setSubjects(List<Exam> exams) {
		subjects = new ArrayList<Subject>();
		for(Exam exam:exams){
			List<Subject> ss = exam.getSubject();
			if(ss!=null){
				for(Subject subject:ss){
					subjects.add(subject);
				}
			}
		}
	}

	private ImageView mIVRefresh;
	private TextView mTvRefresh;
	private ImageView mIVSelectCourse;
	private TextView mTvSelectCourse;


	
	private void setSelectNotifyState(int visible) {
		mIVSelectCourse.setVisibility(visible);
		mTvSelectCourse.setVisibility(visible);
		
	}

	private void setRefreshNotifyState(int visible) {
		mIVRefresh.setVisibility(visible);
		mTvRefresh.setVisibility(visible);
		
	}
	/**
	 * Whatever value is passed, the refresh text is set to GONE.
	 */
	private void setNoCourseNotifyState(int visible) {
		mTvNoCourse.setVisibility(visible);
		mIVNoCourse.setVisibility(visible);
		mTvRefresh.setVisibility(View.GONE);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (CommonUtils.logEnabled()) {
			CommonUtils.log(TAG, "onResume");
		}
		// With no data, a login type of 1 and no user, the refresh prompt is shown, because
		// loadData cannot run without a user.
		if(mExams==null && GlobalModel.getInstance().getmLoginType()==1 && GlobalModel.getInstance().getUser()==null){
			setRefreshNotifyState(View.VISIBLE);
		}
		
		SharedPreferences refreshShared = getSharedPreferences("fromCourse", Activity.MODE_PRIVATE);
		boolean fromCourse = refreshShared.getBoolean("fromCourse",false);
		// The static refresh flag reloads unless the "fromCourse" preference is true. It clears
		// the adapter's subjects first, so stale rows vanish while the progress dialog shows, and
		// then resets the flag.
		if(refresh && !fromCourse){
			List<Subject> subjects = mExamAdapter.getSubjects();
			if(subjects!=null){
				subjects.clear();
			}
			mExamAdapter.notifyDataSetChanged();
			if(progressDialog==null){
				progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
			}else{
				progressDialog.show();
			}
			loadData();
			
			refresh = false;
		}
		// The GlobalModel flag is cleared before reloading, so it triggers only one load; if both
		// flags are set, two loads start.
		if (GlobalModel.getInstance().isRefresh()) {
			GlobalModel.getInstance().setRefresh(false);
			if(progressDialog==null){
				progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
			}
			progressDialog.show();
			loadData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_refresh: {
			// Reloads without showing a progress dialog.
			loadData();
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Builds an MD5 hex digest via CryptoUtil from the current user's uid, a fixed string and the
	 * given time.
	 */
	private String getSecurityCode(long time) {
		int userId = GlobalModel.getInstance().getUser().getUid();
		long t = time;
		return CryptoUtil.md5HexDigest(userId + "SECURITY_SALT_PLACEHOLDER" + t, "");
	}

	@Override
	public void onLoadCacheComplete(Object cacheObj) {
		super.onLoadCacheComplete(cacheObj);
			try {
				// With no user set, a User with a fixed uid is installed before the cached exams
				// are parsed.
				if (GlobalModel.getInstance().getUser() == null) {
					User user = new User();
					user.setUid(20554506);
					GlobalModel.getInstance().setUser(user);
				}
				JSONObject jo = (JSONObject) cacheObj;
				mExams = Exam.getExamsByJson(jo);
				initData();
				handler.sendEmptyMessage(REFRESH);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onLoadCacheError(Object cacheObj) {
		super.onLoadCacheError(cacheObj);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// The indices are stored and passed to the adapter, so the tapped child is highlighted.
		currGroupIndex = groupPosition;
		currChildIndex = childPosition;
		mExamAdapter.setSelectGourpIndex(groupPosition);
		mExamAdapter.setSelectChildIndex(childPosition);
		mExamAdapter.notifyDataSetChanged();
		final Subject mSubject =  (Subject) mExamAdapter.getGroup(groupPosition);
		Course course = mSubject.getCourse().get(childPosition);
		// The detail screen opens only when all these hold: the course has sections, a non-empty
		// progress and an isFree value other than 1, and its name contains none of three fixed
		// strings. The subject is handed over through MyApplication, and the child position
		// through the bundle.
		if(!CollectionUtils.isEmpty(course.getSection())&&!StringUtils.isEmpty(course.getProgress())&&!course.getName().contains("\u4e1c\u5965\u673a\u8003\u6a21\u62df\u7cfb\u7edf")&&!course.getName().contains("\u89c6\u542c\u4f53\u9a8c\u4e13\u533a\u8bfe\u7a0b")&&course.getIsFree()!=1&&!course.getName().contains("\u4e1c\u5965\u5728\u7ebf\u6a21\u62df\u8003\u8bd5\u7cfb\u7edf")){
			Bundle bundle = new Bundle();
			MyApplication myApplication = (MyApplication)getApplication();
			myApplication.setSubject(mSubject);
			bundle.putInt("position", childPosition);
			CommonUtils.starActivity(this, MyCourceDetailActivity.class, bundle);
		}else{
			int msg;
			// If the name matches either of the first and third of those strings, the notice is
			// notprovide; in every other blocked case it is creating.
			if(course.getName().contains("\u4e1c\u5965\u673a\u8003\u6a21\u62df\u7cfb\u7edf")||course.getName().contains("\u4e1c\u5965\u5728\u7ebf\u6a21\u62df\u8003\u8bd5\u7cfb\u7edf")){
				msg = R.string.notprovide;
			}else{
				
				msg = R.string.creating;
			}
			new AlertDialog.Builder(this).setTitle(R.string.notify).setMessage(msg).setPositiveButton(R.string.ok, null).show();
		}
	
			
		return false;
	}

	@Override
	public void refresh() {
		// Only sets the flag; the reload itself happens in the next onResume.
		refresh = true;
	}
	
	public static boolean refresh;

	public static  MyCourceActicity getiInstance() {
		return instance==null? new MyCourceActicity() : instance;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
	}
}
