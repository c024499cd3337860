/*
 * Drives the app from its launcher intent. launch() builds the welcome screen, idles the main
 * looper for two seconds and requires that welcome has finished; next(...) then takes the screen
 * that follows. The first test goes through the five-page guide to MainActivity_ on a first
 * launch, then shows that a second launch skips the guide. The second test clicks each tab's radio
 * button and checks the embedded activity. It also checks back-press exits with back(), which
 * catches System.exit through a temporary SecurityManager.
 */
package com.allenex.mainclient.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.allenex.mainclient.AppTest;
import com.allenex.mainclient.activity.HelpActivity_;
import com.allenex.mainclient.activity.HomeActivity;
import com.allenex.mainclient.activity.LocalCourseActivity;
import com.allenex.mainclient.activity.MyClassRoomActivity;
import com.allenex.mainclient.activity.PersonalCenterActivity;
import com.allenex.mainclient.activity.WelcomeActivity_;

/** First launch through the guide to the tabs, moving between tabs, double back. */
public class MainTabsTest extends AppTest {

	private Activity launch() {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// The launcher must be the generated WelcomeActivity_, so the test starts where a user
		// does.
		assertEquals(WelcomeActivity_.class.getName(), launcher.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity_.class, launcher).setup().get();
		// Moves the looper clock 2000 ms ahead so that delayed posts from the welcome screen run.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertTrue(welcome.isFinishing());
		return welcome;
	}

	@Test
	public void firstLaunchShowsTheGuideOnceThenTheTabs() {
		HelpActivity_ help = next(launch(), HelpActivity_.class);
		android.support.v4.view.ViewPager pager = help.findViewById(R.id.myviewpager);
		// Five pages, so index 4 is the last one, the page that has the begin button.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(4);
		// Runs the posted page-change work before the button is clicked.
		ShadowLooper.idleMainLooper();
		help.findViewById(R.id.btnBegin).performClick();
		MainActivity_ main = next(help, MainActivity_.class);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);

		// Same app state, second launch: the guide is skipped and MainActivity_ follows directly.
		next(launch(), MainActivity_.class);
	}

	@Test
	public void tabsSwitchAndOnlyASecondBackWithinTheIntervalExits() {
		MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		// HomeActivity is last because it is the starting tab, so each click moves to a different
		// tab; tabs[i] pairs with radios[i].
		Class<?>[] tabs = { MyClassRoomActivity.class, LocalCourseActivity.class, PersonalCenterActivity.class,
				HomeActivity.class };
		int[] radios = { R.id.radio_classroom, R.id.radio_local, R.id.radio_personal, R.id.radio_home };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(radios[i])).performClick();
			// Runs the posted work so the tab switch completes before the current activity is
			// read.
			ShadowLooper.idleMainLooper();
			assertEquals(tabs[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// A second press right after the first calls System.exit(0), which back() reports as 0.
		assertEquals(0, back(main));

		// Later, a press long after the previous one only warns again.
		for (int i = 0; i < 2; i++) {
			// Real time passes here, not looper time: 2100 ms between presses. Each press must
			// then show one more toast and give -1 instead of exiting.
			sleep(2100);
			int toasts = ShadowToast.shownToastCount();
			assertEquals(-1, back(main));
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
		}
	}

	/** Presses back; gives the status the app exits with, or -1 when it stays. */
	private static int back(Activity main) {
		// Kept so that the finally block puts it back whatever the press does.
		SecurityManager before = System.getSecurityManager();
		int[] exitStatus = { -1 };
		// checkPermission allows everything, including the later setSecurityManager call.
		// checkExit records the status and throws so that the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			// The SecurityException thrown by checkExit ends the dispatch and is swallowed.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		// Stays -1 when no exit was attempted.
		return exitStatus[0];
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupted sleep fails the test instead of being ignored.
			throw new AssertionError(e);
		}
	}
}
