// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (not on Maven Central).
// It reports to an outside service, so every call does nothing here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void reportError(Context context, String error) {
	}
}
