/*
 * Shows the type-2 answers for the current subject in a pull-to-refresh list. It fetches pages of
 * 10 from the server and caches them in AnswerDao for offline reading. getAnswers sends the
 * request, or falls back to the cached page when offline; onComplete parses the reply, updates the
 * cache and posts INIT, and the handler then merges the page into the adapter. The shared fields
 * page and index carry the load state and decide whether a page replaces or extends the list. A
 * refresh broadcast carrying a subject restarts loading from page 1.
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
import com.allenex.mainclient.domain.GlobalModel;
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
public class AnswerChoicenessActivity extends BaseActivity2 {
	
	/**
	 * Message codes for handler; the loading paths post them and the handler updates the views.
	 */
	protected static final int INIT = 0;
	protected static final int NETERROR = 1;
	protected static final int NODATA = 2;
	protected static final int PULL_FAIL = 3;


	@ViewById(R.id.msList)
	protected XListView msList;
	
	@ViewById(R.id.noanswer_tv)
	protected TextView noanswer_Tv;
	@ViewById(R.id.nonet_listening)
	protected RelativeLayout mNonet;
	@ViewById(R.id.message_nodata)
	protected RelativeLayout message_nodata;

	private AnswerAdapter adapter;
	private List<Answer> answers;
	private Subject subject;
	/**
	 * One-based page number; onLoadMore advances it before loading, and the offline and error
	 * paths step it back so a failed page is retried.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Load mode read by the handler, initMyAnswers, onComplete and onError: 0 is a first or
	 * broadcast load, 1 a pull-to-refresh, 2 a load-more. It starts at 0, so the first load clears
	 * the list and may show the progress dialog.
	 */
	private int index ;
	/**
	 * When true, onResume reloads the current subject through getSubjectAnswers.
	 */
	public boolean isRefreshNow;
	private UserDao userDao;
	private AnswerDao answerDao;
	private SharedPrefHelper sharedPrefHelper;
	private MyApplication application ;
	private MyBroadcastReciver reciver;


	private static AnswerChoicenessActivity instance;

	/**
	 * Handler bound to the looper of the thread that builds the activity. INIT stops whichever
	 * list indicator index names before merging answers; PULL_FAIL only stops the refresh
	 * indicator.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case INIT:
				if(index == 1){
					msList.setRefreshText("载入成功");
					msList.stopRefresh();
					// The refresh time is read again here because onComplete stamps it just before
					// posting INIT.
					msList.setRefreshTime(sharedPrefHelper.getSelectionanswerRefreshTime());
				}else if(index == 2){
					msList.stopLoadMore();
				}
				initMyAnswers();
				break;
			case NETERROR:
				CommonUtils.showToast(AnswerChoicenessActivity.this, getString(R.string.message_nonet));
				noNet(true);
				break;
			case NODATA:
				noAnswer(true);
				break;
			case PULL_FAIL:
				CommonUtils.showToast(AnswerChoicenessActivity.this, getString(R.string.pull_to_refresh_error));
				msList.stopRefresh();
				break;
			}
		}

	};

	/**
	 * Replaces the adapter's rows for index 0 or 1 and appends them for index 2. It then enables
	 * both pull gestures only when at least a full page of 10 rows is shown; for example, 7 rows
	 * after a refresh turn both off.
	 */
	private void initMyAnswers() {

		noAnswer(false);
		noNet(false);
		if(index == 0 || index == 1){
			adapter.getReplies().clear();
		}
		adapter.getReplies().addAll(answers);
		adapter.notifyDataSetChanged();
		CommonUtils.closeProgressDialog();

		if (adapter.getReplies().size() >= 10) {
			msList.setPullLoadEnable(true);
			msList.setPullRefreshEnable(true);
		} else {
			msList.setPullLoadEnable(false);
			msList.setPullRefreshEnable(false);
		}
	}

	/**
	 * While the no-network panel shows, the list is hidden and both gestures are off; a retry
	 * comes from a click on the panel, handled in onClick.
	 */
	protected void noNet(boolean nonet) {
		if (nonet) {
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

	/**
	 * Also closes the progress dialog, so every path that toggles the empty-state panel ends the
	 * loading indicator.
	 */
	protected void noAnswer(boolean noanswer) {
		CommonUtils.closeProgressDialog();
		
		if (noanswer) {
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

	/**
	 * Registers the refresh receiver, which onDestroy unregisters. Also creates the DAOs that
	 * getAnswers, getAnswersFromDB and onComplete need before any load runs.
	 */
	@Override
	public void dealLogicBeforeInitView() {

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
		// Both gestures start disabled; initMyAnswers enables them once a full page is shown.
		msList.setPullLoadEnable(false);
		msList.setPullRefreshEnable(false);
		msList.setOnItemClickListener(this);
		msList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// An offline refresh posts PULL_FAIL to stop the indicator and keeps the current
				// rows.
				if(!NetWorkUtil.isNetworkConnected(AnswerChoicenessActivity.this)){
					handler.sendEmptyMessage(PULL_FAIL);
					Toast.makeText(AnswerChoicenessActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
				}else{
					page = 1;
					index = 1;
					getAnswers();
				}
			}

			@Override
			public void onLoadMore() {
				// Load-more tries the cache first and shows a non-empty cached page at once,
				// otherwise it asks the server. When offline, the page counter is rolled back so
				// the next attempt targets the same page.
				page += 1;
				index = 2;
				List<Answer> pageAnswers = getAnswersFromDB(page);
				if(!CollectionUtils.isEmpty(pageAnswers)){
					answers = pageAnswers;
					handler.sendEmptyMessage(INIT);
				}else{
					if(!NetWorkUtil.isNetworkConnected(AnswerChoicenessActivity.this)){
						page -= 1;
						msList.stopLoadMore();
						Toast.makeText(AnswerChoicenessActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();
					}else{
						getAnswers();
					}
				}
				
			}
		});

	}
	
	
	/**
	 * Reads cached type-2 answers for the subject at offset (page - 1) * 10, so page 3 gives
	 * offset 20, in step with the 10-row pages requested from the server.
	 */
	protected List<Answer> getAnswersFromDB(int page){
		int startNum = (page -1) * 10;
		List<Answer> pageAnswers = answerDao.getAnswers(2, startNum,subject);
		return pageAnswers;
	}
	

	@Override
	public void dealLogicAfterInitView() {
		// With no subject in the global model nothing loads until a broadcast supplies one.
		subject = GlobalModel.getInstance().getSubject();
		msList.setRefreshTime(sharedPrefHelper.getSelectionanswerRefreshTime());
		if(subject != null){
			getAnswers();
		}
	}
	
	

	/**
	 * Does nothing without a subject. Online, it sends the page request, and on a first load it
	 * shows a progress dialog unless one is already up; the reply arrives in onComplete or
	 * onError. Offline, it reads the cached page and posts INIT or NETERROR, but only for index 0
	 * or 1.
	 */
	private void getAnswers() {
		if(subject != null){
			if(NetWorkUtil.isNetworkConnected(this)){
				RequestParams netWorkParams = new RequestParams();
				netWorkParams.put("subjectId", String.valueOf((subject.getUid())));
				// The latest stored user must exist here, since its uid is read directly.
				netWorkParams.put("userId", String.valueOf(userDao.getLatestUser().getUid()));
				netWorkParams.put("page", page +"");
				netWorkParams.put("pageSize", pageSize + "");
				NetWork.getInstance().getAnswers(netWorkParams, this);
				if((index == 0 && !CommonUtils.isProgressShowing())){
					CommonUtils.showProgressDialog(this, "正在加载,请稍候");
				}
			}else{
				answers = getAnswersFromDB(page);
				if(index == 0 || index == 1){
					if(CollectionUtils.isEmpty(answers)){
						handler.sendEmptyMessage(NETERROR);
					}else{
						handler.sendEmptyMessage(INIT);
					}
				}
			}
		}
	}

	/**
	 * For index 0 or 1 it shows cached answers at once. It then fetches from the server on a first
	 * load or when nothing is cached, and otherwise posts INIT to finish with the cached rows.
	 */
	private void getSubjectAnswers() {
		CommonUtils.showProgressDialog(this, "正在加载,请稍候");
		answers = getAnswersFromDB(page);
		if(index == 0 || index == 1){
			adapter.getReplies().clear();
			adapter.getReplies().addAll(answers);
			adapter.notifyDataSetChanged();
			if(index == 0 || CollectionUtils.isEmpty(answers)){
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
	public void onClickEvent(View view) {

	}

	/**
	 * Result 1 carries answers: on a first load or refresh, the subject's cached type-2 answers
	 * are deleted so the cache holds only fresh data, and an empty page shows the no-data panel.
	 * Otherwise the refresh time is stamped, INIT merges the page and the page is cached. Result 2
	 * means no data, any other result is treated as a network error, and unparsable JSON goes to
	 * onError.
	 */
	@Override
	public void onComplete(Object response, String method) {
		super.onComplete(response, method);
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			if(jsonObject.getInt("result") == 1){
				answers = Answer.geAnswers(jsonObject,subject,2);
				if(index == 0 || index == 1){
					answerDao.deleteBySubjectId(subject,2);
					if(CollectionUtils.isEmpty(answers)){
						handler.sendEmptyMessage(NODATA);
						return;
					}
				}
				sharedPrefHelper.setSelectionAnswerRefreshTime();
				handler.sendEmptyMessage(INIT);
				answerDao.insert(answers);
			}else if(jsonObject.getInt("result") == 2){
				handler.sendEmptyMessage(NODATA);
			}else{
				handler.sendEmptyMessage(NETERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onError(e, method);
		}

	};
	
	/**
	 * Shows the no-network panel only when nothing is displayed and stops the active indicator.
	 * For a failed load-more it steps page back so the same page is retried.
	 */
	@Override
	public void onError(Object apiName) {
		super.onError(apiName);
		CommonUtils.closeProgressDialog();
		List<Answer> replies = adapter.getReplies();
		if(replies == null || replies.size() == 0){
			handler.sendEmptyMessage(NETERROR);
		}
		if(index == 1){
			msList.stopRefresh();
		}else if(index ==2){
			page -= 1;
			msList.stopLoadMore();
		}	
	}
	
	/**
	 * Same handling as the one-argument overload; onComplete routes JSON parse failures here.
	 */
	@Override
	public void onError(Object error, String method) {
		super.onError(error, method);
		CommonUtils.closeProgressDialog();
		List<Answer> replies = adapter.getReplies();
		if(replies == null || replies.size() == 0){
			handler.sendEmptyMessage(NETERROR);
		}
		if(index == 1){
			msList.stopRefresh();
		}else if(index ==2){
			page -= 1;
			msList.stopLoadMore();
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
		unregisterReceiver(reciver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.nonet_listening:
			getAnswers();
			break;

		default:
			break;
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			// A refresh broadcast adopts its subject and restarts as a first load on page 1,
			// showing cached rows first through getSubjectAnswers.
			if(intent.getAction().equals("com.allenex.mainclient.refresh.answer")){
				subject = (Subject) intent.getParcelableExtra("refreshSubject");
				index = 0;
				page = 1;
				getSubjectAnswers();
			}
		}

	}
	
	public static AnswerChoicenessActivity getInstance(){
		if(instance == null)
			instance = new AnswerChoicenessActivity();
		return instance;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// List positions run one ahead of adapter indices, so position 1 opens item 0. The answer
		// is marked type 2 and handed to AnswerDetailActivity through the application object.
		Answer answer = (Answer) adapter.getItem(position - 1);
		answer.setType(2);
		application.setAnswer(answer);
		Intent intent = new Intent(this,AnswerDetailActivity.class);
		startActivityForResult(intent, 0);
	}
	
}
