/*
 * Shows one course's coursewares in a two-page pager: a play page and a download page, each either
 * a flat list or a chapter-grouped expandable list. The course comes from the application object
 * (a subject plus a "position" extra) or, when an "updateCourse" extra is present, from a network
 * request whose result reaches the views through ThisActivityHander. refresListView picks flat or
 * grouped views by whether any section has a name, fills the adapters and restores the continue
 * label from the study log. Play taps open PlayVideoActivity; download taps and the all-download
 * button first pass the server device check in checkMachineSign, then queue wares on
 * DownLoadService after storage, network and mobile-data checks.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.MyCourseAdapter;
import com.allenex.mainclient.adapter.MyCourseAdapter4Section;
import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.UpdateCourse;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.util.UUIDUtil;
import com.allenex.mainclient.view.NavigationBar;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名： MycourcedetailActivity
 * 功能：课程详情
 */
public class MyCourceDetailActivity extends BaseActivity {

	/**
	 * Free space threshold in megabytes, compared with the download path's byte count divided by
	 * 1024 * 1024; for example 150 MB free gives 150 < 200 and the download is refused.
	 */
	private static final int MIN_SPACE = 200;
	
	/**
	 * Message codes for ThisActivityHander; onComplete and onError send them and handleMessage
	 * switches on them.
	 */
	protected static final int NET_ERROR = 1;
	protected static final int INIT = 0;
	/**
	 * Created with the activity itself, so messages sent from network callbacks are handled on the
	 * thread that built the activity.
	 */
	private ThisActivityHander hander = new ThisActivityHander(this);
	private ViewPager mViewPager;
	private StudyLogDao mStudyLogDao;
	private DownLoadService mDownLoadService;
	private DownLoadDao mDownLoadDao;
	/**
	 * Holds exactly two views after a successful refresListView: index 0 is the play page and
	 * index 1 the download page. mPagerAdapter reads it directly.
	 */
	private ArrayList<View> mPagerViews;

