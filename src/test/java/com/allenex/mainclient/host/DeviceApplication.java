package com.allenex.mainclient.host;

import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;
import android.provider.Settings;

import com.allenex.mainclient.phone.MyApplication;

/**
 * The host's device, before the app starts: mounted external storage and a device id, as a phone
 * has them. Everything else is the app's own MyApplication.
 */
public class DeviceApplication extends MyApplication {
	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c1a7e90b34d11");
		super.onCreate();
	}
}
