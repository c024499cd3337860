/*
 * Makes a second back press within 2000 ms count: the first shows a toast, and a timer task then
 * clears both flags.
 */
package com.allenex.mainclient.activity;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class RootActivity extends Activity {
	private Boolean isExit = false;
	private Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			isExit = false;
			hasTask = false;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tExit.cancel();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			if (!hasTask) {
				hasTask = true;
				// A TimerTask can be scheduled only once, so a new wrapper runs the shared task;
				// hasTask keeps these from piling up.
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						task.run();
					}
				}, 2000);
			}
		}
		return false;
	}
}
