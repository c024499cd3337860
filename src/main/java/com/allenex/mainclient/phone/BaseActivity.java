package com.allenex.mainclient.phone;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allenex.mainclient.network.CacheCourceListener;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.RefreshListener;

/**
 * Base of the screens that build themselves: the subclass sets its content, then calls
 * initTitle()/initNewTitle(), initView() and initContrl(). The listener methods do nothing here;
 * subclasses pass this and override what they need.
 */
public abstract class BaseActivity extends Activity implements CallBackListener, CacheCourceListener,
		RefreshListener, View.OnClickListener, AdapterView.OnItemClickListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
		ViewPager.OnPageChangeListener {

	protected TextView mTitle;
	protected View mTitle_Btn;
	protected View mTitle_left_Btn;

	protected TextView mTitleNew;
	protected View mTitle_Btn_New;
	protected View mTitle_left_Btn_New;

	protected RefreshListener refreshListener;

	public abstract void initView();

	public abstract void initContrl();

	protected void initTitle() {
		mTitle = (TextView) findViewById(R.id.title_tv);
		mTitle_Btn = findViewById(R.id.title_btn);
		mTitle_left_Btn = findViewById(R.id.title_left_btn);
	}

	protected void initNewTitle() {
		mTitleNew = (TextView) findViewById(R.id.title_new);
		mTitle_Btn_New = findViewById(R.id.title_right_btn);
		mTitle_left_Btn_New = findViewById(R.id.title_left_btn);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onComplete(Object result, String methodName) {
	}

	@Override
	public void onError(Object error) {
	}

	@Override
	public void onError(Object error, String methodName) {
	}

	@Override
	public void onLoadCacheComplete(Object object) {
	}

	@Override
	public void onLoadCacheError(Object object) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
