package com.allenex.mainclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose adapter describes a pinned group header through HeaderAdapter.
 */
public class CustomExpandableListView extends ExpandableListView {

	public interface HeaderAdapter {
		/** 0 = gone, 1 = visible, 2 = pushed up; childPosition -1 is the group row. */
		int getHeaderState(int groupPosition, int childPosition);

		void configureHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
