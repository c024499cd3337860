/*
 * Lists the saved type-3 answers for the current subject from AnswerDetailDao, 10 per page, with
 * load-more but no pull-to-refresh. getAnswers fills the first page for index 0 or 1 and
 * onLoadMore appends later pages; both post INIT so the handler updates the views on the main
 * thread. onResume reloads whenever a subject is set, and a refresh broadcast swaps the subject
 * and restarts from page 1. The network callbacks parse a server reply of type-3 answers into the
 * adapter and the AnswerDao cache.
 */
package com.allenex.mainclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.adapter.CollectedAnswerAdapter;
import com.allenex.mainclient.dao.AnswerDao;
import com.allenex.mainclient.dao.AnswerDetailDao;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.pulltorefresh.XListView;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity 
public class AnswerCollectListActivity extends BaseActivity2 {

	protected static final int INIT = 0;
	protected static final int NETERROR = 1;
	protected static final int NODATA = 2;
	protected static final int PULL_FAIL = 3;


	@ViewById(R.id.collect_lv)
	protected XListView msList;
	
	@ViewById(R.id.noanswer_tv)
	protected TextView noanswer_Tv;
	@ViewById(R.id.nonet_listening)
	protected RelativeLayout mNonet;
	@ViewById(R.id.message_nodata)
	protected RelativeLayout message_nodata;

	private CollectedAnswerAdapter adapter;
	private List<Answer> answers;
	private Subject subject;
	private int page = 1;
	private AnswerDao answerDao;
	private AnswerDetailDao answerDetailDao;
	private MyApplication application;
	/**
	 * Load mode: 0 is a first or broadcast load, 1 a refresh, 2 a load-more. getAnswers acts only
	 * for 0 or 1, so after a load-more a resume leaves the appended rows alone.
	 */
	private int index ;
	private MyBroadcastReciver reciver;


	/**
	 * Bound to the main looper, so view updates run on the UI thread whichever thread posts. INIT
	 * on a first load (index 0) closes the progress dialog instead of stopping a list indicator.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case INIT:
				if(index == 1){
					msList.setRefreshText("载入成功");
					msList.stopRefresh();
				}else if(index == 2){
					msList.stopLoadMore();
				}else{
					CommonUtils.closeProgressDialog();
				}
				initMyAnswers();
				break;
			case NETERROR:
				noNet(true);
				break;
			case NODATA:
				noAnswer(true);
				break;
			case PULL_FAIL:
				msList.stopRefresh();
				break;
			}
		}

	};



	/**
	 * Rows are already in the adapter when INIT arrives. This only shows the list and enables
	 * load-more when at least 10 rows show; for example, 4 saved answers leave it off.
	 */
	private void initMyAnswers() {

		noAnswer(false);
		noNet(false);
		adapter.notifyDataSetChanged();
		if (adapter.getReplies().size() >= 10) {
			msList.setPullLoadEnable(true);
		} else {
			msList.setPullLoadEnable(false);
		}
	}

