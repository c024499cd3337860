/*
 * Shows the replies to one question's answer and lets the user collect that detail into local
 * storage. The answer comes from the instance retained across a configuration change or from the
 * application object. initData then fills `detail` from the local cache or asks the server;
 * onComplete and onError set `detail` in turn. Each path posts INIT to build the list or NONET to
 * show the retry panel. A successful fetch may also cache the detail, update the stored answer's
 * read status and set a result for the calling screen. For type 5 answers, the back button and
 * back key open a choice dialog instead of simply closing.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.AnswerDetailAdapter;
import com.allenex.mainclient.dao.AnswerDao;
import com.allenex.mainclient.dao.AnswerDetailDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Answer;
import com.allenex.mainclient.domain.AnswerDetail;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity2;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.view.NavigationBar;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答疑详情列表
 *
 */
public class AnswerDetailActivity extends BaseActivity2 implements CompoundButton.OnCheckedChangeListener {
	private UserDao userDao;
	private MyApplication application;
	private CheckBox cb_collect;
	private NavigationBar navbar;
	private LinearLayout btnNavBack,mNonet_Listening;
	private TextView tv_networkHint;
	private ListView mSList;
	private Answer answer;
	private AnswerDao answerDao;
	private List<Answer> answers;
	private ImageView iv_originalquestion;
	private AnswerDetailAdapter adapter;
	private AnswerDetailDao detailDao;
	private AnswerDetail detail;//答疑详情
	private String answerId;
	/**
	 * NONET and RESULT_OK share the value 1 without clashing: the first is a handler message code,
	 * the second a result code. Inside this class RESULT_OK hides Activity.RESULT_OK (-1), so
	 * setResult and onActivityResult here compare against 1.
	 */
	protected static final int INIT=0,NONET=1,RESULT_OK=1,RESULT_READED=2;
	/**
	 * Bound to the main looper, so list and visibility changes run on the UI thread whichever
	 * thread posts the message.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				initListView();
				break;
			case NONET:
				noNet(true);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void setContentLayout() {
		setContentView(R.layout.answerdetail_layout);
	}
	/**
	 * Runs only from an INIT message, which is posted only after `detail` has been set. When the
	 * reply list is empty the adapter is not attached, so the list keeps whatever it showed
	 * before. The checkbox is reset from storage each time.
	 */
	protected void initListView() {
		CommonUtils.closeProgressDialog();
		noNet(false);
		if (!CollectionUtils.isEmpty(detail.getAnswers())) {
			answers = detail.getAnswers();
			adapter.setAnswers(answers);
			mSList.setAdapter(adapter);
		}
		if (detailDao.isSaved(answer)) {
			cb_collect.setChecked(true);
		}else {
			cb_collect.setChecked(false);
		}
	}
	
	@Override
	public void dealLogicBeforeInitView() {
		initDao();
	}
	
	/**
	 * Creates the three data-access objects used later by initData, the network callbacks and the
	 * click handler.
	 */
	private void initDao() {
		userDao = new UserDao(this);
		answerDao=new AnswerDao(this);
		detailDao=new AnswerDetailDao(this);
	}
	@Override
	public void initView() {
		application = (MyApplication) getApplication();
		navbar = (NavigationBar) findViewById(R.id.navbar);
		btnNavBack = (LinearLayout) findViewById(R.id.btnNavBack);
		btnNavBack.setOnClickListener(this);
		cb_collect = (CheckBox) findViewById(R.id.cb_collect);
		iv_originalquestion = (ImageView) findViewById(R.id.originalquestion);
		iv_originalquestion.setOnClickListener(this);
		cb_collect.setOnClickListener(this);
		mNonet_Listening = (LinearLayout) findViewById(R.id.nonet_listening);
		tv_networkHint = (TextView) findViewById(R.id.tv_networkHint);
		mSList = (ListView) findViewById(R.id.msList);
		// The application field is a one-shot hand-off. It is read into the field here and cleared
		// a few lines later, so all later code must use the field. An instance recreated after a
		// configuration change gets the answer from the instance it replaces.
		answer=(Answer) getLastNonConfigurationInstance();
		if (answer == null) {
			answer=application.getAnswer();
		}
		// `answers` is still null here; initListView passes the real list to the adapter later.
		adapter=new AnswerDetailAdapter(this, answers);
		adapter.setAnswerType(answer.getType());
		application.setAnswer(null);
		// The click handler also refuses to save type 0, so hiding the box is not the only guard.
		if (answer.getType() == 0) {//显示参考答案，没有收藏
			cb_collect.setVisibility(View.INVISIBLE);			
		}
	}
	
