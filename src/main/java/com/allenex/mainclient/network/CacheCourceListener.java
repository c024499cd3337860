package com.allenex.mainclient.network;

/**
 * Answer of reading the cached course list (FileUtil.getCacheCources).
 */
public interface CacheCourceListener {

	void onLoadCacheComplete(Object object);

	void onLoadCacheError(Object object);
}
