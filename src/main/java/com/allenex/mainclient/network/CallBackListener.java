package com.allenex.mainclient.network;

/**
 * Answer of a request: the reply (String or JSON) with the request's URL, or the error.
 */
public interface CallBackListener {

	void onComplete(Object result, String methodName);

	void onError(Object error);

	void onError(Object error, String methodName);
}
