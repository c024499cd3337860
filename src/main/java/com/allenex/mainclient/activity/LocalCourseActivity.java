/*
 * Shows the signed-in user's locally cached courses as an expandable list of subjects, with a
 * summary of download counts and a bottom popup menu that starts or pauses all unfinished
 * downloads. Exams reach the screen through onResume and onLoadCacheComplete, which fill mExams
 * and post INIT to a main-looper handler. INIT runs initData, which refreshes the adapter,
 * rebuilds the flat subjects list and picks which panels and buttons to show. Group clicks keep
 * one group expanded, tracked by oldGroupPosition, while child clicks put the subject on the
 * application object and open a detail screen. A tag of "1" or "0" on the download-all button
 * decides whether download-all or pause-all acts.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.adapter.LocalCourseExpandAdapter;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * @描述：本地课程activity.
 */
public class LocalCourseActivity extends BaseActivity {
	/**
	 * Message codes for handler: EMPTY and NOTEMPTY set the title button's visibility from whether
	 * any unfinished section remains, and INIT_DOWNLOADBUTTON marks download-all as already used.
	 */
	private static final int DOWNLOADLIST_EMPTY = 8;
	private static final int DOWNLOADLIST_NOTEMPTY = 9;
	private static final int INIT_DOWNLOADBUTTON = 7;

	/************************* 属性定义 *************************/
	/**/private LayoutInflater mInflater;
	/**/private List<Exam> mExams;
	/**/private UserDao userDao;
	/**/private DownLoadService mDownLoadService;// 下载服务
	/**/private GlobalModel gm;// 全局model
	/**/private PopupWindow pop;// 弹出下载菜单
	/**/private DownloadRunable mDownloadRunable;// 全局下载类
	/**/private RelativeLayout mLoad_State;// 加载
	/**/private TextView mTvcource_all;
	/**/private TextView local_cource_note_tv;
	/**/private LinearLayout noDownlaod;
	/**/private View layout;
	/**/private Button mDownAllBt, mStopAllBt, mCancelAllBt;

	/**/private ArrayList<Subject> subjects;// 所有的科目列表

	/**/protected static final int INIT = 0;
	/**/protected static final int NET_BREAK_UPDATE = 6;
	/**/private static final int INIT_ONLINE = 1;

