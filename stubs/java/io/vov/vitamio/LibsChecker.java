// Stand-in for Vitamio's io.vov.vitamio.LibsChecker (not on Maven Central): the platform player needs no native libraries.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		return true;
	}
}
