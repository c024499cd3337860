/*
 * Downloads one courseware task: fetches the M3U8 playlist, turns its segment lines into URLs,
 * checks free storage against an estimate, saves the lecture HTML with its linked resources and
 * the caption file, then downloads every collected URL on a pool of 20 threads. download() runs
 * these steps in a fixed order on the shared currTask, and each step adds to or reads its file
 * list. Worker threads share currTask, the HTTP client and updateCurrTaskPerc. updateCurrTaskPerc
 * saves progress through DownLoadDao and notifies the UI either by a Handler message or by a
 * broadcast at completion.
 */
package com.allenex.mainclient.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.jni.FileJNILib;
import com.allenex.mainclient.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.apache.log.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 课件下载执行类
 */
public class CourseWareDLExecutor {
	/**
	 * Pool limits and timeouts read by getHttpClient; the constructor then replaces the connect
	 * timeout with 8 s and the socket timeout with WAIT_TIMEOUT, so CONNECT_TIMEOUT and
	 * READ_TIMEOUT no longer apply once construction ends.
	 */
	public static final int MAX_TOTAL_CONNECTIONS = 128;
	public static final int WAIT_TIMEOUT = 60000;
	public static final int MAX_ROUTE_CONNECTIONS = 64;
	public static final int CONNECT_TIMEOUT = 10 * 1000;
	public static final int READ_TIMEOUT = 10 * 1000;
	/**
	 * Action of the broadcast sent when a task reaches 100 percent, with extra finishState = 2.
	 */
	private static final String UPDATE_ACTION = "com.allenex.action.dlchange";
	/**
	 * Set by each download() call and read by all worker threads, so one executor serves one task
	 * at a time.
	 */
	private DownloadTask currTask;
	/**
	 * Set to true by download() before any DownloadCallable exists, so in this class .ts segments
	 * always pass through FileJNILib.videoCrypt.
	 */
	private boolean isCrypt;

	private Context mContext;
	private DownLoadDao mDownLoadDao;

	/**
	 * Field initializers, including defaultHttpClient below, run before this body, so the client
	 * already exists when its params are changed here.
	 */
	public CourseWareDLExecutor(Context context) {
		HttpParams httpParams = defaultHttpClient.getParams();
		/* 设置连接超时和 Socket 超时 */
		HttpConnectionParams.setConnectionTimeout(httpParams, 8 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
		// Retries a failed request up to 3 times, even when the request was already fully sent.
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
				3, true);
		defaultHttpClient.setHttpRequestRetryHandler(retryHandler);
		mContext = context;
		mDownLoadDao = new DownLoadDao(mContext);
	}

