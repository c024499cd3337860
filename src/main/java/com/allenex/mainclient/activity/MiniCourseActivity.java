/*
 * Shows the free trial courses for one subject and starts video playback for the course the user
 * taps. The "str" intent extra has the form "id_title"; the id drives
 * MiniCourseDao.queryBySubjectId, and initView builds the course rows once from that result.
 * Tapping a course checks connectivity and, when is3G reports true and the stored flag allows it,
 * asks for confirmation before play builds the bundle for PlayVideoActivity. Tapping the
 * no-network panel requests free exams over the network, and the reply comes back through
 * onComplete or onError, which update mListenCources and post to the handler.
 */
package com.allenex.mainclient.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.dao.MiniCourseDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.CourseWare4Free;
import com.allenex.mainclient.domain.Exam4Free;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.BaseActivity;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.service.ExamService;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.LayoutManager;
import com.allenex.mainclient.util.NetWorkUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.utils.StringUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 类描述：试听主界面
 */
public class MiniCourseActivity extends BaseActivity implements CallBackListener, View.OnClickListener {
	/**
	 * Log tag, used only by onError when CommonUtils logging is enabled.
	 */
	private String tag = "ListenningActivity";
	private TextView mTitle_listening;
	private RelativeLayout mNonet_listening,mNodata_listening;
	private Button mListening_login_bt;
	/**
	 * Receives INIT_COURCE from onComplete, NO_NET from onError and CHANGE_COURCE from
	 * MyOnClickListener; built with no Looper argument while the activity is constructed, so
	 * handleMessage runs on the main thread.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
		
	};
	private Button mListening_register_bt;
	private LinearLayout container_classes_title;
	private LinearLayout mContainer_scroll;
	
	/** 个人免费试听课程 */
	private List<Exam4Free> mListenCources;
	/**
	 * Set to true by onComplete and to false by onError.
	 */
	private boolean success;
	private String from;
	/** 进度平对话框 */
	private static ProgressDialog mProgressDialog;
	/** 试听课程详情布局 */
	private View view;

	private LinearLayout container_cource;
	private TextView cource_name;
	/** 布局填充器 */
	private LayoutInflater mInflater;
	private HorizontalScrollView mScroll;
	private TextView mCourseTitle;
	private ImageLoader mImageLoader;
	private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
	private DisplayImageOptions options;
	/** 返回我的课程 */
	private Button mReturnMyCource;
	private TextView mListening_Time;
	/**
	 * Reassigned for each row that initScrollView builds; after the loop it holds the last row, as
	 * do container_cource, cource_name and mScroll.
	 */
	private View convertView;
	/** item监听事件 */
	private ItemOnclickListner mItemOnclickListner;
	private int mButtonHeight;
	private int mTuttonWidth;
	/** button个数 */
	private List<View> mButtonViews;
	private float mTitleTextSize;

	/** button文字点击时事件 */
	private MyOnClickListener mOnclickListener;
	private MiniCourseDao miniCourseDao;
	/**
	 * 20dp converted to pixels in initView; every course item except the first in its row gets
	 * this as its left margin.
	 */
	private int mLeftMatgin;
    /**
     * What-codes for messages posted to the handler.
     */
    private static final int CHANGE_COURCE=0;
    
    protected static final int INIT_COURCE = 1;
    

