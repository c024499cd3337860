/*
 * Runs the home screen, which shows one swipeable page per subject, kept in step with a strip of
 * tappable subject titles. onResume reads the subject list, and initSubjects builds a title and a
 * page for each subject; the title's TextView id doubles as the page index. load fills a page in
 * one of three ways. When online, it fetches from the server, stores the result through the DAOs
 * and renders it. When offline, or when the request fails, it renders the local copy, and it shows
 * a retry overlay when nothing is stored. The shared fields subjectId, today and content name the
 * page being worked on, and every render method draws into whatever content holds, so callbacks
 * swap these fields around each render. Delayed handler messages carrying a page index
 * re-highlight that page's title.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.allenex.mainclient.dao.ExcerciseDao;
import com.allenex.mainclient.dao.HomeDayAdDao;
import com.allenex.mainclient.dao.MiniCourseDao;
import com.allenex.mainclient.dao.ReplyDao;
import com.allenex.mainclient.dao.UserDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.CourseWare4Free;
import com.allenex.mainclient.domain.Excercise;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.HomeDayAd;
import com.allenex.mainclient.domain.Reply;
import com.allenex.mainclient.domain.Subject;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.home.bean.HomeTimeExerCour;
import com.allenex.mainclient.home.parser.HomeTimeExerCourParser;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.MyApplication;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.pulltorefresh.PullToRefreshBase;
import com.allenex.mainclient.pulltorefresh.PullToRefreshScrollView;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.util.AdPathUtil;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.NetWorkUtil;
import com.allenex.mainclient.util.StringUtils;
import com.allenex.mainclient.view.NavigationBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

@SuppressLint("ResourceAsColor")
public class HomeActivity extends Activity implements android.view.View.OnClickListener, ViewPager.OnPageChangeListener{
	/**
	 * Index of the selected subject page. change sets it last, after using the old value to decide
	 * whether to load.
	 */
	private int current = 0;
	
	private User mUser;
	private UserDao userDao;
	private HomeDayAdDao homeDayAdDao;
	private ReplyDao replyDao;
	private MiniCourseDao miniCourseDao;
	private ExcerciseDao excerciseDao;
	
	private MyApplication mApplication;
	/**
	 * Subjects in page order; a page's index in this list is its title id and its key in
	 * mPagerViews and titleViews.
	 */
	private List<Subject> subjects;
	private String tag = HomeActivity.class.getSimpleName();
	
	/**
	 * Scroll view of the page currently being loaded or rendered. load, the request callbacks and
	 * the handler reassign it, and readExcercise, readMiniCourbe and readFreeReply all look up
	 * their views inside it.
	 */
	private PullToRefreshScrollView content;
	
	private HorizontalScrollView hsv;
	private RelativeLayout last;
	private LinearLayout titles;
	private LinearLayout container;
	private ViewPager mViewPager;
	private LayoutInflater mInflater;

	/**
	 * Inflated page views keyed by page index; addView stores only the first view for each index,
	 * so a page keeps its rendered state across onResume calls.
	 */
	private Map<Integer, View> mPagerViews;
	private Map<Integer, View> titleViews;

	/**
	 * Handler code for drawing a page from the local database after a request fails; arg1 carries
	 * the page index.
	 */
	private final static int JUDGE_DB_TAG = 100;
	private int subjectId;
	/**
	 * Formatted with sdf as yyyy-MM-dd; it is sent to the server, used as the key for the stored
	 * daily exercise, and shown on the page.
	 */
	private String today;
	
	private DisplayImageOptions options;
	private DisplayImageOptions optionsCourse;
	private ImageLoader mImageLoader;
	
	/**
	 * Ad image address; load and loadRefresh display it, then record its disc-cache file as
	 * adPath.
	 */
	private String adPathUrl;
	/**
	 * A single parameter set reused by every request; each put replaces the previous value for the
	 * same key.
	 */
	private RequestParams params;

	private ProgressDialog progressDialog;
	/**
	 * One formatter shared by all instances; load and loadRefresh call it on the UI thread.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 

	private RelativeLayout re_content;
	private final static int PLUSACTIVITY = 0;
	private int ACTIVITYTAG;
	
	/**
	 * Dispatches on msg.what. A value equal to current re-highlights that title. The codes 110 to
	 * 112 finish a pull-to-refresh, fail one, or show a toast, and 100 falls back to the database.
	 * A delayed page-index message that arrives after the user has switched pages matches none of
	 * the branches and does nothing.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (current == msg.what) {
				change(titleViews.get(current));
			} else if(msg.what == PULL_COMPLETE){
				content.onRefreshComplete();
			}else if(msg.what == PULL_FAIL){
				content.onRefreshFail();
			}else if(msg.what == NET_ERROR_HINT){
				Toast.makeText(HomeActivity.this, "获取失败，请您在网络通畅时再次尝试", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == JUDGE_DB_TAG){
				// arg1 is the page index set by the request error callbacks in load.
				int id = msg.arg1;
				int type = msg.arg2;
				 // The cache is read and drawn for the page in arg1. The shared fields are set to
				 // that page while it is handled and restored afterwards.
				 int prevSubjectId = subjectId;
				 PullToRefreshScrollView prevContent = content;
				 subjectId = subjects.get(id).getUid();
				 content = (PullToRefreshScrollView) mPagerViews.get(id).findViewById(R.id.content);
				 HomeDayAd homeDayAd = homeDayAdDao.queryBySubjectId(subjectId);
                 List<Reply> replys = replyDao.queryAllHomeBySubjectId(subjectId);
                 ArrayList<CourseWare4Free> miniCourbe = miniCourseDao.queryBySubjectId(subjectId);
                 Excercise exercise = excerciseDao.getExcercise(today,subjectId);
                 // The cache counts as empty only when all four parts are missing or empty; one
                 // stored part is enough to render.
                 if( homeDayAd == null && (replys == null || replys.size() == 0) && (miniCourbe == null || miniCourbe.size()==0) && exercise == null){
					 netTimeOuterror(id);
					 mHandler.sendEmptyMessageDelayed(id, 300);
				 }else{
				   // The failure toast still shows because this branch runs only after the request
				   // failed; the stored data is drawn under it.
				   Toast.makeText(HomeActivity.this, "获取失败，请您在网络通畅时再次尝试", Toast.LENGTH_SHORT).show();
					//先获取本地数据开始
					HomeTimeExerCour  homeTimeExerCour = new HomeTimeExerCour(homeDayAd,replys,miniCourbe,exercise);
					mImageLoader.displayImage(homeDayAd.getAdPath(), (ImageView)content.findViewById(R.id.personal_iv),
							options, new AnimateFirstDisplayListener());
					initAllView(1, id,homeTimeExerCour);
					  mHandler.sendEmptyMessageDelayed(id, 300);
				}
				 // Restoring the fields lets a later callback for another page find them as they
				 // were before this message.
				 subjectId = prevSubjectId;
				 content = prevContent;
       		}
		}
	};
	private static final int NET_ERROR_HINT = 112;
	private static final int PULL_FAIL = 111;
	private static final int PULL_COMPLETE = 110;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Pushes the screen name into the Google Tag Manager data layer before the views are
		// built.
		TagManager tagManager = TagManager.getInstance(this);
		DataLayer dataLayer = tagManager.getDataLayer();
		
		dataLayer.push("screenName", "HomeScreen");
		// initView must run before onResume, which uses mApplication, and initDao must run before
		// it too, since onResume queries userDao.
		initView();
		initDao();
	}

    /**
     * Creates one DAO per stored part of the home page, plus the user DAO; all take this activity
     * as context.
     */
    private void initDao() {
		userDao = new UserDao(this);
		mUser = userDao.getLatestUser();
		homeDayAdDao = new HomeDayAdDao(this);
		replyDao = new ReplyDao(this);
		miniCourseDao = new MiniCourseDao(this);
		excerciseDao = new ExcerciseDao(this);
	}
   
   	
    /**
	 * 初始化视图
	 */
	private void initView() {
        ((NavigationBar)findViewById(R.id.navbar)).setLeftVisible(false);
		findViewById(R.id.btn_capture).setOnClickListener(this);
		findViewById(R.id.studylog).setOnClickListener(this);
		findViewById(R.id.plus).setOnClickListener(this);

		hsv = (HorizontalScrollView) findViewById(R.id.homeview);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The adapter reports zero pages until onResume fills subjects, so attaching it here with
		// no data is harmless.
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		
		mInflater = LayoutInflater.from(this);
		mPagerViews = new HashMap<Integer, View>();
		titleViews = new HashMap<Integer, View>();
		params = new RequestParams();
		
		
		mApplication = (MyApplication)getApplication();

		//创建ImageLoader对象
		mImageLoader = ImageLoader.getInstance();
		
		//初始化ImageLoader,创建默认配置文件
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
		// The ImageLoader is a process-wide singleton that onDestroy tears down; load and
		// readMiniCourbe call init again if it is no longer ready.
		mImageLoader.init(configuration);
		
		// Ad images fall back to R.drawable.home while loading, for an empty address and on
		// failure, and are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.home) //加载开始默认的图片
		.showImageForEmptyUri(R.drawable.home) //url爲空会显示该图片，自己放在drawable里面的
		.showImageOnFail(R.drawable.home) //加载图片出现问题，会显示该图片
		.cacheInMemory(true)//缓存至内存，下次加载的时候 导入loading图片
		.cacheOnDisc(true)//缓存至手机SD卡
		.build();
			
		// Course thumbnails use the same caching with R.drawable.course as the fallback.
		optionsCourse = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.course) //加载开始默认的图片
		.showImageForEmptyUri(R.drawable.course) //url爲空会显示该图片，自己放在drawable里面的
		.showImageOnFail(R.drawable.course) //加载图片出现问题，会显示该图片
		.cacheInMemory(true)//缓存至内存，下次加载的时候 导入loading图片
		.cacheOnDisc(true)//缓存至手机SD卡
		.build();
		
		adPathUrl = AdPathUtil.getInstance().getPhoneAdPathUrl();
	}

	@Override
	public void onClick(View v) {
		// The capture button opens directly, the study log requires a stored user, and plus waits
		// for a result.
		switch (v.getId()) {
		case R.id.btn_capture://提问
			start(CaptureActivity.class);
			break;
		case R.id.studylog:
			// The user is read again at click time, so a login made since onCreate is seen.
			User latestUser = userDao.getLatestUser();
			if(latestUser == null){
				start(LoginActivity.class);
			}else{
				start(RecordActivity.class);
			}
			break;
		case R.id.plus:
			Intent intent = new Intent(this,PlusActivity.class);
			// ACTIVITYTAG records which screen was opened for a result; onActivityResult does not
			// read it.
			startActivityForResult(intent, PLUSACTIVITY);
			ACTIVITYTAG = PLUSACTIVITY;
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result that carries an Intent restarts the main screen and closes this one,
		// whatever the request code.
		if(resultCode == RESULT_OK){
			if(data != null){
				startActivity(new Intent(this,MainActivity_.class));
				finish();
			}
		}
	}

	
    /**
     * 创建学科选项
     */
	private void initSubjects() {
		titles = (LinearLayout) findViewById(R.id.titles);
		// Clearing the strip first keeps repeated onResume calls from adding duplicate titles.
		titles.removeAllViews();

		for (int i = 0; i < subjects.size(); i++) {
			RelativeLayout titleitem = (RelativeLayout) mInflater.inflate(
					R.layout.title, null);
			TextView title = (TextView) titleitem.getChildAt(0);
			title.setText(subjects.get(i).getName());
			// The view id is the page index; change reads it back through tv.getId() to select the
			// pager item and the page to load.
			title.setId(i);
			titleitem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					change(v);
				}
			});
			titles.addView(titleitem);
			titleViews.put(i, titleitem);
			// addView loads a page only if its index equals current, so on first entry only page 0
			// is loaded right away.
			addView(i);
		}
	}
	
	/**
	 * 选择学科改变事件
	 * @param v
	 */
	@SuppressLint("NewApi")
	private void change(View v) {
		// Resets the previously selected title to black and hides its underline before the new one
		// is marked.
		if (last != null) {
			TextView tv = (TextView) last.getChildAt(0);
			tv.setTextColor(getResources().getColor(R.color.itemblack));
			last.getChildAt(1).setVisibility(View.INVISIBLE);
		}
	
		RelativeLayout rl = (RelativeLayout) v;
	   
		TextView tv = (TextView) rl.getChildAt(0);
		tv.setTextColor(getResources().getColor(R.color.font_red));

		  // The underline is 3 pixels high and as wide as the text; for a title 40 pixels high,
		  // the top margin 37 puts it on the bottom edge.
		  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				tv.getWidth(), 3);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.setMargins(0, tv.getHeight() - 3, 0, 0);
		View line = rl.getChildAt(1);
		line.setVisibility(View.VISIBLE);

		line.setLayoutParams(layoutParams);

		last = rl;
		// View.getX is only available above API 10, so older devices skip scrolling the title
		// strip.
		if(Build.VERSION.SDK_INT > 10){
			hsv.scrollTo((int)v.getX(),(int)v.getY());
		}

	    // The pager is moved before current changes, so load runs only for a newly chosen page and
	    // current is updated afterwards.
	    mViewPager.setCurrentItem(tv.getId());
		if (tv.getId() != current) {
			load(tv.getId());
		}
		current = tv.getId();
	}

	
	/**
	 * 添加View
	 * @param i
	 */
	private void addView(int i) {
		View view = mInflater.inflate(R.layout.fragment_item, null);

		// A view is inflated on every call, but only the first one for an index is kept, and the
		// adapter is told about it.
		if (!mPagerViews.containsKey(i)) {
			mPagerViews.put(i, view);
			mPagerAdapter.notifyDataSetChanged();
		}

		// The current page loads immediately; the others load when change selects them.
		if (i == current) {
			load(current);
		}
	}

	/**
	 * 链接网络失败提示
	 * @param i
	 */
	private void neterror(final int i) {
       // Closes a still-showing loading dialog before the offline hint replaces the page.
       if(progressDialog != null){
		   if( progressDialog.isShowing()){
			   progressDialog.dismiss();
		   }
       }
		// rlrefresh is the full-page overlay that initAllView hides again after a successful
		// render.
		final View v = mPagerViews.get(i).findViewById(R.id.rlrefresh);
		v.setVisibility(View.VISIBLE);
		TextView t = (TextView) mPagerViews.get(i).findViewById(
				R.id.tv_hint);
		t.setText("网络未连接\n你的设备没有连接到网络，建议检查后\n点击屏幕重新尝试");
		// Tapping the overlay retries only when a network is connected; otherwise it does nothing.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkConnected(HomeActivity.this)) {
					load(i);
				}
			}
		});
		Toast.makeText(this, "请您连接网络", Toast.LENGTH_LONG).show();
	}
	
	
	private void netTimeOuterror(final int i) {
		if(progressDialog != null){
			if( progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		// Same overlay as neterror, with a text about a failed fetch and no toast, used when the
		// request failed and no stored data exists.
		final View v = mPagerViews.get(i).findViewById(R.id.rlrefresh);
		v.setVisibility(View.VISIBLE);
		TextView t = (TextView) mPagerViews.get(i).findViewById(
				R.id.tv_hint);
		t.setText("获取数据失败\n请您检查网络是否通畅后\n点击屏幕重新尝试");
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtil.isNetworkConnected(HomeActivity.this)) {
					load(i);
				}
			}
		});
	}

	/**
	 * 加载首页数据
	 * @param i
	 */
	private void load(final int i) {
		// Sets the shared subject and date for this page; the callbacks below capture copies
		// because later loads overwrite both fields.
		subjectId = subjects.get(i).getUid();
		Date date = new Date();
		today = sdf.format(date);

		// 先判断是否初始化了
		if (!mImageLoader.isInited()) {
			mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}

		// content is a shared field pointing at this page's scroll view. All render methods draw
		// into whatever content holds when they run, so the request callbacks set it to this page.
		content = (PullToRefreshScrollView) mPagerViews.get(i).findViewById(
				R.id.content);
		// A pull gesture refreshes this page through loadRefresh, or fails the pull at once when
		// offline.
		content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				if( !NetWorkUtil.isNetworkConnected(HomeActivity.this) ){
					mHandler.sendEmptyMessage(PULL_FAIL);
					 Toast.makeText(HomeActivity.this, "无网络连接", Toast.LENGTH_SHORT).show();  
					 return;
				}else{
					loadRefresh(i);
				}
			}
		});
			
		// A page that is already visible was rendered earlier, so only its title is re-highlighted
		// after 300 ms.
		if (content.getVisibility() == View.VISIBLE) {
			mHandler.sendEmptyMessageDelayed(i, 300);
		} else if ( !NetWorkUtil.isNetworkConnected(HomeActivity.this) && (content.getVisibility() != View.VISIBLE)) {
		     // Offline path: the four stored parts for this subject are read; the exercise is
		     // looked up by today's date.
		     HomeDayAd homeDayAd = homeDayAdDao.queryBySubjectId(subjectId);
             List<Reply> replys = replyDao.queryAllHomeBySubjectId(subjectId);
             ArrayList<CourseWare4Free> miniCourbe = miniCourseDao.queryBySubjectId(subjectId);
             Excercise exercise = excerciseDao.getExcercise(today,subjectId);
			 // With nothing stored, the offline overlay is shown; the delayed message still
			 // highlights the title.
			 if( null == homeDayAd && (replys == null || replys.size() == 0) && (miniCourbe == null || miniCourbe.size()==0) && exercise == null ){
				 neterror(i);
				 mHandler.sendEmptyMessageDelayed(i, 300);
			 }else{
				//先获取本地数据开始
				HomeTimeExerCour  homeTimeExerCour = new HomeTimeExerCour(homeDayAd,replys,miniCourbe,exercise);
			    mImageLoader.displayImage(homeDayAd.getAdPath(), (ImageView)content.findViewById(R.id.personal_iv),
					   options, new AnimateFirstDisplayListener());
			    initAllView(1, i,homeTimeExerCour);
				mHandler.sendEmptyMessageDelayed(i, 300);
		     }
		} else { //网络可用，进行网络请求流程。获得数据以后要插入数据库！
		    
		    // Online path: the ad is shown from the network address, and its disc-cache file path
		    // is recorded for insertAll to store.
		    mImageLoader.displayImage(adPathUrl, (ImageView)content.findViewById(R.id.personal_iv),
					options, new AnimateFirstDisplayListener());
		    adPath = "file://"+mImageLoader.getDiscCache().get(adPathUrl).getPath();
		    
			// Asks for page 1 with a page size of 2 for this subject and day.
			params.put("subjectId", subjectId + "");
			params.put("date", today);
			params.put("page", "1");
			params.put("pageSize", "2");
			// Copies of the subject and page at request time, so the response is stored and drawn
			// for the page that asked even if the user has switched since.
			final int reqSubjectId = subjectId;
			final PullToRefreshScrollView reqContent = content;
			NetWork.getInstance().getHome2(params, new CallBackListener() {
				@Override
				public void onError(Object responseBody) {
					// Re-highlighting before the fallback keeps the title strip correct; change
					// does not reload because i already equals current.
					if (i == current) {
						change(titleViews.get(current));
					}
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					// The database fallback runs through the handler with the page index in arg1
					// rather than here.
					Message msg = mHandler.obtainMessage();
					msg.what = JUDGE_DB_TAG;
					msg.arg1 = i;
					mHandler.sendMessage(msg);
				}
				@Override
				public void onComplete(Object responseBody, String requestTag) {
					content.onRefreshComplete();
					progressDialog.dismiss();
					if (responseBody == null) {
						Toast.makeText(HomeActivity.this, "网络错误，获取失败",
								Toast.LENGTH_SHORT).show();
					}else{
						String response = (String) responseBody;
						HomeTimeExerCour  homeTimeExerCour = new HomeTimeExerCourParser().parse(response);
						// result 1 marks a successful response; any other value only shows a toast
						// and leaves the page as it was.
						if(homeTimeExerCour.result == 1){
							// insertAll must run before initAllView. With tag 0, readMiniCourbe
							// rewrites image URLs by course id in the rows that insertAll has just
							// written. Both run with the subject and page of this request.
							int prevSubjectId = subjectId;
							PullToRefreshScrollView prevContent = content;
							subjectId = reqSubjectId;
							content = reqContent;
							insertAll(homeTimeExerCour);
							initAllView(0, i,homeTimeExerCour);
							subjectId = prevSubjectId;
							content = prevContent;
							// Only the visible page re-highlights its title; a response for a page
							// the user has left renders silently.
							if (i == current) {
								change(titleViews.get(current));
							}
						}else{
							Toast.makeText(HomeActivity.this, "网络错误，获取失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				@Override
				public void onError(Object responseBody, String requestTag) {
					if (i == current) {
						change(titleViews.get(current));
					}
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
					}
					Message msg = mHandler.obtainMessage();
					msg.what = JUDGE_DB_TAG;
					msg.arg1 = i;
					mHandler.sendMessage(msg);
				}
			});
			// The dialog is created once and reused; later loads only show it again.
			if(progressDialog == null){
				progressDialog = ProgressDialog.show(HomeActivity.this, null, "正在加载中，请稍候...", true);
			}
			progressDialog.show();
		}
	}
	
	private String adPath;
	/**
	 * Pull-to-refresh version of the online branch of load. It reuses the content set by load,
	 * never shows the progress dialog, and on failure ends the pull and posts a toast instead of
	 * falling back to the database.
	 */
	private void loadRefresh(final int i) {
		subjectId = subjects.get(i).getUid();
		Date date = new Date();
		today = sdf.format(date);

		// 先判断是否初始化了
		if (!mImageLoader.isInited()) {
			mImageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}

		// content must already point at page i here, which holds because the refresh listener is
		// attached inside load right after content is set.
		mImageLoader.displayImage(adPathUrl, (ImageView)content.findViewById(R.id.personal_iv),
				options, new AnimateFirstDisplayListener());
		adPath = "file://"+mImageLoader.getDiscCache().get(adPathUrl).getPath();
		params.put("subjectId", subjectId + "");
		params.put("date", today);
		params.put("page", "1");
		params.put("pageSize", "2");
		final int reqSubjectId = subjectId;
		final PullToRefreshScrollView reqContent = content;
		NetWork.getInstance().getHome2(params, new CallBackListener() {
			@Override
			public void onError(Object responseBody) {
				if (i == current) {
					change(titleViews.get(current));
				}
				// A failed refresh keeps the page as drawn and only marks the pull as failed.
				content.onRefreshFail();
				mHandler.sendEmptyMessage(NET_ERROR_HINT);
			}
			@Override
			public void onComplete(Object responseBody, String requestTag) {
				content.onRefreshComplete();
				if (responseBody == null) {
					Toast.makeText(HomeActivity.this, "网络错误，获取失败",Toast.LENGTH_SHORT).show();
				}else{
					String response = (String) responseBody;
					HomeTimeExerCour  homeTimeExerCour = new HomeTimeExerCourParser().parse(response);
					if(homeTimeExerCour.result == 1){
						int prevSubjectId = subjectId;
						PullToRefreshScrollView prevContent = content;
						subjectId = reqSubjectId;
						content = reqContent;
                        insertAll(homeTimeExerCour);
                        initAllView(0, i,homeTimeExerCour);
						subjectId = prevSubjectId;
						content = prevContent;
                        if (i == current) {
                            change(titleViews.get(current));
                        }
                    }else{
                    	Toast.makeText(HomeActivity.this, "网络错误，获取失败",Toast.LENGTH_SHORT).show();
                    }
				}
			}
			@Override
			public void onError(Object responseBody, String requestTag) {
				if (i == current) {
					change(titleViews.get(current));
				}
				content.onRefreshFail();
				mHandler.sendEmptyMessage(NET_ERROR_HINT);
			}
		});
	}
	
	private void insertAll(HomeTimeExerCour homeTimeExerCour) {
		int examLeftDays = homeTimeExerCour.examLeftDays;
		String leftDay = homeTimeExerCour.leftDay;
		
		//插入广告页和考试倒计时，按照科目编号查询
		homeDayAdDao.deleteBySubjectId(subjectId);
		// Deleting first and then inserting keeps one ad row per subject, holding the latest
		// countdown text and ad path.
		HomeDayAd homeDayAd = new HomeDayAd();
		homeDayAd.setSubjectId(subjectId);
		homeDayAd.setLeftDay(leftDay);
		homeDayAd.setExamLeftDays(examLeftDays);
		homeDayAd.setAdPath(adPath);
		homeDayAdDao.insert(homeDayAd);
		
	
		//插入每日一题,按照科目编号和日期查询。
		try {
		   // Only the first exercise is stored, and only when none exists yet for today and this
		   // subject, so repeated loads on one day keep the first copy.
		   List<Excercise> exercises = homeTimeExerCour.exerciseList;
		   if(exercises != null && exercises.size() > 0){
			   Excercise exercise = exercises.get(0);
		     // The exercise is written to JSON with fastjson and read back through org.json,
		     // because Excercise.parseJsonArray takes an org.json object together with the subject
		     // id.
		     String jsonExerises = JSONObject.toJSONString(exercise);
		     org.json.JSONObject json = new org.json.JSONObject(jsonExerises);
		     Excercise excerciseNew = Excercise.parseJsonArray(HomeActivity.this, subjectId, json);
		     boolean isExist = excerciseDao.exist(today, subjectId);
		     if(!isExist){
					excerciseDao.insert(excerciseNew);
				}
		   }
		   
		   
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//插入样品课，按照科目插入。
        List<CourseWare4Free> miniCourseList = homeTimeExerCour.miniCourseList;
		// Mini courses and replies are handed to their DAOs with the subject id; how duplicates
		// are handled is up to those DAOs.
		miniCourseDao.insert(subjectId, miniCourseList);
		
		//问题及答疑精华
		List<Reply>  freeReplies = homeTimeExerCour.replyList;
		replyDao.insertHome(subjectId, 0, freeReplies);
		
	}

	/**
	 * tag is 0 for server data and 1 for data read from the database; only readMiniCourbe acts on
	 * it. Nothing is drawn unless result is 1.
	 */
	private void initAllView(int tag, int i,HomeTimeExerCour homeTimeExerCour) {
			  try {
					if(homeTimeExerCour != null && homeTimeExerCour.result == 1){
						int examLeftDays = homeTimeExerCour.examLeftDays;
						String leftDay = homeTimeExerCour.leftDay;
						
						TextView indexPeriodView = (TextView)content.findViewById(R.id.indexperiod);
						// leftDay is treated as HTML; an empty value shows a notice that no exam
						// date has been published.
						if (StringUtils.isEmpty(leftDay)) {
							indexPeriodView.setText(Html.fromHtml("还未公布考试时间，请随时关注"));
						} else {
							indexPeriodView.setText(Html.fromHtml(leftDay));
						}
						// The three sections are filled before content is made visible, so a
						// JSONException thrown by any of them leaves the page hidden and the
						// overlay as it was.
						readExcercise(tag, i, homeTimeExerCour);
						readMiniCourbe(tag, i, homeTimeExerCour);
						 readFreeReply(tag, i, homeTimeExerCour);
							// Both the pull view and its inner scroll view are made visible, and
							// the retry overlay is removed.
							content.setVisibility(View.VISIBLE);
							content.getRefreshableView().setVisibility(View.VISIBLE);
							mPagerViews.get(i).findViewById(R.id.rlrefresh).setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	}

	/**
	 * 精华问答
	 * @param tag
	 * @param i
	 * @param homeTimeExerCour 
	 */
	private void readFreeReply(int tag, int i, HomeTimeExerCour homeTimeExerCour) throws JSONException {
		//问题及答疑精华
		List<Reply>  replyList = homeTimeExerCour.replyList;
		// The full reply list goes into GlobalModel for other screens, keyed by the subject uid as
		// a string, while only the filtered free replies are shown here.
		List<Reply>  freeReplies = ExamService.getFreeReplies(replyList);
		// 精华问答写到这个地方
		GlobalModel.getInstance();
		GlobalModel.getReplyMap().put(String.valueOf(subjects.get(i).getUid()),
				replyList);
		final TextView textView1 = (TextView) content.findViewById(R.id.answertitle1);
		final RelativeLayout content1 = (RelativeLayout) content.findViewById(R.id.answercontent1);
		// With no free replies, only the first slot gets a placeholder text and no click handler.
		if( freeReplies == null || freeReplies.size() == 0){
			textView1.setText("暂时还未有图书答疑精华");
		}else{
			for (int j = 0; j < freeReplies.size() && j < 2; j++) {
				String title = freeReplies.get(j).getFinalTitle();
				// Prefers the final title and falls back to the plain title when it is null or
				// empty.
				if( title == null || "".equals(title)){
					title = freeReplies.get(j).getTitle();
				}
				// Long titles are cut to 15 characters plus an ellipsis; a 20-character title
				// shows its first 15 followed by "……".
				if (title.length()> 15) {
					title = title.substring(0, 15) + "……";
				}
				if (j == 0) {
					final Reply reply = freeReplies.get(j);
					// The Reply is kept in the view's tag, so the click handler reads the reply
					// drawn most recently into this view.
					textView1.setTag(reply); 
					textView1.setText(title);
					content1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The reply is handed over through the application object and its uid
							// as an extra; subjectId is read when clicked, so it holds the subject
							// of the latest load or refresh.
							Reply reply = (Reply)textView1.getTag();
							MyApplication application = (MyApplication)getApplication();
							application.setReply(reply);

							Intent intent = new Intent(HomeActivity.this,ReplyDetailActivity.class);
							intent.putExtra("id", reply.getUid());
							intent.putExtra("subjectId", subjectId);
							intent.putExtra("fromHome", true);

							startActivity(intent);

						}
					});
					content.findViewById(R.id.line).setVisibility(View.VISIBLE);
				} else {
					//问答2
					final TextView textView2 = (TextView) content.findViewById(R.id.answertitle2);
					 RelativeLayout content2 = (RelativeLayout) content.findViewById(R.id.answercontent2);
					final Reply reply = freeReplies.get(j);
					textView2.setTag(reply); 
					textView2.setText(title);
					content2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Reply reply = (Reply)textView2.getTag();
							MyApplication application = (MyApplication)getApplication();
							application.setReply(reply);

							Intent intent = new Intent(HomeActivity.this,ReplyDetailActivity.class);
							intent.putExtra("id", reply.getUid());
							intent.putExtra("subjectId", subjectId);
							intent.putExtra("fromHome", true);

							startActivity(intent);
						}
					});
				}
			}

		}
		// The arrow and the more link appear only when at least one free reply exists; the page
		// index in the tag picks the subject passed to ReplyActivity.
		if (!freeReplies.isEmpty()) {
			content.findViewById(R.id.answerarrow).setVisibility(View.VISIBLE);
			final View more = content.findViewById(R.id.moreanswer);
			more.setTag(i);
			more.setVisibility(View.VISIBLE);

			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int index = (Integer) more.getTag();
					CommonUtils.starActivity(HomeActivity.this,
							ReplyActivity.class, subjects.get(index).getUid() + "_"
							+ subjects.get(index).getName());
				}
			});
		}

	}

	/**
	 * 题目
	 * @param tag
	 * @param i
	 * @param homeTimeExerCour
	 * @throws JSONException
	 */
	private void readExcercise(int tag,final int i,HomeTimeExerCour homeTimeExerCour) throws JSONException {
		// In every branch the GlobalModel exercise map gets a JSON entry keyed by subject uid that
		// carries the subject name and date, so the exercise screen always finds one.
		List<Excercise> exercises = homeTimeExerCour.exerciseList;
		
		TextView everydayTitle = (TextView)content.findViewById(R.id.everydaytitle);
		LinearLayout exercisecontent = (LinearLayout)content.findViewById(R.id.everydaycontent);
		final String date = today;
		// No exercise means only name and date are stored, and the title says that nothing is set
		// for today.
		if( exercises == null || exercises.size() == 0){
			 org.json.JSONObject json = new org.json.JSONObject();
                json.put("name", subjects.get(i).getName());
                json.put("date", date);
             GlobalModel.getInstance().getExerciseMap()
                .put(subjects.get(i).getUid(), json);
			 everydayTitle.setText("今天没有试题，请进行其他日期练习");
        }else{
        	Excercise exercise = exercises.get(0);
        	if(exercise != null){
				int choiceType = exercise.getChoiceType();
				
				// Only choice types 1, 2, 3 and 11 are shown as today's exercise; any other type
				// is handled like a missing one.
				if(choiceType == 1 || choiceType == 2 || choiceType == 3 || choiceType == 11){
				   String jsonExcercise = JSONObject.toJSONString(exercise);
				   org.json.JSONObject json = new org.json.JSONObject(jsonExcercise);
				   json.put("name", subjects.get(i).getName());
				   json.put("date", date);
		           GlobalModel.getInstance().getExerciseMap()
	                .put(subjects.get(i).getUid(), json);
				   
					String title = exercise.getTag();
					if(title == null || "".equals(title)){
						title = "";
					}
					everydayTitle.setText(title);
					
					TextView everydayDate = (TextView)content.findViewById(R.id.everydaydate);
					// substring(5) drops the year and its dash from yyyy-MM-dd, leaving month and
					// day.
					everydayDate.setText(date.substring(5));
				}else{
					  org.json.JSONObject json = new org.json.JSONObject();
		                json.put("name", subjects.get(i).getName());
		                json.put("date", date);
		             GlobalModel.getInstance().getExerciseMap()
		                .put(subjects.get(i).getUid(), json);
					everydayTitle.setText("今天没有试题，请进行其他日期练习");
				}
				
			}else{
				  org.json.JSONObject json = new org.json.JSONObject();
	                json.put("name", subjects.get(i).getName());
	                json.put("date", date);
	             GlobalModel.getInstance().getExerciseMap()
	                .put(subjects.get(i).getUid(), json);
				everydayTitle.setText("今天没有试题，请进行其他日期练习");
			}
        }
        
        // The whole exercise block opens the exercise screen for this subject, even when no
        // exercise was shown.
        exercisecontent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeActivity.this,ExercisesActivity2.class).putExtra("id", subjects.get(i).getUid());
				startActivity(intent);
			}
		});
	}

	private void readMiniCourbe(int tag,final int i,HomeTimeExerCour homeTimeExerCour) {
        
		// The full list goes into GlobalModel under "uid_name" for the course screen; at most
		// three are drawn here.
		final List<CourseWare4Free> freecourse = homeTimeExerCour.miniCourseList;	
		// 写入map,供课程页面使用
			GlobalModel.getInstance().getMap()
					.put(subjects.get(i).getUid() + "_" + subjects.get(i).getName() + "",
							freecourse);
			// 获取课程
			if (!mImageLoader.isInited()) { // 先判断是否初始化了 
				mImageLoader.init(ImageLoaderConfiguration.createDefault(HomeActivity.this));
			}
			// Each of the three fixed slots is filled in order; any slot that goes unfilled keeps
			// its earlier visibility.
			for (int j = 0; j < freecourse.size() && j < 3; j++) {
				long totalTime = freecourse.get(j).getTotalTime();

				// totalTime is in seconds and generateTime takes milliseconds, so 90 seconds
				// becomes 90000 ms before formatting.
				String time = io.vov.vitamio.utils.StringUtils.generateTime(totalTime * 1000);
				String name = freecourse.get(j).getName();
				String teacher = freecourse.get(j).getTeacherName();

				if (j == 0) {
					View course1 = content.findViewById(R.id.course1);
					course1.setVisibility(View.VISIBLE);
					course1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mcourseplay(freecourse.get(0));
						}
					});
					TextView course1TimeView = (TextView) content.findViewById(R.id.time1); 
					course1TimeView.setText(time);
					TextView coursename1Text = (TextView) content.findViewById(R.id.course1title);
					CourseWare4Free courseWare4Free = freecourse.get(0);
					coursename1Text.setText(CollectionUtils.changeTitle(name));
					TextView coursername1 = (TextView) content
							.findViewById(R.id.courser1author);
					coursername1.setText(teacher);
					ImageView courseimg = (ImageView) content
							.findViewById(R.id.courseimg1);

					mImageLoader.displayImage(freecourse.get(0).getImgUrl(), courseimg, optionsCourse,
							new AnimateFirstDisplayListener());

					// 网络数据时把图片地址换成本地缓存路径
					if(tag == 0){
					String url = courseWare4Free.getImgUrl();
					if(!url.contains("file://") && mImageLoader.getDiscCache().get(url).exists()) {
						url = "file://"+mImageLoader.getDiscCache().get(url).getPath();
						int courseId = courseWare4Free.getCourseId();
						miniCourseDao.updateImgUrlByCourseId(url, courseId);
					}
					}
				} else if (j == 1) {
					View course2 = content.findViewById(R.id.course2);
					course2.setVisibility(View.VISIBLE);
					course2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mcourseplay(freecourse.get(1));
						}
					});

					TextView course2TimeView = (TextView) content.findViewById(R.id.time2);
					course2TimeView.setText(time);
					TextView coursename2Text = (TextView) content.findViewById(R.id.course2title);
					coursename2Text.setText(CollectionUtils.changeTitle(name));
					TextView coursername = (TextView) content
							.findViewById(R.id.courser2author);
					coursername.setText(teacher);
					
					CourseWare4Free courseWare4Free = freecourse.get(1);
					ImageView courseimg2 = (ImageView) content
							.findViewById(R.id.courseimg2);
	                mImageLoader.displayImage(freecourse.get(1).getImgUrl(), courseimg2,optionsCourse, new AnimateFirstDisplayListener());
					
	                if(tag == 0){
					String url = courseWare4Free.getImgUrl();
					if(!url.contains("file://") && mImageLoader.getDiscCache().get(url).exists()) {
						url = "file://"+mImageLoader.getDiscCache().get(url).getPath();
						int courseId = courseWare4Free.getCourseId();
						miniCourseDao.updateImgUrlByCourseId(url, courseId);
					}
	                }
				} else {
					View course3 = content.findViewById(R.id.course3);
					course3.setVisibility(View.VISIBLE);
					course3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mcourseplay(freecourse.get(2));
						}
					});

					TextView course3TimeView = (TextView) content.findViewById(R.id.time3);
					course3TimeView.setText(time);
					TextView course3TitleTextView = (TextView) content.findViewById(R.id.course3title);
					 CourseWare4Free courseWare4Free = freecourse.get(2);
					
					course3TitleTextView.setText(CollectionUtils.changeTitle(name));
					TextView courser3Author = (TextView) content
							.findViewById(R.id.courser3author);
					 courser3Author.setText(teacher);
					ImageView courseimg3 = (ImageView) content
							.findViewById(R.id.courseimg3);

					mImageLoader.displayImage(freecourse.get(2).getImgUrl(), courseimg3, optionsCourse,
							new AnimateFirstDisplayListener());
					
				    if(tag == 0){
					String url = courseWare4Free.getImgUrl();
					if(!url.contains("file://") && mImageLoader.getDiscCache().get(url).exists()) {
						url = "file://"+mImageLoader.getDiscCache().get(url).getPath();
						int courseId = courseWare4Free.getCourseId();
						miniCourseDao.updateImgUrlByCourseId(url, courseId);
					}
				    }
				}

				// The more-courses link is set up once, with the first course, and only when at
				// least one course exists.
				if (j == 0) {
					final View more = content.findViewById(R.id.morecourse);
					final View morearrow = content
							.findViewById(R.id.morearrow);
					morearrow.findViewById(R.id.morearrow).setVisibility(
							View.VISIBLE);
					more.setTag(i);
					more.setVisibility(View.VISIBLE);
					
					// 微课/微课页面
					more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							int index = (Integer) more.getTag();
							CommonUtils.starActivity(HomeActivity.this,
									MiniCourseActivity.class, subjects
											.get(index).getUid()
											+ "_"
											+ subjects.get(index).getName());
						}
					});
				}
			}
	}

	/**
	 * 播放微课
	 * @param mCourseWare4Free
	 */
	private void mcourseplay(final CourseWare4Free mCourseWare4Free) {
		// Offline taps only show a notice; nothing is played.
		if (!NetWorkUtil.isNetworkConnected(this)) {
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("请您连接网络")
					.setNegativeButton("取消", null)
					.show();
		} else {
			// 2G或3G时弹出提示
			SharedPreferences sp = getSharedPreferences("3gnotify",
					MODE_PRIVATE);
			// On 2G or 3G the warning appears while the _3gnotify preference is unset or true;
			// this screen never writes it.
			if (NetWorkUtil.is3G(this)
					&& sp.getBoolean("_3gnotify", true)) {

				// The positive button, labelled cancel, closes the dialog, and the negative
				// button, labelled confirm, starts playback.
				AlertDialog dialog = new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("您目前为2G/3G连接状态，继续使用可能会产生较大的数据流量费用（由电信运营商收取），是否继续听课")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0,
											int arg1) {
									}
								})
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0,
											int arg1) {

										play(mCourseWare4Free);
									}
								}).create();

				dialog.show();
			} else {
				play(mCourseWare4Free);
			}
		}
	}

	/**
	 * Logs an analytics event, then passes the lecture, video and caption URLs plus a CourseWare
	 * parcel to the player, marking the play as coming from a free or local course in GlobalModel.
	 */
	private void play(CourseWare4Free mCourseWare4Free) {
		MobclickAgent.onEvent(this, "audition_play");
		Bundle bundle = new Bundle();
		bundle.putInt("interModule", 3);
		bundle.putString("lectureUrl", mCourseWare4Free.getLectureUrl());
		bundle.putString("cwUrl", mCourseWare4Free.getVideoUrl());
		bundle.putString("captionUrl", mCourseWare4Free.getCaptionUrl());
		CourseWare cw = new CourseWare();
		cw.setUrl(mCourseWare4Free.getUrl());//视频地址
		cw.setName(mCourseWare4Free.getName());
		bundle.putParcelable("cw", cw);
		//from free course or local course
		GlobalModel.getInstance().setFromLocalOrFree(true);

		CommonUtils.starActivity(HomeActivity.this,
				PlayVideoActivity.class, bundle);
	}



	/**
	 * Pages come from mPagerViews, keyed by position, and the count follows subjects.
	 */
	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPagerViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Zero until onResume has set subjects.
			return subjects == null ? 0 : subjects.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A position with no inflated view yields null instead of adding a view.
			if (!mPagerViews.containsKey(position)) {
				return null;
			} else {
				((ViewPager) container).addView(mPagerViews
						.get(position));
				return mPagerViews.get(position);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is represented by its own view, so identity is the match.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	};

	/**
	 * Opens the given activity with no extras.
	 */
	private void start(Class cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * Opens the given activity with one string extra.
	 */
	private void start(Class cls, String key, String value) {
		Intent intent = new Intent(this, cls).putExtra(key, value);
		startActivity(intent);
	}
	/**
	 * 图片首次显示时淡入
	 *
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so the record of shown URIs is shared by every listener and
		 * lasts for the process; it is never cleared.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades in over 500 ms only the first time a URI loads in this process; later
				// loads of the same image appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each return, because the user may have logged in or out on another screen.
		mUser = userDao.getLatestUser();

		String from = mApplication.getFrom();
		boolean isRef = mApplication.isRefresh();

		if (from != null && from.equals(tag)) {
		}

		// Subjects are read from storage on each resume; when none are saved, a single default
		// subject is created and saved.
		subjects = FileUtil.getSubjects(this);
		if (subjects == null || subjects.isEmpty()) {
			subjects = new ArrayList<Subject>();
			subjects.add(new Subject(71634, 0, "会计", 0, 0, 0, 0));
			FileUtil.saveSubjects(this, subjects);
		}
		// Rebuilds the titles and, through addView, loads the current page again; pages that are
		// already visible only re-highlight their title.
		initSubjects();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * A swipe selects the matching title, which loads the page if it differs from current.
	 */
	@Override
	public void onPageSelected(int arg0) {
		change(titleViews.get(arg0));
	}

	/**
	 * Derives the selection from text color, returning the first red title's index, or 0 when none
	 * is red.
	 */
	public int getSelectedIndex() {
		int index = 0;

		int count = titles.getChildCount();
		for (int i = 0; i < count; i++) {
			final RelativeLayout view = (RelativeLayout) titles.getChildAt(i);
			TextView title = (TextView) view.getChildAt(0);
			if (title.getCurrentTextColor() == getResources().getColor(
					R.color.font_red)) {
				index = i;
				break;
			}
		}

		return index;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mImageLoader != null){
			// Destroys the shared ImageLoader, which is why other entry points check isInited
			// before loading images.
			mImageLoader.destroy();
		}
	}
}
