/*
 * Shows the static help layout under a navigation bar titled from resources; the screen holds no
 * state.
 */
package com.allenex.mainclient.activity;

import android.app.Activity;
import android.os.Bundle;

import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.view.NavigationBar;

/**
 * Help and FAQ (opened from the settings).
 */
public class QAActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa);
		((NavigationBar) findViewById(R.id.navbar)).setTitleText(getString(R.string.qa_title));
	}
}