	/**/private ProgressDialog progressDialog;
	/**
	 * Static flag set by refresh(); the next onResume reloads cached data when it is true and then
	 * clears it.
	 */
	public static boolean refresh = false;
	/************ Render控件 **************/
	/**/private int oldGroupPosition = -1;
	/**/private int currGroupIndex, currChildIndex;
	/**/private LocalCourseExpandAdapter mExamAdapter;// 课程列表ListView的Adapter
	/**/private ExpandableListView mExpande_Online;// 课程列表ListView
	/**/private String tag="LocalCourseActivity";
	/**/private static LocalCourseActivity instance;
	/************************************************************* 方法定义 **************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets getiInstance return the live activity; onDestroy clears it only while it still
		// points at this object.
		instance = this;
		setContentView(R.layout.localcource_layout);
		this.gm = GlobalModel.getInstance();
		this.mDownLoadService = new DownLoadService(this);
		this.mDownloadRunable = gm.getDownloadRunable();
		// Order matters: initView calls initLocalData, which needs userDao, and initContrl
		// attaches listeners to views that initView looks up.
		initDao();
		initTitle();
		initView();
		initContrl();

	}
	
	private void initDao() {
		userDao=new UserDao(this);
		
	}

	@Override
	protected void onResume() {
		mExams = ExamService.getExams(this, (ArrayList<Exam>) gm.getExams());
		// INIT closes the loading dialog and rebuilds the list; it is skipped while a dialog
		// shows, because the cache load posts INIT itself when done.
		if (!CommonUtils.isProgressShowing()) {
				CommonUtils.log(tag,"isProgressShowing");
				handler.sendEmptyMessage(INIT);
			
		}
		// Only for login type 1: tag "0" means every unfinished section is already queued, so
		// download-all does nothing until pause-all sets "1".
		if (1 == gm.getmLoginType()) {
			if (this.isAllDownload()) {
				this.mDownAllBt.setTag("0");
			} else {
				this.mDownAllBt.setTag("1");
			}
		}

		// The title button, which opens the download menu, is hidden when there is no user or that
		// user's download list is empty.
		if (userDao.getLatestUser() == null || ExamService.isDownloadEmpty(this, userDao.getLatestUser().getUid())) {
			this.mTitle_Btn.setVisibility(View.INVISIBLE);
		} else {
			this.mTitle_Btn.setVisibility(View.VISIBLE);
		}
		if(refresh){
			initLocalData();
			refresh=false;
		}
		super.onResume();
	}

	@Override
	public void initView() {

		this.mTitle.setText("本地课程");
		this.mTitle_left_Btn.setVisibility(View.INVISIBLE);
		mLoad_State = (RelativeLayout) findViewById(R.id.load_state);
		mTvcource_all = (TextView) findViewById(R.id.cource_all);
		noDownlaod = (LinearLayout) findViewById(R.id.nodownlaod);
		local_cource_note_tv=(TextView) findViewById(R.id.local_cource_note_tv);
		// 下载菜单布局，以底部弹出框显示
		layout = getLayoutInflater().inflate(
				R.layout.btn_download_layout, null);
		mDownAllBt = (Button) layout
				.findViewById(R.id.localcourse_download_alldown);
		mStopAllBt = (Button) layout
				.findViewById(R.id.localcourse_download_allstop);
		mCancelAllBt = (Button) layout
				.findViewById(R.id.localcourse_download_allcancel);
		// The popup spans the full display width; onClick shows it at the bottom of the parent
		// view.
		pop = new PopupWindow(layout, getWindowManager().getDefaultDisplay()
				.getWidth(), LayoutParams.WRAP_CONTENT);

		mInflater = LayoutInflater.from(this);
		mExpande_Online = (ExpandableListView) findViewById(R.id.expande_online);
		mExpande_Online.setGroupIndicator(null);


		// mExams is still unset here when called from onCreate, because onResume fills it
		// afterwards; initData later hands the adapter the real list.
		mExamAdapter = new LocalCourseExpandAdapter(this, mExams);
		mExpande_Online.setAdapter(mExamAdapter);

		initLocalData();
	}
	/**
	 * 初始化本地数据
	 */
	private void initLocalData() {
		// Loads from the file cache only when a user exists and no exams are held globally,
		// passing this activity as the third argument; onLoadCacheComplete and onLoadCacheError
		// both post INIT, which closes the dialog shown here.
		if (userDao.getLatestUser() != null) {
			if (gm.getExams() == null) {
				FileUtil.getCacheCources(this, userDao.getLatestUser().getUid(), this);
				CommonUtils.showProgressDialog(this, "正在加载本地数据，请稍候。。。");
			}
		}
	}

	@Override
	public void initContrl() {
		this.mTitle_Btn.setOnClickListener(this);
		mDownAllBt.setOnClickListener(this);
		mStopAllBt.setOnClickListener(this);
		mCancelAllBt.setOnClickListener(this);
		mExpande_Online.setOnGroupClickListener(this);
		mExpande_Online.setOnChildClickListener(this);
		setRefreshListener(this);

	}

