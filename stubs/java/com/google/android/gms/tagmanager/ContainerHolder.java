// Stand-in for Google Tag Manager's com.google.android.gms.tagmanager.ContainerHolder (Play services, not on
// Maven Central). No container can be had here, so it holds none.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

	public interface ContainerAvailableListener {
		void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
	}

	private final Status status;

	ContainerHolder(Status status) {
		this.status = status;
	}

	public Container getContainer() {
		return null;
	}

	public Status getStatus() {
		return status;
	}

	public void setContainerAvailableListener(ContainerAvailableListener listener) {
	}
}
