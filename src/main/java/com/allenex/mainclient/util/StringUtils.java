package com.allenex.mainclient.util;

import java.util.Random;

public class StringUtils {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * Cuts a text longer than maxLen to maxLen characters followed by "...".
	 */
	public static String subString(String str, int maxLen) {
		if (str == null || str.length() <= maxLen) {
			return str;
		}
		return str.substring(0, maxLen) + "...";
	}

	/**
	 * Plain text of an HTML fragment: script and style blocks and all tags removed.
	 */
	public static String Html2Text(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("(?is)<script[^>]*?>.*?</script>", "")
				.replaceAll("(?is)<style[^>]*?>.*?</style>", "")
				.replaceAll("(?s)<[^>]+>", "");
	}

	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}
}
