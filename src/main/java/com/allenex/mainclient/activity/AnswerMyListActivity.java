/*
 * Shows the signed-in user's answers for one subject in a pull-to-refresh list. Each page is read
 * from the local AnswerDao first and fetched from the network when that page is empty. A broadcast
 * carrying the subject starts a load, and network replies arrive in onComplete or onError, which
 * post codes to the handler that updates the views. The fields index and page are shared by the
 * listeners, callbacks and handler, so every entry point sets them before calling getAnswers.
 * Tapping an item opens AnswerDetailActivity, whose result code decides whether the list is only
 * redrawn or reloaded.
 */
package com.allenex.mainclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.AnswerAdapter;
import com.allenex.mainclient.dao.AnswerDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.pulltorefresh.XListView;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.SharedPrefHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity
public class AnswerMyListActivity extends BaseActivity2 {

	@ViewById(R.id.msList)
	protected XListView msList;
	@ViewById(R.id.nonet_listening)
	protected RelativeLayout mNonet;
	@ViewById(R.id.message_nodata)
	protected RelativeLayout message_nodata;
	@ViewById(R.id.noanswer_tv)
	protected TextView noanswer_Tv;
	private MyBroadcastReciver reciver;
	private List<Answer> answers;
	private AnswerAdapter adapter;
	private UserDao userDao;
	private AnswerDao answerDao;
	private Subject subject;
	private SharedPrefHelper sharedPrefHelper;
	/**
	 * One-based page number; onLoadMore advances it before loading and steps it back when a
	 * load-more gets neither local rows nor a connection, or fails.
	 */
	private int page = 1;
	private int pageSize = 10;
	private static final int ANSWER_DETAL = 1;
	/**
	 * Load kind in progress: 0 first load after the broadcast, 1 pull refresh, 2 load more. It
	 * decides whether rows replace or append and whether the header or footer is stopped.
	 */
	private int index;
	/**
	 * Read only in onResume, where true triggers a reload.
	 */
	public boolean isRefreshNow;
	/**
	 * 页面初始化
	 */
	protected static final int INIT = 0;
	/**
	 * 无网络状态处理
	 */
	protected static final int NETERROR = 1;
	/**
	 * 用户无回复记录
	 */
	protected static final int NODATA = 2;
	/**
	 * 下拉刷新失败
	 */
	protected static final int PULL_FAIL = 3;
	/**
	 * Shares the value 2 with NODATA, but the two are used in different switches: this one for
	 * activity results, NODATA for handler messages.
	 */
	protected static final int RESULT_READED = 2;
	private static final int RESULT_CANCEL_SUCCESS = 3;
	private MyApplication application;
	private static AnswerMyListActivity instance;

