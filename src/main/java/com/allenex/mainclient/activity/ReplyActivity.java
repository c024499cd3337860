/*
 * Shows the question-and-answer list for one subject, whose id and title come from the "str" extra
 * split on "_". initData either requests the list from the network or, when offline, reads the
 * cached rows from ReplyDao. A network result goes to onComplete, which parses it, writes it to
 * the database on a background thread and posts INIT. The handler then rebuilds the list in
 * initreplies. The handler's message codes drive the error panel and the pull-to-refresh widget,
 * and index tells the first load (dialog shown) apart from a pull refresh (widget completed).
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.ReplyAdapter;
import com.allenex.mainclient.dao.ReplyDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Reply;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.pulltorefresh.PullToRefreshBase;
import com.allenex.mainclient.pulltorefresh.PullToRefreshListView;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.view.NavigationBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答疑列表
 * 
 * 
 */
public class ReplyActivity extends BaseActivity {

	private MyApplication myApplication;
	private LinearLayout mNonet_Listening;
	private TextView mReply_Title;
	private NavigationBar navbar;
	private TextView tv_networkHint;
	private PullToRefreshListView mMSList;
	/**
	 * Set to 1 in initDao and on pull refresh and never advanced here, so each request asks for
	 * the first 100 replies.
	 */
	private int page = 1;
	private int pageSize = 100;
	private String tag = "ReplyActivity";
	private ReplyAdapter adapter;
	private UserDao userDao;
	private User mUser;
	private ReplyDao replyDao;
	private List<Reply> replies;
	/**
	 * Backs the adapter; each response replaces replies, and its items are copied in here.
	 */
	private List<Reply> adapterReplies = new ArrayList<Reply>();
	private boolean isLoading;
	/**
	 * Message codes handled by handler; PULL_FAIL uses a value apart from these.
	 */
	protected static final int NETERROR2 = 3;
	protected static final int NETERROR = 2;
	protected static final int NODATE = 1;
	protected static final int INIT = 0;
	private String subjectId;
	/**
	 * 0 until the first pull refresh sets it to 1; nothing resets it, so later retries and resumes
	 * are also treated as refreshes.
	 */
	private int index;
	private int userId;

	private static final int PULL_FAIL = 111;

	/**
	 * Created with the activity on the main thread, so every message from the network callbacks is
	 * handled there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				CommonUtils.closeProgressDialog();
				// The progress dialog closes before the list is rebuilt, for both network and
				// cached data.
				initreplies();
				break;
			case NETERROR:
				tv_networkHint.setText(getString(R.string.no_network));
				noNet(true);
				break;
			case NETERROR2:
				tv_networkHint.setText(getString(R.string.load_fail));
				noNet(true);
				break;
			case PULL_FAIL:
				mMSList.onRefreshFail();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_layout);
		myApplication = (MyApplication) getApplication();
		// Set so that the first onResume after creation triggers initData.
		myApplication.setRefresh(true);
		ActivityTaskManager.getInstance().putActivity("ReplyActivity", this);
		initDao();
		initView();
		initContrl();
	}

	private void initDao() {
		userDao = new UserDao(this);
		mUser = userDao.getLatestUser();
		replyDao = new ReplyDao(this);
		page = 1;
		pageSize = 100;
	}

	protected void noNet(boolean nonet) {
		if (nonet) {
			mNonet_Listening.setVisibility(View.VISIBLE);
		} else {
			mNonet_Listening.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Online, it sends subjectId, page, pageSize and the user id (only when logged in); offline,
	 * it posts INIT if cached replies exist, otherwise NETERROR. subjectId must parse as an int in
	 * the offline branch.
	 */
	private void initData() {
		if (NetWorkUtil.isNetworkConnected(this)) {
			RequestParams netWorkParams = new RequestParams();
			netWorkParams.put("subjectId", subjectId);
			if (mUser != null) {
				netWorkParams.put("userId", String.valueOf(mUser.getUid()));
			}
			netWorkParams.put("page", page + "");
			netWorkParams.put("pageSize", pageSize + "");
			NetWork.getInstance().getMoreReply(netWorkParams, this);
			// The blocking dialog appears only on an initial load; a pull refresh has its own
			// indicator.
			if (index == 0) {
				CommonUtils.showProgressDialog(this, "正在加载,请稍候");
			}

		} else {
			replies = replyDao.queryAllListBySubjectId(Integer
					.parseInt(subjectId));
			if (replies != null && replies.size() != 0) {
				handler.sendEmptyMessage(INIT);
			} else {
				handler.sendEmptyMessage(NETERROR);
			}
		}
	}

