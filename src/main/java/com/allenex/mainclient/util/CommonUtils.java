package com.allenex.mainclient.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import org.apache.log.BaseConfigure;

/**
 * Toasts, the one shared progress dialog, the confirm dialog, activity starts, logging and
 * shared preferences.
 */
public class CommonUtils {

	private static ProgressDialog progressDialog;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context, String msg) {
		closeProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void closeProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				Log.w("CommonUtils", e.toString());
			}
			progressDialog = null;
		}
	}

	public static boolean isProgressShowing() {
		return progressDialog != null && progressDialog.isShowing();
	}

	public static void showDialog(Context context, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", okListener)
				.setNegativeButton("取消", cancelListener).show();
	}

	public static void starActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void starActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void starActivity(Context context, Class<?> cls, String str) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("str", str);
		context.startActivity(intent);
	}

	public static boolean logEnabled() {
		return BaseConfigure.isDebug();
	}

	public static void log(String tag, String msg) {
		if (logEnabled()) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void log_i(String tag, String msg) {
		if (logEnabled()) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static SharedPreferences getSharedPrefenceValue(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
