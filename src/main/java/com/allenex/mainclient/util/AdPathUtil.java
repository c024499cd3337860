/*
 * Lazy singleton that gives phone and pad ad image URLs. Each URL carries, as a query value, the
 * time of the first getInstance call, and that value stays the same on every later call.
 */
package com.allenex.mainclient.util;

/**广告页路径
 * 
 *
 */
public class AdPathUtil {
	private static AdPathUtil adPathUtil = null;
	private static long time;
	
	private AdPathUtil(){
		
	}
	
	public static AdPathUtil getInstance(){
		if(adPathUtil==null){
			adPathUtil = new AdPathUtil();
			time = System.currentTimeMillis();
		}
		return adPathUtil;
	}
	
	public String getPhoneAdPathUrl(){
		return "http://assets.example/app/aphone/ad.png?time=" + time;
	}
	
	public String getPadAdPathUrl(){
		return "http://assets.example/app/apad/ad.png?time=" + time;
	}
}