	protected void noNet(boolean nonet) {
		if (nonet) {
			mNonet_Listening.setVisibility(View.VISIBLE);
		}else{
			mNonet_Listening.setVisibility(View.INVISIBLE);
		}
	}
	private void initData() {
		CommonUtils.showProgressDialog(this, "正在加载,请稍候");
		// Type 3 tries the cache first and skips the network only when the cache holds both a
		// question and at least one reply. For example, a cached question with an empty reply list
		// still falls through to a fetch.
		if (answer.getType() == 3) {
			detail = detailDao.getDetailAnswer(answer.getType(), answer);
			if (detail != null) {
				if (detail.getQuestion() != null) {
					if (detail.getAnswers() != null&&detail.getAnswers().size()>0) {
						handler.sendEmptyMessage(INIT);
						return;
					}
				}
			}
		}
		if (NetWorkUtil.isNetworkConnected(this)) {// 有网络
			RequestParams netWorkParams = new RequestParams();
			// The server's "id" parameter carries the answer's uid, and "userId" comes from the
			// most recent stored user.
			netWorkParams.put("id", String.valueOf(answer.getUid()));// 此处接口用的是id字段
			netWorkParams.put("userId", String.valueOf(userDao.getLatestUser().getUid()));
			NetWork.getInstance().getAnswerDetail(netWorkParams, this);
		}else { // 无网络,获取缓存的答疑详情
			// Offline, the cache is used for every type. An empty reply list closes the progress
			// dialog and shows the retry panel directly instead of posting NONET.
			detail = detailDao.getDetailAnswer(answer.getType(), answer);
			if (CollectionUtils.isEmpty(detail.getAnswers())) {// [NONET]:网络不给力，请点击按钮重新加载
				CommonUtils.closeProgressDialog();
				noNet(true);
			}else {
				handler.sendEmptyMessage(INIT);
			}
		}
	}
	
	@Override
	public void dealLogicAfterInitView() {
		initData();
	}

	@Override
	public void onClickEvent(View v) {

	}

	@Override
	public void onComplete(Object object, String MethodName) {
		super.onComplete(object, MethodName);
		try {
			JSONObject jsonobject = new JSONObject(object.toString());
			// Result 1 means success and 2 means the answer does not exist; the second case shows
			// a toast and leaves the list as it was.
			if (jsonobject.getInt("result") == 1) {// 返回成功值
				detail = AnswerDetail.getAnswerDetail(jsonobject, answer);
				if (detail != null) {
					handler.sendEmptyMessage(INIT);
					// INIT is posted before the database work below, so the list appears without
					// waiting for it. Type 0 details are never cached. For other types, a type 1
					// answer with read status 1 or 2 becomes 9, and the answer row is updated in
					// every case.
					if (answer.getType() == 0) {
						//如果是推荐问题，返回后，更新该问题的已阅读状态。
						setResult(RESULT_READED);
					}else {
						//更新本科的答疑和系统消息的详情
						detailDao.insertdetailAnswer(detail, answer);
						if (answer.getType() == 1&&(answer.getReadStatus()==1||answer.getReadStatus()==2)) {
							answer.setReadStatus(9);
						    //更新已读状态
							setResult(RESULT_READED);
						}
						answerDao.update(answer);
					}
				}
			}else if (jsonobject.getInt("result") == 2) {// 返回失败值
				CommonUtils.closeProgressDialog();
				Toast.makeText(this, "没有该答疑", 0).show();
			}
		} catch (JSONException e) {
			// A body that cannot be parsed is treated like a lost connection and shows the retry
			// panel.
			e.printStackTrace();
			CommonUtils.closeProgressDialog();
			handler.sendEmptyMessage(NONET);
		}
	}
	
