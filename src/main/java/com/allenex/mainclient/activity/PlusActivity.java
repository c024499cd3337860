/*
 * Lists exam categories with their subjects in an expandable list, lets the user toggle subject
 * subscriptions, saves the chosen set and returns a result to the caller. With a network, iniData
 * sends an async request whose reply reaches onComplete or onError; offline, it reads the
 * AllSubjectDao cache instead. Each successful load marks previously saved subjects through
 * setState and posts INIT to the handler, which fills the adapter; failures post an error code
 * that shows a retry panel. Child clicks flip a subject's state and keep transferData in step, and
 * the finish button writes transferData through FileUtil.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.mainclient.adapter.PlusExpandAdapter;
import com.allenex.mainclient.dao.AllSubjectDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.Exam;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.view.NavigationBar;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlusActivity extends BaseActivity {
	private ExpandableListView mExpande_Online;
	private LinearLayout mNoNet;
	private ProgressDialog mProgressDialog;
	
	/**
	 * Null until the first load; the adapter is built with this null value and only gets the real
	 * list in initLIst.
	 */
	private ArrayList<Exam> exams;
	private MyApplication mApplication;
	
	private PlusExpandAdapter adapter;

	/**
	 * 导航栏
	 */
	private NavigationBar navbar;
	// 添加的科目
	List<Subject> transferData = new ArrayList<Subject>();
	private TextView tv_networkHint;
	private static final int NET_ERROR1 = 1;
	private static final int NET_ERROR2 = 2;
	/**
	 * Set by a cache load or at the start of onComplete, before the result code is checked; it
	 * gates saving on finish.
	 */
	private boolean getSubjectSuccess;
	
	private List<Subject> subscribesubs;
	protected static final int INIT = 0;
	
	private boolean firstUse;
	private UserDao userDao;
	/**
	 * All list and error-panel updates go through these message codes; both error codes reveal
	 * mNoNet, whose click triggers a reload.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT:
				initLIst();
				break;
			case NET_ERROR1:
				tv_networkHint.setText(getString(R.string.no_network));
				mNoNet.setVisibility(View.VISIBLE);
				break;
			case NET_ERROR2:
				tv_networkHint.setText(getString(R.string.load_fail));
				mNoNet.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	private AllSubjectDao allSubjectDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plus_layout);
		ActivityTaskManager.getInstance().putActivity("PlusActivity", this);
		
		// Order matters: the DAOs must exist before iniData, the adapter made in initView must
		// exist before INIT is handled, and initContrl attaches listeners to views found in
		// initView.
		initDao();
		initView();
		initContrl();
		iniData();
	}

	private String tag = "PlusActivity";
	

	private void initDao() {
		userDao = new UserDao(this);
		allSubjectDao = new AllSubjectDao(this);
	}

	/**
	 * Hands exams to the adapter, hides the error panel, closes any progress dialog and expands
	 * every group, so all subjects show without tapping.
	 */
	protected void initLIst() {
		adapter.setExams(exams);
		adapter.notifyDataSetChanged();
		mNoNet.setVisibility(View.INVISIBLE);
		closeProgressDialog();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			mExpande_Online.expandGroup(i);
		}
	}

	/**
	 * Online path only starts the request; the data arrives later in onComplete. Offline, a null
	 * or empty cache shows the no-network hint.
	 */
	private void iniData() {
		if (NetWorkUtil.isNetworkConnected(PlusActivity.this)) {

			// 网络请求参数封装
			RequestParams netWorkParams = new RequestParams();
			NetWork.getInstance().getAllSubject(netWorkParams,PlusActivity.this);
			
			showProgressDialog(PlusActivity.this, "请稍候");
		} else {
			
			exams = allSubjectDao.queryAll();
			if ((exams==null||exams.size()==0)) {
				handler.sendEmptyMessage(NET_ERROR1);
			}else {
				getSubjectSuccess = true;
				setState(exams);
				handler.sendEmptyMessage(INIT);
			}
		}
	}

	@Override
	public void initView() {
		mExpande_Online = (ExpandableListView) findViewById(R.id.expande_online);
		mNoNet = (LinearLayout) findViewById(R.id.nonet_listening);
		tv_networkHint = (TextView) findViewById(R.id.tv_networkHint);
		navbar = (NavigationBar) findViewById(R.id.navbar);
		navbar.setTitleText(getString(R.string.title_subscribe));
		navbar.setLeftVisible(false);
//        通过设置group指示器为空（setGroupIndicator(null)），规避了Expandablelistview自带的默认箭头。

		mExpande_Online.setGroupIndicator(null);

//		设置分隔条高度为0（setDividerHeight(0)）
		mExpande_Online.setDividerHeight(0);
		// 适配器
		adapter = new PlusExpandAdapter(PlusActivity.this, exams);
		mExpande_Online.setAdapter(adapter);
		mApplication = (MyApplication) getApplication();
	}

	@Override
	public void initContrl() {
		mExpande_Online.setOnGroupClickListener(PlusActivity.this);
		mExpande_Online.setOnChildClickListener(this);
		findViewById(R.id.plus_finish).setOnClickListener(PlusActivity.this);
		mNoNet.setOnClickListener(PlusActivity.this);
	}

	/**
	 * 接口回调：请求成功
	 */
	@Override
	public void onComplete(Object object, String methodName) {
		super.onComplete(object, methodName);
		getSubjectSuccess = true;
		try {
			JSONObject jsonObject = (JSONObject) object;
			
			if (NetWork.ALLSUBJECT.equals(methodName)) {
				if(jsonObject.getInt("result") ==1){
					
				
				exams = ExamService.getAllSubjects(jsonObject);
	
				// Only the seconds field (0–59) of the clock is printed before and after the cache
				// write.
				System.out.println("数据插入前："+Calendar.getInstance().get(Calendar.SECOND));
				allSubjectDao.deleteAll();
				allSubjectDao.insert(exams);
				System.out.println("数据插入后："+Calendar.getInstance().get(Calendar.SECOND));
				
				//之前已选中的科目设置为1
				setState(exams);
				
				handler.sendEmptyMessage(INIT);
				
				if (CommonUtils.logEnabled()) {
					CommonUtils.log(tag, object.toString());
				}
				} else {
					closeProgressDialog();
					handler.sendEmptyMessage(NET_ERROR2);
				}
					
			}

		} catch (JSONException e) {
			e.printStackTrace();
			closeProgressDialog();
			handler.sendEmptyMessage(NET_ERROR2);
		}
	}
	
	/**
	 * 之前已选中的科目设置为1
	 * @param exams
	 */
	private void setState(ArrayList<Exam> exams) {//考试分类的集合
		// A subject is marked when its uid equals that of a saved subject. Example: saved uids {5,
		// 9} and exam subjects 5 and 7 mark subject 5 and add it to transferData. A null saved
		// list marks nothing, and a uid saved twice adds the subject twice.
		subscribesubs = FileUtil.getSubjects(PlusActivity.this);
		if(subscribesubs != null){
			for (Exam exam : exams) {
				List<Subject> subjects = exam.getSubject();
				if(subjects!=null){
					for (Subject subject : subjects) {
						for(Subject subsesb : subscribesubs){
							if(subsesb.getUid() == subject.getUid()){
								subject.setSubscribeState(1);
								transferData.add(subject);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 接口回调
	 * 请求失败
	 */
	@Override
	public void onError(Object object, String methodName) {
		super.onError(object, methodName);
		closeProgressDialog();	  
		handler.sendEmptyMessage(NET_ERROR2);
	}
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.nonet_listening:
			iniData();
			break;
		case R.id.plus_finish:
			// 保存已完成的科目和数据
			if (getSubjectSuccess) {
				if (transferData.size() <= 0) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.notify))
							.setMessage(R.string.subscribe_notify)
							.setPositiveButton(getString(R.string.ok), null)
							.show();

					break;
				}
				
				saveSubjects(transferData);
			}
			 
			// The caller receives RESULT_OK with extra "result" = 1 in both cases that reach here.
			Intent intent = new Intent().putExtra("result", 1);
			setResult(RESULT_OK, intent);
			PlusActivity.this.finish();
			break;
		}
	}

	private void saveSubjects(List<Subject> transferData2) {
		FileUtil.saveSubjects(this, transferData2);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Positions index exams directly, relying on the adapter showing the same list in the same
		// order. The state flag and transferData are kept in step; removal matches by equals.
		Subject subject = exams.get(groupPosition).getSubject().get(childPosition);
		if (subject.getSubscribeState() == 1) {
			subject.setSubscribeState(0);
			if (transferData.contains(subject)) {	
				transferData.remove(subject);
			}
		}else {
			subject.setSubscribeState(1);
			transferData.add(subject);
		}
		adapter.notifyDataSetChanged();
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}
	
	
	public void showProgressDialog(Context context, String msg) {
		// The context argument is not used; the dialog belongs to this activity and the field
		// keeps only the latest dialog.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public void closeProgressDialog() {
		// The null check covers the offline path, which never creates a dialog.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// The same screen name is sent on start and on stop, so open and close events pair up.
		Utils.pushOpenScreenEvent(this, "PHONE_SUBJECT_DIY_SCREEN");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_SUBJECT_DIY_SCREEN");
	}
}
