/*
 * Builds a swipeable introduction made of a plain intro page, up to three picture pages and a
 * final start page, with a row of dots marking the current page. The picture pages for indexes 2
 * to 4 find their drawable "help"+i and strings "helpbig"+i and "helpsmall"+i by reflection on the
 * R classes. Any page whose lookup fails is skipped. The dot count is taken from the finished page
 * list, so the dots always match the pages. Tapping the start button or its layout sets the
 * firstUse preference to false and opens the main screen. The AndroidAnnotations-generated
 * subclass injects mInflater and preferences.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.phone.MainActivity_;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.preferences.FirstUse_;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.log.Logger;

@EActivity
@WindowFeature(Window.FEATURE_NO_TITLE)
public class HelpActivity extends Activity {

	private ViewPager mViewPager;
	private ArrayList<View> mPageViews;
	private View view;
	private ImageView mImageView2;
	private ImageView mImageView;
	private ImageView[] mImageViews;
	private LinearLayout mLinearLayout;
	private View mView;
	/**
	 * Each decode overwrites this field, so only the last bitmap is held here and recycled in
	 * onDestroy.
	 */
	private Bitmap mbBitmap;
	private TextView helpbigtext;
	private TextView helpsmalltext;
	@SystemService
	protected LayoutInflater mInflater;

	@Pref
	protected FirstUse_ preferences;

	private Button btnBegin;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageViews = new ArrayList<View>();
		Class<?> drawableClass = R.drawable.class;
		Class<?> stringClass = R.string.class;
		// The first page keeps the layout's own content, and its helpversion view is left visible.
		view = mInflater.inflate(R.layout.introduce_view, null);
		mPageViews.add(view);
		BitmapFactory.Options opt = new BitmapFactory.Options();

		// i runs over 2, 3 and 4, so at most three picture pages are added.
		for (int i = 2; i < 5; i++) {
			Field field;
			try {
				view = mInflater.inflate(R.layout.introduce_view, null);
				mImageView2 = (ImageView) view.findViewById(R.id.image2);
				helpbigtext = (TextView) view.findViewById(R.id.helpbigtext);
				view.findViewById(R.id.helpversion).setVisibility(
						View.GONE);
				helpsmalltext = (TextView) view
						.findViewById(R.id.helpsmalltext);
				// Throws if no such resource name exists; the catch below logs it and drops only
				// this page.
				field = drawableClass.getField("help" + i);
				// For a static field the object argument is ignored, so this reads the resource
				// id.
				int r_id = field.getInt(field.getName());
				InputStream inputStream = getResources().openRawResource(r_id);
				try {
					mbBitmap = BitmapFactory.decodeStream(inputStream, null, opt);
				} finally {
					// Closed in finally so the raw stream is released even if decoding throws.
					inputStream.close();
				}
				mImageView2.setImageBitmap(mbBitmap);
				field = stringClass.getField("helpbig" + i);
				helpbigtext.setText(getString(field.getInt(field.getName())));
				field = stringClass.getField("helpsmall" + i);
				helpsmalltext.setText(getString(field.getInt(field.getName())));
				mPageViews.add(view);
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
		View viewBegin = mInflater.inflate(R.layout.view_begin, null);
		mPageViews.add(viewBegin);
		btnBegin = (Button) viewBegin.findViewById(R.id.btnBegin);
		BeginListener beginListener = new BeginListener();
		btnBegin.setOnClickListener(beginListener);
		RelativeLayout rl_begin = (RelativeLayout) viewBegin
				.findViewById(R.id.rl_begin);
		rl_begin.setOnClickListener(beginListener);

		// Counted after every page is added, so with no failures it gives 1 + 3 + 1 = 5 dots.
		int size = mPageViews.size();
		mImageViews = new ImageView[size];
		mView = mInflater.inflate(R.layout.activity_introduce, null);
		mViewPager = (ViewPager) mView.findViewById(R.id.myviewpager);
		mLinearLayout = (LinearLayout) mView
				.findViewById(R.id.mybottomviewgroup);

		for (int i = 0; i < size; i++) {
			mImageView = new ImageView(HelpActivity.this);
			// Replaced by the 9 by 9 parameters with side margins two lines below.
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(9, 9);
			lp.setMargins(10, 0, 10, 0);
			mImageView.setLayoutParams(lp);
			// The pager opens on page 0, so only the first dot starts out focused.
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageView
						.setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			mImageViews[i] = mImageView;
			mLinearLayout.addView(mImageViews[i]);
		}

		setContentView(mView);

		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager
		.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Repaints every dot on each change, so exactly one dot is focused afterwards.
				int size = mPageViews.size();
				for (int i = 0; i < size; i++) {
					if (i == position) {
						mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						mImageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
					}
				}

			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Serves the views already built in mPageViews, adding and removing the same objects rather
	 * than inflating new ones.
	 */
	class MyPagerAdapter extends PagerAdapter {

		/**
		 * 来判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可
		 */
		@Override
		public boolean isViewFromObject(View pageView, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return pageView == (object);
		}
		/**
		 * 获得当前界面数
		 */
		@Override
		public int getCount() {
			return mPageViews.size();
		}

		/**
		 * 从position位置的页卡中移除view
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		/**
		 * Adds the prebuilt view for this position and returns it as the key that isViewFromObject
		 * compares.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mbBitmap != null && !mbBitmap.isRecycled()) {
			mbBitmap.recycle();
			System.gc();
		}
	}

	/**
	 * One instance handles both the button and the whole rl_begin layout, so a tap on either
	 * starts the app.
	 */
	class BeginListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Stores false in firstUse before leaving; finish removes this screen so Back does not
			// return to it.
			preferences.edit().firstUse().put(false).apply();
			Intent intent = new Intent(HelpActivity.this, MainActivity_.class);
			startActivity(intent);
			finish();
		}
	}

}
