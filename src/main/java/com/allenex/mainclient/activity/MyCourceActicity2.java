/*
 * Shows the signed-in user's purchased courses as an expandable list of subjects and courses, with
 * pull-to-refresh. On creation it takes exams already held in GlobalModel, reloads them from the
 * network when a refresh is flagged, or reads the per-user local cache first and falls back to the
 * network when the cache is empty. Network and cache callbacks only post message codes to the
 * handler, and the handler alone switches between the list, the no-course, select-course and
 * refresh hints. A successful server response is saved to the cache under the latest user's uid.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.mainclient.adapter.MyCourseExpandAdapter2;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.pulltorefresh.PullToRefreshBase;
import com.allenex.mainclient.pulltorefresh.PullToRefreshExpandableListView;
import com.allenex.mainclient.tagmanager.Utils;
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
 * 我的课程列表Activity
 */
public class MyCourceActicity2 extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ExpandableListView>{
	
	private static  final String TAG = "MyCourceActicity"; 
	
	/**
	 * INIT and REFRESH are both 0, so every INIT message is handled by the REFRESH case of the
	 * handler.
	 */
	private static final int INIT = 0;
	private static final int REFRESH = 0;
	private static final int DELAY = 1;
	
	protected static final int NODATE = 2;
	
	protected static final int NOBUY = 4;
	
	protected static final int REQUESTTIMEOUT = 3;
	
	protected static final int PULL_FAIL = 5;
	protected static final int PULL_NETERROR = 6;

	private  GlobalModel gm;
	private boolean login;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Static flag set by refresh() and read in onResume; when set, the list is cleared and
	 * reloaded the next time the screen resumes.
	 */
	public static boolean refresh;
	
	private List<Exam> mExams;
	
	private TextView mTvSelectCourse;
	private ImageView mIVSelectCourse;
	
	private TextView mTvNoCourse;
	private ImageView mIVNoCourse;

	private TextView mTvRefresh;
	private ImageView mIVRefresh;
	
	private PullToRefreshExpandableListView expande;
	private MyCourseExpandAdapter2 mExamAdapter;
	
	private AlertDialog alertDialog;
	
	private UserDao userDao;
	
	private List<Subject> subjects;
	
	private NavigationBar mNavbar;
	private NetWork mNetWork;
	
	//顶部导航最佳高度 宽度
	private int headerViewWidth;
	private int headerViewHeight;
	/**
	 * Holds the live activity; onDestroy clears it only when it still points to this object.
	 */
	private static MyCourceActicity2 instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		setContentView(R.layout.mycource_layout);
		headerViewWidth = getScreenWidth();//获得宽度
		headerViewHeight = dip2px(this, 50);//获得高度
		
		gm = GlobalModel.getInstance();
		
		initDao();
		
		initView();
		
		initContrl();
		
