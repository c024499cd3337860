package com.allenex.mainclient.tagmanager;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Holds the Tag Manager container holder loaded at start-up.
 */
public class ContainerHolderSingleton {

	private static ContainerHolder containerHolder;

	private ContainerHolderSingleton() {
	}

	public static void setContainerHolder(ContainerHolder c) {
		containerHolder = c;
	}
}
