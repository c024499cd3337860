/*
 * Copies the "traceroute" asset into a fixed path under the app's data directory, marks it
 * executable with chmod 755, and can test whether that path runs. Callers use
 * isTracerouteInstalled first and installExecutable when it returns false. getTraceroutePath gives
 * the path to run afterwards. The output stream is kept in a static field, so all calls share it.
 */
package com.allenex.mainclient.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log.Logger;

public class TracerouteInstaller {

	private static String LOG_TAG = "TRCRT";
	
	private static FileOutputStream fout;
	private static final String traceroutePath = "/data/data/com.allenex.mainclient.phone/traceroute";
	
    public static String getTraceroutePath() {
    	return traceroutePath;
	}
    
    /**
     * Tries to run the binary and waits for it to exit. Any exception, such as the file missing or
     * not being executable, gives false. The exit code is not checked, so a run that exits with an
     * error still counts as installed.
     */
    public static boolean isTracerouteInstalled(){
    	boolean is_traceroute_installed = true;
		try {
			Process proc = Runtime.getRuntime().exec(traceroutePath);
			proc.waitFor();
			proc.destroy();
		} catch (Exception e) {
			Logger.d(LOG_TAG, "is_traceroute_installed: "+e.getMessage());
			is_traceroute_installed = false;
		}
		return is_traceroute_installed;
    }
    
    public static boolean installExecutable(Context context){
    	
    	boolean start_status = true;
    	InputStream is = null;
    	try {
			fout = new FileOutputStream(
					new File(
							traceroutePath));
		
			AssetManager as = context.getAssets();
			is = as.open("traceroute");
			// available() is only logged and does not limit the copy, which reads in 8192-byte
			// chunks until read returns -1.
			int len = is.available();
			Logger.d(LOG_TAG, "traceroute len: "+len);
	    	    			
			byte buffer[] = new byte[8192];
			while ((len = is.read(buffer)) != -1) {
				fout.write(buffer, 0, len);
			}
			
			is.close();
			fout.close();
			
			// chmod runs after both streams are closed, so the copied file is complete before it
			// is marked executable.
			Process proc = Runtime.getRuntime().exec("chmod 755 "+traceroutePath);
			proc.waitFor();
			proc.destroy();
				    			
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d(LOG_TAG, "save_executable: "+e.getMessage());
			return false;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Logger.d(LOG_TAG, "save_executable: "+e.getMessage());
			return false;
		} finally {
			// Closes again for the paths that threw before the closes in the try block; closing an
			// already closed stream is harmless.
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
			try {
				if (fout != null) fout.close();
			} catch (IOException e) {
			}
		}
    	Logger.d(LOG_TAG, "traceroute installed successfully");
    	return start_status;
    }
  

 
}
