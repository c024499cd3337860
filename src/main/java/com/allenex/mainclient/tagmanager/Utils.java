package com.allenex.mainclient.tagmanager;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

/**
 * Pushes screen open and close events to the Tag Manager data layer.
 */
public class Utils {

	public static void pushOpenScreenEvent(Context context, String screenName) {
		TagManager.getInstance(context).getDataLayer()
				.push(DataLayer.mapOf("event", "openScreen", "screenName", screenName));
	}

	public static void pushCloseScreenEvent(Context context, String screenName) {
		TagManager.getInstance(context).getDataLayer()
				.push(DataLayer.mapOf("event", "closeScreen", "screenName", screenName));
	}
}
