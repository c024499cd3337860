// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.Container (Play services, not on Maven Central).
package com.google.android.gms.tagmanager;

import java.util.Map;

public class Container {

	public interface FunctionCallMacroCallback {
		Object getValue(String name, Map<String, Object> parameters);
	}

	public interface FunctionCallTagCallback {
		void execute(String tagName, Map<String, Object> parameters);
	}

	public void registerFunctionCallMacroCallback(String customMacroName, FunctionCallMacroCallback callback) {
	}

	public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback callback) {
	}
}