	/**
	 * Unlike noAnswer, this leaves the pull gestures alone and never shows the list again;
	 * noAnswer(false) does that.
	 */
	protected void noNet(boolean nonet) {
		if (nonet) {
			mNonet.setVisibility(View.VISIBLE);
			msList.setVisibility(View.INVISIBLE);
		} else {
			mNonet.setVisibility(View.INVISIBLE);
		}
	}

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
		setContentView(R.layout.answer_collect_activity);
	}

	@Override
	public void dealLogicBeforeInitView() {
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.allenex.mainclient.refresh.answer");
		reciver = new MyBroadcastReciver();
		registerReceiver(reciver, intentFilter);
		
		// The subject is read before any load, since onResume only loads when it is set.
		subject = GlobalModel.getInstance().getSubject();
		initDao();
	}

	@Override
	public void initView() {

		application = (MyApplication) getApplication();
		mNonet.setOnClickListener(this);
		answers = new ArrayList<Answer>();
		adapter = new CollectedAnswerAdapter(this,answers);
		msList.setAdapter(adapter);
		// Refresh stays off and onRefresh is empty, so only load-more reads further pages.
		msList.setPullRefreshEnable(false);
		msList.setPullLoadEnable(true);
		msList.setOnItemClickListener(this);
		msList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				// Appends the next cached page. On an empty page the indicator stops and page
				// stays advanced.
				page += 1;
				index = 2;
				List<Answer> pageAnswers = getAnswersFromDB(page);
				if(!CollectionUtils.isEmpty(pageAnswers)){
					adapter.getReplies().addAll(pageAnswers);
					handler.sendEmptyMessage(INIT);
				}else{
					msList.stopLoadMore();
				}

			}
		});

	}


	/**
	 * Offset is (page - 1) * 10, so page 2 reads saved answers from offset 10.
	 */
	protected List<Answer> getAnswersFromDB(int page){
		int startNum = (page -1) * 10;
		List<Answer> pageAnswers = answerDetailDao.getSavedAnswer(3, subject, startNum);
		return pageAnswers;
	}


	@Override
	public void dealLogicAfterInitView() {
		
	}


	/**
	 * For index 0 or 1 it replaces the list with the current page and posts NODATA when empty,
	 * else INIT. For index 2 it does nothing.
	 */
	public void getAnswers(){
		List<Answer> pageAnswers = getAnswersFromDB(page);
		if(index == 0 || index == 1){
			adapter.getReplies().clear();
			adapter.getReplies().addAll(pageAnswers);
			adapter.notifyDataSetChanged();
			if(CollectionUtils.isEmpty(pageAnswers)){
				handler.sendEmptyMessage(NODATA);
			}else{
				handler.sendEmptyMessage(INIT);
			}
		}
	}
	
	private void initDao() {
		answerDao = new AnswerDao(this);
		answerDetailDao = new AnswerDetailDao(this);
	}


	@Override
	public void onClickEvent(View view) {
		
	}

	/**
	 * Result 1 clears the list and the subject's cached type-3 answers on a first load or refresh,
	 * posting NODATA if the page is empty. It then appends and caches the parsed page and posts
	 * INIT. Result 2 posts NODATA and other results post NETERROR; JSON failures are only printed.
	 */
	@Override
	public void onComplete(Object response, String method) {
		super.onComplete(response, method);
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			if(jsonObject.getInt("result") == 1){
				List<Answer> answers = Answer.geAnswers(jsonObject,subject,3);
				if(index == 0 || index == 1){
					adapter.getReplies().clear();
					answerDao.deleteBySubjectId(subject,3);
					if(CollectionUtils.isEmpty(answers)){
						handler.sendEmptyMessage(NODATA);
					}
				}
				adapter.getReplies().addAll(answers);
				handler.sendEmptyMessage(INIT);
				answerDao.insert(answers);
			}else if(jsonObject.getInt("result") == 2){
				handler.sendEmptyMessage(NODATA);
			}else{
				handler.sendEmptyMessage(NETERROR);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	};
	
	/**
	 * Shows the no-network panel only when the list is empty and stops the indicator that index
	 * names; page is not stepped back here.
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
			msList.stopLoadMore();
		}	
	}
	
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
			msList.stopLoadMore();
		}		
	}




	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the current page each time the activity resumes with a subject set, which also
		// performs the first load.
		if(subject != null){
			getAnswers();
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
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// List positions run one ahead of adapter indices, so position 1 opens item 0.
		Answer answer = (Answer) adapter.getItem(position - 1);
		application.setAnswer(answer);
		Intent intent = new Intent(this,AnswerDetailActivity.class);
		startActivityForResult(intent, 0);
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			// Adopts the broadcast's subject and reloads page 1 as a first load.
			if(intent.getAction().equals("com.allenex.mainclient.refresh.answer")){
				subject = (Subject) intent.getParcelableExtra("refreshSubject");
				index = 0;
				page = 1;
				getAnswers();
			}
		}

	}
}
