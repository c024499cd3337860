/*
 * Shows one course's courseware on two ViewPager pages, finished downloads and unfinished ones,
 * and lets the user play, download, pause, select and delete items. initData reads a Subject that
 * MyApplication hands over, along with two intent extras. It then picks flat lists when the first
 * section has an empty name, or expandable per-section lists otherwise, and records that choice in
 * flag. All later calls branch on that choice. Delete threads and list adapters post codes to a
 * weak-reference Handler, which updates the selection labels and calls refreshListview.
 * refreshListview re-splits the sections through ExamService and broadcasts "refresh" so the pager
 * rebuilds its pages. initView must run before initContrl and initData, because they use the
 * views, adapters and page list it creates.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.LocalCourseAdapter;
import com.allenex.mainclient.adapter.LocalCourseAdapter4Section;
import com.allenex.mainclient.domain.Course;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.download.DownloadRunable;
import com.allenex.mainclient.download.DownloadTask;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.DownLoadService;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.util.UUIDUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click, page-change, item-click and child-click events are routed to this activity through the
 * setOn...Listener(this) calls. That compiles only because the BaseActivity superclass implements
 * those listener types. mTitle, mTitle_Btn and mTitle_left_Btn are inherited from it.
 */
public class DowmLoadDetailActivity extends BaseActivity {
	private View cwView;
	private View cwDownloadView;
	private View cwSectionView;
	private View cwDownloadSectionView;
	private TextView mLocalcource_Downloading_tv;
	private ImageView mLocalcource_Downloaded_iv;
	private TextView mLocalcource_Downloaded_tv;
	private ImageView mLocalcource_Downloaded_iv2;
	private TextView mLocalcource_Downloaded_tv2;
	private ImageView mLocalcource_Downloading_iv2;
	private TextView mLocalcource_Downloading_tv2;
	private ImageView mLocalcource_Downloading_iv;
	/**
	 * Holds the two pages the pager shows. Index 0 is the finished page and index 1 the unfinished
	 * page. The list is cleared and refilled with either the flat views or the section views on
	 * every initData and refreshListview.
	 */
	private ArrayList<View> mPagerViews;
	private DownLoadPagerAdapter mPagerAdapter;
	private DownLoadService mDownLoadService;
	private TextView mTvcource_all;// 全部课程的说明
	private Button mLocalCource_Cancel;
	private Button mLocalCource_Delete;
	private Button mLocalCource_Select_All;
	private Button mLocalcource_Edit;
	private ViewPager mViewPager;
	private LayoutInflater mInflater;

	private ListView mListCw;
	private ListView mListCwDownload;
	/**
	 * Flat-mode adapter for finished courseware. Its list is
	 * mFinishSections.get(0).getCourseWare(), so a list position is also an index into that first
	 * section.
	 */
	private LocalCourseAdapter mLocalCourseAdapter;
	/**
	 * Flat-mode adapter for unfinished courseware. It is also handed to GlobalModel in initView.
	 */
	private LocalCourseAdapter mLocalCourceDownloadAdapter;

	private ExpandableListView mListSeiconCw;
	private ExpandableListView mListSeiconDownloadCw;
	/**
	 * Section-mode adapters. Their getSections() returns the finished or unfinished section lists
	 * set in initData and refreshListview.
	 */
	private LocalCourseAdapter4Section mLocalCourseSectionAdapter;
	private LocalCourseAdapter4Section mLocalDownloadCourseSectionAdapter;

	/**
	 * Handler message codes. DELETE_NUM and DOWNLOADED share the value 0, so a message with what 0
	 * always runs the checked-count case.
	 */
	protected static final int DELETE_COURCE = 4;
	protected static final int DELETE_COURCE_SECTION = 5;
	protected static final int DELETE_NUM = 0;
	protected static final int EDIT_CACEL = 7;
	protected static final int SELECTED_CANCEL = 8;


	/**
	 * These two values are used both as pager page indexes (0 finished, 1 unfinished) and as
	 * handler message codes.
	 */
	private static final int DOWNLOADED = 0;
	private static final int DOWNLOADING = 1;
	protected static final int NET_BREAK_UPDATE = 6;
	private static final int UPDATE_BUTTON_DOWNLOAD = 3;

	/**
	 * Recomputed from sections by ExamService on every load and refresh. The finished list backs
	 * the page-0 adapters and playback indexes; the unfinished list backs the page-1 adapters and
	 * the pause and download checks.
	 */
	private ArrayList<Section> mFinishSections;
	private ArrayList<Section> mUnfinishSections;
	// 浮动菜单
	private PopupWindow pop;
	private View layout;
	private Button mDownAllBt;
	private Button mStopAllBt;
	private Button mCancelAllBt;
	/**
	 * True when the course's first section has an empty name, meaning the course has courseware
	 * only and the flat ListView pages are used. False selects the ExpandableListView pages.
	 * Nearly every branch that picks an adapter reads it.
	 */
	private boolean flag;
	/**
	 * Log tag passed to CommonUtils.log.
	 */
	private String tag = "DowmLoadDetailActivity";
	private Subject mSubject;
	private Course mcCourse;
	/**
	 * All sections of the opened course, taken from mcCourse. ExamService splits these into
	 * mFinishSections and mUnfinishSections.
	 */
	private ArrayList<Section> sections;
	private TextView mLocalcource_tv_title;
	private TextView mLocalcource_loading_bt2;
	private TextView mLocalCource_loaded_bt2;
	/**
	 * Both come from intent extras. position indexes mSubject.getCourse(); groupPosition indexes
	 * the flattened subjects list in updateDownloadNum.
	 */
	private int position;
	private int groupPosition;
	private GlobalModel gm;
	private User user;
	/**
	 * Both delete threads append each courseware they delete here. They run off the main thread
	 * and share this one list.
	 */
	private List<CourseWare> tempWares=new ArrayList<>();
	private List<Subject> subjects;
	private RelativeLayout mLocalCource_loaded_bt;
	private RelativeLayout mLocalcource_loading_bt;
	private DownloadRunable mDownloadRunable;
	/**
	 * Request parameters built by checkMachineSign.
	 */
	private RequestParams params;

	/**
	 * Single handler shared by this activity, the four list adapters (passed in their
	 * constructors) and the delete threads. Background work posts its results here so the views
	 * are updated on the main thread.
	 */
	private ThisActivityHander handler=new ThisActivityHander(this);

