// Stand-in for Google Play services' com.google.android.gms.common.api.Status (not on Maven Central).
package com.google.android.gms.common.api;

public final class Status {

	private final int statusCode;

	/** A code of 0 or less is success. */
	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return statusCode <= 0;
	}
}
