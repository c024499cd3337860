package com.allenex.mainclient.http;

public class StringUtils {

	public static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}
}
