// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.DataLayer (Play services, not on Maven Central).
// Pushed values go to the analytics service, which isn't here, so a push keeps nothing.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

	DataLayer() {
	}

	public static Map<String, Object> mapOf(Object... objects) {
		if (objects.length % 2 != 0) {
			throw new IllegalArgumentException("expected an even number of arguments");
		}
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < objects.length; i += 2) {
			map.put((String) objects[i], objects[i + 1]);
		}
		return map;
	}

	public void push(String key, Object value) {
	}

	public void push(Map<String, Object> update) {
	}
}
