/*
 * Shows the answers waiting for the most recently stored user and lets the user open each one.
 * BaseActivity2 drives the hooks in order: setContentLayout, dealLogicBeforeInitView to create the
 * DAOs, initView to bind an adapter over an empty list, then dealLogicAfterInitView to start the
 * request. The server reply arrives in onComplete or onError. These turn it into handler messages,
 * and the handler switches between the list, the no-network panel and the no-data panel. When a
 * detail screen reports an answer as read, that answer is dropped, and an empty list triggers a
 * new request.
 */
package com.allenex.mainclient.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.adapter.UpdateAnswerAdapter;
import com.allenex.mainclient.dao.AnswerDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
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

/**
 * 答疑的选项卡
 */
@EActivity
public class UpdateAnswerActivity  extends BaseActivity2 {
		/**
		 * The answer last opened, kept so onActivityResult can remove that same object from the
		 * adapter.
		 */
		private Answer answer;
		// 启动答疑详情详情标识码
		private static final int ANSWER_DETAL = 1;
		// 答疑已读码
		private static final int RESULT_READED = 2;
		
		private int index;
		
		private MyApplication application;
		
		protected static final int INIT = 0;

		private AnswerDao answerDao;
		private int page = 1;
		private int pageSize = 10;
		
		protected static final int NETERROR = 1;

		private List<Answer> answers;
		private UpdateAnswerAdapter adapter;
		@ViewById(R.id.msList)
		protected ListView msList;
		@ViewById(R.id.nonet_listening)
		protected RelativeLayout mNonet;
		public boolean isRefreshNow;
		@ViewById(R.id.noanswer_tv)
		protected TextView noanswer_Tv;
		@ViewById(R.id.message_nodata)	
		protected RelativeLayout message_nodata;
		private UserDao userDao;
		private SharedPrefHelper sharedPrefHelper;
		private Subject subject;
		//没数据
		protected static final int NODATA = 2;
		//拉数据失败刷新
		protected static final int PULL_FAIL = 3;
		
		/**
		 * Message codes are INIT 0, NETERROR 1, NODATA 2 and PULL_FAIL 3. Each case changes views,
		 * so these messages are handled on the looper of the thread that created the activity.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
					switch (msg.what) {
					case INIT:
						initMyAnswers();
						break;
					case NETERROR:
						CommonUtils.showToast(UpdateAnswerActivity.this,getString(R.string.message_nonet));
						noNet(true);
						break;
					case UpdateAnswerActivity.NODATA:
						//没数据
						noAnswer(true);
						break;
					case PULL_FAIL:
						CommonUtils.showToast(UpdateAnswerActivity.this,getString(R.string.pull_to_refresh_error));
						break;
					}
			}

		};
		
		/**
		 * 方法作用：初始化答疑数据
		 */
		private void initMyAnswers() {
			// Hides both the no-data and no-network panels so the refreshed list shows, and closes
			// any progress dialog.
			noAnswer(false);
			noNet(false);
			adapter.notifyDataSetChanged();
			CommonUtils.closeProgressDialog();
		}
		
		
		@Override
		public void setContentLayout() {
			this.setContentView(R.layout.update_answer_layout);
		}

