/*
 * Shows the signed-in user's exam records for the current subject, using the server list when it
 * can and the local table when it cannot. Both onCreate and onResume call clearData. clearData may
 * first send pending record deletions, then calls initData, which asks the server for page 1 of up
 * to 50 records. A good reply replaces the subject's local rows with the fetched ones and stores a
 * formdata string in the application. Any failure, or no network, sends control to initLocal,
 * which reads the saved records instead. Every outcome switches between the list and the no-data
 * view and broadcasts whether records exist; a refresh broadcast swaps the subject and starts
 * again.
 */
package com.allenex.mainclient.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allenex.mainclient.adapter.ExamRecordAdapter;
import com.allenex.mainclient.dao.PaperCardDao2;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.NetWorkUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamRecordActivity extends Activity implements AdapterView.OnItemClickListener{
	private ExamRecordAdapter mRecordAdapter;
	private ListView mLvRecord;
	private View nodata;
	private RequestParams params;
	private ProgressDialog progressDialog;
	private PaperCardDao2 mPaperRecordDao;
	private Subject subject;
	private MyApplication myApplication;
	/**
	 * Query string built while parsing the server list: "userId=" followed by one "&ids=" per
	 * record, so user 7 with records 3 and 9 gives "userId=7&ids=3&ids=9".
	 */
	private StringBuilder formdata;
	/**
	 * Backs both the adapter and onItemClick, which indexes it by list position, so it must be the
	 * same list passed to setRecords.
	 */
	private List<ExaminationPaper> mExaminationPapers;
	private RefreshBroadcastReciver reciver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_record);
		initView();
		// onResume also calls clearData, so the first time the screen opens the records load
		// twice.
		clearData();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.allenex.mainclient.refresh");
		reciver = new RefreshBroadcastReciver();
		// Registered only after the first load; onDestroy unregisters this same instance.
		registerReceiver(reciver, intentFilter);
	}

	private void initView(){
		nodata = findViewById(R.id.nodata);
		mLvRecord = (ListView) findViewById(R.id.record_learning_lv);
		// Starts with no records; the list stays empty until initData or initLocal calls
		// setRecords.
		mRecordAdapter = new ExamRecordAdapter(this, null);
		mLvRecord.setAdapter(mRecordAdapter);
		mLvRecord.setOnItemClickListener(this);
		myApplication = (MyApplication) getApplication();
		// May be null, in which case no request is sent and initLocal is never asked for rows, so
		// the screen stays in its no-data state.
		subject = myApplication.getSubjectFromRefresh();
		params = new RequestParams();
		mPaperRecordDao = new PaperCardDao2(this);
	}
	
	/**
	 * Sends any pending record ids stored under "ids" in the "<uid>examclear" preferences for
	 * deletion, then loads the list. Offline, the pending ids are kept for a later send and only
	 * local data is shown. Online, initData runs whatever the delete outcome.
	 */
	private void clearData(){
		if(!NetWorkUtil.isNetworkConnected(this)){
			initData();
		} else {
			// Pending ids are kept per user, because the preferences file name starts with that
			// user's uid.
			final SharedPreferences sp=getSharedPreferences(GlobalModel.getInstance().getUser().getUid()+"examclear",0);
			String ids=sp.getString("ids", null);
			
			if (progressDialog == null) {
				// ProgressDialog.show already displays the dialog, so the next line matters only
				// on later calls that reuse it.
				progressDialog = ProgressDialog.show(this, null, "正在加载中，请稍候...", true);
			}
			progressDialog.show();
			
			if(ids==null){
				initData();
			}else{
				NetWork.getInstance().deleteExamRecords(ids,new CallBackListener() {
					
					@Override
					public void onComplete(Object rootData, String methodName) {
						// The list reloads before the delete reply is parsed, so the screen never
						// waits on the delete outcome.
						initData();
						if(rootData!=null){
							try {
								JSONObject jo = new JSONObject((String) rootData);
								int result = jo.optInt("result");
								// Only result 1 clears the pending ids; any other reply, or a
								// parse failure, leaves them for the next clearData.
								if (result == 1) {
								    SharedPreferences.Editor editor=sp.edit();
								    editor.putString("ids", "");
								    editor.commit();
								} 
							} catch (JSONException e) {
								
							}
						}
					}
					
					@Override
					public void onError(Object rootData, String error) {
						initData();
					}
					
					@Override
					public void onError(Object rootData) {
						initData();
					}
				});
			}
		}
	}

	private void initData(){
		if (NetWorkUtil.isNetworkConnected(this)) {
			if(subject!=null){
				// Shows the dialog again if an earlier callback dismissed it, such as on a second
				// run from onResume.
				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog.show();
				}
				// params is reused across calls, so each put replaces the value from the previous
				// request.
				params.put("userId", GlobalModel.getInstance().getUser().getUid() + "");
				params.put("subjectId", subject.getUid() + "");
				params.put("pageSize", "50");
				params.put("page", "1");
				
				NetWork.getInstance().getExamRecords(params,new CallBackListener(){

					@Override
					public void onComplete(Object rootData, String methodName) {
						try {
							progressDialog.dismiss();
							if (rootData == null) {
								initLocal();
							} else {
								JSONObject jo = new JSONObject((String) rootData);
								int result = jo.optInt("result");
								if (result == 1) {
									//清空表数据
									mPaperRecordDao.deleteAll(subject);
									// Must be created before getAdapter, which appends to it.
									formdata = new StringBuilder("userId=").append(GlobalModel.getInstance().getUser().getUid());
									getAdapter(jo.getJSONArray("list"));
									myApplication.setFormdata(formdata.toString());
									mRecordAdapter.setRecords(mExaminationPapers);
									
									if(!mExaminationPapers.isEmpty()){
										nodata.setVisibility(View.INVISIBLE);
										mLvRecord.setVisibility(View.VISIBLE);
										sendClearBroadcast(true);
									}else{
										nodata.setVisibility(View.VISIBLE);
										mLvRecord.setVisibility(View.INVISIBLE);
										sendClearBroadcast(false);
									}
								} else {
									initLocal();
								}
							}
						} catch (JSONException e) {
							initLocal();
						}
					}

					@Override
					public void onError(Object rootData) {
						progressDialog.dismiss();
						initLocal();
					}

					@Override
					public void onError(Object rootData, String error) {
						progressDialog.dismiss();
						initLocal();
					}});
			}else if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}else {
			initLocal();
		}
	}
	
	/**
	 * A null subject and an empty local list both lead to the no-data view with a false broadcast.
	 */
	private void initLocal() {
		if(subject!=null){
			mExaminationPapers = mPaperRecordDao.getReportedExamPaper(subject);
			mRecordAdapter.setRecords(mExaminationPapers);
			if(!mExaminationPapers.isEmpty()){
				nodata.setVisibility(View.INVISIBLE);
				mLvRecord.setVisibility(View.VISIBLE);
				sendClearBroadcast(true);
				return;
			}
		}
		nodata.setVisibility(View.VISIBLE);
		mLvRecord.setVisibility(View.INVISIBLE);
		sendClearBroadcast(false);
	}
	
	/**
	 * Turns each JSON record into an ExaminationPaper stamped with the current user, subject uid
	 * and exam id, saves it through the DAO and appends its id to formdata. Needs both formdata
	 * and subject to be set. A missing name reads as "" and a missing terminateTime as 0.
	 */
	private void getAdapter(JSONArray jsonArray) throws JSONException {
		mExaminationPapers = new ArrayList<ExaminationPaper>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jo = jsonArray.getJSONObject(i);
			ExaminationPaper ep = new ExaminationPaper();
			ep.setUserId(GlobalModel.getInstance().getUser().getUid());
			ep.setSubjectId(subject.getUid());
			ep.setExamId(subject.getExamId());
			ep.setUid(jo.getInt("examinationId"));
			ep.setExaminationHistoryId(jo.getInt("id"));
			ep.setSubject(jo.optString("examinationName"));
			ep.setUpdateTime(jo.optLong("terminateTime"));
			mPaperRecordDao.submmit(ep);
			formdata.append("&ids=").append(jo.getInt("id"));
			mExaminationPapers.add(ep);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		clearData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		unregisterReceiver(reciver);
	}
	
	/**
	 * Tells other screens whether any records are shown: true when the list has rows, false when
	 * the no-data view is up.
	 */
	private void sendClearBroadcast(boolean display){
		Intent intent = new Intent();
		intent.setAction("com.allenex.examrecord.clear");
		intent.putExtra("display", display);
		sendBroadcast(intent);
	}
	
	private final class RefreshBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.allenex.mainclient.refresh")) {
				// The subject comes only from the extra; if the extra is absent, subject becomes
				// null and the screen shows no data.
				subject = intent.getParcelableExtra("refreshSubject");
				clearData();
			}

		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hands the tapped paper to the score card screen through the application object rather
		// than through the intent.
		myApplication.setExaminationPaper(mExaminationPapers.get(position));
	    Intent intent = new Intent(this, ScoreCard2Activity.class);
	    startActivity(intent);
	}
}
