/*
 * Checks a remote XML manifest for a newer app build and walks the user through download and
 * install. checkUpdate fetches and parses the manifest on a worker thread, compares its version
 * with the installed versionCode, and posts a message to mHandler. mHandler then shows an error, a
 * "latest" notice, or the update prompt. Accepting the prompt opens a progress dialog and starts
 * downloadApkThread, which writes the APK to external storage and reports progress. At the end the
 * user is offered an install, which first checks that the archive's package name and signatures
 * match the installed app. The worker threads and the handler share mHashMap, enforceUpdate, name,
 * mSavePath, progress and cancelUpdate.
 */
package com.allenex.mainclient.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.xml.ParseXmlService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.log.Logger;

public class UpdateManager4phone {

	private static final String TAG = "UpdateManager4phone";
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/**
	 * Message codes posted to mHandler. checkUpdate also posts -1 for "newer version found", which
	 * reaches the handler's default case.
	 */
	private static final int ERROR = -2;
	private static final int LATEST = 0;
	// 软件安装包下载路径
	private String mSavePath;
	// 记录进度条数量
	private int progress;
	// 是否取消更新
	private boolean cancelUpdate = false;
	/**
	 * When false, a check that ends in an error or finds no newer version gives no message, but
	 * the view is still re-enabled.
	 */
	private boolean showAlert = false;
	private Context mContext;
	// 更新进度条
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	/**
	 * The control passed to checkUpdate; every outcome of the check and of the prompt sets it
	 * enabled again.
	 */
	private View view;
	/**
	 * Read from the manifest: 0 lets the user decline, 1 exits the process when the user declines.
	 */
	private int enforceUpdate;
	private double serviceCode;
	private String name;
	private static final String APP_PACKAGE = "com.allenex.mainclient.phone";
	/**
	 * Static, so it keeps the last value read; if the package lookup fails, getVersionname returns
	 * that earlier value, or null.
	 */
	private static String versionName;
	/**
	 * Manifest fetched by checkUpdate; the parser turns it into mHashMap.
	 */
	private String path = "http://img.app.example/appupdate/appupdate/version_android_phone_mc.xml";
	/**
	 * Manifest entries used here: version, url, name, enforceUpdate and content.
	 */
	HashMap<String, String> mHashMap;

	public UpdateManager4phone(Context context) {
		this.mContext = context;
	}

	// 异步checkUpdate
	public void checkUpdate(boolean showAlert, View view) {
		// With no network the check ends here: a dialog is shown, the view is re-enabled and no
		// thread starts.
		if (!NetWorkUtil.isNetworkConnected(mContext)) {// 判断网络可用
			new AlertDialog.Builder(mContext).setTitle("提示").setMessage("请您连接网络")
					.setPositiveButton("确定", null).show();
			view.setEnabled(true);
			return;
		}
		// Stored before the thread starts, because mHandler reads them when the result message
		// arrives.
		this.showAlert = showAlert;
		this.view = view;
		new Thread() {
			public void run() {
				try {
					// 获取本地版本号
					double version_code = getVersionCode(mContext);
					// Fetches the manifest with a 5 s read timeout. A failure posts ERROR.
					ParseXmlService service = new ParseXmlService();
					try {
						URL url = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setReadTimeout(5000);
						conn.setRequestMethod("GET");
						InputStream inStream = conn.getInputStream();
						mHashMap = service.parseXml(inStream);
					} catch (Exception e) {
						mHandler.sendEmptyMessage(ERROR);
						Log.e(TAG, e.toString());
					}
					// After a failed fetch, mHashMap stays as it was. If it is still null, nothing
					// more is posted.
					if (null != mHashMap) {
						// 服务器的版本号
						serviceCode = Double.valueOf(mHashMap.get("version"));
						String url = mHashMap.get("url");
						name = mHashMap.get("name");
						enforceUpdate = Integer.valueOf(mHashMap
								.get("enforceUpdate"));

						/**
						 * enforceUpdate：0表示可以跳过更新 1表示不可跳过更新
						 */
						// 版本判断，有新版本时显示更新提示对话框
						if (serviceCode > version_code && url.startsWith("http")) {
							mHandler.sendEmptyMessage(-1);

						} else {
							mHandler.sendEmptyMessage(LATEST);
						}
					}
				} catch (Exception e) {
					Logger.exception(e);
				}
			}
		}.start();
	}