		@Override
		public void dealLogicBeforeInitView() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.allenex.mainclient.refresh.answer");
			// The DAOs must exist before dealLogicAfterInitView, because getAnswers reads the
			// latest user through userDao.
			initDao();
			
		}

		@Override
		public void initView() {
			application = (MyApplication) getApplication();
			mNonet.setOnClickListener(this);
			answers = new ArrayList<Answer>();
			adapter = new UpdateAnswerAdapter(this, answers);
			msList.setAdapter(adapter);
			msList.setOnItemClickListener(this);
		}

		@Override
		public void dealLogicAfterInitView() {
			getAnswers();
		}

		private void getAnswers() {
			if (NetWorkUtil.isNetworkConnected(this)) {
				RequestParams netWorkParams = new RequestParams();
				// The server is asked only for the latest locally stored user's uid.
				netWorkParams.put("userId", String.valueOf(userDao.getLatestUser().getUid()));
				NetWork.getInstance().getUpdateAnswer(netWorkParams, this);
				// The progress dialog opens only when index is 0 and no dialog is already showing,
				// so repeated requests don't stack dialogs.
				if (index == 0 && !CommonUtils.isProgressShowing()) {
					CommonUtils.showProgressDialog(this, "正在加载,请稍候");
				}
			} else {
				handler.sendEmptyMessage(NETERROR);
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

		@Override
		public void onComplete(Object object, String methodName) {
			super.onComplete(object, methodName);
			try {
				// A result of 1 with a non-empty list shows the answers. Result 1 with an empty
				// list, any other result, or malformed JSON all end in the no-data panel.
				JSONObject jsonObject = new JSONObject(object.toString());
				int result = jsonObject.getInt("result");

				if (result == 1) {
					List<Answer> answers = Answer.geAnswers(jsonObject);
					if (CollectionUtils.isEmpty(answers)) {
						handler.sendEmptyMessage(NODATA);
					} else {
						// The new answers are added to the adapter's existing list rather than
						// replacing it. The list is refreshed before the same answers are stored
						// through answerDao.
						adapter.getReplies().addAll(answers);
						handler.sendEmptyMessage(INIT);
						answerDao.insert(answers);
					}
				} else if (result == 2) {
					handler.sendEmptyMessage(NODATA);
				} else {
					handler.sendEmptyMessage(NODATA);
				}
			} catch (JSONException e) {

				e.printStackTrace();
				handler.sendEmptyMessage(NODATA);
			}
		}
		
		/**
		 * 方法作用：无网络的时候显示
		 */
		protected void noNet(boolean nonet) {
			CommonUtils.closeProgressDialog();
			// Only the true branch hides the list; false hides just the panel and leaves the
			// list's visibility to noAnswer.
			if (nonet) {
				mNonet.setVisibility(View.VISIBLE);
				msList.setVisibility(View.INVISIBLE);
				
			} else {
				mNonet.setVisibility(View.INVISIBLE);
				
			}
			
		}
		/**
		 * 方法作用：没有答疑的时候显示
		 */
		protected void noAnswer(boolean noanswer) {
			CommonUtils.closeProgressDialog();
			if(noanswer){
				message_nodata.setVisibility(View.VISIBLE);
				msList.setVisibility(View.INVISIBLE);
			}else{
				msList.setVisibility(View.VISIBLE);
				message_nodata.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void onError(Object object) {
			super.onError(object);
			CommonUtils.closeProgressDialog();
			handler.sendEmptyMessage(NETERROR);
			
		}
		
		
		@Override
		public void onError(Object object, String methodName) {
			super.onError(object, methodName);
			CommonUtils.closeProgressDialog();
			handler.sendEmptyMessage(NETERROR);
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			finish();
		}

		
		@Override
		public void onClick(View v) {
			super.onClick(v);
			switch (v.getId()) {
			// Tapping the no-network panel retries the whole request.
			case R.id.nonet_listening:
				getAnswers();
				break;
			}
		}
		private static UpdateAnswerActivity instance;

		public static UpdateAnswerActivity getInstance() {
			if (instance == null) {
				instance = new UpdateAnswerActivity();
			}
			return instance;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			super.onItemClick(parent, view, position, id);
			// The answer goes to the application object rather than the intent, so the detail
			// screen must read it from there.
			answer = (Answer) adapter.getItem(position);
			application.setAnswer(answer);
			Intent intent = new Intent(this, AnswerDetailActivity.class);
			// Request code 0 is not checked on return; only the result code decides what happens.
			startActivityForResult(intent, 0);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (resultCode) {
			case RESULT_READED:
				adapter.getReplies().remove(answer);
				adapter.notifyDataSetChanged();
				// Once the last unread answer is removed, the list is fetched again from the
				// server.
				if(CollectionUtils.isEmpty(adapter.getReplies())){
					getAnswers();
				}
				break;

			default:
				break;
			}
		}
}
