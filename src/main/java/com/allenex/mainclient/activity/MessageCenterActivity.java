/*
 * Lists site messages for the most recently stored local user and lets the user open one or clear
 * them all. onCreate requests page 1 with 50 items; onComplete parses the reply and hands the
 * result to a Handler, which fills adapterMessages, the list the adapter draws. Tapping a row
 * parks that message and its position in MyApplication before MessageDetailActivity opens.
 * onResume writes the possibly updated message back into that row. Clearing sends every shown id
 * in one request, and on success both lists are emptied and the empty view is shown.
 */
package com.allenex.mainclient.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.allenex.mainclient.adapter.StationMessageAdapter;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.StationMessage;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.view.NavigationBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity {
	private String tag = MessageCenterActivity.class.getSimpleName();
	/**
	 * Codes for handler messages; the NetWork callbacks send them so list and view updates run in
	 * handleMessage.
	 */
	protected static final int INIT = 0x000;
	protected static final int NODATE = 0x001;
	private static final int DELETESUCCESS = 0x003;
	protected static final int NETERROR = 0x002;
	private NavigationBar navbar;
	private ListView mMSList;
	private GlobalModel gm;
	private RelativeLayout mMessage_nodata;
	private UserDao userDao;
	private StationMessageAdapter adapter;
	private RelativeLayout.LayoutParams layoutParams;
	private StationMessage stationMessage;
	private List<com.allenex.mainclient.domain.Message> messages;
	/**
	 * The adapter is built on this exact instance, so rows change by mutating it and calling
	 * notifyDataSetChanged; replacing the reference would detach it from the adapter.
	 */
	private List<com.allenex.mainclient.domain.Message> adapterMessages = new ArrayList<com.allenex.mainclient.domain.Message>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagercenter_layout);
		gm = GlobalModel.getInstance();
		initDao();
		initView();
		initContrl();
		inidata();
	}

	private void initDao() {
		userDao = new UserDao(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication myApplication = (MyApplication) getApplication();
		com.allenex.mainclient.domain.Message curMessage = myApplication.getMessage();
		int position = myApplication.getPosition();
		// Position is -1 after a back press, and the size checks keep set() inside the list. For
		// example, position 2 with three items replaces the third row.
		if (position >= 0 && curMessage != null && adapterMessages != null
				&& adapterMessages.size() > 0
				&& adapterMessages.size() > position) {
			adapterMessages.set(position, curMessage);
			adapter.setList(adapterMessages);
			adapter.notifyDataSetChanged();
			// State 1 is the read state that MessageDetailActivity sets; here it only drives a log
			// line.
			if (curMessage.getState() == 1) {
				System.out.println("消息中心：状态改变了。同步成功");
			}
		}

	}

	/**
	 * 初始化数据，没有数据提示消息
	 * 
	 */
	protected void initData() {
		// stationMessage is assigned in onComplete just before INIT is sent, so this runs only
		// after a successful fetch.
		messages = stationMessage.getList();
		if (!CollectionUtils.isEmpty(messages)) {
			adapterMessages.clear();
			adapterMessages.addAll(messages);
			adapter.notifyDataSetChanged();
			noData(false);
		} else if (CollectionUtils.isEmpty(messages)
				&& !CollectionUtils.isEmpty(adapterMessages)) {
			CommonUtils.showToast(this,
					getString(R.string.text_getmessage_err));
			adapter.notifyDataSetChanged();
		} else {
			noData(true);
		}
	}

	/**
	 * 没有数据时提示没有消息
	 * 
	 * @param b
	 */
	private void noData(boolean b) {
		// The empty view and the delete button are shown in turn: only one of them is visible at a
		// time.
		if (b) {
			mMessage_nodata.setVisibility(RelativeLayout.VISIBLE);
			findViewById(R.id.messagecenter_delete).setVisibility(
					RelativeLayout.INVISIBLE);
		} else {
			mMessage_nodata.setVisibility(RelativeLayout.INVISIBLE);
			findViewById(R.id.messagecenter_delete).setVisibility(
					RelativeLayout.VISIBLE);
		}

	}

	/**
	 * 加载消息数据
	 */
	private void inidata() {
		RequestParams netWorkParams = new RequestParams();
		// The user id comes from the newest user in the local database, the one LoginActivity
		// inserts after logging in.
		netWorkParams.put("userId", String.valueOf(userDao.getLatestUser()
				.getUid()));
		netWorkParams.put("page", String.valueOf(1));
		netWorkParams.put("pageSize", String.valueOf(50));
		NetWork.getInstance().getStationMessage(netWorkParams, this);
		// The INIT handler case or the error paths close this dialog.
		CommonUtils.showProgressDialog(this, "请稍候");
	}

	@Override
	public void initView() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		findViewById(R.id.messagecenter_delete).setVisibility(
				RelativeLayout.INVISIBLE);
		mMessage_nodata = (RelativeLayout) findViewById(R.id.message_nodata);
		mMSList = (ListView) findViewById(R.id.msList);
		navbar.setTitleText("消息中心");
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = LayoutManager.dip2px(this, 15);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		findViewById(R.id.messagecenter_delete).setLayoutParams(layoutParams);
		// The adapter shares adapterMessages, which is empty until the first fetch completes.
		adapter = new StationMessageAdapter(this, adapterMessages);
		mMSList.setAdapter(adapter);

	}

	@Override
	public void initContrl() {
		findViewById(R.id.messagecenter_delete).setOnClickListener(this);
		mMSList.setOnItemClickListener(this);
	}

	/**
	 * 根据请求的方法判断是哪个请求，再进行后续操作
	 */
	@Override
	public void onComplete(Object obj, String methodName) {
		super.onComplete(obj, methodName);
		try {
			// Here the callback object is cast to a JSONObject, and methodName tells a fetch apart
			// from a delete.
			JSONObject jsonObject = (JSONObject) obj;
			if (NetWork.GETMESSAGE.equals(methodName)) {
				// result 1 counts as success; any other value shows the fetch error.
				if (jsonObject.getInt("result") == 1) {
					stationMessage = StationMessage
							.createStationMessageFromJson(jsonObject);
					if (CommonUtils.logEnabled()) {
						CommonUtils.log_i(tag, methodName);
					}
					handler.sendEmptyMessage(INIT);
				} else {
					CommonUtils.closeProgressDialog();
					handler.sendEmptyMessage(NETERROR);
				}

			} else if (NetWork.DELSTATIONMESSAGE
					.equals(methodName)) {
				if (jsonObject.getInt("result") == 1) {
					// DELETESUCCESS clears the lists in the handler; the toast and the closing of
					// the dialog happen here.
					handler.sendEmptyMessage(DELETESUCCESS);
					CommonUtils.showToast(this, "删除成功");
					CommonUtils.closeProgressDialog();
				} else {
					CommonUtils.closeProgressDialog();
					CommonUtils.showToast(this,
							getString(R.string.text_deletemessage_error));
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
			CommonUtils.closeProgressDialog();
			// A malformed reply is handled like a failed request of the same kind.
			if (NetWork.GETMESSAGE.equals(methodName)) {
				handler.sendEmptyMessage(NETERROR);
			} else if (NetWork.DELSTATIONMESSAGE.equals(methodName)) {
				CommonUtils.showToast(this,
						getString(R.string.text_deletemessage_error));
			}

		}
	}

	@Override
	public void onError(Object errorMsg) {
		// This variant carries no method name, so it always shows the fetch error, even during a
		// delete.
		CommonUtils.closeProgressDialog();
		CommonUtils.showToast(this, getString(R.string.text_getmessage_err));
	}

	/**
	 * 根据请求的方法判断是哪个请求，再进行后续操作
	 */
	@Override
	public void onError(Object errorMsg, String methodName) {
		super.onError(errorMsg, methodName);
		CommonUtils.closeProgressDialog();
		if (NetWork.GETMESSAGE.equals(methodName)) {
			handler.sendEmptyMessage(NETERROR);
		} else if (NetWork.DELSTATIONMESSAGE.equals(methodName)) {
			CommonUtils.closeProgressDialog();
			CommonUtils.showToast(this,
					getString(R.string.text_deletemessage_error));
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				CommonUtils.closeProgressDialog();
				initData();
				break;
			case NETERROR:
				CommonUtils.showToast(MessageCenterActivity.this,
						getString(R.string.text_getmessage_err));
				// The empty view appears only if nothing is on screen yet; rows that are already
				// shown stay after a failed fetch.
				if (CollectionUtils.isEmpty(adapterMessages))
					noData(true);
				break;
			case NODATE:
				if (CollectionUtils.isEmpty(adapterMessages))
					noData(true);
				break;

			case DELETESUCCESS:
				adapterMessages.clear();
				adapter.notifyDataSetChanged();
				// messages is the list taken from stationMessage, so after clearing it initData
				// finds both lists empty and calls noData(true).
				messages.clear();
				initData();
				break;
			}
		}

	};

	// 列表点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes adapterMessages, which is the list the adapter draws.
		com.allenex.mainclient.domain.Message curMessage = adapterMessages.get(position);
		MyApplication myApplication = (MyApplication) getApplication();
		myApplication.setMessage(curMessage);
		myApplication.setPosition(position);
		CommonUtils.starActivity(this, MessageDetailActivity.class);
	}

	// 手势或硬件返回键返回
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonUtils.closeProgressDialog();
		// 将存储值恢复
		MyApplication myApplication = (MyApplication) getApplication();
		// Resetting these prevents a later onResume from writing a stale message into a row.
		myApplication.setPosition(-1);
		myApplication.setMessage(null);
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.messagecenter_delete:
			CommonUtils.showDialog(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteAll();
				}
			}, null, "确定要清空吗");

			break;
		}
	}

	private void deleteAll() {
		StringBuilder stringBuilder = new StringBuilder();
		for (com.allenex.mainclient.domain.Message messageTemp : adapterMessages) {
			// Ids are joined with commas. For example, uids 3, 7 and 9 give "3,7,9," and the
			// trailing comma is removed to give "3,7,9". With no rows the builder stays empty, so
			// the user gets a toast and no request is sent.
			stringBuilder.append(messageTemp.getUid()).append(",");
		}
		if (stringBuilder.length() >= 1) {
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		} else {
			showToast("暂无可清除消息");
			return;
		}
		String deleteIds = stringBuilder.toString();
		RequestParams netWorkParams = new RequestParams();
		netWorkParams.put("messageId", deleteIds);
		NetWork.getInstance().deleteAllMessage(netWorkParams, this);
		CommonUtils.showProgressDialog(this, "正在删除请稍候");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen-open event here is paired with the close event in onStop.
		Utils.pushOpenScreenEvent(this,
				"PHONE_MESSAGE_CENTER_SCREEN");
		// Refreshes the rows when the screen becomes visible again, for example after returning
		// from the detail view.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this,
				"PHONE_MESSAGE_CENTER_SCREEN");

	}
}
