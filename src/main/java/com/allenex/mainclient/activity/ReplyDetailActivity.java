/*
 * Shows one reply in full, with the question and the answer rendered as HTML. iniData reads the
 * reply id from the intent; when launched with fromHome or when offline, it reads the row from
 * ReplyDao, otherwise it requests the detail from the network. onComplete parses the response,
 * writes it back to the cached row and calls initReplyItem, which inflates an item view and
 * appends it to mReply_Container. Failures show the rlrefresh panel, and tapping it runs iniData
 * again. initView must run before iniData, because it creates replyDao and the views.
 */
package com.allenex.mainclient.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.dao.ReplyDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Reply;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.DateUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答疑详情
 *
 */
public class ReplyDetailActivity extends BaseActivity {

	private WebView mReplyContent;
	private WebView mQaContent;

	private ReplyDao replyDao;
	private List<Reply> replies;
	private LinearLayout mReply_Container;
	private TextView tv_networkHint;
	private LinearLayout rlrefresh;
	/**
	 * Read from the intent but only stored here.
	 */
	private int subjectId;

	private TextView mQa;
	private TextView mQaCode;
	private TextView mreplyStudent;
	private TextView mQatime;
	private TextView mReplyTeacher;
	private TextView mReplyTime;
	private TextView mTile;
	private LayoutInflater inflater;
	private int userId;
	private static final String encoding = "utf-8";
	private static final String mimeType = "text/html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.replydetail_layout);
		ActivityTaskManager.getInstance().putActivity("ReplyDetailActivity",
				this);
		initView();
		initContrl();
		iniData();
	}

	private void iniData() {
		Intent intent = getIntent();
		boolean fromHome = intent.getBooleanExtra("fromHome", false);
		// The extra falls back to this default when it is absent.
		subjectId = intent.getIntExtra("subjectId", 71152);
		int id = intent.getIntExtra("id", 0);
		if (fromHome || !NetWorkUtil.isNetworkConnected(this)) {
			// queryById's result is used directly; only a reply with a non-empty answer is shown,
			// otherwise the no-network panel appears.
			Reply reply = replyDao.queryById(id);
			if (!StringUtils.isEmpty(reply.getAnswer())) {
				initReplyItem(reply);
			} else {
				rlrefresh.setVisibility(View.VISIBLE);
				tv_networkHint.setText(getString(R.string.no_network));
			}
		} else {
			RequestParams netWorkParams = new RequestParams();
			netWorkParams.put("id", id + "");
			// The user id is sent only when someone is logged in.
			UserDao userDao = new UserDao(this);
			User mUser = userDao.getLatestUser();
			if ((mUser != null)) {
				userId = mUser.getUid();
				netWorkParams.put("userId", String.valueOf(userId));

			}
			NetWork.getInstance().getReplyListDetail(netWorkParams, this);
			// Closed again in onComplete or onError.
			CommonUtils.showProgressDialog(this, "正在加载,请稍候");
		}

	}

	@Override
	public void initView() {
		replyDao = new ReplyDao(this);
		mReply_Container = (LinearLayout) findViewById(R.id.reply_container);
		rlrefresh = (LinearLayout) findViewById(R.id.rlrefresh);
		tv_networkHint = (TextView) findViewById(R.id.tv_networkHint);
		rlrefresh.setOnClickListener(this);
		inflater = LayoutInflater.from(this);

	}

	@Override
	public void onComplete(Object object, String methodName) {
		super.onComplete(object, methodName);
		try {
			JSONObject jsonObject = new JSONObject((String) object);
			// A result of 1 means success; any other value gives a toast but still closes the
			// dialog below.
			if (jsonObject.optInt("result") == 1) {
				replies = Reply.getDetailReplys(jsonObject);
				rlrefresh.setVisibility(View.GONE);
				// An empty detail list hides the panel but adds no item view.
				if (replies != null && replies.size() > 0) {
					Reply reply = replies.get(0);
					// Stores the fresh detail so later offline or fromHome opens can show the
					// answer from the database.
					replyDao.updateById(reply, reply.getUid());
					initReplyItem(reply);
				}
			}else{
				Toast.makeText(this, "服务器故障", Toast.LENGTH_SHORT).show();
			}
			CommonUtils.closeProgressDialog();
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.closeProgressDialog();
			rlrefresh.setVisibility(View.VISIBLE);
			tv_networkHint.setText(getString(R.string.load_fail));
		}
	}

	@Override
	public void onError(Object object) {
		super.onError(object);
		CommonUtils.closeProgressDialog();
		rlrefresh.setVisibility(View.VISIBLE);
		tv_networkHint.setText(getString(R.string.load_fail));
	}

	@Override
	public void initContrl() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.rlrefresh:
				// Reruns the whole load, choosing the cache or the network again.
				iniData();
				break;
		}
	}

	/**
	 * Each call inflates a fresh item view and appends it to mReply_Container; a null reply adds
	 * nothing.
	 */
	private void initReplyItem(Reply replyItem) {
		View view = null;
		if (replyItem != null) {
			view = inflater.inflate(R.layout.replydetail_layout_item, null);
			mQa = (TextView) view.findViewById(R.id.replydetail_qa);
			mQaCode = (TextView) view.findViewById(R.id.reply_code);
			mreplyStudent = (TextView) view.findViewById(R.id.reply_stuname);
			mQatime = (TextView) view.findViewById(R.id.reply_qatime);
			mQaContent = (WebView) view.findViewById(R.id.reply_qacontent);
			mReplyTeacher = (TextView) view.findViewById(R.id.reply_teachername);
			mReplyContent = (WebView) view.findViewById(R.id.reply_content);
			mReplyTime = (TextView) view.findViewById(R.id.reply_replytime);

			String title = null;
			// finalTitle wins when present; otherwise the plain title is used.
			if (replyItem.getFinalTitle() == null)
				title = replyItem.getTitle();
			else
				title = replyItem.getFinalTitle();

			// Both WebViews get the same setup: no cache, UTF-8 text, a chrome client, JavaScript
			// and zoom.
			mQaContent.getSettings().setAppCacheEnabled(false);
			mQaContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mQaContent.getSettings().setDefaultTextEncodingName(("UTF-8"));
			mQaContent.setWebChromeClient(new WebChromeClient());
			mQaContent.getSettings().setJavaScriptEnabled(true);// 启用支持javascript
			mQaContent.getSettings().setSupportZoom(true);

			mReplyContent.getSettings().setAppCacheEnabled(false);
			mReplyContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			mReplyContent.getSettings().setDefaultTextEncodingName(("UTF-8"));
			mReplyContent.setWebChromeClient(new WebChromeClient());
			mReplyContent.getSettings().setJavaScriptEnabled(true);// 启用支持javascript
			mReplyContent.getSettings().setSupportZoom(true);
			mQa.setText("提问 : " + title);
			mQaCode.setText("[答疑编号:" + replyItem.getUid() + "]");
			mreplyStudent.setText(replyItem.getAskStudentName());
			// The question and answer bodies are loaded as HTML strings with an empty base URL,
			// encoded with the encoding constant.
			mQaContent.loadDataWithBaseURL("", replyItem.getContent(), "text/html", encoding, "");
			mQatime.setText("提问时间:"
					+ DateUtils.getTime2(replyItem.getCreateTime()));
			mReplyContent.loadDataWithBaseURL("", replyItem.getAnswer(), "text/html", encoding, "");
			mReplyTeacher.setText(replyItem.getTeacherName());
			mReplyTime.setText("回答时间:"
					+ DateUtils.getTime2(replyItem.getAnswerTime()));
			mReply_Container.addView(view);
		}
	}

	/**
	 * Fetches the image at the given URL on the calling thread and sizes it to its intrinsic width
	 * and height; it returns null if the URL is bad or the read fails.
	 */
	class MyimageGetter implements Html.ImageGetter {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			URL url;
			try {
				url = new URL(source);
				// 获取网络图片
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (drawable == null) {
				drawable = null;
			} else {
				// 设置图片大小
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
			return drawable;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.pushOpenScreenEvent(this, "PHONE_BOOKS_ANSWER_DETAILS_SCREEN");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_BOOKS_ANSWER_DETAILS_SCREEN");
	}
}