	/**
	 * 获取软件版本号
	 * 
	 * @param context
	 * @return
	 */
	private double getVersionCode(Context context) {
		// Returns 0 when the package is not found, so any positive manifest version then counts as
		// newer.
		double version_code = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					APP_PACKAGE, 0);
			version_code = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version_code;
	}

	/**
	 * 获取版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionname(Context context) {
		try {
			// 获取软件版本名称，对应AndroidManifest.xml下android:versionName
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					APP_PACKAGE, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Created without a Looper argument, it runs on the thread that built this object, so the
	 * object must be built on a Looper thread, normally the UI thread. DOWNLOAD moves the bar to
	 * the progress value that the download thread wrote.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// A failed manifest fetch: the view is always re-enabled, and the alert appears only
			// for checks the user asked for.
			case ERROR:
				view.setEnabled(true);
				if (showAlert) {
					new AlertDialog.Builder(mContext).setTitle("提示")
							.setMessage("网络异常，请稍后重试").setPositiveButton("确定", null)
							.show();
				}
				break;
			// 无需更新
			case LATEST:
				// A toast appears only when showAlert is set, so a background check stays silent.
				if (showAlert) {
					Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_LONG).show();
				}
				view.setEnabled(true);
				break;
			// 正在下载
			case DOWNLOAD:
				// 设置进度条位置
				mProgress.setProgress(progress);
				break;
			// The dialog cannot be cancelled, so the user can leave it only through the install
			// button.
			case DOWNLOAD_FINISH:
				new AlertDialog.Builder(mContext)
						.setMessage("更新完成后，请点击示例学堂图标进入应用")
						.setTitle("提示")
						.setCancelable(false)
						.setNegativeButton("确定安装",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										installApk();
									}
								}).create().show();
				break;
			// Any other code, in practice the -1 posted by checkUpdate when a newer version is
			// found.
			default:
				showNoticeDialog();
				break;
			}
		};
	};

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// A missing "content" entry is shown as empty text instead of "null".
		builder.setTitle("提示");
		String contetn = mHashMap.get("content");
		if (contetn == null) {
			contetn = "";
		}
		// Accepting closes the prompt, starts the download dialog and sets the "firstUse" flag to
		// true in the "FirstUse" preferences.
		builder.setPositiveButton("确定", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
				view.setEnabled(true);
				SharedPreferences sharedPreferences = mContext
						.getSharedPreferences("FirstUse", Context.MODE_PRIVATE);
				sharedPreferences.edit().putBoolean("firstUse", true).commit();
			}
		});
		// AlertDialog.Builder keeps only the last negative button set, so the enforceUpdate
		// branches below replace this one. For values other than 0 or 1, this button stays and no
		// message is set.
		builder.setNegativeButton("取消", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				view.setEnabled(true);
			}
		});
		builder.setCancelable(false);
		// Skippable update: declining only closes the prompt.
		if (enforceUpdate == 0) {
			builder.setMessage("发现新版本" + name + ",是否更新?\n更新内容:\n"
					+ contetn);
			builder.setNegativeButton("取消", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					view.setEnabled(true);
				}
			});
		} else if (enforceUpdate == 1) {
			builder.setMessage("发现新版本" + name + ",是否更新?\n更新内容:\n"
					+ contetn);
			builder.setNegativeButton("取消", new OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
					view.setEnabled(true);
				}
			});
		}
		// 显示提示对话框
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// mProgress is assigned before downloadApk starts the thread, so the first DOWNLOAD
		// message finds the bar.
		builder.setTitle("正在更新,请稍后...");
		builder.setCancelable(false);
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		if (enforceUpdate == 0) {
			// Cancelling sets cancelUpdate, which the download loop checks after each chunk, so at
			// most one more 1 KB chunk is written. For a forced update, cancelling also exits the
			// process.
			builder.setNegativeButton("取消更新", new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// 设置取消状态
					dialog.dismiss();
					cancelUpdate = true;
				}
			});
		} else {
			builder.setNegativeButton("取消更新", new OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// 设置取消状态
					dialog.dismiss();
					cancelUpdate = true;
					System.exit(0);
				}
			});
		}
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 下载文件
		downloadApk();
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * 下载文件线程
	 */
	private class downloadApkThread extends Thread {
		/**
		 * Downloads only when external storage is mounted; otherwise nothing is written. On every
		 * path this method reaches, the progress dialog is dismissed at the end.
		 */
		public void run() {
			try {
				// 判断SD卡是否存在
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// 获得存储卡的路径
					String sdpath = Environment.getExternalStorageDirectory()
							+ "/";
					mSavePath = sdpath + "download";
					URL url = new URL(mHashMap.get("url"));
					// 创建连接
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					InputStream is = conn.getInputStream();

					File file = new File(mSavePath);
					// 判断文件目录是否存在
					if (!file.exists()) {
						// mkdir creates only the last directory level of the path.
						file.mkdir();
					}
					// Only the last path segment of "name" is used, so "a/b/app.apk" becomes
					// "app.apk" inside the save directory. installApk derives the same name, so
					// both refer to the same file.
					File apkFile = new File(mSavePath, new File(mHashMap.get("name")).getName());
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// 缓存
					byte buf[] = new byte[1024];
					// 写入到文件中
					do {
						// Progress is the share of the declared content length read so far;
						// 500,000 of 2,000,000 bytes gives 25.
						int numread = is.read(buf);
						count += numread;
						// 计算进度条位置
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						mHandler.sendEmptyMessage(DOWNLOAD);
						// A read of 0 or -1 bytes counts as done and posts DOWNLOAD_FINISH.
						// Leaving through cancelUpdate posts no finish message.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						// 写入文件
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载.
					fos.close();
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 取消下载对话框显示
			mDownloadDialog.dismiss();
		}
	};

	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Returns without doing anything if the file is absent or fails the package and signature
		// check.
		File apkfile = new File(mSavePath, new File(mHashMap.get("name")).getName());
		if (!apkfile.exists()) {
			return;
		}
		if (!hasInstalledAppSignature(apkfile)) {
			Log.e(TAG, "apk signature does not match installed package");
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		// Request code 1 marks a forced update and 2 an optional one, so the Activity's result
		// handler can tell them apart. mContext must be an Activity for this cast.
		if (enforceUpdate == 1) {
			((Activity) mContext).startActivityForResult(i, 1);
		} else {
			((Activity) mContext).startActivityForResult(i, 2);
		}
	}

	/**
	 * 校验安装包与当前应用的包名和签名一致
	 */
	private boolean hasInstalledAppSignature(File apkFile) {
		// True only when the archive parses, has at least one signature, declares APP_PACKAGE as
		// its package name, and its signature set equals the installed app's as a set, with order
		// and duplicates ignored. Any exception gives false.
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(APP_PACKAGE,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !APP_PACKAGE.equals(archive.packageName)) {
				return false;
			}
			return new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}
}