		// With no exams in memory, the progress dialog stays up until a cache callback or the
		// network request ends.
		if (null == gm.getExams()) { //内存中没有数据时加载本地缓存
			showProgressDialog();
			initLocalData();
			
			expande.setRefreshing(false);
		}else{
			
			//判断是否需要刷新
			if (GlobalModel.getInstance().isRefresh()) {
				GlobalModel.getInstance().setRefresh(false);
				showProgressDialog();
				loadData();
				
			}else{
				setRefreshNotifyState(View.INVISIBLE);
				mExams = gm.getExams();
						
				handler.sendEmptyMessage(INIT);
			}
		}
	}

	private void initDao() {
		userDao = new UserDao(this);
	}
	
	/***
	 * 获取屏幕宽度
	 * @return
	 */
	public int getScreenWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 50dp at density 2.0 gives
		// 100.5, which becomes 100, and at density 1.5 gives 75.5, which becomes 75.
		return (int) (dpValue * scale + 0.5f);
	}
	private void loadData(){
		User user = GlobalModel.getInstance().getUser();
		// Without a user no request is sent, so the dialog is dismissed here; otherwise onComplete
		// or onError closes it.
		if (user == null) {
			if (null != progressDialog) {
				progressDialog.dismiss();
			}
			
			return;
		}
		
		if (CommonUtils.logEnabled()) {
			CommonUtils.log(TAG, user.getUid()+"t: " + user.getT());
		}
		Map<String, String> params = new HashMap<String, String>();
		// The key is computed from the same t value that is sent as the "t" parameter.
		params.put("key", getSecurityCode(user.getT())); // MD5(uid + 盐值 + t)
		params.put("t", String.valueOf(user.getT()));
		params.put("userId", String.valueOf(user.getUid()));
		
		mNetWork = NetWork.getInstance();
		// Passes this activity as the callback, so the reply comes back through onComplete or
		// onError.
		mNetWork.getExams(params, this);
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
		
		expande = (PullToRefreshExpandableListView) findViewById(R.id.expande_online);
		expande.setScrollingWhileRefreshingEnabled(true);
		//创建适配器
		mExamAdapter = new MyCourseExpandAdapter2(this, mExams,true);
		expande.getRefreshableView().setAdapter(mExamAdapter);
		expande.getRefreshableView().setOnChildClickListener(this);
  }

	@Override
	public void initContrl() {
		//下拉刷新数据
		expande.getRefreshableView().setOnChildClickListener(this);
		
		expande.setOnRefreshListener(this);
	}

	@Override
	public void onComplete(Object object, String methodName) {
		super.onComplete(object, methodName);
		
		JSONObject jo = (JSONObject) object;
		try {
			// A resultCode of 2 is shown as a timeout that sends the user back to login, and
			// nothing is parsed or cached.
			if (jo.getInt("resultCode") == 2) {
				handler.sendEmptyMessage(REQUESTTIMEOUT);
				return;
			}
			ArrayList<Exam> exams = Exam.getExamsByJson(jo);
			mExams = exams;
			GlobalModel.getInstance().setExams(mExams);
			int resultCode = jo.getInt("resultCode");
			
			// An empty list counts as "no purchased course" only for a user whose t is non-zero;
			// otherwise the empty list is shown through INIT.
			if (CollectionUtils.isEmpty(exams) && GlobalModel.getInstance().getUser().getT() != 0) { //已登录的用户 	
					handler.sendEmptyMessage(NOBUY);
					return;
			}
			handler.sendEmptyMessage(INIT);
			
			// Only resultCode 1 writes the response to the cache and first removes files for
			// courses that are no longer listed.
			if (jo.getInt("resultCode") == 1) {
				GlobalModel.getInstance().setMycourceRequestType(GlobalModel.OK_MYCOURCE_REQUEST);
				FileUtil.deleteOldFiles(this, exams);
				FileUtil.cacheCources(this, userDao.getLatestUser().getUid(), jo.toString());
			}
		} catch (JSONException e) {
			if (CommonUtils.logEnabled()) {
				CommonUtils.log(TAG, e.toString());
			}
			handler.sendEmptyMessage(NODATE);
		}
		// Both the JSON-error path and the normal path reach this call, but the early returns
		// above rely on the handler to close the dialog.
		closeProgressDialog();
	}
	
	@Override
	public void onError(Object object) {	
		GlobalModel.getInstance().setMycourceRequestType(GlobalModel.ERROR_MYCOURCE_REQUEST);
		handler.sendEmptyMessage(PULL_FAIL);
		closeProgressDialog();
		
		//没有数据时显示刷新提示
		if(mExams == null){
			
			setRefreshNotifyState(View.VISIBLE);
		}
	}
	
	/**
	 * Flattens every exam's subjects into one list in order, so a subject's index matches its
	 * group position, and collapses that group. For example, exams holding two subjects and then
	 * one subject give indexes 0, 1 and 2.
	 */
	public void setSubjects(List<Exam> exams){
		if(exams != null){
			subjects = new ArrayList<Subject>();
			
			for(Exam exam : exams){
				
				List<Subject> ss = exam.getSubject();
				
				if(ss != null){
					for (Subject subject : ss) {
						subjects.add(subject);
						
						/*收起对应的分组*/
						int index = subjects.indexOf(subject);
						expande.getRefreshableView().collapseGroup(index);
						
						CommonUtils.log(TAG, index+"");//索引
					}
				}
			}
		}
	}
	
	private void setSelectNotifyState(int visible){
		mIVSelectCourse.setVisibility(visible);
		mTvSelectCourse.setVisibility(visible);
	}
	
	private void setRefreshNotifyState(int visible){
		mIVRefresh.setVisibility(visible);
		mTvRefresh.setVisibility(visible);
		
		// Pull-to-refresh is on only when the refresh hint is hidden; VISIBLE or GONE turns it
		// off, so the refresh button is then the only way to reload.
		if(visible == View.INVISIBLE){
			expande.setPullToRefreshEnabled(true);
		}else{
			expande.setPullToRefreshEnabled(false);
		}
	}
	
	private void setNoCourseNotifyState(int visible){
		mTvNoCourse.setVisibility(visible);
		mIVNoCourse.setVisibility(visible);
		// The refresh text is hidden whenever this runs, even when the no-course hint is being
		// hidden.
		mTvRefresh.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (CommonUtils.logEnabled()) {
			CommonUtils.log(TAG, "onResume");
			
		}
		
		SharedPreferences share = getSharedPreferences("fromCourse",Context.MODE_PRIVATE);
		boolean b = share.getBoolean("fromCourse", false);
		// The reload is skipped while the "fromCourse" preference is true; the adapter's subjects
		// are cleared first so old rows are not shown while loading.
		if (refresh && !b) {
			List<Subject> subjects = mExamAdapter.getSubjects();
			if(subjects != null)
				subjects.clear();
			mExamAdapter.notifyDataSetChanged();
			loadData();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true);
			} else {
				progressDialog.show();
			}
			refresh = false;
		}
		//判断是否需要刷新
		if (GlobalModel.getInstance().isRefresh()) {
			GlobalModel.getInstance().setRefresh(false);
		}
		
		
	}
	
	/**
	 * Handler created with the activity, so every UI change posted by the callbacks runs on the
	 * thread that built this activity.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case NODATE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				setRefreshNotifyState(View.VISIBLE);
				break;
			case REFRESH:
				// mExams must be non-null here; every sender of INIT sets it from a parsed list or
				// from GlobalModel first.
				if (!mExams.isEmpty()) {
					expande.setVisibility(View.VISIBLE);
					setNoCourseNotifyState(View.INVISIBLE);
				}else{
					
					expande.setVisibility(View.INVISIBLE);
					setNoCourseNotifyState(View.VISIBLE);
				}
				setRefreshNotifyState(View.INVISIBLE);
				
				expande.onRefreshComplete();
				// Subjects are rebuilt and groups collapsed before the adapter gets the new exams.
				setSubjects(mExams);
				
				mExamAdapter.setExams(mExams);
				
				closeProgressDialog();
				
				break;
			case DELAY:
				if (progressDialog != null){
					progressDialog.dismiss();
				}
				
				break;
			case REQUESTTIMEOUT://请求超时
				setRefreshNotifyState(View.INVISIBLE);
				closeProgressDialog();
				// The dialog cannot be cancelled, so OK is the only way out: it closes every
				// tracked activity, opens login with a "from" extra and finishes this screen.
				alertDialog = new AlertDialog.Builder(MyCourceActicity2.this).setCancelable(false)
				.setTitle(R.string.notify).setMessage(R.string.timeout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						ActivityTaskManager.getInstance().closeAllActivity();
						Intent intent = new Intent(MyCourceActicity2.this, LoginActivity.class);
						intent.putExtra("from", "MyCourseActivity");
						alertDialog.dismiss();
						startActivity(intent);
						finish();
					}
				}).show();
				
				break;
				
				
			case NOBUY://没有报名这门课
				
				setNoCourseNotifyState(View.VISIBLE);
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				expande.setVisibility(View.INVISIBLE);
				setSelectNotifyState(View.INVISIBLE);
				User user = GlobalModel.getInstance().getUser();
			if (null != user) {
				
				// A user whose checked value is 1 sees the select-course hint in place of the
				// no-course hint.
				if (user.getChecked() == 1) {
					setNoCourseNotifyState(View.INVISIBLE);
					setSelectNotifyState(View.VISIBLE);
				}
			}
			
				break;
				
				
			case PULL_FAIL:
				CommonUtils.showToast(MyCourceActicity2.this, getString(R.string.pull_to_refresh_error));//获取服务器失败
				// Both failure cases end the pull animation through onRefreshFail, not
				// onRefreshComplete.
				expande.onRefreshFail();
			break;
			case PULL_NETERROR: 
				CommonUtils.showToast(MyCourceActicity2.this, getString(R.string.message_nonet));//网络连接错误
				expande.onRefreshFail();
			break;
			default:
				break;
			}
		}
		
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_refresh:
			showProgressDialog();
			loadData();		
			break;
		default:
			break;
		}
	}
	
	/**
	 * 生成请求用的key
	 * @param t
	 * @return
	 * key = uid+盐值+t; 再进行md5加密，字符串中间没有空格
	 */
	private String getSecurityCode(long t) {
		// 构建字符串
		int userId = GlobalModel.getInstance().getUser().getUid();
		// The source is the uid, a fixed text and t joined with no separators, then MD5-hashed:
		// for uid 12 and t 345 it is 12, the fixed text, then 345.
		String srcStr = userId + "SALT_PLACEHOLDER" + t;

		String dstStr = CryptoUtil.md5HexDigest(srcStr, "");
		return dstStr;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The adapter stores the clicked group and child and redraws to mark the selection.
		mExamAdapter.setSelectGourpIndex(groupPosition);
		mExamAdapter.setSelectChildIndex(childPosition);
		mExamAdapter.notifyDataSetChanged();
		
		Subject mSubject = (Subject) mExamAdapter.getGroup(groupPosition);
		Course course = mSubject.getCourse().get(childPosition);
		
		// Courses with no sections, no progress, a free flag of 1 or some fixed name substrings
		// open only a notice dialog, not the detail screen.
		if (CollectionUtils.isEmpty(course.getSection())
				|| StringUtils.isEmpty(course.getProgress())
				|| course.getName().contains("东奥机考模拟系统")
				|| course.getName().contains("视听体验专区课程")
				|| course.getIsFree() == 1
				|| course.getName().contains("东奥在线模拟考试系统")
				) {
			
			int msg = R.string.creating;
			
			// Two of the name checks get the "not provided" message; every other blocked course
			// gets the "creating" message.
			if (course.getName().contains("东奥机考模拟系统") || course.getName().contains("东奥在线模拟考试系统")) {
				msg = R.string.notprovide;
			}
			
			new AlertDialog.Builder(this).setTitle(R.string.notify).setMessage(msg)
				.setPositiveButton(R.string.ok, null).show();
		} else {
			Bundle bundle = new Bundle();
			// The chosen subject goes to the detail screen through the application object, and
			// only the child position goes in the bundle.
			MyApplication myApplication = (MyApplication)getApplication();
			myApplication.setSubject(mSubject);
			bundle.putInt("position", childPosition);
			CommonUtils.starActivity(MyCourceActicity2.this, MyCourceDetailActivity.class, bundle);
		}
		// Returning false leaves the list's default click handling in place.
		return false;
	}

	@Override
	public void refresh() {
		refresh = true;
		
		
	}
	public static MyCourceActicity2 getiInstance() {
		// When no live instance exists, this returns a new object that was not started by the
		// system.
		return instance == null ? new MyCourceActicity2() : instance;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	@Override
	public void onRefresh(
			PullToRefreshBase<ExpandableListView> refreshView) {
		// Offline pulls are stopped early with a toast and never reach loadData.
		if (!NetWorkUtil.isNetworkConnected(this)) {//NET网络连接断开
			handler.sendEmptyMessage(PULL_NETERROR);
		} else {//有网络连接
			showProgressDialog();
			loadData();
		}
	}
	
	
	@Override
	public void onLoadCacheComplete(Object object) {
		super.onLoadCacheComplete(object);
		try {
			UserDao userDao = new UserDao(this);
			// The global user is restored from the latest stored user before parsing, because
			// loadData and NOBUY read GlobalModel's user.
			GlobalModel.getInstance().setUser(userDao.getLatestUser());
			mExams = Exam.getExamsByJson((JSONObject) object);
			GlobalModel.getInstance().setExams(mExams);
			
			// An empty or missing cached list is treated as no cache and goes to the network.
			if ((mExams == null || mExams.isEmpty())) {
				loadData();
			}else{
				handler.sendEmptyMessage(INIT);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onLoadCacheError(Object object) {
		super.onLoadCacheError(object);
		// The NODATE hint is shown only when offline; with a connection nothing happens here and
		// the progress dialog stays open.
		if(!NetWorkUtil.isNetworkConnected(this)){
			handler.sendEmptyMessage(NODATE);
		}
	}
	
	/**
	 * 初始化课程数据
	 * 先加载登陆用户的本地缓存
	 */
	private void initLocalData(){
		// The cache is read only for a stored user and only while no exams are in memory; the
		// result comes back through onLoadCacheComplete or onLoadCacheError.
		if(userDao.getLatestUser() != null && gm.getExams() == null){
			FileUtil.getCacheCources(this, userDao.getLatestUser().getUid(), this);
			System.out.println("uid------"+userDao.getLatestUser().getUid());
		}
	}
	
	/**
	 * 显示进度对话框
	 */
	private void showProgressDialog(){
		// One dialog is created lazily and reused; it cannot be cancelled, so every load path must
		// close it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(MyCourceActicity2.this);
			progressDialog.setMessage(getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}else{
			progressDialog.show();
		}
	}
	
	/**
	 * 关闭进度对话框
	 */
	private void closeProgressDialog(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	/**
	 * 收缩groupView
	 * @param mExams
	 */
	private void collapseListView(List<Exam> mExams){
		// Sets the adapter's exams to null and then back to the list, so it receives two updates
		// one after the other.
		mExamAdapter.setExams(null);
		mExamAdapter.setExams(mExams);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Paired with the close event in onStop under the same screen name.
		Utils.pushOpenScreenEvent(MyCourceActicity2.this, "PHONE_MYCORESE_DETAILS_SCREEN");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(MyCourceActicity2.this, "PHONE_MYCORESE_DETAILS_SCREEN");
	}
}
