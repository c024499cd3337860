package com.allenex.mainclient.download;

/**
 * A failed download. Codes: 1 not found (404), 2 network or I/O error (retried later),
 * 3 file save or close error, 4 M3U8 parse failure or no storage space.
 */
public class DownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public DownloadException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