	/**
	 * 初始化回复
	 */
	private void initMyAnswers() {
		noAnswer(false);
		noNet(false);
		// Index 0 or 1 replaces the adapter's rows, while load more (2) appends the new page.
		if (index == 0 || index == 1) {
			adapter.getReplies().clear();
		} 
		adapter.getReplies().addAll(answers);
		adapter.notifyDataSetChanged();
		CommonUtils.closeProgressDialog();
		// Load more stays enabled only when at least 10 rows are shown; a first page of 7 answers
		// disables it.
		if(adapter.getReplies().size()>=10){
			msList.setPullLoadEnable(true);
		}else{
			msList.setPullLoadEnable(false);
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * network callbacks post codes here and the view changes run on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PULL_FAIL:
				CommonUtils.showToast(AnswerMyListActivity.this,
						getString(R.string.pull_to_refresh_error));
				msList.stopRefresh();
				break;
			case NETERROR:// 无网络
				CommonUtils.showToast(AnswerMyListActivity.this,
						getString(R.string.message_nonet));
				noNet(true);
				break;
			// no data
			case NODATA:
				noAnswer(true);
				break;
			// 首次加载，刷新成功，加载更多成功
			case INIT:
				// A refresh stops the header and shows the stored refresh time, a load more stops
				// the footer, and a first load (0) stops neither.
				if (index == 1) {
					msList.setRefreshText("载入成功");
					msList.stopRefresh();
					msList.setRefreshTime(sharedPrefHelper.getMyanswerRefreshTime());
				} else if (index == 2) {
					msList.stopLoadMore();
				}
				initMyAnswers();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 显示无回复信息界面
	 * 
	 * @param noData
	 */
	protected void noAnswer(boolean noData) {
		// Only swaps visibility between the list and the empty-data view; the no-network view is
		// left as it is.
		CommonUtils.closeProgressDialog();
		if (noData) {

			message_nodata.setVisibility(View.VISIBLE);
			msList.setVisibility(View.INVISIBLE);
		} else {

			msList.setVisibility(View.VISIBLE);
			message_nodata.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.answer_choiceness_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// The receiver is registered before the views exist and is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.allenex.mainclient.refresh.answer");
		reciver = new MyBroadcastReciver();
		registerReceiver(reciver, intentFilter);
		initDao();

	}

	@Override
	public void initView() {
		application = (MyApplication) getApplication();
		mNonet.setOnClickListener(this);
		answers = new ArrayList<Answer>();
		adapter = new AnswerAdapter(this,answers);
		msList.setAdapter(adapter);
		msList.setPullLoadEnable(true);
		msList.setPullRefreshEnable(true);
		msList.setOnItemClickListener(this);
		msList.setXListViewListener(new XListView.IXListViewListener() {
			/**
			 * 下拉刷新
			 */
			@Override
			public void onRefresh() {
				// Without a connection, PULL_FAIL stops the header; otherwise the list restarts
				// from page 1 as a refresh.
				if (!NetWorkUtil.isNetworkConnected(AnswerMyListActivity.this)) {
					handler.sendEmptyMessage(PULL_FAIL);
					Toast.makeText(AnswerMyListActivity.this, "无网络连接", 0)
							.show();
				} else {
					page = 1;
					index = 1;
					getAnswers();
				}
			}
			/**
			 * 加载更多
			 */
			@Override
			public void onLoadMore() {
				page++;
				index = 2;
				// 取本地
				List<Answer> pageAnswers = getAnswersFromDB(page);
				// A non-empty local page is appended at once through INIT without any request.
				if (!CollectionUtils.isEmpty(pageAnswers)) {
					answers = pageAnswers;
					handler.sendEmptyMessage(INIT);
				} else {
					if (!NetWorkUtil.isNetworkConnected(AnswerMyListActivity.this)) {
						// Rolled back so the next attempt asks for the same page.
						page--;
						msList.stopLoadMore();
						Toast.makeText(AnswerMyListActivity.this, "无网络连接", 0)
								.show();
					} else { // 数据库分页查完后查网络
						getAnswers();
					}
				}
			}
		});
	}

	/**
	 * 提取本地数据
	 * 
	 * @param page2
	 * @return
	 */
	protected List<Answer> getAnswersFromDB(int page2) {
		// The offset uses a fixed 10 rows per page, so page 3 starts at row 20; the 1 is the same
		// type flag passed to deleteBySubjectId and Answer.geAnswers.
		int startNum = (page2 - 1) * 10;
		List<Answer> pageAnswers = answerDao.getAnswers(1, startNum,
				subject);
		return pageAnswers;
	}

	@Override
	public void dealLogicAfterInitView() {
		// The refresh time is shown only once a subject has been set.
		if (subject != null) {
			msList.setRefreshTime(sharedPrefHelper.getMyanswerRefreshTime());
		}

	}

	/**
	 * 获取回复信息
	 */
	private void getAnswers() {
		// Before any broadcast has supplied a subject there is nothing to request, so only the
		// refresh header is stopped.
		if (subject == null) {
			if (index == 1) {
				msList.stopRefresh();
			}
			return;
		}
		// 有网络
		if (NetWorkUtil.isNetworkConnected(this)) {
			RequestParams netWorkParams = new RequestParams();
			netWorkParams.put("subjectId", String.valueOf(subject.getUid()));
			netWorkParams.put("userId", String.valueOf(userDao.getLatestUser()
					.getUid()));
			netWorkParams.put("page", String.valueOf(page));
			netWorkParams.put("pageSize", String.valueOf(pageSize));
			// The request is asynchronous and reports back through onComplete or onError; the
			// progress dialog is shown only for a first load.
			NetWork.getInstance().getMyAnswers(netWorkParams, this);
			if (index == 0) {
				if (!CommonUtils.isProgressShowing()) {
					CommonUtils.showProgressDialog(AnswerMyListActivity.this,
							"正在加载,请稍候");
				}

			}
			return;
		}
		// 无网络
		answers = getAnswersFromDB(page);
		if (index == 0 || index == 1) {
			adapter.notifyDataSetChanged();
			if (CollectionUtils.isEmpty(answers)) {
				handler.sendEmptyMessage(NETERROR);
			} else {
				handler.sendEmptyMessage(INIT);
			}
		}
	}

	/**
	 * 获取本科目回复信息
	 */
	private void getSubjectAnswers() {
		CommonUtils.showProgressDialog(AnswerMyListActivity.this, "正在加载,请稍候");
		answers = getAnswersFromDB(page);
		if (index == 0 || index == 1) {
			// A first load always goes to the network. A refresh uses local rows when there are
			// any and falls back to the network when they are empty. Index becomes 1 so that INIT
			// replaces the list and no second dialog is opened.
			if (index == 0 || CollectionUtils.isEmpty(answers)) {
				index = 1;
				getAnswers();
			}else{
				
				handler.sendEmptyMessage(INIT);
			}
		}
	}

	private void initDao() {
		userDao = new UserDao(this);
		answerDao = new AnswerDao(this);
		sharedPrefHelper = new SharedPrefHelper(this);
	}

	@Override
	public void onClickEvent(View v) {
	}

	@Override
	public void onComplete(Object object, String tag) {
		super.onComplete(object, tag);
		try {
			JSONObject json = new JSONObject(object.toString());
			// Result 1 is success, 2 means no answers, and any other value is treated as a network
			// failure.
			if (json.getInt("result") == 1) {
				answers = Answer.geAnswers(json, subject, 1);
				if (index == 0 || index == 1) {
					// For a first load or refresh, the subject's stored rows are deleted before
					// the new page is stored; an empty page then shows the no-data view and
					// nothing is inserted.
					answerDao.deleteBySubjectId(subject, 1); // 清空原始数据库
					if (CollectionUtils.isEmpty(answers)) {

						handler.sendEmptyMessage(NODATA);
						return;
					}
				}
				// INIT is posted before the insert, so the handler reads the answers field while
				// this callback is still storing the same rows.
				sharedPrefHelper.setMyAnswerRefreshTime();
				handler.sendEmptyMessage(INIT);
				answerDao.insert(answers);
			} else if (json.getInt("result") == 2) {
				handler.sendEmptyMessage(NODATA);
			} else {
				handler.sendEmptyMessage(NETERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// If the reply cannot be parsed, it is handled like a failed request.
			onError(object);
		}
	}

	@Override
	public void onError(Object object) {
		super.onError(object);
		CommonUtils.closeProgressDialog();
		List<Answer> answers = adapter.getReplies();
		// NETERROR is posted only when nothing is displayed, so a failed refresh keeps the
		// existing rows.
		if (answers == null || answers.size() == 0) {
			handler.sendEmptyMessage(NETERROR);
		}
		if (index == 1) {
			msList.stopRefresh();
		} else if (index == 2) {
			// Undoes the increment made by onLoadMore so the failed page is requested again next
			// time.
			page--;
			msList.stopLoadMore();
		}
	}

	@Override
	public void onError(Object object, String tag) {
		super.onError(object, tag);
		// Handles the tagged variant the same way as onError(Object).
		CommonUtils.closeProgressDialog();
		List<Answer> answers = adapter.getReplies();
		if (answers == null || answers.size() == 0) {
			handler.sendEmptyMessage(NETERROR);
		}
		if (index == 1) {
			msList.stopRefresh();
		} else if (index == 2) {
			page--;
			msList.stopLoadMore();
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.allenex.mainclient.refresh.answer")) {
				// The broadcast sets the subject and restarts at page 1 as a first load.
				subject = intent.getParcelableExtra("refreshSubject");
				index = 0;
				page = 1;
				getSubjectAnswers();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isRefreshNow){
			getSubjectAnswers();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in dealLogicBeforeInitView.
		unregisterReceiver(reciver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.nonet_listening:
			// Retrying from the no-network view reuses the current index and page.
			getAnswers(); // 去网络
			break;

		default:
			break;
		}
	}

	public static AnswerMyListActivity getInstance() {
		if (instance == null) {
			instance = new AnswerMyListActivity();
		}
		return instance;
	}

	protected void noNet(boolean noNet) {
		CommonUtils.closeProgressDialog();
		// Showing the view also disables pulling. Hiding it re-enables pulling but does not show
		// the list again; noAnswer(false) in initMyAnswers does that.
		if (noNet) {
			mNonet.setVisibility(View.VISIBLE);
			msList.setVisibility(View.INVISIBLE);
			msList.setPullRefreshEnable(false);
			msList.setPullLoadEnable(false);
		} else {
			mNonet.setVisibility(View.INVISIBLE);
			msList.setPullRefreshEnable(true);
			msList.setPullLoadEnable(true);
		}
	}

	// 列表项点击事件，进入想对应的解析界面
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The adapter row is position - 1. The answer is marked type 1 and handed over through
		// MyApplication rather than through the intent.
		Answer answer = (Answer) adapter.getItem(position - 1);
		answer.setType(1);
		application.setAnswer(answer);
		Intent intent = new Intent(this, AnswerDetailActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {

		// RESULT_READED only redraws the list; code 1 and RESULT_CANCEL_SUCCESS reload it.
		case RESULT_READED:
			adapter.notifyDataSetChanged();
			break;
		case 1:
			// Code 1 reloads only when the RESULT_OK extra contains the follow-up success text;
			// getAnswers reuses the current index and page.
			if (data.getStringExtra("RESULT_OK").contains("追问成功")) {
				getAnswers(); // 刷新追问Item
			} 
			break;
		case RESULT_CANCEL_SUCCESS:
			getAnswers();
			break;
		default:
			break;
		}
	}

}
