/*
 * Declares an AndroidAnnotations shared-preferences definition with one boolean flag, firstUse,
 * kept in private mode and defaulting to false.
 */
package com.allenex.mainclient.preferences;

import android.content.Context;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;
import org.androidannotations.annotations.sharedpreferences.SharedPref.Scope;

@SharedPref(value = Scope.UNIQUE, mode = Context.MODE_PRIVATE)
public interface FirstUse {

	@DefaultBoolean(false)
	boolean firstUse();
}
