/*
 * Returns the ANDROID_ID secure setting as the device identifier, except when it equals one fixed
 * value. In that case the telephony device id is returned instead, which needs a telephony
 * service.
 */
package com.allenex.mainclient.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class UUIDUtil {
	public static String getDeviceUUID(Context context){
		String uuid  =  Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
		if ("9774d56d682e549c".equals(uuid)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			return tm.getDeviceId();
		}else {
			return uuid;
		}
	}
}