	private TextView mTvChapter;
	private TextView mTvTitle;
	private ListView mListCw;
	private ListView mListCwDownload;
	private ExpandableListView mListSeiconCw;
	private ExpandableListView mListSeiconDownloadCw;
	private MyCourseAdapter mMyCourseAdapter;
	private MyCourseAdapter mMyCourseDownloadAdapter;
	private MyCourseAdapter4Section mMyCourseSectionAdapter;
	private MyCourseAdapter4Section mMyDownloadCourseSectionAdapter;
	private NavigationBar bar;
	private TextView mTvPlay;
	private TextView mTvDownload;
	private RelativeLayout mBtnDownload;
	private RelativeLayout mBtnPlay;
	/**
	 * Current course; set in initData for the application path or by the handler's INIT case for
	 * the update path. The click handlers, onPageSelected and the continue label all read it.
	 */
	private Course mcCourse;
	private View mBottomBar;
	private TextView mTVCoutine;
	private TextView mTVSectionCoutine;
	private Button mBtnAllDownload;
	/**
	 * Position of the last-studied ware inside its section, set by setLastStudyView and used when
	 * the continue label is tapped; lastSectionIndex stays 0 in the flat layout.
	 */
	private int lastIndex = -1;
	private int lastSectionIndex = 0;
	private View cwView;
	private View cwDownloadView;
	private View cwSectionView;
	private View cwDownloadSectionView;
	/**
	 * Listened position read from the study log; passed to playVideo as the jump time and
	 * formatted into the continue label.
	 */
	private long lastPos;
	private ProgressDialog progressDialog;
	private String tag = "MyCourceDetailActivity";
	/**
	 * True when opened with an "updateCourse" extra; the download page then refuses use and
	 * onResume only refreshes the continue label.
	 */
	private boolean comeFromUpdateCourse;
	private UpdateCourse updateCourse;
	private RelativeLayout mMessage_nodata;
	private Subject mSubject;
	/**
	 * True while the "not ready" dialog from downloads is open, so repeated calls for wares
	 * without a URL show only one dialog.
	 */
	private boolean mFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycourcedetail_layout);

		// initView must run first: initData sets the navigation bar title and refresListView fills
		// the adapters and views that initView creates.
		initView();
		initData();
	}

	private void initData() {
		// The DAOs are created before either branch because refresListView reaches
		// setLastStudyView, which queries mStudyLogDao.
		mStudyLogDao = new StudyLogDao(this);
		mDownLoadDao = new DownLoadDao(this);
		mDownLoadService = new DownLoadService(this);
		// Requires the intent to carry extras; a non-null "updateCourse" switches to the network
		// path.
		updateCourse = getIntent().getExtras().getParcelable("updateCourse");
		if (updateCourse != null) {
			comeFromUpdateCourse = true;
			bar.setTitleText(updateCourse.getSubject_name());
			getCourseWaresByCourseId(updateCourse);
		} else {
			MyApplication myApplication = (MyApplication) getApplication();
			mSubject = myApplication.getSubject();
			if (mSubject != null) {
				// Clears the subject on the application so it is used by this one opening only.
				myApplication.setSubject(null);
				bar.setTitleText(mSubject.getName());
				// Bundle.getInt returns 0 when "position" is absent, so the first course of the
				// subject is shown in that case.
				int position = getIntent().getExtras().getInt("position");
				mcCourse = mSubject.getCourse().get(position);
				refresListView(mcCourse);
				if (mcCourse == null) {
					noData(true);
				} else {
					noData(false);
				}
			}
		}
	}

	/**
	 * Sends the course uid as "courseId" and passes this activity as the listener, so the reply
	 * lands in onComplete or onError below.
	 */
	private void getCourseWaresByCourseId(UpdateCourse course) {
		NetWork netWork = NetWork.getInstance();
		RequestParams requestParams = new RequestParams();
		requestParams.put("courseId", String.valueOf(course.getUid()));
		netWork.getCourseWaresByCourseId(requestParams, this);

		// This dialog is dismissed by the handler's INIT and NET_ERROR cases.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在获取最新数据,请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

	}

	@Override
	public void initView() {
		// Inflates all four page views up front; refresListView later puts only the flat pair or
		// the grouped pair into the pager.
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		mMessage_nodata = (RelativeLayout) findViewById(R.id.message_nodata);
		mTvTitle = (TextView) findViewById(R.id.mycource_tv_title);
		mTvChapter = (TextView) findViewById(R.id.tv_chapter);
		mViewPager.setOnPageChangeListener(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		// 播放view
		cwView = inflater.inflate(R.layout.view_playcontent, null);
		mTVCoutine = (TextView) cwView.findViewById(R.id.tvContine);
		// Both continue labels, flat and grouped, share btnClickListener and its tvContine case.
		mTVCoutine.setOnClickListener(btnClickListener);
		// 下载view
		cwDownloadView = inflater.inflate(R.layout.view_downloadcontent, null);
		// 按章节分开
		cwSectionView = inflater.inflate(R.layout.view_playcontent2, null);

		mTVSectionCoutine = (TextView) cwSectionView.findViewById(R.id.tvContine);
		mTVSectionCoutine.setOnClickListener(btnClickListener);

		// 下载view
		cwDownloadSectionView = inflater.inflate(R.layout.view_downloadcontent2, null);

		mPagerViews = new ArrayList<View>();

		// Play fragment
		mListCw = (ListView) cwView.findViewById(R.id.cwsList);
		mListCw.setDividerHeight(0);
		mListCw.setDivider(null);
		mMyCourseAdapter = new MyCourseAdapter(this, null, false);
		mListCw.setAdapter(mMyCourseAdapter);

		// download fragment
		mListCwDownload = (ListView) cwDownloadView.findViewById(R.id.cwsList);
		mListCwDownload.setDividerHeight(0);
		mListCwDownload.setDivider(null);
		// The third argument true marks the download-side adapters; the play-side adapters pass
		// false.
		mMyCourseDownloadAdapter = new MyCourseAdapter(this, null, true);
		mMyCourseDownloadAdapter.setDownload(true);
		
		mListCwDownload.setAdapter(mMyCourseDownloadAdapter);
		// 按章节分播放
		mListSeiconCw = (ExpandableListView) cwSectionView.findViewById(R.id.cwsList);
		// Group indicators are hidden because refresListView expands every group itself.
		mListSeiconCw.setGroupIndicator(null);
		mListSeiconCw.setDividerHeight(0);
		mListSeiconCw.setDivider(null);
		mMyCourseSectionAdapter = new MyCourseAdapter4Section(this, null, false);
		mListSeiconCw.setAdapter(mMyCourseSectionAdapter);
		// 按章节下载
		mListSeiconDownloadCw = (ExpandableListView) cwDownloadSectionView.findViewById(R.id.cwsList);
		mListSeiconDownloadCw.setGroupIndicator(null);
		mListSeiconDownloadCw.setDividerHeight(0);
		mListSeiconDownloadCw.setDivider(null);
		mMyDownloadCourseSectionAdapter = new MyCourseAdapter4Section(this, null, true);
		mMyDownloadCourseSectionAdapter.setDownload(true);
		mListSeiconDownloadCw.setAdapter(mMyDownloadCourseSectionAdapter);

		// The activity is the click listener for all four lists; onItemClick and onChildClick tell
		// them apart by comparing the list they receive.
		mListCw.setOnItemClickListener(this);
		mListCwDownload.setOnItemClickListener(this);
		mListSeiconCw.setOnChildClickListener(this);
		mListSeiconDownloadCw.setOnChildClickListener(this);

		bar = (NavigationBar) findViewById(R.id.navbar);
		mTvPlay = (TextView) findViewById(R.id.tvPlay);
		mTvDownload = (TextView) findViewById(R.id.tvDownload);
		mBtnPlay = (RelativeLayout) findViewById(R.id.btnPlay);
		mBtnDownload = (RelativeLayout) findViewById(R.id.btnDownload);
		mBtnPlay.setOnClickListener(btnClickListener);
		mBtnDownload.setOnClickListener(btnClickListener);
		mBtnAllDownload = (Button) findViewById(R.id.btn_alldownload);
		mBtnAllDownload.setOnClickListener(btnClickListener);
		mBottomBar = findViewById(R.id.btnPlayBottom);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Entry for the all-download button. On a 2G/3G connection with the "_3gnotify" setting on, a
	 * mobile-data warning comes first and its confirm-labelled negative button opens the confirm
	 * dialog; otherwise only the confirm dialog is shown. Both paths apply the same gates: no
	 * sections, empty progress or either excluded name gives a not-ready notice, progress
	 * containing the closed marker gives a closed notice, and anything else goes to
	 * checkMachineSign with the section list.
	 */
	private void download() {
		// Mode 0 is Context.MODE_PRIVATE.
		final SharedPreferences sp = getSharedPreferences("3gnotify", 0);
		if (NetWorkUtil.is3G(this) && sp.getBoolean("_3gnotify", true)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续下载?").setCancelable(false)
					.setPositiveButton("取消", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBtnAllDownload.setEnabled(true);

						}
					}).setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							mBtnAllDownload.setEnabled(false);

							new AlertDialog.Builder(MyCourceDetailActivity.this).setTitle("提示").setMessage("是否要下载全部课程?")
									.setPositiveButton("确定", new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Cast to ArrayList because checkMachineSign takes an
											// ArrayList.
											ArrayList<Section> sections = (ArrayList<Section>) mcCourse.getSection();
											if (CollectionUtils.isEmpty(sections) || StringUtils.isEmpty(mcCourse.getProgress())
													|| mcCourse.getName().contains("东奥机考模拟系统") || mcCourse.getName().contains("视听体验专区课程")) {
												new AlertDialog.Builder(MyCourceDetailActivity.this).setTitle("提示").setMessage("移动版课程正在制作中，请耐心等待").setPositiveButton("确定", null).show();
											} else if (mcCourse.getProgress().contains("关闭")) {
												new AlertDialog.Builder(MyCourceDetailActivity.this).setTitle("提示").setMessage("很抱歉，本课程已关闭").setPositiveButton("确定", null).show();
											} else {
												checkMachineSign(null, sections);
											}
											// Re-enabled after the gate whatever its outcome,
											// since the result dialogs here have no listener of
											// their own.
											mBtnAllDownload.setEnabled(true);
										}
									}).setNegativeButton("取消", new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											mBtnAllDownload.setEnabled(true);
										}
									}).show();

						}
					}).show();

			// The all-download button stays disabled while the dialogs are open. Cancelling the
			// first dialog or pressing either button of the second dialog enables it
			// again.
			mBtnAllDownload.setEnabled(false);

		} else {
			mBtnAllDownload.setEnabled(false);
			AlertDialog alertView = new AlertDialog.Builder(MyCourceDetailActivity.this).setTitle("提示").setMessage("是否要下载全部课程?")
					.setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// In this path the button is enabled again before the gates run; the
							// notice dialogs below also enable it from their own buttons.
							mBtnAllDownload.setEnabled(true);
							if (CollectionUtils.isEmpty(mcCourse.getSection()) || StringUtils.isEmpty(mcCourse.getProgress())
									|| mcCourse.getName().contains("东奥机考模拟系统") || mcCourse.getName().contains("视听体验专区课程")) {
								new AlertDialog.Builder(MyCourceDetailActivity.this).setTitle("提示").setMessage("移动版课程正在制作中，请耐心等待")
										.setPositiveButton("确定", new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												mBtnAllDownload.setEnabled(true);
											}
										}).show();
							} else {

								if (mcCourse.getProgress().contains("关闭")) {
									new AlertDialog.Builder(MyCourceDetailActivity.this).setTitle("提示").setMessage("很抱歉，本课程已关闭")
											.setPositiveButton("确定", new OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mBtnAllDownload.setEnabled(true);
												}
											}).show();
								} else {
									ArrayList<Section> sections = (ArrayList<Section>) mcCourse.getSection();
									checkMachineSign(null, sections);
								}

							}

						}

					}).setNegativeButton("取消", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							mBtnAllDownload.setEnabled(true);

						}

					}).show();
			// Applied after show(); the dialog can then be closed only by its two buttons, both of
			// which enable the all-download button again.
			alertView.setCancelable(false);
			alertView.setCanceledOnTouchOutside(false);
		}

	}

	/**
	 * Queues every ware of the course not yet downloaded. Example: wares A (already downloaded), B
	 * (has a URL) and C (empty URL, chapter "3") give cws = [B] and a notice naming chapter 3.
	 */
	private void downAll(List<Section> sections) {

		// Integer division truncates, so 209,715,199 bytes gives 199 MB and is refused.
		long avail = FileUtil.getSizeByPath(FileUtil.getDownloadPath(getApplicationContext())) / (1024 * 1024);

		if (avail < MIN_SPACE) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("内存空间不足，请清理后再试").setPositiveButton("确定", null).show();
			return;
		}
		if (NetWorkUtil.isNetworkConnected(this)) {

			List<CourseWare> cws = new ArrayList<CourseWare>();

			StringBuilder sb = new StringBuilder();

			// Empty names on every section mean the course is not split into chapters, so
			// only the first section's wares are collected. The list must not be empty here.
			if (allNamesEmpty(sections)) {

				List<CourseWare> list = sections.get(0).getCourseWare();
				for (int i = 0; i < list.size(); i++) {
					CourseWare cw = list.get(i);
					// Wares the download DAO already knows are skipped in both layouts, so
					// pressing all-download twice does not queue duplicates.
					if (!mDownLoadDao.hasDownload(cw)) {
						if (StringUtils.isEmpty(cw.getUrl())) {
							sb.append(cw.getChapter() + "、");
						} else {
							cws.add(cw);
						}
					}

				}

			} else {

				for (int i = 0; i < sections.size(); i++) {

					Section section = sections.get(i);

					List<CourseWare> list = section.getCourseWare();

					for (int j = 0; j < list.size(); j++) {

						CourseWare cw = list.get(j);

						if (!mDownLoadDao.hasDownload(cw)) {
							if (StringUtils.isEmpty(cw.getUrl())) {
								sb.append(cw.getChapter() + "、");
							} else {
								cws.add(cw);
							}
						}

					}

				}

			}

			// Wares are queued only after collection, so the not-ready notice and the queue toast
			// each appear once per call.
			for (CourseWare cw : cws) {
				mDownLoadService.downLoad(cw);
			}
			// Recomputes whether the all-download button should stay enabled now that wares are
			// queued.
			allDownloadState(sections);
			if (!StringUtils.isEmpty(sb.toString())) {
				String note = sb.toString();
				// The substring drops the trailing "、" separator; sb holds at least one chapter
				// plus separator here, so its length is at least one.
				new AlertDialog.Builder(this).setTitle("提示").setMessage("移动版课程" + note.substring(0, note.length() - 1) + "正在制作中，请耐心等待").setPositiveButton("确定", null)
						.show();
			}

			// The toast and adapter refresh happen only when at least one ware was queued.
			if (!cws.isEmpty()) {
				Toast.makeText(this, "已添加到下载列表中", Toast.LENGTH_LONG).show();
				mMyCourseDownloadAdapter.notifyDataSetChanged();
				mMyDownloadCourseSectionAdapter.notifyDataSetChanged();
			}

		} else {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("网络异常，请稍候重试").setPositiveButton("确定", null).show();
		}
	}

	/**
	 * Posts the device UUID and user uid to the server. When check_result.code is 1, a non-null cw
	 * goes to downloads and otherwise a non-null sections goes to downAll; any other code shows
	 * the server's message. A missing check_result does nothing, and a JSON error or either
	 * onError variant shows a generic failure toast.
	 */
	private void checkMachineSign(final CourseWare cw, final ArrayList<Section> sections) {

		RequestParams params = new RequestParams();
		params.put("machineSign", UUIDUtil.getDeviceUUID(this));
		params.put("userId", String.valueOf(GlobalModel.getInstance().getUser().getUid()));
		NetWork.getInstance().checkMachineSign(params, new CallBackListener() {
			@Override
			public void onComplete(Object object, String methodName) {

				try {
					// This reply arrives as a JSON string, unlike the activity's own onComplete,
					// which receives a JSONObject.
					JSONObject jsonObject = new JSONObject((String) object);

					JSONObject check_result = jsonObject.optJSONObject("check_result");

					if (check_result != null) {
						String message = check_result.optString("message");
						// optInt yields 0 when "code" is missing, so that reply takes the failure
						// branch.
						int code = check_result.optInt("code");

						if (code == 1) {
							if (cw != null) {
								downloads(cw);
							} else if (sections != null) {
								downAll(sections);
							}
							// Redraws both download adapters so newly queued wares show their
							// state.
							mMyCourseDownloadAdapter.notifyDataSetChanged();
							mMyDownloadCourseSectionAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MyCourceDetailActivity.this, message,  Toast.LENGTH_LONG).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					
					Toast.makeText(MyCourceDetailActivity.this, "此课件暂时无法下载,请稍后再试", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Object object) {
				Toast.makeText(MyCourceDetailActivity.this, "此课件暂时无法下载,请稍后再试", Toast.LENGTH_LONG).show();
				
			}

			@Override
			public void onError(Object object, String methodName) {
				
				Toast.makeText(MyCourceDetailActivity.this, "此课件暂时无法下载,请稍后再试", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Returns true when every section name is empty, and also for an empty list, since the loop
	 * then never runs.
	 */
	private boolean allNamesEmpty(List<Section> sections) {
		for (Section s : sections) {
			if (!StringUtils.isEmpty(s.getName())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * ExamService decides whether all wares are downloaded; if so the button is greyed and
	 * disabled, otherwise it gets the active background and is enabled.
	 */
	private void allDownloadState(List<Section> sections) {

		boolean allDownload = ExamService.isAllDownload(this, sections);

		if (allDownload) {
			mBtnAllDownload.setBackgroundResource(R.drawable.gray);
			mBtnAllDownload.setEnabled(false);
		} else {
			mBtnAllDownload.setBackgroundResource(R.drawable.btn_default_selected);
			mBtnAllDownload.setEnabled(true);
		}
	}

	/**
	 * 类方法：refresListView 功能：刷新ListView 参数：@param course
	 * 
	 */
	private void refresListView(Course course) {

		// A null course shows the no-data view and returns before the pager is touched.
		if (course == null) {
			noData(true);
			return;
		} else {
			noData(false);
		}
		// 点击课程跳转到播放的fragment
		mViewPager.setCurrentItem(0);
		// flag stays true only if every section name is empty, which selects the flat views.
		boolean flag = true;// 是否不按章节分开
		
		// A course is shown only when it has sections, a progress text, neither excluded name and
		// an isFree value other than 1; otherwise a dialog explains and finishes the activity on
		// confirm.
		if (!CollectionUtils.isEmpty(course.getSection()) && !StringUtils.isEmpty(course.getProgress()) && !course.getName().contains("东奥机考模拟系统") && !course.getName().contains("视听体验专区课程")&& course.getIsFree() != 1) {
			List<Section> sections = course.getSection();
			
			allDownloadState(sections);

			if (sections != null) {
				for (Section s : sections) {
					if (!StringUtils.isEmpty(s.getName())) {
						flag = false;
						break;
					}
				}
				// The update date is parsed with the first pattern and reformatted with the
				// second; if parsing fails date_s stays empty and the chapter line shows only the
				// progress text.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
				Date date;
				String date_s = "";
				try {
					date = sdf.parse(course.getUpdateDate());
					date_s = sdf2.format(date).trim();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				mTvTitle.setText(course.getName());
				mTvChapter.setText(course.getProgress() + date_s);
				// Cleared before adding so that repeated calls, such as from onResume, still leave
				// exactly two pages.
				mPagerViews.clear();

				if (flag) {
					mPagerViews.add(cwView);
				} else {
					mPagerViews.add(cwSectionView);
				}
				if (flag) {
					mPagerViews.add(cwDownloadView);
				} else {
					mPagerViews.add(cwDownloadSectionView);
				}

				// The grouped adapters both get all sections with every group expanded; the flat
				// adapters get only the first section's wares.
				if (!flag) {
					mMyCourseSectionAdapter.setSections(sections);
					for (int i = 0; i < mMyCourseSectionAdapter.getGroupCount(); i++) {
						mListSeiconCw.expandGroup(i);
					}

					mMyDownloadCourseSectionAdapter.setSections(sections);
					for (int i = 0; i < mMyDownloadCourseSectionAdapter.getGroupCount(); i++) {
						mListSeiconDownloadCw.expandGroup(i);
					}

				} else {
					mMyCourseAdapter.setCws(sections.get(0).getCourseWare());
					mMyCourseDownloadAdapter.setCws(sections.get(0).getCourseWare());
				}
				// PagerAdapter's default getItemPosition reports unchanged positions, so the
				// adapter is set again to make the pager rebuild with the newly chosen page views.
				mViewPager.setAdapter(mPagerAdapter);
				mPagerAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(0);
				// Runs after the lists are filled so the continue label matches the course just
				// shown.
				setLastStudyView(course);

			}
		} else {

			String msg;

			// The simulated-exam name gets its own message; every other rejected course gets the
			// not-ready message.
			if (course.getName().contains("东奥机考模拟系统")) {
				msg = "模拟机考暂不提供移动客户端版，请返回PC端进行练习";
			} else {
				msg = "移动版课程正在制作中，请耐心等待";
			}
			new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setPositiveButton("确定", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					finish();
				}
			}).show();

		}

	}

	/**
	 * Reads the last studied ware ("cwId") and position ("listenedmins") for the course. An empty
	 * or null map sets both labels to the not-studied text. Otherwise the flat layout searches the
	 * first section and sets the flat label, while the grouped layout searches all sections and
	 * also records the section index. A later match overwrites an earlier one, and with no match
	 * the labels and indices keep their previous values.
	 */
	private void setLastStudyView(Course course) {
		Map<String, Integer> map = mStudyLogDao.getLastStudyCwId(course);
		if (map == null || map.size() == 0) {
			mTVCoutine.setText("您还未学习过");
			mTVSectionCoutine.setText("您还未学习过");
		} else {
			int cwId = map.get("cwId");
			lastPos = map.get("listenedmins");
			List<Section> sections = course.getSection();
			if (allNamesEmpty(sections)) {
				List<CourseWare> cws = sections.get(0).getCourseWare();
				for (int i = 0; i < cws.size(); i++) {
					CourseWare courseWare = cws.get(i);
					if (courseWare.getUid() == cwId) {
						lastIndex = i;
						mTVCoutine.setText("上次学习到" + courseWare.getChapter() + "  " + io.vov.vitamio.utils.StringUtils.generateTime(lastPos));
					}

				}
			} else {
				for (int j = 0; j < sections.size(); j++) {

					Section section = sections.get(j);
					List<CourseWare> cws = section.getCourseWare();
					for (int i = 0; i < cws.size(); i++) {
						CourseWare courseWare = cws.get(i);
						if (courseWare.getUid() == cwId) {
							lastIndex = i;
							lastSectionIndex = j;
							mTVSectionCoutine.setText("上次学习到" + courseWare.getChapter() + "  " + io.vov.vitamio.utils.StringUtils.generateTime(lastPos));
						}

					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!comeFromUpdateCourse) {
			refresListView(mcCourse);
		} else if (mcCourse != null) {
			setLastStudyView(mcCourse);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		TranslateAnimation anim = null;
		int width = mBottomBar.getWidth();
		if (index == 0) {
			mTvPlay.setTextColor(getResources().getColor(R.color.allenex_red));
			mTvDownload.setTextColor(getResources().getColor(android.R.color.black));
			anim = new TranslateAnimation(width, 0, 0, 0);
		} else {
			anim = new TranslateAnimation(0, width, 0, 0);
			mTvDownload.setTextColor(getResources().getColor(R.color.allenex_red));
			mTvPlay.setTextColor(getResources().getColor(android.R.color.black));
			// 更新课程不支持下载
			if (comeFromUpdateCourse) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.notify)).setMessage(R.string.cannot_support_download).setCancelable(false)
						.setPositiveButton(getString(R.string.ok), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mViewPager.setCurrentItem(0);
							}
						}).show();
			}

		}
		// setFillAfter keeps the bar at the animation's end position instead of snapping back.
		anim.setFillAfter(true);
		anim.setDuration(300);
		mBottomBar.startAnimation(anim);
		if (index == 0) {
			mBtnAllDownload.setVisibility(View.GONE);
		} else {
			mBtnAllDownload.setVisibility(View.VISIBLE);
		}

		// downloadFlag 0 marks a course whose wares may not be downloaded; confirming returns to
		// the play page.
		if (mcCourse.getDownloadFlag() == 0 && index == 1) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("尊敬的学员，考前五天提示班课程不提供下载，请您在线观看。").setCancelable(false).setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mViewPager.setCurrentItem(0);
				}
			}).show();
		}

	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		ArrayList<Section> sections;
		if (parent == mListSeiconCw) {
			if (mcCourse.getProgress().contains("关闭")) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("很抱歉，本课程已关闭").setPositiveButton("确定", null).show();
				// Both labels are reset to the not-studied text, which also makes the continue tap
				// do nothing.
				mTVCoutine.setText("您还未学习过");
				mTVSectionCoutine.setText("您还未学习过");

			} else {

				sections = (ArrayList<Section>) mcCourse.getSection();

				playVideo(sections, groupPosition, childPosition, -1);

			}
		} else if (parent == mListSeiconDownloadCw) {
			TextView tv = (TextView) v.findViewById(R.id.tv_chapter);
			ColorStateList csl = tv.getTextColors();
			int color = csl.getDefaultColor();

			if (color != getResources().getColor(R.color.areaschildren)) {
				if (mcCourse.getProgress().contains("关闭")) {
					new AlertDialog.Builder(this).setTitle("提示").setMessage("很抱歉，本课程已关闭").setPositiveButton("确定", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
					mTVCoutine.setText("您还未学习过");
					mTVSectionCoutine.setText("您还未学习过");

				} else {
					sections = (ArrayList<Section>) mcCourse.getSection();
					CourseWare cw = sections.get(groupPosition).getCourseWare().get(childPosition);
					checkMachineSign(cw, null);

				}

			}

		}

		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		ArrayList<Section> sections = (ArrayList<Section>) mcCourse.getSection();
		if (mcCourse.getProgress().contains("关闭")) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("很抱歉，本课程已关闭").setPositiveButton("确定", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			mTVCoutine.setText("您还未学习过");
			mTVSectionCoutine.setText("您还未学习过");

		} else if (adapter == mListCw) {
			MobclickAgent.onEvent(MyCourceDetailActivity.this, "myCourse_play");
			playVideo(sections, 0, position, -1);
		
		} else if (adapter == mListCwDownload) {
			MobclickAgent.onEvent(MyCourceDetailActivity.this, "myCourse_one_download");
			TextView tv = (TextView) view.findViewById(R.id.tv_chapter);
			ColorStateList csl = tv.getTextColors();
			int color = csl.getDefaultColor();
			if (color != getResources().getColor(R.color.areaschildren)) {
				CourseWare cw = sections.get(0).getCourseWare().get(position);
				checkMachineSign(cw, null);
				// Runs right away, before the asynchronous device check has returned, so the
				// button state reflects wares queued before this tap.
				allDownloadState(sections);
			}
		}
	}

	/**
	 * Needs a network; builds the player intent with the whole section list, the two indices and
	 * interModule 0. A ware with an empty URL gets the not-ready notice instead. When is3GNotify
	 * holds, the confirm-labelled negative button starts the player; otherwise it starts at once
	 * with request code 0.
	 */
	private void playVideo(ArrayList<Section> sections, int sectionIndex, int cwIndex, long jumpTime) {

		if (!NetWorkUtil.isNetworkConnected(this)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请您连接网络").setPositiveButton("确定", null).show();
		} else {
			final Intent intent = new Intent(this, PlayVideoActivity.class);
			intent.putParcelableArrayListExtra("sections", sections);
			intent.putExtra("sectionIndex", sectionIndex);
			intent.putExtra("cwIndex", cwIndex);
			intent.putExtra("interModule", 0);
			// -1 means start from the beginning; list taps pass -1, while the continue label
			// passes lastPos.
			if (jumpTime != -1) {
				intent.putExtra("jumpTime", jumpTime);
			}
			Section s = sections.get(sectionIndex);
			CourseWare cw = s.getCourseWare().get(cwIndex);
			if (StringUtils.isEmpty(cw.getUrl())) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("移动版课程正在制作中，请耐心等待").setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			} else {
				if (NetWorkUtil.is3GNotify(this)) {
					new AlertDialog.Builder(this).setTitle("提示").setMessage("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续听课").setPositiveButton("取消", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).setNegativeButton("确定", new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivityForResult(intent, 0);
						}
					}).show();
				} else {
					startActivityForResult(intent, 0);
				}
			}
		}
	}

	/**
	 * Queues a single ware after the device check. An empty URL shows the not-ready notice (once,
	 * guarded by mFlag); otherwise free space and network are checked before queueing.
	 */
	private void downloads(final CourseWare cw) {
		if (StringUtils.isEmpty(cw.getUrl())) {
			if (!mFlag) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("移动版课程正在制作中，请耐心等待").setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mFlag = false;
					}
				}).show().setCancelable(false);
				mFlag = true;
			}

		} else {

			long avail = FileUtil.getSizeByPath(FileUtil.getDownloadPath(getApplicationContext())) / (1024 * 1024);

			if (avail < MIN_SPACE) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("内存空间不足，请清理后再试").setPositiveButton("确定", null).show();
				return;
			}
			if (NetWorkUtil.isNetworkConnected(this)) {
				final SharedPreferences sp = getSharedPreferences("3gnotify", 0);
				// The mobile-data prompt appears only when the connection is 2G/3G and the
				// "_3gnotify" setting is on (default true). Otherwise the ware is queued at once.
				if (NetWorkUtil.is3G(this) && sp.getBoolean("_3gnotify", true)) {
					new AlertDialog.Builder(this).setTitle("提示").setMessage("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续下载?")
							.setPositiveButton("取消", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setNegativeButton("确定", new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Toast.makeText(MyCourceDetailActivity.this, "已添加到下载列表中", Toast.LENGTH_LONG).show();
									mDownLoadService.downLoad(cw);
								}
							}).show();
				} else {
					Toast.makeText(this, "已添加到下载列表中", Toast.LENGTH_LONG).show();
					mDownLoadService.downLoad(cw);
				}
			} else {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("请您连接网络").setPositiveButton("确定", null).show();
			}

		}

	}

	/**
	 * Serves mPagerViews to the pager. instantiateItem adds the stored view and returns that same
	 * view as the page key, which is why isViewFromObject compares by identity.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) mPagerViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// Returns 0 while the list is null.
			return mPagerViews == null ? 0 : mPagerViews.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView((View) mPagerViews.get(arg1));
			return mPagerViews.get(arg1);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	};

	/**
	 * 类字段：btnClickListener 功能：按钮点击事件监听器
	 */
	private final View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnNavBack:
				finish();
				break;
			case R.id.btnPlay:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.btnDownload:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.btn_alldownload:

				MobclickAgent.onEvent(MyCourceDetailActivity.this, "myCourse_play");

				download();

				break;
			case R.id.tvContine:

				if (mTVCoutine.getText().equals("您还未学习过") && mTVSectionCoutine.getText().equals("您还未学习过")) {

				} else {
					ArrayList<Section> sections = (ArrayList<Section>) mcCourse.getSection();
					playVideo(sections, lastSectionIndex, lastIndex, lastPos);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initContrl() {

	}

	/**
	 * Network results arrive off the main thread, so the parsed course is handed to the handler
	 * instead of updating views here. A JSONException is logged and handled as NET_ERROR.
	 */
	@Override
	public void onComplete(Object object, String methodName) {
		try {
			JSONObject jsonObject = (JSONObject) object;
			int result = jsonObject.getInt("result");
			// result 1 is success; a null course or any other result shows a toast and sends
			// NET_ERROR so the progress dialog closes.
			if (result == 1) {
				if (CommonUtils.logEnabled()) {
					CommonUtils.log_i(tag, object.toString());
				}
				// ExamService builds the Course from the reply together with the UpdateCourse
				// passed in from the intent.
				Course course = ExamService.getCourse(jsonObject,updateCourse);
				if (course != null) {
					Message message = new Message();
					message.what = INIT;
					message.obj = course;
					hander.sendMessage(message);
				}else {
					CommonUtils.showToast(this, "沒有最新課程");
					hander.sendEmptyMessage(NET_ERROR);
				}
			} else {
				CommonUtils.showToast(this, "沒有最新課程");
				hander.sendEmptyMessage(NET_ERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hander.sendEmptyMessage(NET_ERROR);
		}

	}

	@Override
	public void onError(Object object, String methodName) {
		super.onError(object, methodName);
		if (NetWork.ALLCOURSEWAREBYCOURSEID.equals(methodName)) {

			hander.sendEmptyMessage(NET_ERROR);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Toggles the no-data placeholder against the bottom bar; INVISIBLE keeps the bar's layout
	 * space.
	 */
	private void noData(boolean flag) {
		if (flag) {
			mMessage_nodata.setVisibility(View.VISIBLE);
			mBottomBar.setVisibility(View.INVISIBLE);
		} else {
			mMessage_nodata.setVisibility(View.INVISIBLE);
			mBottomBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Holds the activity through a weak reference so queued messages do not keep it alive. INIT
	 * stores the loaded course, rebuilds the lists and closes the progress dialog. NET_ERROR
	 * shows the no-data view and closes the progress dialog.
	 */
	static class ThisActivityHander extends Handler {
		WeakReference<MyCourceDetailActivity> activity;

		public ThisActivityHander(MyCourceDetailActivity ac) {
			activity = new WeakReference<MyCourceDetailActivity>(ac);
		}

		@Override
		public void handleMessage(Message msg) {
			MyCourceDetailActivity ac = activity.get();
			switch (msg.what) {
			case INIT:
				ac.noData(false);
				// mcCourse is set before refresListView because the click handlers and onResume
				// read the field, not the message.
				ac.mcCourse = (Course) msg.obj;
				ac.refresListView(ac.mcCourse);
				ac.progressDialog.dismiss();
				break;
			case NET_ERROR:
				ac.noData(true);
				if (ac.progressDialog != null) {
					ac.progressDialog.dismiss();
				}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Starts the player in module 3 with the ware's lecture, video and caption URLs, plus a new
	 * CourseWare that carries only the ware's URL and name.
	 */
	private void playfromUpdate(ArrayList<Section> sections, int sectionIndex, int cwIndex, long jumpTime) {

		CourseWare ware = sections.get(sectionIndex).getCourseWare().get(cwIndex);
		
		Bundle bundle = new Bundle();
		bundle.putInt("interModule", 3);
		bundle.putString("lectureUrl", ware.getLectureUrl());
		bundle.putString("cwUrl", ware.getVideoUrl());
		bundle.putString("captionUrl", ware.getCaptionUrl());
		CourseWare cw = new CourseWare();
		cw.setUrl(ware.getUrl());
		cw.setName(ware.getName());
		bundle.putParcelable("cw", cw);
		
		CommonUtils.starActivity(this, PlayVideoActivity.class, bundle);

	}

}
