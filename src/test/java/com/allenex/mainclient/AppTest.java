package com.allenex.mainclient;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Base of the job tests: the stand-in server with its seed data, and an app whose process-wide
 * state starts anew, as after a fresh process start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** App classes whose static singletons outlive a test in Robolectric's shared class loader. */
	private static final String[] SINGLETONS = { "com.allenex.mainclient.db.DBManager",
			"com.allenex.mainclient.domain.GlobalModel", "com.allenex.mainclient.util.ActivityTaskManager",
			"com.allenex.mainclient.domain.dao.SubjectDao", "com.allenex.mainclient.domain.dao.CourseDao",
			"com.allenex.mainclient.domain.dao.SectionDao", "com.allenex.mainclient.domain.dao.CourseWareDao",
			"com.allenex.mainclient.domain.dao.ExamDao" };

	@Before
	public void freshApp() throws Exception {
		TestSupport.startServer();
		TestSupport.resetServer();
		TestSupport.keepAnswers();
		TestSupport.startServices();
		onNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/** Puts the device on Wi-Fi or mobile data (connected), or offline for -1. */
	protected void onNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Clears the singletons after the test, as the next test's application is created before its @Before. */
	@After
	public void stopApp() throws Exception {
		TestSupport.settleRequests();
		TestSupport.stopServices();
		clearSingletons();
	}

	/** Ends the app's process and starts it anew: services stopped, singletons cleared, the application created again. */
	protected void restartApp() throws Exception {
		stopApp();
		app().onCreate();
		TestSupport.startServices();
	}

	private static void clearSingletons() throws Exception {
		for (String name : SINGLETONS) {
			for (Field f : Class.forName(name).getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& f.getType().getName().equals(name)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity that the last started intent of from names, as Android would. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
