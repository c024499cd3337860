/*
 * Stores login accounts in the table user and answers two questions: which account to restore, and
 * whether a name and password match. insertUser either updates an existing row, resetting exit to
 * 0, or inserts a new row with exit 0. getLatestUser picks a row whose pwd is set and whose exit
 * is 0, and exit(userid) sets exit to 1 so that row no longer qualifies. validUser checks a
 * password against the stored salted MD5 hex digest from CryptoUtil.
 */
package com.allenex.mainclient.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allenex.mainclient.domain.User;
import com.allenex.mainclient.util.CryptoUtil;

public class UserDao extends BaseDao {
	private static final String EXIT_SQL = "update user set exit = 1 where userid = ?";
	private static final String INSERT_SQL = "insert into user(userid,username,password,salt,pwd,exit,t,checked,accesstoken) values(?,?,?,?,?,?,?,?,?)";
	private static final String VALIDUSER_SQL="select userid,password,salt from user where username = ?";
	private static final String SELECTBYID_SQL = "select count(1) from user where userid = ?";
	private static final String LATESTUSER_SQL = "select userid,username,pwd,t,checked,accesstoken from user where pwd is not null and exit = 0";
	private static final String UPDATE_SQL = "update user set username = ?, password = ?, salt = ?, pwd = ?, exit = 0, t = ?, checked = ?, accesstoken = ? where userid = ?";
	private static final String UPDATEPWD_SQL = "update user set pwd = null where userid != ?";
	
	public UserDao(Context context) {
		super(context);
	}
	
	/**
	 * 退出登录
	 * @param userid
	 */
	public void exit(int userid){
		SQLiteDatabase db=getWritableDB();
		db.execSQL(EXIT_SQL,new Object[]{userid});
	}
	

	/**
	 * 获取最近一次的登录用户
	 * @return
	 */
	public User getLatestUser(){
		User user=null;
		SQLiteDatabase db=getReadableDB();
		Cursor cursor=db.rawQuery(LATESTUSER_SQL, null);
		// The query has no ORDER BY, so when several rows qualify, the last one in SQLite's result
		// order is returned. No match gives null.
		if(cursor.moveToLast()){
			user=new User();
			user.setUid(cursor.getInt(0));
			user.setName(cursor.getString(1));
			user.setPwd(cursor.getString(2));
			user.setT(cursor.getLong(3));
			user.setChecked(cursor.getInt(4));
			user.setAccessToken(cursor.getString(5));
		}
		cursor.close();
		return user;
	}
	
	private boolean hasUser(int userId){
		SQLiteDatabase db=getReadableDB();
		Cursor cursor=db.rawQuery(SELECTBYID_SQL,new String[] { String.valueOf(userId)});
		int count=0;
		if(cursor.moveToLast()){
			count = cursor.getInt(0);
		}
		cursor.close();
		return count == 0 ? false : true;
	}
	
	public void insertUser(User user){
		SQLiteDatabase db=getWritableDB();
		if(hasUser(user.getUid())==true){
			// The update and the pwd reset share one transaction, so after a repeat login only
			// this user keeps a pwd and can be returned by getLatestUser. The insert branch does
			// not clear other users' pwd.
			db.beginTransaction();
			db.execSQL(UPDATE_SQL,new Object[]{user.getName(),user.getPassword(),user.getSalt(),user.getPwd(),user.getT(),user.getChecked(),user.getAccessToken(),user.getUid()});
			db.execSQL(UPDATEPWD_SQL,new Object[]{user.getUid()});
			db.setTransactionSuccessful();
			db.endTransaction();
		}else{
			db.execSQL(INSERT_SQL,new Object[]{user.getUid(),user.getName(),user.getPassword(),user.getSalt(),user.getPwd(),0,user.getT(),user.getChecked(),user.getAccessToken()});
		}
	}
	
	/**
	 * 
	 * @param name
	 * @param pwd
	 * @return userId 有效，0无效
	 */
	public int validUser(String name,String pwd){
		int userId=0;
		SQLiteDatabase db=getReadableDB();
		Cursor cursor=db.rawQuery(VALIDUSER_SQL, new String[]{name});
		String password=null,salt=null;
		if(cursor.moveToLast()){
			userId = cursor.getInt(0);
			password = cursor.getString(1);
			salt = cursor.getString(2);
		}
		cursor.close();
		// The digest covers the salt followed by pwd; for example, salt "ab" and pwd "12" hash the
		// text "ab12". If the digest differs from the stored password, the result resets to 0.
		// When several rows share the name, the last one is checked.
		String mac=CryptoUtil.md5HexDigest(salt+pwd, null);
		if(mac.equals(password)){
			
		}else{
			userId=0;
		}
		return userId;
	}
	
}
