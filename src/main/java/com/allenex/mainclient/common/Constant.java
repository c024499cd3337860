package com.allenex.mainclient.common;

/**
 * The broadcast action strings must match the filters their receivers register with.
 */
public class Constant {
	/******************************** TAB 切换刷新广播 **********************************************/
	/**
	 * 切换当前TAB时刷新广播
	 */
	public static final String TAB_REFRESH = "com.allenex.mainclient.refresh";
    /**
     * 切换当前ANSER当前列表时刷新广播
     */
    public static final String TAB_REFRESH_ANSER = "com.allenex.mainclient.refresh.answer";
	/**
	 * 刷新当前广播的描述页面名称
	 */
	public static final String REFRESH_SUBJECT = "refreshSubject";
	/**
	 * 立即刷新 intent 属性设置
	 */
	public static final String IS_REFRESH_NOW = "isRefreshNow";
	
	
	/**
	 * 继续下载最低磁盘保存空间
	 */
	public static final int MIN_SPACE = 200;
	
	/******************************** pad 产品编号 **********************************************/
	/**
	 * pad 产品编号是这个
	 */
	public static final String PAD_PRODUCT_CODE = "android-kaoqian_HD";
	
	
	
	/******************************** 问老师页面状态 **********************************************/
	/**
	 * 问老师页面状态 - 第一次问问题
	 */
	public static final int ASK = 1;
	/**
	 * 问老师页面状态 -- 重新问问题
	 */
	public static final int QUERYAGAIN = 2;
	/**
	 * 问老师页面状态 -- 再次编辑问题
	 */
	public static final int EDITQUERY = 3;
	
	/******************************** 问老师页面状态相应的回传结果 **********************************************/
	/**
	 * 问老师页面状态 - 取消提问
	 */
	public static final int RESULT_CANCEL_SUCCESS = 113;
	/**
	 * 问老师页面状态 - 再次编辑完成
	 */
	public static final int RESULT_EDITQUERY_SUCCESS = 115;
	/**
	 * 问老师页面状态 - 重新提问完成
	 */
	public static final int RESULT_ASKAGAIN_SUCCESS = 114;
	/**
	 * 问老师页面状态 - 第一次提问完成
	 */
	public static final int RESULT_ASK_SUCCESS = 116;
	/**
	 * 问老师页 - 进入问题详情回传
	 */
	public static final int RESULT_GOTOANSWER_SUCCESS = 117;
}
