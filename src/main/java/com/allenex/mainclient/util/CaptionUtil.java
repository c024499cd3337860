/*
 * Builds an LRCModel of timed caption lines from text fetched over HTTP or read from a UTF-8 file.
 * Both sources end in getLrcModel, which splits the text on CRLF, reads the begin time, end time
 * and text from each line, and converts the two times to milliseconds with getRealTime. Errors are
 * printed and give a null model.
 */
package com.allenex.mainclient.util;

import com.allenex.mainclient.domain.LRCModel;
import com.allenex.mainclient.domain.LRCSequence;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 字幕相关工具类
 * 
 *
 */
public class CaptionUtil {

	 private static String tag = "CaptionUtil";

	/**获取字幕数据列表
	 * @param LrcWholeDate
	 * @return
	 */
	public static LRCModel getLrcModel(String LrcWholeDate) {
		// Null or empty text gives null, not an empty model.
		if (LrcWholeDate == null || LrcWholeDate.equals(""))
			return null;
		LRCModel lrcModel = new LRCModel();
		List<LRCSequence> LRCSequenceList = new ArrayList<LRCSequence>();
		// Lines separated only by LF are not split here, which is why getLrcModelOffline rebuilds
		// its text with CRLF.
		String[] lrcModels = LrcWholeDate.split("\r\n");

		for (String line : lrcModels) {

			LRCSequence lrcsequence = new LRCSequence();
			// Fields are begin, end and text, split on the first two single spaces, so the text
			// keeps its own spaces. Lines with fewer than three tokens are skipped.
			String[] sequences = line.split(" ", 3);
			if (sequences == null || sequences.length < 3) {
				continue;
			}

			lrcsequence.setBeginTime(sequences[0]);
			lrcsequence.setEndTime(sequences[1]);
			lrcsequence.setText(sequences[2]);
			// The raw time strings are kept next to their millisecond values.
			lrcsequence.setRealbeginTime(getRealTime(sequences[0]));
			lrcsequence.setRealendTime(getRealTime(sequences[1]));

			LRCSequenceList.add(lrcsequence);
		}
		lrcModel.setLRCSequence(LRCSequenceList);

		return lrcModel;
	}

	/**
	 * 将 时:分:秒:毫秒 格式的时间换算为毫秒
	 */
	private static float getRealTime(String sequence) {
		if (sequence==null || sequence.equals(""))
			return 0;
		
		float real = 0;
		
		// Fields count from the left as hours, minutes, seconds and milliseconds, so
		// "00:01:02:500" gives 60000 + 2000 + 500 = 62500. A shorter "01:02" is read as hours and
		// minutes, giving 3720000. Fields that fail isNumeric, and any field past the fourth, add
		// nothing.
		String[] time = sequence.split(":");
		for (int i = time.length -1; i >= 0; i--) {
			if(!isNumeric(time[i]))continue;
			float t = Float.valueOf(time[i]);
			switch (i) {
			case 3:
				real = real + t;
				break;
			case 2:
				real = real + t * 1000.0F;
				break;
			case 1:
				real = real + 60.0F * t * 1000.0F;
				break;
			case 0:
				real = real + 3600.0F * t * 1000.0F;
				break;
			}
		}
		return real;
	}
	
	public static LRCModel getLrcModelOnline(String url){
		LRCModel lrcModel = null ;
		HttpGet httpGet = new HttpGet(url); 
		DefaultHttpClient httpClient = new DefaultHttpClient(); 
		HttpResponse httpResponse; 
		try { 
			httpResponse = httpClient.execute(httpGet); 
			// Only a 404 returns null early. Any other status has its body parsed as captions.
			if(404==(httpResponse.getStatusLine().getStatusCode())){ 
				return null;
			}else{ 
				HttpEntity entity = httpResponse.getEntity();
				entity.getContentEncoding();
				String result = EntityUtils.toString(entity, "utf-8"); 
				lrcModel = getLrcModel(result);
			}
		} catch (ClientProtocolException e){ 
			e.printStackTrace(); 
		} catch (IOException e) { 
			e.printStackTrace();
		} finally {
			// Shuts down the client's connections on every path, including the early return and
			// the error paths.
			httpClient.getConnectionManager().shutdown();
		}
		return lrcModel;
	
	}
	
	
	public static LRCModel getLrcModelOffline(String filePath){
		LRCModel lrcModel = null;
		
		File file = new File(filePath);
		BufferedReader reader = null;
		
		try {
			if(!file.exists()){
				// A missing file is reported through the generic catch below and yields null.
				throw new Exception("字幕未找到");
			}
			
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine())!=null) {
				// readLine strips any line ending, so CRLF is added back to match the split in
				// getLrcModel.
				sb.append(line).append("\r\n");
			}
			
			lrcModel = getLrcModel(sb.toString());
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return lrcModel;
	}
	
	/**
	 * 判断是否为数字
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str){
	  // The pattern accepts digits only, and it also matches the empty string. Decimal points or
	  // signs make it return false.
	  Pattern pattern = Pattern.compile("[0-9]*"); 
	  return pattern.matcher(str).matches();   
	}
}
