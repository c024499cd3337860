/*
 * A started Android Service that downloads exam papers one at a time as a chain of steps. onStart
 * reads the pending comma-separated paper ids from ExamDownloadDao and requests the questions for
 * the first id. onComplete parses the reply, and MyThread fetches each file in the returned map.
 * operatorDao then stores the questions, marks the paper downloaded, removes the id from the
 * pending list, raises the count and, unless the "cancelDownload" preference is set, requests the
 * next id. The id field holds the paper in flight and is shared by every step of the chain.
 */
package com.allenex.mainclient.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.allenex.mainclient.dao.ExamDownloadDao;
import com.allenex.mainclient.dao.ExamPaperDao;
import com.allenex.mainclient.dao.QuestionDao;
import com.allenex.mainclient.domain.ExamDownload;
import com.allenex.mainclient.domain.ExaminationPaper;
import com.allenex.mainclient.domain.Question;
import com.allenex.mainclient.download.DownloadException;
import com.allenex.mainclient.network.CallBackListener;
import com.allenex.mainclient.network.NetWork;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log.Logger;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

public class ExamDownloadService extends Service implements CallBackListener{
	
	private ExamDownloadDao examDownloadDao;
	private ExamPaperDao examPaperDao;
	private RequestParams params;
	/**
	 * The uid of the paper being fetched; onComplete parses it and operatorDao removes it from the
	 * pending list.
	 */
	private String id;
	/**
	 * Taken from the start intent, with 0 as the default, and stamped onto each paper that is
	 * looked up.
	 */
	private int userId,subjectId;
	/**
	 * A single client shared by every file download this service makes.
	 */
	private DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
	private QuestionDao questionDao;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.examDownloadDao = new ExamDownloadDao(this);
		this.examPaperDao = new ExamPaperDao(this);
		this.questionDao = new QuestionDao(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A null intent starts nothing.
		if(intent != null){
			this.userId = intent.getIntExtra("userId", 0);
			this.subjectId = intent.getIntExtra("subjectId", 0);
			
			ExamDownload examDownload = examDownloadDao.query();
			String ids = examDownload.getIds();
			// The pending ids are stored as one comma-separated string; for example, "12,15"
			// splits to ["12","15"], and 12 is fetched first.
			String[] idArr = ids.split(",");
			getDownloadData(idArr);
		}
	}
	
	private void getDownloadData(String[] idArr) {
		// Only the first id is requested; the rest are reached later, after operatorDao rewrites
		// the list. A blank first id ends the chain without a request.
		if(idArr != null && idArr.length > 0){
			params = new RequestParams();
			id = idArr[0];
			if(!StringUtil.isBlank(id)){
				params.put("id", id);
				NetWork.getInstance().getQuestions(params, this);
			}
		}
	}