	/***
	 * 初始化数据
	 */
	private void initData() {
		mExamAdapter.setExams(mExams);
		mExamAdapter.notifyDataSetChanged();

		// Clearing here means a null mExams leaves subjects empty rather than stale, since
		// setSubjects touches the list only for non-null input.
		if (subjects != null) {
			subjects.clear();
		}
		setSubjects(mExams);// 初始化subjects集合
		if (subjects != null && !subjects.isEmpty()) {
			// On a first load, after a collapse (oldGroupPosition -1), or when the remembered
			// index is out of range, e.g. currGroupIndex 3 with 2 subjects, every group is
			// collapsed and group 0 expanded; otherwise the current group's counts are redrawn.
			if (oldGroupPosition == -1 || subjects.size() <= currGroupIndex) {
				for (int i = 0; i < subjects.size(); i++) {
					this.mExpande_Online.collapseGroup(i);
				}
				this.mExpande_Online.expandGroup(0);
				oldGroupPosition = 0;
				updateDownloadNum(this.subjects.get(0));
			} else {
				updateDownloadNum(this.subjects.get(currGroupIndex));
			}
			// Unfinished sections across all subjects decide, through the handler, whether the
			// title button is shown.
			ArrayList<CourseWare> mUnfinishSections = ExamService
					.getAllUnFinishedSection(this,
							this.subjects);
			if (mUnfinishSections.isEmpty()) {
				handler.sendEmptyMessage(DOWNLOADLIST_EMPTY);
			}else{
				handler.sendEmptyMessage(DOWNLOADLIST_NOTEMPTY);
			}
		} else {
			// With no subjects the group state resets, so the next non-empty load expands group 0.
			oldGroupPosition = -1;
		}
	}

