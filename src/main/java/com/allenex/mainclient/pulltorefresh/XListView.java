package com.allenex.mainclient.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.allenex.mainclient.pulltorefresh.internal.LoadingLayout;

/**
 * ListView whose first row is a header telling the refresh state, so item positions are shifted
 * by one. Dragging down at the top and releasing past the threshold calls onRefresh; tapping the
 * footer, or dragging up at the end, calls onLoadMore.
 */
public class XListView extends ListView {
	private static final String FOOTER_TEXT = "查看更多";

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final LoadingLayout header;
	private final TextView footer;
	private final int threshold;
	private final int touchSlop;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	private float startY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LoadingLayout(context);
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.addView(header, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addHeaderView(headerRow, null, false);
		footer = new TextView(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		footer.setPadding(0, padding, 0, padding);
		footer.setGravity(Gravity.CENTER);
		footer.setText(FOOTER_TEXT);
		footer.setVisibility(GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footerRow = new LinearLayout(context);
		footerRow.addView(footer, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addFooterView(footerRow, null, false);
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		float distance = event.getY() - startY;
		if (action == MotionEvent.ACTION_DOWN || (distance > 0 ? canScrollVertically(-1) : canScrollVertically(1))) {
			startY = event.getY();
			distance = 0;
		}
		if (pullRefreshEnable && !refreshing) {
			if (action == MotionEvent.ACTION_MOVE && distance > touchSlop) {
				header.pull(distance > threshold);
			} else if (action == MotionEvent.ACTION_UP && distance > threshold) {
				refreshing = true;
				header.refreshing();
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (action != MotionEvent.ACTION_DOWN) {
				header.reset();
			}
		}
		if (action == MotionEvent.ACTION_UP && -distance > threshold) {
			startLoadMore();
		}
		return super.dispatchTouchEvent(event);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		footer.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		stopLoadMore();
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		header.reset();
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText(FOOTER_TEXT);
	}

	public void setRefreshTime(String time) {
		header.setLastUpdatedLabel(TextUtils.isEmpty(time) ? null : "最近更新：" + time);
	}

	/** Sets the header's state text. */
	public void setRefreshText(String text) {
		header.setText(text);
	}
}
