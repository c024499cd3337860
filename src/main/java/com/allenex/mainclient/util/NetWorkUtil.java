package com.allenex.mainclient.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active connection, and the mobile-data cost prompt.
 */
public class NetWorkUtil {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		return getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * True while the active connection is mobile data (2G/3G).
	 */
	public static boolean is3G(Context context) {
		return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * True on mobile data while the "_3gnotify" preference is on (the default).
	 */
	public static boolean is3GNotify(Context context) {
		return is3G(context)
				&& context.getSharedPreferences("3gnotify", Context.MODE_PRIVATE)
						.getBoolean("_3gnotify", true);
	}

	/**
	 * Type of the connected network: 1 is Wi-Fi, 0 mobile data, -1 none.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * The mobile-data warning: the positive button runs onConfirm, the negative one onCancel.
	 */
	public static void alertDialog(Context context, String message,
			DialogInterface.OnClickListener onCancel, DialogInterface.OnClickListener onConfirm) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", onConfirm)
				.setNegativeButton("取消", onCancel).show();
	}
}