	@Override
	public void initView() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		mReply_Title = (TextView) findViewById(R.id.reply_title_tv);
		mNonet_Listening = (LinearLayout) findViewById(R.id.nonet_listening);
		tv_networkHint = (TextView) findViewById(R.id.tv_networkHint);
		mMSList = (PullToRefreshListView) findViewById(R.id.msList);
		// Expects "<id>_<name>"; a value with no underscore makes index 1 out of bounds.
		String[] mIdAndNmae = getIntent().getStringExtra("str").split("_");
		mReply_Title.setText(mIdAndNmae[1]);
		subjectId = mIdAndNmae[0];
		mMSList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The PULL_FAIL message lets the widget end its refresh state when there is no
				// connection.
				if (!NetWorkUtil.isNetworkConnected(ReplyActivity.this)) {
					handler.sendEmptyMessage(PULL_FAIL);
					Toast.makeText(ReplyActivity.this, "无网络连接",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// A pull refresh restarts from the first page and marks the load as a refresh
					// for the callbacks.
					page = 1;
					index = 1;
					initData();
				}
			}
		});
	}

	@Override
	public void initContrl() {
		mMSList.getRefreshableView().setOnItemClickListener(this);
		mNonet_Listening.setOnClickListener(this);
	}

	@Override
	public void onComplete(Object object, String methodName) {
		super.onComplete(object, methodName);
		// The refresh animation finishes before parsing, so it ends whether or not the JSON is
		// valid.
		if (index == 1) {
			mMSList.onRefreshComplete();
		}
		if (object != null) {
			try {
				JSONObject jsonObject = new JSONObject((String) object);
				if (CommonUtils.logEnabled()) {
					CommonUtils.log_i(tag, object.toString());
				}
				// 0 stands for "no logged-in user" when the rows are cached under subject and
				// user.
				userId = 0;
				if (mUser != null) {
					userId = mUser.getUid();
				}

				replies = Reply.getMoreReplys(jsonObject);
				// Final copies let the thread capture them; the insert runs off the main thread
				// while INIT is posted at once, so the database write and the list update are not
				// ordered.
				final List<Reply> saveReplies = replies;
				final int saveUserId = userId;
				final int saveSubjectId = Integer.parseInt(subjectId);
				new Thread() {
					public void run() {
						replyDao.insertList(saveSubjectId,
								saveUserId, saveReplies);
					};
				}.start();
				handler.sendEmptyMessage(INIT);
				System.out.println(replies);
			} catch (JSONException e) {
				e.printStackTrace();
				CommonUtils.closeProgressDialog();
				// replies still holds the previous result, so the error panel appears only when
				// there is nothing to show.
				if (replies == null || replies.size() == 0) {
					handler.sendEmptyMessage(NETERROR2);
				}
				if (index == 1) {
					handler.sendEmptyMessage(PULL_FAIL);
				}
			}
		}
	}

	@Override
	public void onError(Object object, String methodName) {
		super.onError(object, methodName);
		if (CommonUtils.logEnabled()) {
			CommonUtils.log_i(tag, methodName + ":  noNet");
		}
		CommonUtils.closeProgressDialog();
		// Same rule as onComplete's failure path: keep the old list visible and show the panel
		// only when no replies are held.
		if (replies == null || replies.size() == 0) {
			handler.sendEmptyMessage(NETERROR2);
		}
		if (index == 1) {
			mMSList.onRefreshComplete();
		}
	}

	@Override
	public void onError(Object object) {
		super.onError(object);
		if (CommonUtils.logEnabled()) {
			CommonUtils.log_i(tag, object.toString() + ":  noNet");
		}
		CommonUtils.closeProgressDialog();
		if (replies == null || replies.size() == 0) {
			handler.sendEmptyMessage(NETERROR2);
		}
		if (index == 1) {
			mMSList.onRefreshComplete();
		}
	}

	/**
	 * With new data, the backing list is refilled and a new adapter is set. With an empty result
	 * but old rows, a toast shows and the old list stays. adapter is non-null there, because
	 * adapterReplies only gains items after an adapter is built.
	 */
	protected void initreplies() {
		noNet(false);
		if (!CollectionUtils.isEmpty(replies)) {
			adapterReplies.clear();
			adapterReplies.addAll(replies);
			adapter = new ReplyAdapter(this, adapterReplies);
			mMSList.getRefreshableView().setAdapter(adapter);
		} else if (CollectionUtils.isEmpty(replies)
				&& !CollectionUtils.isEmpty(adapterReplies)) {
			CommonUtils.showToast(this,
					getString(R.string.text_getmessage_err));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		if (adapterReplies != null) {
			// Position 0 is skipped and the rest are shifted, so a tap on position 1 opens
			// adapterReplies index 0.
			if (position > 0) {
				Reply reply = adapterReplies.get(position - 1);
				// A mobileShow value of 1 opens the detail for anyone. Otherwise a logged-in user
				// needs boundBooks 1, boundBooks 0 shows a notice, and no user goes to login.
				if (reply.getMobileShow() == 1) {
					// The reply object goes through the application, and the id and subject id go
					// as extras.
					myApplication.setReply(reply);
					Intent intent = new Intent(this, ReplyDetailActivity.class);
					intent.putExtra("id", reply.getUid());
					intent.putExtra("subjectId", Integer.parseInt(subjectId));
					startActivity(intent);
				} else {
					if (mUser != null && reply.getBoundBooks() == 1) {
						MyApplication myApplication = (MyApplication) getApplication();
						myApplication.setReply(reply);
						Intent intent = new Intent(this,
								ReplyDetailActivity.class);
						intent.putExtra("id", reply.getUid());
						intent.putExtra("subjectId", Integer.parseInt(subjectId));
						startActivity(intent);
					} else if (mUser != null && reply.getBoundBooks() == 0) {
						new AlertDialog.Builder(this)
								.setTitle(getString(R.string.notify))
								.setMessage(R.string.bindcard_notify)
								.setPositiveButton(getString(R.string.ok), null)
								.show();
					} else if (mUser == null) {
						CommonUtils.starActivity(this, LoginActivity.class);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		// Tapping the error panel retries the same load.
		case R.id.nonet_listening:
			initData();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	protected void onResume() {
		// The user is read again on each resume, so a login done in LoginActivity takes effect.
		// Data reloads only when the application's refresh flag is set, and the flag is then
		// cleared.
		mUser = userDao.getLatestUser();
		if (myApplication.isRefresh()) {
			initData();
			myApplication.setRefresh(false);
		}
		super.onResume();
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the close event in onStop so each visible period is logged for this screen.
		Utils.pushOpenScreenEvent(this, "PHONE_BOOKS_ANSWER_SCREEN");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_BOOKS_ANSWER_SCREEN");
	}
}
