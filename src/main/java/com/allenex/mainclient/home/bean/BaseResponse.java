/*
 * Serializable base for responses whose result code starts at -1000.
 */
package com.allenex.mainclient.home.bean;

import java.io.Serializable;

/**
 * Response基类
 * 
 */
public class BaseResponse implements Serializable {
	private static final long serialVersionUID = 6340624960813251217L;
	/**
	 * Stays -1000 until a parser or constructor writes a result.
	 */
	public int result = -1000;
}
