/*
 * Stores and reads six "last refreshed" timestamps as "yyyy-MM-dd HH:mm" strings in one private
 * SharedPreferences file. Three setters store whatever string the caller passes, without checking
 * its format. The other three stamp the current time themselves. Every getter falls back to the
 * current time when its key has never been written, so a screen that never refreshed still shows
 * "now".
 */
package com.allenex.mainclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedPrefHelper {
    
    /**
     * Opened once in the constructor; each key below is a separate entry in the same file.
     */
    private SharedPreferences sharedPreferences;
    private static final String SP_FILE_NAME="allenex";
    /**
     * Each key holds a single formatted time string; setting a key again replaces the earlier
     * value.
     */
    private static final String ANSWER_REFRESH_TIME="answer_refresh_time";
    private static final String HOME_REFRESH_TIME="home_refresh_time";
    private static final String Course_REFRESH_TIME="course_refresh_time";
    private static final String MYANSWER_REFRESH_TIME="myanswer_refresh_time";
    private static final String SELECTION_REFRESH_TIME="selection_refresh_time";
    private static final String RELATIVE_REFRESH_TIME="relative_refresh_time";
    /**
     * The file is created on first access and reused on later constructions, so several helper
     * instances see the same values.
     */
    public SharedPrefHelper(Context context){
        sharedPreferences=context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }
    
    /**
     * commit writes to disk on the calling thread before returning.
     */
    public void setAnswerRefreshTime(String answerRefreshTime){
        sharedPreferences.edit().putString(ANSWER_REFRESH_TIME, answerRefreshTime).commit();
    }
    
    public String getAnswerRefreshTime(){
    	// A new SimpleDateFormat is built on each call because the class is not thread-safe; it
    	// uses the default locale and time zone.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sharedPreferences.getString(ANSWER_REFRESH_TIME, sdf.format(new Date()));
    }
    
    public void setHomeRefreshTime(String homeRefreshTime){
        sharedPreferences.edit().putString(HOME_REFRESH_TIME, homeRefreshTime).commit();
    }
    
    public String getHomeRefreshTime(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sharedPreferences.getString(HOME_REFRESH_TIME, sdf.format(new Date()));
    }
    
    public void setCourseRefreshTime(String courseRefreshTime){
        sharedPreferences.edit().putString(Course_REFRESH_TIME, courseRefreshTime).commit();
    }
    
    public String getCourseRefreshTime(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sharedPreferences.getString(Course_REFRESH_TIME, sdf.format(new Date()));
    }
    /**
     * Takes no argument: it formats the current time itself and stores that, unlike the setters
     * above.
     */
    public void setMyAnswerRefreshTime(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	String dateTime=sdf.format(new Date());
        sharedPreferences.edit().putString(MYANSWER_REFRESH_TIME, dateTime).commit();
    }
    
    public String getMyanswerRefreshTime(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sharedPreferences.getString(MYANSWER_REFRESH_TIME, sdf.format(new Date()));
    }
    public void setSelectionAnswerRefreshTime(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	String dateTime=sdf.format(new Date());
        sharedPreferences.edit().putString(SELECTION_REFRESH_TIME, dateTime).commit();
    }
    
    public String getSelectionanswerRefreshTime(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sharedPreferences.getString(SELECTION_REFRESH_TIME, sdf.format(new Date()));
    }
    public void setRelativeAnswerRefreshTime(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	String dateTime=sdf.format(new Date());
        sharedPreferences.edit().putString(RELATIVE_REFRESH_TIME, dateTime).commit();
    }
    
    public String getRelativeAnswerRefreshTime(){
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sharedPreferences.getString(RELATIVE_REFRESH_TIME, sdf.format(new Date()));
    }
}