	@Override
	public void onComplete(Object obj, String method) {
		try {
			// A null reply shows a toast and ends the chain, because no next id is requested.
			if(obj == null){
				Toast.makeText(this, "服务器异常", Toast.LENGTH_SHORT).show();
				return;
			}else{
				JSONObject jo = new JSONObject((String) obj);
				int result = jo.getInt("result");
				// Any result other than 1 ends the chain without a message.
				if (result == 1) {
					
					ExaminationPaper examPaper = new ExaminationPaper();
					examPaper.setUid(Integer.parseInt(id));
					examPaper.setUserId(this.userId);
					examPaper.setSubjectId(this.subjectId);
					ExaminationPaper queryByID = examPaperDao.queryByID(examPaper);
					
					Map<String, String> map = new HashMap<String, String>();
					// The map starts empty and is passed only to this call before downloadFile
					// reads it, so the file list comes from here.
					List<Question> questions = ExamService.getExamPaperDetailJson(jo, queryByID, map);
					
					MyThread myThread = new MyThread(map, questions, queryByID);
					// File downloads run off the callback thread on a separate thread.
					myThread.start();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}

	public class MyThread extends Thread{
		private Map<String, String> map;
		private List<Question> questions;
		private ExaminationPaper queryByID;

		public MyThread(Map<String, String> map, List<Question> questions, ExaminationPaper queryByID){
			this.map = map;
			this.questions = questions;
			this.queryByID = queryByID;
		}
		@Override
		public void run() {
			super.run();
			try {
				// If any file fails, the DownloadException skips operatorDao, so the paper is not
				// marked downloaded, its id stays pending and the chain stops.
				downloadFile(map);
				
				//下载完后更新数据
				operatorDao(questions, queryByID);
				
			} catch (DownloadException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Runs on another new thread and keeps this order: insert the questions, mark the paper,
	 * update the pending list and count, check for cancel, then request the next id.
	 */
	private void operatorDao(final List<Question> questions, final ExaminationPaper queryByID) {
		new Thread(){

			@Override
			public void run() {
				questionDao.insert(questions);
				
				queryByID.setDownloaded(true);
				examPaperDao.update(queryByID);
				
				//更新EaxmDownload下载数量
				ExamDownload query = examDownloadDao.query();
				// The leading comma lets the first id match the same ",id," pattern as the others;
				// for example, ids "12,15" with id "12" become ",12,15", then ",15", then "15".
				query.setIds(("," + query.getIds()).replace("," + id + ",", ",").substring(1));
				int currentSize = query.getCurrentSize();
				query.setCurrentSize(currentSize + 1);
				examDownloadDao.update(query.getId(), query);
				
				SharedPreferences sp = getSharedPreferences("allenex", MODE_PRIVATE);
				boolean cancel = sp.getBoolean("cancelDownload", false);
				// The cancel flag is used once: it is reset to false so the next start is not
				// cancelled, and no further request is made.
				if(cancel){//判断取消下载按钮是否点击，如果点击了停止下载
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("cancelDownload", false);
					edit.commit();
					return;
				}
				// The list is read again so the next request uses the ids that were just updated,
				// and the chain continues through getQuestions and onComplete.
				ExamDownload query2 = examDownloadDao.query();
				String ids = query2.getIds();
				String[] idArr = ids.split(",");
				getDownloadData(idArr);
			}
			
		}.start();
	}
	
	@Override
	public void onError(Object obj) {
		
	}
	
	@Override
	public void onError(Object obj, String method) {
    	
	}
	
	public void downloadFile(Map<String, String> map) throws DownloadException{
		
		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		for (Map.Entry<String, String> entry : entrySet) {
			String url = entry.getKey();
			String dir = entry.getValue();
			// Each key is the URL of one file and each value its local directory.
			File p = new File(dir);
			if(!p.exists()){
				p.mkdirs();
			}
			
			Log.d("dourl","dir:"+dir+",url:"+url);
			
			//访问网络上的ts文件
			File videoFile = new File(p.getPath() + url.substring(url.lastIndexOf("/")));
			// Files that already exist are skipped, so running the chain again fetches only what
			// is missing.
			if(!videoFile.exists()){
				try {
					// Only the last path segment is URL-encoded as UTF-8; the prefix is sent as it
					// stands.
					HttpGet getUriString = new HttpGet(url.substring(0, url.lastIndexOf("/") + 1) + URLEncoder.encode(url.substring(url.lastIndexOf("/") + 1), "UTF-8"));
					HttpResponse response = defaultHttpClient.execute(getUriString);
					int statusCode = response.getStatusLine().getStatusCode();
					if(statusCode == 404){
						if(response.getEntity() != null){
							// The body is consumed before throwing so the shared client's
							// connection is released; because this throw sits inside the try, the
							// catch below replaces it with a code-2 DownloadException.
							response.getEntity().consumeContent();
						}
						throw new DownloadException("ts文件404,下载失败", 1);
					}
					byte[] byteArr = EntityUtils.toByteArray(response.getEntity());
					
					writeFile(byteArr, videoFile);
				} catch (Exception e) {
					// The partial file is deleted so that the exists() check does not skip it on a
					// later run.
					videoFile.delete();
					Logger.exception(e);
					throw  new DownloadException("ts下载失败", 2);
				}
			}
		}

	}
	
	/**
	 * Any failure to open, write or close the file becomes a DownloadException with code 3.
	 */
	private void writeFile(byte[] byteArr, File file) throws DownloadException{
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(byteArr, 0, byteArr.length);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw  new DownloadException("文件保存失败", 3);
		} catch (IOException e) {
			e.printStackTrace();
			throw  new DownloadException("文件保存失败", 3);
		} finally{
			// The stream is closed in finally, so it is released even after a write error.
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw new DownloadException("文件保存失败", 3);
				}
			}
		}
	}
	
	public static ExamDownloadService instance;
	
	/**
	 * Created with new on the first call, and the same object is returned on every later call.
	 */
	public static ExamDownloadService getInstance(){
		if(instance == null){
			instance = new ExamDownloadService();
		}
		return instance;
	}

}
