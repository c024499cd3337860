/*
 * Runs an exam home screen: a TabHost holds three child activities (exam list, answer records,
 * collections), switched by a bottom RadioGroup, under a filter bar that picks a subject name and
 * a year. On create it finds the user, then either reads stored subjects straight from SubjectDao
 * when offline or asks NetWork.getFilter for them; onComplete parses the reply, insertDAO saves it
 * on a worker thread, and the REFRESH_LIST message reloads the subjects from the database into the
 * filter lists. Filter changes are sent to the child tabs as a "com.allenex.mainclient.refresh"
 * broadcast and stored in MyApplication. A receiver for "com.allenex.examrecord.clear" shows or
 * hides the clear button used on the records tab.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.FilterTitleAdapter;
import com.allenex.mainclient.adapter.FilterYearAdapter;
import com.allenex.mainclient.dao.PaperCardDao;
import com.allenex.mainclient.dao.SubjectDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Filter;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for bottom tab changes, view clicks, network callbacks and
 * filter list item clicks, so one instance holds the whole filter state shared by those paths.
 */
public class ExamManagerActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, CallBackListener,
		AdapterView.OnItemClickListener {

	/**
	 * The tags serve both as tab indicators and as the keys compared with getCurrentTabTag when
	 * choosing what to broadcast.
	 */
	public static final String TAB_ITEM_1 = "tabItem1";
	public static final String TAB_ITEM_2 = "tabItem2";
	public static final String TAB_ITEM_3 = "tabItem3";

	/**
	 * Replaced first by the parsed network reply in onComplete, then by the database read in the
	 * handler, so the lists shown come from the database.
	 */
	private List<Subject> subjects;
	/**
	 * Starts empty so a year click before any data arrives hits the size check in onClick and
	 * shows the toast instead of indexing into nothing.
	 */
	List<Subject> yearBySubject;
	private FilterTitleAdapter titleAdapter;
	private MyApplication application;
	/**
	 * Handed over through MyApplication; its subjectId preselects a subject in initFilterView and
	 * its type is added to refresh broadcasts.
	 */
	private Question question;
	private ImageView iv_icon;

	private RequestParams params;
	private FilterYearAdapter yearAdapter;
	private PaperCardDao mPaperRecordDao;
	private LinearLayout title_left_btn;
	private User user;
	private ProgressDialog progressDialog;
	private RadioGroup mRadioGroup;
	private TabHost mTabHost;

	/**
	 * 底部标签：试题
	 */
	private RadioButton mRadioButton1;
	/**
	 * 底部标签：答题记录
	 */
	private RadioButton mRadioButton2;
	/**
	 * 底部标签：收藏
	 */
	private RadioButton mRadioButton3;
	private TextView tv_filterTitle;// title筛选
	private TextView tv_filterYear;// 年份筛选

	private TextView tv_hint;
	/**
	 * 左边listView
	 */
	private ListView lv_filter_title;
	/**
	 * 右边listView
	 */
	private ListView lv_filter_year;
	/**
	 * Cast from the same getApplication() call as application, so both fields point at one object.
	 */
	private MyApplication myApplocation;// 全局的单例
	private View spaceView;
	private ClearBroadcastReciver reciver;// 清除广播状态的广播
	private Subject currentSubject;// 当前的科目
	private boolean isTitleShow = false;// 是否显示title选择列表
	private boolean isYearShow = false;// 是否显示Year选择列表
	/**
	 * Index into yearBySubject; the year text click advances it and wraps back to 0 after the last
	 * entry.
	 */
	private int currentYearIndex;// 当前所选择Year的Index,默认为0,表示第一个
	private RelativeLayout rl_filter;
	private LinearLayout ll_noBuy;
	private GlobalModel gm;

	private LinearLayout ll_right;
	private TextView tv_title;// 标题
	/**
	 * Last value sent by the clear receiver; onCheckedChanged reads it when the records tab is
	 * chosen again.
	 */
	private boolean display;// 是否在答题记录中显示清除的布局
	private String askSuccess;
	private static final int REFRESH_LIST = 111;
	/**
	 * Zero means no subject was handed over, and initFilterView then keeps the first subject.
	 */
	private int subjectId;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread even when insertDAO posts from its worker thread.
	 */
	private Handler handler = new Handler() { // 从数据库读取科目并刷新筛选视图
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_LIST) {
				if (ExamManagerActivity.this.progressDialog != null
						&& ExamManagerActivity.this.progressDialog.isShowing()) {
					ExamManagerActivity.this.progressDialog.dismiss();
				}

				if (user != null) {

					// Reads the user's subjects back from the database, so the offline path and
					// the freshly saved online data reach the views by the same route.
					subjects = new SubjectDao(ExamManagerActivity.this)
							.getSubjects(user.getUid());

					initFilterView();
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.exam_manager);
		// Registering here lets onDestroy and onBackPressed close the activities kept under the
		// same manager.
		ActivityTaskManager.getInstance().putActivity2(
				"ExamManagerActivity", ExamManagerActivity.this);
		// Runs first because loadFilters needs user and params from it, and initView must create
		// the views before loadFilters enables or fills them.
		dealWithBeforeView();
		initView();
		loadFilters();// 处理数据
		// subjectId is set after loadFilters, but the REFRESH_LIST message and the network reply
		// are both handled later on the main loop, so initFilterView still sees the handed-over
		// id.
		Intent intent = getIntent();
		if (intent != null) {

			application = (MyApplication) getApplication();
			question = application.getQuestion();

			// Clearing the shared question means it is used for this launch alone.
			application.setQuestion(null);

			if (question != null) {
				subjectId = question.getSubjectId();
			}

		}
	}

	private void dealWithBeforeView() {

		yearBySubject = new ArrayList<Subject>();
		mPaperRecordDao = new PaperCardDao(ExamManagerActivity.this);
		myApplocation = (MyApplication) getApplication();
		gm = GlobalModel.getInstance();
		// Falls back to the latest stored user; if both are null, loading and broadcasting are
		// skipped later.
		user = gm.getUser();// 重新登录后，有可能这个为null;
		if (user == null) {
			user = new UserDao(ExamManagerActivity.this).getLatestUser();
		}
		params = new RequestParams();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.allenex.examrecord.clear");
		reciver = new ClearBroadcastReciver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(reciver, intentFilter);

	}

	private void initView() {
		getIntent();
		ll_right = (LinearLayout) this.findViewById(R.id.ll_right);// 标题栏右边的按钮
		// Hidden at start; the clear receiver or a switch to the records tab shows it.
		ll_right.setVisibility(View.GONE);
		ll_right.setOnClickListener(this);

		tv_title = (TextView) this.findViewById(R.id.title_new);
		tv_title.setText("试题");
		title_left_btn = (LinearLayout) this
				.findViewById(R.id.title_left_btn);
		title_left_btn.setOnClickListener(this);

		tv_filterTitle = (TextView) findViewById(R.id.tv_filterTitle);
		tv_filterYear = (TextView) findViewById(R.id.tv_filterYear);

		tv_filterTitle.setOnClickListener(this);
		tv_filterYear.setOnClickListener(this);
		ll_noBuy = (LinearLayout) findViewById(R.id.ll_noBuy);
		rl_filter = (RelativeLayout) findViewById(R.id.rl_filter);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radio);

		mRadioGroup.setOnCheckedChangeListener(this);
		mTabHost = this.getTabHost();
		TabHost.TabSpec tab1 = mTabHost.newTabSpec(TAB_ITEM_1);
		TabHost.TabSpec tab2 = mTabHost.newTabSpec(TAB_ITEM_2);
		TabHost.TabSpec tab3 = mTabHost.newTabSpec(TAB_ITEM_3);

		// Each tab's content is a separate activity started from an Intent and hosted inside this
		// TabHost.
		tab1.setIndicator(TAB_ITEM_1).setContent(
				new Intent(this, ExamListActivity.class));
		tab2.setIndicator(TAB_ITEM_2).setContent(
				new Intent(this, ExamRecordActivity.class));
		tab3.setIndicator(TAB_ITEM_3).setContent(
				new Intent(this, CollectListActivity.class));

		mTabHost.addTab(tab1);
		mTabHost.addTab(tab2);
		mTabHost.addTab(tab3);

		// 底部标签
		mRadioButton1 = (RadioButton) findViewById(R.id.radio_button1);
		mRadioButton2 = (RadioButton) findViewById(R.id.radio_button2);
		mRadioButton3 = (RadioButton) findViewById(R.id.radio_button3);

		// With the change listener already set, checking button 1 can run onCheckedChanged, which
		// selects the same tab and colours.
		mTabHost.setCurrentTabByTag(TAB_ITEM_1);
		mRadioButton1.setTextColor(getResources().getColor(R.color.font_red));
		mRadioButton1.setChecked(true);

		lv_filter_title = (ListView) findViewById(R.id.lv_filter_title);
		lv_filter_title.setOnItemClickListener(this);

		// Filled and attached to the list later in initFilterView, once subjects exist.
		titleAdapter = new FilterTitleAdapter(this);

		lv_filter_year = (ListView) findViewById(R.id.lv_filter_year);
		yearAdapter = new FilterYearAdapter(this);
		lv_filter_year.setOnItemClickListener(this);

		spaceView = findViewById(R.id.spaceView);

		spaceView.setOnClickListener(this);

		// 触摸事件
		mRadioButton3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(ExamManagerActivity.this,
							CollectQuestionDetailActivity.class);
					startActivity(intent);
				}

				return true;
			}

		});
	}

	/**
	 * 加载筛选用的科目数据
	 */
	private void loadFilters() {
		// Without a user nothing is loaded and the filter keeps its layout state.
		if (user != null) {
			if (!NetWorkUtil.isNetworkConnected(this)) {
				// Offline, subjects saved by an earlier insertDAO are shown from the database.
				handler.sendEmptyMessage(REFRESH_LIST);
				tv_filterTitle.setEnabled(true);
				tv_filterYear.setEnabled(true);
			} else {

				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("请稍候");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

				params.put("userId", user.getUid() + "");

				getSharedPreferences("accessToken", 0).getString("accessToken", null);
				// Passes this activity as the callback, so the reply lands in onComplete or one of
				// the onError methods.
				NetWork.getInstance().getFilter(params,this);
			}

		}

	}

	// 更新或插入
	private void insertDAO() {

		// The database work runs off the main thread; deleting the user's rows before inserting
		// replaces the stored set instead of adding duplicates.
		new Thread() {
			public void run() {
				if (subjects != null && subjects.size() > 0) {
					SubjectDao dao = new SubjectDao(ExamManagerActivity.this);
					dao.delete(user.getUid());
					dao.insert(subjects);
					System.out.println(subjects + "?????");
					// Sent only when there is data; for an empty reply onComplete dismisses the
					// dialog itself.
					handler.sendEmptyMessage(REFRESH_LIST);
				}
			};
		}.start();

	}

	/**
	 *  初始化最新的筛选数据
	 */
	private void initFilterView() {

		// With no subjects the filter views keep whatever they showed before.
		if (subjects != null && subjects.size() > 0) {

			// 获得title
			List<String> singleList = Filter.getSingleList(subjects);

			// 填充title
			titleAdapter.setSubjects(singleList);
			titleAdapter.setIndex(0);
			lv_filter_title.setAdapter(titleAdapter);
			tv_filterTitle.setText(singleList.get(0));

			// The first subject's name sets the default year list, and get(0) below relies on that
			// list not being empty.
			Subject subject = subjects.get(0);

			yearBySubject = Filter.getYearBySubject(subject.getName(), subjects);
			currentYearIndex = 0;// 默认筛选第一个科目的第一个year的数据

			yearAdapter.setSubjects(yearBySubject);

			lv_filter_year.setAdapter(yearAdapter);
			tv_filterYear.setText(yearBySubject.get(0).getYear() + "");

			currentSubject = yearBySubject.get(0);
			// Example: a question with subjectId 42 makes the loop find the subject whose uid is
			// 42, select its name in the title list and its year, then broadcast it; if no uid
			// matches, this branch sends no broadcast.
			if (subjectId != 0) { // 从收藏界面跳转过来的uid
				for (Subject sub : subjects) {
					if (sub.getUid() == subjectId) {

						int indexOf = singleList.indexOf(sub.getName());
						titleAdapter.setIndex(indexOf);
						// 在更新显示
						yearBySubject = Filter.getYearBySubject(sub.getName(),
								subjects);
						yearAdapter.setSubjects(yearBySubject);
						tv_filterTitle.setText(sub.getName());
						tv_filterYear.setText(sub.getYear() + "");
						// The matched subject's position lets the next year click advance from it
						// rather than from 0.
						currentYearIndex = yearBySubject.indexOf(sub);
						currentSubject = sub;
						// send refresh broadcast
						sendRefreshBroadcast(sub);
						break;
					}
				}
			} else {
				// send refresh broadcast
				sendRefreshBroadcast(currentSubject);
			}

			if (user != null) {
				myApplocation.setUserId(user.getUid());
				// Stored so other screens can read the current user and subject from the
				// application object.
				myApplocation.setSubjectFromRefresh(currentSubject);
			}
		}
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(reciver);

		// Closes the activities registered with the manager when this screen goes away.
		ActivityTaskManager.getInstance().closeAllActivity2();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Umeng analytics session tracking, paired with onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	/**
	 * 切换底部标签
	 * 
	 * @param group
	 * @param checkedId
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Resets every button to grey before highlighting the chosen one in red.
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			RadioButton r = (RadioButton) mRadioGroup.getChildAt(i);
			r.setBackgroundResource(R.color.tabbarbackground);
			
			
			r.setTextColor(getResources().getColor(R.color.grey));

		}
		RadioButton select = (RadioButton) this.findViewById(checkedId);
		select.setTextColor(getResources().getColor(R.color.font_red));

		switch (checkedId) {
		case R.id.radio_button1:

			mTabHost.setCurrentTabByTag(TAB_ITEM_1);

			tv_title.setText("试题");
			// INVISIBLE keeps the button's space in the title bar, unlike GONE.
			ll_right.setVisibility(View.INVISIBLE);
			break;

		case R.id.radio_button2:

			mTabHost.setCurrentTabByTag(TAB_ITEM_2);

			// The clear button returns only if the last clear broadcast asked for it.
			if (display == true) {
				ll_right.setVisibility(View.VISIBLE);
			} else {
				ll_right.setVisibility(View.INVISIBLE);
			}
			tv_title.setText("答题记录");

			break;
		case R.id.radio_button3:
			mTabHost.setCurrentTabByTag(TAB_ITEM_3);

			tv_title.setText("收藏");
			ll_right.setVisibility(View.INVISIBLE);

			break;
		}

	}

	/**
	 *  点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_filterTitle:
			// Opening the title list closes the year list, so one dropdown is open at a time.
			if (isTitleShow) {
				isTitleShow = false;
				lv_filter_title.setVisibility(View.GONE);
			} else {
				isTitleShow = true;
				lv_filter_title.setVisibility(View.VISIBLE);
				if (isYearShow) {
					isYearShow = false;
					lv_filter_year.setVisibility(View.GONE);
				}
			}
			spaceViewVisisble();

			break;
		case R.id.tv_filterYear:
			// The year text cycles years instead of opening a list. Example: with 3 years, index 0
			// becomes 1, then 2, then wraps to 0.
			int size = yearBySubject.size();
			if (size > 1) { // 大于1个的时候，进行切换；
				if (currentYearIndex < size - 1) {
					currentYearIndex++;
				} else if (currentYearIndex == size - 1) {
					currentYearIndex = 0;
				}
				currentSubject = yearBySubject.get(currentYearIndex);
				tv_filterYear.setText(currentSubject.getYear() + "");
				isYearShow = false;
				lv_filter_year.setVisibility(View.GONE);
				spaceView.setVisibility(View.GONE);

				sendRefreshBroadcast(currentSubject);

				if (user == null) {
					break;
				}
				myApplocation.setUserId(user.getUid());
				myApplocation.setSubjectFromRefresh(currentSubject);

			} else {
				Toast.makeText(ExamManagerActivity.this, "没有可切换的年度",
						Toast.LENGTH_SHORT).show();
			}

			// Any year click also closes the title list so the dropdown state matches the flags.
			lv_filter_title.setVisibility(View.GONE);
			isTitleShow = false;
			spaceViewVisisble();

			break;

		// The space view is an overlay behind the dropdowns; tapping it closes whichever list is
		// open.
		case R.id.spaceView:
			if (isTitleShow) {
				isTitleShow = false;
				lv_filter_title.setVisibility(View.GONE);

			}
			if (isYearShow) {
				isYearShow = false;
				lv_filter_year.setVisibility(View.GONE);
			}

			spaceView.setVisibility(View.GONE);

			break;


		case R.id.title_left_btn:

			finish();
			break;
		case R.id.ll_right:
			// The warning text depends on connectivity, since offline clearing only touches local
			// data.
			String value = "PC端记录也会被一同删除，是否清空记录？";// 默认
			if (!NetWorkUtil.isNetworkConnected(this)) {
				value = "未连接网络，是否清空本地数据？";
			}
			new AlertDialog.Builder(this)
					.setMessage(value)
					.setPositiveButton(R.string.cancel, null)
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Local records for the current subject are removed first,
									// whether or not the network is reachable.
									mPaperRecordDao.deleteAll(currentSubject);

									if (NetWorkUtil
											.isNetworkConnected(ExamManagerActivity.this)) {
										clear();
									} else {

										{

											// Offline, the pending ids are kept in a per-user
											// preferences file named from the uid plus
											// "examclear"; this reads the user from the field.
											SharedPreferences sp = getSharedPreferences(
													user
															.getUid()
															+ "examclear", 0);
											SharedPreferences.Editor editor = sp.edit();
											// commit writes synchronously and overwrites any ids
											// saved earlier under the same key.
											editor.putString("ids",
													myApplocation.getFormdata());
											editor.commit();
										}
										// Tells the records tab to reload after the local delete.
										sendRefreshBroadcast2(currentSubject);
										ll_right.setVisibility(View.INVISIBLE);

									}

								}
							}).show();

			break;

		}

	}

	/**
	 * Reuses the dialog loadFilters may have created; the show call after it covers a dialog that
	 * exists but was dismissed.
	 */
	private void clear() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(ExamManagerActivity.this,
					null, "正在加载中，请稍候...", true);
		}
		progressDialog.show();

		// Sends the form data from MyApplication to the server; success reloads the records tab
		// and hides the button, while failure leaves the button visible with a toast.
		NetWork.getInstance().deleteExamRecords(myApplocation.getFormdata(),
				new CallBackListener() {

					@Override
					public void onComplete(Object object, String methodName) {
						progressDialog.dismiss();
						sendRefreshBroadcast2(currentSubject);
						ll_right.setVisibility(View.INVISIBLE);

					}

					@Override
					public void onError(Object object) {
						Toast.makeText(ExamManagerActivity.this, "删除失败",
								Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}

					@Override
					public void onError(Object object, String methodName) {
						Toast.makeText(ExamManagerActivity.this, "删除失败",
								Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
					}

				});
	}

	/**
	 * 控制空白View的显示
	 */
	private void spaceViewVisisble() {
		// The overlay is visible while either dropdown flag is set.
		if (isTitleShow || isYearShow) {
			spaceView.setVisibility(View.VISIBLE);
		} else {
			spaceView.setVisibility(View.GONE);
		}

	}

	/**
	 * 获得科目，进行筛选
	 */
	@Override
	public void onComplete(Object object, String methodName) {

		try {
			JSONObject jsonObject = new JSONObject(object.toString());
			// optInt returns 0 when "result" is missing, which falls into the expired-login
			// branch.
			int result = jsonObject.optInt("result");
			if (NetWork.GETFILTER.equals(methodName)) {

				// Parsed before the result check, so the field is replaced even for failure codes.
				subjects = ExamService.getSubjectsFromJson(jsonObject,
						ExamManagerActivity.this);

				// Result 1 is success: insertDAO saves the data and the handler dismisses the
				// dialog once it reloads.
				if (result == 1) {

					if (subjects != null) {
						tv_filterTitle.setEnabled(true);
						tv_filterYear.setEnabled(true);
					}
					if (CollectionUtils.isEmpty(subjects) && progressDialog != null
							&& progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					insertDAO();

				} else if (result == 3) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}

					// Result 3 hides the filter bar and tabs and shows the no-purchase view.
					ll_noBuy.setVisibility(View.VISIBLE);
					rl_filter.setVisibility(View.GONE);
					mRadioGroup.setVisibility(View.GONE);
					if (user != null && user.getChecked() == 0) {
						iv_icon.setImageResource(R.drawable.notify_selectcourse);
						tv_hint.setText("没有课程");

					}

				} else if (result == 2 || result == 0) {

					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Toast.makeText(ExamManagerActivity.this, "用户登录已失效,请重新登录",
							Toast.LENGTH_SHORT).show();

				}

				// A null parse for a user whose checked value is 1 shows the course selection hint
				// in the no-purchase view.
				if (subjects == null) {
					if (user != null) {
						if (user.getChecked() == 1) {
							ll_noBuy.setVisibility(View.VISIBLE);
							rl_filter.setVisibility(View.GONE);
							mRadioGroup.setVisibility(View.GONE);
							iv_icon.setImageResource(R.drawable.selectcourse);
							tv_hint.setText("亲爱的学员，请先到PC端进行选课，再使用移动设备学习");
						}

					}
				}

			}
		} catch (JSONException e) {
			// On malformed JSON the dialog is closed so the screen does not stay blocked.
			e.printStackTrace();
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onError(Object object) {
		// Same handling as the two-argument overload: close the dialog and show a network error
		// toast.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(ExamManagerActivity.this, "网络异常，请求失败",
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onError(Object object, String methodName) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(ExamManagerActivity.this, "网络异常，请求失败",
				Toast.LENGTH_SHORT).show();

	}

	/**
	 * 筛选适配器
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {

		if (parent.getId() == R.id.lv_filter_title) {
			// This local list of names hides the field; this.subjects is used below for the full
			// subject list.
			List<String> subjects = titleAdapter.getSubjects();

			// Tapping the name already selected just closes the list, with no reload or broadcast.
			if (titleAdapter.getIndex() == position) {
				isTitleShow = false;
				lv_filter_title.setVisibility(View.GONE);
				spaceView.setVisibility(View.GONE);
				return;
			} else {

				titleAdapter.setIndex(position);
				titleAdapter.notifyDataSetChanged();

				// 获得yearBysubject
				yearBySubject = Filter.getYearBySubject(
						subjects.get(position), this.subjects);

				// A new name starts at its first year, keeping the year index and adapter in step.
				currentYearIndex = 0;
				yearAdapter.setIndex(0);
				yearAdapter.setSubjects(yearBySubject);
				yearAdapter.notifyDataSetChanged();
				tv_filterTitle.setText(subjects.get(position));
				tv_filterYear.setText(yearBySubject.get(0).getYear() + "");
				isTitleShow = false;
				lv_filter_title.setVisibility(View.GONE);
				spaceView.setVisibility(View.GONE);

				// 更新
				currentSubject = yearBySubject.get(0);

				sendRefreshBroadcast(currentSubject);// 发送广播

				if (user != null) {
					myApplocation.setUserId(user.getUid());
					myApplocation.setSubjectFromRefresh(currentSubject);

				}

			}
		} else if (parent.getId() == R.id.lv_filter_year) {

			// The year list path broadcasts only when the picked subject's uid differs, so picking
			// the current year again reloads nothing.
			yearAdapter.setIndex(position);
			yearAdapter.notifyDataSetChanged();
			// 获得默认选择dateList

			List<Subject> dateList = yearAdapter.getSubjects();
			tv_filterYear.setText(dateList.get(position).getYear() + "");
			isYearShow = false;
			lv_filter_year.setVisibility(View.GONE);
			spaceView.setVisibility(View.GONE);
			Subject subject = dateList.get(position);
			if (subject.getUid() != currentSubject.getUid()) {
				currentSubject = subject;
				// send refresh broadcast

				sendRefreshBroadcast(currentSubject);// 发送广播

				if (user != null) {
					myApplocation.setUserId(user.getUid());
					myApplocation.setSubjectFromRefresh(currentSubject);

				}
			}

		}
	}

	/**
	 * 发送更新广播
	 * 
	 * @param subject
	 */
	private void sendRefreshBroadcast(Subject subject) {

		// Nothing is sent without a user, because the broadcast carries the user id.
		if (user != null) {
			String currentTabTag = mTabHost.getCurrentTabTag();

			Intent intent = new Intent();
			intent.setAction("com.allenex.mainclient.refresh");
			// isRefreshNow is true only while the exam list tab is current.
			if (TAB_ITEM_1.equals(currentTabTag)) {
				intent.putExtra("isRefreshNow", true);
			} else {
				intent.putExtra("isRefreshNow", false);

			}
			/* 筛选获得subject */
			intent.putExtra("refreshSubject", subject);
			intent.putExtra("userId", user.getUid());
			if (question != null) {
				// questionType is added only when this screen was opened with a question.
				intent.putExtra("questionType", question.getType());
			}

			sendBroadcast(intent);

		}
	}

	/**
	 * Sent only while the records tab is current, with refreshlist set to false, after records are
	 * cleared.
	 */
	private void sendRefreshBroadcast2(Subject subject) {

		if (user != null) {
			String currentTabTag = mTabHost.getCurrentTabTag();

			if (TAB_ITEM_2.equals(currentTabTag)) {

				Intent intent = new Intent();
				intent.setAction("com.allenex.mainclient.refresh");

				intent.putExtra("refreshlist", false);
				/* 筛选获得subject */
				intent.putExtra("refreshSubject", subject);
				intent.putExtra("userId", user.getUid());

				sendBroadcast(intent);

			}

		}
	}

	private class ClearBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// display defaults to false, so a broadcast without the extra hides the clear button.
			if (intent.getAction().equals("com.allenex.examrecord.clear")) {// 显示或隐藏布局
				display = intent.getBooleanExtra("display", false);

				if (display) {
					String currentTabTag = mTabHost.getCurrentTabTag();
					// The button is shown right away only on the records tab; otherwise
					// onCheckedChanged shows it later from the stored flag.
					if (TAB_ITEM_2.equals(currentTabTag)) {// 只在答题记录时候有效
						ll_right.setVisibility(View.VISIBLE);
					}
				} else {
					ll_right.setVisibility(View.INVISIBLE);
				}

			}
		}
	}

	/**
	 * 统计
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Screen open and close events are sent under the same name, pairing onStart with onStop.
		Utils.pushOpenScreenEvent(this, "PHONE_TEST_HOME_SCREEN");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_TEST_HOME_SCREEN");

	}

	/**
	 * 刷新列表的接口
	 */
	public interface RefreshList {
		public void refresh(int index, Subject subject, int refreshType,
				boolean isFormList);

		void visible(int currentIndex);
	}

	@Override
	public void onBackPressed() {

		// Closes the activities registered with the manager before the default back handling
		// finishes this one.
		ActivityTaskManager.getInstance().closeAllActivity2();
		super.onBackPressed();
	}

}
