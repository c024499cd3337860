/*
 * Pairs a response string with a flag for whether it has new content. The flag is false unless it
 * is set.
 */
package com.allenex.mainclient.http;

/**
 * 
 * 包含一个boolean变量的请求结果
 * 
 */
public class HttpResult {
	private boolean hasNew = false;
	private String res;

	public HttpResult() {
	}

	public HttpResult(boolean hasNew, String res) {
		this.hasNew = hasNew;
		this.res = res;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public String getRes() {
		return res;
	}

	public void setRes(String res) {
		this.res = res;
	}
}
