/*
 * Provides one process-wide holder, reached through getInstance, for shared client state: the
 * logged-in user, uuid, current subject, exams, login type and several UI flags. It also keeps
 * references to the current Activity, Fragment, Handler, download runnable and list adapters so
 * that other components can reach them. Three caches live here: FAQ answer lists keyed by string,
 * exercise JSON keyed by integer, and reply lists keyed by string. The first and last of these,
 * together with MYCOURCE_REQUEST, are static fields rather than instance state.
 */
package com.allenex.mainclient.domain;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.allenex.mainclient.download.DownloadRunable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * @Description 全局模型管理单例
 * @File GlobalModel.java
 * @Package com.allenex.mainclient.domain
 */
public class GlobalModel {

	/**
	 * Private, so getInstance is the only way to obtain the model.
	 */
	private GlobalModel() {

	}
	
	private DownloadRunable downloadRunable;

	private static GlobalModel mGlobalModel;
	
	public static final int loginOnline=1;
	
	/**
	 * mLoginType starts at 0, which equals this value until setmLoginType is called.
	 */
	public static final int loginOffline=0;
	
	/**
	 * Static and mutable, starting at 0; getMycourceRequestType and setMycourceRequestType read
	 * and write it, and the setter accepts any int.
	 */
	public static int MYCOURCE_REQUEST=0;
	
	public static final int OK_MYCOURCE_REQUEST=3;
	
	public static final int ERROR_MYCOURCE_REQUEST=2;
	
	//常见问题
	private List<CourseWare4Free> ware4Frees;
	
	//缓存所以的常见问题的答案
	private static Map<String, List<CourseWare4Free>> map=new HashMap<String, List<CourseWare4Free>>();
	//缓存所有的试卷的
	private Map<Integer, JSONObject> exerciseMap=new HashMap<Integer, JSONObject>();
	//缓存所有的评论
	private static Map<String, List<Reply>> replyMap=new HashMap<String, List<Reply>>();
	
	//是否有新的通知
	private boolean isNotify;
	//comefrom
	private boolean isFromLocalOrFree;
	//首页是否刷新
	private boolean refresh;
	
	//用户登录状态
	private int mLoginType;
	
	/**
	 * The backing field is declared just below and stays null until this setter runs.
	 */
	public String getDownloadPaperPath() {
		return downloadPaperPath;
	}

	public void setDownloadPaperPath(String downloadPaperPath) {
		this.downloadPaperPath = downloadPaperPath;
	}
	
	//下载试卷的存储路径
	private String downloadPaperPath;
	
	private Activity mActivity;
	
	private Handler handler;

	private User user;
	
	private String uuid;
	
	private Subject subject;
	
	private List<Exam> exams;
	
	/**
	 * Kept apart from mActivity, with its own setter; setting one does not update the other.
	 */
	private Activity currentActivity;
	
	private BaseAdapter mLocalCourceDownloadAdapter;
	
	private Fragment mFragment;
	
	private BaseExpandableListAdapter mLocalDownloadCourseSectionAdapter;
	

	/**
	 * Creates the instance on the first call and returns that same object afterwards. Until the
	 * setters run, every field is null, false or 0; for example, getUser() returns null before
	 * login.
	 */
	public static GlobalModel getInstance() {
		if (mGlobalModel == null) {
			mGlobalModel = new GlobalModel();
		}
		return mGlobalModel;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<Exam> getExams() {
		return exams;
	}

	public void setExams(List<Exam> exams) {
		this.exams = exams;
	}

	public DownloadRunable getDownloadRunable() {
		return downloadRunable;
	}

	public void setDownloadRunable(DownloadRunable downloadRunable) {
		this.downloadRunable = downloadRunable;
	}

	public BaseAdapter getmLocalCourceDownloadAdapter() {
		return mLocalCourceDownloadAdapter;
	}

	public void setmLocalCourceDownloadAdapter(BaseAdapter mLocalCourceDownloadAdapter) {
		this.mLocalCourceDownloadAdapter = mLocalCourceDownloadAdapter;
	}

	public Fragment getmFragment() {
		return mFragment;
	}

	public void setmFragment(Fragment mFragment) {
		this.mFragment = mFragment;
	}

	public BaseExpandableListAdapter getmLocalDownloadCourseSectionAdapter() {
		return mLocalDownloadCourseSectionAdapter;
	}

	public void setmLocalDownloadCourseSectionAdapter(
			BaseExpandableListAdapter mLocalDownloadCourseSectionAdapter) {
		this.mLocalDownloadCourseSectionAdapter = mLocalDownloadCourseSectionAdapter;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public boolean isNotify() {
		return isNotify;
	}

	public void setNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}

	public boolean isFromLocalOrFree() {
		return isFromLocalOrFree;
	}

	public void setFromLocalOrFree(boolean isFromLocalOrFree) {
		this.isFromLocalOrFree = isFromLocalOrFree;
	}

	public int getmLoginType() {
		return mLoginType;
	}

	public void setmLoginType(int mLoginType) {
		this.mLoginType = mLoginType;
	}

	public Activity getmActivity() {
		return mActivity;
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	
	public static int getMycourceRequestType() {
		return MYCOURCE_REQUEST;
	}

	public static void setMycourceRequestType(int mycourceRequestType) {
		MYCOURCE_REQUEST = mycourceRequestType;
	}

	public List<CourseWare4Free> getWare4Frees() {
		return ware4Frees;
	}

	public void setWare4Frees(List<CourseWare4Free> ware4Frees) {
		this.ware4Frees = ware4Frees;
	}

	/**
	 * Returns the live static map, so callers that add entries change the shared cache, and setMap
	 * replaces it for all readers.
	 */
	public static Map<String, List<CourseWare4Free>> getMap() {
		return map;
	}

	public static void setMap(Map<String, List<CourseWare4Free>> map) {
		GlobalModel.map = map;
	}

	/**
	 * Unlike the other two caches, this map is an instance field, and setExerciseMap swaps in the
	 * caller's map as is.
	 */
	public Map<Integer, JSONObject> getExerciseMap() {
		return exerciseMap;
	}

	public void setExerciseMap(Map<Integer, JSONObject> exerciseMap) {
		this.exerciseMap = exerciseMap;
	}

	/**
	 * Like getMap, this returns the live static map rather than a snapshot.
	 */
	public static Map<String, List<Reply>> getReplyMap() {
		return replyMap;
	}

	public static void setReplyMap(Map<String, List<Reply>> replyMap) {
		GlobalModel.replyMap = replyMap;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public Subject getSubject() {
		return subject;
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	
}
