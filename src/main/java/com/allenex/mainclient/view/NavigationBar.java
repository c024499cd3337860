/*
 * Inflates the title bar layout into itself and keeps its title and left views; a click on the
 * left view calls the hosting Activity's onBackPressed.
 */
package com.allenex.mainclient.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenex.mainclient.phone.R;

/**
 * Title bar with a left control that goes back and a centred title.
 */
public class NavigationBar extends RelativeLayout {
	private TextView title;
	private View left;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_navigation_bar, this, true);
		title = (TextView) findViewById(R.id.navbar_title);
		left = findViewById(R.id.navbar_left);
		// The view's context must be an Activity, or the cast in the click handler throws
		// ClassCastException.
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).onBackPressed();
			}
		});
	}

	public void setTitleText(String text) {
		title.setText(text);
	}

	public void setLeftVisible(boolean visible) {
		// INVISIBLE rather than GONE, so the left view keeps its space in the layout.
		left.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