	@Override
	public void onError(Object object) {
		super.onError(object);
		CommonUtils.closeProgressDialog();
		detail = detailDao.getDetailAnswer(answer.getType(), answer);
		if(detail.getAnswers()==null||detail.getAnswers().isEmpty()){
			handler.sendEmptyMessage(NONET);
		}else {
			handler.sendEmptyMessage(INIT);
		}
	}
	
	@Override
	public void onError(Object object, String MethodName) {
		super.onError(object, MethodName);
		CommonUtils.closeProgressDialog();
		handler.sendEmptyMessage(NONET);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnNavBack: //如果是学监当前页面的返回需要判断是否返回上级菜单
			if (answer.getType()==5) {
				showBackDialog();
			}else {
				finish();
			}
			break;
		case R.id.nonet_listening:
			// A tap on the no-network panel reruns the whole load, including the type 3 cache
			// check.
			initData();
			break;
		case R.id.cb_collect:
			// By the time this runs the click has already flipped the box, so every branch sets it
			// explicitly. An unsaved detail is saved, and a save returning 0 counts as failure. A
			// saved one is removed. For type 0 or a detail not yet loaded, the box goes back to
			// the stored state.
			if (answer.getType() != 0&&detail!=null) {
				if (!detailDao.isSaved(answer)) {
					if (detailDao.save(detail, answer) != 0) {
						cb_collect.setChecked(true);
					} else {
						Toast.makeText(this, "收藏失败", Toast.LENGTH_LONG).show();
						cb_collect.setChecked(false);
					}
				} else {
					cb_collect.setChecked(false);
					detailDao.cancelSave(answer);
				}
			} else {
				cb_collect.setChecked(detailDao.isSaved(answer));
			}
			break;
		case R.id.originalquestion://原始问题
			if (detail != null) {
				// The question is handed over through the application object, the same way the
				// answer arrived.
				application.setQuestion(detail.getQuestion());
				Intent intent=new Intent(AnswerDetailActivity.this,QuestionDetailActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saves or removes the collected detail to match the new checked state.
		if (isChecked) {
			detailDao.save(detail, answer);
		} else {
			detailDao.cancelSave(answer);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 处理回传数据
			super.onActivityResult(requestCode, resultCode, data);
			// A child screen returning 1 (this class's RESULT_OK) passes its result and data on to
			// this screen's caller, and this screen closes too.
			switch (resultCode) {
				case RESULT_OK:
					data.getStringExtra("RESULT_OK");
					setResult(resultCode, data);
					finish();
					break;
			}
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		// initView reads this back first, so a recreated screen keeps its answer after the
		// application field has been cleared.
		return answer;
	}

	@Override
	public void onBackPressed() {
		if (answer.getType() == 5) {
			showBackDialog();
		}else {
			super.onBackPressed();
		}
	}
	
	/**
	 * 返回时让用户选择返回我的试题或前往我的答疑
	 */
	private void showBackDialog() {
		// Not cancelable, so the user must pick one of the two destinations.
		new AlertDialog.Builder(this).setCancelable(false).setTitle("提示").setMessage("您是要").setPositiveButton("返回我的试题", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Finishes the tracked screens registered as "RelativeAnswerActivity" and
				// "AskActivity", then this one.
				ActivityTaskManager.getInstance().getActivity2("RelativeAnswerActivity").finish();
				ActivityTaskManager.getInstance().getActivity2("AskActivity").finish();
				finish();
			}
		}).setNegativeButton("前往我的答疑", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(AnswerDetailActivity.this, AnswerManagerActivity_.class);
				// The subject id and the "RESULT_OK" extra go to the answer manager; every screen
				// tracked by closeAllActivity2 is then closed along with this one.
				intent.putExtra("subjectId", answer.getSubjectId());
				intent.putExtra("RESULT_OK", "我的答疑");
				startActivity(intent);
				ActivityTaskManager.getInstance().closeAllActivity2();
				finish();

			}
		}).create().show();
	}

}