	/**
	 * Handles messages on the looper of the thread that builds this executor, so adapter refreshes
	 * run there and not on the download threads.
	 */
	private Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 刷新课件列表
			if (msg.what == 2) {
				// This class only sends what = 3, which refreshes both the course list and the
				// section list; what = 2 refreshes the course list alone.
				BaseAdapter courseWareAdapter = GlobalModel.getInstance()
						.getmLocalCourceDownloadAdapter();
				if (courseWareAdapter != null) {
					courseWareAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 3) {
				BaseAdapter courseWareAdapter = GlobalModel.getInstance()
						.getmLocalCourceDownloadAdapter();
				if (courseWareAdapter != null) {
					courseWareAdapter.notifyDataSetChanged();
				}
				BaseExpandableListAdapter adapter = GlobalModel.getInstance()
						.getmLocalDownloadCourseSectionAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			}
		}
	};

	/**
	 * Order matters: the playlist step clears and fills the file list, the storage check sizes
	 * only those segments, and the lecture step then appends page resources before downloadFile
	 * fetches the whole list.
	 */
	public void download(DownloadTask task) throws DownloadException {
		isCrypt = true;
		this.currTask = task;
		// 1、检查课件是否是最新版本
		checkCourseWareVersion();
		// 2、解析M3U8文件
		resolveM3U8File();
		checkStorage();
		// 3、解析lecture文件
		resolveLecture();
		// 4、解析字幕
		resolveCaption();
		// 5、开始下载
		downloadFile();
	}

	// 检查存储空间
	private void checkStorage() throws DownloadException {
		// resolveM3U8File clears the list before its pause check, so a paused task arrives here
		// with an empty list and fails with code 4.
		if (currTask.getFileList() == null || currTask.getFileList().isEmpty()) {
			throw new DownloadException("M3U8文件解析失败", 4);
		}
		String tsUrl = currTask.getFileList().get(0);
		HttpGet httpget = new HttpGet(tsUrl);
		try {
			HttpResponse response = defaultHttpClient.execute(httpget);
			// 获取状态码, 如果404则抛出异常
			if (response.getStatusLine().getStatusCode() == 404) {
				throw new DownloadException("ts文件404,下载失败", 1);
			}
			// If several Content-Length headers exist, the last one wins; with none, i stays 0 and
			// the space check always passes.
			Header[] header = response.getHeaders("Content-Length");
			double i = 0;
			for (Header head : header) {
				Logger.d("test", head.toString());
				i = Long.valueOf(head.getValue());
			}
			// 按第一个ts文件的大小估算所需空间(MB)
			i = i * 1.0 / (1024 * 1024) * currTask.getFileList().size();
			// Example: a first segment of 2,097,152 bytes is 2.0 MB, and with 50 URLs that is an
			// estimate of 100 MB; the free space is rounded down to whole MB before the
			// comparison.
			long availbleMB = FileUtil.getSizeByPath(FileUtil
					.getDownloadPath(mContext)) / (1024 * 1024);
			if (i > availbleMB) {
				throw new DownloadException("机器空间不足", 4);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new DownloadException("ts下载失败", 2);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException("ts下载失败", 2);
		} finally {
			// Aborting releases the pooled connection without reading the segment body, which was
			// only needed for its headers.
			httpget.abort();
		}
	}

	// 1、检查课件是否是最新版本
	private void checkCourseWareVersion() {
		// 预留
	}

	// 5、开始下载文件
	private void downloadFile() throws DownloadException {
		// 在重新下载视频时，清空上次下载时完成的数据
		currTask.getFinishedFileList().clear();
		if (currTask.getFileList() == null || currTask.getFileList().isEmpty()) {
			throw new DownloadException("M3U8文件404,下载失败", 1);
		}
		// The 20 threads share defaultHttpClient; their priority 10 is Thread.MAX_PRIORITY.
		List<String> fileList = currTask.getFileList();
		// 采用默认提供的静态方法创建线程池
		ExecutorService pool = Executors.newFixedThreadPool(20,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r);
						thread.setPriority(10);
						return thread;
					}
				});
		// 创建多个有返回值的任务
		List<Future<Map<String, String>>> resultList = new ArrayList<Future<Map<String, String>>>();
		// A pause stops further submissions, but tasks already submitted still run and report
		// "pause" or their result.
		for (String url : fileList) {
			// 下载状态为1时(暂停)不再提交任务
			if (currTask.getDownloadState() == 1) {
				break;
			}
			// 执行任务并获取Future对象
			Callable<Map<String, String>> c = new DownloadCallable(url);
			Future<Map<String, String>> f = pool.submit(c);
			resultList.add(f);
		}
		// 关闭线程池
		pool.shutdown();
		// The finished list is rebuilt only in the loop below, in submission order, so progress
		// grows as futures are collected and not as threads finish.
		currTask.getFinishedFileList().clear();
		// 获取所有并发任务的运行结果
		for (Future<Map<String, String>> f : resultList) {
			// 从Future对象上获取任务的返回值, 并输出到日志
			Map<String, String> subList = null;
			try {
				// Blocks until this URL's task ends; a task that threw ends in ExecutionException,
				// leaves subList null and aborts the whole download, while later tasks keep
				// running because shutdown() does not cancel them.
				subList = f.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
			if (subList == null)
				throw new DownloadException("文件下载失败, 调用线程结果错误", 2);
			// 根据这些结果更新当前任务
			Set<String> keySet = subList.keySet();
			for (String key : keySet) {
				Logger.d(key, " >>> " + subList.get(key));
				// Paused URLs are neither counted as finished nor treated as failures.
				if ("pause".equals(subList.get(key))) {
					continue;
				}
				// 当请求失败的时候停止执行
				if ("false".equals(subList.get(key))) {
					throw new DownloadException("文件下载失败", 2);
				}
				currTask.getFinishedFileList().add(key);
			}
			updateCurrTaskPerc(currTask);
		}
		Logger.d("下载任务执行完毕");
	}

	/**
	 * Synchronized because worker threads also call it while the collecting thread updates
	 * progress.
	 */
	private synchronized void updateCurrTaskPerc(DownloadTask currTask) {
		double percent = ((double) currTask.getFinishedFileList().size())
				/ ((double) currTask.getFileList().size()) * 100;
		Logger.d("[ 已下载的文件数 ]currTask.getFinishedFileList().size() = ",
				currTask.getFinishedFileList().size());
		Logger.d("[ 下载文件的数量 ]currTask.getFileList().size() = ",
				currTask.getFileList().size());
		// The double is compared with the stored int, so a fraction keeps differing: 1 of 3 files
		// gives 33.33, which is stored as 33, and the next call with the same count saves again.
		if (percent != currTask.getPercent()) {
			currTask.setPercent((int) percent);
			Logger.d("test", "percent = " + currTask.getPercent());
			mDownLoadDao.updatePerc(currTask);
			// 更新下载中列表的课件进度
			if (currTask.getPercent() >= 100) {
				// State 5 marks the task complete; listeners of UPDATE_ACTION are told by
				// broadcast instead of the Handler.
				currTask.setDownloadState(5);
				Intent intent = new Intent();
				intent.setAction(UPDATE_ACTION);
				intent.putExtra("finishState", 2);
				mContext.sendBroadcast(intent);
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

	// 3、解析lecture文件
	private void resolveLecture() throws DownloadException {
		String url = currTask.getCwUrl();
		// The lecture is fetched from the "downloaddl" path rather than "videodl", as the playlist
		// is.
		url = url.replace("videodl", "downloaddl");
		HttpGet lecGet = new HttpGet(url);
		FileWriter bw = null;
		try {
			// Returning while paused skips the lecture entirely; the download still proceeds to
			// the later steps.
			if (currTask.getDownloadState() == 1) {
				return;
			}
			HttpResponse response = defaultHttpClient.execute(lecGet);
			// 获取状态码, 如果404则抛出异常
			int code = response.getStatusLine().getStatusCode();
			if (code == 404) {
				throw new DownloadException("讲义文件404,下载失败", 1);
			}
			byte[] result = EntityUtils.toByteArray(response.getEntity());
			String htmlContent = new String(result, "UTF-8");
			// 获得根目录
			String rootUrl = url.substring(0, url.lastIndexOf("/") + 1);
			// 需要下载的文件资源容器
			List<String> downloadFilemList = new ArrayList<String>();
			// Collects the absolute URLs of linked CSS, scripts and images and rewrites the page
			// to use bare file names, so the saved page finds its resources in its own folder.
			htmlContent = parseHtmlDownloadFile(htmlContent, rootUrl,
					downloadFilemList);
			// Appending here makes downloadFile fetch the page resources along with the video
			// segments and count them toward progress.
			currTask.getFileList().addAll(downloadFilemList);
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			File dirFile = new File(getPath(url));
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File videoFile = new File(dirFile.getPath() + "/" + fileName);
			bw = new FileWriter(videoFile);
			bw.write(htmlContent);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new DownloadException("讲义下载失败", 2);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException("讲义网络错误", 2);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
					// An exception thrown here replaces any DownloadException already leaving the
					// try block.
					throw new DownloadException("文件关闭失败", 3);
				}
			}
		}
	}

	// 4、解析字幕
	private void resolveCaption() throws DownloadException {
		// The caption URL is used as given, without the "videodl" replacement.
		HttpGet globalHttpGet = new HttpGet(currTask.getCaptionUrl());
		FileWriter bw = null;
		try {
			if (currTask.getDownloadState() == 1) {
				return;
			}
			HttpResponse response = defaultHttpClient.execute(globalHttpGet);

			// A missing caption is not an error: the step ends quietly and the download continues.
			if (response.getStatusLine().getStatusCode() == 404) {
				globalHttpGet.abort();
				return;
			}
			byte[] result = EntityUtils.toByteArray(response.getEntity());
			String htmlContent = new String(result, "utf-8");
			String url = currTask.getCaptionUrl();
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			File dirFile = new File(getPath(url));
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File videoFile = new File(dirFile.getPath() + "/" + fileName);
			bw = new FileWriter(videoFile);
			bw.write(htmlContent);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the request, decoding or file writing is reported as code 2.
			throw new DownloadException("字幕下载失败", 2);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("文件关闭失败", 3);
				}
			}
		}
	}

	// 工具方法
	private void writeFile(byte[] fileInBytes, File videoFile)
			throws DownloadException {
		// Overwrites videoFile with the whole array; every failure to open, write or close becomes
		// code 3.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(videoFile);
			fos.write(fileInBytes, 0, fileInBytes.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new DownloadException("文件保存失败", 3);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DownloadException("文件保存失败", 3);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("文件保存失败", 3);
				}
			}
		}
	}

	// 2、解析M3U8文件
	private void resolveM3U8File() throws DownloadException {
		FileWriter bw = null;
		// Cleared first so that a repeated download does not keep segments from an earlier
		// playlist.
		currTask.getFileList().clear();
		String globalUrl = currTask.getVideoUrl();
		globalUrl = globalUrl.replace("videodl", "downloaddl");
		HttpGet globalHttpGet = new HttpGet(globalUrl);
		try {
			// 暂停状态下不再下载
			if (currTask.getDownloadState() == 1) {
				return;
			}
			HttpResponse response = defaultHttpClient.execute(globalHttpGet);
			// 获取状态码, 如果404或503则抛出异常
			int code = response.getStatusLine().getStatusCode();
			if (code == 404) {
				throw new DownloadException("M3U8文件404,下载失败", 1);
			}
			if (code == 503) {
				throw new DownloadException("M3U8文件503,下载失败", 2);
			}
			String result = EntityUtils.toString(response.getEntity());
			String fileName = globalUrl
					.substring(globalUrl.lastIndexOf("/") + 1);
			File dirFile = new File(getPath(globalUrl));
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// 返回的内容不是m3u8文件时下载失败
			if (result != null && !result.contains("#EXT")) {
				// A body without "#EXT" is taken as not being a playlist, for example an error
				// page served with status 200.
				throw new DownloadException("M3U8文件内容错误,下载失败", 2);
			} else {
				File videoFile = new File(dirFile.getPath() + "/" + fileName);
				bw = new FileWriter(videoFile);
				bw.write(result);
				String[] resultArray = result.split("\n");
				for (int i = 0; i < resultArray.length; i++) {
					if (!resultArray[i].startsWith("#EXT")) {
						int startIndex = globalUrl.lastIndexOf("/") + 1;
						String tsFileName = resultArray[i];
						if (tsFileName.contains(".ts")) {
							String globalPath = globalUrl.substring(0,
									startIndex);
							String alltsFileName = globalPath + tsFileName;
							currTask.getFileList().add(alltsFileName);
						}
					}
				}
			}
		} catch (DownloadException e) {
			// Rethrown as is so that the specific codes 1 and 2 above are not replaced by the
			// generic catch below.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DownloadException("M3U8下载失败", 2);
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("文件关闭失败", 3);
				}
			}
		}
	}

	/**
	 * Files are saved by extension: m3u8 and ts go to toPath + UId + "/video/", and everything
	 * else to "/lecture/"; a null or empty URL gives "".
	 */
	private String getPath(String url) {
		String path = "";
		if (url != null && !url.equals("")) {

			// Example: ".../c1/style.css" has type "css" and goes to the lecture folder;
			// ".../seg0.ts" goes to the video folder.
			int startIndex = url.lastIndexOf(".");
			String fileType = url.substring(startIndex + 1);
			if (fileType.equals("m3u8") || fileType.equals("ts")) {
				path = currTask.getToPath() + currTask.getUId() + "/" + "video"
						+ "/";
			} else {
				path = currTask.getToPath() + currTask.getUId() + "/"
						+ "lecture" + "/";
			}
		}
		return path;
	}

	/**
	 * Adds each resource once, keeping first-seen order, and returns the modified document as
	 * HTML.
	 */
	private String parseHtmlDownloadFile(String htmlContent, String rootUrl,
			List<String> downloadFilemList) {
		Document doc = Jsoup.parse(htmlContent);
		Elements csss = doc.select("link");
		Elements jss = doc.select("script");
		Elements imgs = doc.select("img");
		for (Element css : csss) {
			String href = css.attr("href");
			if (href.length() == 0) {
				continue;
			}
			String absHref = toAbsolutePath(rootUrl, href);
			if (!downloadFilemList.contains(absHref)) {
				downloadFilemList.add(toAbsolutePath(rootUrl, href));
			}
			// The attribute keeps only the part after the last "/", matching the name under which
			// DownloadCallable saves the file.
			css.attr("href", href.substring(href.lastIndexOf("/") + 1));
		}

		for (Element js : jss) {
			String src = js.attr("src");
			if (src.length() == 0) {
				continue;
			}
			String absSrc = toAbsolutePath(rootUrl, src);
			if (!downloadFilemList.contains(absSrc)) {
				downloadFilemList.add(absSrc);
			}
			js.attr("src", src.substring(src.lastIndexOf("/") + 1));
		}
		for (Element img : imgs) {
			String src = img.attr("src");
			String absSrc = toAbsolutePath(rootUrl, src);
			if (!downloadFilemList.contains(absSrc)) {
				downloadFilemList.add(absSrc);
			}
			img.attr("src", src.substring(src.lastIndexOf("/") + 1));
		}
		String newHtmlContent = doc.html();
		return newHtmlContent;
	}

	private String toAbsolutePath(String rootUrl, String relativePath) {
		String newPath;
		if (relativePath.startsWith("http://")
				|| relativePath.startsWith("https://")) {
			newPath = relativePath;
		} else {
			newPath = rootUrl + relativePath;
		}
		return newPath;
	}

	/**
	 * Runs while the field is still null, so each executor builds its own client once.
	 */
	private DefaultHttpClient defaultHttpClient = getHttpClient();

	/**
	 * 获取httpclient实例
	 */
	public synchronized DefaultHttpClient getHttpClient() {
		// Lazily builds the client once; the synchronization keeps concurrent callers from
		// building two.
		if (defaultHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			// 设置最大连接数
			ConnManagerParams.setMaxTotalConnections(params,
					MAX_TOTAL_CONNECTIONS);
			// 设置获取连接 的最大等待时间
			ConnManagerParams.setTimeout(params, WAIT_TIMEOUT);
			// 设置每个路由最大连接个数
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(
					MAX_ROUTE_CONNECTIONS);
			ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
			// 设置 http协议
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "ISO-8859-1");

			HttpProtocolParams.setUseExpectContinue(params, true);

			// 设置支持 http和 https方式的 ClientConnectionManager
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			// A thread-safe connection manager is needed because the 20 pool threads run requests
			// on the same client at once.
			ClientConnectionManager conManager = new ThreadSafeClientConnManager(
					params, schReg);
			// 创建 HttpClient实例
			defaultHttpClient = new DefaultHttpClient(conManager, params);

		}
		return defaultHttpClient;
	}

	// 单个callable对象
	class DownloadCallable implements Callable<Map<String, String>> {
		private String url;

		public DownloadCallable(String url) {
			super();
			this.url = url;
		}

		@Override
		public Map<String, String> call() throws Exception {
			// The start time is used only for the elapsed-time log in finally.
			long start = System.currentTimeMillis();
			Map<String, String> map = new HashMap<String, String>();

			String fileName = url.substring(url.lastIndexOf("/") + 1);
			File dirFile = new File(getPath(url));
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File videoFile = new File(dirFile.getPath() + "/" + fileName);
			// 已存在的非空文件视为已下载, 空文件删除
			if (videoFile.exists()) {
				// A non-empty local file counts as already downloaded with no request, which lets
				// a resumed task skip finished files; a zero-length file is deleted and fetched
				// again.
				if (videoFile.length() == 0) {
					videoFile.delete();
				} else {
					map.put(url, "true");
					return map;
				}
			}

			// 暂停状态下不再下载
			if (currTask.getDownloadState() == 1) {
				// Checked per file, so a pause takes effect even for tasks submitted before it.
				map.put(url, "pause");
				Logger.d("下载文件 : ", url, "暂停了");
				return map;
			}

			HttpGet httpGet = new HttpGet(url);

			try {
				HttpResponse response = defaultHttpClient.execute(httpGet);
				// 获取状态码
				int code = response.getStatusLine().getStatusCode();
				System.out.println("status------------" + code);
				if (code == 404) {
					map.put(url, "false");
					httpGet.abort();
					// This exception is caught by the catch below, so callers see code 2 and not
					// code 1; the map entry is never returned.
					throw new DownloadException("ts文件404,下载失败", 1);
				}
				Header remoteFileLengthHeader = response
						.getFirstHeader("Content-Length");
				if (remoteFileLengthHeader != null) {
					long remoteFileLength = Long
							.parseLong(remoteFileLengthHeader.getValue());
					long localFileLength = videoFile.length();
					if (remoteFileLength != localFileLength) {
						videoFile.delete();
					}
				}

				// The whole file is held in memory before it is transformed and written.
				byte[] result = EntityUtils.toByteArray(response.getEntity());
				if (isCrypt) {
					int startIndex = url.lastIndexOf(".");
					String fileType = url.substring(startIndex + 1);
					if (fileType.equals("ts")) {
						// 本地加密
						result = FileJNILib.videoCrypt(result);
					}
				}
				writeFile(result, videoFile);

				map.put(url, "true");
				// The finished list is not changed here, so this call only saves progress again
				// when the stored percent differs.
				updateCurrTaskPerc(currTask);

			} catch (Exception e) {
				e.printStackTrace();
				map.put(url, "false");
				httpGet.abort();
				// Aborting frees the connection for other threads; the exception makes this
				// future's get() throw in downloadFile.
				throw new DownloadException("ts下载失败", 2);
			} finally {
				long end = System.currentTimeMillis();
				long time = end - start;
				Logger.d("下载文件 : ", url, "花了【" + time + "毫秒】");
			}
			return map;
		}
	}
}
