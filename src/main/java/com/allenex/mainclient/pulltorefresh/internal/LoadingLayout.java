package com.allenex.mainclient.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.allenex.mainclient.pulltorefresh.ILoadingLayout;

/**
 * Header of the pull-to-refresh views: one text telling the state, gone while idle.
 */
public class LoadingLayout extends TextView implements ILoadingLayout {
	private CharSequence pullLabel = "下拉刷新";
	private CharSequence releaseLabel = "松开刷新";
	private CharSequence refreshingLabel = "正在刷新...";
	private CharSequence lastUpdatedLabel;

	public LoadingLayout(Context context) {
		super(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(0, padding, 0, padding);
		setGravity(Gravity.CENTER);
		setVisibility(GONE);
	}

	public void show(CharSequence label) {
		setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
		setVisibility(VISIBLE);
	}

	public void pull(boolean release) {
		show(release ? releaseLabel : pullLabel);
	}

	public void refreshing() {
		show(refreshingLabel);
	}

	public void reset() {
		setVisibility(GONE);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
		this.lastUpdatedLabel = lastUpdatedLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		setTypeface(tf);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}
}
