package com.allenex.mainclient.define;

/**
 * Interface fields are implicitly public static final constants.
 */
public interface CommonDefine {

	public int HTTPSERVER_PORT = 12344; // HTTP SERVER 端口
}
