/*
 * Plays one courseware video with Vitamio's VideoView and MediaController, and records the viewing
 * progress as a study log. onCreate checks the Vitamio libraries and builds the views. loadData
 * then picks the courseware either from a section list by index or from a single "cw" extra, and
 * chooses a downloaded or a remote source. The controller receives the sections, the indexes and
 * the caption, lecture and video URLs. onPause saves the position and duration and writes a
 * StudyLog through StudyLogDao, and onRestart seeks back to that position; public methods let
 * other code change the current item and save progress.
 */
package com.allenex.mainclient.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.allenex.mainclient.dao.DownLoadDao;
import com.allenex.mainclient.dao.StudyLogDao;
import com.allenex.mainclient.domain.CourseWare;
import com.allenex.mainclient.domain.GlobalModel;
import com.allenex.mainclient.domain.Section;
import com.allenex.mainclient.entity.StudyLog;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.tagmanager.Utils;
import com.allenex.mainclient.util.ActivityTaskManager;
import com.allenex.mainclient.util.CollectionUtils;
import com.allenex.mainclient.util.CommonUtils;
import com.allenex.mainclient.util.FileUtil;
import com.allenex.mainclient.util.StringUtils;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.umeng.analytics.MobclickAgent;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PlayVideoActivity extends Activity { 
	
	public TextView tv_lrc;
	
    private VideoView mVideoView;
    
    private MediaController mMediaController;
    //测试数据
    private String testUrl = "http://videodl.example/2013jxjy/ydb/hzs/xqykjzzzl/13cedu_hzsxqyzl_001_1_yd/upload/media/hzs_jxjy_kjzz_01_580x435_180kbps.m3u8";
    private String testLectrue = "http://videodl.example/2013jxjy/ydb/hzs/xqykjzzzl/13cedu_hzsxqyzl_001_1_yd/lecture.htm";
	/** 课件数据 */
	private List<Section> sections;
	/**
	 * Index of the courseware inside the current section; together with currSectionIndex it
	 * selects sections.get(section).getCourseWare().get(cw).
	 */
	private int currcwIndex;
	private int currSectionIndex;
	private DownLoadDao mDownLoadDao;
	private StudyLogDao mStudyLogDao;
	private String cwUrl;
	private CourseWare mCurrCw;
	/**
	 * Static, so the saved position is shared by all instances of this activity; onPause writes it
	 * and onRestart seeks to it.
	 */
	private static long mCurrPos;
	private long mDuration;
	/**
	 * Mode taken from the "interModule" extra. Mode 0 stores the position as an online position
	 * and any other value as an offline one; mode 3 takes its URLs straight from intent extras.
	 */
	private int mInterModule;
	/**
	 * True between onPause and onResume; it stops onConfigurationChanged from restarting playback
	 * while the activity is paused.
	 */
	private boolean pause;
	private String tag = PlayVideoActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the libraries are not ready, this returns before any view or DAO is created.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        setContentView(R.layout.activity_play_video);
        mDownLoadDao = new DownLoadDao(this);
        mStudyLogDao = new StudyLogDao(this);
        initView();
        // loadData needs the controller that initView creates.
        loadData(getIntent());
        /** TODO:将当前Activity保存，放入当前Activity,返回时使用 */
        GlobalModel.getInstance().setCurrentActivity(this);
        GlobalModel.getInstance().setNotify(false);
        ActivityTaskManager.getInstance().putActivity("PlayVideoActivity",this);
    };
    @SuppressLint("NewApi") 
    private void initView(){
        tv_lrc=(TextView)findViewById(R.id.tv_lrc);
    	mVideoView = (VideoView) findViewById(R.id.surface_view);
        /** 实例化 它就是一个基于FrameLayout的视图容器，内部包含了VideoView和MediaPlayerControl */
    	mMediaController=new MediaController(this);
        // The view and the controller are linked both ways so that each can drive the other.
        mVideoView.setMediaController(mMediaController);
        mMediaController.setVideoView(mVideoView);
    }
    
    /**
     * 在界面加载完成时，初始化要播放的数据
     * @param intent
     */
    private void loadData(Intent intent){
	     sections = intent.getParcelableArrayListExtra("sections");
	     currcwIndex = intent.getIntExtra("cwIndex", 0);
	      currSectionIndex = intent.getIntExtra("sectionIndex", 0);
	     mInterModule = intent.getIntExtra("interModule", 0);
	     mMediaController.setCurrCwIndex(currcwIndex);
	     mMediaController.setCurrSectionIndex(currSectionIndex);
	     mMediaController.setSections(sections);
	     mMediaController.setInterModule(mInterModule);
	     CourseWare cw = null;
	     // Example: sectionIndex 1 and cwIndex 2 play sections.get(1).getCourseWare().get(2); both
	     // indexes default to 0.
	     if(!CollectionUtils.isEmpty(sections)){
	    	 cw = sections.get(currSectionIndex).getCourseWare()
			         .get(currcwIndex);
	    	 TagManager.getInstance(this).getDataLayer().push(DataLayer.mapOf("event", "videoPlay", "videoName", cw.getName()));
	    	 setVideoPath(cw);
	     }else{
	    	  // Without a section list, the item arrives as a single CourseWare under the "cw"
	    	  // extra.
	    	  cw = intent.getParcelableExtra("cw");
	    	  TagManager.getInstance(this).getDataLayer().push(DataLayer.mapOf("event", "videoPlay", "videoName", cw.getName()));
	    	 // Mode 3 uses the video, caption and lecture URLs from the extras and returns early,
	    	 // before mCurrCw is assigned.
	    	 if(mInterModule==3){
	    		 String cwUrl = intent.getStringExtra("cwUrl");
	    		 String captionUrl = intent.getStringExtra("captionUrl");
	    		 mVideoView.setVideoPath(cwUrl);
	    		 mMediaController.setCaptionUrl(captionUrl);
	    		 mMediaController.setVedioUrl(cwUrl);
	    		 // -1 is the default and means there is no position to jump to.
	    		 long jumpTime = intent.getLongExtra("jumpTime", -1);
	    		 if(jumpTime!=-1){
	    			 mVideoView.seekTo(jumpTime);
	    		 }
	    		 if(CommonUtils.logEnabled())CommonUtils.log(tag, cwUrl);
	    		 mMediaController.setLectrueUrl(intent.getStringExtra("lectureUrl"));
	    		 mMediaController.setCw(cw);
	    		 return;
	    	 }else{
	    		 mMediaController.setLectrueUrl(intent.getStringExtra("lectureUrl"));
	    		 setVideoPath(cw);
	    		 
	    	 }
	    	
	     }
	     mCurrCw=cw;
	     
	        // This jump applies to both the list path and the single-item path outside mode 3.
	        long jumpTime = intent.getLongExtra("jumpTime", -1);
			 if(jumpTime!=-1){
				 mVideoView.seekTo(jumpTime);
			 }
			 
		     mMediaController.setCw(mCurrCw);
    }

	public int getCurrcwIndex() {
		return currcwIndex;
	}

	public void setCurrcwIndex(int currcwIndex) {
		this.currcwIndex = currcwIndex;
	}

	public List<Section> getSections() {
		return sections;
	}

	public void setSections(List<Section> sections) {
		this.sections = sections;
	}
	
	/**
	 * 如果视频下载完毕，播放本地视频
	 * @param cw
	 */
	public void setVideoPath(CourseWare cw){
		   // A finished download is played through a localhost HTTP address whose folder is
		   // userId_examId_subjectId_courseId_sectionId_uid; for example, ids 1 to 6 give
		   // ".../1_2_3_4_5_6/video/video.m3u8". Captions are read from the download folder on
		   // disk instead.
		   if(mDownLoadDao.hasDownloadFinish(cw)){
			   StringBuilder sbUrl = new  StringBuilder("http://localhost:12344/");
			   sbUrl.append(cw.getUserId()+"_");
			   sbUrl.append(cw.getExamId()+"_");
			   sbUrl.append(cw.getSubjectId()+"_");
			   sbUrl.append(cw.getCourseId()+"_");
			   sbUrl.append(cw.getSectionId()+"_");
			   sbUrl.append(cw.getUid());
			   mMediaController.setCaptionUrl(FileUtil.getDownlaodpath(this, cw)+"/lecture/caption.lrc");
			   mVideoView.setVideoPath(sbUrl.toString()+"/video/video.m3u8");
			   mMediaController.setLectrueUrl(sbUrl.toString()+"/lecture/lecture.htm");
			   mMediaController.setVedioUrl(sbUrl.toString()+"/video/video.m3u8");
			   mMediaController.setCw(cw);
		   }else{
			   // The streaming branch does not call setCw; loadData passes the item to the
			   // controller after this call.
			   mVideoView.setVideoPath(cw.getVideoUrl());
			   mMediaController.setCaptionUrl(cw.getCaptionUrl());
			 if(CommonUtils.logEnabled())CommonUtils.log_i(tag, cw.getCaptionUrl());
			   mMediaController.setVedioUrl(cw.getVideoUrl());
			   mMediaController.setLectrueUrl(cw.getLectureUrl());
		   }
	}
	
	
	
    @Override
    protected void onDestroy() {
    	// Clears the GlobalModel reference to this activity that onCreate set.
    	if(tv_lrc!=null){
    		tv_lrc.setText("");
    	}
  
    	 GlobalModel.getInstance().setCurrentActivity(null);
        super.onDestroy();
    };
    @Override 
    protected void onPause() {
      // Playback is paused before the position is read, so the saved value matches where the video
      // stopped. The position and duration also feed the finish check in insertStudyLog and the
      // seek in onRestart.
      pause=true;
      mVideoView.pause();
      mCurrPos = mVideoView.getCurrentPosition();
      mDuration = mVideoView.getDuration();
      // Passes on the controller's isFinish flag; any value other than 1 lets insertStudyLog
      // decide from the position.
      insertStudyLog(mCurrCw,mMediaController.isFinish);
      super.onPause();
      MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onRestart() {
    	// onRestart runs when the activity comes back after onStop, and playback resumes at the
    	// position saved in onPause.
    	mVideoView.seekTo(mCurrPos);
    	mVideoView.start();
    	super.onRestart();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        pause=false;
    	MobclickAgent.onResume(this);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Playback restarts after a rotation only when neither the activity nor the controller is
    	// paused.
    	if(!pause){
    		if(!mMediaController.isPause()){
    			mVideoView.start();
    		}
    	}
    
    }

    
    /**
     * Builds a log keyed by the courseware's ids and does nothing when cw is null. Finish becomes
     * 1 when the caller passes 1 or when the position has reached the duration; for example,
     * position 600000 with duration 600000 is logged as finished even with finish 0.
     */
    private void insertStudyLog(CourseWare cw,int finish){
    	if(cw!=null){
    		StudyLog studyLog = new StudyLog();
    		studyLog.setUserId(cw.getUserId());
    		studyLog.setExamId(cw.getExamId());
    		studyLog.setSubjectId(cw.getSubjectId());
    		studyLog.setCourseId(cw.getCourseId());
    		studyLog.setSectionId(cw.getSectionId());
    		studyLog.setCoursewareId(cw.getUid());
    		if(finish==1){
    			studyLog.setFinish(1);
    		}else{
    			studyLog.setFinish(0);
    		}
    		
    		if(mInterModule==0){
    			studyLog.setCurPostion((int)mCurrPos);
    		}else{
    			studyLog.setCurPostionOffLine((int)mCurrPos);
    		}
    		studyLog.setIntermodule(mInterModule);
    		if(mCurrPos>=mDuration){
    			studyLog.setFinish(1);
    		}
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    		studyLog.setLogTime(sdf.format(new Date()));
    		// An existing record is updated only when the position is positive. A new record is
    		// written only when the position is positive and the courseware has a non-empty
    		// getUrl.
    		if(mStudyLogDao.exist(studyLog)){
    			if(mCurrPos>0)
    			   mStudyLogDao.update(studyLog,mInterModule,(int)mCurrPos);
    		}else{
    			if(mCurrPos>0&&!StringUtils.isEmpty(cw.getUrl()))
    			   mStudyLogDao.insert(studyLog);
    		}
    	}
    }
    

   /**
    * 在切换视频的时候记录播放的时间点信息，同时改变状态
    */
    public void insertStudyLogBySwitch(){
    	// Always marks the item finished. mDuration is not refreshed here, so it keeps the value
    	// from the last onPause or insertStudyLogBySwitch2.
    	mCurrPos = mVideoView.getCurrentPosition();
    	insertStudyLog(mCurrCw, 1);
    }
    

    /**
     * The state is passed through as the finish flag, and the duration is refreshed for the
     * position check.
     */
    public void insertStudyLogBySwitch2(int state){
    	mCurrPos = mVideoView.getCurrentPosition();
    	mDuration = mVideoView.getDuration();  
    	insertStudyLog(mCurrCw, state);
    }
    
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) 
    {
     	if(CommonUtils.logEnabled())
     		CommonUtils.log(tag, String.valueOf(keyCode));
    	return super.onKeyDown(keyCode, event); 
    }
       
	public void setCurrCw(CourseWare cw){
		mCurrCw = cw;
	}
	
	        @Override
	        protected void onStart() {
	            super.onStart();
	            // Screen-open event with the same tag as the close event in onStop.
	            Utils.pushOpenScreenEvent(this, "PHONE_VIDEO_PLAY_SCREEN");
	        }

	        @Override
	        protected void onStop() {
	            super.onStop();
	            Utils.pushCloseScreenEvent(this, "PHONE_VIDEO_PLAY_SCREEN");
	        }

}