	protected static final int NO_NET = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 请求无标签
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and setContentView must
		// come before initView, which calls findViewById.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.linstening_layout);
		initView();
		initContrl();
		// Registered under the plain string "MiniCourseActivity", not the class name, so anything
		// that looks it up must use that same key.
		ActivityTaskManager.getInstance().putActivity("MiniCourseActivity", this);
		 initData();
	}
	

	private void initData() {
		}
	


	 @Override
	public void initView() {
		mNodata_listening=(RelativeLayout) findViewById(R.id.nodata_listening);
		mNonet_listening=(RelativeLayout) findViewById(R.id.nonet_listening);
		mContainer_scroll=(LinearLayout) findViewById(R.id.container_scroll);
		mCourseTitle=(TextView) findViewById(R.id.subscribe_course_title);
		mInflater=LayoutInflater.from(this);
		
		// The shared ImageLoader must be initialised here, before initScrollView calls
		// displayImage and getDiscCache.
		mImageLoader=ImageLoader.getInstance();
		
		ImageLoaderConfiguration configuration=ImageLoaderConfiguration.createDefault(this);
		mLeftMatgin = LayoutManager.dip2px(this, 20);
		mImageLoader.init(configuration);
		
		mAnimateFirstDisplayListener=new AnimateFirstDisplayListener();
		
		// listening_default is shown while an image loads, for an empty URI and on failure; disc
		// caching is enabled because initScrollView reads cached files back from the disc cache.
		options=new DisplayImageOptions.Builder().showStubImage(R.drawable.listening_default)
				.showImageForEmptyUri(R.drawable.listening_default).showImageOnFail(R.drawable.listening_default)
				.cacheInMemory(true).cacheOnDisc(true).build();
		//获取传过来的"id_名称"参数
		String[] mIdAndNmae = getIntent().getStringExtra("str").split("_");
		
		//设置标题并初始化数据库对象
		mCourseTitle.setText(mIdAndNmae[1]);
		// The "str" extra parsed above supplies the title and the subject id for the query below;
		// e.g. "12_Math" gives id 12 and title "Math". A title with its own underscore keeps only
		// the text before that underscore, and a missing extra or a non-numeric id throws.
		miniCourseDao=new MiniCourseDao(this);
		//根据年级查询数据库
		List<CourseWare4Free> ware4Frees = miniCourseDao.queryBySubjectId(Integer.parseInt(mIdAndNmae[0]));
		//判断数据源
		HasCourceData(ware4Frees);
		//初始化scrollview
		initScrollView(ware4Frees);
	}
	 
		/**
		 * Shows the no-data panel for a null or empty list and hides it otherwise, returning
		 * whether there is data; INVISIBLE keeps the panel's layout space.
		 */
		private boolean HasCourceData(List<CourseWare4Free> ware4Frees) {
		if (ware4Frees!=null&&!ware4Frees.isEmpty()) {
			mNodata_listening.setVisibility(View.INVISIBLE);
			return true;
		}else {
			mNodata_listening.setVisibility(View.VISIBLE);
			return false;
		}
	
}

	// 判断是否登录
	private boolean isLogin() {
		// Counts as logged in exactly when GlobalModel holds a non-null user.
		User user = GlobalModel.getInstance().getUser();
		if (user == null) {
			return false;
		}
		return true;
	}

	@Override
	public void initContrl() {
		// Makes this activity's onClick handle the panel, where it triggers getFreeCources.
		mNonet_listening.setOnClickListener(this);
		
		Intent intent = getIntent();
		from = intent.getStringExtra("from");
		

	}

	/**
	 * 设置Button状态
	 **/
	public void setButtonState(View v) {
		// Selection is by object identity, so v must be the very view stored in mButtonViews;
		// exactly that one gets the selected colours and all others are reset.
		for (int i = 0; i < mButtonViews.size(); i++) {
			// 点击为选中状态
			if (mButtonViews.get(i) == v) {
				RelativeLayout mRelativeLayout = (RelativeLayout) mButtonViews.get(i);
				TextView mTextView = (TextView) mRelativeLayout.getChildAt(0);
				mTextView.setTextColor(getResources().getColor(R.color.textcolor_selected_title_item));
				mRelativeLayout.setBackgroundColor(getResources().getColor(R.color.backgroundcolor_selected_title_cource));

			} else {
				// 非点击状态
				RelativeLayout mRelativeLayout = (RelativeLayout) mButtonViews.get(i);
				TextView mTextView = (TextView) mRelativeLayout.getChildAt(0);
				mTextView.setTextColor(getResources().getColor(R.color.textcolor_unselected_title_item));
				mRelativeLayout.setBackgroundColor(getResources().getColor(R.color.backgroundcolor_unselected_title_cource));

			}
		}
	}

	private void showCources(View v) {

		// One detail view is inflated lazily and reused on later calls; the tag of v must parse as
		// an int or parseInt throws.
		if (view == null) {
			view = mInflater.inflate(R.layout.listening_cource_detail, null);
		}
		int cource_class = Integer.parseInt(v.getTag().toString());

		switch (cource_class) {
		case 1:

			break;

		default:
			break;
		}

	}

	/**
	 * Lays the courses out four to a row, each row in its own inflated detail layout, e.g. ten
	 * courses give rows 0–3, 4–7 and 8–9.
	 */
	private void initScrollView (List<CourseWare4Free> courseWares) {
		if (courseWares!=null) {
			mItemOnclickListner=new ItemOnclickListner();
			// Ceiling division: size 10 gives 10/4 = 2, and the remainder 2 raises it to 3.
			int hang=courseWares.size()/4;
			if (courseWares.size()% 4!=0) {
				hang++;
			}
			
			// First course index for the next row, advanced to j+1 after each item is placed.
			int tempIndex=0;
			for(int i=0;i<hang;i++) {
				convertView=mInflater.inflate(R.layout.listening_cource_detail, null);
				
				cource_name=(TextView) convertView.findViewById(R.id.listening_courcedetail_tv);
				container_cource=(LinearLayout) convertView.findViewById(R.id.container_cource);
				mScroll=(HorizontalScrollView) convertView.findViewById(R.id.scroll);
				
				// (i+1)*4-1 is the last index of row i, e.g. row 2 covers 8 to 11, cut short at
				// the list size.
				for(int j=tempIndex;j<courseWares.size()&&j<=(i+1)*4-1;j++) {
					RelativeLayout listening_cource_item=(RelativeLayout) mInflater.inflate(R.layout.listening_cource_item, null);
					ImageView listening_cource_item_iv=(ImageView) listening_cource_item.findViewById(R.id.listening_cource_item_iv);
					TextView  listening_cource_item_courcetitle=(TextView) listening_cource_item.findViewById(R.id.listening_cource_item_courcetitle);
					TextView listening_cource_item_tv_author=(TextView) listening_cource_item.findViewById(R.id.listening_cource_item_tv_author);
					mListening_Time=(TextView) listening_cource_item.findViewById(R.id.listening_time);
					CourseWare4Free courceWare = courseWares.get(j);
					
					//加载网络图片
					mImageLoader.displayImage(courceWare.getImgUrl(), listening_cource_item_iv, options,mAnimateFirstDisplayListener);
					//把加载好的图片存路径到本地
					if (!courceWare.getImgUrl().contains("file://") && mImageLoader.getDiscCache().get(courceWare.getImgUrl()).exists()) {
						String sdPath="file://"+mImageLoader.getDiscCache().get(courceWare.getImgUrl()).getPath();
						miniCourseDao.updateImgUrlByCourseId(sdPath, courceWare.getCourseId());
					}
					
					String name=courceWare.getName();
					listening_cource_item_courcetitle.setText(name);
					listening_cource_item_tv_author.setText(courceWare.getTeacherName());
					// totalTime is treated as seconds; casting to long before multiplying by 1000
					// avoids int overflow, e.g. 90 becomes 90000 ms.
					mListening_Time.setText(StringUtils.generateTime((long)courceWare.getTotalTime()*1000));
					
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					
					// play reads this CourseWare4Free back through getTag.
					listening_cource_item.setTag(courceWare);
					listening_cource_item.setOnClickListener(mItemOnclickListner);
					// Rows start at multiples of four, so j=4 gets no margin and j=5 gets
					// mLeftMatgin.
					if(j%4!=0)
					layoutParams.leftMargin=mLeftMatgin;
					container_cource.addView(listening_cource_item,layoutParams);
					tempIndex=j+1;
				
						
					
				}
				
				//当数据为空时添加一个空的课程项
				if (courseWares.isEmpty()) {
					View mNocourceWare= mInflater.inflate(R.layout.listening_cource_item, null);
					
					container_cource.addView(mNocourceWare);
				}
				mContainer_scroll.addView(convertView);
			}
			// Closes the CommonUtils progress dialog, but only when a non-null list was passed in.
			CommonUtils.closeProgressDialog();
		}
	}
	/**
	 * item监听事件
	 **/
	private class ItemOnclickListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Without a connection it shows a dialog with a single dismiss button and nothing is
			// played.
			if (!NetWorkUtil.isNetworkConnected(MiniCourseActivity.this)) {
				new AlertDialog.Builder(
						MiniCourseActivity.this)
						.setTitle("\u63d0\u793a")
						.setMessage("\u8bf7\u60a8\u8fde\u63a5\u7f51\u7edc")
						.setNegativeButton("\u53d6\u6d88", null).show();
			} else {
				// The "_3gnotify" flag defaults to true when it is absent, so the confirmation
				// appears on such connections unless the preference has been stored as false.
				final SharedPreferences sp = getSharedPreferences(
						"3gnotify", MODE_PRIVATE);
				if (NetWorkUtil.is3G(MiniCourseActivity.this)
						&& sp.getBoolean("_3gnotify", true)) {
					
					new AlertDialog.Builder(MiniCourseActivity.this)
							.setTitle("\u63d0\u793a")
							.setMessage("\u60a8\u76ee\u524d\u4e3a2G/3G\u8fde\u63a5\u72b6\u6001\uff0c\u7ee7\u7eed\u4f7f\u7528\u53ef\u80fd\u4f1a\u4ea7\u751f\u8f83\u5927\u7684\u6570\u636e\u6d41\u91cf\u8d39\u7528\uff08\u7531\u7535\u4fe1\u8fd0\u8425\u5546\u6536\u53d6\uff09\uff0c\u662f\u5426\u7ee7\u7eed\u542c\u8bfe")
							.setPositiveButton("\u53d6\u6d88",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setNegativeButton("\u786e\u5b9a",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Only the negative-slot button goes on to play; the
											// positive-slot listener is empty and simply dismisses
											// the dialog.
											play(v);
										}
									}).show();
				} else {
					play(v);
				}
			}
		}

		/**
		 * Copies the lecture, video and caption URLs into the bundle, wraps the name and URL in a
		 * Parcelable CourseWare, and sets the free-or-local flag before starting the player so the
		 * flag is in place when it opens.
		 */
		private void play(View v) {
			MobclickAgent.onEvent(MiniCourseActivity.this, "audition_play");
			CourseWare4Free mCourseWare4Free = (CourseWare4Free) v.getTag();

			Bundle bundle = new Bundle();
			bundle.putInt("interModule", 3);
			bundle.putString("lectureUrl", mCourseWare4Free.getLectureUrl());
			bundle.putString("cwUrl", mCourseWare4Free.getVideoUrl());
			bundle.putString("captionUrl", mCourseWare4Free.getCaptionUrl());
			CourseWare cw=new CourseWare();
			cw.setUrl(mCourseWare4Free.getUrl());
			cw.setName(mCourseWare4Free.getName());
			bundle.putParcelable("cw", cw);
			GlobalModel.getInstance().setFromLocalOrFree(true);
			CommonUtils.starActivity(MiniCourseActivity.this,
					PlayVideoActivity.class, bundle);

		}

	}

	/**
	 * Drops the previous list, parses the response with ExamService.Json2Exam, posts INIT_COURCE,
	 * closes the dialog and caches the raw response text; object must be non-null because toString
	 * is called on it.
	 */
	@Override
	public void onComplete(Object object, String methodName) {
		if (mListenCources != null) {
			mListenCources.clear();
		}
		mListenCources = ExamService.Json2Exam(object);

		success = true;
		handler.sendEmptyMessage(INIT_COURCE);
		CommonUtils.closeProgressDialog();
		FileUtil.cacheFree(this, object.toString());
	}

	@Override
	public void onError(Object object) {
		// Mirrors onComplete: it clears success, closes the dialog and posts NO_NET, then logs the
		// error and shows a toast.
		success = false;
		CommonUtils.closeProgressDialog();
		handler.sendEmptyMessage(NO_NET);
		if (CommonUtils.logEnabled()) {
			CommonUtils.log(tag, object.toString());
		}
		CommonUtils.showToast(MiniCourseActivity.this, "\u5237\u65b0\u5217\u8868\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");

	}

	private void getFreeCources() {
		// The dialog shown here is the one onComplete and onError close.
		CommonUtils.showProgressDialog(MiniCourseActivity.this, "\u6b63\u5728\u521d\u59cb\u5316\u8bfe\u7a0b");
		NetWork.getInstance().getFreeExam(null, MiniCourseActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nonet_listening:
			getFreeCources();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示进度条
	 */
	public void showProgressDialog(Context context, String msg) {

		// Kept in the static field so that closeProgressDialog can dismiss it later.
		mProgressDialog = new ProgressDialog(this,
				android.R.style.Theme_Dialog);

		mProgressDialog.setMessage("\u6b63\u5728\u52a0\u8f7d\u8bd5\u542c\u8bfe\u7a0b");

		mProgressDialog.show();

	}

	/**
	 * 关闭进度条
	 */
	public void closeProgressDialog() {
		// The null check covers the case where showProgressDialog was never called.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	/**
	 * 加载图片监听类
	 **/
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by all listeners and survives activity
		 * recreation; each URI fades in only the first time it is shown in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mImageLoader != null) {
			// Destroys the ImageLoader singleton; the next onCreate initialises it again in
			// initView.
			mImageLoader.destroy();
		}
	}
	/**
	 * button点击事件监听
	 **/
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Highlights the tapped view, then posts CHANGE_COURCE carrying the view id boxed as
			// an Integer.
			setButtonState(v);
			Message obtainMessage=handler.obtainMessage();
			obtainMessage.what=CHANGE_COURCE;
			obtainMessage.obj=(int)v.getId();
			handler.sendMessage(obtainMessage);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the close event in onStop under the same screen name.
		Utils.pushOpenScreenEvent(this, "PHONE_FREE_LISTEN_SCREEN");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.pushCloseScreenEvent(this, "PHONE_FREE_LISTEN_SCREEN");
	}

}