	/**
	 * 初始化科目列表，并根据是否有课程切换显示
	 */
	public void setSubjects(List<Exam> exams) {
		// Subjects are flattened across exams in exam order; onGroupClick reads this list by group
		// position, so the order is taken to match the adapter's groups.
		if (exams != null) {
			if (this.subjects == null) {
				this.subjects = new ArrayList<Subject>();
			} else {
				this.subjects.clear();
			}
			for (Exam exam : exams) {
				List<Subject> ss = exam.getSubject();
				if (ss != null) {
					for (Subject subject : ss) {
						this.subjects.add(subject);
					}
				}
			}
			// The note's text and icon tell apart having no exams at all from having exams with
			// nothing downloaded.
			if (exams.size() <= 0) {
				this.findViewById(R.id.local_cource_note_iv)
						.setBackgroundResource(R.drawable.notify_selectcourse);
				this.local_cource_note_tv.setText("没有课程");
			} else {
				this.local_cource_note_tv
						.setText("还有没有下载课程，请到在线课程进行下载，无网络也可以学习。");
				this.findViewById(R.id.local_cource_note_iv)
						.setBackgroundResource(R.drawable.localcource_notice_jiantou);
			}
			// When no exam has any subject, the empty panel shows, the title button hides and the
			// method returns; otherwise the list area shows instead.
			if (isEmpty(exams)) {
				setcontentView(View.VISIBLE);
				if(CommonUtils.logEnabled())
					CommonUtils.log(tag, "VISIBLE");
				this.mTitle_Btn.setVisibility(View.INVISIBLE);
				return;
			}
			setcontentView(View.INVISIBLE);
			this.mTitle_Btn.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * True when the list is empty or every exam's subject list is empty per CollectionUtils; the
	 * loop stops at the first exam that has subjects.
	 */
	private boolean isEmpty(List<Exam> exams) {
		boolean result = true;
		for (Exam exam : exams) {
			List<Subject> subjects = exam.getSubject();
			if (!CollectionUtils.isEmpty(subjects)) {
				result = false;
				break;
			}
		}
		return result;
	}

	public void notify_NotAnyDownloadCource(int visibility) {
	}

	/*
	 * 更新当前下载统计信息
	 */
	private void updateDownloadNum(Subject subject) {

		// Three per-subject counts: every download, finished ones and unfinished ones.
		int allnum = ExamService.getAllDownLoadNum4Phone(this, subject);
		int loadednum = ExamService.getAllfinishedDownLoadNum4Phone(this,
				subject);
		int loadingnum = ExamService.getAllUnfinishedDownLoadNum4Phone(this,
				subject);
		this.updateDownloadNum(allnum, loadednum, loadingnum);
	}

	/*
	 * 更新当前下载统计信息
	 */
	public void updateDownloadNum(int allnum, int loadednum, int loadingnum) {
		// Positional specifiers fill the counts in order; e.g. 10, 7, 3 renders three bold numbers
		// once Html.fromHtml parses the markup.
		String mNums = String
				.format("全部课程累计下载<b>%1$d</font></b>讲，已下载<b>%2$d</font></b>讲，下载中<b>%3$d</font></b>讲",
						allnum, loadednum, loadingnum);
		this.mTvcource_all.setText(Html.fromHtml(mNums));

	}


	@Override
	public void onLoadCacheComplete(Object object) {
		super.onLoadCacheComplete(object);
		try {
			// A local UserDao, separate from the field, reads the latest user into GlobalModel.
			UserDao userDao =new UserDao(this);
			GlobalModel.getInstance().setUser(userDao.getLatestUser());
			
			// The raw exams go to GlobalModel, while mExams holds the result of
			// ExamService.getExams. On JSONException INIT is still sent from here.
			ArrayList<Exam> exams = Exam.getExamsByJson((JSONObject) object);
			mExams =ExamService.getExams(this,exams);
			GlobalModel.getInstance().setExams(exams);
			handler.sendEmptyMessage(INIT);
			// Posted after INIT, and the handler takes messages in order, so the tag is set after
			// the list rebuild.
			if(1 == gm.getmLoginType()){
				if(isAllDownload()){
					handler.sendEmptyMessage(INIT_DOWNLOADBUTTON);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(INIT);
		}

	}

	@Override
	public void onLoadCacheError(Object object) {
		super.onLoadCacheError(object);
		// INIT is posted even on error so the loading dialog still closes.
		handler.sendEmptyMessage(INIT);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Stored so initData can redraw counts for this group on the next rebuild.
		this.currGroupIndex = groupPosition;
		// Three cases: nothing open expands the group; the open group collapses and resets to -1;
		// another group collapses the old one first. E.g. group 1 open, tap 2: collapse 1, expand
		// 2, oldGroupPosition becomes 2.
		if (oldGroupPosition == -1) {
			this.mExpande_Online.expandGroup(groupPosition);
			this.mExpande_Online.setSelectedGroup(groupPosition);
			oldGroupPosition = groupPosition;
		} else if (oldGroupPosition == groupPosition) {
			this.mExpande_Online.collapseGroup(oldGroupPosition);
			oldGroupPosition = -1;
		} else {
			this.mExpande_Online.collapseGroup(oldGroupPosition);
			this.mExpande_Online.expandGroup(groupPosition);
			this.mExpande_Online.setSelectedGroup(groupPosition);
			oldGroupPosition = groupPosition;
		}
		// A group tap resets the selected child to the first one.
		this.mExamAdapter.setSelectGourpIndex(groupPosition);
		this.mExamAdapter.setSelectChildIndex(0);
		this.mExamAdapter.notifyDataSetChanged();
		this.updateDownloadNum(subjects.get(groupPosition));
		// Returning true marks the click handled, so the list does not run its own expand or
		// collapse on top of the code above.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		currGroupIndex = groupPosition;
		currChildIndex = childPosition;

		mExamAdapter.setSelectGourpIndex(groupPosition);
		mExamAdapter.setSelectChildIndex(childPosition);
		mExamAdapter.notifyDataSetChanged();
		// The subject travels on the application object; the bundle carries only the two positions
		// for DowmLoadDetailActivity.
		Subject mSubject = (Subject) mExamAdapter.getGroup(groupPosition);
		Bundle bundle = new Bundle();
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.setSubject(mSubject);
		bundle.putInt("position", childPosition);
		bundle.putInt("groupPosition", groupPosition);
		CommonUtils.starActivity(this, DowmLoadDetailActivity.class, bundle);
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}

	/**
	 * VISIBLE shows the empty panel and hides the list area; any other value does the reverse,
	 * passing the same value to the empty panel, so INVISIBLE keeps its space.
	 */
	public void setcontentView(int visibility) {

		if (visibility == View.VISIBLE) {
			mLoad_State.setVisibility(View.GONE);
			noDownlaod.setVisibility(visibility);
		} else {
			mLoad_State.setVisibility(View.VISIBLE);
			noDownlaod.setVisibility(visibility);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_btn:
			// 显示poppupwindow 参一为palentId;参二为显示位置;参三和参四为位置的x,y坐标
			pop.showAtLocation((View) this.findViewById(R.id.parent),
					Gravity.BOTTOM, 0, 0);
			break;
		case R.id.localcourse_download_alldown:
			// 全部下载
			if (!NetWorkUtil.isNetworkConnected(this)) {
				new AlertDialog.Builder(this).setTitle("提示")
						.setMessage("请您连接网络").setPositiveButton("确定", null)
						.show();
				return;
			}
			// "1" lets downloads start; it then flips to "0", so a second tap does nothing until
			// pause-all.
			String enable = (String) mDownAllBt.getTag();
			if (enable != null && enable.equals("1")) {
				this.downLoadAll();
				mDownAllBt.setTag("0");
			}
			pop.dismiss();
			break;
		case R.id.localcourse_download_allstop:
			// 全部暂停
			String stop = (String) mDownAllBt.getTag();
			if (stop != null && stop.equals("0")) {
				this.pauseAll();
				mDownAllBt.setTag("1");
			}
			pop.dismiss();
			break;
		case R.id.localcourse_download_allcancel:
			// 取消，关闭下载菜单
			pop.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 下载全部课程
	 */
	private void downLoadAll() {

		// Gathered before any dialog and captured as final, so the listener acts on the sections
		// found at tap time.
		final ArrayList<CourseWare> mUnfinishSections = ExamService
				.getAllUnFinishedSection(this, subjects);
		SharedPreferences sp = getSharedPreferences("3gnotify", MODE_PRIVATE);
		// The data-cost prompt appears only when the "_3gnotify" setting is on (true or absent)
		// and the connection is 3G. Otherwise the download starts directly.
		if (sp.getBoolean("_3gnotify", true)) {

			if (NetWorkUtil.is3G(this)
					&& sp.getBoolean("_3gnotify", true)) {
				NetWorkUtil
						.alertDialog(
								this,
								"您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续听课",
								null, new DialogInterface.OnClickListener() {
									// The listener passed to alertDialog repeats the same empty
									// check before starting downloads.
									public void onClick(DialogInterface dialog,
											int which) {
										if (CollectionUtils
												.isEmpty(mUnfinishSections)) {
											CommonUtils.showToast(
													LocalCourseActivity.this,
													"请选择要下载的课程");
										} else {
											CommonUtils.showToast(
													LocalCourseActivity.this,
													"操作成功");
											downLoad(mUnfinishSections);
										}
									}

								});

			} else {
				if (CollectionUtils.isEmpty(mUnfinishSections)) {
					CommonUtils.showToast(this, "请选择要下载的课程");
				} else {
					downLoad(mUnfinishSections);
					CommonUtils.showToast(this, "操作成功");
				}
			}

		} else {

			if (CollectionUtils.isEmpty(mUnfinishSections)) {
				CommonUtils.showToast(this, "请选择要下载的课程");
			} else {
				downLoad(mUnfinishSections);
				CommonUtils.showToast(this, "操作成功");
			}
		}

	}

	/****
	 * 停止全部课程
	 */
	public void pauseAll() {
		ArrayList<CourseWare> mUnfinishSections = ExamService
				.getAllUnFinishedSection(this, this.subjects);
		// Pauses and toasts only when something is unfinished; otherwise it does nothing.
		if (mUnfinishSections != null && !mUnfinishSections.isEmpty()) {
			mDownLoadService.pauseDownload(mUnfinishSections);
			CommonUtils.showToast(this, "操作成功");
		}
	}

	private void downLoad(ArrayList<CourseWare> mUnfinishSections) {
		// A section already in the runner's tasks is sent again only when the runner's current
		// task has download state 1; sections not in the tasks are always sent.
		List<CourseWare> wares = new ArrayList<CourseWare>();
		for (CourseWare courseWare : mUnfinishSections) {
			if (gm.getDownloadRunable().tasksContainsCw(courseWare)) {
				if (1 == gm.getDownloadRunable().getTask().getDownloadState()) {
					wares.add(courseWare);
				}
			} else {
				wares.add(courseWare);
			}
		}

		mDownLoadService.downLoad(wares);
	}

	private boolean isAllDownload() {
		// True only when there is at least one unfinished section and every one is in the runner's
		// tasks; e.g. 3 unfinished, 3 queued gives true, and 0 unfinished gives false.
		boolean result = false;

		List<CourseWare> wares = new ArrayList<CourseWare>();
		ArrayList<CourseWare> mUnfinishSections = ExamService
				.getAllUnFinishedSection(this, this.subjects);
		// 若下载列表没有数据直接return
		mDownloadRunable = gm.getDownloadRunable();
		// Returns false early when the runner has a current task but an empty task list.
		if (null != mDownloadRunable
				&& null != mDownloadRunable.getTask()
				&& mDownloadRunable.getTasks().isEmpty()) {
			return result;
		}
		for (CourseWare courseWare : mUnfinishSections) {

			CommonUtils.log(tag, "courseWare");

			if (gm.getDownloadRunable().tasksContainsCw(courseWare)) {
				wares.add(courseWare);
			}

		}
		CommonUtils.logEnabled();
		if (wares.size() != 0 && wares.size() == mUnfinishSections.size()) {
			result = true;
		}

		return result;
	}

	/**
	 * 判断当前下载任务是否为这个CourseWare
	 * 
	 * @param cw
	 */
	public boolean taskEqualsContainsCw(CourseWare cw) {
		boolean result = false;
		// The key joins six ids with underscores: user, exam, subject, course, section and
		// courseware uid, matched against the current task's UId.
		String tempUid = cw.getUserId() + "_" + cw.getExamId() + "_"
				+ cw.getSubjectId() + "_" + cw.getCourseId() + "_"
				+ cw.getSectionId() + "_" + cw.getUid();
		if (tempUid.equals(gm.getDownloadRunable().getTask().getUId())) {
			result = true;
		}

		return result;
	}

	/**
	 * Bound to the main looper, so view updates run on the UI thread whichever thread posts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case INIT:
				CommonUtils.closeProgressDialog();
				initData();
				break;
			// Shows a toast, then pauses every unfinished section through pauseAll.
			case NET_BREAK_UPDATE:
				CommonUtils.showToast(LocalCourseActivity.this, "操作成功");
				LocalCourseActivity.this.pauseAll();
				break;
			case INIT_ONLINE:
				initData();
				break;
			case INIT_DOWNLOADBUTTON:
				mDownAllBt.setTag("0");
				break;
			case DOWNLOADLIST_EMPTY:
				mTitle_Btn.setVisibility(View.INVISIBLE);
				break;
			case DOWNLOADLIST_NOTEMPTY:
				mTitle_Btn.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void refresh() {
			// Only sets the flag; the reload is deferred to the next onResume.
			refresh=true;
	}

	public static LocalCourseActivity getiInstance() {
		// Returns the live instance, or else a newly constructed object that has not gone through
		// onCreate, so its views and fields are unset.
		return instance==null?new LocalCourseActivity():instance;
	}
}
