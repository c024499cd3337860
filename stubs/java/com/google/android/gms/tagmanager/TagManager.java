// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.TagManager (Play services, not on Maven Central).
// There is no container to load, so a load answers with a status that is not success.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class TagManager {

	private static final int STATUS_INTERNAL_ERROR = 8;

	private static TagManager instance;

	private final DataLayer dataLayer = new DataLayer();

	private TagManager() {
	}

	public static synchronized TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager();
		}
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}

	public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
		return new PendingResult<ContainerHolder>(new ContainerHolder(new Status(STATUS_INTERNAL_ERROR)));
	}
}
