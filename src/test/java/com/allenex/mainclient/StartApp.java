package com.allenex.mainclient;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start: launches the manifest's launcher activity as Android does, with the server
 * replacement answering, lets the splash pass, follows the screens the app opens by itself and
 * prints the screen reached with its visible texts. Run with: mvn -B test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity screen = null;
		while (intent != null) {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			screen = Robolectric.buildActivity(cls, intent).setup().get();
			ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
			TestSupport.waitUntil(() -> true, 2000);
			intent = shadowOf(screen).getNextStartedActivity();
		}
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen reached: " + screen.getClass().getName() + "\n" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
