package com.allenex.mainclient.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allenex.mainclient.pulltorefresh.internal.LoadingLayout;

/**
 * A refreshable view under a header that tells the refresh state. Dragging down while the view is
 * at its top and releasing past the threshold starts a refresh through the OnRefreshListener.
 * Children given in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout header;
	private final T refreshableView;
	private final int threshold;
	private final int touchSlop;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private boolean pullToRefreshEnabled = true;
	private boolean scrollingWhileRefreshingEnabled;
	private float startY;

	private final Runnable resetHeader = new Runnable() {
		@Override
		public void run() {
			if (!refreshing) {
				header.reset();
			}
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new LoadingLayout(context);
		refreshableView = createRefreshableView(context);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected abstract T createRefreshableView(Context context);

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN || refreshableView.canScrollVertically(-1)) {
			startY = event.getY();
		}
		if (refreshing) {
			return !scrollingWhileRefreshingEnabled;
		}
		return pullToRefreshEnabled && event.getY() - startY > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing || !pullToRefreshEnabled) {
			return refreshing;
		}
		float distance = event.getY() - startY;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && distance > 0) {
			header.pull(distance > threshold);
		} else if (action == MotionEvent.ACTION_UP && distance > threshold) {
			setRefreshing(true);
		} else if (action != MotionEvent.ACTION_DOWN) {
			header.reset();
		}
		return true;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Shows the refreshing state and calls the listener at once; nothing scrolls, whatever doScroll is. */
	public void setRefreshing(boolean doScroll) {
		if (refreshing) {
			return;
		}
		refreshing = true;
		removeCallbacks(resetHeader);
		header.refreshing();
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.reset();
	}

	/** Ends the refresh, showing a failure text for a second. */
	public void onRefreshFail() {
		refreshing = false;
		header.show("刷新失败");
		postDelayed(resetHeader, 1000);
	}

	public void setScrollingWhileRefreshingEnabled(boolean allow) {
		scrollingWhileRefreshingEnabled = allow;
	}

	public void setPullToRefreshEnabled(boolean enable) {
		pullToRefreshEnabled = enable;
	}
}
