/*
 * Fetches the current user's course update reminders from the network, lists those courses, and
 * opens a detail screen when one is tapped. onCreate registers the activity with the task manager,
 * builds the DAO and views, then sends the request with a progress dialog showing. The network
 * callbacks parse the reply and signal the handler. On success the handler hides the error panel,
 * closes the dialog and refills the list; on failure it shows the network-error panel.
 */
package com.allenex.mainclient.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.allenex.mainclient.adapter.UpdateCourseAdapter;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.UpdateCourse;
import com.allenex.mainclient.domain.UpdateRemind;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新课程
 */
public class CourseActivity extends BaseActivity {
	protected static final int INIT = 0;
	protected static final int NODATE = 1;
	protected static final int NETERROR = 2;
	private RelativeLayout mUpdateCourse_nodata;
	private RelativeLayout mUpdateCourse_NetError;
	private ListView mListView;
	private List<UpdateCourse> courses;
	private UpdateCourseAdapter adapter;
	private UpdateRemind remind;
	private UserDao userDao;

	/**
	 * NODATE has no break, so it shares NETERROR's handling and shows the network-error panel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case INIT:
					noNet(false);
					CommonUtils.closeProgressDialog();
					initData();
					break;
				case NODATE:

				case NETERROR:
					noNet(true);
					break;
			}
		}
	};
	private String tag = "CourseActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_layout);
		ActivityTaskManager.getInstance().putActivity(tag, this);
		// The DAO must exist before getData, which reads the latest user's id from it. initView
		// must also run first so that courses and the adapter exist when the reply arrives.
		initDao();
		initView();
		initContrl();
		getData();
	}

	/**
	 * Refills the list the adapter already holds rather than replacing it, because the adapter was
	 * built on that same object. When there are no update courses, the no-data panel is shown.
	 */
	protected void initData() {
		courses.clear();
		List<UpdateCourse> updateCourses = remind.getUpdateCourses();
		if (!CollectionUtils.isEmpty(updateCourses)) {
			courses.clear();
			courses.addAll(updateCourses);
			adapter.notifyDataSetChanged();
			noData(false);
		} else if (CollectionUtils.isEmpty(updateCourses) && !(CollectionUtils.isEmpty(courses))) {
			CommonUtils.showToast(this, getString(R.string.text_getmessage_err));
		} else {
			noData(true);
		}
	}

	@Override
	public void initView() {
		mUpdateCourse_nodata = (RelativeLayout) findViewById(R.id.message_nodata);
		mUpdateCourse_NetError = (RelativeLayout) findViewById(R.id.message_net_error);
		mListView = (ListView) findViewById(R.id.courseList);
		courses = new ArrayList<UpdateCourse>();
		adapter = new UpdateCourseAdapter(this, courses);
		mListView.setAdapter(adapter);
	}

	@Override
	public void initContrl() {
		mListView.setOnItemClickListener(this);
	}

	private void initDao() {
		userDao = new UserDao(this);
	}

	private void getData() {
		NetWork netWork = NetWork.getInstance();
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", String.valueOf(userDao.getLatestUser().getUid()));
		netWork.getUpdateRemind(requestParams, this);
		CommonUtils.showProgressDialog(this, "请稍候");
	}

	@Override
	public void onComplete(Object object, String methodName) {
		if (CommonUtils.logEnabled()) CommonUtils.log_i(tag, object.toString());
		try {
			// A reply that is not valid JSON is handled like a network failure.
			remind = UpdateRemind.getUpdateRemind(new JSONObject(object.toString()));
			handler.sendEmptyMessage(INIT);
		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.closeProgressDialog();
			handler.sendEmptyMessage(NETERROR);
		}
	}

	@Override
	public void onError(Object object) {
		CommonUtils.closeProgressDialog();
		handler.sendEmptyMessage(NETERROR);
	}

	@Override
	public void onError(Object object, String methodName) {
		super.onError(object, methodName);
		CommonUtils.closeProgressDialog();
		handler.sendEmptyMessage(NETERROR);
	}

	private void noData(boolean noData) {
		if (noData) {
			mUpdateCourse_nodata.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the panel's space in the layout rather than removing it.
			mUpdateCourse_nodata.setVisibility(View.INVISIBLE);
		}

	}

	private void noNet(boolean noData) {
		if (noData) {
			mUpdateCourse_NetError.setVisibility(View.VISIBLE);
		} else {
			mUpdateCourse_NetError.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// position indexes courses directly because the adapter is backed by that list. The chosen
		// course goes to the detail screen as a Parcelable under "updateCourse".
		UpdateCourse updateCourse = courses.get(position);
		Bundle bundle = new Bundle();
		bundle.putParcelable("updateCourse", updateCourse);
		CommonUtils.starActivity(this, MyCourceDetailActivity.class, bundle);
	}
}
