/*
 * Computes the total length of an HLS playlist by summing the durations on its #EXTINF lines. The
 * playlist is fetched over HTTP GET or read from a local file. Both methods parse the lines in the
 * same way and truncate the fractional total to a long.
 */
package com.allenex.mainclient.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 视频总时长工具类
 */
public class M3U8Utils {
	// 服务器端
	public static long getTotalDuration(String url) {
		String result = "";
		double totalDuratio = 0;
		DefaultHttpClient httpClient = null;
		HttpGet httpGet;
		HttpPost httpPost;
		HttpResponse httpResponse;
		List<NameValuePair> parameters;
		try {
			httpPost = new HttpPost(url);
			httpGet = new HttpGet(url);
			parameters = new ArrayList<NameValuePair>();
			httpPost.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
			httpClient = new DefaultHttpClient();
			try {
				// A network failure returns -1, distinct from the 0 that an empty or unreadable
				// playlist yields. The finally block still shuts the client down on this early
				// return.
				httpResponse = httpClient.execute(httpGet);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			int code = httpResponse.getStatusLine().getStatusCode();
			// Any status other than 200 leaves result empty, so the loop finds nothing and 0 is
			// returned.
			if (code == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}
			String[] split2 = result.split("\n");
			for (int i = 0; i < split2.length; i++) {
				String string = split2[i];
				// A line like "#EXTINF:9.5,title" yields the text between the first ':' and the
				// first ',' after it, here 9.5.
				if(string.startsWith("#EXTINF:")){
					int start = string.indexOf(":");
					int end = string.indexOf(",", start);
					String substring = string.substring(start+1,end);
					double parseDouble = Double.valueOf(substring);
					totalDuratio += parseDouble;
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) httpClient.getConnectionManager().shutdown();
		}
		// Truncates toward zero. For example, segments of 9.5 and 9.7 total 19.2, which returns
		// 19.
		return new Double(totalDuratio).longValue();
	}
	
	// 本地
	public static long getTotalDuration4LocalVideo(String filePath){
		String result = "";
		double totalDuratio = 0;
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			// A missing or unreadable file is only printed, leaving the text empty, so the method
			// returns 0.
			br = new BufferedReader(new FileReader(filePath));
			String ne = null;
			while ((ne = br.readLine()) != null) {
                // readLine strips terminators, so "\n" is re-added to let the later split recover
                // the lines.
                sb.append(ne + "\n");
            }
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
            try {
            	if(br != null) br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
		result = sb.toString();
		String[] split2 = result.split("\n");
		for (int i = 0; i < split2.length; i++) {
			String string = split2[i];
			if(string.startsWith("#EXTINF:")){
				int start = string.indexOf(":");
				// The duration is the text between the first ":" and the next ","; for example,
				// "#EXTINF:4.0," contributes 4.0.
				int end = string.indexOf(",", start);
				String substring = string.substring(start+1,end);
				double parseDouble = Double.valueOf(substring);
				totalDuratio += parseDouble;
			}
		}
		return new Double(totalDuratio).longValue();
	}
}
