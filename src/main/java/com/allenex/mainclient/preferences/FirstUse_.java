/*
 * Wraps the private "FirstUse" SharedPreferences file with typed access to one boolean flag.
 * firstUse() reads the flag, and edit() returns an editor whose own firstUse() writes it. Both
 * sides address the value by the key string "firstUse", so the key must change in both places
 * together.
 */
package com.allenex.mainclient.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class FirstUse_ extends SharedPreferencesHelper {
  private Context context_;

  public FirstUse_(Context context) {
    super(context.getSharedPreferences("FirstUse", Context.MODE_PRIVATE));
    context_ = context;
  }

  public FirstUseEditor_ edit() {
    return new FirstUseEditor_(getSharedPreferences());
  }

  public BooleanPrefField firstUse() {
    // The default false here matches the @DefaultBoolean(false) declared on FirstUse.firstUse().
    return booleanField("firstUse", false);
  }

  public static final class FirstUseEditor_ extends EditorHelper<FirstUseEditor_> {
    FirstUseEditor_(SharedPreferences sharedPreferences) {
      super(sharedPreferences);
    }

    public BooleanPrefEditorField<FirstUseEditor_> firstUse() {
      return booleanField("firstUse");
    }
  }
}
