package com.allenex.mainclient.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.allenex.mainclient.network.CallBackListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Template screen: onCreate calls setContentLayout, dealLogicBeforeInitView, initView and
 * dealLogicAfterInitView in that order; clicks on views given this as listener go to onClickEvent.
 */
public abstract class BaseActivity2 extends Activity implements CallBackListener, View.OnClickListener,
		AdapterView.OnItemClickListener, ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout();
		dealLogicBeforeInitView();
		initView();
		dealLogicAfterInitView();
	}

	public abstract void setContentLayout();

	public abstract void dealLogicBeforeInitView();

	public abstract void initView();

	public abstract void dealLogicAfterInitView();

	public abstract void onClickEvent(View view);

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public String getYYYY_MM_DDDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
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
}
