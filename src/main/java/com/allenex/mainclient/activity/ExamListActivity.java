/*
 * Shows a subject's exam papers in an expandable list of three fixed groups, and lets the user
 * open a paper or download a group's papers for offline use. A refresh broadcast supplies the
 * subject, user id and group to expand. getAllList then requests papers, onComplete parses them,
 * excuteDao stores them on a worker thread, and refreshList rebuilds the list from the database.
 * Downloads go through one database record: the handler writes it and starts ExamDownloadService,
 * and a one-second Timer reads it back to drive the progress bar. The timer thread and the DAO
 * thread post to the main-thread handler, which is also handed to the adapter.
 */
package com.allenex.mainclient.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.ExamListAdapter;
import com.allenex.mainclient.dao.ExamDownloadDao;
import com.allenex.mainclient.dao.ExamPaperDao;
import com.allenex.mainclient.dao.PaperCardDao;
import com.allenex.mainclient.dao.QuestionDao;
import com.allenex.mainclient.domain.ExamDownload;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.Exampaper;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.ExamDownloadService;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CustomDialog;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamListActivity extends BaseActivity2 {
	/**
	 * Set only by the refresh broadcast. getAllList, refreshList and the download path all read
	 * it, so nothing loads until such a broadcast arrives.
	 */
	private Subject subject;
	private RequestParams params;
	private ExpandableListView el_examList;
	private ExamListAdapter adapter;
	/**
	 * Message codes for the handler: REFRESH_LIST reloads from the database, DISMISS_UI hides the
	 * progress panel and REFRESH_UI redraws the percent; code 88 starts a download.
	 */
	private static final int REFRESH_LIST=110;
	private static final int DISMISS_UI=111;
	private static final int REFRESH_UI=118;
	private List<String> groupArray;
	/**
	 * Holds one paper list per non-null category, in the order year, after-class, simulated. A
	 * null category is skipped, so indices can fall out of step with groupArray, which always has
	 * three labels.
	 */
	private List<List<ExaminationPaper>> childArray;
	private boolean isDownloading = false;
	private ProgressDialog progressDialog;
	private LinearLayout ll_noexam;
	private ExamPaperDao examPaperDao;
	public static final String STR_ZHENTI="历年真题";
	public static final String STR_ZUOYE="课后作业";
	public static final String STR_KAOSHI="模拟考试";
	private CustomDialog customDialog;
	private ExaminationPaper examinationPaper;
	private int groupPosition;
	private int childPosition;
	/**
	 * When false, the next onResume fetches the list and sets it back to true. When a broadcast
	 * sets it to true, the fetch happens at once instead.
	 */
	private boolean isRefreshNow;// 是否刷新状态,默认为true
	private Exampaper exampaper;
	private MyBroadcastReciver reciver;
	private int userId;
	private Timer timer;
	private LinearLayout ll_progress;
	private LinearLayout ll_dismiss;
	private ProgressBar pb_progress;
	/**
	 * Paper counts, written by the timer thread from the download record and read on the main
	 * thread in REFRESH_UI.
	 */
	private int totalProgress;
	private int currentProgress;
	private TextView tv_percent;
	private int questionType;//跳转过来的类目，0表示不展开，1-3表示展开对应的类目
	/**
	 * Last percent shown, fed back into getPercent so each tick moves on from it; reset to 0 on a
	 * refresh broadcast.
	 */
	private int lastProgress;
	


	@Override
	public void setContentLayout() {
		setContentView(R.layout.exam_list);
		ActivityTaskManager.getInstance().putActivity2("ExamListActivity",
				this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.allenex.mainclient.refresh");
		reciver = new MyBroadcastReciver();
		// The receiver lives from here until onDestroy unregisters it.
		registerReceiver(reciver, intentFilter);

		// 初始化，添加默认的数据
		groupArray = new ArrayList<String>();
		childArray = new ArrayList<List<ExaminationPaper>>();
		// The labels are fixed at three groups whatever the data holds; questionType 1 to 3 in
		// refreshList expands these by index 0 to 2.
		groupArray.add(STR_ZHENTI);
		groupArray.add(STR_ZUOYE);
		groupArray.add(STR_KAOSHI);
		// Starting true means the first onResume does not fetch, so loading waits for the
		// broadcast.
		isRefreshNow = true;
		params = new RequestParams();
		examPaperDao = new ExamPaperDao(this);
	}

	@Override
	public void initView() {
		el_examList = (ExpandableListView) findViewById(R.id.el_examList);
		el_examList.setGroupIndicator(null);// 去掉指示器
		el_examList.setDividerHeight(0);
		el_examList.setOnGroupClickListener(this);
		el_examList.setOnChildClickListener(this);
		// The adapter gets the handler, so messages it posts are dealt with in handleMessage
		// below.
		adapter = new ExamListAdapter(ExamListActivity.this, handler);
		ll_noexam = (LinearLayout) findViewById(R.id.ll_noexam);
		
		ll_progress=(LinearLayout) findViewById(R.id.ll_progress);
		pb_progress=(ProgressBar)findViewById(R.id.pb_progress);
		tv_percent=(TextView)findViewById(R.id.tv_percent);
		ll_dismiss=(LinearLayout) findViewById(R.id.ll_dismiss);
		ll_dismiss.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isRefreshNow) {// 是否执行刷新操作，如果调用onResume为返回操作往下走，否则不走此方法
			getAllList();
			isRefreshNow = true;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			// The online path and the offline path both end here, so the request dialog is closed
			// before the list is rebuilt from the database.
			if (msg.what == REFRESH_LIST) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				refreshList();
			} else if (msg.what == 88) {// 传入groupPosition
				if (isDownloading) {
					showToast("上次任务正在进行中...");
					return;
				}
				if (!NetWorkUtil.isNetworkConnected(ExamListActivity.this)) {
					showToast(R.string.networkerror);
					return;
				}
				SharedPreferences sp = getSharedPreferences("allenex",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// Clears the cancel flag that the dismiss button and the refresh broadcast set to
				// true.
				editor.putBoolean("cancelDownload", false);
				editor.commit();
				int groupPosition = msg.arg1;
				List<ExaminationPaper> list = null;
				// Reads the stored papers afresh and groups them the same way refreshList does, so
				// arg1 indexes the same lists the user sees.
				Exampaper exampaper = examPaperDao
						.getExampaper(subject);
				List<List<ExaminationPaper>> childArray = new ArrayList<List<ExaminationPaper>>();
				if (exampaper != null) {
					if (exampaper.getYearPapers() != null) {
						childArray.add(exampaper.getYearPapers());
					}
					if (exampaper.getAfterClassPapers() != null) {
						childArray.add(exampaper.getAfterClassPapers());
					}
					if (exampaper.getSimulatorPapers() != null) {
						childArray.add(exampaper.getSimulatorPapers());
					}
				}
				list = childArray.get(groupPosition);
				// Only papers the helper returns as not downloaded are queued; a null or empty
				// result shows the "already downloaded" toast instead.
				List<ExaminationPaper> unDownloadList = ExaminationPaper
						.getUnDownloadNum(list);
				System.out.println("list:" + list);
				if (unDownloadList != null && unDownloadList.size() > 0) {
					isDownloading = true;// 设置为正在下载
					final ExamDownloadDao examDownloadDao = new ExamDownloadDao(
							ExamListActivity.this);
					// Only one download record exists at a time: old rows are deleted before the
					// new one is inserted below, and the timer reads it back with query().
					examDownloadDao.deleteAll();
					//开始定时器，每秒执行一次
					timer = new Timer();
					// Runs on the timer thread. While the panel is visible, it copies the total
					// and current counts from the record and posts REFRESH_UI so the views change
					// on the main thread.
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							if(ll_progress.getVisibility()==View.VISIBLE){//当下载进度显示的时候使用定时器
								ExamDownload examDownload=new ExamDownloadDao(ExamListActivity.this).query();
								totalProgress=examDownload.getTotal();
								currentProgress=examDownload.getCurrentSize();
								handler.sendEmptyMessage(REFRESH_UI);
							}else{
								return;
							}
						}
					};
					// First tick after one second, then every second, until cancelled at 100%, on
					// dismiss, on a refresh broadcast or in onDestroy.
					timer.schedule(task, 1000,1000);
					ll_progress.setVisibility(View.VISIBLE);
					totalProgress=unDownloadList.size();
					currentProgress=0;
					pb_progress.setMax(totalProgress);
					// Integer division, so with currentProgress 0 both the bar and the label start
					// at 0.
					pb_progress.setProgress(currentProgress/totalProgress);
					tv_percent.setText((currentProgress/totalProgress*100)+"%");
					System.out.println("试题:"+currentProgress);
					System.out.println("试题:"+totalProgress);
					// 启动服务去下载试题
					ExamDownload examDownload = new ExamDownload();
					examDownload.setTotal(totalProgress);
					examDownload.setCurrentSize(currentProgress);
					// Ids are joined with a trailing comma, e.g. papers 12 and 15 give "12,15,".
					StringBuffer ids = new StringBuffer();
					for (ExaminationPaper examinationPaper : unDownloadList) {
						ids.append(examinationPaper.getUid() + ",");
					}
					examDownload.setIds(ids.toString());
					examDownloadDao.insert(examDownload);
					Intent service = new Intent(ExamListActivity.this,
							ExamDownloadService.class);
					// The intent carries only the user and subject ids; the paper ids are stored
					// in the record inserted above.
					service.putExtra("userId", userId);
					service.putExtra("subjectId", subject.getUid());
					startService(service);
				} else {
					Toast t = Toast.makeText(ExamListActivity.this, "已下载",
							Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					return;
				}
			}else if(msg.what==REFRESH_UI){
				// Counts are scaled by 100 so one paper spans 100 units, the step getPercent uses
				// for the next band; the bar max becomes 100 from here on.
				int percent=getPercent(lastProgress,currentProgress*100,totalProgress*100);
				pb_progress.setMax(100);
				pb_progress.setProgress(percent);
				lastProgress=percent;
				tv_percent.setText(percent+"%");
				Log.d("progress","total:"+totalProgress);
				Log.d("progress","current:"+currentProgress);
				Log.d("progress", "lastProgress:"+lastProgress);
				Log.d("progress","%:"+percent+"%");
				// At 100% the timer stops, and the panel hides half a second later via DISMISS_UI,
				// which also frees isDownloading.
				if(percent==100){
					timer.cancel();
					handler.sendEmptyMessageDelayed(DISMISS_UI, 500);
				}
			}else if(msg.what==DISMISS_UI){
				ll_progress.setVisibility(View.GONE);
				isDownloading=false;
			}
		};
	};

	/**
	 * 获取试卷
	 */
	private void getAllList() {
		// Offline, the stored papers are shown directly; online, the request result arrives in
		// onComplete or one of the onError methods.
		if (!NetWorkUtil.isNetworkConnected(this)) {// 判断网络连接，如果断网，直接从数据库查数据
			handler.sendEmptyMessage(REFRESH_LIST);
		} else {// 如果有网,先请求数据，再从数据库中读取
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候，正在请求试题。。。");// 显示正在加载数据
			progressDialog.setCanceledOnTouchOutside(false);// 外部不可点击
			progressDialog.show();// 弹出加载spinner
			// 封装请求数据
			params.put("userId", userId + "");
			params.put("subjectId", subject.getUid() + "");
			// 需要使用到的参数为subjectId,userId;分别封装到params下.
			NetWork.getInstance().getExamPaper(params, this);
		}
	}

	/**
	 * Stores the parsed papers off the main thread and posts REFRESH_LIST only afterwards, so
	 * refreshList reads the new rows. With a null subject or paper set, nothing is posted.
	 */
	private void excuteDao(final Exampaper exampaper) {
		new Thread() {
			public void run() {
				if (subject != null && exampaper != null) {
					examPaperDao.insert(subject, exampaper);
					handler.sendEmptyMessage(REFRESH_LIST);
				}
			}
		}.start();
	}

	@Override
	public void onComplete(Object response, String url) {
		try {
			JSONObject res = new JSONObject(response.toString());
			// A missing result key or malformed JSON goes to the catch, which still shows the
			// stored list.
			int result = res.getInt("result");
			// Responses for any other url are ignored here.
			if (NetWork.EXAMINATIONPAPER.equals(url)) {
				if (result == 1 && subject != null) {
					/** 解析试卷集合 **/
					Exampaper exampaper = ExamService.getExamPapersFromJson(res,
							subject);
					excuteDao(exampaper);
				} else {
					handler.sendEmptyMessage(REFRESH_LIST);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(REFRESH_LIST);
		}
	}

	@Override
	public void onError(Object response) {
		// Unlike the two-argument variant, this one shows the toast even when no dialog is open.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(ExamListActivity.this, "网络异常，请求失败", Toast.LENGTH_SHORT)
		.show();
	}

	@Override
	public void onError(Object response, String url) {
		// Shows the toast only while the request dialog is up.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			Toast.makeText(ExamListActivity.this, "网络异常，请求失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Turns scaled counts into a percent that creeps forward between real updates. beforeProgress
	 * is the finished share and afterProgress is the share once the current paper ends. A shown
	 * value below that band jumps to its start; one inside the band grows by a random 0 to 4,
	 * capped at the band end; one at or past the end is set to the end. Example: 2 of 5 papers
	 * gives current 200, total 500 and a band of 40 to 60, so 30 becomes 40, and 40 then rises by
	 * up to 4 per tick.
	 */
	private int getPercent(int lastProgress,int current,int total){
		DecimalFormat df=new DecimalFormat("0.00");
		double currentProgress=current;
		double totalProgress=total;
		double nextProgress=current;
		if(current+100<totalProgress){
			nextProgress=current+100;
		}else{
			nextProgress=total;
		}
		// Ratios are rounded to two decimals before scaling, so 0.40 becomes 40.
		int beforeProgress=(int)(Double.parseDouble(df.format(currentProgress/totalProgress))*100);
		int afterProgress=(int)(Double.parseDouble(df.format(nextProgress/totalProgress))*100);
		// Only a finished count yields 100. Inside the last band the value stays below 100 rather
		// than reaching it early.
		if(current==total){
			lastProgress=100;
		}else if(lastProgress<beforeProgress){
			lastProgress=beforeProgress>=100?100:beforeProgress;
		}else if(lastProgress>=beforeProgress&&lastProgress<afterProgress){
			int num=(int)(Math.random()*5);
			if((lastProgress+num)>=afterProgress){//如果加上随机数后大于等于下一个值，则设置为下一个值
				//如果下一段为100则继续随机，否则将值设置为下一段的值
				if(afterProgress!=100){
					lastProgress=afterProgress;
				}
			}else{//如果没有超过下一个值，如果没有大于等于100就直接+上
				if((lastProgress+num)<100){
					lastProgress+=num;
				}
			}
		}else if(lastProgress>=afterProgress){
			lastProgress=afterProgress>=100?100:afterProgress;
		}
		return lastProgress;
	}
	
	private void showNoView() {
		// The empty view shows only when no category list was stored, not when the stored lists
		// are empty.
		if (childArray!=null&&childArray.size()>0) {
			ll_noexam.setVisibility(View.GONE);
			el_examList.setVisibility(View.VISIBLE);
		} else {
			ll_noexam.setVisibility(View.VISIBLE);
			el_examList.setVisibility(View.GONE);
		}
	}

	private void refreshList() {
		// Reloads from the database each time, so the list reflects whatever excuteDao last
		// stored.
		exampaper=examPaperDao.getExampaper(subject);
		childArray.clear();
		if (exampaper != null) {
			if (exampaper.getYearPapers() != null) {
				childArray.add(exampaper.getYearPapers());
			}
			if (exampaper.getAfterClassPapers() != null) {
				childArray.add(exampaper.getAfterClassPapers());
			}
			if (exampaper.getSimulatorPapers() != null) {
				childArray.add(exampaper.getSimulatorPapers());
			}
		}
		showNoView();
		// 传输到adapter
		adapter.setGroupArray(groupArray);
		adapter.setChildArray(childArray);
		el_examList.setAdapter(adapter);
		// questionType 1 to 3 expands group 0 to 2; 0 or any other value expands none.
		switch (questionType) {
		case 1:
			el_examList.expandGroup(0);
			break;
		case 2:
			el_examList.expandGroup(1);
			break;
		case 3:
			el_examList.expandGroup(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// Cancels from the progress panel: sets the shared cancel flag, stops the timer and hides
		// the panel.
		case R.id.ll_dismiss:
			SharedPreferences sp=this.getSharedPreferences("allenex",MODE_PRIVATE);
			SharedPreferences.Editor edit=sp.edit();
			edit.putBoolean("cancelDownload", true);
			isDownloading=false;
			if (timer != null) {
				timer.cancel();
			}
			edit.commit();
			ll_progress.setVisibility(View.GONE);
			break;
		// Buttons of the continue dialog. Tag 1 resumes at the saved question, and tag 2 clears
		// the answers and starts over.
		case R.id.tv_continu:
			customDialog.dismiss();
			intentToDetail(examinationPaper,1);
			break;
		case R.id.tv_restart:
			clearRecord();
			customDialog.dismiss();
			intentToDetail(examinationPaper,2);
			break;
		case R.id.tv_cancel:
			customDialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false lets the list expand the group. Returning true consumes the click, so
		// groups without stored papers stay shut and show a toast.
		if (groupPosition < childArray.size()) {// 该组有对应的试卷列表
			List<ExaminationPaper> child = childArray.get(groupPosition);
			if (child != null && child.size() > 0) {
				return false;
			} else {
				showToast("还没有上传试卷，请耐心等候…");
			}
		} else {
			showToast("还没有上传试卷，请耐心等候…");
		}
		return true;
	}

	/**
	 * 清除当前试卷的答题记录
	 */
	private void clearRecord() {
		// Acts on the paper chosen in onChildClick, which sets the examinationPaper field.
		QuestionDao questionDao=new QuestionDao(ExamListActivity.this);
		questionDao.clearAnswer(examinationPaper);
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// The positions are kept for intentToDetail, which replaces the clicked item after marking
		// it read.
		this.groupPosition=groupPosition;
		this.childPosition=childPosition;
		ExaminationPaper examination = childArray.get(groupPosition).get(
				childPosition);
		// The stored row is reloaded so the read, downloaded and submitted flags are current.
		examinationPaper=examPaperDao.queryByID(examination);
		PaperCardDao paperRecordDao=new PaperCardDao(ExamListActivity.this);
		// writenum is the saved question index; an empty value means no progress was recorded.
		String writenum = paperRecordDao.getLastQUestionIndex(examinationPaper).get("writenum");
		// Offline, a paper can only be opened if it was downloaded.
		if(!NetWorkUtil.isNetworkConnected(ExamListActivity.this)&&!examinationPaper.isDownloaded()){
			showToast("您还没下载该套试题");
			return super.onChildClick(parent, v, groupPosition, childPosition,id);
		}else if(examinationPaper.isReaded()&&!(new PaperCardDao(ExamListActivity.this).isSubmmited(examinationPaper))&&!StringUtils.isEmpty(writenum)){//做过答题但是没有提交,弹出继续答题提示框
			showContinueDialog();
		}else if(examinationPaper.isReaded()&&((new PaperCardDao(ExamListActivity.this).isSubmmited(examinationPaper))||!(new PaperCardDao(ExamListActivity.this).exist(examinationPaper)))){
			clearRecord();
			examinationPaper.setSubmmited(false);
			examPaperDao.update(examinationPaper);
			intentToDetail(examinationPaper,0);
		}else{//其他情况直接跳入详情页
			intentToDetail(examinationPaper,0);
		}
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	/**
	 * 弹出dialog
	 */
	private void showContinueDialog() {
		customDialog = new CustomDialog(this, R.layout.exam_list_dialog,
				R.style.customDialogTheme);
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.show();// 展示
		TextView tv_continu=(TextView) customDialog.findViewById(R.id.tv_continu);
		TextView tv_restart=(TextView) customDialog.findViewById(R.id.tv_restart);
		TextView tv_cancel=(TextView) customDialog.findViewById(R.id.tv_cancel);
		tv_continu.setOnClickListener(this);
		tv_restart.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}
	//跳到详情页
	private void intentToDetail(ExaminationPaper examinationPaper,int tag) {
		// A first opening marks the paper read, stores it and swaps it into its list slot so the
		// adapter redraws that row.
		boolean readed=examinationPaper.isReaded();
		if(readed==false){//第一次做的时候阅读状态修改并刷新界面
			examinationPaper.setReaded(true);
			examPaperDao.update(examinationPaper);
			List<ExaminationPaper> childList=childArray.get(groupPosition);
			childList.remove(childPosition);
			childList.add(childPosition, examinationPaper);
			childArray.remove(groupPosition);
			childArray.add(groupPosition, childList);
			adapter.setChildArray(childArray);
			adapter.notifyDataSetChanged();
		}
		MyApplication application=(MyApplication) getApplication();
		application.setExaminationPaper(examinationPaper);
		Intent intent= new Intent(ExamListActivity.this,QuestionActivity.class);
		// Tag 1 passes the saved index and elapsed time from the answer card as strings; tags 0
		// and 2 start at question 0 with no time.
		if(tag==1){
			Map<String, String> map=new PaperCardDao(ExamListActivity.this).getLastQUestionIndex(examinationPaper);
			System.out.println("index2:"+map.get("writenum"));
			intent.putExtra("index", map.get("writenum"));
			intent.putExtra("useTime", map.get("totaltime"));
		}else{//继续答题时从上次位置开始，否则从0开始
			intent.putExtra("index", "0");
			intent.putExtra("useTime", "0");
		}
		intent.putExtra("tag", tag);
		startActivity(intent);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.allenex.mainclient.refresh")) {
				isRefreshNow = intent.getBooleanExtra("isRefreshNow", true);
				boolean refreshlist=intent.getBooleanExtra("refreshlist", true);
				// With refreshlist false, only isRefreshNow changes; the subject, user and group
				// stay as they were.
				if(refreshlist){
					subject = intent.getParcelableExtra("refreshSubject");
					userId = intent.getIntExtra("userId", 0);
					questionType=intent.getIntExtra("questionType", 0);
					// Immediate refresh: abandon any running download and its progress, then fetch
					// again. Otherwise the fetch waits for the next onResume.
					if (isRefreshNow) {
						isDownloading = false;
						SharedPreferences sp = getSharedPreferences("allenex",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("cancelDownload", true);
						editor.commit();
						ll_progress.setVisibility(View.GONE);
						if (timer != null) {
							timer.cancel();
						}
						lastProgress=0;
						getAllList();// 重新获取试题
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in dealLogicBeforeInitView; the timer is also stopped so it
		// posts nothing after destroy.
		unregisterReceiver(reciver);
		if (timer != null) {
			timer.cancel();
		}
	}

}
