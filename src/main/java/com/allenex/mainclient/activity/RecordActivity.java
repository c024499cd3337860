/*
 * Shows the current user's study-log records in a list, with an empty-state view when there are
 * none, and lets the user clear them all. onCreate resolves the user in initView and, when
 * GlobalModel has no exams yet, loads them from the local course cache behind a progress dialog.
 * It then queries the user's logs into datas and posts message 100, so that the handler fills the
 * adapter and closes the dialog. onResume merges a fresh database query into datas and redraws.
 * The list adapter is given the same handler, whose other message codes update the empty state and
 * the selection count.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.allenex.mainclient.adapter.RecordAdapter;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.entity.StudyLog;
import com.allenex.mainclient.network.CacheCourceListener;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends Activity {
	/**
	 * mVNorecord is the empty-state view and mVRecord the list container; they are toggled so that
	 * one is shown and the other is gone.
	 */
	private View mVNorecord, mVRecord;
	private Button mBtnBack, mBtnClear, mBtnCheckall, mBtnCancel, mBtnDelete;
	private RelativeLayout mEdit_Parent;
	private ListView mLvRecord;
	private RecordAdapter mRecordAdapter;

	private StudyLogDao studyLogDao;
	private UserDao userDao;
	private User user;
	/**
	 * userId is taken from the resolved user in initView and stays 0 when none was found; num
	 * holds how many records were checked at the last selection message.
	 */
	private int userId, num;
	/**
	 * Record list shared by the adapter, the handlers and the delete dialogs; it is null until a
	 * query assigns it.
	 */
	private List<StudyLog> datas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		userDao = new UserDao(this);
		initView();
		// Course data is reloaded only when a user exists and GlobalModel has no exams yet;
		// otherwise the logs are queried at once.
		if (user != null && GlobalModel.getInstance().getExams() == null) {
			CommonUtils
					.showProgressDialog(RecordActivity.this, "请稍候...");
			FileUtil.getCacheCources(this, userId, new CacheCourceListener() {
				@Override
				public void onLoadCacheError(Object object) {
					// On a cache error no logs are queried, so datas keeps its earlier value (null
					// on first load).
					CommonUtils.closeProgressDialog();
				}

				@Override
				public void onLoadCacheComplete(Object object) {
					try {
						GlobalModel.getInstance().setUser(user);
						GlobalModel.getInstance().setExams(
								Exam.getExamsByJson((JSONObject) object));
						datas = studyLogDao.queryByUserId(userId);
						handler.sendEmptyMessage(100);
					} catch (JSONException e) {
						e.printStackTrace();
						datas = studyLogDao.queryByUserId(userId);
						handler.sendEmptyMessage(100);
					}
				}
			});
		} else {
			datas = studyLogDao.queryByUserId(userId);
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Hands datas to the adapter and switches between the list and the empty view; datas must be
	 * non-null here because size() is read.
	 */
	private void initData() {
		mRecordAdapter.setRecords(datas);
		if (datas.size() > 0) {
			mBtnClear.setVisibility(View.VISIBLE);
			mVRecord.setVisibility(View.VISIBLE);
			mVNorecord.setVisibility(View.GONE);
		} else {
			mBtnClear.setVisibility(View.INVISIBLE);
			mVNorecord.setVisibility(View.VISIBLE);
			mVRecord.setVisibility(View.GONE);
			mRecordAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		mVNorecord = findViewById(R.id.norecord);
		mVRecord = findViewById(R.id.recordlist);
		mBtnClear = (Button) findViewById(R.id.btnDeleteall);
		mBtnBack = (Button) findViewById(R.id.btnNavBack);
		mLvRecord = (ListView) findViewById(R.id.record_learning_lv);
		// The adapter starts without records and receives the handler below.
		mRecordAdapter = new RecordAdapter(this, null, handler);
		mLvRecord.setAdapter(mRecordAdapter);
		mBtnClear.setOnClickListener(btnClickListener);
		mBtnBack.setOnClickListener(btnClickListener);
		studyLogDao = new StudyLogDao(this);
		// The user comes from GlobalModel first, then from the most recent user stored by UserDao.
		user = GlobalModel.getInstance().getUser();
		if (user == null) {
			user = userDao.getLatestUser();
		}
		if (user == null) {
			// With no user this dialog cannot be cancelled; its only button opens LoginActivity
			// and finishes this screen.
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(R.string.notify)
					.setMessage(R.string.loginfirst)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											RecordActivity.this,
											LoginActivity.class);
									startActivity(intent);
									finish();
								}
							}).show();
		} else {
			userId = user.getUid();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only after a first load has set datas; CollectionUtils.replaceStatus combines
		// the kept list with the fresh query before initData redraws.
		if (user != null && datas != null) {
			List<StudyLog> queryByUserId = studyLogDao.queryByUserId(userId);
			datas = CollectionUtils.replaceStatus(datas, queryByUserId);
			initData();
		} else {
			mBtnClear.setVisibility(View.INVISIBLE);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnNavBack:
				finish();
				break;
			case R.id.btnDeleteall:
				// Confirming deletes every log of userId from the database; the in-memory list,
				// the views and the success dialog are updated only when datas held entries.
				new AlertDialog.Builder(RecordActivity.this)
						.setTitle(R.string.notify).setMessage("是否要清空听课记录？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,int arg1) {
										
                                        studyLogDao.deleteByUserId(userId);
										
										if(datas!=null && !datas.isEmpty()){
		                                    datas.clear();
		                                    mRecordAdapter.setRecords(datas);
										
		                                    mBtnClear.setVisibility(View.INVISIBLE);
	                                        mVNorecord.setVisibility(View.VISIBLE);
	                                        mVRecord.setVisibility(View.GONE);

	                                        new AlertDialog.Builder(RecordActivity.this)
	                                                        .setTitle(R.string.notify)
	                                                        .setMessage(R.string.clearsuccess)
	                                                        .setPositiveButton(R.string.ok,null).show();
										}
									}

								}).setNegativeButton(R.string.cancel, null).show();

				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 100 marks the first load; any other code re-reads the records from the adapter
			// and resets num before recounting.
			if (msg.what == 100) { // 进入
				initData();
				CommonUtils.closeProgressDialog();
			} else {
				num = 0;
				datas = mRecordAdapter.getRecords();
				// Code -1 only toggles the list and empty views by the record count.
				if (msg.what == -1) { // 加载
					if (datas.size() > 0) {
						mVRecord.setVisibility(View.VISIBLE);
						mVNorecord.setVisibility(View.GONE);
					} else {
						mBtnClear.setVisibility(View.INVISIBLE);
						mVNorecord.setVisibility(View.VISIBLE);
						mVRecord.setVisibility(View.GONE);
					}
				} else { // 选择
					// For example, with three records of which two are checked, num becomes 2, the
					// button shows the check-all label and the delete label is formatted with 2;
					// with all three checked it shows the cancel label.
					for (StudyLog mCourse : datas) {
						if (mCourse.isCheck()) {
							num++;
						}
					}
					if (num == datas.size()) {
						mBtnCheckall.setText(R.string.cancelcheckall);
					} else {
						mBtnCheckall.setText(R.string.checkall);
					}
					mBtnDelete.setText(String.format(getString(R.string.delete),num));
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler deleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			initData();
		}
	};

	@SuppressWarnings("deprecation")
	private void delete() {
		// Records come from the adapter, so its check flags are the ones acted on; an empty list
		// only shows a notice.
		datas = mRecordAdapter.getRecords();
		if (datas.size() == 0) {
			new AlertDialog.Builder(this).setMessage(R.string.tip_deletenull)
					.setTitle(R.string.notify)
					.setPositiveButton(R.string.ok, null).show();
		} else {
			new AlertDialog.Builder(this)
					.setMessage(String.format(getString(R.string.tip_deletenotify),num))
					.setTitle(R.string.notify)
					.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
								private int i;
								private StudyLog log;

								public void onClick(DialogInterface dialog,int which) {
									int size = datas.size();
									// Removing from the end keeps the unvisited indices valid:
									// with three records, removing index 2 leaves indices 1 and 0
									// unchanged.
									for (i = size - 1; i >= 0; i--) {
										log = datas.get(i);
										if (log.isCheck()) {
											studyLogDao.deleteById(log.getUid());
											datas.remove(i);
										}
									}
									// num still holds the count from the last selection message,
									// so num equal to the original size means every record was
									// checked.
									if (num == size) {
										MobclickAgent.onEvent(
												RecordActivity.this,
												"record_delAll");
										mVNorecord.setVisibility(View.VISIBLE);
										mVRecord.setVisibility(View.GONE);
									}
									// The adapter count is reset, the list is redrawn through
									// deleteHandler, and the delete label returns to zero.
									mRecordAdapter.setNum(0);
									deleteHandler.sendEmptyMessage(0);
									restoreEdit();

								}
							}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	private void restoreEdit() {
		mBtnDelete.setText("删除(0)");
	}

	private void checkAll(boolean checked) {
		for (StudyLog log : datas) {
			log.setCheck(checked);
		}
		mRecordAdapter.notifyDataSetChanged();
	}

	/**
	 * VISIBLE hides the clear button and passes the state to the adapter; any other state shows
	 * the button again and unchecks every record first.
	 */
	private void setState(int state) {
		if (state == View.VISIBLE) {
			mBtnClear.setVisibility(View.INVISIBLE);
		} else {
			mBtnClear.setVisibility(View.VISIBLE);
			checkAll(false);
		}
		mRecordAdapter.setVisibility(state);
		mRecordAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart and onStop report the opening and closing of this screen under the same name.
		Utils.pushOpenScreenEvent(this, "PHONE_LEARN_RECORD_SCREEN");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_LEARN_RECORD_SCREEN");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
