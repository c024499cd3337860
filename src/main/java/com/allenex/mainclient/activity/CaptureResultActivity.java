/*
 * Loads the course material for the intent's id and current user, then shows one of five states:
 * network error, no course, a login-or-buy prompt, direct playback of a single course, or a
 * clickable list of several. initView binds the views and creates the shared RequestParams.
 * initData fills those params, starts the request and switches view visibility in its reply
 * callback. initData runs again on refresh and after returning from the login or purchase screens.
 * Playback goes through mcourseplay, which checks connectivity and mobile-data consent before play
 * opens the video screen.
 */
package com.allenex.mainclient.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.adapter.ResultAdapter;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.util.UpdateManager4phone;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptureResultActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView klist;
	private TextView freelv,ktitle,progress, tv_bugNow;
	private View geterror, nocourse, loginbuy, rllogin, rlbuy, rlnofree;
	private Button login, buy;
	private TextView loginbuylv;

	private ImageView refresh;// 刷新按钮
	/**
	 * Created once in initView and reused by every initData call; each put replaces the value
	 * stored under the same key.
	 */
	private RequestParams params;
	private ResultAdapter mResultAdapter;

	private User user;
	private ProgressDialog progressDialog;
	/**
	 * Overwritten from the intent on every load; a missing extra gives 0.
	 */
	private int id = 1018;
	/**
	 * The mobileCourseWare array from the latest reply. The single-course check and list clicks
	 * both index into it.
	 */
	private JSONArray courses;
	private int userId = 275155;
	/**
	 * Subject id from the latest reply that had courses; it is passed to the purchase page.
	 */
	private int sid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		// initView must run first because it creates params, which initData writes into.
		initView();
		initData();
	}

	private void initData() {

		// Falls back to the latest stored user and caches it globally, so later loads skip the
		// DAO.
		user = GlobalModel.getInstance().getUser();
		if (user == null) {
			user = new UserDao(this).getLatestUser();
			GlobalModel.getInstance().setUser(user);
		}

		id = getIntent().getIntExtra("id", 0);

		// userId is added only when a user exists; id and type are always sent.
		if (user != null) {
			userId = user.getUid();
			params.put("userId", userId + "");
		}
		params.put("id", id + "");
		params.put("type", "book");

		// The request is asynchronous. Every reply path dismisses the progress dialog shown at the
		// end of this method, or hides it through neterror.
		NetWork.getInstance().getOrcode(params, new CallBackListener() {
			
			@Override
			public void onError(Object errorObj, String methodName) {
				neterror();
			}
			
			@Override
			public void onError(Object errorObj) {
				neterror();
			}
			
			@Override
			public void onComplete(Object object, String methodName) {
				if(object==null){
					
					neterror();
					return;
				}
				
				try {
					
					JSONObject jo=new JSONObject((String) object);
					geterror.setVisibility(View.GONE);
					courses = jo.optJSONArray("mobileCourseWare");

					// A missing array and a null first entry both count as no course.
					if (courses==null||courses.isNull(0)) {
						nocourse.setVisibility(View.VISIBLE);
						
						  String progressSuggested = jo.optString("progressSuggested");
						  // When the suggestion text contains that phrase, a feedback report is
						  // sent alongside showing the message.
						  if(!StringUtils.isEmpty(progressSuggested)&&progressSuggested.contains("个人中心")){
							  RequestParams params=new RequestParams();
							  String netStr;
							  // Network type 1 is labelled wifi; every other type is labelled 3G.
							  if(NetWorkUtil.getNetworkType(CaptureResultActivity.this)==1){
								  netStr="wifi";
							  }else{
								  netStr="3G";
							  }
							  JSONObject json=new JSONObject();
							  // The fixed fallback id is replaced by the user's uid when a user
							  // exists and the uid is nonzero.
							  String uid="21878075";
								if(user!=null && user.getUid()!=0){
									uid = new StringBuilder(String.valueOf(user.getUid())).toString();
								}
								json.put("userId", uid);
								// The report text joins the requested id, app version,
								// manufacturer, model, OS release and network label.
								json.put("suggestion", "知识点关联错误："+id+"---(-v"+UpdateManager4phone.getVersionname(CaptureResultActivity.this)+"-"+Build.MANUFACTURER+"-"+Build.MODEL+"-Android"+Build.VERSION.RELEASE+"-"+netStr+")");
								params.put("moduletype", "31");
								params.put("message", json.toString());
								
								// A null callback means the feedback reply is not handled.
								NetWork.getInstance().feedback(params,null);
						  }
						 
						  // Removes p tags before rendering the rest as HTML.
						  progress.setText(Html.fromHtml(progressSuggested.replaceAll("<p>", "").replaceAll("</p>", "")));
						  
						progressDialog.dismiss();
						return;
					}

					// Missing keys throw JSONException. The empty catch below swallows it, and
					// only the dialog is dismissed afterwards.
					boolean free = jo.getBoolean("qrCoedFree");
					sid = jo.getInt("subjectId");
					JSONObject data=courses.getJSONObject(0);
					boolean hasbuy=data.getJSONObject("mobileCourse").getBoolean("haveBuy");
					// The prompt shows only when the code is not free and the first course is not
					// bought. A free code or a bought course goes straight on to playback or the
					// list.
					if (!free&&!hasbuy)// 不免费没购买
					{
						loginbuy.setVisibility(View.VISIBLE);

						// A logged-out user sees the login row; a logged-in user sees the buy-now
						// text instead.
						if (user == null) {
							rllogin.setVisibility(View.VISIBLE);
							tv_bugNow.setVisibility(View.GONE);
							rlbuy.setVisibility(View.GONE);
						}else if(!hasbuy){
							rllogin.setVisibility(View.GONE);
							tv_bugNow.setVisibility(View.VISIBLE);
							rlbuy.setVisibility(View.GONE);
								
							}

						loginbuylv.setText(Html.fromHtml(jo
									.getString("prompt")));

						progressDialog.dismiss();
						return;
					}

					// 免费或已经购买
					loginbuy.setVisibility(View.INVISIBLE);

					// With exactly one course, mcourseplay plays it and then closes this screen.
					if (courses.length() == 1)// 只有一个播放
					{
						mcourseplay(data);
						progressDialog.dismiss();
						return;
					} else// 有多个显示列表
					{
						// Several courses fill the list. The free prompt text is set either way
						// but is visible only for free codes.
						rlnofree.setVisibility(View.VISIBLE);
						ktitle.setText("知识点名称");

						if (free) {
							freelv.setVisibility(View.VISIBLE);

						} else {
							freelv.setVisibility(View.GONE);
						}
						freelv.setText(Html.fromHtml(jo
								.getString("prompt")));
						mResultAdapter.setRecords(courses);

					}

				} catch (JSONException e) {
				}

				progressDialog.dismiss();
			}
		});

		// The dialog is created once and then shown again on each later load.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, "正在加载中，请稍候...",
					true);

		}
		progressDialog.show();

	}

	private void mcourseplay(final JSONObject mCourseWare4Free) {
		// 首先判断手机是否有网络
		if (!NetWorkUtil.isNetworkConnected(this)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("请连接网络")
					.setNegativeButton("确定", null).show();
		} else {
			// The consent prompt appears unless the stored flag is false; a missing flag defaults
			// to true.
			SharedPreferences sp = getSharedPreferences("3gnotify", 0);
			// 判断手机是否为3G网络

			if (NetWorkUtil.is3G(this) && sp.getBoolean("_3gnotify", true)) {
				// 如果连接手机的是3G网络则提示用户会消耗流量，如果没有连接3G网络则不用提醒
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(
								"您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续听课")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									// The button labelled cancel closes the whole screen without
									// playing.
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										play(mCourseWare4Free);
										// Closes only in the single-course case, so the list stays
										// open when several courses are shown.
										if(courses.length()==1){
											finish();
										}
									}
								}).show();
			} else {
				play(mCourseWare4Free);
				if(courses.length()==1){
					finish();
				}
			}
		}
	}

	private void play(JSONObject mCourseWare4Free) {
		try {
			
			MobclickAgent.onEvent(CaptureResultActivity.this, "audition_play");
			// Both the lecture page URL and the stream URL are built by appending fixed paths to
			// this base url.
			String url = mCourseWare4Free.getString("url");
			Bundle bundle = new Bundle();
			bundle.putInt("interModule", 3);

			bundle.putString("lectureUrl", url + "lecture.htm");
			bundle.putString("cwUrl", url
					+ "upload/media/m3u8_10/video.m3u8");

			// Seconds are converted to milliseconds; for example, a beginSec of 90 gives 90000.
			bundle.putLong("jumpTime",
					mCourseWare4Free.getLong("beginSec") * 1000);
			CourseWare cw = new CourseWare();
			cw.setUrl(url);
			cw.setName(mCourseWare4Free.getString("name"));
			bundle.putParcelable("cw", cw);

			CommonUtils.starActivity(this, PlayVideoActivity.class, bundle);

		} catch (JSONException e) {
		}
	}

	/**
	 * Dismisses the dialog only if it exists and is showing, then shows the error view and hides
	 * the purchase block.
	 */
	private void neterror() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		geterror.setVisibility(View.VISIBLE);
		loginbuy.setVisibility(View.INVISIBLE);
		Toast.makeText(this, getString(R.string.networkerror), Toast.LENGTH_LONG)
				.show();

	}

	private void initView() {
		geterror = findViewById(R.id.geterror);
		nocourse = findViewById(R.id.nocourse);

		loginbuy = findViewById(R.id.loginbuy);
		rllogin = findViewById(R.id.rllogin);
		rlbuy = findViewById(R.id.rlbuy);
		tv_bugNow = (TextView)findViewById(R.id.tv_bugNow);
		tv_bugNow.setOnClickListener(btnClickListener);
		rlnofree = findViewById(R.id.rlnofree);
		freelv = (TextView) findViewById(R.id.freelv);
		loginbuylv = (TextView) findViewById(R.id.loginbuylv);

		ktitle = (TextView) findViewById(R.id.ktitle);
		progress = (TextView) findViewById(R.id.progress);
		klist = (ListView) findViewById(R.id.klist);
		// Starts with no records; setRecords fills it from the same courses array.
		mResultAdapter = new ResultAdapter(this, null);
		klist.setAdapter(mResultAdapter);
		klist.setOnItemClickListener(this);

		findViewById(R.id.btnNavBack).setOnClickListener(btnClickListener);

		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(btnClickListener);

		buy = (Button) findViewById(R.id.buy);
		buy.setOnClickListener(btnClickListener);

		refresh = (ImageView) findViewById(R.id.resultiv);
		refresh.setOnClickListener(btnClickListener);

		params = new RequestParams();
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btnNavBack:
				CaptureResultActivity.this.finish();
				break;
			case R.id.resultiv:
				initData();
				break;
			
			case R.id.login:
				intent = new Intent(CaptureResultActivity.this,
						LoginActivity.class).putExtra("action", 0);
				startActivityForResult(intent, 0);
				break;
			case R.id.buy:
			case R.id.tv_bugNow:
				// The refresh flag is set before the purchase page opens. sid is 0 until a reply
				// with courses has arrived.
				GlobalModel.getInstance().setRefresh(true);
				intent = new Intent(CaptureResultActivity.this,WebviewActivity.class);
				intent.putExtra("subjectId", sid);
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads after either child screen returns, whatever the request or result code.
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// List positions match indices in courses because the adapter was given that same
			// array.
			mcourseplay(courses.getJSONObject(position));
		} catch (JSONException e) {
		}
		
		
	}
}