	/**
	 * Holds the activity only through a WeakReference, so queued messages do not keep a finished
	 * activity reachable. Each case reads the activity's fields directly.
	 */
	static class ThisActivityHander extends Handler{
		WeakReference<DowmLoadDetailActivity> activity;
		public ThisActivityHander(DowmLoadDetailActivity dowmLoadDetailActivity) {
			activity=new WeakReference<DowmLoadDetailActivity>(dowmLoadDetailActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			DowmLoadDetailActivity theActivity = activity.get();
			switch (msg.what) {
			// Posted by DeleteThread4Section once the checked wares are deleted. It notifies the
			// current page's section adapter, then refreshListview reloads both pages from storage
			// and restoreEditButton leaves edit mode. It closes the progress dialog that
			// deleteExpandCource opened.
			case DELETE_COURCE_SECTION:
				switch (theActivity.mViewPager.getCurrentItem()) {
				case 0:
					theActivity.mLocalCourseSectionAdapter.notifyDataSetChanged();
					break;
				case 1:
					theActivity.mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
				theActivity.refreshListview();
				theActivity.restoreEditButton();
				CommonUtils.closeProgressDialog();
				break;

			// Posted by DeleteThread in flat mode. Same sequence as the section case;
			// refreshListview then reloads both pages regardless of which adapter was notified
			// here.
			case DELETE_COURCE:
				switch (theActivity.mViewPager.getCurrentItem()) {
				case 0:
					theActivity.mLocalCourseAdapter.notifyDataSetChanged();
					break;
				case 1:
					theActivity.mLocalCourseSectionAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				theActivity.refreshListview();
				theActivity.restoreEditButton();
				theActivity.mListCw.invalidateViews();
				CommonUtils.closeProgressDialog();
				break;

			// Recounts checked wares on the current page to relabel the delete button and the
			// select-all toggle. Each inner break exits the page switch early when nothing is
			// checked.
			case DOWNLOADED:
				switch (theActivity.mViewPager.getCurrentItem()) {
				case 0:
					int size = 0;
					if(theActivity.flag){
						List<CourseWare> cws = theActivity.mLocalCourseAdapter.getCws();
						for (CourseWare mWare : cws) {
							if(mWare.isChecked){
								size++;
							}
						}
						if(size==0){
							theActivity.mLocalCource_Delete.setText("删除（0）");
							theActivity.mLocalCource_Select_All.setText("全选");
							break;
						}

						// %1$S prints the count as an upper-cased string, which leaves the digits
						// unchanged. For example, 2 of 3 wares checked gives "删除（2）" and "全选"; 3
						// of 3 gives "取消全选".
						theActivity.mLocalCource_Delete.setText(String.format("删除（%1$S）", size));
						if(size!=cws.size()){
							theActivity.mLocalCource_Select_All.setText("全选");
						}else{
							theActivity.mLocalCource_Select_All.setText("取消全选");
						}
						break;
					}
					// Section mode counts checked wares (size) and all wares (downsize) across
					// every section. For example, sections of 2 and 3 wares with all 5 checked
					// give "删除（5）" and "取消全选".
					List<Section> sections = theActivity.mLocalCourseSectionAdapter.getSections();
					int downsize=0;
					for (Section section : sections) {
						ArrayList<CourseWare> courseWares = section.getCourseWare();
						for (CourseWare mWare : courseWares) {
							if(mWare.isChecked){
								size++;
							}
							downsize++;
						}
					}
					if(size==0){
						theActivity.mLocalCource_Delete.setText("删除（0）");
						theActivity.mLocalCource_Select_All.setText("全选");
						break;
					}
					theActivity.mLocalCource_Delete.setText(String.format("删除（%1$S）", size));
					if(size!=downsize){
						theActivity.mLocalCource_Select_All.setText("全选");
					}else{
						theActivity.mLocalCource_Select_All.setText("取消全选");
					}
					break;

				case 1:
					// Same counting as page 0, but over the unfinished page's adapters.
					int number = 0;
					if(theActivity.flag){
						List<CourseWare> cws = theActivity.mLocalCourceDownloadAdapter.getCws();
						for (CourseWare mWare : cws) {
							if(mWare.isChecked){
								number++;
							}
						}
						if(number==0){
							theActivity.mLocalCource_Delete.setText("删除（0）");
							theActivity.mLocalCource_Select_All.setText("全选");
							break;
						}

						theActivity.mLocalCource_Delete.setText(String.format("删除（%1$S）", number));
						if(number!=cws.size()){
							theActivity.mLocalCource_Select_All.setText("全选");
						}else{
							theActivity.mLocalCource_Select_All.setText("取消全选");
						}
						break;
					}
					List<Section> Sections = theActivity.mLocalDownloadCourseSectionAdapter.getSections();
					int downNumbers=0;
					for (Section section : Sections) {
						ArrayList<CourseWare> courseWares = section.getCourseWare();
						for (CourseWare mWare : courseWares) {
							if(mWare.isChecked){
								number++;
							}
							downNumbers++;
						}
					}
					if(number==0){
						theActivity.mLocalCource_Delete.setText("删除（0）");
						theActivity.mLocalCource_Select_All.setText("全选");
						break;
					}
					theActivity.mLocalCource_Delete.setText(String.format("删除（%1$S）", number));
					if(number!=downNumbers){
						theActivity.mLocalCource_Select_All.setText("全选");
					}else{
						theActivity.mLocalCource_Select_All.setText("取消全选");
					}

					break;
				default:
					break;
				}
				break;
			// Redraws all four adapters and then chains UPDATE_BUTTON_DOWNLOAD. The flat download
			// adapter is invalidated rather than just notified.
			case NET_BREAK_UPDATE:
				theActivity.mLocalCourseAdapter.notifyDataSetChanged();
				theActivity.mLocalCourceDownloadAdapter.notifyDataSetInvalidated();
				theActivity.mLocalCourseSectionAdapter.notifyDataSetChanged();
				theActivity.mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
				sendEmptyMessage(UPDATE_BUTTON_DOWNLOAD);
				break;
			// Sent by the cancel button after hideCheckBox. It clears isChecked on every ware of
			// the current page's live adapter, so a later edit session starts with nothing
			// selected. It returns early, without resetting the label, when the flat download list
			// is null.
			case EDIT_CACEL:
				switch (theActivity.mViewPager.getCurrentItem()) {
				case 0:
					if(theActivity.flag){
						List<CourseWare> cws = theActivity.mLocalCourseAdapter.getCws();
						for (CourseWare courseWare : cws) {
							courseWare.isChecked = false;
						}
						theActivity.mLocalCourseAdapter.notifyDataSetChanged();
					}else{
						List<Section> sections = theActivity.mLocalCourseSectionAdapter.getSections();
						for (Section section : sections) {
							ArrayList<CourseWare> cws = section.getCourseWare();
							for (CourseWare courseWare : cws) {
								courseWare.isChecked = false;
							}
						}
						theActivity.mLocalCourseSectionAdapter.notifyDataSetChanged();
					}
					break;
				case 1:
					if(theActivity.flag){
						List<CourseWare> downloadedCws = theActivity.mLocalCourceDownloadAdapter.getCws();
						if(downloadedCws!=null){
							for (CourseWare courseWare : downloadedCws) {
								courseWare.isChecked = false;
							}
							theActivity.mLocalCourceDownloadAdapter.notifyDataSetChanged();
						}else{
							return;
						}
					}else{
						List<Section> downSections = theActivity.mLocalDownloadCourseSectionAdapter.getSections();
						for (Section section : downSections) {
							ArrayList<CourseWare> cws = section.getCourseWare();
							for (CourseWare courseWare : cws) {
								courseWare.isChecked = false;
							}
						}
						theActivity.mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				theActivity.mLocalCource_Select_All.setText("全选");
				break;
			// Sent by the select-all button. If every ware is already checked it unchecks all;
			// otherwise it checks all. For example, 2 of 3 checked becomes 3 of 3 with the label
			// "取消全选". An empty page counts as all checked (0 equals 0) and takes the uncheck
			// branch. Only page 0 records the analytics event.
			case SELECTED_CANCEL:
				switch (theActivity.mViewPager.getCurrentItem()) {
				case 0:
					if(theActivity.flag){
						int size2=0;
						List<CourseWare> cws = theActivity.mLocalCourseAdapter.getCws();
						for (CourseWare courseWare : cws) {
							if(courseWare.isChecked){
								size2++;
							}
						}
						if(size2==cws.size()){
							for (CourseWare courseWare : cws) {
								courseWare.isChecked = false;
							}
							theActivity.mLocalCourseAdapter.notifyDataSetChanged();
							theActivity.mLocalCource_Select_All.setText("全选");
						}else{
							for (CourseWare courseWare : cws) {
								courseWare.isChecked = true;
							}
							theActivity.mLocalCourseAdapter.notifyDataSetChanged();
							theActivity.mLocalCource_Select_All.setText("取消全选");
							MobclickAgent.onEvent(theActivity, "local_selectAll");
						}
					}else{
						int size3=0;int downSize=0;
						List<Section> sections = theActivity.mLocalCourseSectionAdapter.getSections();
						for (int i = 0; i < sections.size(); i++) {
							ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
							for (int j = 0; j < courseWares.size(); j++) {
								CourseWare courseWare = courseWares.get(j);
								if(courseWare.isChecked){
									size3++;
								}
								downSize++;
							}
						}

						if(size3==downSize){
							for (int i = 0; i < sections.size(); i++) {
								ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
								for (int j = 0; j < courseWares.size(); j++) {
									CourseWare courseWare = courseWares.get(j);
									courseWare.isChecked = false;
								}
							}
							theActivity.mLocalCourseSectionAdapter.notifyDataSetChanged();
							theActivity.mLocalCource_Select_All.setText("全选");
						}else{
							for (int i = 0; i < sections.size(); i++) {
								ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
								for (int j = 0; j < courseWares.size(); j++) {
									CourseWare courseWare = courseWares.get(j);
									courseWare.isChecked = true;
								}
							}
							theActivity.mLocalCourseSectionAdapter.notifyDataSetChanged();
							theActivity.mLocalCource_Select_All.setText("取消全选");
							MobclickAgent.onEvent(theActivity, "local_selectAll");
						}
					}
					break;
				case 1:
					if(theActivity.flag){
						int size4 = 0;
						List<CourseWare> cws = theActivity.mLocalCourceDownloadAdapter.getCws();
						for (CourseWare courseWare : cws) {
							if(courseWare.isChecked){
								size4++;
							}
						}
						if(size4==cws.size()){
							for (CourseWare courseWare : cws) {
								courseWare.isChecked = false;
							}
							theActivity.mLocalCourceDownloadAdapter.notifyDataSetChanged();
							theActivity.mLocalCource_Select_All.setText("全选");
						}else{
							for (CourseWare courseWare : cws) {
								courseWare.isChecked = true;
							}
							theActivity.mLocalCourceDownloadAdapter.notifyDataSetChanged();
							theActivity.mLocalCource_Select_All.setText("取消全选");
						}
					}else{
						int size5 = 0;int downSize = 0;
						List<Section> sections = theActivity.mLocalDownloadCourseSectionAdapter.getSections();
						for (int i = 0; i < sections.size(); i++) {
							ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
							for (int j = 0; j < courseWares.size(); j++) {
								CourseWare courseWare = courseWares.get(j);
								if(courseWare.isChecked){
									size5++;
								}
								downSize++;
							}
						}

						if(size5==downSize){
							for (int i = 0; i < sections.size(); i++) {
								ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
								for (int j = 0; j < courseWares.size(); j++) {
									CourseWare courseWare = courseWares.get(j);
									courseWare.isChecked = false;
								}
							}
							theActivity.mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
							theActivity.mLocalCource_Select_All.setText("全选");
						}else{
							for (int i = 0; i < sections.size(); i++) {
								ArrayList<CourseWare> courseWares = sections.get(i).getCourseWare();
								for (int j = 0; j < courseWares.size(); j++) {
									CourseWare courseWare = courseWares.get(j);
									courseWare.isChecked = true;
								}
							}
							theActivity.mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
							theActivity.mLocalCource_Select_All.setText("取消全选");
						}
					}
					break;
				default:
					break;
				}
				break;
			// Asks ExamService for the download tasks of the unfinished sections and only logs
			// their count. It does nothing when there are no unfinished sections.
			case UPDATE_BUTTON_DOWNLOAD:
				if(theActivity.mUnfinishSections!=null &&!theActivity.mUnfinishSections.isEmpty()){
					List<DownloadTask> downLoadTasks = ExamService.getCourceDownLoadTasks(theActivity.mUnfinishSections);
					if(CommonUtils.logEnabled()){
						CommonUtils.log(theActivity.tag, "-------------------"+downLoadTasks.size()+"");
					}
				}
				break;
			}
		}
	}


	/**
	 * Returns true only when the runnable's current task is in state 0 and at least one unfinished
	 * ware is in the runnable's task queue. The non-short-circuit & means that once the current
	 * task fails the check, every iteration yields false and the loops run to the end.
	 */
	private boolean isDownloading() {
		boolean result=false;
		boolean currenttaskIsDownlaoding=false;
		if(mUnfinishSections!=null){
			DownloadTask task = gm.getDownloadRunable().getTask();
			if(task!=null && task.getDownloadState()==0){
				currenttaskIsDownlaoding=true;
			}
			for (Section section : mUnfinishSections) {
				ArrayList<CourseWare> wares = section.getCourseWare();
				for (CourseWare cw : wares) {
					result  = currenttaskIsDownlaoding & gm.getDownloadRunable().tasksContainsCw(cw);
					if(result){
						return result;
					}
				}
			}
		}
		return  result;
	}
	
	
	/**
	 * The order is required. setmActivity registers this screen first, and initView creates the
	 * views and adapters that initContrl wires. gm must be set before initData, because
	 * updateDownloadNum reads gm.getExams(). mDownloadRunable is read later by downloadButton.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.downlaoddetail_layout);
		// Makes this activity reachable through the GlobalModel singleton.
		GlobalModel.getInstance().setmActivity(DowmLoadDetailActivity.this);
		initView();
		initContrl();
		gm = GlobalModel.getInstance();
		mDownloadRunable = gm.getDownloadRunable();
		initData();
	}

	/**
	 * When initData found no Subject to hand over, this shows a dialog whose only button closes
	 * the screen. downloadButton still runs first.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		downloadButton();
		MobclickAgent.onResume(this);
		if (mSubject == null) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("课件数据有误,无法打开")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Hides the title action button when ExamService reports nothing to download for this course.
	 * When the device is online it posts code 3 (UPDATE_BUTTON_DOWNLOAD) and logs the runnable's
	 * queue size.
	 */
	private void downloadButton() {
		if(ExamService.isDownloadEmpty(this, mcCourse)){
			mTitle_Btn.setVisibility(View.INVISIBLE);
		}else{
			mTitle_Btn.setVisibility(View.VISIBLE);
		}
		if(NetWorkUtil.isNetworkConnected(this)){

			LinkedBlockingQueue<DownloadTask> mTasks = mDownloadRunable.getTasks();
			// 3 is UPDATE_BUTTON_DOWNLOAD.
			handler.sendEmptyMessage(3);
			CommonUtils.log(tag, new StringBuilder().append(mTasks.size()).toString());
		}
	}

	/**
	 * Does nothing when the application holds no Subject; onResume then closes the screen.
	 * Otherwise it loads the course at the "position" extra, sets the titles and counts, splits
	 * the sections, fills the pages and adapters for the chosen mode, and opens on the finished
	 * page.
	 */
	private void initData() {
		MyApplication myApplication = ((MyApplication) getApplication());
		mSubject = myApplication.getSubject();
		if (mSubject != null) {
			// The Subject is cleared right after it is read, so each handed-over Subject is used
			// by only one activity instance.
			myApplication.setSubject(null);
			position = getIntent().getExtras().getInt("position");
			groupPosition = getIntent().getExtras().getInt("groupPosition");
			mcCourse = mSubject.getCourse().get(position);
			sections = (ArrayList<Section>) mcCourse.getSection();
			mLocalcource_tv_title.setText(mcCourse.getName());
			updateDownloadNum(mSubject);
			if(mSubject.getName()!=null && !"".equals(mSubject.getName())){
				// The title is "name（year）" when the subject has a non-empty name, and the fixed
				// "本地课程" otherwise.
				mTitle.setText(mSubject.getName()+"（"+mSubject.getYear()+"）");
			}else{
				mTitle.setText("本地课程");
			}
			mUnfinishSections = ExamService.getUnFinishedSection(this, sections);
			mFinishSections = ExamService.getFinishedSection(this, sections);
			if (sections != null) {// 判断data部分为空
				// Reads the first section, so sections must be non-empty here. Flat mode later
				// also reads element 0 of both split lists, so ExamService must return at least
				// one section for each.
				if (StringUtils.isEmpty(sections.get(0).getName())) {// 只有课件：section.name=“”
					flag = true;
				} else {// 有节有课件
					flag = false;
				}
				// The page views must be in mPagerViews before setAdapter at the end, since
				// getCount and instantiateItem read this list.
				mPagerViews.clear();
				if(flag){
					mPagerViews.add(cwView);
					mPagerViews.add(cwDownloadView);
					showDownloadCw(mFinishSections,mUnfinishSections);
				}else{
					mPagerViews.add(cwSectionView);
					mPagerViews.add(cwDownloadSectionView);
					showDownloadCw4Section(mFinishSections,mUnfinishSections);
				}
				if(!flag){
					mLocalCourseSectionAdapter.setSections(mFinishSections);
					// Groups are expanded after setSections so every section shows its wares
					// without a tap.
					for(int i=0;i<mLocalCourseSectionAdapter.getGroupCount();i++){
						mListSeiconCw.expandGroup(i);
					}

					mLocalDownloadCourseSectionAdapter.setSections(mUnfinishSections);
					for(int i=0;i<mLocalDownloadCourseSectionAdapter.getGroupCount();i++){
						mListSeiconDownloadCw.expandGroup(i);
					}

					getDownloadNum(mUnfinishSections);
					ArrayList<DownloadTask> downloadCws = mLocalCourseAdapter.getDownloadCws();
					downloadCws.size();
				}else{
					//--------------显示已下载的课程-----------------//
					mLocalCourseAdapter.setCws(mFinishSections.get(0).getCourseWare());
					//--------显示没有下载完毕的课程----------------//
					mLocalCourceDownloadAdapter.setCws(mUnfinishSections.get(0).getCourseWare());

					ArrayList<CourseWare> mCourseWares = mUnfinishSections.get(0).getCourseWare();
					ArrayList<DownloadTask> downloadCws = mLocalCourseAdapter.getDownloadCws();
					downloadCws.size();
					mCourseWares.size();
				}
				//#################显示已下载、下载中的每门课的数目################//
				updateCourceDownloadNum(getDownloadNum(mFinishSections),getDownloadNum(mUnfinishSections));
				// setAdapter comes after mPagerViews is filled, so the pager instantiates the
				// right pair of pages.
				mViewPager.setAdapter(mPagerAdapter);
				mPagerAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(DOWNLOADED);
				// Highlights the finished tab and resets edit mode. restoreEditButton then hides
				// Edit if page 0 has no wares.
				handleButtonState(0);
				restoreEditButton();
				GlobalModel.getInstance().getUser();
			}
		}
	}

	/**
	 * Re-runs the split and page setup from initData against the stored sections, which picks up
	 * deletions and finished downloads. The current page index is captured first because
	 * setAdapter resets the pager, and it is restored at the end.
	 */
	public void refreshListview() {
		int currentItem = mViewPager.getCurrentItem();

		mUnfinishSections = ExamService.getUnFinishedSection(this, sections);
		mFinishSections = ExamService.getFinishedSection(this, sections);
		if (sections != null) {// 判断data部分为空
			if (StringUtils.isEmpty(sections.get(0).getName())) {// 只有课件：section.getName()为""
				flag = true;
			} else {// 有节有课件
				flag = false;
			}
			mPagerViews.clear();
			if(flag){
				mPagerViews.add(cwView);
				mPagerViews.add(cwDownloadView);
				showDownloadCw(mFinishSections,mUnfinishSections);
			}else{
				mPagerViews.add(cwSectionView);
				mPagerViews.add(cwDownloadSectionView);
				showDownloadCw4Section(mFinishSections,mUnfinishSections);
			}
			if(!flag){
				mLocalCourseSectionAdapter.setSections(mFinishSections);
				for(int i=0;i<mLocalCourseSectionAdapter.getGroupCount();i++){
					mListSeiconCw.expandGroup(i);
				}
				mLocalDownloadCourseSectionAdapter.setSections(mUnfinishSections);
				for(int i=0;i<mLocalDownloadCourseSectionAdapter.getGroupCount();i++){
					mListSeiconDownloadCw.expandGroup(i);
				}
			}else{
				mLocalCourseAdapter.setCws(mFinishSections.get(0).getCourseWare());
				mLocalCourceDownloadAdapter.setCws(mUnfinishSections.get(0).getCourseWare());
			}
			updateDownloadNum(mSubject);
			updateCourceDownloadNum(getDownloadNum(mFinishSections),getDownloadNum(mUnfinishSections));
			downloadButton();
			mViewPager.setAdapter(mPagerAdapter);

			// The "refresh" broadcast reaches the pager adapter's receiver, which calls
			// notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, that rebuilds
			// the pages from mPagerViews.
			Intent intent=new Intent();
			intent.setAction("refresh");
			sendBroadcast(intent);
			mViewPager.setCurrentItem(currentItem);
		}
	}

	/**
	 * Flat mode: shows each page's empty-state image and text when the first section of that split
	 * has no courseware. Each call also resets the edit buttons, so the unfinished page's result
	 * decides Edit's visibility here until restoreEditButton runs.
	 */
	private void showDownloadCw(ArrayList<Section> finishedSections, ArrayList<Section> unfinishedSections) {
		if(CollectionUtils.isEmpty(finishedSections.get(0).getCourseWare())){
			notify_NoDownloadedCource(mLocalcource_Downloaded_iv, mLocalcource_Downloaded_tv, View.VISIBLE,false);
		}else{
			notify_NoDownloadedCource(mLocalcource_Downloaded_iv, mLocalcource_Downloaded_tv, View.INVISIBLE,false);
		}
		if(CollectionUtils.isEmpty(unfinishedSections.get(0).getCourseWare())){
			notify_NoDownloadedCource(mLocalcource_Downloading_iv, mLocalcource_Downloading_tv, View.VISIBLE,false);
		}else{
			notify_NoDownloadedCource(mLocalcource_Downloading_iv, mLocalcource_Downloading_tv, View.INVISIBLE,false);
		}
	}

	/**
	 * Section mode: tests the mFinishSections field, which both callers also pass as the first
	 * argument. Emptiness here means no sections at all, not sections with no wares.
	 */
	private void showDownloadCw4Section(ArrayList<Section> FinishedSections, ArrayList<Section> unFinishedSectionsSections) {
		if(CollectionUtils.isEmpty(mFinishSections)){
			notify_NoDownloadedCource(mLocalcource_Downloaded_iv2, mLocalcource_Downloaded_tv2, View.VISIBLE,false);
		}else{
			notify_NoDownloadedCource(mLocalcource_Downloaded_iv2, mLocalcource_Downloaded_tv2, View.INVISIBLE,false);
		}
		if(CollectionUtils.isEmpty(unFinishedSectionsSections)){
			notify_NoDownloadedCource(mLocalcource_Downloading_iv2, mLocalcource_Downloading_tv2, View.VISIBLE,false);
		}else{
			notify_NoDownloadedCource(mLocalcource_Downloading_iv2, mLocalcource_Downloading_tv2, View.INVISIBLE,false);
		}
	}

	/**
	 * Inflates the four page views and finds each list through the same R.id.cwsList inside its
	 * own page, so the ids do not clash. Every adapter starts with null data and the shared
	 * handler. The PopupWindow spans the display width, and mPagerViews is created last for
	 * initData to fill.
	 */
	@Override
	@SuppressLint("InflateParams")
	public void initView() {
		mInflater = LayoutInflater.from(this);
		initTitle();
		mDownLoadService = new DownLoadService(this);
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		mTvcource_all = (TextView) findViewById(R.id.cource_all);

		mLocalCource_Delete = (Button) findViewById(R.id.localcource_delete);
		mLocalCource_Cancel = (Button) findViewById(R.id.localcource_cancel);
		mLocalCource_Select_All = (Button) findViewById(R.id.localcource_select_all);
		mLocalcource_Edit = (Button) findViewById(R.id.localcource_edit);

		mViewPager.setOnPageChangeListener(this);

		layout = getLayoutInflater().inflate(R.layout.btn_download_layout, null);
		// The popup holds the download-all, stop-all and cancel buttons and is shown from the
		// title button in onClick.
		pop = new PopupWindow(layout, getWindowManager().getDefaultDisplay().getWidth(), LayoutParams.MATCH_PARENT);

		mDownAllBt = (Button) layout.findViewById(R.id.localcourse_download_alldown);
		mStopAllBt = (Button) layout.findViewById(R.id.localcourse_download_allstop);
		mCancelAllBt = (Button) layout.findViewById(R.id.localcourse_download_allcancel);

		mLocalCource_loaded_bt = (RelativeLayout) findViewById(R.id.localcource_loaded_bt);
		mLocalcource_loading_bt = (RelativeLayout) findViewById(R.id.localcource_loading_bt);
		mLocalCource_loaded_bt2 = (TextView) findViewById(R.id.localcource_loaded_bt2);
		mLocalcource_loading_bt2 = (TextView) findViewById(R.id.localcource_loading_bt2);


		mLocalcource_tv_title = (TextView)findViewById(R.id.localcource_tv_title);



		// Inflated with a null root so the views have no parent yet; the pager adds them in
		// instantiateItem.
		cwView = mInflater.inflate(R.layout.view_localplaycontent, null);
		cwDownloadView = mInflater.inflate(R.layout.view_localdownloadcontent, null);
		cwSectionView=mInflater.inflate(R.layout.view_localplaycontent2,null);
		cwDownloadSectionView=mInflater.inflate(R.layout.view_localdownloadcontent2,null);
		
		//只有课件
		mListCw = (ListView) cwView.findViewById(R.id.cwsList);
		mLocalcource_Downloaded_iv = (ImageView) cwView.findViewById(R.id.localcource_downloaded_iv);
		mLocalcource_Downloaded_tv = (TextView) cwView.findViewById(R.id.localcource_downloaded_tv);
		mListCw.setDividerHeight(0);
		mListCw.setDivider(null);
		mLocalCourseAdapter = new LocalCourseAdapter(DowmLoadDetailActivity.this,null,4,handler);
		mListCw.setAdapter(mLocalCourseAdapter);



		mListCwDownload = (ListView) cwDownloadView.findViewById(R.id.cwsList);
		mLocalcource_Downloading_iv = (ImageView) cwDownloadView.findViewById(R.id.localcource_downloading_iv);
		mLocalcource_Downloading_tv = (TextView) cwDownloadView.findViewById(R.id.localcource_downloading_tv);
		mListCwDownload.setDividerHeight(0);
		mListCwDownload.setDivider(null);
		mLocalCourceDownloadAdapter = new LocalCourseAdapter(DowmLoadDetailActivity.this,null,0,handler);
		// The unfinished-page adapters are also stored in GlobalModel, which makes them reachable
		// from outside this activity.
		GlobalModel.getInstance().setmLocalCourceDownloadAdapter(mLocalCourceDownloadAdapter);
		mListCwDownload.setAdapter(mLocalCourceDownloadAdapter);




		//有节课件（或者讲义）
		mListSeiconCw=(ExpandableListView) cwSectionView.findViewById(R.id.cwsList);
		mLocalcource_Downloaded_iv2 = (ImageView) cwSectionView.findViewById(R.id.localcource_downloaded_iv2);
		mLocalcource_Downloaded_tv2 = (TextView) cwSectionView.findViewById(R.id.localcource_downloaded_tv2);
		
		
		mListSeiconCw.setGroupIndicator(null);
		
		mLocalCourseSectionAdapter = new LocalCourseAdapter4Section(this,null,4,handler);
		mListSeiconCw.setAdapter(mLocalCourseSectionAdapter);




		mListSeiconDownloadCw=(ExpandableListView) cwDownloadSectionView.findViewById(R.id.cwsList);
		mLocalcource_Downloading_iv2 = (ImageView) cwDownloadSectionView.findViewById(R.id.localcource_downloading_iv2);
		mLocalcource_Downloading_tv2 = (TextView) cwDownloadSectionView.findViewById(R.id.localcource_downloading_tv2);
		mListSeiconDownloadCw.setGroupIndicator(null);
		mLocalDownloadCourseSectionAdapter = new LocalCourseAdapter4Section(this,null,0,handler);
		GlobalModel.getInstance().setmLocalDownloadCourseSectionAdapter(mLocalDownloadCourseSectionAdapter);
		mListSeiconDownloadCw.setAdapter(mLocalDownloadCourseSectionAdapter);
		// Creating the pager adapter registers its broadcast receiver, which onDestroy
		// unregisters.
		mPagerAdapter = new DownLoadPagerAdapter();
		mPagerViews = new ArrayList<View>();
	}

	/**
	 * Every button routes to onClick, both flat lists to onItemClick and both expandable lists to
	 * onChildClick. The views must exist already, so initView has to run first.
	 */
	@Override
	public void initContrl() {
		mTitle_Btn.setOnClickListener(this);
		mTitle_left_Btn.setOnClickListener(this);
		mLocalCource_loaded_bt.setOnClickListener(this);
		mLocalcource_loading_bt.setOnClickListener(this);
		mLocalCource_Cancel.setOnClickListener(this);
		mLocalCource_Delete.setOnClickListener(this);
		mLocalcource_Edit.setOnClickListener(this);
		mLocalCource_Select_All.setOnClickListener(this);

		mListCw.setOnItemClickListener(this);
		mListCwDownload.setOnItemClickListener(this);

		mListSeiconCw.setOnChildClickListener(this);
		mListSeiconDownloadCw.setOnChildClickListener(this);

		mDownAllBt.setOnClickListener(this);
		mStopAllBt.setOnClickListener(this);
		mCancelAllBt.setOnClickListener(this);
	}

	/**
	 * Unregisters the receiver registered in the pager adapter's constructor. It is set to null
	 * afterwards so a second pass does not unregister it twice.
	 */
	@Override
	protected void onDestroy() {
        if(mPagerAdapter!=null && mPagerAdapter.getReciver()!=null){
            unregisterReceiver(mPagerAdapter.getReciver());
            mPagerAdapter.setReciver(null);
        }
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
			//全部下载
		case R.id.localcourse_download_alldown:
			if (!NetWorkUtil.isNetworkConnected(DowmLoadDetailActivity.this )) {
				new AlertDialog.Builder(DowmLoadDetailActivity.this).setTitle("提示").setMessage("请您连接网络").setPositiveButton("确定", null).show();
			} else {
				downLoadAll();
				pop.dismiss();
			}
			break;
			//全部停止
		case R.id.localcourse_download_allstop:
			pauseAll();
			pop.dismiss();
			break;
			//全部取消
		case R.id.localcourse_download_allcancel:
			// Only closes the popup.
			pop.dismiss();
			break;
			//“未完成”
		case R.id.localcource_loading_bt:
			mLocalcource_loading_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_press));
			mLocalCource_loaded_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_unpress));
			mViewPager.setCurrentItem(DOWNLOADING);
			break;
			//“已完成”
		case R.id.localcource_loaded_bt:
			mLocalcource_loading_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_unpress));
			mLocalCource_loaded_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_press));
			mViewPager.setCurrentItem(DOWNLOADED);
			break;
			//取消编辑课件
		case R.id.localcource_cancel:
			mLocalcource_Edit.setVisibility(View.VISIBLE);
			mLocalCource_Cancel.setVisibility(View.INVISIBLE);
			mLocalCource_Delete.setVisibility(View.INVISIBLE);
			mLocalCource_Select_All.setVisibility(View.INVISIBLE);
			CommonUtils.log(tag, "localcource_cancel");
			switch (mViewPager.getCurrentItem()) {
			case 0:
				hideCheckBox();
				break;
			case 1:
				hideCheckBox();
				break;
			default:
				break;
			}
			handler.sendEmptyMessage(EDIT_CACEL);
			break;
			//全选
		case R.id.localcource_select_all:
			handler.sendEmptyMessage(SELECTED_CANCEL);
			break;
			//删除
		case R.id.localcource_delete:
			switch (mViewPager.getCurrentItem()) {
			case 0:
				if(flag){
					List<CourseWare> mDlWares = mLocalCourseAdapter.getCws();
					deleteCource(mDlWares,mLocalCourseAdapter,mLocalcource_Downloaded_iv,mLocalcource_Downloaded_tv);
				}else{
					List<Section> sections = mLocalCourseSectionAdapter.getSections();
					deleteExpandCource(sections);
				}
				break;
			case 1:
				if(flag){
					List<CourseWare> cws = mLocalCourceDownloadAdapter.getCws();
					deleteCource(cws,mLocalCourceDownloadAdapter,mLocalcource_Downloading_iv,mLocalcource_Downloading_tv);
				}else{
					List<Section> sections = mLocalDownloadCourseSectionAdapter.getSections();
					deleteExpandCource(sections);
				}
				break;
			default:
				break;
			}
			break;
			//编辑课件
		case R.id.localcource_edit:
			MobclickAgent.onEvent(this, "local_edit");
			mLocalcource_Edit.setVisibility(View.INVISIBLE);
			mLocalCource_Cancel.setVisibility(View.VISIBLE);
			mLocalCource_Delete.setVisibility(View.VISIBLE);
			mLocalCource_Select_All.setVisibility(View.VISIBLE);
			
			switch (mViewPager.getCurrentItem()) {
			case 0:
				if(flag){
					mLocalCourseAdapter.setShowCheckBox(true);
					mLocalCourseAdapter.notifyDataSetChanged();
				}else{
					mLocalCourseSectionAdapter.setShowCheckBox(true);
					mLocalCourseSectionAdapter.notifyDataSetChanged();
				}
				break;
			case 1:
				if(flag){
					mLocalCourceDownloadAdapter.setShowCheckBox(true);
					mLocalCourceDownloadAdapter.notifyDataSetChanged();
				}else{
					mLocalDownloadCourseSectionAdapter.setShowCheckBox(true);
					mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
			if(CommonUtils.logEnabled()){
				CommonUtils.log(tag, "localcource_edit");
			}
			break;
			//全部下载、全部暂停
		case R.id.title_btn:
			// Shows the popup at the bottom of the view with id parent.
			MobclickAgent.onEvent(this, "local_all_start_pause");
			pop.showAtLocation((View) findViewById(R.id.parent), Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int index) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Pager swipes and tab clicks both end up here.
	 */
	@Override
	public void onPageSelected(int index) {
		handleButtonState(index);
	}

	/**
	 * Colours the tabs and resets edit mode. It then posts code 1 (DOWNLOADING) when index is 0
	 * and code 0 (DOWNLOADED) otherwise. Code 0 is the handler's checked-count refresh for the
	 * current page.
	 */
	private void handleButtonState(int index) {
		if (index == DOWNLOADED) {
			mLocalcource_loading_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_unpress));
			mLocalCource_loaded_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_press));
			//切换页面的时候重置编辑按钮状态及删除按钮
			restoreEditButton();
			handler.sendEmptyMessage(DOWNLOADING);
		} else {
			mLocalcource_loading_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_press));
			mLocalCource_loaded_bt.setBackgroundColor(getResources().getColor(R.color.bg_localcource_load_unpress));
			restoreEditButton();
			handler.sendEmptyMessage(DOWNLOADED);
		}
	}

	/**
	 * Resets the edit toolbar labels and visibility and hides checkboxes on all four adapters. It
	 * then hides Edit when the current page has nothing to edit. For example, an empty unfinished
	 * list on page 1 in flat mode leaves Edit hidden.
	 */
	private void restoreEditButton() {
		mLocalCource_Cancel.setText("取消");
		mLocalCource_Delete.setText("删除（0）");
		mLocalcource_Edit.setText("编辑");
		mLocalCource_Select_All.setText("全选");
		mLocalCource_Cancel.setVisibility(View.INVISIBLE);
		mLocalCource_Delete.setVisibility(View.INVISIBLE);
		mLocalCource_Select_All.setVisibility(View.INVISIBLE);
		mLocalcource_Edit.setVisibility(View.VISIBLE);

		mLocalCourseAdapter.setShowCheckBox(false);
		mLocalCourseAdapter.notifyDataSetChanged();
        mLocalCourceDownloadAdapter.setShowCheckBox(false);
        mLocalCourceDownloadAdapter.notifyDataSetChanged();
		mLocalCourseSectionAdapter.setShowCheckBox(false);
		mLocalCourseSectionAdapter.notifyDataSetChanged();
		mLocalDownloadCourseSectionAdapter.setShowCheckBox(false);
		mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();


		switch (mViewPager.getCurrentItem()) {
		case 0:
			if(flag){
				List<CourseWare> cws = mLocalCourseAdapter.getCws();
				if(CommonUtils.logEnabled()){
					CommonUtils.log(tag, "INVISIBLE"+cws.size());
				}
				if(cws.isEmpty()){
					mLocalcource_Edit.setVisibility(View.INVISIBLE);
				}
			}else{
				ArrayList<Section> sections = (ArrayList<Section>) mLocalCourseSectionAdapter.getSections();
				if(isEmpty(sections)){
					mLocalcource_Edit.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case 1:
			if(flag){
				List<CourseWare> cws2 = mLocalCourceDownloadAdapter.getCws();
				if(cws2.isEmpty()){
					mLocalcource_Edit.setVisibility(View.INVISIBLE);
				}
			}else{
				ArrayList<Section> sections2 = (ArrayList<Section>) mLocalDownloadCourseSectionAdapter.getSections();
				if(isEmpty(sections2)){
					mLocalcource_Edit.setVisibility(View.INVISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true for a null or empty list, or when every section has an empty courseware list.
	 * For example, sections holding 0 and 2 wares give false.
	 */
	private boolean isEmpty(List<Section> sections) {
		boolean result=true;
		if(sections!=null &&!sections.isEmpty()){
			for (Section section : sections) {
				ArrayList<CourseWare> mWares = section.getCourseWare();
				if(!mWares.isEmpty()){
					result=false;
				}
			}
		}
		return result;
	}

	/**
	 * Only hides the checkboxes; the isChecked flags stay set until EDIT_CACEL clears them.
	 */
	private void hideCheckBox() {
		if(CommonUtils.logEnabled()){
			CommonUtils.log(tag, "hideCheckBox");
		}
		mLocalCourseAdapter.setShowCheckBox(false);
		mLocalCourceDownloadAdapter.setShowCheckBox(false);
		
		
		mLocalCourseSectionAdapter.setShowCheckBox(false);
		mLocalDownloadCourseSectionAdapter.setShowCheckBox(false);
		
		
		mLocalCourseAdapter.notifyDataSetChanged();
		mLocalCourceDownloadAdapter.notifyDataSetChanged();
		
		
		mLocalCourseSectionAdapter.notifyDataSetChanged();
		mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
	}

	//全部下载
	private void downLoadAll() {
		// Gathers every ware shown on the unfinished page. Nothing happens when it is empty.
		final List<CourseWare> cws = getCws();
		if(!CollectionUtils.isEmpty(cws)){
			SharedPreferences sp = getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
			// The 2G/3G cost prompt is shown only while the "_3gnotify" setting is on (the
			// default). With it off, downloading starts on any network.
			if(sp.getBoolean("_3gnotify", true)){
				if(NetWorkUtil.is3G(this) && sp.getBoolean("_3gnotify",true)){//当前为2G/3G网络时先提示流量费用
					NetWorkUtil.alertDialog(this, "您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续下载", null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CommonUtils.showToast(DowmLoadDetailActivity.this, "操作成功");
							// Both branches download the same list. On mobile data the download
							// runs after the user confirms, without the unfinished-list check used
							// off mobile data.
							if(flag){
								downLoad(cws);
							}else{
								downLoad(cws);
							}
						}
					});
				}else{
					// Off mobile data, downloading proceeds only when there are unfinished
					// sections.
					if(!CollectionUtils.isEmpty(mUnfinishSections)){//判断当前是否有下载列表
						downLoad(cws);
						CommonUtils.showToast(this, "操作成功");
					}
				}
			}else{
				if(CollectionUtils.isEmpty(mUnfinishSections)){
					CommonUtils.showToast(this, "请选择要下载的课程");
				}else{
					downLoad(cws);
					CommonUtils.showToast(this, "操作成功");
				}
			}
		}
	}


	/**
	 * Section mode returns a new list combining the wares of every unfinished section. Flat mode
	 * returns the adapter's own list.
	 */
	private List<CourseWare> getCws() {
		if(!flag){
			List<Section> mSections = mLocalDownloadCourseSectionAdapter.getSections();
			List<CourseWare> mWares=new ArrayList<CourseWare>();
			for (Section section : mSections) {
				ArrayList<CourseWare> wares = section.getCourseWare();
				mWares.addAll(wares);
			}
			return mWares;
		}else{
			return mLocalCourceDownloadAdapter.getCws();
		}
	}

	/**
	 * Queues wares the runnable does not hold yet. A ware that is already queued is sent again
	 * only when the runnable's current task, not that ware's own task, has state 1, 2 or 4. For
	 * example, with the current task in state 0, already-queued wares are skipped. Both download
	 * adapters are then redrawn.
	 */
	private void downLoad(List<CourseWare> courseWares) {
		List<CourseWare> wares=new ArrayList<CourseWare>();
		for (CourseWare courseWare : courseWares) {
			if(!gm.getDownloadRunable().tasksContainsCw(courseWare)){
				wares.add(courseWare);
			}else{
				DownloadTask task = gm.getDownloadRunable().getTask();
				if(1==task.getDownloadState()
						|| 2==task.getDownloadState()
						|| 4==task.getDownloadState()){
					wares.add(courseWare);
				}
			}
		}
		mDownLoadService.downLoad(wares);
		mLocalCourceDownloadAdapter.notifyDataSetChanged();
		mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
	}

	//全部暂停
	public void pauseAll() {
		// Uses ExamService to collect every unfinished ware across the course's sections. It
		// pauses them and shows the toast only when that list is non-empty.
		ArrayList<CourseWare> unfinishedSection = ExamService.getAllUnFinishedSection4Phone(this, sections);
		if(unfinishedSection!=null && !unfinishedSection.isEmpty()){
			CommonUtils.showToast(DowmLoadDetailActivity.this, "操作成功");
			mDownLoadService.pauseDownload(unfinishedSection);
			mLocalCourceDownloadAdapter.notifyDataSetChanged();
			mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Edit mode is detected by the Edit button being hidden; in that mode a tap toggles the ware's
	 * check. Otherwise a finished ware plays, unless the course progress text contains "关闭", and
	 * an unfinished ware toggles between download and pause.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		if(parent == mListCw){
			CourseWare cw = (CourseWare) mLocalCourseAdapter.getItem(position);
			if(cw!=null){
				if(mLocalcource_Edit.getVisibility()==View.INVISIBLE){
					if(cw.isChecked){
						cw.isChecked=false;
					}else{
						cw.isChecked=true;
					}
					mLocalCourseAdapter.notifyDataSetChanged();
				}else if(mcCourse.getProgress().contains("关闭")){
					new AlertDialog.Builder(DowmLoadDetailActivity.this).setTitle("提示").setMessage("很抱歉，本课程已关闭").setPositiveButton("确定", null).show();
				}else{
					try {
						ArrayList<Section> sections=mFinishSections;
						GlobalModel.getInstance().setFromLocalOrFree(true);
						// The list position is used as an index into the first finished section,
						// which is the list this adapter was given. Any exception while resolving
						// or starting playback is shown as a dialog and reported to analytics.
						playVideo(sections,0,position,-1);
						MobclickAgent.onEvent(this, "local_play");
					}catch (Exception e) {
						new AlertDialog.Builder(DowmLoadDetailActivity.this).setTitle("提示").setMessage("很抱歉，本课程无法播放").setPositiveButton("确定", null).show();
						MobclickAgent.onEvent(this, "download_detail_excpeiotn");
						MobclickAgent.reportError(this, "错误:"+Logger.getStack(e));
					}
				}
			}
		}else if(parent==mListCwDownload){
			CourseWare cw = (CourseWare) mLocalCourceDownloadAdapter.getItem(position);
			if(cw!=null){
				if(mLocalcource_Edit.getVisibility()==View.INVISIBLE){
					if(cw.isChecked){
						cw.isChecked=false;
					}else{
						cw.isChecked=true;
					}
					mLocalCourceDownloadAdapter.notifyDataSetChanged();
				}else{
					// The toggle is decided from the row's visible state label, so it must be read
					// from this clicked row's view.
					TextView tv=(TextView) view.findViewById(R.id.localcource_downlaod_item_state);
					updateDownload(cw,tv);
					mLocalCourceDownloadAdapter.notifyDataSetChanged();
					MobclickAgent.onEvent(this, "local_downloading_click");
				}
			}
		}
	}


	/**
	 * Section-mode counterpart of onItemClick. The group and child positions index mFinishSections
	 * directly, because the finished adapter holds those sections. Returns false.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if(parent==mListSeiconCw){
			CourseWare cw = mLocalCourseSectionAdapter.getSections().get(groupPosition).getCourseWare().get(childPosition);
			if(mLocalcource_Edit.getVisibility()==View.INVISIBLE){
				if(cw.isChecked){
					cw.isChecked=false;
				}else{
					cw.isChecked=true;
				}
				mLocalCourseSectionAdapter.notifyDataSetChanged();
			}else if(mcCourse.getProgress().contains("关闭")){
				new AlertDialog.Builder(DowmLoadDetailActivity.this).setTitle("提示").setMessage("很抱歉，本课程已关闭").setPositiveButton("确定", null).show();
			}else{
				try{
					ArrayList<Section> sections=mFinishSections;
					GlobalModel.getInstance().setFromLocalOrFree(true);
					playVideo(sections,groupPosition,childPosition,-1);
				}catch (Exception e) {
					new AlertDialog.Builder(DowmLoadDetailActivity.this).setTitle("提示").setMessage("很抱歉，本课程无法播放").setPositiveButton("确定", null).show();
					MobclickAgent.onEvent(this, "download_detail_excpeiotn");
					MobclickAgent.reportError(this, "错误:"+Logger.getStack(e));
				}
			}
		}else if(parent==mListSeiconDownloadCw){
			CourseWare cw = (CourseWare) mLocalDownloadCourseSectionAdapter.getChild(groupPosition, childPosition);
			if(cw!=null){
				if(mLocalcource_Edit.getVisibility()==View.INVISIBLE){
					if(cw.isChecked){
						cw.isChecked=false;
					}else{
						cw.isChecked=true;
					}
					mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
				}else{
					TextView tv=(TextView) v.findViewById(R.id.localcource_downlaod_item_state);
					updateDownload(cw,tv);
					mLocalDownloadCourseSectionAdapter.notifyDataSetChanged();
				}
			}
		}
		return false;
	}


	/**
	 * 验证机器码
	 */
	private void checkMachineSign(){
		params = new RequestParams();
		params.put("machineSign", UUIDUtil.getDeviceUUID(this));
		params.put("userId", String.valueOf(GlobalModel.getInstance().getUser().getUid()));
		NetWork.getInstance().checkMachineSign(params, new CallBackListener() {

			@Override
			public void onError(Object obj, String cmd) {

			}

			@Override
			public void onError(Object obj) {

			}

			@Override
			public void onComplete(Object obj, String cmd) {
				try {
					JSONObject jsonObject = new JSONObject((String)obj);
					JSONObject verify_result=jsonObject.optJSONObject("verify_result");
					if(verify_result!=null){
						String message = verify_result.optString("message");
						int code = verify_result.optInt("code");
						if(code!=1){
							Toast.makeText(DowmLoadDetailActivity.this, message, Toast.LENGTH_LONG).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	//点击任意列表项目，点击暂停结束
	public void updateDownload(CourseWare cw,TextView tv) {
		String state = tv.getText().toString();
		if(state.contains("已暂停") || state.contains("失败")){
			tv.setText("等待下载");
			download(cw);

		}else if(state.contains("正在下载") || state.contains("等待下载")){
			tv.setText("已暂停");
			mDownLoadService.pauseDownload(cw);

		}
		handler.sendEmptyMessage(UPDATE_BUTTON_DOWNLOAD);
	}

	/**
	 * Same mobile-data gate as downLoadAll, for a single ware. With "_3gnotify" on and a 2G/3G
	 * connection the download starts only after the dialog is confirmed; in every other case it
	 * starts at once.
	 */
	private void download(final CourseWare cw) {
		SharedPreferences sp = getSharedPreferences("3gnotify", Context.MODE_PRIVATE);
		if(sp.getBoolean("_3gnotify", true)){
			if(NetWorkUtil.is3G(this) && sp.getBoolean("_3gnotify",true)){//当前为2G/3G网络时先提示流量费用
				NetWorkUtil.alertDialog(this, "您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续下载", null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDownLoadService.downLoad(cw);
					}
				});
			}else{
				mDownLoadService.downLoad(cw);
			}
		}else{
			mDownLoadService.downLoad(cw);
		}
	}

	//显示下载课件的数目
	private void updateCourceDownloadNum(int loadednum,int loadingnum){
		String mLoadedNum = String.format(Locale.CHINA,"已下载（<b><font color='red'>%1$d</font></b>）", loadednum);
		String mLoadingNum = String.format(Locale.CHINA,"下载中（<b><font color='red'>%1$d</font></b>）", loadingnum);
		mLocalCource_loaded_bt2.setText(Html.fromHtml(mLoadedNum));
		mLocalcource_loading_bt2.setText(Html.fromHtml(mLoadingNum));
	}

	/**
	 * Returns the total number of wares across the sections. The inner loop adds one per ware, so
	 * it equals the sum of the list sizes. For example, sizes 2, 0 and 3 give 5; an empty list
	 * gives 0.
	 */
	private int getDownloadNum(List<Section> sections) {
		int num=0;
		for (int i = 0; i < sections.size(); i++) {
			Section section = sections.get(i);
			ArrayList<CourseWare> mCourseWares = section.getCourseWare();
			for (int j = 0; j < mCourseWares.size(); j++) {
				num=num+1;
			}
		}
		return num;
	}

	/**
	 * Counts checked wares. With none checked it only shows a prompt; otherwise it confirms with
	 * the count. On confirm it shows a progress dialog and starts DeleteThread. That thread reads
	 * the wares from the current page's adapter itself, not from mDlWares.
	 */
	private void deleteCource(final List<CourseWare> mDlWares, final LocalCourseAdapter adapter,final ImageView imageView, final TextView textView) {
		int size=0;
		for (CourseWare courseWare : mDlWares) {
			if(courseWare.isChecked){
				size++;
			}
		}
		if(size==0){
			new AlertDialog.Builder(this).setMessage("请选择要删除的课程").setTitle("提示").setPositiveButton("确定", null).show();
		}else{
			if(size == 1){
				MobclickAgent.onEvent(this, "local_edit_select_one");
			}
			new AlertDialog.Builder(this).setMessage("是否要删除所选中的"+size+"讲课程").setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CommonUtils.showProgressDialog(DowmLoadDetailActivity.this, "正在删除，请稍候。。。");
					new DeleteThread().start();
					if(CommonUtils.logEnabled()){
						CommonUtils.log(tag, "deleteCource");
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
		}
	}

	/**
	 * Section-mode counterpart of deleteCource, counting checked wares across every section before
	 * confirming.
	 */
	private void deleteExpandCource(List<Section> sections) {
		int size=0;
		for(int i=0;i<sections.size();i++){
			Section mSection = sections.get(i);
			ArrayList<CourseWare> mCourseWares = mSection.getCourseWare();
			for(int j=0;j<mCourseWares.size();j++){
				CourseWare mCourseWare = mCourseWares.get(j);
				if(mCourseWare.isChecked){
					size++;
				}
			}
		}
		if(size==0){
			new AlertDialog.Builder(this).setMessage("请选择要删除的课程").setTitle("提示").setPositiveButton("确定", null).show();
		}else{
			if(size == 1){
				MobclickAgent.onEvent(this, "local_edit_select_one");
			}
			new AlertDialog.Builder(this).setMessage("是否要删除所选中的"+size+"讲课程").setTitle("提示").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CommonUtils.showProgressDialog(DowmLoadDetailActivity.this, "正在删除课程，请稍候。。。");
					new DeleteThread4Section().start();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
		}
	}

	/**
	 * Rebuilds the flattened subjects list, then sets the summary line. The total comes from
	 * subjects.get(groupPosition), while the finished and unfinished counts come from the subject
	 * passed in. For example, groupPosition 2 with only 2 subjects shows 0, 0, 0.
	 */
	private void updateDownloadNum(Subject subject) {
		List<Exam> exams = ExamService.getExams(this, (ArrayList<Exam>) gm.getExams());
		setSubjects(exams);
		if (subjects.isEmpty() || subjects.size() <= groupPosition){
			updateDownloadNum(0,0,0);
		}else{
			Subject mSubject = subjects.get(groupPosition);
			int allNum = ExamService.getAllDownLoadNum4Phone(this, mSubject);
			int downloadedNum = ExamService.getAllfinishedDownLoadNum4Phone(this, subject);
			int downloadingNum = ExamService.getAllUnfinishedDownLoadNum4Phone(this, subject);
			updateDownloadNum(allNum,downloadedNum,downloadingNum);
		}
	}

	/**
	 * The three numbers are rendered in bold through Html.fromHtml into the summary TextView.
	 */
	public void updateDownloadNum(int allnum,int loadednum,int loadingnum){
		String mNums = String.format(Locale.CHINA,"全部课程累计下载<b>%1$d</font></b>讲，已下载<b>%2$d</font></b>讲，下载中<b>%3$d</font></b>讲",
				allnum,loadednum,loadingnum);
		mTvcource_all.setText(Html.fromHtml(mNums));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back, then still passes the key to the superclass.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs off the main thread. It deletes each checked ware of the current page's flat list
	 * through DownLoadService and removes its task from the runnable, then posts DELETE_COURCE so
	 * the views refresh on the main thread.
	 */
	class DeleteThread extends Thread{
		private List<CourseWare> cws;
		@Override
		public void run() {
			switch (mViewPager.getCurrentItem()) {
			case DOWNLOADED:
				// cws is null in every new thread, so the clear() calls are never reached and the
				// adapter's list is not emptied.
				if(cws!=null){
					cws.clear();
				}
				cws = mLocalCourseAdapter.getCws();
				break;
			case DOWNLOADING:
				if(cws!=null){
					cws.clear();
				}
				cws = mLocalCourceDownloadAdapter.getCws();
				break;
			default:
				break;
			}
			for (int i = 0; i < cws.size(); i++) {
				CourseWare ware = cws.get(i);
				if(ware.isChecked){
					tempWares.add(ware);
					DownLoadService.delete(DowmLoadDetailActivity.this,ware);
					GlobalModel.getInstance().getDownloadRunable().removeTask(ware);
					if(CommonUtils.logEnabled()){
						CommonUtils.log(tag, "delete");
					}
				}
			}
			handler.sendEmptyMessage(DELETE_COURCE);
		}
	}

	/**
	 * Section-mode counterpart of DeleteThread. It walks every section of the current page and
	 * posts DELETE_COURCE_SECTION at the end. mSections is null in every new thread, so the
	 * clear() calls are never reached.
	 */
	class DeleteThread4Section extends Thread{
		List<Section> mSections;
		@Override
		public void run() {
			switch (mViewPager.getCurrentItem()) {
			case DOWNLOADED:
				if(mSections!=null){
					mSections.clear();
				}
				mSections = mLocalCourseSectionAdapter.getSections();
				break;
			case DOWNLOADING:
				if(mSections!=null){
					mSections.clear();
				}
				mSections = mLocalDownloadCourseSectionAdapter.getSections();
				break;
			default:
				break;
			}
			for (Section section : mSections) {
				ArrayList<CourseWare> cws = section.getCourseWare();
				for (int i = 0; i < cws.size(); i++) {
					CourseWare ware = cws.get(i);
					if(ware.isChecked){
						tempWares.add(ware);
						DownLoadService.delete(DowmLoadDetailActivity.this,ware);
						GlobalModel.getInstance().getDownloadRunable().removeTask(ware);
						if(CommonUtils.logEnabled()){
							CommonUtils.log(tag, "delete");
						}
					}
				}
			}
			handler.sendEmptyMessage(DELETE_COURCE_SECTION);
		}
	}

	/**
	 * Sets the empty-state image and text. When inited is false, as in every call here, it also
	 * resets the edit controls: a visible empty state hides Edit, otherwise Edit shows. Cancel,
	 * select-all and delete are always hidden.
	 */
	private void notify_NoDownloadedCource(ImageView imageView, TextView textView,int visibility,boolean inited) {
		imageView.setVisibility(visibility);
		textView.setVisibility(visibility);
		if(!inited){
			if(visibility==View.VISIBLE){
				mLocalcource_Edit.setVisibility(View.INVISIBLE);
				mLocalCource_Cancel.setVisibility(View.INVISIBLE);
				mLocalCource_Select_All.setVisibility(View.INVISIBLE);
				mLocalCource_Delete.setVisibility(View.INVISIBLE);
			}else{
				mLocalcource_Edit.setVisibility(View.VISIBLE);
				mLocalCource_Cancel.setVisibility(View.INVISIBLE);
				mLocalCource_Select_All.setVisibility(View.INVISIBLE);
				mLocalCource_Delete.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Opens PlayVideoActivity for the ware at the given section and courseware indexes, passing
	 * the ware and its video and lecture URLs. Out-of-range indexes throw, and both click handlers
	 * catch that. Passing cw through putExtra requires CourseWare to be Serializable or
	 * Parcelable.
	 */
	private void playVideo(ArrayList<Section> sections,int sectionIndex,int cwIndex,long jumpTime){
		Intent intent=new Intent(DowmLoadDetailActivity.this,PlayVideoActivity.class);
		Section s = sections.get(sectionIndex);
		CourseWare cw = s.getCourseWare().get(cwIndex);
		intent.putExtra("cw", cw);
		intent.putExtra("cwUrl", cw.getVideoUrl());
		intent.putExtra("lectureUrl", cw.getLectureUrl());
		intent.putExtra("interModule", 1);
		startActivityForResult(intent, 0);
	}


	/**
	 * Serves the two page views from mPagerViews. Its receiver is registered in the constructor
	 * and unregistered in onDestroy.
	 */
	private class DownLoadPagerAdapter extends PagerAdapter {
		private String ACTION_REFRESH="refresh";
        private MyReciver reciver=new MyReciver();

		public DownLoadPagerAdapter() {
			IntentFilter filter=new IntentFilter();
			filter.addAction(ACTION_REFRESH);
			registerReceiver(reciver, filter);
		}

		/**
		 * Removes the view at this position in mPagerViews, so the list must still match the pages
		 * the pager holds.
		 */
		@Override
		public void destroyItem(View container, int position,Object object) {
			((ViewPager) container).removeView(mPagerViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return (mPagerViews == null) ? 0 : mPagerViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPagerViews.get(position));

			return mPagerViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View image, Object object) {
			return image == object;
		}

		/**
		 * POSITION_NONE makes every notifyDataSetChanged destroy and re-add all pages. That is
		 * needed because mPagerViews can switch between the flat and section views.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

        /**
         * On the "refresh" action sent by refreshListview, it makes the pager rebuild its pages.
         */
        class MyReciver extends BroadcastReceiver{
            @Override
            public void onReceive(Context context, Intent intent) {
                if(ACTION_REFRESH.equals(intent.getAction())){
                    mPagerAdapter.notifyDataSetChanged();
                }
            }
        }

        public MyReciver getReciver() {
            return reciver;
        }

        public void setReciver(MyReciver reciver) {
            this.reciver = reciver;
        }
    }


	/**
	 * Flattens the subjects of every exam, in order, into one list, skipping exams with no
	 * subjects. It reuses the existing list by clearing it, and keeps the previous list when exams
	 * is null. For example, exams with 2, null and 1 subjects give 3 entries, and groupPosition 2
	 * picks the last exam's subject.
	 */
	public void setSubjects(List<Exam> exams) {
		if (exams != null) {
			if (subjects == null) {
				subjects = new ArrayList<Subject>();
			} else {
				subjects.clear();
			}
			for (Exam exam : exams) {
				List<Subject> ss = exam.getSubject();
				if (ss != null) {
					for (Subject subject : ss) {
						subjects.add(subject);
					}
				}
			}
		}
	}


	/**
	 * onStart and onStop report the opening and closing of the same screen name as a pair.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Utils.pushOpenScreenEvent(this, "PHONE_LOCAL_COURSE_DETAILS_SCREEN");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_LOCAL_COURSE_DETAILS_SCREEN");
	}


}
