package com.allenex.mainclient.domain;

/**
 * The logged-in user: id, login name, password digests and the session values the server gave
 * at login.
 */
public class User {

	private int uid;
	private String name;
	/**
	 * md5 of the password, as sent at login.
	 */
	private String pwd;
	/**
	 * md5 of salt + password, checked by UserDao.validUser.
	 */
	private String password;
	private String salt;
	private long t;
	private int checked;
	private String accessToken;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public long getT() {
		return t;
	}

	public void setT(long t) {
		this.t = t;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
