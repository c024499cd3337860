// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.DataLayer (Play services, not on Maven Central):
// keeps the pushed values so they can be read back.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {

	private final Map<String, Object> model = new HashMap<String, Object>();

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
		push(mapOf(key, value));
	}

	public synchronized void push(Map<String, Object> update) {
		model.putAll(update);
	}

	public synchronized Object get(String key) {
		return model.get(key);
	}
}
