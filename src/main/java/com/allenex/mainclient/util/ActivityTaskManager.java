package com.allenex.mainclient.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps open activities by name in two separate registries, so each group can be closed at once.
 */
public class ActivityTaskManager {

	private static ActivityTaskManager instance;

	private final Map<String, Activity> activities = new HashMap<String, Activity>();
	private final Map<String, Activity> activities2 = new HashMap<String, Activity>();

	private ActivityTaskManager() {
	}

	public static synchronized ActivityTaskManager getInstance() {
		if (instance == null) {
			instance = new ActivityTaskManager();
		}
		return instance;
	}

	public synchronized void putActivity(String key, Activity activity) {
		activities.put(key, activity);
	}

	public synchronized Activity getActivity(String key) {
		return activities.get(key);
	}

	public void closeAllActivity() {
		closeAll(activities);
	}

	public synchronized void putActivity2(String key, Activity activity) {
		activities2.put(key, activity);
	}

	public synchronized Activity getActivity2(String key) {
		return activities2.get(key);
	}

	public void closeAllActivity2() {
		closeAll(activities2);
	}

	private void closeAll(Map<String, Activity> registry) {
		List<Activity> list;
		synchronized (this) {
			list = new ArrayList<Activity>(registry.values());
			registry.clear();
		}
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
