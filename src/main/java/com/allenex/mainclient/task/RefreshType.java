package com.allenex.mainclient.task;

/**
 * This marks which part of a list triggered a refresh. BaseHandlerAsyncTask starts with
 * NormalRefresh.
 */
public enum RefreshType {
	/** 头部刷新 */
	HeaderRefresh,

	/** 底部刷新 */
	FooterRefresh,
	
	/** 普通刷新  */
	NormalRefresh;

}
