// Stand-in for the app's native library behind com.allenex.mainclient.jni.FileJNILib, which can't be had:
// videoCrypt returns its input unchanged (no cipher, no decoder).
package com.allenex.mainclient.jni;

public class FileJNILib {

	public static byte[] videoCrypt(byte[] data) {
		return data;
	}
}
