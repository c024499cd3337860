package com.allenex.mainclient.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Declares the setters a pull-to-refresh loading view offers for its pull, release, refreshing and
 * last-updated labels, its text typeface and its loading drawable.
 */
public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	void setTextTypeface(Typeface tf);

	void setLoadingDrawable(Drawable drawable);
	
}
